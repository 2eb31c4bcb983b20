/*
 * Page activity for tab 0 of the collection tab bar. It hosts a web view controller that loads
 * myCollect.html with a localized title, bound to the collection service by its simple class name,
 * and passes collectType "1".
 */
package com.fenlaren.mastergolf;

import com.fenlaren.mastergolf.ViewService.MyCollectViewService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.webviewutil.CommonWebViewController;

public class CollectTabPage0Activity extends
		MyViewControllerActivity {
	public CollectTabPage0Activity() {

		super.setTabIndex(0);		//选项卡序号
		
		//设定此页面内使用的选项卡控制器
		super.setTabBarControllerName(CollectTabBarViewController.class.getName());
		CommonWebViewController mainController = new CommonWebViewController(MyCollectViewService.class.getSimpleName());
		
		
		mainController.setTitle(SalamaAppService.singleton().getTextByKey("MyCollect.title"));
		mainController.setLocalPage("myCollect.html");
		// The value "1" is passed under the key "collectType"; tabs 1 and 2 use "2" and "3" for
		// the same page.
		mainController.setTransitionParam("1", "collectType");
		super.setBaseViewController(mainController);
	}
}
