// Stand-in for com.salama.android.webviewutil.GradientRoundCornerButton of the Salama hybrid
// web-view framework (not served by any registry): a Button painted as a rounded rectangle with a
// top-to-bottom gradient from the colour given to setBackgroundColor.
package com.salama.android.webviewutil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.Button;

public class GradientRoundCornerButton extends Button {

    public GradientRoundCornerButton(Context context) {
        super(context);
    }

    @Override
    public void setBackgroundColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] = Math.min(1f, hsv[2] * 1.2f);
        int light = Color.HSVToColor(Color.alpha(color), hsv);
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[] {light, color});
        drawable.setCornerRadius(8 * getResources().getDisplayMetrics().density);
        setBackgroundDrawable(drawable);
    }
}
