package com.fenlaren.mastergolf.service;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

import com.fenlaren.mastergolf.ViewService.UserTacticsFillInViewService;
import com.fenlaren.mastergolf.data.DB.MyAppInfo;
import com.fenlaren.mastergolf.data.DB.Policy;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.dataservice.NotificationListener;
import com.salama.android.developer.SalamaAppService;

/** The local SQLite store as the app uses it, after the app's start (MyAppService.initApp creates the tables). */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest {

	private BackendServer server;

	@Before
	public void start() throws Exception {
		server = BackendServer.start(0);
		System.setProperty("ws.server", server.getOrigin());
		MyAppService.singleton().initApp();
	}

	@After
	public void stop() {
		System.clearProperty("ws.server");
		server.stop();
	}

	@Test
	public void appInfoCountsTheStartsOfOneVersionAndKeepsTheCity() throws Exception {
		// initApp saved the first start.
		MyAppInfo info = SaveMyAppInfoService.singleton().findAppInfo();
		assertEquals(1, info.getStartCount());
		assertEquals("1.0", info.getVersion());

		SaveMyAppInfoService.singleton().updateLocationCityInfoToExtra1And2("310100", "上海市");
		SaveMyAppInfoService.singleton().saveAppInfo();
		info = SaveMyAppInfoService.singleton().findAppInfo();
		assertEquals(2, info.getStartCount());
		assertEquals("310100", info.getExtra1());
		assertEquals("上海市", info.getExtra2());
	}

	@Test
	public void aHolesPolicyIsSavedAsOneSyncPolicyRowAndReadBack() throws Exception {
		LoginService.singleton().loginWithLoginId(
				"golfer@sample-host.example", "e10adc3949ba59abbe56e057f20f883e", System.currentTimeMillis());
		final BlockingQueue<Object> posted = new LinkedBlockingQueue<Object>();
		NotificationListener listener = new NotificationListener() {
			@Override
			public void onNotification(String name, Object payload) {
				if ("policy".equals(name)) {
					posted.add(payload);
				}
			}
		};
		SalamaAppService.singleton().getDataService().addNotificationListener(listener);
		try {
			tacticsPage().finishBtnClick("drive left");

			// The page opened again finds the policy and saves over it.
			UserTacticsFillInViewService reopened = tacticsPage();
			reopened.searchPolicyDetail("policy");
			Policy found = (Policy) posted.poll(5, TimeUnit.SECONDS);
			assertEquals("drive left", found.getContent());
			assertEquals("c1", found.getCourseId());
			reopened.finishBtnClick("lay up");

			reopened.searchPolicyDetail("policy");
			assertEquals("lay up", ((Policy) posted.poll(5, TimeUnit.SECONDS)).getContent());
			DBDataUtil db = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			try {
				assertEquals(1, db.getSqliteUtil().executeIntScalar("select count(*) from SyncPolicy"));
			} finally {
				db.close();
			}
		} finally {
			SalamaAppService.singleton().getDataService().removeNotificationListener(listener);
		}
	}

	/** The tactics page's service for course c1, hole f1 (the page's transition params). */
	private static UserTacticsFillInViewService tacticsPage() throws Exception {
		UserTacticsFillInViewService service = new UserTacticsFillInViewService();
		for (String[] param : new String[][] { { "_courseId", "c1" }, { "_fairwayId", "f1" } }) {
			Field field = UserTacticsFillInViewService.class.getDeclaredField(param[0]);
			field.setAccessible(true);
			field.set(service, param[1]);
		}
		return service;
	}
}
