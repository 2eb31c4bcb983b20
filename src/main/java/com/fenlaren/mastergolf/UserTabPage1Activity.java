/*
 * Provides the second personal center tab: a web view controller bound to the club bag view
 * service, showing the local page `userClubBag.html` with a localized title.
 */
package com.fenlaren.mastergolf;

import com.fenlaren.mastergolf.ViewService.UserClubBagViewService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.webviewutil.CommonWebViewController;

/**
 * 个人中心TAB1控制器
 *
 */
public class UserTabPage1Activity extends MyViewControllerActivity {
    public UserTabPage1Activity() {
        // Index 1 must match this class's position in the tab bar's content list.
        super.setTabIndex(1);
        super.setTabBarControllerName(UserTabBarViewController.class.getName());

        CommonWebViewController viewController = new CommonWebViewController(UserClubBagViewService.class.getSimpleName());
        viewController.setTitle(SalamaAppService.singleton().getTextByKey("UserClubBag.title"));
        viewController.setLocalPage("userClubBag.html");
        this.setBaseViewController(viewController);
    }
}
