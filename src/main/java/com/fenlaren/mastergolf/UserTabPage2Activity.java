/*
 * Provides the third personal center tab: a web view controller bound to the score calculation
 * view service, showing the local page `scoringCal.html` with a localized title.
 */
package com.fenlaren.mastergolf;

import com.fenlaren.mastergolf.ViewService.UserScoreCalViewService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.webviewutil.CommonWebViewController;

/**
 * 个人中心TAB2控制器
 *
 */
public class UserTabPage2Activity extends MyViewControllerActivity {
    public UserTabPage2Activity() {
        // Index 2 must match this class's position in the tab bar's content list.
        super.setTabIndex(2);
        super.setTabBarControllerName(UserTabBarViewController.class.getName());
        
        CommonWebViewController viewController = new CommonWebViewController(UserScoreCalViewService.class.getSimpleName());
        viewController.setTitle(SalamaAppService.singleton().getTextByKey("UserScoreCal.title"));
        viewController.setLocalPage("scoringCal.html");
        this.setBaseViewController(viewController);
    }
}
