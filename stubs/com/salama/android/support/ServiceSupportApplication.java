// Stand-in for the Salama framework's ServiceSupportApplication (com.salama.android.support), which no
// registry serves: the app's Application base class, reachable statically, with a background executor,
// view ids and local broadcasts that carry any object.
package com.salama.android.support;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;

public class ServiceSupportApplication extends Application {

	private static ServiceSupportApplication _singleton = null;

	private static final ExecutorService _asyncExecutor = Executors.newCachedThreadPool(daemonThreads("asyncExecute"));

	/** The running application (set when it is created). */
	public static ServiceSupportApplication singleton() {
		return _singleton;
	}

	@Override
	public void onCreate() {
		_singleton = this;
		super.onCreate();
	}

	public void asyncExecute(Runnable task) {
		_asyncExecutor.execute(task);
	}

	/** A fresh id for View.setId, clear of aapt's R.id values. */
	public int newViewId() {
		return View.generateViewId();
	}

	/** Broadcasts action in this process; data needs not be Parcelable, it travels inside the Intent object. */
	public void sendWrappedLocalBroadcast(String action, Object data, String dataName) {
		WrappedIntent intent = new WrappedIntent(action);
		intent.wrappedData.put(dataName, data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	public Object getWrappedDataFromLocalBroadcast(Intent intent, String dataName) {
		if (intent instanceof WrappedIntent) {
			return ((WrappedIntent) intent).wrappedData.get(dataName);
		}
		return null;
	}

	/** Thread factory of daemon threads, so pending background work never keeps the process alive. */
	public static java.util.concurrent.ThreadFactory daemonThreads(final String name) {
		return new java.util.concurrent.ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, name);
				t.setDaemon(true);
				return t;
			}
		};
	}

	private static class WrappedIntent extends Intent {
		final Map<String, Object> wrappedData = new HashMap<String, Object>();

		WrappedIntent(String action) {
			super(action);
		}
	}
}
