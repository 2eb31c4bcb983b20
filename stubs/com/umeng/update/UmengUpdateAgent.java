// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent). There is no update server:
// update() answers later, on the main thread and to the listener set by then, that no newer version exists.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** Status passed to the listener: no newer version (0 would mean one was found). */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener _listener;

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = _listener;
				if (listener != null) {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				}
			}
		});
	}

	/** No update dialog is ever shown here. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		_listener = listener;
	}
}
