/*
 * Tab bar activity with three coach tabs. It registers each tab's page activity class and draws
 * each tab's normal and selected icons with a localized title. The constructor stores the newest
 * instance in a static field for singleton(). onCreate builds the tab bar before calling the
 * superclass and then selects the tab named by the intent's "tabIndex" string, if one is present.
 */
package com.fenlaren.mastergolf;

import android.os.Bundle;

import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;

public class CoachTabBarViewController extends MyTabBarController {
	
	/**
	 * 对自己的静态引用
	 */
	private static CoachTabBarViewController _singleton = null;

	/**
	 * 获得对自己的引用
	 * 
	 * @return 单例引用
	 */
	public static CoachTabBarViewController singleton() {
		return _singleton;
	}

	/**
	 * 默认构造函数
	 */
	public CoachTabBarViewController() {
		// A class's position in this list matches the tab index that page class sets on itself.
		getTabContentList().add(CoachTabPage0Activity.class);		//练习场
		getTabContentList().add(CoachTabPage1Activity.class);		//选教练
		getTabContentList().add(CoachTabPage2Activity.class);		//我的预约
		_singleton = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//设定默认resId
		defaultResId = R.drawable.coach_tab0_2x;
		
		createTabBarView();
		super.onCreate(savedInstanceState);
		
		String index = getIntent().getStringExtra("tabIndex");
		if(!StringUtil.isNullOrEmpty(index)){
			// The extra arrives as a string and is parsed to an int; a value that is not numeric
			// throws NumberFormatException.
			super.selectTab(Integer.parseInt(index));
		}
		
	}

	@Override
	protected void createTabItem() {
		createTab(R.drawable.coach_tab0_2x, R.drawable.coach_tab0on_2x,SalamaAppService.singleton().getTextByKey("coach.tabbar.item0.title"));
		createTab(R.drawable.coach_tab1_2x, R.drawable.coach_tab1on_2x,SalamaAppService.singleton().getTextByKey("coach.tabbar.item1.title"));
		createTab(R.drawable.coach_tab2_2x, R.drawable.coach_tab2on_2x,SalamaAppService.singleton().getTextByKey("coach.tabbar.item2.title"));
		
	}





}
