package com.fenlaren.mastergolf.CommonView;

import android.app.Activity;

import com.fenlaren.mastergolf.CourseTabBarViewController;
import com.fenlaren.mastergolf.MyViewControllerActivity;
import com.fenlaren.mastergolf.SelectCourseTabBarViewController;
import com.salama.android.webviewutil.BaseWebViewController;

/**
 * Base of the view services. The web view controller creates the service, links itself back as
 * thisView and calls the view hooks from its lifecycle; the page calls the public methods.
 */
public class CommonViewService {
	
	protected NavigationBarLayoutHelper _naviBarHelper = new NavigationBarLayoutHelper();
	
	private BaseWebViewController _thisView;
	
	public BaseWebViewController getThisView() {
		return _thisView;
	}
	
	public void setThisView(BaseWebViewController thisView) {
		_thisView = thisView;
	}
	
	public void viewDidLoad() {
	}
	
	public void viewDidAppear() {
	}
	
	public void viewDidDisappear() {
	}
	
	public void viewDidUnload() {
	}
	
	public boolean isIncludeInCourseTabBar() {
		return isIncludeInTabBar(CourseTabBarViewController.class.getName());
	}
	
	public boolean isIncludeInSelectCourseTabBar() {
		return isIncludeInTabBar(SelectCourseTabBarViewController.class.getName());
	}
	
	/**
	 * True when the hosting activity is a tab page of the named tab bar controller.
	 */
	private boolean isIncludeInTabBar(String tabBarControllerName) {
		Activity activity = getThisView().getActivity();
		return (activity instanceof MyViewControllerActivity)
				&& tabBarControllerName.equals(((MyViewControllerActivity)activity).getTabBarControllerName());
	}
	
}
