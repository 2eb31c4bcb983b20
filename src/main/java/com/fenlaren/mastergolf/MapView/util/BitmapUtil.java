package com.fenlaren.mastergolf.MapView.util;

import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.salama.android.support.ServiceSupportApplication;

/**
 * Colour channels of the ARGB pixels read from the course map's scan image, the app's bitmaps
 * by resource id, and the map views' pictures from the assets.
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
	
	/** Decodes an asset picture and closes its stream. */
	public static Drawable loadAssetDrawable(Context context, String name) throws IOException {
		InputStream in = context.getAssets().open(name);
		try {
			return Drawable.createFromStream(in, name);
		} finally {
			in.close();
		}
	}
}
