/*
 * Supplies tab 1 of CourseTabBarViewController, showing the course list web page with its
 * localized title as the base controller; index 1 matches the second class in that controller's
 * tab content list.
 */
package com.fenlaren.mastergolf;

import com.fenlaren.mastergolf.ViewService.CourseListViewService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.webviewutil.CommonWebViewController;

public class CourseTabPage1Activity extends MyViewControllerActivity{
	public CourseTabPage1Activity(){
		super.setTabIndex(1);
		super.setTabBarControllerName(CourseTabBarViewController.class.getName());
		
		CommonWebViewController fragment = new CommonWebViewController(CourseListViewService.class.getSimpleName());
		    	fragment.setTitle(SalamaAppService.singleton().getTextByKey("CourseList.title"));  
		    	fragment.setLocalPage("courseList.html"); 

        super.setBaseViewController(fragment);        
	}
}
