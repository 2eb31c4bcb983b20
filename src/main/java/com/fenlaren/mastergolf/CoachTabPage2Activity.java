/*
 * Page activity for tab 2 of the coach tab bar. It names that tab bar controller and hosts a web
 * view controller that loads the local userOrderList.html page with a localized title, bound to
 * the user order list service by its simple class name.
 */
package com.fenlaren.mastergolf;

import com.fenlaren.mastergolf.ViewService.UserOrderListViewService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.webviewutil.CommonWebViewController;

public class CoachTabPage2Activity extends
		MyViewControllerActivity {
	public CoachTabPage2Activity() {
		super.setTabIndex(2);		//选项卡序号
		//设定此页面内使用的选项卡控制器
		super.setTabBarControllerName(CoachTabBarViewController.class.getName());
		CommonWebViewController mainController = new CommonWebViewController(UserOrderListViewService.class.getSimpleName());
		mainController.setTitle(SalamaAppService.singleton().getTextByKey("UserOrderList.title"));
		mainController.setLocalPage("userOrderList.html");
		super.setBaseViewController(mainController);
	}
}
