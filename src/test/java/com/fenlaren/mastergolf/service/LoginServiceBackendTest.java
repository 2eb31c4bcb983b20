/*
 * Tests account flows through LoginService and the login and register view services, against the
 * backend replacement's state. Tests simulate a new start by clearing the user in memory with
 * setCurrentLoginUser(null) and then calling searchCurrentLoginUser before loginByTicket. This
 * order matters because the stored login is what the ticket login uses. Ticket checks go both
 * ways: the server state maps a ticket back to its user, and dropTicket ends that session on the
 * server's side.
 */
package com.fenlaren.mastergolf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlaren.mastergolf.ViewService.UserLoginViewService;
import com.fenlaren.mastergolf.ViewService.UserRegisterViewService;
import com.fenlaren.mastergolf.data.DB.LoginUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/** Accounts, through the app's services against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class LoginServiceBackendTest extends BackendTestCase {
	private static final String GOLFER = "golfer@sample-host.example";
	private static final String PWD_MD5 = "e10adc3949ba59abbe56e057f20f883e"; // "123456"

	@Test
	public void loginGivesATicketAndAWrongPasswordIsRefused() throws Exception {
		LoginUser user = LoginService.singleton().loginWithLoginId(GOLFER, PWD_MD5, System.currentTimeMillis());
		assertEquals("0", user.getReturnCode());
		assertTrue(LoginService.singleton().isCurrentLoginUserNotExpired());
		// The ticket the app received is one the server state knows, and it belongs to the user
		// who logged in.
		assertEquals(user.getUserId(), server.getState().userByTicket(user.getAuthTicket()).getUserId());

		// Replacing the first character gives a wrong digest of the same length ("e10a…" becomes
		// "010a…").
		LoginUser refused = LoginService.singleton().loginWithLoginId(GOLFER, "0" + PWD_MD5.substring(1), System.currentTimeMillis());
		assertNotEquals("0", refused.getReturnCode());
		// After a refused login there is no unexpired current user.
		assertFalse(LoginService.singleton().isCurrentLoginUserNotExpired());
		// The next start still logs in by the ticket of the last login that succeeded.
		LoginService.singleton().setCurrentLoginUser(null);
		LoginService.singleton().searchCurrentLoginUser();
		// The refused login did not overwrite the stored ticket from the earlier successful login.
		assertTrue(LoginService.singleton().loginByTicket());
		assertEquals(user.getUserId(), LoginService.singleton().getCurrentLoginUser().getUserId());
	}

	@Test
	public void loginPageOffersTheLastAccountButNeverTheVisitor() {
		LoginService.singleton().loginWithLoginId(GOLFER, PWD_MD5, System.currentTimeMillis());
		assertEquals(GOLFER, new UserLoginViewService().getLastLoginUser().getLoginId());
		LoginService.singleton().loginByVistor();
		// "1" says the current login is the visitor.
		assertEquals("1", LoginService.singleton().checkVistor());
		// Once the visitor is logged in, the login page offers no account to fill in.
		assertNull(new UserLoginViewService().getLastLoginUser());
	}

	@Test
	public void ticketLoginAfterRestartAndRefusedOnceTheSessionEnded() throws Exception {
		String userId = LoginService.singleton().loginWithLoginId(GOLFER, PWD_MD5, System.currentTimeMillis()).getUserId();

		// A new start: nothing in memory, the login stored in the local table (as LaunchActivity does it).
		LoginService.singleton().setCurrentLoginUser(null);
		LoginService.singleton().searchCurrentLoginUser();
		assertTrue(LoginService.singleton().loginByTicket());
		assertEquals(userId, LoginService.singleton().getCurrentLoginUser().getUserId());
		// The session holds until its expiry.
		assertEquals("1", LoginService.singleton().isCurrentLoginUserNotExpiredForJs());
		// An expiry 1 ms in the past is enough to make the session count as expired.
		LoginService.singleton().getCurrentLoginUser().setExpiringTime(System.currentTimeMillis() - 1);
		assertFalse(LoginService.singleton().isCurrentLoginUserNotExpired());
		assertEquals("0", LoginService.singleton().isCurrentLoginUserNotExpiredForJs());

		// Dropping the ticket from the server state ends the session there, so a later login by
		// that ticket is refused and no user is left logged in.
		server.getState().dropTicket(LoginService.singleton().getCurrentLoginUser().getAuthTicket());
		LoginService.singleton().setCurrentLoginUser(null);
		assertFalse(LoginService.singleton().loginByTicket());
		assertFalse(LoginService.singleton().isCurrentLoginUserNotExpired());
	}

	@Test
	public void registeredAccountCanLogIn() throws Exception {
		UserRegisterViewService register = new UserRegisterViewService();
		// "0" means the login id is free; after registration the same check gives "1".
		assertEquals("0", register.validLoginId("new@sample-host.example"));
		register.registerUser("new@sample-host.example", PWD_MD5, "310100", "上海市", "register.done");
		// The registration's result comes as the notification named in the call; await idles the
		// main looper while it waits.
		assertEquals("0", await("register.done"));
		assertEquals("1", register.validLoginId("new@sample-host.example"));

		// Clearing the current user first means the return code shown is the new account's own
		// password login.
		LoginService.singleton().setCurrentLoginUser(null);
		assertEquals("0", LoginService.singleton().loginWithLoginId("new@sample-host.example", PWD_MD5, System.currentTimeMillis()).getReturnCode());
	}
}
