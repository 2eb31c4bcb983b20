package com.fenlaren.mastergolf.ViewService;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.umeng.analytics.MobclickAgent;

/**
 * The about page (aboutUs.html), opened from the settings page.
 */
public class AboutUsViewService extends CommonViewService
{
	@Override
	public void viewDidAppear()
	{
		super.viewDidAppear();
		MobclickAgent.onEvent(getThisView().getActivity(), "F_aboutUs_Show");
	}
}
