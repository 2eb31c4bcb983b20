/*
 * Tab bar activity with three collection tabs, each backed by one page activity class and drawn
 * with normal and selected icons and a localized title. The constructor stores the newest instance
 * in a static field for singleton(). onCreate builds the tab bar before calling the superclass.
 * onResume and onPause pass the activity to the analytics agent, so each visible period is counted
 * as a session.
 */
package com.fenlaren.mastergolf;

import android.os.Bundle;

import com.salama.android.developer.SalamaAppService;
import com.umeng.analytics.MobclickAgent;

public class CollectTabBarViewController extends MyTabBarController {
	
	/**
	 * 对自己的静态引用
	 */
	private static CollectTabBarViewController _singleton = null;

	/**
	 * 获得对自己的引用
	 * 
	 * @return 单例引用
	 */
	public static CollectTabBarViewController singleton() {
		return _singleton;
	}

	/**
	 * 默认构造函数
	 */
	public CollectTabBarViewController() {
		// All three pages load the same collection page and differ only in the collectType they
		// pass.
		getTabContentList().add(CollectTabPage0Activity.class);		//收藏类别1
		getTabContentList().add(CollectTabPage1Activity.class);		//收藏类别2
		getTabContentList().add(CollectTabPage2Activity.class);		//收藏类别3
		_singleton = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//设定默认resId
		defaultResId = R.drawable.collect_tab0_2x;
		
		createTabBarView();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics call comes after the superclass's onResume, and in onPause after the
		// superclass's onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void createTabItem() {
		createTab(R.drawable.collect_tab0_2x, R.drawable.collect_tab0on_2x,SalamaAppService.singleton().getTextByKey("collect.tabbar.item0.title"));
		createTab(R.drawable.collect_tab1_2x, R.drawable.collect_tab1on_2x,SalamaAppService.singleton().getTextByKey("collect.tabbar.item1.title"));
		createTab(R.drawable.collect_tab2_2x, R.drawable.collect_tab2on_2x,SalamaAppService.singleton().getTextByKey("collect.tabbar.item2.title"));
		
	}





}
