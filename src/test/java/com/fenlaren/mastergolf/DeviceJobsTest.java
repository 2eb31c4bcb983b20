/*
 * Exercises device-level jobs through the JobTestCase helpers: a later launch with a kept login,
 * push binding, the home banner and sponsor campaign, earning points by sharing a course, and
 * reading the points account. Each test opens a screen with open, waits with page until the top
 * page has the expected view service, and then drives that page through bridge calls or direct
 * view-service calls. Results arrive as named notifications read with await, or as server state
 * polled with until. The private points helper reads the current balance, and the share tests set
 * a static share-completion switch that is reset in finally.
 */
package com.fenlaren.mastergolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.fenlaren.mastergolf.ViewService.AppPointRuleViewService;
import com.fenlaren.mastergolf.ViewService.CourseDetailViewService;
import com.fenlaren.mastergolf.ViewService.CourseListViewService;
import com.fenlaren.mastergolf.ViewService.UserAppPointViewService;
import com.fenlaren.mastergolf.ViewService.UserCenterViewService;
import com.fenlaren.mastergolf.data.DB.UserDevice;
import com.fenlaren.mastergolf.data.DB.UserUsageInfo;
import com.fenlaren.mastergolf.service.LoginService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.UserDefaults;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.umeng.socialize.controller.UMSocialService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import FenriRo.XmlDeserializer;

/** The start with a kept login, push binding, ads and the sponsor campaign, sharing for points and the points account (jobs 1, 30, 38, 39, 40, 41). */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest extends JobTestCase {

	/**
	 * The wait below checks only that the splash holds one child. The file checks then show which
	 * picture resource the launch fetched, and the two clock steps show when home starts.
	 */
	@Test
	public void laterStartWithAKeptLoginShowsTheAdOfTheStoredCityForItsTimeThenHome() throws Exception {
		// home's city pick stores its city; home's next load (an empty code) stores nothing
		UserCenterActivity home = open(UserCenterActivity.class);
		// bridge reads the top page's WebView, so the user-center page must be on top before the
		// first call.
		page(home, UserCenterViewService.class);
		bridge(home, "updateCityInfo", "[\"310100\",\"上海市\"]");
		bridge(home, "updateCityInfo", "[\"\",\"北京市\"]");
		// Setting the flag to true makes this a later launch, so the launch does not show help, as
		// FirstLaunchTest's later-launch case shows.
		UserDefaults.standardUserDefaults().setBool(true, LaunchActivity.USER_DEFAULTS_KEY_FIRST_LAUNCH);
		final LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		// The splash layout is the first child of the content frame; it gains a single child once
		// the ad is shown.
		final ViewGroup splash = (ViewGroup) ((ViewGroup) launch.findViewById(android.R.id.content)).getChildAt(0);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return splash.getChildCount() == 1;
			}
		});
		// The stored city's picture resource is on disk, and the other picture was never fetched.
		assertTrue(new File(SalamaAppService.singleton().getDataService().getResourceFileManager().getResourceFilePath("9000101")).isFile());
		assertFalse(new File(SalamaAppService.singleton().getDataService().getResourceFileManager().getResourceFilePath("9000102")).exists());
		// Counting from when the ad appeared, 3400 ms of looper time starts nothing, and 100 ms
		// more (3500 ms in all) starts home.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3400));
		assertNull(shadowOf(launch).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(UserCenterActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
		// The launch screen finishes itself once it has handed over to home.
		assertTrue(launch.isFinishing());
	}

	/**
	 * Broadcasts a push bind result and polls the server until the device record for this device's
	 * UDID carries the returned push user id as its token.
	 */
	@Test
	public void pushBindingReportsThisDevicesToken() throws Exception {
		Intent bound = new Intent("com.baidu.android.pushservice.action.RECEIVE");
		bound.putExtra("method", "method_bind");
		bound.putExtra("error_msg", 0);
		// The bind response travels as UTF-8 bytes; its user_id "push-7" is the token looked for
		// below.
		bound.putExtra("content", "{\"response_params\":{\"user_id\":\"push-7\",\"channel_id\":\"1\"}}".getBytes("UTF-8"));
		RuntimeEnvironment.getApplication().sendBroadcast(bound);
		final String uuid = SalamaAppService.singleton().getUDID();
		until(new Callable<Boolean>() {
			public Boolean call() {
				for (UserDevice d : server.getState().list(UserDevice.class)) {
					if (d.getUuid().equals(uuid) && "push-7".equals(d.getPushNotiToken())) {
						// The first record matching both the UUID and the token decides the
						// result, and it must belong to user "2". Otherwise until keeps polling
						// and finally fails.
						return "2".equals(d.getUserId());
					}
				}
				return false;
			}
		});
	}

	@Test
	public void homeBannerAdOpensItsPageAndTheSponsorCampaignKnowsTheUser() throws Exception {
		UserCenterActivity home = open(UserCenterActivity.class);
		UserCenterViewService hub = page(home, UserCenterViewService.class);
		// The banner search for the city answers with picture 9000201 and not 9000101, the splash
		// picture of the first test, so the two ad kinds stay apart.
		hub.searchAdPicture("上海市", "banner");
		String banner = await("banner");
		assertTrue(banner, banner.contains("<pictureId>9000201</pictureId>") && !banner.contains("<pictureId>9000101</pictureId>"));
		hub.gotoAdWebsite("http://ws.service-host.example/ad/banner.html");
		// Idling runs the queued UI work before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://ws.service-host.example/ad/banner.html", browser.getDataString());

		hub.searchBuickAdPicture("buick");
		String campaign = await("buick");
		// Nine is the length of "<linkUrl>", so the substring is the text between the tags. If
		// either tag is missing, substring throws.
		String link = campaign.substring(campaign.indexOf("<linkUrl>") + 9, campaign.indexOf("</linkUrl>"));
		hub.gotoBuickAdWebsite(link);
		shadowOf(Looper.getMainLooper()).idle();
		Intent sponsor = shadowOf(home).getNextStartedActivity();
		assertEquals(BuickAdActivity.class.getName(), sponsor.getComponent().getClassName());
		// The campaign opens in-app, not in a browser. The campaign URL carries campaignId 1 and
		// the user id 2, and the timestamp varies, so only the prefix is checked.
		BuickAdActivity ad = Robolectric.buildActivity(BuickAdActivity.class, sponsor).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		String loaded = shadowOf(((BuickAdViewController) ad.getBaseViewController()).getWebView()).getLastLoadedUrl();
		assertTrue(loaded, loaded.startsWith(server.getOrigin() + "/buickWs/campaign.html?campaignId=1&userId=2&timeStamp="));
	}

	@Test
	public void sharingACourseEarnsPointsOnlyWhenTheShareIsDoneAndVisitorsCannotShare() throws Exception {
		BaseViewControllerActivity tab = open(CourseTabPage1Activity.class);
		page(tab, CourseListViewService.class).gotoCourseDetailView("101");
		page(tab, CourseDetailViewService.class).searchCourseDetail("101", "detail");
		await("detail");
		// The share button is found by its label in the title bar of the top page.
		View share = find(top(tab).getTitleBarLayout(), "分享");
		share.performClick();
		// With the switch off, the click shares nothing done, and the balance stays at exactly
		// zero.
		assertEquals(0, points(), 0);
		try {
			// The switch is static, so finally turns it off again even when the wait fails.
			UMSocialService.setShareCompletedForTest(true);
			share.performClick();
			until(new Callable<Boolean>() {
				public Boolean call() throws Exception {
					// One completed share of course 101 is worth 10 points.
					return points() == 10;
				}
			});
		} finally {
			UMSocialService.setShareCompletedForTest(false);
		}
		// The points account lists the reward under its task.
		new UserAppPointViewService().searchAppPointSearchResultData("1", "history");
		assertTrue(await("history").contains("<action>shareCourse</action>"));
		new AppPointRuleViewService().searchUserAppTask("tasks");
		assertTrue(await("tasks").contains("<desc>分享球场</desc>"));

		// After a visitor login, the same course detail page is built without a share button.
		LoginService.singleton().loginByVistor();
		BaseViewControllerActivity visitor = open(CourseTabPage1Activity.class);
		page(visitor, CourseListViewService.class).gotoCourseDetailView("101");
		page(visitor, CourseDetailViewService.class);
		// Idling lets the title bar settle before its absence is asserted.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(find(top(visitor).getTitleBarLayout(), "分享"));
	}

	/**
	 * searchCourseDetail is never called here, so the detail is not loaded, and a click on share
	 * earns no points.
	 */
	@Test
	public void shareBeforeTheCourseDetailHasLoadedSharesNothing() throws Exception {
		BaseViewControllerActivity tab = open(CourseTabPage1Activity.class);
		page(tab, CourseListViewService.class).gotoCourseDetailView("101");
		page(tab, CourseDetailViewService.class);
		find(top(tab).getTitleBarLayout(), "分享").performClick();
		assertEquals(0, points(), 0);
	}

	/**
	 * The usage bean reaches await as FenriRo XML, serialized by JobTestCase.onNotification. It is
	 * read back into UserUsageInfo, and its current point amount is returned as a double. Callers
	 * compare it with a delta of 0.
	 */
	private double points() throws Exception {
		new UserAppPointViewService().searchUserUsageInfo("usage");
		return ((UserUsageInfo) XmlDeserializer.stringToObject(await("usage"), UserUsageInfo.class)).getAppPointCurrentAmount();
	}
}
