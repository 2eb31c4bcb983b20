/*
 * Provides the second page of the course selection tabs: a web view controller bound to the course
 * list view service shows the local page `courseList.html`, with a localized title.
 */
package com.fenlaren.mastergolf;

import com.fenlaren.mastergolf.ViewService.CourseListViewService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.webviewutil.CommonWebViewController;

/**
 * 选择球场TAB1页控制器
 *
 */
public class SelectCourseTabPage1Activity extends MyViewControllerActivity {
    public SelectCourseTabPage1Activity() {
        // Index 1 must match this class's position in the tab bar's content list.
        super.setTabIndex(1);
        super.setTabBarControllerName(SelectCourseTabBarViewController.class.getName());

        CommonWebViewController viewController = new CommonWebViewController(CourseListViewService.class.getSimpleName());
        viewController.setTitle(SalamaAppService.singleton().getTextByKey("CourseList.title"));
        viewController.setLocalPage("courseList.html");
        // Passes `selectCourseFlag` with "1", as the other course selection tabs do.
        viewController.setTransitionParam("1","selectCourseFlag");
        this.setBaseViewController(viewController);
    }
}
