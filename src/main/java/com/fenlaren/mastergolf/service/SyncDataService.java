package com.fenlaren.mastergolf.service;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import com.fenlaren.mastergolf.data.DB.LoginUser;
import com.fenlaren.mastergolf.data.Sync.SyncValidCompitionAppPointTaskRecord;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;

/**
 * The sync timer, started by MyAppService.initApp. Every tick while a login holds it uploads and
 * downloads the scorecard data, uploads the shot records and the rounds that earn the valid-round
 * point task, and polls for round invites. Ticks are
 * skipped while stopSyncTask is set (the app left the foreground).
 */
public class SyncDataService {
	private static final String LOG_TAG = "SyncDataService";

	private static final long TIMER_DELAY_MS = 1000;
	private static final long TIMER_PERIOD_MS = 10 * 1000;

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

	public void doOnTimerEvent() {
		if (stopSyncTask || !LoginService.singleton().isCurrentLoginUserNotExpired()) {
			return;
		}
		SyncCardDataService.singleton().doOnTimerEvent();
		CompitionScoreCalService.singleton().syncCompitionRecord();
		uploadValidCompitionAppPointTaskRecords();
		CompitionNotificationService.singleton().receiveCompitionNotification();
	}

	/**
	 * Hands each pending valid-round record of the logged-in user (uploadFlg 0, written by the course
	 * map on its first GPS fix inside the map) to the points service, as the app's other point tasks
	 * are, and marks it uploaded once the server answers.
	 */
	@SuppressWarnings("unchecked")
	private void uploadValidCompitionAppPointTaskRecords() {
		LoginUser user = LoginService.singleton().getCurrentLoginUser();
		DBDataUtil dbDataUtil = null;
		try {
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			List<SyncValidCompitionAppPointTaskRecord> records = (List<SyncValidCompitionAppPointTaskRecord>) dbDataUtil.getSqliteUtil()
					.findDataList("select * from SyncValidCompitionAppPointTaskRecord where uploadFlg = 0", SyncValidCompitionAppPointTaskRecord.class);
			for (SyncValidCompitionAppPointTaskRecord record : records) {
				if (!user.getUserId().equals(record.getUserId())) {
					continue;
				}
				String answer = SalamaAppService.singleton().getDataService().getWebService().doGet(
						"http://ws.scoreapp.example/golfWS/cloudDataService.do",
						ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "compitionId", "osType"),
						ServiceSupportUtil.newList("com.being.golf.ws.service.AppPointService", "doValidCompitionTask",
								user.getAuthTicket(), record.getCompitionId(), String.valueOf(record.getOsType())));
				if (!StringUtil.isNullOrEmpty(answer)) {
					record.setUploadFlg(1);
					dbDataUtil.updateDataByPK("SyncValidCompitionAppPointTaskRecord", record);
				}
			}
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "uploadValidCompitionAppPointTaskRecords()", e);
		} finally {
			if (dbDataUtil != null) {
				dbDataUtil.close();
			}
		}
	}
}
