package com.fenlaren.mastergolf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;

import com.fenlaren.mastergolf.service.BackendTestCase;

/** The first-launch flag in UserDefaults: help on the first launch only. */
@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest extends BackendTestCase {

	/** Nothing started: the launch starts the app. */
	@Override
	protected void startApp() {
	}

	@Test
	public void helpIsShownOnTheFirstLaunchAndNotAfterARestart() throws Exception {
		assertEquals(HSlideShowViewController.class.getName(), nextScreenOfALaunch().getComponent().getClassName());
		assertNotEquals(HSlideShowViewController.class.getName(), nextScreenOfALaunch().getComponent().getClassName());
	}

	/** Starts LaunchActivity and runs the UI thread (its clock 100 ms a round) until it starts the next screen. */
	private static Intent nextScreenOfALaunch() throws Exception {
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
