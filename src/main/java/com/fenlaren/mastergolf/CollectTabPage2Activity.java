/*
 * Page activity for tab 2 of the collection tab bar. It loads the same myCollect.html page and
 * service as the other collection tabs, and differs from them only in passing collectType "3" as
 * the transition parameter.
 */
package com.fenlaren.mastergolf;

import com.fenlaren.mastergolf.ViewService.MyCollectViewService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.webviewutil.CommonWebViewController;

public class CollectTabPage2Activity extends
		MyViewControllerActivity {
	public CollectTabPage2Activity() {
		super.setTabIndex(2);		//选项卡序号
		//设定此页面内使用的选项卡控制器
		super.setTabBarControllerName(CollectTabBarViewController.class.getName());
		CommonWebViewController mainController = new CommonWebViewController(MyCollectViewService.class.getSimpleName());
		mainController.setTitle(SalamaAppService.singleton().getTextByKey("MyCollect.title"));
		mainController.setLocalPage("myCollect.html");
		// The value "3" is passed under the key "collectType"; it is what makes this tab's list
		// differ from tabs 0 and 1.
		mainController.setTransitionParam("3", "collectType");
		super.setBaseViewController(mainController);
	}
}
