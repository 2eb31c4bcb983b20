/*
 * Backs the order-detail page: it adds a right-hand navigation button that forwards taps to the
 * page's script, and fetches, updates and deletes an order and loads an advertising picture
 * through the cloud web service. Each request runs on the data service's query queue and answers
 * by posting the reply text, or an empty string, under the caller's notification name; a reply of
 * exactly "0" to an update or delete is also posted under a fixed name,
 * OrderStateUpdatedForOrderList or DeleteOrder. The remaining methods pop this page or push coach,
 * range, comment, schedule and add-order pages, passing ids as transition parameters.
 */
package com.fenlaren.mastergolf.ViewService;

import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.data.DB.MyAppInfo;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.service.SaveMyAppInfoService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

public class UserOrderDetailViewService extends CommonViewService {
	private static final String LOG_TAG = "UserOrderDetailViewService";
	/**
	 * Holds the button created on the latest appearance; it is only assigned on the UI thread
	 * inside viewDidAppear.
	 */
	private Button _rightBtn;		

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// Button creation and layout changes are posted to the UI thread; a new button is built
		// and set as the right view on every appearance.
		getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				//创建RightBtn(位于TitleBarLayout上)
				_rightBtn = NavigationBarLayoutHelper.createRightButton(getThisView().getActivity(), SalamaAppService.singleton().getTextByKey("UserOrderDetail.navi.rightBtn.title"));	
				// _naviBarHelper is inherited from the base class; the button is placed on this
				// controller's title bar layout.
				_naviBarHelper.setRightView(((CommonWebViewController) getThisView()).getTitleBarLayout(), _rightBtn);

				//设置rightBtn监听
				_rightBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v)  {
			             // A tap calls the page's JavaScript function doAddOrderBtnClick with null
			             // as the argument, so the page handles the action.
			             getThisView().callJavaScript("doAddOrderBtnClick", null);
			        }
				});
			}
		});

		// Sent right after the UI work is posted, so it does not wait for the button to be
		// created.
		MobclickAgent.onEvent(getThisView().getActivity(), "F_userOrderDetail_Show");
	}
	
	public void searchOrderDetail(final String orderId, final String notification){	
		String authTicketTmp = "";
		// Empty unless the current login user exists and has not expired.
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
						ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket","orderId"),
						ServiceSupportUtil.newList("com.being.golf.ws.service.UserOrderService","searchOrderDetail",
								authTicket,orderId));
				}catch(Throwable ex){
					// Only the web call is inside the try; an error leaves returnXml null, which
					// the check below turns into an empty-string notification.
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
	
	/**
	 * Asks the service to update the order's state; the caller gets the reply or an empty string
	 * first, and a reply of exactly "0" is then re-posted as "0" under
	 * OrderStateUpdatedForOrderList.
	 */
	public void updateOrderState(final String orderId, final String notification){	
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
						ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket","orderId"),
						ServiceSupportUtil.newList("com.being.golf.ws.service.UserOrderService","updateOrderState",
								authTicket,orderId));
				}catch(Throwable ex){
					SSLog.e(LOG_TAG,"updateOrderState()",ex);
				}
				
				if((returnXml == null)||(returnXml.length() == 0)){
					SalamaAppService.singleton().getDataService().postNotification(notification, "");		
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
					// equals is case-sensitive and exact, so "0" with surrounding whitespace does
					// not trigger the second notification.
					if(returnXml.equals("0")){
						SalamaAppService.singleton().getDataService().postNotification("OrderStateUpdatedForOrderList", returnXml);
					}
				}
			}
		});	
	}
	
	/**
	 * Same request and reply handling as updateOrderState, with serviceMethod deleteOrder and the
	 * follow-up posted under DeleteOrder.
	 */
	public void deleteOrder(final String orderId, final String notification){	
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
						ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket","orderId"),
						ServiceSupportUtil.newList("com.being.golf.ws.service.UserOrderService","deleteOrder",
								authTicket,orderId));
				}catch(Throwable ex){
					SSLog.e(LOG_TAG,"deleteOrder()",ex);
				}
				
				if((returnXml == null)||(returnXml.length() == 0)){
					SalamaAppService.singleton().getDataService().postNotification(notification, "");		
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
					if(returnXml.equals("0")){
						SalamaAppService.singleton().getDataService().postNotification("DeleteOrder", returnXml);
					}
				}
			}
		});	
	}
	
	/**
	 * Reads the city from the stored app info's extra2 field, or uses an empty string when no app
	 * info is stored, then queries pictures by that city.
	 */
	public void searchAdPicture(final String notification){	
		// This outer try covers the app-info lookup and the queuing; if either throws, the error
		// is logged and no notification is posted.
		try{
			String cityNameTmp = "";
			MyAppInfo appInfoData = SaveMyAppInfoService.singleton().findAppInfo();
			if(appInfoData != null){
				cityNameTmp = appInfoData.getExtra2();
			}
			final String cityName = cityNameTmp;
			SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
				@Override
				public void run() {
					String returnXml = null;
					
					try{
						// adType and cityName are sent with no login ticket, so this request does
						// not depend on login state.
						returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.sample-host.example/appWS/cloudDataService.do",
							ServiceSupportUtil.newList("serviceType","serviceMethod","adType","cityName"),
							ServiceSupportUtil.newList("com.being.golf.ws.service.AdPictureService","searchAdPictureByCityName","5",cityName));
					}catch(Throwable ex){
						SSLog.e(LOG_TAG,"searchAdPicture()",ex);
					}
					
					if((returnXml == null)||(returnXml.length() == 0)){
						SalamaAppService.singleton().getDataService().postNotification(notification, "");		
					}else{
						SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
					}
				}
			});
		}catch(Throwable ex){
			SSLog.e(LOG_TAG, "",ex);
		}
	}
	
	public void popSelfView(){
		// Pops only this page, unlike the add-order page, which pops to the root.
		getThisView().popSelf();
	}
	
	/**
	 * Pushes the schedule page on the UI thread and passes the order id under the name orderId.
	 */
	public void gotoUserOrderSchedualView(final String orderId){
		getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(UserOrderSchedualViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("UserOrderSchedual.title"));				
				vc.setLocalPage("userOrderSchedual.html");
				vc.setTransitionParam(orderId, "orderId");
				((CommonWebViewController) getThisView()).pushPageView(vc, true);
			}
		});
	}
	
	public void gotoUserCommentView(final String orderId){
		getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(UserCommentViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("UserComment.title"));				
				vc.setLocalPage("userComment.html");
				vc.setTransitionParam(orderId, "orderId");
				((CommonWebViewController) getThisView()).pushPageView(vc, true);
			}
		});
	}
	
	public void gotoRangesDetailView(final String rangeId){
		getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(RangesDetailViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("RangesDetail.title"));				
				vc.setLocalPage("rangesDetail.html");
				vc.setTransitionParam(rangeId, "rangeId");
				((CommonWebViewController) getThisView()).pushPageView(vc, true);
			}
		});
	}
	
	public void gotoCoachDetailView(final String coachId){
		getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(CoachDetailViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("CoachDetail.title"));
				vc.setLocalPage("coachDetail.html");
				vc.setTransitionParam(coachId, "coachId");
				((CommonWebViewController) getThisView()).pushPageView(vc, true);
			}
		});
	}
	
	/**
	 * Passes all three values as separate transition parameters, coachId, orderId and orderType,
	 * to the add-order page, whose service is UserOrderAddViewService.
	 */
	public void gotoAddOrderView(final String orderId,final String coachId,final String orderType){
		getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(UserOrderAddViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("UserOrderAdd.title"));				
				vc.setLocalPage("userOrderAdd.html");
				vc.setTransitionParam(coachId, "coachId");
				vc.setTransitionParam(orderId, "orderId");
				vc.setTransitionParam(orderType, "orderType");
				((CommonWebViewController) getThisView()).pushPageView(vc, true);
			}
		});
	}
}
