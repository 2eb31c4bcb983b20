/*
 * Drives the app's view services as their pages would, against the backend replacement that
 * BackendTestCase starts with the seeded golfer logged in, and reads each answer through await on
 * the notification name passed as the last argument. Each change is checked by a further search
 * and, for clubs, also through the server's own state. Point balances come from the usage info
 * search. The purchase test builds a controller activity as well, so that its alerts can be read
 * from the shadowed dialogs.
 */
package com.fenlaren.mastergolf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Looper;

import com.alipay.android.app.sdk.AliPay;
import com.fenlaren.mastergolf.ViewService.AppPointPurchaseViewService;
import com.fenlaren.mastergolf.ViewService.CoachDetailViewService;
import com.fenlaren.mastergolf.ViewService.MyCollectViewService;
import com.fenlaren.mastergolf.ViewService.UserAppPointViewService;
import com.fenlaren.mastergolf.ViewService.UserClubListViewService;
import com.fenlaren.mastergolf.ViewService.UserClubViewService;
import com.fenlaren.mastergolf.ViewService.UserOrderAddViewService;
import com.fenlaren.mastergolf.ViewService.UserOrderListViewService;
import com.fenlaren.mastergolf.ViewService.UserOrderSchedualViewService;
import com.fenlaren.mastergolf.data.DB.UserClub;
import com.fenlaren.mastergolf.data.DB.UserUsageInfo;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.salama.android.webviewutil.CommonWebViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import FenriRo.XmlDeserializer;

/** Clubs, lesson orders, favourites, redeem codes and point purchases against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ClubOrderPointBackendTest extends BackendTestCase {

	@Test
	public void addedClubIsInTheBagAndAnEditKeepsItsDistance() throws Exception {
		// As userClub.html: the bag's distance unit (yards), then the save with a distance option's whole-number value
		UserClubViewService page = new UserClubViewService();
		page.searchUserClubBag("bag");
		assertTrue(await("bag").contains("<distanceUnit>1</distanceUnit>"));
		page.insertUserClub("<UserClub><userClubId></userClubId><clubName>1</clubName><clubNumber>4</clubNumber>"
				+ "<clubLoft>24</clubLoft><distanceMeter>170</distanceMeter><distanceYardage>186</distanceYardage></UserClub>", "insert");
		assertEquals("0", await("insert"));
		// Takes the last entry of the server's club list as the one just inserted; its id is what
		// the later edit saves under.
		String id = server.getState().list(UserClub.class).get(server.getState().list(UserClub.class).size() - 1).getUserClubId();
		// One saved without a number (the page's "__") is named by its kind.
		new UserClubViewService().insertUserClub("<UserClub><userClubId></userClubId><clubName>2</clubName><clubNumber>__</clubNumber>"
				+ "<clubLoft>50</clubLoft><distanceMeter>90</distanceMeter><distanceYardage>98</distanceYardage></UserClub>", "insert");
		assertEquals("0", await("insert"));
		new UserClubListViewService().searchUserClubs(0, 50, "clubs");
		String clubs = await("clubs");
		assertTrue(clubs, clubs.contains("<clubDispName>4号铁</clubDispName>") && clubs.contains("<clubDispName>劈起杆</clubDispName>"));
		// The kind 2 club saved with "__" must show only as 劈起杆, never as 挖起杆.
		assertFalse(clubs, clubs.contains("挖起杆"));
		// Requires the new 170 m club to be listed ahead of the 160 m one already in the bag.
		assertTrue(clubs.indexOf("<distanceMeter>170.0</distanceMeter>") < clubs.indexOf("<distanceMeter>160.0</distanceMeter>"));

		// The edit: the bag, the club's detail (its distance "186.0" is the option "186"), the save under its id
		page.searchUserClubBag("bag");
		await("bag");
		page.searchUserClubDetail(id, "detail");
		assertTrue(await("detail").contains("<distanceYardage>186.0</distanceYardage>"));
		page.insertUserClub("<UserClub><userClubId>" + id + "</userClubId><clubName>1</clubName><clubNumber>4</clubNumber>"
				+ "<clubLoft>24</clubLoft><distanceMeter>175</distanceMeter><distanceYardage>191</distanceYardage></UserClub>", "update");
		assertEquals("0", await("update"));
		page.searchUserClubDetail(id, "detail");
		assertTrue(await("detail").contains("<distanceYardage>191.0</distanceYardage>"));
	}

	@Test
	public void bookedLessonIsListedAndCancelled() throws Exception {
		// The add answers twice: "add" carries the status, and "AddOrder" carries the new order's
		// id that the later searches look for.
		new UserOrderAddViewService().addOrder("3", "202", "0", "2014-06-01 10:00", 2, "600", "add");
		assertEquals("0", await("add"));
		String orderId = await("AddOrder");
		UserOrderListViewService list = new UserOrderListViewService();
		// State "1" is the list this test calls waiting and "9" the one it calls cancelled; the
		// cancel moves the order from the first to the second.
		list.searchOrder(0, 10, "1", "waiting");
		assertTrue(await("waiting").contains("<orderId>" + orderId + "</orderId>"));

		new UserOrderSchedualViewService().cancelOrder(orderId, "cancel");
		assertEquals("0", await("cancel"));
		list.searchOrder(0, 10, "1", "waiting");
		assertFalse(await("waiting").contains(orderId));
		list.searchOrder(0, 10, "9", "cancelled");
		assertTrue(await("cancelled").contains("<orderId>" + orderId + "</orderId>"));
		// A second cancel of the same order answers 1 instead of 0.
		new UserOrderSchedualViewService().cancelOrder(orderId, "cancel");
		assertEquals("1", await("cancel"));
	}

	@Test
	public void favouriteIsAddedAndRemoved() throws Exception {
		new CoachDetailViewService().addFavorite("301", "fav");
		assertEquals("0", await("fav"));
		MyCollectViewService collect = new MyCollectViewService();
		collect.searchUserCollect(0, 10, "3", "coaches");
		assertTrue(await("coaches").contains("<coachId>301</coachId>"));

		// The delete passes the same kind "3" as the search, so the search that follows shows
		// whether the coach is gone.
		collect.deleteUserCollect("301", "3", "delete");
		assertEquals("0", await("delete"));
		collect.searchUserCollect(0, 10, "3", "coaches");
		assertFalse(await("coaches").contains("<coachId>301</coachId>"));
	}

	@Test
	public void redeemedCodeAddsToTheBalanceOnce() throws Exception {
		// The code is worth 200 points: the first use answers 0, the repeat 2 and an unknown code
		// 1, so the balance ends at exactly 200.
		server.addRedeemCodeForTest("GOLF2014", 200);
		UserAppPointViewService points = new UserAppPointViewService();
		points.exchangePointByCode("GOLF2014", "redeem");
		assertEquals("0", await("redeem"));
		points.exchangePointByCode("GOLF2014", "redeem");
		assertEquals("2", await("redeem"));
		points.exchangePointByCode("NOSUCHCODE", "redeem");
		assertEquals("1", await("redeem"));
		assertEquals(200, balance(), 0);
	}

	/**
	 * Asks for the usage info, waits for its XML answer and turns it into a UserUsageInfo to read
	 * the current point amount.
	 */
	private double balance() throws Exception {
		new UserAppPointViewService().searchUserUsageInfo("usage");
		return ((UserUsageInfo) XmlDeserializer.stringToObject(await("usage"), UserUsageInfo.class)).getAppPointCurrentAmount();
	}

	/** The message of the next alert after the one shown before. */
	private static String nextAlert(AlertDialog before) throws InterruptedException {
		// Polls up to 400 times, 25 ms apart, running the main looper each time, until a dialog
		// other than before is the latest; passing null waits for the first alert of all.
		for (int i = 0; i < 400 && ShadowAlertDialog.getLatestAlertDialog() == before; i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void purchaseStaysUnpaidUntilTheOrderIsPaidThenCreditsItsPoints() throws Exception {
		CommonWebViewController view = new CommonWebViewController();
		view.setThisViewServiceClassName("AppPointPurchaseViewService");
		// The controller is set before setup, so the activity that setup creates carries it and
		// its view service can be taken from it afterwards.
		ActivityController<BaseViewControllerActivity> activity = Robolectric.buildActivity(BaseViewControllerActivity.class);
		activity.get().setBaseViewController(view);
		activity.setup();
		AppPointPurchaseViewService purchase = (AppPointPurchaseViewService) view.getThisViewService();

		purchase.purchaseProduct("golfAppPoint600");
		// With the paid switch off the payment app answers unpaid, so the alert carries the cancel
		// message and no points are credited.
		assertEquals("用户取消支付", nextAlert(null));
		assertEquals(0, balance(), 0);

		// Paid by the test's own calls: the payment app answers paid, then the backend confirms the order too.
		AliPay.setPaidForTest(true);
		try {
			purchase.purchaseProduct("golfAppPoint600");
			// Paid by the payment app but not yet confirmed by the backend, the purchase fails;
			// the alert already shown is passed so the wait skips it.
			assertEquals("购买失败", nextAlert(ShadowAlertDialog.getLatestAlertDialog()));
			assertEquals(0, balance(), 0);
			server.setPaidForTest(true);
			purchase.purchaseProduct("golfAppPoint600");
			assertEquals("购买成功", nextAlert(ShadowAlertDialog.getLatestAlertDialog()));
			// The balance is read only after the notification that the purchase finished has come.
			await("userAppPoint.appPointPurchaseFinished");
			assertEquals(600, balance(), 0);
		} finally {
			// Resets the static paid switch even when an assertion fails, so later tests see
			// unpaid answers.
			AliPay.setPaidForTest(false);
		}
	}
}
