// Stand-in for the Alipay payment SDK (com.alipay.android.app.sdk.AliPay), a billing service that is
// not rebuilt. pay() answers unpaid (resultStatus 6001, cancelled) unless a test's own call to
// setPaidForTest(true) has made it answer paid (resultStatus 9000). It never posts to the handler:
// the caller does that with the returned string.
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {

	private static volatile boolean _paidForTest = false;

	/** For tests only: makes later pay() calls answer paid (true) or unpaid (false). */
	public static void setPaidForTest(boolean paid) {
		_paidForTest = paid;
	}

	/** The handler is the caller's own; pay() never posts to it. */
	public AliPay(Activity activity, Handler handler) {
	}

	/** Sandbox or not, nothing is paid here. */
	public void setSandBox(boolean sandBox) {
	}

	/** Result string: resultStatus={code};memo={text};result={order info and outcome}. */
	public String pay(String orderInfo) {
		if (_paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户取消支付};result={}";
	}
}
