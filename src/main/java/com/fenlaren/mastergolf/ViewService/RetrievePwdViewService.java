/*
 * Backs the password retrieval page. retrievePwd sends the mail address to the server on the query
 * queue and posts the reply, or "" on failure, under the given notification name. popSelfView
 * closes this page.
 */
package com.fenlaren.mastergolf.ViewService;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.umeng.analytics.MobclickAgent;

public class RetrievePwdViewService extends CommonViewService {

	private static final String LOG_TAG = "RetrievePwdViewService";

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		MobclickAgent.onEvent(this.getThisView().getActivity(), "F_retrievePwd_Show");
	}
	
	//找回密码
	public void retrievePwd(final String userMail ,final String notificationName){
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){
			@Override
			public void run() {							
				try{
					String returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.sample-app.example/appWS/cloudDataService.do",
							ServiceSupportUtil.newList("serviceType" , "serviceMethod", "userMail"),
							ServiceSupportUtil.newList("com.being.golf.ws.service.LoginService", "retrievePwd", userMail));
					// A null or empty reply and any thrown error both post "", so the page gets
					// exactly one notification per call.
					if (StringUtil.isNullOrEmpty(returnXml)) {
						SalamaAppService.singleton().getDataService().postNotification(notificationName, "");
					}else{
					     SalamaAppService.singleton().getDataService().postNotification(notificationName, returnXml);
					}
			    } catch(Throwable e) {
				    SSLog.e(LOG_TAG, "retrievePwd()", e);           
				    SalamaAppService.singleton().getDataService().postNotification(notificationName, "");
			    }	
		}});
	}
	public void popSelfView(){
		this.getThisView().popSelf();
	}

}
