// Stand-in for the Umeng share SDK's service (com.umeng.socialize.controller.UMSocialService).
// It takes what the app sets (platforms, contents, text), sends nothing, and reports to the
// listeners once per share that nothing was shared (CODE_NOT_SHARED). Only a test's own call to
// setShareCompletedForTest(true) makes it report a completed share (CODE_SHARED).
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;

import java.util.LinkedHashSet;
import java.util.Set;

public class UMSocialService {

	public static final int CODE_SHARED = 200;
	public static final int CODE_NOT_SHARED = -1;

	private static volatile boolean _shareCompletedForTest = false;

	/** For tests only: makes every later share report CODE_SHARED (true) or CODE_NOT_SHARED (false). */
	public static void setShareCompletedForTest(boolean completed) {
		_shareCompletedForTest = completed;
	}

	/** The share settings the app makes through getConfig(); there is no platform picker to apply them to. */
	public static class Config {
		public void setPlatformOrder(SHARE_MEDIA... order) {
		}

		public void removePlatform(SHARE_MEDIA... removed) {
		}

		public void setPlatforms(SHARE_MEDIA... shown) {
		}

		public UMWXHandler supportWXPlatform(Context context, String appId, String targetUrl) {
			return new UMWXHandler();
		}

		public UMWXHandler supportWXCirclePlatform(Context context, String appId, String targetUrl) {
			return new UMWXHandler();
		}
	}

	private final Config config = new Config();
	private final Set<SnsPostListener> listeners = new LinkedHashSet<SnsPostListener>();

	UMSocialService() {
	}

	public Config getConfig() {
		return config;
	}

	public synchronized void registerListener(SnsPostListener listener) {
		listeners.add(listener);
	}

	public synchronized void unregisterListener(SnsPostListener listener) {
		listeners.remove(listener);
	}

	public void setShareMedia(WeiXinShareContent content) {
	}

	public void setShareMedia(CircleShareContent content) {
	}

	public void setShareMedia(UMImage content) {
	}

	public void setShareContent(String content) {
	}

	/** Would show the platform picker; reports the share's end (no platform picked) to the registered listeners. */
	public void openShare(Activity activity, boolean forceLogin) {
		report(null, null);
	}

	/** Shares straight to one platform; the given listener hears the end once, even when it is also registered. */
	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		report(platform, listener);
	}

	private void report(SHARE_MEDIA platform, SnsPostListener extra) {
		Set<SnsPostListener> targets;
		synchronized (this) {
			targets = new LinkedHashSet<SnsPostListener>(listeners);
		}
		if (extra != null) {
			targets.add(extra);
		}
		int code = _shareCompletedForTest ? CODE_SHARED : CODE_NOT_SHARED;
		SocializeEntity entity = new SocializeEntity();
		for (SnsPostListener listener : targets) {
			listener.onStart();
			listener.onComplete(platform, code, entity);
		}
	}
}
