package com.fenlaren.mastergolf;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentManager;

import com.fenlaren.mastergolf.service.LoginService;
import com.salama.android.webviewutil.CommonWebViewController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The leaderboard opened from the home screen is the backend's page, asked with the user's ticket. */
@RunWith(RobolectricTestRunner.class)
public class RankPageTest extends JobTestCase {
	@Test
	public void leaderboardFromHomeScreenIsTheBackendsPageForTheUsersTicket() throws Exception {
		String ticket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();

		UserCenterActivity home = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
		final CommonWebViewController homePage = (CommonWebViewController) home.getBaseViewController();
		bridge(home, "openRank", "[]");
		FragmentManager fm = home.getSupportFragmentManager();
		for (int i = 0; i < 100 && !(fm.findFragmentById(homePage.getViewContainerId()) instanceof RankViewController); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		RankViewController rank = (RankViewController) fm.findFragmentById(homePage.getViewContainerId());

		String url = shadowOf(rank.getWebView()).getLastLoadedUrl();
		assertEquals(server.getOrigin() + "/golfWS/userRank.html?authTicket=" + ticket, url);
	}
}
