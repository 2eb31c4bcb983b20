/*
 * Serves the competition search page. Searching and the join check run as GET requests to the
 * cloud data service on the Salama query queue. The page gets the raw response string under the
 * notification name it passed in, or "" when the request threw or returned nothing. Choosing a
 * competition pushes compitionSetting.html on the UI thread, with the id as transition parameter
 * "compitionId".
 */
package com.fenlaren.mastergolf.ViewService;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

public class CompitionSearchViewService extends CommonViewService {
	private static final String LOG_TAG = "CompitionSearchViewService";
	
	public CompitionSearchViewService() {
		super();
	}
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// 记录自定义事件(友盟) 
		MobclickAgent.onEvent(getThisView().getActivity(), "F_compitionSearch_Show");
	}
	
	/**
	 * Returns at once; the paged result arrives later through the notification, as the unparsed
	 * XML string the server sent.
	 */
	public void searchCompition( 
			final int beginIndex, 
			final int pageSize, 
			final String keyword, 
			final String notification ) {
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute( new Runnable() {
			public void run() {
				String compitionArrayXml = null;
				try {
					// The name list and value list are paired by position, six each, so adding a
					// parameter means adding to both at the same index. The current user's id is
					// read on the worker thread at request time.
					compitionArrayXml = SalamaAppService.singleton().getDataService().getWebService().doGet( 
							"http://ws.teetime.example/ws/cloudDataService.do", 
							ServiceSupportUtil.newList( new String[]{
									"serviceType",
									"serviceMethod",
									"beginIndex",
									"pageSize",
									"keyword",
									"currentUserId"
									} ), 
							ServiceSupportUtil.newList( new String[]{
									"com.being.golf.ws.service.CompitionService",
									"searchCompition",
									Integer.toString( beginIndex ),
									Integer.toString( pageSize ),
									keyword,
									LoginService.singleton().getCurrentLoginUser().getUserId()
									} ) );
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "searchCompition()", e );
				}
				// A thrown request leaves compitionArrayXml null, so a failure and an empty answer
				// both reach the page as "".
				if ( StringUtil.isNullOrEmpty(compitionArrayXml) ) {
					SalamaAppService.singleton().getDataService().postNotification( notification, 
							"" );
				} else {
					SalamaAppService.singleton().getDataService().postNotification( notification, 
							compitionArrayXml );
				}
			}
		} );
	}
	
	/**
	 * Posted to the UI thread because it builds and pushes a view controller, which may be called
	 * from the page's callback thread.
	 */
	public void afterSelectCompition( final String compitionId ) {
		getThisView().getActivity().runOnUiThread( new Runnable() {
			public void run() {
                CommonWebViewController vc = new CommonWebViewController(CompitionSettingViewService.class.getSimpleName());
                vc.setTitle(SalamaAppService.singleton().getTextByKey("CompitionSetting.title"));
                vc.setLocalPage("compitionSetting.html");
                vc.setTransitionParam(compitionId, "compitionId");
                ((CommonWebViewController)getThisView()).pushPageView(vc,true);
			}
		} );
	}
	
	/**
	 * Asks the server method checkCanJoinOtherCompition about this competition for the current
	 * user, and passes its answer on without reading it.
	 */
	public void checkCanJoinCompition( 
			final String compitionId, 
			final String notification ) {
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute( new Runnable() {
			public void run() {
				String result = null;
				try {
					result = SalamaAppService.singleton().getDataService().getWebService().doGet( 
							"http://ws.teetime.example/ws/cloudDataService.do", 
							ServiceSupportUtil.newList( new String[]{
									"serviceType",
									"serviceMethod",
									"compitionId",
									"currentUserId"
									} ), 
							ServiceSupportUtil.newList( new String[]{
									"com.being.golf.ws.service.CompitionService",
									"checkCanJoinOtherCompition",
									compitionId,
									LoginService.singleton().getCurrentLoginUser().getUserId()
									} ) );
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "checkCanJoinCompition()", e );
				}
				// As in searchCompition, both failure and an empty answer post "".
				if ( StringUtil.isNullOrEmpty(result) ) {
					SalamaAppService.singleton().getDataService().postNotification( notification, 
							"" );
				} else {
					SalamaAppService.singleton().getDataService().postNotification( notification, 
							result );
				}
			}
		} );
	}
}
