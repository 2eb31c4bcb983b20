package com.fenlaren.mastergolf.service;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenlaren.mastergolf.data.DB.LoginUser;
import com.fenlaren.mastergolf.data.Sync.SyncCard;
import com.fenlaren.mastergolf.data.Sync.SyncCompitionRecord;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.developer.SalamaAppService;

/** The app's own services against the backend replacement, after the app's start (MyAppService.initApp). */
@RunWith(RobolectricTestRunner.class)
public class OwnServicesTest extends BackendTestCase {
	private static final String GOLFER = "golfer@sample-host.example";
	private static final String PWD_MD5 = "e10adc3949ba59abbe56e057f20f883e";

	@Test
	public void syncTimerUploadsPendingRowsWhileLoggedIn() throws Exception {
		LoginUser user = LoginService.singleton().loginWithLoginId(GOLFER, PWD_MD5, System.currentTimeMillis());
		SyncDataService.singleton().stopSyncTask = false;
		SyncCard card = new SyncCard();
		card.setCardId("sync-test-card");
		card.setPlayerId(user.getUserId());
		SyncCompitionRecord record = new SyncCompitionRecord();
		record.setRecordId("sync-test-record");
		record.setPlayerId(user.getUserId());
		DBDataUtil db = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
		try {
			db.insertData("SyncCard", card);
			db.insertData("SyncCompitionRecord", record);
		} finally {
			db.close();
		}
		long deadline = System.currentTimeMillis() + 15000;
		while (!(uploaded("SyncCard", "cardId", "sync-test-card") && uploaded("SyncCompitionRecord", "recordId", "sync-test-record"))
				&& System.currentTimeMillis() < deadline) {
			Thread.sleep(200);
		}
		assertTrue(uploaded("SyncCard", "cardId", "sync-test-card"));
		assertTrue(uploaded("SyncCompitionRecord", "recordId", "sync-test-record"));
	}

	private static boolean uploaded(String table, String key, String id) throws Exception {
		DBDataUtil db = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
		try {
			return db.getSqliteUtil().findDataList("select * from " + table + " where uploadFlg > 0 and " + key + " = '" + id + "'",
					table.equals("SyncCard") ? SyncCard.class : SyncCompitionRecord.class).size() == 1;
		} finally {
			db.close();
		}
	}
}
