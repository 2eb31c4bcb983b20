/*
 * Wraps two Android calls whose form varies by API level or by layout timing: setting a view's
 * background and measuring the window's usable area. A width shortcut is built on the second.
 */
package com.fenlaren.mastergolf.util;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;

/**
 * Calls whose form depends on the Android version.
 */
public class SdkCompatibleUtil {

	@SuppressWarnings("deprecation")
	public static void setBackgroundImageOfView(View view, Drawable drawable) {
		// setBackground exists from API 16 on. Older versions only have setBackgroundDrawable,
		// whose deprecation warning the annotation suppresses.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}

	/** Size of the window area below the status bar. */
	public static Point getWindowContentSize(Activity activity) {
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// The visible frame is empty before the window is laid out. In that case the display size
		// from the window manager is returned instead, which is not reduced by the status bar.
		if (frame.width() <= 0 || frame.height() <= 0) {
			Point size = new Point();
			activity.getWindowManager().getDefaultDisplay().getSize(size);
			return size;
		}
		return new Point(frame.width(), frame.height());
	}

	public static int getWindowContentWidth(Activity activity) {
		return getWindowContentSize(activity).x;
	}
}
