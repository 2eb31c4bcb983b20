package com.fenlaren.mastergolf.MapView.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.salama.android.support.ServiceSupportApplication;

/**
 * Colour channels of the ARGB pixels read from the course map's scan image, and the app's bitmaps
 * by resource id.
 */
public class BitmapUtil {
	
	public static int getAlpha(int color) {
		return Color.alpha(color);
	}
	
	public static int getRed(int color) {
		return Color.red(color);
	}
	
	public static int getGreen(int color) {
		return Color.green(color);
	}
	
	public static int getBlue(int color) {
		return Color.blue(color);
	}
	
	public static Bitmap getBitmapOfResourceId(int resourceId) {
		return BitmapFactory.decodeResource(ServiceSupportApplication.singleton().getResources(), resourceId);
	}
}
