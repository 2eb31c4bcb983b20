/*
 * Drives the user's app-point page. It puts a back button in the title bar, queries usage info and
 * point history, redeems codes, and opens the rules page or the purchase activity. The three
 * remote calls share one pattern: read the login ticket on the calling thread, run a GET on the
 * data service's query queue, then post the response under the caller-supplied notification name.
 * On an empty response or any exception they post "" instead, so the page gets an answer whether
 * or not the call succeeded.
 */
package com.fenlaren.mastergolf.ViewService;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.AppPointPurchaseActivity;
import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.UserCenterActivity;
import com.fenlaren.mastergolf.UserTabBarViewController;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

public class UserAppPointViewService extends CommonViewService{

	private static final String LOG_TAG = UserAppPointViewService.class.getSimpleName();

	/**
	 * Replaced with a new button on every viewDidAppear.
	 */
	private Button _leftBtn;

	public void viewDidAppear() {
		super.viewDidAppear();
		// Creating views and attaching listeners has to happen on Android's UI thread, so this
		// work is posted there.
		getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_leftBtn = NavigationBarLayoutHelper.createLeftButton(getThisView().getActivity(),getThisView().getActivity().getResources().getDrawable(R.drawable.navi_back_2x));
				_naviBarHelper.setLeftView(((CommonWebViewController)getThisView()).getTitleBarLayout(), _leftBtn);
				_leftBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// When the register flag is "1", the user center is started before this
						// activity finishes, so going back lands there. Otherwise the activity
						// simply closes.
						if("1".equals(UserTabBarViewController.singleton().getRegisterFlg())){
							Intent intent = new Intent();
							intent.setClass(getThisView().getActivity(), UserCenterActivity.class);
							getThisView().getActivity().startActivity(intent);
						}
						getThisView().getActivity().finish();
					}
				});
			}
		});
		// Sent right away on the calling thread, without waiting for the button setup posted
		// above.
		MobclickAgent.onEvent(getThisView().getActivity(), "F_userAppPoint_Show");
	}

	public void searchUserUsageInfo(String notification){

		// Taken before queuing, so the background task uses the ticket as it was at call time. It
		// is an empty string when no unexpired login exists.
		final String authTicket = LoginService.singleton().isCurrentLoginUserNotExpired()?LoginService.singleton().getCurrentLoginUser().getAuthTicket():"";
		// Copied into a final local so the anonymous Runnable can capture it.
		final String toNotification = notification;
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.service-host.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList("serviceType", "serviceMethod","authTicket"), 
							ServiceSupportUtil.newList("com.being.golf.ws.service.AppPointService", "searchUserUsageInfo",authTicket));
					// A null or empty reply is reduced to "", the same value used for errors
					// below.
					if(StringUtil.isNullOrEmpty(returnXml)){
						SalamaAppService.singleton().getDataService().postNotification(toNotification, "");
					}else{
						SalamaAppService.singleton().getDataService().postNotification(toNotification, returnXml);
					}
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "searchUserUsageInfo()", e);
					// Errors are logged and still answered with "", so listeners cannot tell a
					// failure from an empty result.
					SalamaAppService.singleton().getDataService().postNotification(toNotification, "");
				}
			}
		});
	}

	/**
	 * searchTimeType is forwarded to the service unchecked.
	 */
	public void searchAppPointSearchResultData(final String searchTimeType,String notification){
		final String authTicket = LoginService.singleton().isCurrentLoginUserNotExpired()?LoginService.singleton().getCurrentLoginUser().getAuthTicket():"";
		final String toNotification = notification;
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// machineType is always sent as the fixed string "2", and the remote method
					// called is the ForAndroid variant.
					String returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.service-host.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList("serviceType", "serviceMethod","authTicket","searchTimeType","machineType"), 
							ServiceSupportUtil.newList("com.being.golf.ws.service.AppPointService", "searchAppPointSearchResultDataForAndroid",authTicket,searchTimeType,"2"));
					if(StringUtil.isNullOrEmpty(returnXml)){
						SalamaAppService.singleton().getDataService().postNotification(toNotification, "");
					}else{
						SalamaAppService.singleton().getDataService().postNotification(toNotification, returnXml);
					}
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "searchUserUsageInfo()", e);
					SalamaAppService.singleton().getDataService().postNotification(toNotification, "");
				}
			}
		});

	}

	/**
	 * Builds a web controller named after AppPointRuleViewService, titles it from the
	 * "AppPointRule.title" text key, loads the local rules page, and pushes it onto this
	 * controller with true as the second argument.
	 */
	public void gotoAppPointRuleView(){
		getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(AppPointRuleViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("AppPointRule.title"));
				vc.setLocalPage("appPointRule.html");
				((CommonWebViewController)getThisView()).pushPageView(vc, true);
			}
		});

	}

	/**
	 * Starts the purchase activity on top of this one without finishing this one. Launch errors
	 * are logged and swallowed.
	 */
	public void gotoAppPointPurchaseView(){
		getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					Intent intent = new Intent();
					intent.setClass(getThisView().getActivity(), AppPointPurchaseActivity.class);
					getThisView().getActivity().startActivity(intent);
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "gotoAppPointPurchaseView()", e);
				}
			}
		});
	}

	/**
	 * Redeems a code through the same queue-and-notify pattern as the searches. snCode is sent as
	 * given, even when null or empty.
	 */
	public void exchangePointByCode(String snCode ,String notification){
		final String authTicket = LoginService.singleton().isCurrentLoginUserNotExpired()?LoginService.singleton().getCurrentLoginUser().getAuthTicket():"";
		final String toNotification = notification;
		// Final copy so the Runnable can capture the code.
		final String _snCode = snCode;
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.service-host.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList("serviceType", "serviceMethod","authTicket","snCode"), 
							ServiceSupportUtil.newList("com.being.golf.ws.service.AppPointService", "doExchangePointByCode",authTicket,_snCode));
					if(StringUtil.isNullOrEmpty(returnXml)){
						SalamaAppService.singleton().getDataService().postNotification(toNotification, "");
					}else{
						SalamaAppService.singleton().getDataService().postNotification(toNotification, returnXml);
					}
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "exchangePointByCode()", e);
					SalamaAppService.singleton().getDataService().postNotification(toNotification, "");
				}
			}
		});

	}
}
