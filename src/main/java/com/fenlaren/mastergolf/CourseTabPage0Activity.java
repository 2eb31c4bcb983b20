/*
 * Supplies the first course tab: it marks itself as tab 0 of CourseTabBarViewController and sets
 * the course download list web page, with its localized title, as its base controller; index 0
 * matches that controller's tab list order.
 */
package com.fenlaren.mastergolf;

import com.fenlaren.mastergolf.ViewService.CourseDownloadListViewService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.webviewutil.CommonWebViewController;

public class CourseTabPage0Activity extends MyViewControllerActivity{
	public CourseTabPage0Activity(){
		super.setTabIndex(0);
		super.setTabBarControllerName(CourseTabBarViewController.class.getName());
		
		CommonWebViewController fragment = new CommonWebViewController(CourseDownloadListViewService.class.getSimpleName());
		    	fragment.setTitle(SalamaAppService.singleton().getTextByKey("CourseDownloadList.title"));  
		    	fragment.setLocalPage("courseDownloadList.html"); 

        super.setBaseViewController(fragment);        
	}
}
