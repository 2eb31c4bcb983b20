/*
 * Backs the screen where a user rates an order. It logs an analytics show event, sends a comment
 * with four star ratings to the comment web service on a background queue, and closes itself on
 * request. The auth ticket is read on the calling thread before queuing. The reply is then posted
 * to the caller's notification, and a reply of exactly "0" also posts
 * OrderStateUpdatedForOrderDetail with that same value.
 */
package com.fenlaren.mastergolf.ViewService;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.umeng.analytics.MobclickAgent;

public class UserCommentViewService extends CommonViewService {

	private static final String LOG_TAG = "UserCommentViewService";

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		MobclickAgent.onEvent(getThisView().getActivity(), "F_userComment_Show");
	}
	
	public void addComment(final String orderId,final String content,final int  responseTimeStar,
			final int serviceAttitudeStar,final int teachLevelStar,final int recommendIndexStar,final String notification){
		
		// Stays empty when there is no unexpired login user; the request is still sent, just with
		// an empty authTicket.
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
					
					// Keys and values pair by position, and each star int is sent as its decimal
					// string, so teachLevelStar 5 becomes "5".
					String[] paraKeys = new String[]{"serviceType","serviceMethod","authTicket","orderId","content","responseTimeStar","serviceAttitudeStar",
							"teachLevelStar","recommendIndexStar"};
					
					String[] paraValues = new String[]{"com.being.golf.ws.service.CommentService","addComment",authTicketFinal,orderId,content,String.valueOf(responseTimeStar),
							String.valueOf(serviceAttitudeStar),
							String.valueOf(teachLevelStar),String.valueOf(recommendIndexStar)};
					
					String returnValue = SalamaAppService.singleton().getDataService().getWebService().doGet(url
							, ServiceSupportUtil.newList(paraKeys), ServiceSupportUtil.newList(paraValues));
					
					if(StringUtil.isNullOrEmpty(returnValue)){
						
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
						
					}else{
						
						SalamaAppService.singleton().getDataService().postNotification(notification, returnValue);
						
						// Posted after the caller's notification and only for an exact "0" reply;
						// any other non-empty reply stops at the first notification.
						if(returnValue.equals("0")){
							
							SalamaAppService.singleton().getDataService().postNotification("OrderStateUpdatedForOrderDetail", returnValue);
						}
					}
					
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "addComment()", e);
					// An error gives the same empty reply as a null or empty response, so
					// listeners cannot tell the two apart.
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
