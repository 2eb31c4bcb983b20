/*
 * Activity that remembers which tab bar controller (by class name) and which tab index it belongs
 * to, so hosted pages can hide or restore that tab bar.
 */
package com.fenlaren.mastergolf;

import android.os.Bundle;

import com.salama.android.webviewutil.BaseViewControllerActivity;

public class MyViewControllerActivity extends BaseViewControllerActivity {
	
	/**
	 * Empty by default, so it matches no tab bar controller class name until set.
	 */
	protected String tabBarControllerName = "";
	protected int tabIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		
		super.onCreate(savedInstanceState);
	}

	public String getTabBarControllerName() {
		return tabBarControllerName;
	}

	public void setTabBarControllerName(String tabBarControllerName) {
		this.tabBarControllerName = tabBarControllerName;
	}

	public int getTabIndex() {
		return tabIndex;
	}

	public void setTabIndex(int tabIndex) {
		this.tabIndex = tabIndex;
	}
	
}
