/*
 * Backs the user-info page: it fetches the current user's data from the cloud web service, logs
 * the user out, records a page-shown analytics event and opens the feedback, version and about
 * pages. Each network call reads the login ticket on the calling thread, runs the request on the
 * data service's query queue, and reports back only by posting the named notification with the
 * reply text or an empty string.
 */
package com.fenlaren.mastergolf.ViewService;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.LaunchActivity;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

public class UserInfoViewService extends CommonViewService{
	private static final String LOG_TAG = "UserInfoViewService";		

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// Sends the analytics event on every appearance, after the base class has handled it.
		MobclickAgent.onEvent(getThisView().getActivity(), "F_userInfo_Show");
	}
	
	@Override
	public void viewDidLoad() {
		super.viewDidLoad();
	}
	
	public void searchUserInfo(final String notification){
		// Stays empty when there is no current login user or that user has expired, so the request
		// is then sent with an empty ticket.
		String authTicketTmp = "";
		if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		// Copied into a final local so the queued runnable captures the ticket as read here,
		// before the request runs.
		final String authTicket = authTicketTmp;

		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				try{
					String returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.sample-host.example/appWS/cloudDataService.do",
							ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket"),
							ServiceSupportUtil.newList("com.being.golf.ws.service.LoginService","getUserInfoData",authTicket));
					
					// A null or empty reply is posted as an empty string, so the listener sees no
					// data the same way as a failure.
					if(StringUtil.isNullOrEmpty(returnXml)){
						SalamaAppService.singleton().getDataService().postNotification(notification, "");		
					}else{
						SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
					}
				}catch(Throwable ex){
					// Any error is logged and still answered with an empty string, so the listener
					// is not left without an answer.
					SSLog.e(LOG_TAG, "searchUserInfo()",ex);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	public void logout(){
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				try{
					LoginService.singleton().logout();
				}catch(Throwable ex){
					SSLog.e(LOG_TAG, "logout()",ex);
				}
			}
		});
		// Runs right after the logout is queued, so the login view opens without waiting for the
		// queued logout to finish.
		LaunchActivity.showLoginView(getThisView().getActivity());
	}
	
	public void gotoFeedbackView(){
		// The page push runs on the activity's UI thread through runOnUiThread, whatever thread
		// calls this.
		getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(UserFeedbackViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("UserFeedback.title"));
				vc.setLocalPage("userFeedback.html");
				// Hands the value "2" to the pushed page under the parameter name feedbackType.
				vc.setTransitionParam("2", "feedbackType");
				((CommonWebViewController) getThisView()).pushPageView(vc, true);
			}
		});
	}
	
	public void gotoMasterGolfVersionView(){
		getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(MasterGolfVersionViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("MasterGolfVersion.title"));
				vc.setLocalPage("masterGolfVersion.html");
				((CommonWebViewController) getThisView()).pushPageView(vc, true);
			}
		});
	}
	
	public void gotoAboutUsView(){
		getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(AboutUsViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("AboutUs.title"));
				vc.setLocalPage("aboutUs.html");
				((CommonWebViewController) getThisView()).pushPageView(vc, true);
			}
		});
	}
	
	public void gotoCommentView(){
		
	}
	
	public void hideComment(final String notification){
		// Posts an empty string under the given name and does nothing else.
		SalamaAppService.singleton().getDataService().postNotification(notification, "");
	}
}
