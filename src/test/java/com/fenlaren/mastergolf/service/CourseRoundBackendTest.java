/*
 * Checks that downloading a course map through CourseDownloadProgressManagerService takes points
 * from the logged-in golfer (user 2) in the backend replacement's state, and is refused when the
 * balance is too low. Each download ends in a DownloadFailed or DownloadSucceed notification
 * carrying the course id, which await waits for.
 */
package com.fenlaren.mastergolf.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fenlaren.mastergolf.data.DB.UserUsageInfo;
import com.salama.android.webcore.WebManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** Course map downloads and their points against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class CourseRoundBackendTest extends BackendTestCase {

	/**
	 * Reads user 2's balance straight from the server state's UserUsageInfo rows, giving 0 when
	 * the state has no row for that user.
	 */
	private double points() {
		for (UserUsageInfo u : server.getState().list(UserUsageInfo.class)) {
			if (u.getUserId().equals("2")) {
				return u.getAppPointCurrentAmount();
			}
		}
		return 0;
	}

	@Test
	public void mapDownloadChargesPointsAndIsRefusedWithoutEnough() throws Exception {
		server.addPointsForTest("2", 500);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String mapDir = WebManager.getWebController().getWebRootDirPath() + "/map/";

		new CourseDownloadProgressManagerService(activity, "102", "1");
		assertEquals("102", await("DownloadFailed"));
		// The refused download leaves the 500 points untouched and creates no map directory.
		assertEquals(500, points(), 0);
		assertFalse(new File(mapDir + "102").exists());

		new CourseDownloadProgressManagerService(activity, "101", "1");
		assertEquals("101", await("DownloadSucceed"));
		// From 500 down to 200, so the map of course 101 cost 300 points.
		assertEquals(200, points(), 0);
		assertTrue(new File(mapDir + "101/101B09/golfmap_gps.txt").isFile());
	}
}
