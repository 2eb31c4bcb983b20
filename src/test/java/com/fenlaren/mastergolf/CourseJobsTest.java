/*
 * Drives course, range, coach, order and favourites pages through their view services and the
 * JavaScript bridge against the test server. It checks that a simulated device fix reaches the
 * server and orders nearby courses, and that course detail resolves its picture, intro, weather
 * and navigation. It also checks that range and coach lists link to each other, that a downloaded
 * map opens in preview mode and is gone after delete, and that lesson and partner orders advance
 * only along the states the server offers. Results come back through await under the callback name
 * given as each call's last argument.
 */
package com.fenlaren.mastergolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.fenlaren.mastergolf.ViewService.CoachDetailViewService;
import com.fenlaren.mastergolf.ViewService.CoachListViewService;
import com.fenlaren.mastergolf.ViewService.CourseDetailViewService;
import com.fenlaren.mastergolf.ViewService.CourseListViewService;
import com.fenlaren.mastergolf.ViewService.CourseMapViewService;
import com.fenlaren.mastergolf.ViewService.MyCollectViewService;
import com.fenlaren.mastergolf.ViewService.PartnerDetailViewService;
import com.fenlaren.mastergolf.ViewService.RangesDetailViewService;
import com.fenlaren.mastergolf.ViewService.RangesListViewService;
import com.fenlaren.mastergolf.ViewService.UserCommentListViewService;
import com.fenlaren.mastergolf.ViewService.UserCommentViewService;
import com.fenlaren.mastergolf.ViewService.UserOrderAddViewService;
import com.fenlaren.mastergolf.ViewService.UserOrderDetailViewService;
import com.fenlaren.mastergolf.ViewService.UserOrderListViewService;
import com.fenlaren.mastergolf.MapView.GolfMatchSceneViewController;
import com.fenlaren.mastergolf.MapView.MapCompetitionManager;
import com.fenlaren.mastergolf.service.CommonOptionListService;
import com.fenlaren.mastergolf.service.CourseDownloadProgressManagerService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.webcore.WebManager;
import com.salama.android.webviewutil.BaseViewControllerActivity;

import org.cocos2d.nodes.Director;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/** Nearby courses and the device location, course detail and map preview, ranges and their coaches, a lesson order to its end, a partner from the favourites booked (jobs 11, 12, 13, 15, 33, 34, 36, 42). */
@RunWith(RobolectricTestRunner.class)
public class CourseJobsTest extends JobTestCase {

	@Test
	public void deviceFixIsReportedAndOrdersTheNearbyCourses() throws Exception {
		// Opening home starts the location service, which must be subscribed before the fix is
		// simulated.
		open(UserCenterActivity.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.98);
		fix.setLongitude(116.19);
		fix.setTime(System.currentTimeMillis());
		// The shadow location manager hands the fix to the registered listeners. The converted
		// location then travels to the server, polled for below under the id "2".
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return server.getState().location("2") != null;
			}
		});
		// Reported in GCJ-02, a few hundred metres off the device's WGS-84 fix.
		assertEquals(39.98, server.getState().location("2")[0], 0.01);
		assertEquals(116.19, server.getState().location("2")[1], 0.01);

		CourseListViewService list = page(open(CourseTabPage1Activity.class), CourseListViewService.class);
		list.searchCourse(0, 10, "", "courses");
		String courses = await("courses");
		// Course 102 must come before 101, which checks that the reported fix orders the list.
		assertTrue(courses, courses.indexOf("<courseId>102</courseId>") < courses.indexOf("<courseId>101</courseId>"));
		list.searchCourse(0, 10, "东方", "courses");
		// The keyword drops 102, whose name does not contain it.
		assertFalse(await("courses").contains("<courseId>102</courseId>"));

		page(open(CourseTabPage2Activity.class), CourseMapViewService.class).searchCourseMapData("pins");
		String pins = await("pins");
		assertTrue(pins, pins.contains("<courseId>101</courseId>") && pins.contains("<courseId>102</courseId>"));
	}

	@Test
	public void courseDetailFromTheListWithItsDownloadStateWeatherAndNavigation() throws Exception {
		BaseViewControllerActivity tab = open(CourseTabPage1Activity.class);
		page(tab, CourseListViewService.class).gotoCourseDetailView("102");
		CourseDetailViewService detail = page(tab, CourseDetailViewService.class);
		detail.searchCourseDetail("102", "detail");
		assertTrue(await("detail").contains("<courseName>西山高尔夫俱乐部</courseName>"));
		// The page's ad picture, had by its id through the page's call, lands where the app keeps resources.
		detail.searchAdPicture("ads");
		// Extracts the first pictureId text; (?s) lets the dots match across newlines.
		String ad = await("ads").replaceAll("(?s).*?<pictureId>(.*?)</pictureId>.*", "$1");
		File adFile = new File(SalamaAppService.singleton().getDataService().getResourceFileManager().getResourceFilePath(ad));
		// The file is absent beforehand, so the download call below is what creates it.
		assertFalse(adFile.exists());
		// downloadByResId saves the picture and returns its local path directly.
		assertEquals(adFile.getPath(), bridge(tab, "dataService", "downloadByResId", "[\"" + ad + "\"]"));
		assertTrue(adFile.length() > 0);
		// An unknown id answers null instead of a path.
		assertNull(bridge(tab, "dataService", "downloadByResId", "[\"no-such-picture\"]"));
		detail.checkCourseDownload("102", "download");
		// A course not yet downloaded answers 0. The preview test below shows 1 once downloaded
		// and 4 after delete.
		assertEquals("0", await("download"));
		detail.showDetailPage("102", "9102002", "intro");
		assertEquals("0", await("intro"));
		// The intro is unpacked under descriptions/courses/<zipId>, where intro() reads it.
		assertTrue(intro("courses/9102002").contains("<h2>西山高尔夫俱乐部</h2>"));
		detail.searchWeather("3", "39.99", "116.2", "weather");
		// Splitting on "dt" and subtracting one counts the forecast days, which must equal the 3
		// requested.
		assertEquals(3, await("weather").split("\"dt\"").length - 1);

		detail.gotoCourseMapNavi(39.99, 116.2, "西山");
		// Navigation is posted to the main looper, and idling runs it.
		shadowOf(Looper.getMainLooper()).idle();
		// No cocos2d scene starts, because navigation leaves through a geo: intent rather than the
		// in-app map.
		assertNull(Director.sharedDirector().runningScene());
		Intent navi = shadowOf(tab).getNextStartedActivity();
		assertEquals("geo:39.99,116.2?q=西山", navi.getData().toString());

		// No answer for an unknown course: the network alert, no state.
		detail.checkCourseDownload("999", "download");
		// The alert appears only after the failed request returns, so the test polls for it.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(SalamaAppService.singleton().getTextByKey("alert.msg.NetworkError"),
				shadowOf(alert).getMessage().toString());
	}

	@Test
	public void rangeDetailListsItsCoachesAndACoachDetailHisRanges() throws Exception {
		BaseViewControllerActivity tab = open(CoachTabPage0Activity.class);
		RangesListViewService ranges = page(tab, RangesListViewService.class);
		ranges.searchRanges(0, 10, "朝阳", "ranges");
		String found = await("ranges");
		assertTrue(found, found.contains("<rangeId>202</rangeId>") && !found.contains("<rangeId>201</rangeId>"));

		ranges.gotoRangesDetailView("201");
		RangesDetailViewService range = page(tab, RangesDetailViewService.class);
		range.searchRangesDetail("201", "range");
		assertTrue(await("range").contains("<rangeName>东方练习场</rangeName>"));
		range.showDetailPage("201", "9201002", "intro");
		assertEquals("0", await("intro"));
		assertTrue(intro("ranges/9201002").contains("<h2>东方练习场</h2>"));
		range.gotoCoachListView("201");
		CoachListViewService coaches = page(tab, CoachListViewService.class);
		coaches.searchCoach(0, 10, "", "", "", "", "coaches");
		String atRange = await("coaches");
		assertTrue(atRange, atRange.contains("<coachId>301</coachId>") && atRange.contains("<coachId>3</coachId>"));

		coaches.gotoCoachDetailView("3");
		CoachDetailViewService coach = page(tab, CoachDetailViewService.class);
		coach.searchCoachDetail("3", "coach");
		assertTrue(await("coach").contains("<coachName>李教练</coachName>"));
		coach.searchRange("3", "coachRanges");
		String coachRanges = await("coachRanges");
		assertTrue(coachRanges, coachRanges.contains("<rangeId>201</rangeId>") && coachRanges.contains("<rangeId>202</rangeId>"));
	}

	@Test
	public void previewOpensTheMapReadOnlyOnceDownloadedAndTheDetailTracksTheDownload() throws Exception {
		BaseViewControllerActivity tab = open(CourseTabPage1Activity.class);
		page(tab, CourseListViewService.class).gotoCourseDetailView("101");
		CourseDetailViewService detail = page(tab, CourseDetailViewService.class);
		// Before any download, the preview has no map to show.
		previewFindsNoMap(detail);

		// User 2 is credited with 300 points before the download starts.
		server.addPointsForTest("2", 300);
		// Constructing the progress manager begins the download of course 101, and DownloadSucceed
		// is awaited before the map is opened.
		new CourseDownloadProgressManagerService(tab, "101", "1");
		await("DownloadSucceed");
		detail.gotoCourseShowView("101", "show");
		final FragmentManager fm = tab.getSupportFragmentManager();
		final int container = tab.getBaseViewController().getViewContainerId();
		// The map fragment lands in the activity's view container asynchronously, so the test
		// polls for it.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return fm.findFragmentById(container) instanceof GolfMatchSceneViewController;
			}
		});
		assertEquals(MapCompetitionManager.MAP_SHOWING_MODE_PREVIEW, MapCompetitionManager.singleton().getMapShowingMode());
		// Preview opens on fairway 101A01.
		assertEquals("101A01", MapCompetitionManager.singleton().getCurrentFairway().getFairwayId());
		// Leaving the map ends its scene.
		GolfMatchSceneViewController.sharedSceneViewController().popSelf();
		// Idling runs the posted pop so the scene has ended before the next step.
		shadowOf(Looper.getMainLooper()).idle();

		// The detail's download state: current once downloaded, deleted after a delete.
		detail.checkCourseDownload("101", "download");
		assertEquals("1", await("download"));
		assertEquals("0", detail.deleteCourse("101"));
		detail.checkCourseDownload("101", "download");
		// 4 marks a deleted course, distinct from the 0 of a course never downloaded.
		assertEquals("4", await("download"));
		// The delete takes the map's folder: the preview finds no map again.
		assertFalse(new File(WebManager.getWebController().getWebRootDirPath(), "map/101").exists());
		previewFindsNoMap(detail);
	}

	/** The preview of course 101 from its detail gives the map-not-found alert. */
	private static void previewFindsNoMap(CourseDetailViewService detail) throws Exception {
		// Comparing with the dialog shown before the call detects a new alert even when an earlier
		// alert is still the latest.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		detail.gotoCourseShowView("101", "show");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != before;
			}
		});
		assertEquals(SalamaAppService.singleton().getTextByKey("MatchScene.alert.msg.mapNotFoundWhenReload"),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void bookedLessonIsConfirmedTaughtRatedAndOnlyThenDeleted() throws Exception {
		// Creates an order for coach 3 at range 202, and the AddOrder callback then carries the
		// new order id.
		new UserOrderAddViewService().addOrder("3", "202", "0", "2014-06-01 10:00", 2, "600", "add");
		assertEquals("0", await("add"));
		String orderId = await("AddOrder");
		BaseViewControllerActivity orders = open(CoachTabPage2Activity.class);
		UserOrderListViewService list = page(orders, UserOrderListViewService.class);
		list.searchOrder(0, 10, "", "orders");
		assertTrue(await("orders").contains("<coachName>李教练</coachName><rangeName>朝阳公园练习场</rangeName><orderStateName>待确认</orderStateName>"));
		list.gotoUserOrderDetailView(orderId);
		UserOrderDetailViewService detail = page(orders, UserOrderDetailViewService.class);
		detail.searchOrderDetail(orderId, "detail");
		assertTrue(await("detail").contains("<orderId>" + orderId + "</orderId>"));
		detail.deleteOrder(orderId, "delete");
		// A pending order cannot be deleted, so the answer is 1.
		assertEquals("1", await("delete"));

		detail.gotoUserCommentView(orderId);
		UserCommentViewService rating = page(orders, UserCommentViewService.class);
		rating.addComment(orderId, "讲解清楚", 5, 4, 5, 5, "rate");
		// Rating before the lesson is taught is refused with 1.
		assertEquals("1", await("rate"));
		// Each step the detail offers is the one it takes: confirmed, taught; then none, the comment moves it on.
		for (String step : new String[] { "2", "3", "" }) {
			CommonOptionListService.singleton().getOrderStateOptionsByOrder(orderId, "0", "steps");
			String offered = await("steps");
			// Takes the text of the first <value> element; 7 is the length of "<value>".
			assertEquals(step, offered.contains("<value>") ? offered.substring(offered.indexOf("<value>") + 7, offered.indexOf("</value>")) : "");
			detail.updateOrderState(orderId, "state");
			assertEquals(step.isEmpty() ? "1" : "0", await("state"));
		}
		rating.addComment(orderId, "讲解清楚", 5, 4, 5, 5, "rate");
		assertEquals("0", await("rate"));
		new CoachDetailViewService().searchComment("3", 0, 10, "comments");
		assertTrue(await("comments").contains("讲解清楚"));
		detail.deleteOrder(orderId, "delete");
		// Once rated, the order can be deleted.
		assertEquals("0", await("delete"));
	}

	@Test
	public void partnerFavouriteOpensTheReviewedPartnerWhoIsBookedWithoutAPriceAndRated() throws Exception {
		BaseViewControllerActivity tab = open(CollectTabPage2Activity.class);
		MyCollectViewService collect = page(tab, MyCollectViewService.class);
		collect.searchUserCollect(0, 10, "3", "favourites");
		String favourites = await("favourites");
		// The "3" argument selects favourites that include partner 4.
		assertTrue(favourites, favourites.contains("<userName>张球友</userName>") && favourites.contains("<dataId>4</dataId>"));
		collect.gotoPartnerDetailView("4");
		PartnerDetailViewService partner = page(tab, PartnerDetailViewService.class);
		partner.searchPartnerDetail("4", "partner");
		assertTrue(await("partner").contains("<intro>周末陪打，节奏轻松</intro>"));

		partner.gotoAddOrderView("4");
		UserOrderAddViewService form = page(tab, UserOrderAddViewService.class);
		form.searchCoachDetail("4", "1", "booked");
		String booked = await("booked");
		// firstPrice 0 shows the partner is booked without a price, which the list confirms with
		// totalPrice 0.
		assertTrue(booked, booked.contains("<coachName>张球友</coachName>") && booked.contains("<firstPrice>0</firstPrice>"));
		form.addOrder("4", "0", "1", "2014-06-01 10:00", 2, "0", "add");
		assertEquals("0", await("add"));
		String orderId = await("AddOrder");
		new UserOrderListViewService().searchOrder(0, 10, "", "orders");
		String orders = await("orders");
		assertTrue(orders, orders.contains("<orderId>" + orderId + "</orderId>") && orders.contains("<totalPrice>0</totalPrice>")
				&& orders.contains("<coachName>张球友</coachName>") && orders.contains("<rangeName>其他练习场</rangeName>"));

		// Played and rated: the partner's detail counts the comment, and its 全部评价 lists it.
		UserOrderDetailViewService detail = new UserOrderDetailViewService();
		// Two updates take the order through the same two steps as the lesson above, which rating
		// requires.
		for (int i = 0; i < 2; i++) {
			detail.updateOrderState(orderId, "state");
			assertEquals("0", await("state"));
		}
		new UserCommentViewService().addComment(orderId, "打得愉快", 5, 5, 5, 3, "rate");
		assertEquals("0", await("rate"));
		partner.searchPartnerDetail("4", "partner");
		String rated = await("partner");
		assertTrue(rated, rated.contains("<commentCount>1</commentCount>") && rated.contains("<commentGrade>5</commentGrade>"));
		partner.gotoUserCommentListView("4");
		page(tab, UserCommentListViewService.class).searchUserComment("4", 0, 10, "all");
		assertTrue(await("all").contains("打得愉快"));
	}

	/** The index.html of a downloaded intro (descriptions/<kind>/<zipId>). */
	private static String intro(String dir) throws Exception {
		// The file is decoded as UTF-8 because the intro headings are CJK text.
		return new String(Files.readAllBytes(new File(WebManager.getWebController().getWebRootDirPath() + "/descriptions/" + dir + "/index.html").toPath()),
				StandardCharsets.UTF_8);
	}
}
