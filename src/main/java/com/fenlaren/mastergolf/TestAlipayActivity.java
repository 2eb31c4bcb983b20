/*
 * Shows a single-button screen for trying out a payment. A click starts a background thread that
 * asks a web service for order info (sending the login user's auth ticket and a fixed product id),
 * then passes that order info to `AliPay` in sandbox mode. The thread then sends the returned
 * result string to `_alipayHandler`, which parses and logs it. The blocking web request and pay
 * call run on that thread, and only the handler runs where it was created.
 */
package com.fenlaren.mastergolf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.alipay.android.app.sdk.AliPay;
import com.fenlaren.mastergolf.pay.alipay.Result;
import com.fenlaren.mastergolf.service.LoginService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;

/**
 * 测试支付宝支付
 *
 */
public class TestAlipayActivity extends Activity {
    
    private static final String LOG_TAG = "TestAlipayActivity";
    /**
     * This is the `what` value of the message the worker thread sends after `pay` returns.
     */
    private static final int ALIPAY_HANDLER_RESULT_TYPE_PAY = 0x01;
    
    /**
     * The handler is created when the activity is constructed, so it runs messages on that
     * thread's looper. It was also given to the `AliPay` instance.
     */
    private Handler _alipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            SSLog.i(LOG_TAG, "alipayHandler msg.what:"+msg.what);

            // A message with no string payload skips the parsing step, and only its `what` value
            // is logged.
            String resultStr = (String)msg.obj;
            if(resultStr != null) {
                Result result = new Result(resultStr);
                SSLog.i(LOG_TAG, "alipayHandler result:"+result.getResult());
            }
            
            switch(msg.what) {
                case ALIPAY_HANDLER_RESULT_TYPE_PAY: {
                    // 支付完成
                    SSLog.i(LOG_TAG, "alipayHandler pay finish");
                    break;
                }
                default:;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        RelativeLayout content = new RelativeLayout(this);
        // The content is a full-screen `RelativeLayout` with a single wrap-content button.
        LayoutParams contentLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        content.setLayoutParams(contentLayoutParams);
        this.setContentView(content);
        
        Button btn = new Button(this);
        LayoutParams btnLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        btn.setBackgroundColor(Color.GREEN);
        btn.setLayoutParams(btnLayoutParams);
        btn.setText("测试快捷支付");
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread() {
                    @Override
                    public void run() {
                        // This is read on the worker thread each time the button is clicked, so it
                        // uses whoever is logged in at that moment.
                        String authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
                        // The two lists passed to the request below are parallel: each name lines
                        // up with the value at the same index. For example, `productId` gets
                        // `golfAppPoint1200` and `debugMode` gets "true".
                        String orderInfo = "";
                        try {
                            orderInfo = SalamaAppService.singleton().getDataService().getWebService().
                                    doGet(
                                        "https://ws.payservice.example/ws/cloudDataService.do", 
                                        ServiceSupportUtil.newList(new String[]{"serviceType", "serviceMethod", "authTicket", "productId", "debugMode"}),
                                        ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.AlipayService", "createNewOrderForAppPointProduct", authTicket, "golfAppPoint1200", "true"})
                                    );
                        } catch (Throwable t) {
                            SSLog.e(LOG_TAG, "", t);
                            // If the order request fails, the error is logged and the thread ends
                            // without calling the payment SDK.
                            return;
                        }
                        SSLog.i(LOG_TAG, "orderInfo:"+orderInfo);
                        AliPay alipay = new AliPay(TestAlipayActivity.this, _alipayHandler);
                        //设置为沙箱模式
                        alipay.setSandBox(true);
                        // The call blocks until the payment flow ends and returns its result
                        // string. That string becomes the payload of the message below.
                        String resultStr = alipay.pay(orderInfo);
                        SSLog.i(LOG_TAG, "alipay.resultStr:"+resultStr);
                        Message msg = new Message();
                        msg.what = ALIPAY_HANDLER_RESULT_TYPE_PAY;
                        msg.obj = resultStr;
                        _alipayHandler.sendMessage(msg);
                    }
                }.start();
            }
        });
        content.addView(btn);
    }
}
