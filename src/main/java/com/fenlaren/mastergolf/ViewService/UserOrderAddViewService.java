/*
 * Backs the add-order page: it submits a new order, fetches coach details and an order's details
 * from the cloud web service, records a page-shown analytics event and pops back to the root view.
 * Each request reads the login ticket on the calling thread, sends form fields as parallel name
 * and value lists on the data service's query queue, and posts the reply text, or an empty string,
 * under the caller's notification name. A successful order also raises an AddOrder notification
 * carrying the new order id.
 */
package com.fenlaren.mastergolf.ViewService;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.service.LoginService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.umeng.analytics.MobclickAgent;

public class UserOrderAddViewService extends CommonViewService {
	private static final String LOG_TAG = "UserOrderAddViewService";		

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		MobclickAgent.onEvent(getThisView().getActivity(), "F_userOrderAdd_Show");
	}
	
	public void addOrder(final String coachId, final String rangeId,final String orderType,
			final String orderTime,final int trainHour,final String totalPrice, final String notification){
		// Empty unless a current login user exists and is not expired.
		String authTicketTmp = "";
		if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		final String authTicket = authTicketTmp;

		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				try{
						// Names and values are matched by position, so both lists must keep the
						// same order; trainHour is sent as its decimal text, for example 2 becomes
						// "2".
						String returnValue = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.sample-host.example/appWS/cloudDataService.do",
							ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket","coachId",
									"rangeId","orderType","orderTime","trainHour","totalPrice"),
							ServiceSupportUtil.newList("com.being.golf.ws.service.UserOrderService","addOrder",
									authTicket,coachId,rangeId,orderType,orderTime,Integer.toString(trainHour),totalPrice));
						
						if((returnValue == null)||(returnValue.length() == 0)){
							SalamaAppService.singleton().getDataService().postNotification(notification, "");
						}else{
							// reply is "result[,newOrderId]"
							String[] retFields = returnValue.split(",");
							String result = retFields[0];
							String newOrderId = "";
							if(retFields.length>1){
								newOrderId = retFields[1];
							}
							SalamaAppService.singleton().getDataService().postNotification(notification, result);
							// The caller's notification is posted before AddOrder, and AddOrder
							// fires only when the result is exactly "0".
							if("0".equals(result)){
								SalamaAppService.singleton().getDataService().postNotification("AddOrder", newOrderId);
							}
						}
				}catch(Throwable ex){
					SSLog.e(LOG_TAG,"addOrder()",ex);
					// A reply of only commas splits to an empty array, so retFields[0] throws and
					// lands here, posting an empty string like any other failure.
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	public void searchCoachDetail(final String coachId, final String orderType,final String notification){	
		String authTicketTmp = "";
		if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		final String authTicket = authTicketTmp;

		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				String returnXml = null;
				
				try{
					returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.sample-host.example/appWS/cloudDataService.do",
						ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket","coachId","orderType"),
						ServiceSupportUtil.newList("com.being.golf.ws.service.UserOrderService","searchCoachDetail",
								authTicket,coachId,orderType));
				}catch(Throwable ex){
					// Only the web call is guarded; after an error returnXml is still null, so the
					// empty-string notification below is posted.
					SSLog.e(LOG_TAG,"searchCoachDetail()",ex);
				}
				
				if((returnXml == null)||(returnXml.length() == 0)){
					SalamaAppService.singleton().getDataService().postNotification(notification, "");		
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
				}
			}
		});	
	}
	
	public void searchOrderDetail(final String orderId, final String notification){	
		String authTicketTmp = "";
		if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		final String authTicket = authTicketTmp;

		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				String returnXml = null;
				
				try{
					// Calls the service method searchAddOrderDetail, unlike the order-detail
					// page's searchOrderDetail.
					returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.sample-host.example/appWS/cloudDataService.do",
						ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket","orderId"),
						ServiceSupportUtil.newList("com.being.golf.ws.service.UserOrderService","searchAddOrderDetail",
								authTicket,orderId));
					}catch(Throwable ex){
						SSLog.e(LOG_TAG,"searchOrderDetail()",ex);
				}
				
				if((returnXml == null)||(returnXml.length() == 0)){
					SalamaAppService.singleton().getDataService().postNotification(notification, "");		
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
				}
			}
		});	
	}

	public void popSelfView(){
		// Returns to the root of the navigation stack rather than popping one page.
		getThisView().popToRoot();
	}
}
