/*
 * Checks ResourceScaleManager's screen values on a 360x640 dp xhdpi configuration, and its
 * aspect-fill sizing, which scales by the larger of the two ratios.
 */
package com.fenlaren.mastergolf.Common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.graphics.Point;

/**
 * xhdpi is 2 px per dp, so the 360 dp width is 720 px and 10 dp is 20 px. The resource scale is
 * the width in dp over 320.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ResourceScaleManagerTest {

	@Test
	public void appStartReadsTheScreen() {
		// MyApplication.onCreate has run ResourceScaleManager.init.
		assertEquals(720, ResourceScaleManager.getWindowWidth());
		assertEquals(20, ResourceScaleManager.pixFromDIP(10));
		assertEquals(360f / 320f, ResourceScaleManager.getResourceScale(), 1e-6);
	}

	@Test
	public void aspectFillCoversTheContainerKeepingTheAspect() {
		// A splash ad as LaunchActivity sizes it: the narrower image fills the width and overflows in height.
		Point tall = ResourceScaleManager.sizeByScaleAspectFill(720, 1280, 400, 800);
		// For 400x800 into 720x1280 the ratios are 1.8 for width and 1.6 for height. The larger,
		// 1.8, gives 720x1440.
		assertEquals(new Point(720, 1440), tall);
		Point wide = ResourceScaleManager.sizeByScaleAspectFill(720, 1280, 800, 400);
		// For 800x400 the ratios are 0.9 and 3.2. The larger, 3.2, gives 2560x1280.
		assertEquals(new Point(2560, 1280), wide);
		// With the container's own aspect, scaling 900x1600 by 0.8 matches 720x1280 exactly.
		assertEquals(new Point(720, 1280), ResourceScaleManager.sizeByScaleAspectFill(720, 1280, 900, 1600));
	}
}
