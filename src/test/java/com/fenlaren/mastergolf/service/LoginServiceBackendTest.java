package com.fenlaren.mastergolf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlaren.mastergolf.LaunchActivity;
import com.fenlaren.mastergolf.ViewService.UserRegisterViewService;
import com.fenlaren.mastergolf.data.DB.LoginUser;
import com.salama.android.dataservice.NotificationListener;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.UserDefaults;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Accounts and the launch ad, through the app's services against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginServiceBackendTest {
	private static final String GOLFER = "golfer@sample-host.example";
	private static final String PWD_MD5 = "e10adc3949ba59abbe56e057f20f883e"; // "123456"

	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = BackendServer.start(0);
		System.setProperty("ws.server", backend.getOrigin());
		MyAppService.singleton().initApp();
		LoginService.singleton().setCurrentLoginUser(null);
	}

	@After
	public void tearDown() {
		LoginService.singleton().setCurrentLoginUser(null);
		System.clearProperty("ws.server");
		backend.stop();
	}

	@Test
	public void loginGivesATicketAndAWrongPasswordIsRefused() {
		LoginUser user = LoginService.singleton().loginWithLoginId(GOLFER, PWD_MD5, System.currentTimeMillis());
		assertEquals("0", user.getReturnCode());
		assertTrue(LoginService.singleton().isCurrentLoginUserNotExpired());
		assertEquals(user.getUserId(), backend.getState().userByTicket(user.getAuthTicket()).getUserId());

		LoginUser refused = LoginService.singleton().loginWithLoginId(GOLFER, "0" + PWD_MD5.substring(1), System.currentTimeMillis());
		assertNotEquals("0", refused.getReturnCode());
		assertFalse(LoginService.singleton().isCurrentLoginUserNotExpired());
	}

	@Test
	public void ticketLoginAfterRestartAndRefusedOnceTheSessionEnded() throws Exception {
		String userId = LoginService.singleton().loginWithLoginId(GOLFER, PWD_MD5, System.currentTimeMillis()).getUserId();

		// A new start: nothing in memory, the login stored in the local table (as LaunchActivity does it).
		LoginService.singleton().setCurrentLoginUser(null);
		LoginService.singleton().searchCurrentLoginUser();
		assertTrue(LoginService.singleton().loginByTicket());
		assertEquals(userId, LoginService.singleton().getCurrentLoginUser().getUserId());

		backend.getState().dropTicket(LoginService.singleton().getCurrentLoginUser().getAuthTicket());
		LoginService.singleton().setCurrentLoginUser(null);
		assertFalse(LoginService.singleton().loginByTicket());
		assertFalse(LoginService.singleton().isCurrentLoginUserNotExpired());
	}

	@Test
	public void registeredAccountCanLogIn() throws Exception {
		final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(1);
		SalamaAppService.singleton().getDataService().addNotificationListener(new NotificationListener() {
			public void onNotification(String name, Object payload) {
				if ("register.done".equals(name)) {
					results.add(String.valueOf(payload));
				}
			}
		});
		UserRegisterViewService register = new UserRegisterViewService();
		assertEquals("0", register.validLoginId("new@sample-host.example"));
		register.registerUser("new@sample-host.example", PWD_MD5, "310100", "上海市", "register.done");
		assertEquals("0", results.poll(10, TimeUnit.SECONDS));
		assertEquals("1", register.validLoginId("new@sample-host.example"));

		LoginService.singleton().setCurrentLoginUser(null);
		assertEquals("0", LoginService.singleton().loginWithLoginId("new@sample-host.example", PWD_MD5, System.currentTimeMillis()).getReturnCode());
	}

	@Test
	public void launchShowsTheAdOfTheStoredCity() throws Exception {
		SaveMyAppInfoService.singleton().updateLocationCityInfoToExtra1And2("110100", "北京市");
		UserDefaults.standardUserDefaults().setBool(true, LaunchActivity.USER_DEFAULTS_KEY_FIRST_LAUNCH);
		Robolectric.buildActivity(LaunchActivity.class).setup();

		File beijingAd = new File(SalamaAppService.singleton().getDataService().getResourceFileManager().getResourceFilePath("9000102"));
		long deadline = System.currentTimeMillis() + 10000;
		while (!beijingAd.isFile() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue(beijingAd.isFile());
		assertFalse(new File(SalamaAppService.singleton().getDataService().getResourceFileManager().getResourceFilePath("9000101")).exists());
	}
}
