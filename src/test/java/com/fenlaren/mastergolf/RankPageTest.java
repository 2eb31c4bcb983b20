/*
 * Seeds the test backend with two users' rounds, opens the leaderboard from the home screen
 * through the web bridge, and checks both the URL the leaderboard's web view loads and the HTML
 * the backend serves there. A tapped link must then replace the leaderboard fragment with a new
 * one loading that link.
 */
package com.fenlaren.mastergolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.fenlaren.mastergolf.data.Sync.SyncCard;
import com.fenlaren.mastergolf.data.Sync.SyncCardDetail;
import com.fenlaren.mastergolf.service.LoginService;
import com.salama.android.util.http.HttpClientUtil;
import com.salama.android.webviewutil.CommonWebViewController;

import backend.BackendState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The leaderboard opened from the home screen is the backend's page, ranking users by their uploaded rounds. */
@RunWith(RobolectricTestRunner.class)
public class RankPageTest extends JobTestCase {
	/** An uploaded round of a user: one card with its holes' strokes, each hole par 4. */
	private static void uploadRound(BackendState state, String cardId, String userId, int... strokes) {
		// One SyncCard plus one SyncCardDetail per stroke count, with ids cardId-0, cardId-1 and
		// so on, all par 4, put straight into the backend's state.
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
		// User 2 scores 6 + 5 + 5 = 16 on a par of 12, which is +4; user 3 scores 4 + 4 + 3 = 11,
		// which is -1, the figure that ends the first row checked below.
		uploadRound(server.getState(), "c1", "2", 6, 5, 5);
		uploadRound(server.getState(), "c2", "3", 4, 4, 3);
		// The leaderboard URL carries the logged-in user's auth ticket, so the ticket is read
		// before the page opens.
		String ticket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();

		UserCenterActivity home = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		final CommonWebViewController homePage = (CommonWebViewController) home.getBaseViewController();
		bridge(home, "openRank", "[]");
		FragmentManager fm = home.getSupportFragmentManager();
		// Polls up to 100 times, advancing the main looper 100 ms each time, until the page's
		// container holds the leaderboard fragment.
		for (int i = 0; i < 100 && !(fm.findFragmentById(homePage.getViewContainerId()) instanceof RankViewController); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		RankViewController rank = (RankViewController) fm.findFragmentById(homePage.getViewContainerId());

		String url = shadowOf(rank.getWebView()).getLastLoadedUrl();
		assertEquals(server.getOrigin() + "/golfWS/userRank.html?authTicket=" + ticket, url);
		// The shadow web view only records the URL, so the page is fetched from the backend
		// directly to check its rows.
		String html = HttpClientUtil.doGet(url, null, null);
		assertTrue(html, html.contains("<tr><td>1</td><td>李教练</td><td>1</td><td>-1</td>"));
		assertTrue(html, html.contains("<tr class=\"me\"><td>2</td><td>王小明</td>"));

		// A link tapped on the leaderboard opens its own page over it.
		String link = server.getOrigin() + "/golfWS/userRank.html?authTicket=" + ticket + "&page=2";
		// The page is reported finished first, as after a real load; shouldOverrideUrlLoading
		// returning true means the controller takes the link itself instead of the web view.
		shadowOf(rank.getWebView()).getWebViewClient().onPageFinished(rank.getWebView(), url);
		assertTrue(shadowOf(rank.getWebView()).getWebViewClient().shouldOverrideUrlLoading(rank.getWebView(), link));
		// Waits until another fragment replaces the leaderboard in the same container.
		for (int i = 0; i < 100 && fm.findFragmentById(homePage.getViewContainerId()) == rank; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		RankViewController linked = (RankViewController) fm.findFragmentById(homePage.getViewContainerId());
		assertEquals(link, shadowOf(linked.getWebView()).getLastLoadedUrl());
	}
}
