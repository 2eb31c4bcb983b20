/*
 * Provides the first page of the course selection tabs: a web view controller bound to the course
 * download list view service shows the local page `courseDownloadList.html`, with a localized
 * title.
 */
package com.fenlaren.mastergolf;

import com.fenlaren.mastergolf.ViewService.CourseDownloadListViewService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.webviewutil.CommonWebViewController;

/**
 * 选择球场TAB0页控制器
 *
 */
public class SelectCourseTabPage0Activity extends MyViewControllerActivity {
    public SelectCourseTabPage0Activity() {
        // Index 0 and the tab bar class name tie this page to the first slot of the course
        // selection tab bar.
        super.setTabIndex(0);
        super.setTabBarControllerName(SelectCourseTabBarViewController.class.getName());

        CommonWebViewController viewController = new CommonWebViewController(CourseDownloadListViewService.class.getSimpleName());
        viewController.setTitle(SalamaAppService.singleton().getTextByKey("CourseDownloadList.title"));
        viewController.setLocalPage("courseDownloadList.html");
        // Marks the page with `selectCourseFlag` set to "1", as the other two course selection
        // tabs also do.
        viewController.setTransitionParam("1","selectCourseFlag");
        this.setBaseViewController(viewController);
    }
}
