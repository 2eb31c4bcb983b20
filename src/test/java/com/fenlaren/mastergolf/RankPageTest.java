package com.fenlaren.mastergolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.fenlaren.mastergolf.data.Sync.SyncCard;
import com.fenlaren.mastergolf.data.Sync.SyncCardDetail;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.service.MyAppService;
import com.salama.android.util.http.HttpClientUtil;
import com.salama.android.webviewutil.BaseWebViewController;
import com.salama.android.webviewutil.CommonWebViewController;

import backend.BackendServer;
import backend.BackendState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The leaderboard opened from the home screen is the backend's page, ranking users by their uploaded rounds. */
@RunWith(RobolectricTestRunner.class)
public class RankPageTest {
	private BackendServer backend;

	@Before
	public void setUp() throws Exception {
		backend = BackendServer.start(0);
		System.setProperty("ws.server", backend.getOrigin());
		MyAppService.singleton().initApp();
	}

	@After
	public void tearDown() {
		LoginService.singleton().setCurrentLoginUser(null);
		System.clearProperty("ws.server");
		backend.stop();
	}

	/** An uploaded round of a user: one card with its holes' strokes, each hole par 4. */
	private static void uploadRound(BackendState state, String cardId, String userId, int... strokes) {
		SyncCard card = new SyncCard();
		card.setCardId(cardId);
		card.setPlayerId(userId);
		state.list(SyncCard.class).add(card);
		for (int i = 0; i < strokes.length; i++) {
			SyncCardDetail hole = new SyncCardDetail();
			hole.setCardDetailId(cardId + "-" + i);
			hole.setCardId(cardId);
			hole.setPar(4);
			hole.setAwry(strokes[i]);
			state.list(SyncCardDetail.class).add(hole);
		}
	}

	@Test
	public void leaderboardFromHomeScreenRanksUsersByTheirRounds() throws Exception {
		uploadRound(backend.getState(), "c1", "2", 6, 5, 5);
		uploadRound(backend.getState(), "c2", "3", 4, 4, 3);
		String ticket = LoginService.singleton().loginWithLoginId("golfer@sample-host.example",
				"e10adc3949ba59abbe56e057f20f883e", System.currentTimeMillis()).getAuthTicket();

		UserCenterActivity home = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		final CommonWebViewController homePage = (CommonWebViewController) home.getBaseViewController();
		final BaseWebViewController.NativeBridge bridge = (BaseWebViewController.NativeBridge)
				shadowOf(homePage.getWebView()).getJavascriptInterface("nativeBridge");
		Thread pageCall = new Thread(new Runnable() {
			public void run() {
				bridge.invoke("thisView", "openRank", "[]");
			}
		});
		pageCall.start();
		pageCall.join();
		FragmentManager fm = home.getSupportFragmentManager();
		for (int i = 0; i < 100 && !(fm.findFragmentById(homePage.getViewContainerId()) instanceof RankViewController); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		RankViewController rank = (RankViewController) fm.findFragmentById(homePage.getViewContainerId());

		String url = shadowOf(rank.getWebView()).getLastLoadedUrl();
		assertEquals(backend.getOrigin() + "/golfWS/userRank.html?authTicket=" + ticket, url);
		String html = HttpClientUtil.doGet(url, null, null);
		assertTrue(html, html.contains("<tr><td>1</td><td>李教练</td><td>1</td><td>-1</td>"));
		assertTrue(html, html.contains("<tr class=\"me\"><td>2</td><td>王小明</td>"));
	}
}
