/*
 * Exercises the local SQLite store as the app uses it. SaveMyAppInfoService keeps one MyAppInfo
 * record that counts app starts and holds a city code and name in its extras.
 * UserTacticsFillInViewService saves a hole's policy to SyncPolicy, one row per user and hole.
 * searchPolicyDetail reads the policy back: its result arrives as the "policy" notification, so
 * the tests collect it with a listener queue or with await. tacticsPage opens the tactics page the
 * way the map does, so every call works on course c1 and hole f1.
 */
package com.fenlaren.mastergolf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.fenlaren.mastergolf.JobTestCase;
import com.fenlaren.mastergolf.ViewService.UserTacticsFillInViewService;
import com.fenlaren.mastergolf.data.DB.MyAppInfo;
import com.fenlaren.mastergolf.data.DB.Policy;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.dataservice.NotificationListener;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.webviewutil.CommonWebViewController;

/** The local SQLite store as the app uses it, after the app's start (MyAppService.initApp creates the tables). */
@RunWith(RobolectricTestRunner.class)
public class LocalStoreTest extends JobTestCase {

	@Test
	public void appInfoCountsTheStartsOfOneVersionAndKeepsTheCity() throws Exception {
		// initApp saved the first start.
		MyAppInfo info = SaveMyAppInfoService.singleton().findAppInfo();
		// The app's start through initApp has counted one start, for version "1.0".
		assertEquals(1, info.getStartCount());
		assertEquals("1.0", info.getVersion());

		SaveMyAppInfoService.singleton().updateLocationCityInfoToExtra1And2("310100", "上海市");
		// Each save counts one more start, here 1 to 2, and the city set just before it is kept in
		// extra1 and extra2.
		SaveMyAppInfoService.singleton().saveAppInfo();
		info = SaveMyAppInfoService.singleton().findAppInfo();
		assertEquals(2, info.getStartCount());
		assertEquals("310100", info.getExtra1());
		assertEquals("上海市", info.getExtra2());
	}

	@Test
	public void aHolesPolicyIsSavedAsOneSyncPolicyRowAndReadBack() throws Exception {
		// The notification may come from a worker thread, so a blocking queue hands the payload to
		// the test; when nothing comes, poll returns null after 5 seconds and the cast result
		// fails the test.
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
			// The first save creates the policy row for this user, course and hole.
			tacticsPage().finishBtnClick("drive left");

			// The page opened again finds the policy and saves over it.
			UserTacticsFillInViewService reopened = tacticsPage();
			reopened.searchPolicyDetail("policy");
			Policy found = (Policy) posted.poll(5, TimeUnit.SECONDS);
			assertEquals("drive left", found.getContent());
			assertEquals("c1", found.getCourseId());
			// This save happens on a page that has already found the policy, so it writes over
			// that row; the count of 1 below depends on that.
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
			// The data service is a singleton, so the listener is removed even when an assertion
			// fails; otherwise it would keep collecting notifications in later tests.
			SalamaAppService.singleton().getDataService().removeNotificationListener(listener);
		}
	}

	@Test
	public void twoAccountsOnOneDeviceEachKeepTheirOwnHolePolicy() throws Exception {
		tacticsPage().finishBtnClick("drive left");

		// Another account on the same device finds no policy for the hole and saves its own.
		LoginService.singleton().loginWithLoginId("coach@sample-host.example", "e10adc3949ba59abbe56e057f20f883e", System.currentTimeMillis());
		UserTacticsFillInViewService coachPage = tacticsPage();
		coachPage.searchPolicyDetail("policy");
		// The lookup is made for the logged-in user, so the coach does not get the golfer's "drive
		// left".
		assertFalse(await("policy").contains("drive left"));
		coachPage.finishBtnClick("lay up");

		DBDataUtil db = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
		try {
			// Two rows, one per account, and the golfer's row (user 2) still holds its own text.
			assertEquals(2, db.getSqliteUtil().executeIntScalar("select count(*) from SyncPolicy"));
			assertEquals("drive left", db.getSqliteUtil().executeStringScalar("select content from SyncPolicy where userId = '2'"));
		} finally {
			db.close();
		}
	}

	/** The tactics page for course c1, hole f1, opened as the map opens it (its transition params). */
	private static UserTacticsFillInViewService tacticsPage() throws Exception {
		// The controller is named after its view service and shows the local page;
		// setTransitionParam takes the value first and then the name.
		CommonWebViewController page = new CommonWebViewController("UserTacticsFillInViewService");
		page.setLocalPage("userTacticsFillIn.html");
		page.setTransitionParam("c1", "courseId");
		page.setTransitionParam("f1", "fairwayId");
		// Presents the controller and returns its view service typed as
		// UserTacticsFillInViewService.
		return page(present(page), UserTacticsFillInViewService.class);
	}
}
