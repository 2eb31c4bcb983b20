/*
 * Supplies tab 2 of CourseTabBarViewController, showing the course map web page with its localized
 * title as the base controller; index 2 matches the third class in that controller's tab content
 * list.
 */
package com.fenlaren.mastergolf;

import com.fenlaren.mastergolf.ViewService.CourseMapViewService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.webviewutil.CommonWebViewController;

public class CourseTabPage2Activity extends MyViewControllerActivity{
	public CourseTabPage2Activity(){
		super.setTabIndex(2);
		super.setTabBarControllerName(CourseTabBarViewController.class.getName());
		
		CommonWebViewController fragment = new CommonWebViewController(CourseMapViewService.class.getSimpleName());
		    	fragment.setTitle(SalamaAppService.singleton().getTextByKey("CourseMap.title"));  
		    	fragment.setLocalPage("courseMap.html"); 
        super.setBaseViewController(fragment);        
	}
}
