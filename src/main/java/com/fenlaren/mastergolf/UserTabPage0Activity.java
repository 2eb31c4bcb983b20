/*
 * Provides the first personal center tab: a web view controller bound to the user info settings
 * view service, showing the local page `userInfoSet.html` with a localized title.
 */
package com.fenlaren.mastergolf;

import com.fenlaren.mastergolf.ViewService.UserInfoSetViewService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.webviewutil.CommonWebViewController;

/**
 * 个人中心TAB0控制器
 *
 */
public class UserTabPage0Activity extends MyViewControllerActivity {
    public UserTabPage0Activity() {
        // Index 0 and the tab bar class name place this page in the first slot of the personal
        // center tab bar.
        super.setTabIndex(0);
        super.setTabBarControllerName(UserTabBarViewController.class.getName());
        
        CommonWebViewController viewController = new CommonWebViewController(UserInfoSetViewService.class.getSimpleName());
        viewController.setTitle(SalamaAppService.singleton().getTextByKey("UserInfoSet.title"));
        viewController.setLocalPage("userInfoSet.html");
        this.setBaseViewController(viewController);
    }
}
