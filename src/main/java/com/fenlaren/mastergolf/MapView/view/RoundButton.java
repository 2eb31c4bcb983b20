/*
 * A Button subclass whose constructor takes a width but passes only the context to Button.
 */
package com.fenlaren.mastergolf.MapView.view;

import android.content.Context;
import android.widget.Button;

/**
 * 圆形按钮
 */
public class RoundButton extends Button {
	
	public RoundButton(Context context, int width) {
		super(context);
	}

}
