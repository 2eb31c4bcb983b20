/*
 * Provides the fourth personal center tab: a web view controller bound to the app point view
 * service, showing the local page `userAppPoint.html` with a localized title.
 */
package com.fenlaren.mastergolf;

import com.fenlaren.mastergolf.ViewService.UserAppPointViewService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.webviewutil.CommonWebViewController;

/**
 * 个人中心TAB3控制器
 *
 */
public class UserTabPage3Activity extends MyViewControllerActivity {
    public UserTabPage3Activity() {
        // Index 3, the last of the four tabs, must match this class's position in the tab bar's
        // content list.
        super.setTabIndex(3);
        super.setTabBarControllerName(UserTabBarViewController.class.getName());
        
        CommonWebViewController viewController = new CommonWebViewController(UserAppPointViewService.class.getSimpleName());
        viewController.setTitle(SalamaAppService.singleton().getTextByKey("UserAppPoint.title"));
        viewController.setLocalPage("userAppPoint.html");
        this.setBaseViewController(viewController);
    }
}
