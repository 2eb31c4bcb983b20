/*
 * Backs the city filter page: when a city is chosen, the code and name are broadcast locally under
 * FILTER_CITY_VIEW_SERVICE_NOTIFICATION_FINISH_SELECT, and the page closes itself.
 */
package com.fenlaren.mastergolf.ViewService;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.MyApplication;
import com.umeng.analytics.MobclickAgent;

public class FilterCityViewService extends CommonViewService {
	
	public FilterCityViewService() {
		super();
	}
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// 记录自定义事件(友盟) 
		MobclickAgent.onEvent(getThisView().getActivity(), "F_filterCity_Show");
	}
	
	/**
	 * The payload is cd and name joined by one comma under the extra "result", sent before
	 * popSelf. A name that contains a comma makes the split point ambiguous for the receiver.
	 */
	public void updateFilterData( final String cd, final String name ) {
		MyApplication.singleton().sendWrappedLocalBroadcast(
				"FILTER_CITY_VIEW_SERVICE_NOTIFICATION_FINISH_SELECT", cd + "," + name, "result" );
		getThisView().popSelf();
	}
}
