/*
 * Runs an in-app point purchase through Alipay and reports the outcome to the user.
 * purchaseProduct asks the server for a signed order string on a worker thread, keeps its
 * out_trade_no in the shared outTradeNo field, passes the order to AliPay.pay, and posts the
 * returned string to _alipayHandler. The handler sorts that result into success or failure. On
 * success it asks the server to confirm the trade; on failure it sends the error back to the
 * server. It then shows a localized alert, and a confirmed purchase also posts a notification.
 */
package com.fenlaren.mastergolf.ViewService;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.alipay.android.app.sdk.AliPay;
import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.pay.alipay.Result;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AppPointPurchaseViewService extends CommonViewService {
	private static final String LOG_TAG = "AppPointPurchaseViewService";
	private static final int ALIPAY_HANDLER_RESULT_TYPE_PAY = 1;
	/**
	 * Written by the purchase thread and read later by the handler's queued queries, so it links
	 * the server's order to its check or error report. It stays null if the order string has no
	 * out_trade_no.
	 */
	private String outTradeNo = null;

    protected Button _left;//导航左按钮

	/**
	 * Created with the no-argument constructor, so messages are handled on the thread that built
	 * this service, which is the thread showAlert at the failure branch runs on directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler _alipayHandler = new Handler(){
		@Override
		public void handleMessage(final Message msg) {
			SSLog.i(LOG_TAG, "alipayHandler msg.what:" + msg.what);
			try{
				// purchaseProduct puts the string returned by AliPay.pay here; null skips to the
				// generic failure alert.
				String resultStr = (String)msg.obj;
				if(resultStr != null){
					Result result = new Result(resultStr);
					SSLog.i(LOG_TAG, "alipayHandler result:" + result.getResult());
					// Stays empty when no unexpired login exists, and is then sent to the server
					// as is.
					String authTicketTmp = "";
					if(LoginService.singleton().isCurrentLoginUserNotExpired()){
						authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
					}
					final String authTicket = authTicketTmp;
					final String code = result.getResultStatusCode();
					final String errorMsg = result.getResultStatusMsg();
					// Only status code "9000" takes the success path; any other code, including
					// null, is treated as failed.
					if("9000".equals(code)){
		    			try {
		    				// Waits three seconds on the handler's thread before the confirmation
		    				// query is queued.
		    				Thread.sleep(3000);
		    			} catch (Throwable e) {
		    				SSLog.e(LOG_TAG, "handleMessage()", e);
		    			}
		    			//交易成功
		    		    SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){
		    				public void run() {
		    					String resultXml = null;
		    					try{
		    		    			resultXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.teeapp.example/golfWS/cloudDataService.do",
		    		    					ServiceSupportUtil.newList(new String[]{"serviceType","serviceMethod", "authTicket", "outTradeNo"}),
		    								ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.AlipayService","checkAppPointPurchase", authTicket, outTradeNo}));
		    					}catch(Throwable e){
		    						SSLog.e(LOG_TAG, "handleMessage()", e);
		    					}
		    					
		    					// Only a reply of exactly "0" counts as confirmed; a null reply
		    					// from a failed call, or any other text, shows the failure alert.
		    					if(!StringUtil.isNullOrEmpty(resultXml) && resultXml.equals("0")){
		    						// The query runs on a background queue, so the notification
		    						// and alert are moved back to the UI thread.
		    						getThisView().getActivity().runOnUiThread(new Runnable(){
		    							public void run (){
		    								try{
		    									SalamaAppService.singleton().getDataService().postNotification("userAppPoint.appPointPurchaseFinished", null);
		    								}catch (Throwable e) {
		    				    				SSLog.e(LOG_TAG, "handleMessage()", e);
		    								}
		    								showAlert(SalamaAppService.singleton().getTextByKey("alert.appPointPurchaseList.error.success"));
		    							}
		    						});
		    					}else{
		    						getThisView().getActivity().runOnUiThread(new Runnable(){
		    							public void run (){
		    								showAlert(SalamaAppService.singleton().getTextByKey("alert.appPointPurchaseList.error.failed"));
		    							}
		    						});
		    					}
		    				}
		    		   });
					}else{
						//交易失败
						SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){
		    				public void run() {
		    					try{
		    		    			SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.teeapp.example/golfWS/cloudDataService.do",
		    		    					ServiceSupportUtil.newList(new String[]{"serviceType","serviceMethod", "authTicket", "outTradeNo", "errorCode", "errorMsg"}),
		    								ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.AlipayService","updateErrorMessage", authTicket, outTradeNo, code, errorMsg}));
		    					}catch(Throwable e){
		    						SSLog.e(LOG_TAG, "handleMessage()", e);
		    					}
		    				}
		    		   });
						// Shows the status message from the pay result, not a localized text.
						showAlert(errorMsg);
					}
				}else{
					showAlert(SalamaAppService.singleton().getTextByKey("alert.appPointPurchaseList.error.failed"));
				}
			}catch(Throwable e){
				SSLog.e(LOG_TAG, "handleMessage()", e);
			}

			// Runs after the result handling whatever it did, and only logs for pay messages.
			switch (msg.what) {
				case ALIPAY_HANDLER_RESULT_TYPE_PAY: {
					// 支付
					SSLog.i(LOG_TAG, "alipayHandler pay finish");

					break;
				}
				default: {
					break;
				}
			}
		};
	};

	@Override
	public void viewDidAppear(){
		super.viewDidAppear();
		// Building the back button touches views, so it is posted to the UI thread; tapping it
		// finishes the hosting activity.
		getThisView().getActivity().runOnUiThread(new Runnable(){
			public void run (){
				_left = NavigationBarLayoutHelper.createLeftButton(getThisView().getActivity(), getThisView().getActivity().getResources().getDrawable(R.drawable.navi_back_2x));
			    _left.setOnClickListener(new View.OnClickListener() {
				    public void onClick(View v) {
				    	getThisView().getActivity().finish();
				    }
			    });
			    _naviBarHelper.setLeftView(((CommonWebViewController)getThisView()).getTitleBarLayout(), _left);								
			}
		});
		MobclickAgent.onEvent(getThisView().getActivity(), "F_appPointPurchase_Show");
	}
	
	public void purchaseProduct(final String productId){
		// AliPay.pay returns its result string directly, so the whole flow runs off the UI thread.
		new Thread() {
			public void run() {
				// Cleared first so a number from an earlier purchase is not reused.
				outTradeNo = null;
				String authTicketTmp = "";
				if(LoginService.singleton().isCurrentLoginUserNotExpired()){
					authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
				}
				final String authTicket = authTicketTmp;
				String orderInfo = null;
				try{
					orderInfo = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.teeapp.example/golfWS/cloudDataService.do",
							ServiceSupportUtil.newList(new String[]{"serviceType","serviceMethod", "authTicket", "productId"}),
							ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.AlipayService","createNewOrderForAppPointProduct", authTicket, productId}));
				}catch(Throwable e){
					SSLog.e(LOG_TAG, "", e);
				}
				// A null reply from a failed call and an empty reply both stop here with the
				// order-failed alert.
				if(StringUtil.isNullOrEmpty(orderInfo)){
					getThisView().getActivity().runOnUiThread(new Runnable(){
						public void run (){
							showAlert(SalamaAppService.singleton().getTextByKey("alert.appPointPurchaseList.error.createOrderFailed"));
						}
					});
					return;
				}
				SSLog.i(LOG_TAG, "orderInfo:" + orderInfo);
				outTradeNo = getOutTradeNo(orderInfo);
				AliPay alipay = new AliPay(getThisView().getActivity(), _alipayHandler);

				//调用pay方法
				String resultStr = alipay.pay(orderInfo);
				SSLog.i(LOG_TAG, "alipay.resultStr:" + resultStr);
				Message msg = new Message();
				msg.what = ALIPAY_HANDLER_RESULT_TYPE_PAY;
				msg.obj = resultStr;
				_alipayHandler.sendMessage(msg);
			}
		}.start(); 
	}
	
	/**
	 * Pulls out_trade_no from an "&"-joined order string and strips its quotes, e.g.
	 * a=1&out_trade_no="42" gives 42; a missing key makes getString throw, and the method returns
	 * null.
	 */
	private String getOutTradeNo(String result){
		String retVal = null;
		try {
			JSONObject json = string2JSON(result, "&");
			retVal = json.getString("out_trade_no");
			retVal = retVal.replace("\"", "");
		} catch (Exception e) {
			e.printStackTrace();
			Log.i(LOG_TAG, "Exception =" + e);
		}
		Log.i(LOG_TAG, "getOutTradeNo =" + retVal);
		return retVal;
	}		
	
	/**
	 * Turns "k=v" pairs split on split (a regex for String.split) into a JSON object, taking
	 * everything after the first "=" so values such as sign="ab==" keep their "=". Later duplicate
	 * keys overwrite earlier ones. A pair with no "=", or empty input, throws in substring and
	 * returns the pairs parsed so far.
	 */
	private JSONObject string2JSON(String src, String split) { 
		JSONObject json = new JSONObject();
		try {
			String[] arr = src.split(split);
			for (int i = 0; i < arr.length; i++) {
				String[] arrKey = arr[i].split("=");
				json.put(arrKey[0], arr[i].substring(arrKey[0].length() + 1));
			} 
			return json; 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * Shows a one-button alert with an empty title; any failure is only logged.
	 */
	private void showAlert(final String message){
		try{
			List<String> buttonTitleList = new ArrayList<String>();
			buttonTitleList.add(SalamaAppService.singleton().getTextByKey("alert.button.title"));
			((CommonWebViewController)getThisView()).showAlert("", message, buttonTitleList, null);
		}catch(Throwable e){
			SSLog.e(LOG_TAG, "showAlert()", e);
		}
	}
}
