package com.fenlaren.mastergolf.Common;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen metrics, read once in MyApplication.onCreate. The resource scale is the window width in
 * dip over the 320 dip width the images were drawn for.
 */
public class ResourceScaleManager {
	private static final float BASE_WIDTH_DIP = 320f;

	private static float _density = 1f;
	private static float _scaledDensity = 1f;
	private static int _windowWidth = 0;
	private static float _resourceScale = 1f;

	public static void init(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		_density = dm.density;
		_scaledDensity = dm.scaledDensity;
		_windowWidth = Math.min(dm.widthPixels, dm.heightPixels);
		_resourceScale = _windowWidth / _density / BASE_WIDTH_DIP;
	}

	public static int pixFromDIP(int dip) {
		return (int) (dip * _density + 0.5f);
	}

	public static int fontSizeFromDIP(int dip) {
		return (int) (dip * _scaledDensity + 0.5f);
	}

	public static float getResourceScale() {
		return _resourceScale;
	}

	public static int getWindowWidth() {
		return _windowWidth;
	}

	/**
	 * Size of an image scaled, aspect kept, until it covers the whole container; one side fits and
	 * the other may overflow.
	 */
	public static Point sizeByScaleAspectFill(int containerWidth, int containerHeight, int imgWidth, int imgHeight) {
		float scale = Math.max((float) containerWidth / imgWidth, (float) containerHeight / imgHeight);
		return new Point(Math.round(imgWidth * scale), Math.round(imgHeight * scale));
	}
}
