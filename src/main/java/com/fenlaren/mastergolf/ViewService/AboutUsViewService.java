package com.fenlaren.mastergolf.ViewService;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.service.MyAppService;
import com.fenlaren.mastergolf.util.StringUtil;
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

	public String getVersion()
	{
		String retval = MyAppService.getCurrentPackageVersion();
		if(StringUtil.isNullOrEmpty(retval))
		{
			retval = "";
		}
		return retval;
	}
}
