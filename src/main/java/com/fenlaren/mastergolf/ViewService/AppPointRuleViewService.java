/*
 * Logs an analytics event when the app point rules view appears and fetches the current user's app
 * tasks from the server for the page. searchUserAppTask runs the query on the data service's query
 * queue and posts the raw reply under the notification name its caller supplies.
 */
package com.fenlaren.mastergolf.ViewService;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.umeng.analytics.MobclickAgent;

public class AppPointRuleViewService extends CommonViewService {
	private static final String LOG_TAG = "AppPointRuleViewService";
	
	@Override
	public void viewDidAppear(){
		super.viewDidAppear();
		MobclickAgent.onEvent(getThisView().getActivity(), "F_appPointRule_Show");
	}
	
	
	/**
	 * The auth ticket is read on the calling thread before queuing; with no unexpired login an
	 * empty ticket is sent.
	 */
	public void searchUserAppTask(final String notification){
		String authTicketTmp = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		final String authTicket = authTicketTmp;
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){
			public void run() {
				String taskArrayXml = null;
				try{
					taskArrayXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.teeapp.example/golfWS/cloudDataService.do",
							ServiceSupportUtil.newList(new String[]{"serviceType","serviceMethod", "authTicket"}),
							ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.AppPointService", "searchUserAppTask", authTicket}));
				}catch(Throwable e){
					SSLog.e(LOG_TAG, "searchUserAppTask()", e);
				}
				// A failed call leaves taskArrayXml null, so listeners always get a string, empty
				// when nothing came back.
				if(StringUtil.isNullOrEmpty(taskArrayXml)){
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, taskArrayXml);
				}
			}
		});
    }
}
