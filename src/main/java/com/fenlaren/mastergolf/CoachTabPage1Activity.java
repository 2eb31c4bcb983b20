/*
 * Page activity for tab 1 of the coach tab bar. It names that tab bar controller and hosts a web
 * view controller that loads the local coachList.html page with a localized title, bound to the
 * coach list service by its simple class name.
 */
package com.fenlaren.mastergolf;

import com.fenlaren.mastergolf.ViewService.CoachListViewService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.webviewutil.CommonWebViewController;

public class CoachTabPage1Activity extends
		MyViewControllerActivity {
	public CoachTabPage1Activity() {

		super.setTabIndex(1);		//选项卡序号
		
		//设定此页面内使用的选项卡控制器
		super.setTabBarControllerName(CoachTabBarViewController.class.getName());
		CommonWebViewController mainController = new CommonWebViewController(CoachListViewService.class.getSimpleName());
		mainController.setTitle(SalamaAppService.singleton().getTextByKey("CoachList.title"));
		mainController.setLocalPage("coachList.html");
		super.setBaseViewController(mainController);
	}
}
