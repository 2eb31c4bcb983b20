/*
 * Backs a web-page text editor. On appear it records an analytics event. On disappear it calls
 * into the page's script, and the edited text comes back through getValueBeforeDisappear, which
 * rebroadcasts it as the "TxtEdit" notification. validEmail asks the remote login service to check
 * an address and hands back the raw reply.
 */
package com.fenlaren.mastergolf.ViewService;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.service.LoginService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.umeng.analytics.MobclickAgent;

public class TxtEditViewService extends CommonViewService{
	
	private static final String LOG_TAG = "TxtEditViewService";
	
	public void  viewDidAppear(){
		super.viewDidAppear();
		MobclickAgent.onEvent(getThisView().getActivity(), "F_editTxt_Show");
	}
	public void  viewDidDisappear(){
		super.viewDidDisappear();
		// The script function has the same name as the Java method below, and it is called with no
		// arguments.
		this.getThisView().callJavaScript("getValueBeforeDisappear", null);
	}
	
	public void getValueBeforeDisappear(String editValue){
		// Any listener registered for "TxtEdit" receives the value as posted, with no trimming or
		// null check.
		SalamaAppService.singleton().getDataService().postNotification("TxtEdit", editValue);
	}
	
	/**
	 * Runs the GET on the calling thread and returns the raw response text. If the request throws,
	 * it returns null and only logs the failure.
	 */
	public String validEmail(String email) {
		String json = null;
		try {
			// With no unexpired login the request is still sent, carrying an empty ticket.
			String authTicket = "";
			if(LoginService.singleton().isCurrentLoginUserNotExpired()){
				authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
			}
			json = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.service-host.example/golfWS/cloudDataService.do", 
					ServiceSupportUtil.newList("serviceType", "serviceMethod","authTicket",
							"email"), 
							ServiceSupportUtil.newList("com.being.golf.ws.service.LoginService", "validEmail",authTicket,
									email));
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "", e);
		}
		return json;
	}

}
