// Stand-in for the Baidu push SDK (com.baidu.android.pushservice.PushManager). There is no push server:
// startWork only logs; no bind result is ever broadcast, so the app never gets a push device token.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.d("PushManager", "startWork loginType=" + loginType + " apiKey=" + apiKey + " (no push service here)");
	}
}
