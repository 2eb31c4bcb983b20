package com.fenlaren.mastergolf.service;

import java.util.Timer;
import java.util.TimerTask;

import com.salama.android.util.SSLog;

/**
 * The sync timer, started by MyAppService.initApp. Every tick while a login holds it uploads and
 * downloads the scorecard data, uploads the shot records and polls for round invites. Ticks are
 * skipped while stopSyncTask is set (the app left the foreground).
 */
public class SyncDataService {
	private static final String LOG_TAG = "SyncDataService";

	private static final long TIMER_DELAY_MS = 1000;
	private static final long TIMER_PERIOD_MS = 30 * 1000;

	private static SyncDataService _singleton = null;

	public volatile boolean stopSyncTask = false;

	private Timer _timer = null;

	public static synchronized SyncDataService singleton() {
		if (_singleton == null) {
			_singleton = new SyncDataService();
		}
		return _singleton;
	}

	private SyncDataService() {
	}

	/** Starts the timer once; later calls do nothing. */
	public synchronized void startTimerTask() {
		if (_timer != null) {
			return;
		}
		_timer = new Timer("SyncDataService", true);
		_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				try {
					doOnTimerEvent();
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "doOnTimerEvent()", e);
				}
			}
		}, TIMER_DELAY_MS, TIMER_PERIOD_MS);
	}

	private void doOnTimerEvent() {
		if (stopSyncTask || !LoginService.singleton().isCurrentLoginUserNotExpired()) {
			return;
		}
		SyncCardDataService.singleton().doOnTimerEvent();
		CompitionScoreCalService.singleton().syncCompitionRecord();
		CompitionNotificationService.singleton().receiveCompitionNotification();
	}
}
