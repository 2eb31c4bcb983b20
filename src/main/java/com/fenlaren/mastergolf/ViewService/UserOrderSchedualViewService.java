/*
 * Backs the order schedule page: it logs a show event when the view appears and runs two
 * web-service calls on the shared query queue, each reporting through a notification name the page
 * supplies. searchOrderReviewHistory sends only the order id, while cancelOrder also sends the
 * current user's ticket, or an empty one when no unexpired login exists. A cancel that returns "0"
 * also broadcasts two fixed notifications so that the order detail and order list pages can
 * refresh. popSelfView lets the page close itself.
 */
package com.fenlaren.mastergolf.ViewService;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.service.LoginService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.umeng.analytics.MobclickAgent;

public class UserOrderSchedualViewService extends CommonViewService {

	private static final String LOG_TAG = "UserOrderSchedualViewService";

	@Override
	public void viewDidAppear(){

		super.viewDidAppear();

		MobclickAgent.onEvent(getThisView().getActivity(),
				"F_userOrderSchedual_Show");

	}

	/**
	 * No auth ticket goes with this lookup, only the order id.
	 */
	public void searchOrderReviewHistory(final String orderId,
			final String notification){

		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){

			@Override
			public void run(){

				String returnXml = null;

				try{

					returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.app-service.example/golfWS/cloudDataService.do",
							ServiceSupportUtil.newList("serviceType", "serviceMethod", "orderId"),
							ServiceSupportUtil.newList("com.being.golf.ws.service.UserOrderService", "searchUserOrderReviewHistory", orderId));

				}catch(Throwable e){
					// Errors are only logged and fall through to the empty-string notification
					// below.
					SSLog.e(LOG_TAG, "searchOrderReviewHistory()", e);
				}

				if(returnXml != null && returnXml.length() != 0){
					SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}

			}

		});

	}

	public void cancelOrder(final String orderId,
			final String notification){

		String authTicketTmp = "";

		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}

		// The ticket is captured on the calling thread and copied into a final variable for the
		// queued task.
		final String authTicket = authTicketTmp;

		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){

			@Override
			public void run(){

				String returnValue = null;

				try{
					returnValue = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.app-service.example/golfWS/cloudDataService.do",
							ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "orderId"),
							ServiceSupportUtil.newList("com.being.golf.ws.service.UserOrderService", "cancelOrder", authTicket, orderId));
				}catch(Throwable e){
					SSLog.e(LOG_TAG, "cancelOrder()", e);
				}

				if(returnValue != null && returnValue.length() != 0){

					// The raw reply always goes to the caller's notification first, whatever code
					// it holds.
					SalamaAppService.singleton().getDataService().postNotification(notification, returnValue);

					// Only "0" counts as a successful cancel; for example, a "0" reply posts three
					// notifications in total, while any other non-empty reply posts just one.
					if("0".equals(returnValue)){

						SalamaAppService.singleton().getDataService().postNotification("OrderStateUpdatedForOrderDetail", returnValue);

						SalamaAppService.singleton().getDataService().postNotification("OrderStateUpdatedForOrderList", returnValue);

					}

				}else{
					// A null or empty reply, including one left by a thrown error, reaches the
					// page as "".
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}

			}

		});

	}

	public void popSelfView(){

		this.getThisView().popSelf();

	}

}
