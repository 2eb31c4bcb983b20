/*
 * Builds a temporary course map package, a 200 x 400 picture of coloured boxes and a text file
 * tying four picture pixels to latitude and longitude, loads it and pushes the map scene onto the
 * shared cocos2d Director inside a Robolectric activity. The tests read the LocatingMap layer that
 * scene holds: its sizes and tee in virtual pixels (half the picture's), the colour lookup on the
 * scan picture, and the marker that a GPS fix moves.
 */
package com.fenlaren.mastergolf.MapView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fenlaren.mastergolf.MapView.util.LocatingMapParamUtil;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.types.CCPoint;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * A course map package (200x400 pictures, 0.5 m a picture pixel, north up) shown by the map layer.
 */
@RunWith(RobolectricTestRunner.class)
public class LocatingMapTest {
	/**
	 * Picture origin, and one degree on a sphere of the WGS84 equatorial radius: 6378137 x pi /
	 * 180, about 111319.49 m.
	 */
	private static final double LAT0 = 31.2, LNG0 = 121.4, METER_OF_DEGREE = 6378137.0 * Math.PI / 180;

	private Activity activity;
	private LocationManager locationManager;
	private LocatingMap map;

	/**
	 * Rows run south at 0.5 m each, so y = 40 is 20 m, and 20 / 111319.49 = 0.00018 degrees below
	 * LAT0.
	 */
	private static double lat(double y) {
		return LAT0 - y * 0.5 / METER_OF_DEGREE;
	}

	/**
	 * A degree of longitude shrinks by cos(LAT0), to about 95230 m at 31.2 degrees, so x = 100 (50
	 * m east) adds about 0.000525 degrees.
	 */
	private static double lng(double x) {
		return LNG0 + x * 0.5 / (METER_OF_DEGREE * Math.cos(Math.toRadians(LAT0)));
	}

	/**
	 * Fills the half-open box [left, right) x [top, bottom); a later call overwrites an earlier
	 * one, so the order of calls in enterMap decides each pixel.
	 */
	private static void rect(BufferedImage image, int color, int left, int top, int right, int bottom) {
		for (int x = left; x < right; x++) {
			for (int y = top; y < bottom; y++) {
				image.setRGB(x, y, color);
			}
		}
	}

	@Before
	public void enterMap() throws Exception {
		File dir = Files.createTempDirectory("map").toFile();
		BufferedImage canvas = new BufferedImage(200, 400, BufferedImage.TYPE_INT_RGB);
		rect(canvas, Color.BLUE, 0, 0, 200, 400);
		rect(canvas, Color.rgb(0, 100, 0), 20, 0, 180, 400);
		rect(canvas, Color.GREEN, 70, 80, 130, 340);
		rect(canvas, Color.RED, 80, 20, 120, 60);
		rect(canvas, Color.YELLOW, 140, 30, 170, 60);
		rect(canvas, Color.MAGENTA, 90, 350, 110, 370);
		// One picture serves as both map and scan; ImageIO writes PNG whatever the file name, so
		// each colour stays exact for the lookup.
		for (String name : new String[] {"golfmap.jpg", "golfmap_scan.jpg"}) {
			ImageIO.write(canvas, "png", new File(dir, name));
		}
		FileWriter gps = new FileWriter(new File(dir, "golfmap_gps.txt"));
		gps.write("# green, marks and tee: latitude,longitude,x,y\n");
		// Each point is written from its pixel through lat and lng, so the package's pixel-to-GPS
		// mapping agrees with the fix the GPS test builds with the same helpers.
		gps.write("green=" + lat(40) + "," + lng(100) + ",100,40\n");
		gps.write("leftMark=" + lat(200) + "," + lng(40) + ",40,200\n");
		gps.write("rightMark=" + lat(200) + "," + lng(160) + ",160,200\n");
		gps.write("tee=" + lat(360) + "," + lng(100) + ",100,360\n");
		gps.close();
		LocatingMapParam param = LocatingMapParamUtil.loadGolfMapParamWithMapImageFilePath(
				new File(dir, "golfmap.jpg").getPath(), new File(dir, "golfmap_scan.jpg").getPath(),
				new File(dir, "golfmap_green.jpg").getPath(), new File(dir, "golfmap_gps.txt").getPath());

		activity = Robolectric.buildActivity(Activity.class).setup().get();
		locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		PinchGLSurfaceView view = new PinchGLSurfaceView(activity);
		activity.setContentView(view);
		Director.sharedDirector().attachInView(view);
		Director.sharedDirector().pushScene(LocatingMap.scene(param));
		shadowOf(Looper.getMainLooper()).idle();
		map = (LocatingMap) Director.sharedDirector().runningScene().getChild(-1);
	}

	@After
	public void exitMap() {
		// The Director is shared, so a scene left pushed would carry into the next test.
		Director.sharedDirector().popScene();
	}

	private CocosNode hitLocation() {
		return map.getChild(LocatingMap.TAG_S_MAP).getChild(LocatingMap.TAG_S_HIT_LOCATION);
	}

	@Test
	public void packageGivesMapSizeAndReferencePointsInVirtualPixels() {
		LocatingMapParam param = map.getMapParam();
		assertEquals(100, param.mapWidth, 0);
		assertEquals(200, param.mapHeight, 0);
		// Tee pixel (100, 360) halves to (50, 180), just as 200 x 400 halves to 100 x 200.
		assertEquals(50, param.teePointPair.x, 0);
		assertEquals(180, param.teePointPair.y, 0);
		// the map fits the view, and the hit location starts on the tee (map sprite space, y up)
		float fit = Math.min(Director.sharedDirector().winSize().width / 100f, Director.sharedDirector().winSize().height / 200f);
		assertEquals(fit, map.getChild(LocatingMap.TAG_S_MAP).scale(), 1e-4);
		assertEquals(50, hitLocation().getPositionX(), 0.5);
		// Sprite y runs upward, so virtual 180, measured from the top, becomes 200 - 180 = 20.
		assertEquals(200 - 180, hitLocation().getPositionY(), 0.5);
	}

	/** Needs real pixels: Robolectric's native graphics (JDK 17: --add-opens java.base/java.io=ALL-UNNAMED). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void lieTypeOfAPointComesFromTheScanImageColour() {
		// Virtual points double to pixels: (50, 100) is (100, 200) in the green box, type 0; (15,
		// 100) is (30, 200) on the dark green band, 1; (77, 22) is (154, 44) in yellow, 2; (5,
		// 100) is (10, 200) on the blue border, 3.
		assertEquals(0, map.findLocationTypeByColorAtVirtualPosition(CCPoint.make(50, 100)));
		assertEquals(1, map.findLocationTypeByColorAtVirtualPosition(CCPoint.make(15, 100)));
		assertEquals(2, map.findLocationTypeByColorAtVirtualPosition(CCPoint.make(77, 22)));
		assertEquals(3, map.findLocationTypeByColorAtVirtualPosition(CCPoint.make(5, 100)));
		// A point left of the picture also gives 3, the same as the border.
		assertEquals(3, map.findLocationTypeByColorAtVirtualPosition(CCPoint.make(-5, 100)));
		// (50, 20) is pixel (100, 40) in red, type 4; (50, 180) is (100, 360) in magenta, type 5.
		assertEquals(4, map.findLocationTypeByColorAtVirtualPosition(CCPoint.make(50, 20)));
		assertEquals(5, map.findLocationTypeByColorAtVirtualPosition(CCPoint.make(50, 180)));
	}

	@Test
	public void gpsFixMovesTheHitLocation() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// Pixel (100, 240) is virtual (50, 120), which is sprite y 200 - 120 = 80.
		fix.setLatitude(lat(240));
		fix.setLongitude(lng(100));
		fix.setTime(System.currentTimeMillis());
		shadowOf(locationManager).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(50, hitLocation().getPositionX(), 0.5);
		assertEquals(200 - 120, hitLocation().getPositionY(), 0.5);
	}
}
