/*
 * Backs the feedback form. It logs an analytics show event, sends a typed feedback entry with
 * title and content to the feedback web service on the shared background queue, and pops the view
 * when asked. The current auth ticket is captured before queuing. The raw reply goes back through
 * the caller-named notification, or an empty string when there is no reply or any error.
 */
package com.fenlaren.mastergolf.ViewService;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.umeng.analytics.MobclickAgent;

public class UserFeedbackViewService extends CommonViewService {

	private static final String LOG_TAG = "UserFeedbackViewService";
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		MobclickAgent.onEvent(getThisView().getActivity(), "F_userFeedback_Show");
	}
	
	/**
	 * 提交用户反馈
	 * @param notification
	 */
	public void addFeedback(final int feedbackType,final String title,final String content,final String notification){
		
		// Empty unless an unexpired login user exists, and captured here on the calling thread so
		// the queued task sees a fixed value.
		String authTicket = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		
		final String authTicketFinal = authTicket;
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				
				try {
				
					String url = "http://ws.service.example/golfWS/cloudDataService.do";
					
					String[] paraKeys = new String[]{"serviceType","serviceMethod","authTicket","feedbackType","title","content"};
					
					// Values pair with keys by position, and the feedbackType int becomes its
					// decimal string, so 3 sends "3".
					String[] paraValues = new String[]{"com.being.golf.ws.service.FeedbackService","addFeedback2",authTicketFinal,String.valueOf(feedbackType),title,content};
					
					String returnValue = SalamaAppService.singleton().getDataService().getWebService().doGet(url
							, ServiceSupportUtil.newList(paraKeys), ServiceSupportUtil.newList(paraValues));
					
					if(StringUtil.isNullOrEmpty(returnValue)){
						
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
						
					}else{
						
						SalamaAppService.singleton().getDataService().postNotification(notification, returnValue);
					}
					
				} catch (Throwable e) {
					// Logged under the name addFeedback() and reported as an empty reply, the same
					// value listeners get when the server returns nothing.
					SSLog.e(LOG_TAG, "addFeedback()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	/**
	 * 关闭自己
	 */
	public void popSelfView(){
		
		getThisView().popSelf();
	}
	
}
