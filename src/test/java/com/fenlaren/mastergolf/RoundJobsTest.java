/*
 * Drives the app's round features end to end under Robolectric against the test backend of
 * JobTestCase. View-service methods are called the way the HTML pages call them, each posting its
 * result under a callback name that await returns, and each next screen is built from the intent
 * the previous screen started. Accounts switch with as(), rounds come from newRound and are
 * started through updateCompitionAndPlayerStates, and helpers open the scorecard, the setting
 * screen or the map of such a round. A network failure is simulated by pointing the ws.server
 * property at an unreachable port and then restoring the backend's origin.
 */
package com.fenlaren.mastergolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenlaren.mastergolf.MapView.GolfMatchScene;
import com.fenlaren.mastergolf.MapView.GolfMatchSceneViewController;
import com.fenlaren.mastergolf.MapView.MapCompetitionManager;
import com.fenlaren.mastergolf.ViewService.AddPlayerViewService;
import com.fenlaren.mastergolf.ViewService.AppPointRuleViewService;
import com.fenlaren.mastergolf.ViewService.CompitionChoiceViewService;
import com.fenlaren.mastergolf.ViewService.CompitionPlayerViewService;
import com.fenlaren.mastergolf.ViewService.CompitionSearchViewService;
import com.fenlaren.mastergolf.ViewService.CompitionRecordInfoViewService;
import com.fenlaren.mastergolf.ViewService.CompitionSettingViewService;
import com.fenlaren.mastergolf.ViewService.GameOverAnalysisViewService;
import com.fenlaren.mastergolf.ViewService.GolfRuleViewService;
import com.fenlaren.mastergolf.ViewService.ScoringCardViewService;
import com.fenlaren.mastergolf.ViewService.UserAppPointViewService;
import com.fenlaren.mastergolf.ViewService.UserCenterViewService;
import com.fenlaren.mastergolf.ViewService.UserScoreCalViewService;
import com.fenlaren.mastergolf.ViewService.UserScoreHistoryListViewService;
import com.fenlaren.mastergolf.data.DB.Club;
import com.fenlaren.mastergolf.data.DB.Compition;
import com.fenlaren.mastergolf.data.DB.CompitionPlayer;
import com.fenlaren.mastergolf.data.DB.Fairway;
import com.fenlaren.mastergolf.data.DB.UserUsageInfo;
import com.fenlaren.mastergolf.data.Sync.SyncCard;
import com.fenlaren.mastergolf.data.Sync.SyncCardDetail;
import com.fenlaren.mastergolf.data.Sync.SyncCardModifyRecord;
import com.fenlaren.mastergolf.data.Sync.SyncCompitionRecord;
import com.fenlaren.mastergolf.data.View.CardDetailData;
import com.fenlaren.mastergolf.data.View.ScoringCardViewData;
import com.fenlaren.mastergolf.data.View.UserScoreCalData;
import com.fenlaren.mastergolf.service.CompitionNotificationService;
import com.fenlaren.mastergolf.service.CompitionScoreCalService;
import com.fenlaren.mastergolf.service.CourseDownloadProgressManagerService;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.service.SyncCardDataService;
import com.fenlaren.mastergolf.service.SyncDataService;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.salama.android.webviewutil.CommonWebViewController;

import org.cocos2d.nodes.Director;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import FenriRo.XmlDeserializer;

/** Resuming a round from home, joining another golfer's round, an invitation by sync polling, round history and its analysis, scoring and finishing on the card, scorecard corrections, shots on the map, the rules, team standings and the group photo, a map round's valid-round points by the sync (jobs 5, 18, 19, 21-26, 28). */
@RunWith(RobolectricTestRunner.class)
public class RoundJobsTest extends JobTestCase {
	/**
	 * Password digest sent with every login in as(), which asserts that the backend accepts it for
	 * the account.
	 */
	private static final String PWD = "e10adc3949ba59abbe56e057f20f883e";

	/**
	 * Creates a round on course 101 with halves 101A and 101B and an empty list, returning the new
	 * round id posted under insert.
	 */
	private String newRound(String name) throws InterruptedException {
		new CompitionSettingViewService().insertCompition(name, "101", "101A", "101B", "0", "1", "<List></List>", "insert");
		return await("insert");
	}

	@Test
	public void homeOffersTheOpenRoundAndResumesItsSettingWhereAnotherCourseIsPicked() throws Exception {
		UserCenterActivity home = open(UserCenterActivity.class);
		UserCenterViewService hub = page(home, UserCenterViewService.class);
		hub.judgeCompitionResumeOrNew();
		// With no open round the home page gets an empty string under its reload callback.
		assertEquals("", await("userCenter.reloadCompition.999999999"));

		String compitionId = newRound("周末赛");
		// The arguments are the round, player "2", state "3" and the callback; the callback
		// receives the stored state, "3" here.
		new CompitionSettingViewService().updateCompitionAndPlayerStates(compitionId, "2", "3", "started");
		assertEquals("3", await("started"));
		hub.judgeCompitionResumeOrNew();
		assertEquals(compitionId, await("userCenter.reloadCompition.999999999"));

		hub.gotoResumeCompition(compitionId, "resume");
		page(home, CompitionSettingViewService.class);
		// Resuming opens the setting page with the round id and directStart "1" among its
		// transition parameters.
		assertEquals(compitionId, top(home).getTransitionParamByName("compitionId"));
		assertEquals("1", top(home).getTransitionParamByName("directStart"));

		// Another course, picked among the downloaded ones in the course tab bar, whose page closes it.
		page(home, CompitionSettingViewService.class).gotoCourseSettingPage("");
		// The course tab bar is started as an activity of its own, so it is built from the intent
		// home started.
		final SelectCourseTabBarViewController tabBar = Robolectric.buildActivity(SelectCourseTabBarViewController.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		// The text finds a view inside the downloaded-courses tab; the context of that view is the
		// activity hosting the tab, which takes the bridge call.
		BaseViewControllerActivity downloaded = (BaseViewControllerActivity) find(tabBar.getWindow().getDecorView(), "我的球场").getContext();
		// Picks course 102; the setting page then receives that course's details under its reload
		// callback.
		bridge(downloaded, "gotoCourseDetailView", "[\"102\",\"1\"]");
		assertTrue(await("compitionSetting.reloadCourse.999999999").contains("<courseName>西山高尔夫俱乐部</courseName>"));
		// Picking a course must also finish the tab bar, which returns to the setting page.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return tabBar.isFinishing();
			}
		});
		page(home, CompitionSettingViewService.class);
		// Aborted, the round and its player keep 9, and home offers no round.
		new CompitionSettingViewService().updateCompitionAndPlayerStates(compitionId, "2", "9", "aborted");
		assertEquals("9", await("aborted"));
		// The abort reaches the backend: its first CompitionPlayer now holds state 9.
		assertEquals(9, server.getState().list(CompitionPlayer.class).get(0).getState());
		hub.judgeCompitionResumeOrNew();
		assertEquals("", await("userCenter.reloadCompition.999999999"));
	}

	@Test
	public void anotherGolfersRoundIsFoundJoinedOnlyBeforeItStartsAndItsInvitationAccepted() throws Exception {
		String round = newRound("周末赛");

		// The round was made by the account logged in at the start; from here the coach account
		// looks for it.
		as("coach@sample-host.example");
		CommonWebViewController choice = new CommonWebViewController("CompitionChoiceViewService");
		choice.setLocalPage("compitionChoice.html");
		BaseViewControllerActivity screen = present(choice);
		page(screen, CompitionChoiceViewService.class).gotoInviteListPage();
		CompitionSearchViewService search = page(screen, CompitionSearchViewService.class);
		// The keyword 周末 is part of the round name, so the search matches it among the first 50
		// results.
		search.searchCompition(0, 50, "周末", "found");
		assertTrue(await("found").contains("<compitionId>" + round + "</compitionId>"));
		// "0" means the round can still be joined, since it has not been started.
		search.checkCanJoinCompition(round, "check");
		assertEquals("0", await("check"));
		search.afterSelectCompition(round);
		CompitionSettingViewService setting = page(screen, CompitionSettingViewService.class);
		assertEquals(round, top(screen).getTransitionParamByName("compitionId"));

		as("golfer@sample-host.example");
		// The creator invites player "3"; the result lists that player.
		new CompitionSettingViewService().addCompitionPlayers(round, "3", "0", "players");
		assertTrue(await("players").contains("<playerId>3</playerId>"));
		as("coach@sample-host.example");
		// The coach accepts the invitation, and the callback gets "2".
		setting.updateInviteStates(round, "0", "accepted");
		assertEquals("2", await("accepted"));

		as("golfer@sample-host.example");
		new CompitionSettingViewService().updateCompitionAndPlayerStates(round, "2", "3", "started");
		assertEquals("3", await("started"));
		as("coach@sample-host.example");
		// Once the creator has started the round, the same check gives "1": it can no longer be
		// joined.
		search.checkCanJoinCompition(round, "check");
		assertEquals("1", await("check"));
	}

	@Test
	public void groupPhotoPickedFromTheAlbumIsUploadedToTheRound() throws Exception {
		final String round = newRound("合影赛");
		ScoringCardActivity scorecard = scorecardOfStarted(round);
		// The photo action on the card opens an action sheet whose album item is tapped next.
		page(scorecard, ScoringCardViewService.class).takePhotos(1);
		tapInAPopup("从相册选择");
		CameraAlbumPickerActivity picker = Robolectric.buildActivity(CameraAlbumPickerActivity.class,
				shadowOf(scorecard).getNextStartedActivity()).setup().get();
		final ShadowActivity pickerShadow = shadowOf(picker);
		// getNextStartedActivityForResult consumes each entry, so the array keeps the last intent
		// seen until a pick intent appears.
		final Intent[] started = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				ShadowActivity.IntentForResult next = pickerShadow.getNextStartedActivityForResult();
				started[0] = next == null ? started[0] : next.intent;
				return started[0] != null && Intent.ACTION_PICK.equals(started[0].getAction());
			}
		});

		// The gallery answers with a picture of the device's media store.
		File photo = photoInTheCache("group.jpg");
		// The uri only has to match the cursor set below, which is what the content resolver
		// returns for it.
		Uri picked = Uri.parse("content://gallery.example/images/7");
		// Columns in order: id, file path, size and display name; getString answers by index from
		// this one row.
		final String[] row = { "7", photo.getPath(), String.valueOf(photo.length()), "group.jpg" };
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(picked, new BaseCursor() {
			// A single-row cursor: moveToFirst always succeeds and close does nothing.
			public boolean moveToFirst() {
				return true;
			}

			public String getString(int column) {
				return row[column];
			}

			public void close() {
			}
		});
		// Delivers the gallery's answer to the picker as the result of the pick intent it started.
		pickerShadow.receiveResult(started[0], Activity.RESULT_OK, new Intent().setData(picked));

		until(new Callable<Boolean>() {
			public Boolean call() {
				// Done once player 2's entry for this round has a picture id whose bytes on the
				// backend are non-empty.
				for (CompitionPlayer cp : server.getState().list(CompitionPlayer.class)) {
					if (cp.getCompitionId().equals(round) && cp.getPlayerId().equals("2")) {
						byte[] uploaded = server.getState().picture(String.valueOf(cp.getPictureId()));
						return uploaded != null && uploaded.length > 0;
					}
				}
				return false;
			}
		});
	}

	@Test
	public void resumedRoundsPlayersOfferContactsWithoutTheCourseTabsAndShowNoAddTheServerMissed() throws Exception {
		String round = newRound("周末赛");
		UserCenterActivity home = open(UserCenterActivity.class);
		page(home, UserCenterViewService.class).gotoResumeCompition(round, "resume");
		page(home, CompitionSettingViewService.class).gotoCompitionPlayerPage("added", "removed", "reload", "2", "0", "1", round);
		CompitionPlayerViewService players = page(home, CompitionPlayerViewService.class);
		// The creator's "+" offers the contacts; the course tab bar, which reads the pick, was never opened.
		final ViewGroup bar = ((CommonWebViewController) top(home)).getTitleBarLayout();
		final View[] add = new View[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < bar.getChildCount(); i++) {
					if (((RelativeLayout.LayoutParams) bar.getChildAt(i).getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT] != 0) {
						add[0] = bar.getChildAt(i);
					}
				}
				return add[0] != null;
			}
		});
		add[0].performClick();
		tapInAPopup("从通讯录中选择");
		// No activity was started for a result, so the contacts option opened no course tab bar,
		// and the player page stays on top.
		assertNull(shadowOf(home).getNextStartedActivityForResult());
		assertTrue(top(home).getThisViewService() instanceof CompitionPlayerViewService);

		// Offline, the picked player isn't shown as added; back online, the add goes through.
		System.setProperty("ws.server", "http://127.0.0.1:1");
		players.addSelectedPlayer("3", "教练", "1");
		// Gives the failing request time to return and its callback time to be posted before the
		// test checks that nothing arrived under added.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(posted("added"));
		System.setProperty("ws.server", server.getOrigin());
		players.addSelectedPlayer("3", "教练", "1");
		assertTrue(await("added").contains("<playerId>3</playerId>"));
	}

	@Test
	public void roundSetUpFromTheChoicePageOpensOneAnalysisWhenItsCardIsFinished() throws Exception {
		new CompitionSettingViewService().insertCompition("收官赛", "101", "101A", "101B", "0", "0", "<List></List>", "insert");
		String round = await("insert");
		CommonWebViewController choice = new CommonWebViewController("CompitionChoiceViewService");
		choice.setLocalPage("compitionChoice.html");
		BaseViewControllerActivity screen = present(choice);
		page(screen, CompitionChoiceViewService.class).gotoCompitionSettingResumePage(round);
		CompitionSettingViewService setting = page(screen, CompitionSettingViewService.class);
		setting.updateCompitionAndPlayerStates(round, "2", "3", "started");
		assertEquals("3", await("started"));
		// Course 101 has no downloaded map here, so startGame starts the scorecard activity that
		// the helper below picks up.
		setting.startGame(0, round, "game");
		assertEquals(1, analysesAfterFinishingTheCardOpenedFrom(screen));
	}

	@Test
	public void mapRoundsCardFinishedFromTheMapOpensOneAnalysis() throws Exception {
		BaseViewControllerActivity screen = mapOfAStartedRound("地图收官赛");
		((GolfMatchScene) Director.sharedDirector().runningScene().getChild(-1)).circlePanelViewSectorBtnClick(null, 0);
		assertEquals(1, analysesAfterFinishingTheCardOpenedFrom(screen));
	}

	@Test
	public void endOnTheSettingPageAfterTheGroupPhotoLeavesNoSpinnerAndCanBeTriedAgainAfterAnOfflineFailure() throws Exception {
		String round = newRound("补结赛");
		final BaseViewControllerActivity screen = settingScreenOf(round);
		CompitionSettingViewService setting = page(screen, CompitionSettingViewService.class);
		setting.updateCompitionAndPlayerStates(round, "2", "3", "started");
		assertEquals("3", await("started"));
		File photo = photoInTheCache("end.jpg");
		// The group photo goes through the setting page's picker callback; the wait covers both
		// the upload and the spinner going away.
		setting.imagePickerHelper(photo.getPath());
		until(new Callable<Boolean>() {
			public Boolean call() {
				return server.getState().list(CompitionPlayer.class).get(0).getPictureId() != null && !spinning(top(screen).getView());
			}
		});
		// compitionSetting.html's onEndCompition, offline and then again
		System.setProperty("ws.server", "http://127.0.0.1:1");
		// Offline, ending the round fails and its callback gets an empty string; the same call
		// then succeeds with "4", so a failed end can be tried again.
		setting.updateCompitionAndPlayerStates(round, "2", "4", "next");
		assertEquals("", await("next"));
		System.setProperty("ws.server", server.getOrigin());
		setting.updateCompitionAndPlayerStates(round, "2", "4", "next");
		assertEquals("4", await("next"));
	}

	/** The scorecard that screen started, finished and closed: the analysis screens that screen starts then. */
	private int analysesAfterFinishingTheCardOpenedFrom(final BaseViewControllerActivity screen) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// peekNextStartedActivity leaves the intent in place for getNextStartedActivity to
				// take below.
				return shadowOf(screen).peekNextStartedActivity() != null;
			}
		});
		ActivityController<ScoringCardActivity> card = Robolectric.buildActivity(ScoringCardActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup();
		ScoringCardViewService cardPage = page(card.get(), ScoringCardViewService.class);
		cardPage.searchCardDispData("card");
		await("card");
		// Ends the round on the card and then destroys the card, so that both finishing and
		// closing have run before the count.
		cardPage.endCompititionClick();
		shadowOf(Looper.getMainLooper()).idle();
		card.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		int analyses = 0;
		// Drains every intent the screen started and counts the analysis screens among them, so a
		// second start of the analysis would give 2.
		for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null; ) {
			analyses += GameOverAnalysisActivity.class.getName().equals(next.getComponent().getClassName()) ? 1 : 0;
		}
		return analyses;
	}

	/** A picture of the device (a 64 x 48 JPEG) in the app's cache. */
	private static File photoInTheCache(String name) throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(photo);
		// A blank 64 x 48 bitmap at JPEG quality 90; the tests only need a real, non-empty picture
		// file.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return photo;
	}

	/** A screen showing the round's setting page, as its resume opens it. */
	private static BaseViewControllerActivity settingScreenOf(String round) {
		CommonWebViewController settingPage = new CommonWebViewController("CompitionSettingViewService");
		settingPage.setLocalPage("compitionSetting.html");
		// The round id goes in as the transition parameter the setting page reads under
		// compitionId.
		settingPage.setTransitionParam(round, "compitionId");
		return present(settingPage);
	}

	private static boolean spinning(View view) {
		// Depth first: the result is true as soon as the view or any descendant is a ProgressBar;
		// a view that is not a group skips the loop.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (spinning(((ViewGroup) view).getChildAt(i))) {
				return true;
			}
		}
		return view instanceof ProgressBar;
	}

	/** Taps the item showing text in the popup (an action sheet) that is open. */
	private static void tapInAPopup(String text) {
		// Idles first so the popup's window is attached, then searches every window root, because
		// a popup lies outside the activity's own view tree; each matching item in any window is
		// clicked.
		shadowOf(Looper.getMainLooper()).idle();
		WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
		for (String name : windows.getViewRootNames()) {
			View item = find(windows.getRootView(name), text);
			if (item != null) {
				item.performClick();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The round started and its scorecard screen open with the card loaded, as startGame opens it for a course without a map. */
	private ScoringCardActivity scorecardOfStarted(String round) throws Exception {
		new CompitionSettingViewService().updateCompitionAndPlayerStates(round, "2", "3", "started");
		assertEquals("3", await("started"));
		// Loads the round's game data into the shared MapCompetitionManager, from which the
		// scorecard takes the current round.
		MapCompetitionManager.singleton().initStartGameData(MapCompetitionManager.singleton().getInitGameDataByCompitionId(round));
		ScoringCardActivity scorecard = open(ScoringCardActivity.class);
		page(scorecard, ScoringCardViewService.class).searchCardDispData("card");
		await("card");
		return scorecard;
	}

	private static void as(String loginId) {
		// Switches the logged-in account and asserts that the return code is "0".
		assertEquals("0", LoginService.singleton().loginWithLoginId(loginId, PWD, System.currentTimeMillis()).getReturnCode());
	}

	@Test
	public void invitedUserIsToldOnceOnTheHomeScreenBySyncPolling() throws Exception {
		String round = newRound("邀请赛");
		// Player "3" is invited to the round; the coach account then polls for notifications on
		// its home screen.
		new CompitionSettingViewService().addCompitionPlayers(round, "3", "0", "players");
		await("players");
		as("coach@sample-host.example");
		open(UserCenterActivity.class);
		CompitionNotificationService.singleton().receiveCompitionNotification();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog invite = ShadowAlertDialog.getLatestAlertDialog();
		String message = shadowOf(invite).getMessage().toString();
		// The dialog text names both the inviter and the round.
		assertTrue(message, message.contains("王小明") && message.contains("邀请赛"));
		invite.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The round choice resumes the invited round, and the search lists it.
		CommonWebViewController choice = new CommonWebViewController("CompitionChoiceViewService");
		choice.setLocalPage("compitionChoice.html");
		BaseViewControllerActivity screen = present(choice);
		// The round choice offers the invited round for resuming, so its id arrives under the
		// reload callback.
		page(screen, CompitionChoiceViewService.class).judgeButtonDisplayResumeOrNew();
		assertEquals(round, await("compitionChoice.reloadButton.999999999"));
		page(screen, CompitionChoiceViewService.class).gotoInviteListPage();
		page(screen, CompitionSearchViewService.class).searchCompition(0, 50, "", "found");
		assertTrue(await("found").contains("<compitionId>" + round + "</compitionId>"));

		// Clears the dialogs seen so far; after another poll, half a second and an idle, no dialog
		// appeared, so the invitation is shown only once.
		ShadowAlertDialog.reset();
		CompitionNotificationService.singleton().receiveCompitionNotification();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void playedRoundIsInTheHistoryWithItsNineHoleTotalsAndCanBeRemoved() throws Exception {
		String round = newRound("月例赛");
		new CompitionSettingViewService().updateCompitionAndPlayerStates(round, "2", "3", "started");
		assertEquals("3", await("started"));
		// The started round's holes in playing order; the card below gets one detail per hole.
		List<Fairway> holes = MapCompetitionManager.singleton().getInitGameDataByCompitionId(round).getFairwayList();
		DBDataUtil db = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
		try {
			SyncCard card = new SyncCard();
			card.setCardId(round + "c");
			card.setCompitionId(round);
			card.setPlayerId("2");
			card.setCourseId("101");
			card.setCreateUserId("2");
			// Written only to the phone's database, so the card-sync tick below has a card to hand
			// to the backend.
			db.insertOrUpdateDataByPK("SyncCard", card);
			for (int h = 0; h < holes.size(); h++) {
				SyncCardDetail d = new SyncCardDetail();
				d.setCardDetailId(round + "h" + h);
				d.setCardId(card.getCardId());
				d.setFairwayId(holes.get(h).getFairwayId());
				d.setPar(holes.get(h).getPar());
				// One over par on holes 1 to 9 and par on holes 10 to 18, with two putts on each.
				d.setAwry(holes.get(h).getPar() + (h < 9 ? 1 : 0));
				d.setPutt(2);
				d.setSortNum(h + 1);
				db.insertOrUpdateDataByPK("SyncCardDetail", d);
			}
		} finally {
			db.close();
		}
		SyncCardDataService.singleton().doOnTimerEvent();

		BaseViewControllerActivity stats = open(UserTabPage2Activity.class);
		page(stats, UserScoreCalViewService.class).gotoUserScoreHistoryList();
		UserScoreHistoryListViewService history = page(stats, UserScoreHistoryListViewService.class);
		history.searchUserCompition(0, 10, "history");
		assertTrue(await("history").contains("<compitionId>" + round + "</compitionId>"));
		history.gotoGameOverAnalysisView(round);
		shadowOf(Looper.getMainLooper()).idle();
		GameOverAnalysisActivity analysis = Robolectric.buildActivity(GameOverAnalysisActivity.class,
				shadowOf(stats).getNextStartedActivity()).setup().get();
		GameOverAnalysisViewService gameOver = page(analysis, GameOverAnalysisViewService.class);
		gameOver.searchCardDispData(round, "card");
		List<CardDetailData> card = ((ScoringCardViewData) XmlDeserializer.stringToObject(await("card"),
				ScoringCardViewData.class, RuntimeEnvironment.getApplication())).getSelfCardDetailDataList();
		int frontPar = 0, backPar = 0;
		for (int h = 0; h < holes.size(); h++) {
			frontPar += h < 9 ? holes.get(h).getPar() : 0;
			backPar += h < 9 ? 0 : holes.get(h).getPar();
		}
		// 18 holes plus two total rows: index 9 totals the front nine (frontPar + 9) and index 19
		// the back nine (backPar, no strokes over), and the putts make 9 x 2 on each half, 36.
		assertEquals(20, card.size());
		assertEquals(frontPar + 9, card.get(9).getAwry());
		assertEquals(backPar, card.get(19).getAwry());
		assertEquals(36, card.get(19).getPutt() + card.get(9).getPutt());
		// gameOverAnalysis.html asks for the round's course line once the card has arrived
		gameOver.searchCompitionInfo(round, "info");
		assertTrue(await("info").contains("东方高尔夫球会"));

		// A numeric handicap is stored with "0"; a non-numeric one is refused with "1" and leaves
		// 16.5 in place.
		gameOver.updateUserInfoByHandicap("16.5", "handicap");
		assertEquals("0", await("handicap"));
		gameOver.updateUserInfoByHandicap("十八", "handicap");
		assertEquals("1", await("handicap"));
		gameOver.searchHandicapInfo("handicap");
		assertEquals("16.5", await("handicap"));

		// deleteUserCompition answers directly with "0", after which the history no longer lists
		// the round.
		assertEquals("0", history.deleteUserCompition(round));
		history.searchUserCompition(0, 10, "history");
		assertFalse(await("history").contains("<compitionId>" + round + "</compitionId>"));
	}

	@Test
	public void nineHoleRoundGetsItsFrontNineAndTotalRowsOnTheCardAndInTheAnalysis() throws Exception {
		// Course 102 with only its half 102A, which makes a nine-hole round.
		new CompitionSettingViewService().insertCompition("九洞赛", "102", "102A", "", "0", "1", "<List></List>", "insert");
		String round = await("insert");
		ScoringCardViewService card = page(scorecardOfStarted(round), ScoringCardViewService.class);
		// Each of the nine holes a stroke over par, as scoringCard.html saves it
		card.searchCardDispData("card");
		int par = 0;
		for (CardDetailData hole : ((ScoringCardViewData) XmlDeserializer.stringToObject(await("card"),
				ScoringCardViewData.class, RuntimeEnvironment.getApplication())).getSelfCardDetailDataList()) {
			// Each hole is saved at par + 1 with two putts, while par sums the nine pars.
			card.insertCardData(hole.getCardDetailId(), hole.getPar() + 1, 2, "saved");
			assertEquals("0", await("saved"));
			par += hole.getPar();
		}
		List<CardDetailData> rows = card.findCardDetailListForPlayerId("2", "");
		// Nine hole rows plus two total rows; index 9, the front-nine total, is par + 9, and the
		// analysis shows the same with 9 x 2 = 18 putts.
		assertEquals(11, rows.size());
		assertEquals(par + 9, rows.get(9).getAwry());

		GameOverAnalysisViewService gameOver = page(open(GameOverAnalysisActivity.class), GameOverAnalysisViewService.class);
		gameOver.searchCardDispData(round, "analysis");
		List<CardDetailData> analysis = ((ScoringCardViewData) XmlDeserializer.stringToObject(await("analysis"),
				ScoringCardViewData.class, RuntimeEnvironment.getApplication())).getSelfCardDetailDataList();
		assertEquals(11, analysis.size());
		assertEquals(par + 9, analysis.get(9).getAwry());
		assertEquals(18, analysis.get(9).getPutt());
	}

	@Test
	public void cardShowsTheOtherPlayersStrokesAndAChangedScoreBecomesARequestThatTheSyncUploads() throws Exception {
		String round = newRound("友谊赛");
		new CompitionSettingViewService().addCompitionPlayers(round, "3", "0", "players");
		await("players");
		as("coach@sample-host.example");
		// The coach accepts so that both players are on the card.
		new CompitionSettingViewService().updateInviteStates(round, "0", "accepted");
		assertEquals("2", await("accepted"));
		as("golfer@sample-host.example");
		ScoringCardViewService card = page(scorecardOfStarted(round), ScoringCardViewService.class);

		// The coach's card as the coach's phone uploaded it (a stroke over par on each hole); the sync fetches it
		List<Fairway> holes = MapCompetitionManager.singleton().getCurrentStartGameData().getFairwayList();
		SyncCard coachCard = new SyncCard();
		coachCard.setCardId(round + "c");
		coachCard.setCompitionId(round);
		coachCard.setPlayerId("3");
		coachCard.setCreateUserId("3");
		// The coach's card exists only on the backend, one over par on every hole, until the
		// card-sync tick brings it to the phone.
		server.getState().list(SyncCard.class).add(coachCard);
		int frontPar = 0;
		for (int h = 0; h < holes.size(); h++) {
			SyncCardDetail d = new SyncCardDetail();
			d.setCardDetailId(round + "c" + h);
			d.setCardId(coachCard.getCardId());
			d.setFairwayId(holes.get(h).getFairwayId());
			d.setPar(holes.get(h).getPar());
			d.setAwry(holes.get(h).getPar() + 1);
			d.setSortNum(h + 1);
			server.getState().list(SyncCardDetail.class).add(d);
			frontPar += h < 9 ? holes.get(h).getPar() : 0;
		}
		SyncCardDataService.singleton().doOnTimerEvent();
		// scoringCard.html shows each other player's strokes, the nine-hole totals among them
		List<CardDetailData> coach = card.findCardDetailListForPlayerId("3", "");
		// The holes plus two total rows; index 9, right after the first nine holes, is frontPar +
		// 9.
		assertEquals(holes.size() + 2, coach.size());
		assertEquals(holes.get(0).getPar() + 1, coach.get(0).getAwry());
		assertEquals(frontPar + 9, coach.get(9).getAwry());

		// The golfer's first score on hole 1 goes onto the card; changing it, while the coach's card is on
		// another phone, becomes a request to the coach
		String fairway1 = holes.get(0).getFairwayId();
		DBDataUtil db = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
		String hole1;
		try {
			// The golfer's own detail for hole 1, found by round, player "2" and sort number 1.
			hole1 = db.getSqliteUtil().executeStringScalar("select d.cardDetailId from SyncCardDetail d, SyncCard c"
					+ " where d.cardId = c.cardId and c.compitionId = '" + round + "' and c.playerId = '2' and d.sortNum = 1");
			// "0" means the check takes 4 strokes with 2 putts.
			assertEquals(0, card.chkCompitionRecord("2", fairway1, 4, 2));
			card.insertCardData(hole1, 4, 2, "saved");
			assertEquals("0", await("saved"));
			assertEquals(0, card.chkCompitionRecord("2", fairway1, 5, 2));
			// Changing 4 strokes to 5 leaves the stored card untouched: the card keeps 4, and a
			// modify record detail addressed to player "3" is written instead.
			card.updateCardData(hole1, 4, 2, 5, 2, "2", "changed");
			assertEquals("0", await("changed"));
			assertEquals("3", db.getSqliteUtil().executeStringScalar("select playerId from SyncCardModifyRecordDetail"));
			assertEquals(4, db.getSqliteUtil().executeIntScalar("select awry from SyncCardDetail where cardDetailId = '" + hole1 + "'"));
		} finally {
			db.close();
		}
		// The next tick uploads that single request, carrying hole 1's detail id and the new 5
		// strokes.
		SyncCardDataService.singleton().doOnTimerEvent();
		List<SyncCardModifyRecord> sent = server.getState().list(SyncCardModifyRecord.class);
		assertEquals(1, sent.size());
		assertEquals(hole1, sent.get(0).getCardDetailId());
		assertEquals(5, sent.get(0).getModifyAwry());
	}

	@Test
	public void scoreEnteredOnTheCardKeepsItsParDifferenceIsUploadedToTheStatisticsAndFinishingEndsTheRound() throws Exception {
		final String round = newRound("记分赛");
		// A player without an account, added to the round, gets his own column on the card.
		new AddPlayerViewService().addPlayer("老张", "", "", "", "", "", "addPlayer");
		// Keeps the text between the last pair of playerId tags in the result; with no such tag,
		// replaceAll leaves the whole text unchanged.
		String player = await("addPlayer").replaceAll("(?s).*<playerId>(.*?)</playerId>.*", "$1");
		new CompitionSettingViewService().addCompitionPlayers(round, player, "1", "players");
		assertTrue(await("players").contains("<playerName>老张</playerName>"));
		ScoringCardActivity scorecard = scorecardOfStarted(round);
		ScoringCardViewService card = page(scorecard, ScoringCardViewService.class);
		card.searchCardDispData("card");
		assertTrue(await("card").contains("<playerName>老张</playerName>"));
		DBDataUtil db = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
		try {
			String hole1 = db.getSqliteUtil().executeStringScalar("select d.cardDetailId from SyncCardDetail d, SyncCard c"
					+ " where d.cardId = c.cardId and c.compitionId = '" + round + "' and c.playerId = '2' and d.sortNum = 1");
			int par = db.getSqliteUtil().executeIntScalar("select par from SyncCardDetail where cardDetailId = '" + hole1 + "'");
			String fairway1 = db.getSqliteUtil().executeStringScalar("select fairwayId from SyncCardDetail where cardDetailId = '" + hole1 + "'");
			// scoringCard.html saves a score that the check takes (0: no fewer strokes than shots on the map)
			assertEquals(0, card.chkCompitionRecord("2", fairway1, par - 1, 1));
			card.insertCardData(hole1, par - 1, 1, "saved");
			assertEquals("0", await("saved"));
			assertEquals(-1, db.getSqliteUtil().executeIntScalar("select awryOfPar from SyncCardDetail where cardDetailId = '" + hole1 + "'"));
		} finally {
			db.close();
		}
		// A tee shot to the fairway on the par-3 hole A3, as the map writes it.
		SyncCompitionRecord tee = new SyncCompitionRecord();
		tee.setRecordId("tee-" + round);
		tee.setCompitionId(round);
		tee.setPlayerId("2");
		tee.setCourseId("101");
		tee.setFairwayId("101A03");
		tee.setPar(3);
		tee.setRecordNum(1);
		tee.setStartLocation(5);
		tee.setEndLocation(0);
		tee.setDistanceMeter(150);
		tee.setCalFlg(1);
		MapCompetitionManager.singleton().writeCompetitionRecord(tee);
		// The sync uploads the card and the shot; the statistics count the birdie and, as the game-over
		// screen's own count does, the par-3 tee shot on the fairway (not as a drive).
		SyncDataService.singleton().stopSyncTask = false;
		// One full sync tick uploads both the card and the shot before the statistics are asked
		// for.
		SyncDataService.singleton().doOnTimerEvent();
		new UserScoreCalViewService().searchUserScoreCal("cal");
		UserScoreCalData cal = (UserScoreCalData) XmlDeserializer.stringToObject(await("cal"), UserScoreCalData.class);
		// Hole 1 at par - 1 with one putt gives one birdie and a putt count of 1.0; the single tee
		// shot, ending on the fairway, makes the fairway rate 100, the same figure the game-over
		// count gives for this round.
		assertEquals(1, cal.getBirdieCnt());
		assertEquals(1.0, cal.getPuttCnt(), 0);
		assertEquals(100, cal.getOpenBallOnFairwayRate());
		assertEquals(0, cal.getOpenBallOnFairwayRateDefault());
		assertEquals(CompitionScoreCalService.singleton().getUserScoreCalData(round).getOpenBallOnFairwayRate(), cal.getOpenBallOnFairwayRate());
		assertEquals(1, cal.getOpenBallDistanceMeterCntDefault());

		// Finishing sends the end to the backend; the wait ends when the round there reaches state
		// 4, and by then the scorecard is finishing.
		card.endCompititionClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				for (Compition c : server.getState().list(Compition.class)) {
					if (c.getCompitionId().equals(round)) {
						return c.getState() == 4;
					}
				}
				return false;
			}
		});
		assertTrue(scorecard.isFinishing());
	}

	@Test
	public void scorecardOpensTheRulesAndTheTeamStandings() throws Exception {
		String round = newRound("团队赛");
		ScoringCardActivity scorecard = scorecardOfStarted(round);
		ScoringCardViewService card = page(scorecard, ScoringCardViewService.class);

		// The rules open from the card; their guide overlay goes on a tap.
		card.gotoRuleView();
		page(scorecard, GolfRuleViewService.class).openNewView();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = top(scorecard).getContentLayout();
		// The guide overlay is the last child of the content layout; a tap removes it, leaving one
		// child fewer.
		int views = content.getChildCount();
		content.getChildAt(views - 1).performClick();
		assertEquals(views - 1, content.getChildCount());

		// A round of a team event (set up on the server) opens the event's standings page.
		for (Compition c : server.getState().list(Compition.class)) {
			if (c.getCompitionId().equals(round)) {
				c.setTeamCompitionId("T1");
			}
		}
		card.searchActionTeamCompitionId("team");
		assertEquals("T1", await("team"));
		card.gotoActionTeamCompitionForMobileView("T1");
		shadowOf(Looper.getMainLooper()).idle();
		// The standings open in a generic activity whose controller loads the team page from the
		// backend with the event id.
		BaseViewControllerActivity standings = Robolectric.buildActivity(BaseViewControllerActivity.class,
				shadowOf(scorecard).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(server.getOrigin() + "/team/compitionForMobile.html?teamCompitionId=T1", shadowOf(
				((ActionTeamCompitionViewController) standings.getBaseViewController()).getWebView()).getLastLoadedUrl());
	}

	@Test
	public void roundOnAMapCourseOpensTheMapWhereEachTapOfRecordAddsAShot() throws Exception {
		BaseViewControllerActivity screen = mapOfAStartedRound("地图赛");
		LocationManager gps = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		// Starting a round on a course with a downloaded map puts the map manager in competition
		// mode.
		assertEquals(MapCompetitionManager.MAP_SHOWING_MODE_COMPETITION, MapCompetitionManager.singleton().getMapShowingMode());
		View record = GolfMatchSceneViewController.sharedSceneViewController().getMapRightBtn();
		// Each down-and-up pair on the record button adds one shot record.
		for (int shot = 0; shot < 2; shot++) {
			record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		List<SyncCompitionRecord> shots = MapCompetitionManager.singleton().getCurrentCompitionRecordList();
		// Index 0 holds record number 2, so the newest shot comes first; index 1 is on the first
		// hole, 101A01.
		assertEquals(2, shots.size());
		assertEquals(2, shots.get(0).getRecordNum());
		assertEquals("101A01", shots.get(1).getFairwayId());
		// A tapped row opens its record; the edited distance (230 yards) and angle (10° left, 左10 on the page) are stored.
		((GolfMatchScene) Director.sharedDirector().runningScene().getChild(-1)).recordTableViewDidSelectRowAtRowIndex(0);
		CompitionRecordInfoViewService info = page(screen, CompitionRecordInfoViewService.class);
		// 230 yards is 230 x 0.9144 = 210.312 m; both the metres and the yards are passed, with
		// the record's club and end location kept.
		info.modifyCompitionRecordInfo(shots.get(0).getUserClubId(), 230 * 0.9144, 230, shots.get(0).getEndLocation(), 10, "modified");
		assertEquals("0", await("modified"));
		assertEquals(230, MapCompetitionManager.singleton().getCurrentCompitionRecordList().get(0).getDistanceYardage(), 0);
		assertEquals(10, MapCompetitionManager.singleton().getCurrentCompitionRecordList().get(0).getDivergenceAngleDeg());
		// The scorecard takes no fewer strokes (less putts) than the shots on the map
		ScoringCardViewService card = page(open(ScoringCardActivity.class), ScoringCardViewService.class);
		card.searchCardDispData("card");
		await("card");
		// With two map shots on hole 1, 2 strokes less 1 putt leaves 1, fewer than the shots, so
		// the check gives 1; 3 strokes less 1 putt leaves 2 and gives 0.
		assertEquals(1, card.chkCompitionRecord("2", "101A01", 2, 1));
		assertEquals(0, card.chkCompitionRecord("2", "101A01", 3, 1));

		// A GPS fix inside the first hole's map makes the round earn the valid-round task; a sync tick hands it on, once.
		fixInsideTheFirstHole(gps);
		SyncDataService.singleton().stopSyncTask = false;
		// The balance reads 50 after each of the two ticks, so the second tick adds no points for
		// the same task.
		for (int tick = 0; tick < 2; tick++) {
			SyncDataService.singleton().doOnTimerEvent();
			UserAppPointViewService account = new UserAppPointViewService();
			account.searchUserUsageInfo("usage");
			assertEquals(50, ((UserUsageInfo) XmlDeserializer.stringToObject(await("usage"), UserUsageInfo.class)).getAppPointCurrentAmount(), 0);
		}
		new AppPointRuleViewService().searchUserAppTask("tasks");
		assertTrue(await("tasks").contains("<desc>用球场地图(GPS)打一场球</desc>"));
		// Leaving the map ends its scene.
		GolfMatchSceneViewController.sharedSceneViewController().popSelf();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Director.sharedDirector().runningScene());
	}

	@Test
	public void mapRoundWithAnEmptyClubBagRecordsShotsAndTakesAGpsFix() throws Exception {
		// The golfer's bag is made of the active clubs: here none
		for (Club club : server.getState().list(Club.class)) {
			club.setActiveFlg(0);
		}
		BaseViewControllerActivity screen = mapOfAStartedRound("空包赛");
		LocationManager gps = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		View record = GolfMatchSceneViewController.sharedSceneViewController().getMapRightBtn();
		for (int shot = 0; shot < 2; shot++) {
			record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		}
		assertEquals(2, MapCompetitionManager.singleton().getCurrentCompitionRecordList().size());
		// A GPS fix inside the first hole's map moves the hit point
		fixInsideTheFirstHole(gps);
		// The map scene is still running after the fix, with no club in the bag.
		assertNotNull(Director.sharedDirector().runningScene());
		GolfMatchSceneViewController.sharedSceneViewController().popSelf();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A round on the downloaded map course 101, started from its setting page with GPS on: the map is showing. */
	private BaseViewControllerActivity mapOfAStartedRound(String name) throws Exception {
		// Adds 300 app points to user 2 before course 101 is downloaded; the map package must
		// finish downloading (DownloadSucceed) before the round is created.
		server.addPointsForTest("2", 300);
		new CourseDownloadProgressManagerService(open(UserCenterActivity.class), "101", "1");
		await("DownloadSucceed");
		String round = newRound(name);
		new CompitionSettingViewService().updateCompitionAndPlayerStates(round, "2", "3", "started");
		await("started");
		final BaseViewControllerActivity screen = settingScreenOf(round);
		LocationManager gps = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled and permitted on this screen so that the map can take fixes.
		shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(screen.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		// With the map downloaded, startGame shows the map fragment in the screen's own container;
		// the loop waits for it.
		page(screen, CompitionSettingViewService.class).startGame(0, round, "game");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return screen.getSupportFragmentManager().findFragmentById(screen.getBaseViewController().getViewContainerId())
						instanceof GolfMatchSceneViewController;
			}
		});
		return screen;
	}

	/** A GPS fix inside the first hole's map (the backend's map: top-left corner at the course's point, 0.25 m a pixel). */
	private void fixInsideTheFirstHole(LocationManager gps) {
		// Course point 31.03, 121.22 at 0.25 m a pixel: pixel (320, 800) lies 80 m east and 200 m
		// south, giving latitude 31.03 - 200 / 111319.49 = 31.0282 and longitude 121.22 + 80 /
		// (111319.49 x cos 31.03 degrees, about 95390) = 121.2208.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.03 - 800 * 0.25 / 111319.49);
		fix.setLongitude(121.22 + 320 * 0.25 / (111319.49 * Math.cos(Math.toRadians(31.03))));
		fix.setTime(System.currentTimeMillis());
		shadowOf(gps).simulateLocation(fix);
		// Runs the main-looper tasks the simulated fix queued, so its effect shows before the test
		// goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
