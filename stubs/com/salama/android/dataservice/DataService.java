// Stand-in for the Salama framework's data service (com.salama.android.dataservice): background
// queues, the local database, the web service, resource files (and the pages' call that has one
// downloaded by id) and the named notifications that reach the registered listeners (the web pages).
package com.salama.android.dataservice;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.salama.android.datacore.DBManager;
import com.salama.android.support.ServiceSupportApplication;
import com.salama.android.util.SSLog;

public class DataService {

	private static final String LOG_TAG = "DataService";

	private final ExecutorService _queueForQueryWebService = Executors.newCachedThreadPool(
			ServiceSupportApplication.daemonThreads("queueForQueryWebService"));
	private final ExecutorService _queueForQueryLocalDB = Executors.newSingleThreadExecutor(
			ServiceSupportApplication.daemonThreads("queueForQueryLocalDB"));
	private final DBManager _dbManager = new DBManager();
	private final WebService _webService = new WebService();
	private final ResourceFileManager _resourceFileManager = new ResourceFileManager();
	private volatile ResourceDownloadHandler _resourceDownloadHandler = null;
	private final List<NotificationListener> _notificationListeners = new CopyOnWriteArrayList<NotificationListener>();

	public ExecutorService getQueueForQueryWebService() {
		return _queueForQueryWebService;
	}

	public ExecutorService getQueueForQueryLocalDB() {
		return _queueForQueryLocalDB;
	}

	public DBManager getDbManager() {
		return _dbManager;
	}

	public WebService getWebService() {
		return _webService;
	}

	public ResourceFileManager getResourceFileManager() {
		return _resourceFileManager;
	}

	public ResourceDownloadHandler getResourceDownloadHandler() {
		return _resourceDownloadHandler;
	}

	public void setResourceDownloadHandler(ResourceDownloadHandler handler) {
		_resourceDownloadHandler = handler;
	}

	/**
	 * The pages' call for a resource by id (native service "dataService"): the download handler
	 * fetches it to the resource file manager's path unless a file is there; answers that path, or
	 * null when the download fails.
	 */
	public synchronized String downloadByResId(String resId) {
		String path = _resourceFileManager.getResourceFilePath(resId);
		return new File(path).exists() || _resourceDownloadHandler.downloadByResId(resId, path) ? path : null;
	}

	public void addNotificationListener(NotificationListener listener) {
		_notificationListeners.add(listener);
	}

	public void removeNotificationListener(NotificationListener listener) {
		_notificationListeners.remove(listener);
	}

	/** Hands (name, payload) to every registered listener on the calling thread; a failing listener is logged. */
	public void postNotification(String name, Object payload) {
		for (NotificationListener listener : _notificationListeners) {
			try {
				listener.onNotification(name, payload);
			} catch (Throwable e) {
				SSLog.e(LOG_TAG, "postNotification(" + name + ")", e);
			}
		}
	}
}
