/*
 * Backs the range list web page. viewDidAppear puts a back button in the title bar that finishes
 * the whole activity. searchRanges sends a paged keyword search around the last known location on
 * the query queue and posts the reply XML, or "" on failure, under the caller's notification name.
 * gotoRangesDetailView pushes the detail page that RangesDetailViewService serves.
 */
package com.fenlaren.mastergolf.ViewService;

import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.service.GeoLocationService;
import com.fenlaren.mastergolf.service.LoginService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

public class RangesListViewService extends CommonViewService {

	private static final String LOG_TAG = "RangesListViewService";
	private Button _leftBtn;
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		this.getThisView().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				_leftBtn = NavigationBarLayoutHelper.createLeftButton(RangesListViewService.this.getThisView().getActivity(), 
						RangesListViewService.this.getThisView().getActivity().getResources().getDrawable(R.drawable.navi_back_2x));
				RangesListViewService.this._naviBarHelper.setLeftView(((CommonWebViewController)RangesListViewService.this.getThisView()).getTitleBarLayout(), _leftBtn);
				_leftBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Finishing the activity closes the list and everything pushed within that
						// activity, not just the top page.
						RangesListViewService.this.getThisView().getActivity().finish();
					}});	
			}
		});	
		MobclickAgent.onEvent(this.getThisView().getActivity(), "F_rangesList_Show");
	}
		
	//查询球场列表
	public void searchRanges(final int beginIndex,final int pageSize,final String keyword,final String notification){
		// The stored location is a "latitude,longitude" string; "31.2,121.5" gives latitude "31.2"
		// and longitude "121.5". A string without a comma throws here, before anything is queued.
		final String[] locationArray = GeoLocationService.singleton().getLastLocationStrMars().split(",");
		final String latitude = locationArray[0];
		final String longitude = locationArray[1];	
		// Stays empty when nobody is logged in or the login has expired, and the search is then
		// sent without a ticket.
		String authTicketTmp = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
	   	 	authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
	   	}
	   	final String authTicket = authTicketTmp;
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){
			@Override
			public void run() {
				String returnXml = null;
				try{
					returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.sample-app.example/appWS/cloudDataService.do",
							ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "beginIndex", "pageSize", "keyword", "latitude", "longitude"),
							ServiceSupportUtil.newList("com.being.golf.ws.service.RangesService",
									"searchRanges", authTicket, Integer.toString(beginIndex), Integer.toString(pageSize), keyword, latitude, longitude));
				}catch(Throwable e){
					SSLog.e(LOG_TAG, "searchRanges()", e);
				}				
				// Null from a failed request and an empty reply both post "".
				if (returnXml == null || returnXml.length() == 0){
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				} else{
					SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
				}			
			}
		});	
	}
	
	
	//跳转到球场详情界面
	public void gotoRangesDetailView(final String rangeId){
		this.getThisView().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(RangesDetailViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("RangesDetail.title"));
				vc.setLocalPage("rangesDetail.html");
				// The detail page receives the range id under the key "rangeId", which is later
				// passed to searchRangesDetail.
				vc.setTransitionParam(rangeId,"rangeId");
				((CommonWebViewController)RangesListViewService.this.getThisView()).pushPageView(vc, true);			
			}
        });		
	}

}
