/*
 * Launches LaunchActivity itself, since startApp does nothing, and reads the intent of the screen
 * the launch starts. nextScreenOfALaunch advances the UI thread in 100 ms steps until that intent
 * appears, and each test then builds that screen from it. The first-launch flag stays set across
 * launches in one test, so a second launch after the first one behaves as a later launch.
 */
package com.fenlaren.mastergolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fenlaren.mastergolf.ViewService.RetrievePwdViewService;
import com.fenlaren.mastergolf.ViewService.UserLoginViewService;
import com.fenlaren.mastergolf.service.LoginService;
import com.salama.android.support.UserDefaults;
import com.salama.android.webcore.WebManager;
import com.salama.android.webviewutil.BaseViewControllerActivity;

/** The first-launch flag in UserDefaults: help on the first launch only; a later launch without a login shows the login page. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest extends JobTestCase {

	/** Nothing started: the launch starts the app. */
	@Override
	protected void startApp() {
	}

	/**
	 * The first launch leaves the flag set, so the second launch in the same test no longer goes
	 * to help.
	 */
	@Test
	public void helpIsShownOnTheFirstLaunchAndNotAfterARestart() throws Exception {
		assertEquals(HSlideShowViewController.class.getName(), nextScreenOfALaunch().getComponent().getClassName());
		assertNotEquals(HSlideShowViewController.class.getName(), nextScreenOfALaunch().getComponent().getClassName());
	}

	@Test
	public void tapOnTheLastHelpSlideLeavesHelpAfterASlightBackwardDragOnTheFourth() throws Exception {
		HSlideShowViewController help = Robolectric.buildActivity(HSlideShowViewController.class, nextScreenOfALaunch()).setup().visible().get();
		// The pager is the first child of the help layout under the content frame.
		ViewPager slides = (ViewPager) ((ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		// The slide at index 3 is the fourth; no animation, so the page changes at once.
		slides.setCurrentItem(3, false);
		shadowOf(Looper.getMainLooper()).idle();
		// Dragging 10 px one way and 10 px back ends where it began, a slight drag that leaves the
		// fourth slide in place.
		slides.beginFakeDrag();
		slides.fakeDragBy(10);
		slides.fakeDragBy(-10);
		slides.endFakeDrag();
		shadowOf(Looper.getMainLooper()).idle();
		// Index 4 is the fifth slide, the last one the test shows.
		slides.setCurrentItem(4, false);
		shadowOf(Looper.getMainLooper()).idle();
		// The pager holds its page views in no tracked order, so every held page's first child is
		// clicked, and pages with no child are skipped. The click on the last slide finishes help
		// and starts BaseViewControllerActivity.
		for (int i = 0; i < slides.getChildCount(); i++) {
			View slide = ((ViewGroup) slides.getChildAt(i)).getChildAt(0);
			if (slide != null) {
				slide.performClick();
			}
		}
		assertTrue(help.isFinishing());
		assertEquals(BaseViewControllerActivity.class.getName(), shadowOf(help).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterLaunchWithoutALoginShowsTheLoginPageWhereAForgottenPasswordIsRenewed() throws Exception {
		// A later launch with no login goes to the login page.
		UserDefaults.standardUserDefaults().setBool(true, LaunchActivity.USER_DEFAULTS_KEY_FIRST_LAUNCH);
		BaseViewControllerActivity login = Robolectric.buildActivity(BaseViewControllerActivity.class, nextScreenOfALaunch()).setup().get();
		page(login, UserLoginViewService.class);
		// The login page is the local file userLogin.html under the web root.
		assertEquals("file://" + WebManager.getWebController().getWebRootDirPath() + "/userLogin.html",
				shadowOf(top(login).getWebView()).getLastLoadedUrl());

		// retrievePwd answers "1" for the first address and "0" for the second.
		bridge(login, "gotoRetrievePwdView", "[]");
		page(login, RetrievePwdViewService.class);
		bridge(login, "retrievePwd", "[\"nobody@mail.example\",\"retrieve\"]");
		assertEquals("1", await("retrieve"));
		bridge(login, "retrievePwd", "[\"golfer@sample-host.example\",\"retrieve\"]");
		assertEquals("0", await("retrieve"));
		// The old password is gone: the new one went by mail.
		assertNotEquals("0", LoginService.singleton().loginWithLoginId("golfer@sample-host.example",
				"e10adc3949ba59abbe56e057f20f883e", System.currentTimeMillis()).getReturnCode());
		// Popping the retrieve page brings the login page back on top.
		bridge(login, "popSelfView", "[]");
		page(login, UserLoginViewService.class);
	}

	/** Starts LaunchActivity and runs the UI thread (its clock 100 ms a round) until it starts the next screen. */
	private static Intent nextScreenOfALaunch() throws Exception {
		// Wall-clock deadline of 15 s. Each round advances the UI clock 100 ms, and the 10 ms
		// sleep gives background threads time to run. The method returns null if no screen has
		// started by the deadline.
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		long deadline = System.currentTimeMillis() + 15000;
		Intent next = null;
		while (next == null && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			next = shadowOf(launch).getNextStartedActivity();
			Thread.sleep(10);
		}
		return next;
	}
}
