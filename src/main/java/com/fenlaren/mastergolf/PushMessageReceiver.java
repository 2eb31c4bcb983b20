/*
 * Handles push-service broadcasts by action. Plain messages are only logged. Bind results either
 * store the device token and report it to the web service on a background thread, or restart the
 * push service a limited number of times. Notification clicks carrying a JSON payload either
 * launch the app or forward the payload's notiAction as a local broadcast. A static counter,
 * shared across all deliveries, limits how often a failed bind restarts the push service.
 */
package com.fenlaren.mastergolf;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.fenlaren.mastergolf.service.MyAppService;
import com.fenlaren.mastergolf.util.BPushUtils;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.util.http.HttpClientUtil;

import java.util.List;

import org.json.JSONObject;

/**
 * 处理百度Push的广播：透传消息、绑定等方法的返回结果以及通知点击。
 */
public class PushMessageReceiver extends BroadcastReceiver {
	public static final String TAG = PushMessageReceiver.class
			.getSimpleName();
	
	/**
	 * Consecutive failed binds; static so the count survives across receiver instances, and reset
	 * to zero by the next successful bind.
	 */
	private static int _bindRetryCnt = 0;

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(TAG, ">>> Receive intent: \r\n" + intent);

		if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.MESSAGE")) {
			String message = intent.getExtras().getString("message_string");
			Log.i(TAG, "onMessage: " + message);

		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.RECEIVE")) {
			//处理绑定等方法的返回数据
			String method = intent.getStringExtra("method");
			//方法返回错误码。若绑定返回错误（非0），则应用将不能正常接收消息。
			//请不要在出错时进行简单的startWork调用，这有可能导致死循环。
			//这里通过限制重试次数来解决。
			int errorCode = intent.getIntExtra("error_msg", 0);
			//返回内容
			final String content = new String(intent.getByteArrayExtra("content"));
			Log.d(TAG, "onMessage: method : " + method);
			Log.d(TAG, "onMessage: result : " + errorCode);
			Log.d(TAG, "onMessage: content : " + content);

			if ("method_bind".equals(method)) {
				if (errorCode == 0) {
					_bindRetryCnt = 0;
					// The network report runs on its own thread because onReceive runs on the main
					// thread. For example, content {"response_params":{"user_id":"u1"}} yields
					// device token u1, which is stored and then sent along with the device UDID.
					new Thread(new Runnable() {						
						@Override
						public void run() {
							try {
								JSONObject jsonStr = new JSONObject(content);
								JSONObject jsonResp = jsonStr.getJSONObject("response_params");
								String deviceToken = jsonResp.getString("user_id");
								MyAppService.singleton().setDeviceToken(deviceToken);
								HttpClientUtil.doGet("http://ws.scoreapp.example/golfWS/cloudDataService.do", ServiceSupportUtil.newList("serviceType","serviceMethod","uuid","pushNotiToken"), ServiceSupportUtil.newList("com.being.golf.ws.service.UserDeviceService","reportDeviceToken", SalamaAppService.singleton().getUDID(), deviceToken));
							} catch (Throwable e) {
								// Parse or network failures are only logged; the token may already
								// have been stored when the report fails.
								SSLog.e(TAG, "onReceive()", e);
							}
						}
					}).start();
					
				} else {
					// Restart is attempted only while the counter is 0, 1 or 2, so at most three
					// retries happen. The counter keeps growing afterwards until a successful bind
					// resets it.
					if (_bindRetryCnt < 3) {
						PushManager.startWork(context,
								0,
								BPushUtils.getMetaValue(context, "api_key"));
					}
					++_bindRetryCnt;
				}
			}

		} else if (intent.getAction().equals(
				"com.baidu.android.pushservice.action.notification.CLICK")) {

			Log.d(TAG, "intent=" + intent.toUri(0));

			String customContentString = intent.getExtras().getString(
					"extra_extra_custom_content");
			Log.i(TAG, "clicked Notification customContentString:" + customContentString);
			// Only text starting with "{" is parsed as JSON; null, empty or other payloads are
			// ignored.
			if (customContentString != null && customContentString.length() > 0 && customContentString.startsWith("{")) {
				
				try {
					JSONObject jsonObj = new JSONObject(customContentString);
					// getString throws when notiAction is absent, so that case ends in the catch
					// below rather than the null check.
					String notiAction = jsonObj.getString("notiAction");
					SSLog.d("PushMessageReceiver", "notiAction:" + notiAction);
					if (notiAction != null) {

						ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
						List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);
						boolean isAppRunning = false;
						final String MY_PKG_NAME = context.getPackageName();     
						// The app counts as running only when the top activity of the first listed
						// task belongs to this package.
						if (MY_PKG_NAME.equals(list.get(0).topActivity.getPackageName())) {
							isAppRunning = true;
						}
						
						// When not in front, the app is started through LaunchActivity in a new
						// task, which a receiver context requires, and notiAction is not passed
						// on. When in front, notiAction is broadcast locally under "result".
						if (!isAppRunning) {
							Intent activityIndent = new Intent();
							activityIndent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							activityIndent.setClass(context, LaunchActivity.class);
							context.startActivity(activityIndent);
						} else {
							MyApplication.singleton().sendWrappedLocalBroadcast("NOTIFICATION_NAME_PUSH_MESSAGE", notiAction, "result");
						}
					}
				} catch (Throwable e) {
					SSLog.e(TAG, "onReceive()", e);
				}
			}
			
		}
	}
}
