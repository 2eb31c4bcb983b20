// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent). There is no update server:
// update() answers later, on the main thread and to the listener set by then, that no newer version
// exists, unless a test's own call to setNewVersionForTest(version) has made it answer that version.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** Status passed to the listener: a newer version found. */
	private static final int STATUS_UPDATE = 0;

	/** Status passed to the listener: no newer version. */
	private static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener _listener;

	private static volatile String _newVersionForTest;

	/** For tests only: makes later update() calls answer this newer version (null: no update). */
	public static void setNewVersionForTest(String version) {
		_newVersionForTest = version;
	}

	public static void update(Context context) {
		final String newVersion = _newVersionForTest;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UmengUpdateListener listener = _listener;
				if (listener == null) {
					return;
				}
				if (newVersion == null) {
					listener.onUpdateReturned(STATUS_NO_UPDATE, null);
				} else {
					UpdateResponse response = new UpdateResponse();
					response.version = newVersion;
					listener.onUpdateReturned(STATUS_UPDATE, response);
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
