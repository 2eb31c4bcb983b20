/*
 * Page activity for tab 0 of the coach tab bar. It names that tab bar controller and hosts a web
 * view controller that loads the local rangesList.html page with a localized title, bound to the
 * ranges list service by its simple class name.
 */
package com.fenlaren.mastergolf;

import com.fenlaren.mastergolf.ViewService.RangesListViewService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.webviewutil.CommonWebViewController;

public class CoachTabPage0Activity extends
		MyViewControllerActivity {
	public CoachTabPage0Activity() {

		super.setTabIndex(0);		//选项卡序号
		
		//设定此页面内使用的选项卡控制器
		super.setTabBarControllerName(CoachTabBarViewController.class.getName());
		CommonWebViewController mainController = new CommonWebViewController(RangesListViewService.class.getSimpleName());
		
		
		mainController.setTitle(SalamaAppService.singleton().getTextByKey("RangesList.title"));
		mainController.setLocalPage("rangesList.html");
		super.setBaseViewController(mainController);
	}
}
