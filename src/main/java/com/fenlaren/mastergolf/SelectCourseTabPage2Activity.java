/*
 * Provides the third page of the course selection tabs: a web view controller bound to the course
 * map view service shows the local page `courseMap.html`, with a localized title.
 */
package com.fenlaren.mastergolf;

import com.fenlaren.mastergolf.ViewService.CourseMapViewService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.webviewutil.CommonWebViewController;

/**
 * 选择球场TAB2页控制器
 *
 */
public class SelectCourseTabPage2Activity extends MyViewControllerActivity {
    public SelectCourseTabPage2Activity() {
        // Index 2 must match this class's position in the tab bar's content list.
        super.setTabIndex(2);
        super.setTabBarControllerName(SelectCourseTabBarViewController.class.getName());

        CommonWebViewController viewController = new CommonWebViewController(CourseMapViewService.class.getSimpleName());
        viewController.setTitle(SalamaAppService.singleton().getTextByKey("CourseMap.title"));
        viewController.setLocalPage("courseMap.html");
        // Passes `selectCourseFlag` with "1", as the other course selection tabs do.
        viewController.setTransitionParam("1","selectCourseFlag");
        this.setBaseViewController(viewController);
    }
}
