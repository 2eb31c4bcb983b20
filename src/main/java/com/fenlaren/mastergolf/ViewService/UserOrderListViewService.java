/*
 * Backs the user order list web page: when the view appears it puts a back button and an
 * order-state filter button in the title bar and logs an analytics show event. searchOrder runs a
 * paged order query on the shared query queue and hands the reply back through the notification
 * name the page supplies. Clicks on the filter button are forwarded to a JavaScript function in
 * the page, and resetOrderStateInfo later rewrites that button's label, so it relies on
 * viewDidAppear having created the button first. gotoUserOrderDetailView pushes a detail page that
 * carries the chosen order id.
 */
package com.fenlaren.mastergolf.ViewService;

import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.service.LoginService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

public class UserOrderListViewService extends CommonViewService {

	private static final String LOG_TAG = "UserOrderListViewService";

	/**
	 * Back button, rebuilt and reattached each time the view appears.
	 */
	private Button _leftBtn = null;

	/**
	 * Filter button, created only on the first appearance and then kept, so later appearances add
	 * no second button and resetOrderStateInfo can relabel it.
	 */
	private Button _rightBtn = null;

	@Override
	public void viewDidAppear(){

		super.viewDidAppear();

		// Title bar widgets are built inside runOnUiThread so that they are only touched on the UI
		// thread.
		this.getThisView().getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run(){

				// 设置标题栏左侧回退按钮
				_leftBtn = NavigationBarLayoutHelper.createLeftButton(
						UserOrderListViewService.this.getThisView().getActivity(),
						UserOrderListViewService.this.getThisView().getActivity().getResources().getDrawable(R.drawable.navi_back_2x));

				_naviBarHelper.setLeftView(
						((CommonWebViewController) UserOrderListViewService.this.getThisView()).getTitleBarLayout(),
						_leftBtn);

				_leftBtn.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v){

						// Back closes the whole activity rather than popping a single page.
						UserOrderListViewService.this.getThisView().getActivity().finish();

					}

				});

				// 设置标题栏右侧下拉选项按钮
				if(_rightBtn == null){
					// Starts out showing the "all states" text from the app's text resources; the
					// label changes only through resetOrderStateInfo.
					_rightBtn = NavigationBarLayoutHelper.createRightButton(
							UserOrderListViewService.this.getThisView().getActivity(),
							SalamaAppService.singleton().getTextByKey("const.orderStateOptionAllName"));

					_naviBarHelper.setRightView(
							((CommonWebViewController) UserOrderListViewService.this.getThisView()).getTitleBarLayout(),
							_rightBtn);

					_rightBtn.setOnClickListener(new View.OnClickListener(){

						@Override
						public void onClick(View v){

							// The dropdown is handled inside the page, so the click goes to the
							// page's JavaScript handler with no arguments.
							UserOrderListViewService.this.getThisView().callJavaScript("orderStateComboxCommon.naviSelectBtnClick",
									null);

						}

					});
				}

			}

		});

		// The show event is logged as soon as the UI task is queued, not after it has run.
		MobclickAgent.onEvent(getThisView().getActivity(),
				"F_userOrderList_Show");

	}

	public void searchOrder(final int beginIndex,
			final int pageSize,
			final String orderState,
			final String notification){

		// Without an unexpired login the ticket stays empty and the query is still sent.
		String authTicketTmp = "";

		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}

		// The ticket is read on the calling thread and copied into a final variable for the queued
		// task.
		final String authTicket = authTicketTmp;

		// The network call runs on the data service's query queue, off the caller's thread.
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){

			@Override
			public void run(){

				String returnXml = null;

				try{
					returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.app-service.example/golfWS/cloudDataService.do",
							ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "beginIndex", "pageSize", "orderState"),
							ServiceSupportUtil.newList("com.being.golf.ws.service.UserOrderService", "searchUserOrder", authTicket, Integer.toString(beginIndex), Integer.toString(pageSize), orderState));
				}catch(Throwable e){
					// Errors are only logged; returnXml stays null, so the empty branch below
					// still answers the page.
					SSLog.e(LOG_TAG, "searchOrder()", e);
				}

				// Each call posts exactly one notification: the reply when it has text, otherwise
				// "", so a thrown error and an empty reply look the same to the page.
				if(returnXml != null && returnXml.length() != 0){
					SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}

			}

		});

	}

	public void resetOrderStateInfo(final String orderStateName){

		this.getThisView().getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run(){

				// Relabels the filter button created in viewDidAppear, on the UI thread.
				_rightBtn.setText(orderStateName);

			}

		});

	}

	public void gotoUserOrderDetailView(final String orderId){

		this.getThisView().getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run(){

				// The controller is keyed by the detail service's simple class name, which pairs
				// the new page with UserOrderDetailViewService.
				CommonWebViewController vc = new CommonWebViewController(UserOrderDetailViewService.class.getSimpleName());

				vc.setTitle(SalamaAppService.singleton().getTextByKey("UserOrderDetail.title"));

				vc.setLocalPage("userOrderDetail.html");

				// The order id reaches the detail page under the key "orderId".
				vc.setTransitionParam(orderId, "orderId");

				((CommonWebViewController) UserOrderListViewService.this.getThisView()).pushPageView(vc, true);

			}

		});

	}

}
