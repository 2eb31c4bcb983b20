/*
 * Shows a short message as a Toast whose view is a screen-wide, 44 dp tall, semi-transparent black
 * bar with centered white text. The constructor builds that view and stores the position type. The
 * setters store offsets, and show() applies gravity and offsets before displaying, so setters take
 * effect on the next show() call. The context passed in must be an Activity, because the
 * constructor casts it to read the screen width.
 */
package com.fenlaren.mastergolf.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlaren.mastergolf.Common.ResourceScaleManager;

public class FloatingMsg{
	private Toast _toast;
	
	/**
	 * Each constant holds the Gravity value that show() passes to Toast.setGravity, placing the
	 * message at the bottom or the top of the screen.
	 */
	public enum FloatingMsgAnimationType{
		FloatingMsgAnimationTypeMoveUpFromBottom(Gravity.BOTTOM),
		FloatingMsgAnimationTypeMoveDownFromTop(Gravity.TOP);
		
		private final int value;   
	    private FloatingMsgAnimationType(int value) { 
	        this.value = value;   
	    }   
	    public int getValue() { 
	        return value;   
	    }   
	}
	private FloatingMsgAnimationType _animationType;
	
	private int _xOffset =0;
	private int _yOffset = 0;
		
	@SuppressLint("ShowToast")
	public FloatingMsg(Context context,String title,FloatingMsgAnimationType animationType){
		_toast = Toast.makeText(context, title, Toast.LENGTH_SHORT);
		int _toastWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth(); 
		int _toastHeight = ResourceScaleManager.pixFromDIP(44);
		//ui draw
		LinearLayout backGroundLayout = new LinearLayout(context);
	    LinearLayout.LayoutParams backGroundLayoutParams = new LinearLayout.LayoutParams(_toastWidth,_toastHeight);
	    backGroundLayout.setLayoutParams(backGroundLayoutParams);
	    backGroundLayout.setBackgroundColor(Color.BLACK);
	    // An alpha of 150 out of 255 leaves the black bar partly see-through.
	    backGroundLayout.getBackground().setAlpha(150);
	    
	    RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(_toastWidth, _toastHeight);
	    titleParams.setMargins(0,0,0,0);
	    titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
	    titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
	    TextView titleView = new TextView(backGroundLayout.getContext());
	    titleView.setLayoutParams(titleParams);
	    titleView.setText(title);
	    titleView.setTextSize(16);
	    titleView.setTextColor(Color.WHITE);
	    titleView.setGravity(Gravity.CENTER);
	    titleView.setBackgroundColor(Color.TRANSPARENT);
	    backGroundLayout.addView(titleView);
		_toast.setView(backGroundLayout);
		_animationType = animationType;
	}
	/**
	 * Relies on the toast's view being the LinearLayout built in the constructor, with the
	 * TextView as its first child.
	 */
	public void setTitle(String title){
		((TextView) ((LinearLayout) _toast.getView()).getChildAt(0)).setText(title);
	}
	public void setXOffset(int xOffset){
		_xOffset = xOffset;
	}
	public void setYOffset(int yOffset){
		_yOffset = yOffset;
	}
	/**
	 * The value goes straight to Toast.setDuration, which expects Toast.LENGTH_SHORT or
	 * Toast.LENGTH_LONG.
	 */
	public void showFor(int time){
		_toast.setDuration(time);
		show();
	}
	public void show(){
		// Gravity and offsets are read again on each call, so offset changes made between calls
		// apply to the next display.
		_toast.setGravity(_animationType.getValue(), _xOffset, _yOffset);
		_toast.show();
	}
}
