/*
 * Builds and manages the children of a navigation bar ViewGroup. It tracks one view each for a
 * centre, left and right slot, and offers static factories for a centred title TextView and for
 * left or right buttons made from an image or a text. initDefaultLayout sizes and colours the bar
 * from NavigationBarLayoutSetting and clears it. It then adds a title and, when the activity's
 * fragment back stack is not empty, a left wrapper holding an image button. The setters swap one
 * slot at a time against the fields this instance holds, so the same bar should be passed to every
 * call.
 */
package com.fenlaren.mastergolf.CommonView;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.util.SdkCompatibleUtil;

public class NavigationBarLayoutHelper {
    
    public NavigationBarLayoutHelper(
            ) {
    }
    
    // ------------------------------------------------------------ 
    // interface
    // ------------------------------------------------------------
    
    public View getCenterView() {
        return _centerView;
    }
    
    /**
     * Swaps the centre slot: any previous view is removed from navigationBar before the new one is
     * added, and passing null just empties the slot. removeView is called only on the bar given
     * here, so it must be the bar the old view was added to.
     */
    public void setCenterView(ViewGroup navigationBar, View centerView) {
        if (_centerView != null) {
            navigationBar.removeView(_centerView);
        }
        _centerView = centerView;
        if (_centerView != null) {
            navigationBar.addView(_centerView);
        }
    }
    
    public View getLeftView() {
        return _leftView;
    }
    
    /**
     * Same swap as setCenterView, for the left slot.
     */
    public void setLeftView(ViewGroup navigationBar, View leftView) {
        if (_leftView != null) {
            navigationBar.removeView(_leftView);
        }
        _leftView = leftView;
        if (_leftView != null) {
            navigationBar.addView(_leftView);
        }
    }
    
    public View getRightView() {
        return _rightView;
    }

    /**
     * Same swap as setCenterView, for the right slot.
     */
    public void setRightView(ViewGroup navigationBar, View rightView) {
        if (_rightView != null) {
            navigationBar.removeView(_rightView);
        }
        _rightView = rightView;
        if (_rightView != null) {
            navigationBar.addView(_rightView);
        }
    }
    
    // default layout
    public void initDefaultLayout(Fragment fragment, ViewGroup navigationBar, String title) {
        RelativeLayout.LayoutParams params
            = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    NavigationBarLayoutSetting.getBarHeight());
        
        navigationBar.setLayoutParams(params);
        navigationBar.setBackgroundColor(NavigationBarLayoutSetting.getBackGroundColor());
        // Clears every child of the bar, but the three slot fields keep their old references until
        // reassigned below or by a setter.
        removeAllViews(navigationBar);
        
        // The title view has to be stored in _centerView before setTitle, which reads that field.
        _centerView = createCenterTextView(navigationBar.getContext());
        setTitle(title);
        navigationBar.addView(_centerView);
        // A left view is built only when the hosting activity has at least one back stack entry;
        // with zero, the left slot field keeps whatever it held before.
        int backStackEntryCnt = fragment.getActivity().getSupportFragmentManager().getBackStackEntryCount();
        if(backStackEntryCnt>=1){
			Drawable btnImg = fragment.getActivity().getResources().getDrawable(R.drawable.navi_back_2x);
			int w = btnImg.getIntrinsicWidth();
	        int h = btnImg.getIntrinsicHeight();
	        h /= 2;
        	// The wrapper is as wide as the image's full intrinsic width, while the button inside
        	// is half that. For example, an 88-pixel-wide image gives an 88-pixel wrapper around a
        	// 44-pixel button.
        	_leftView = new RelativeLayout(fragment.getActivity());
        	RelativeLayout.LayoutParams params1
            = new RelativeLayout.LayoutParams(
                    w, ViewGroup.LayoutParams.WRAP_CONTENT);
	        params1.addRule(RelativeLayout.CENTER_VERTICAL);
	        params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	        _leftView.setLayoutParams(params1);
	        _leftView.setClickable(true);
			Button btn = createLeftButton(fragment.getActivity(), btnImg);
			// The button takes no clicks or focus, so touches reach the clickable wrapper; a click
			// listener therefore belongs on getLeftView(), not on the button.
			btn.setClickable(false);
			btn.setFocusable(false);  
			btn.setFocusableInTouchMode(false);
			((RelativeLayout)_leftView).addView(btn);
        	navigationBar.addView(_leftView);
        }

    }
    
    public void removeAllViews(ViewGroup navigationBar) {
        navigationBar.removeAllViews();
    }
    
    public void setTitle(String title) {
        // Only a TextView or subclass gets the text; any other centre view leaves the title
        // unchanged. _centerView must be non-null here, since its class is read unconditionally.
        if (TextView.class.isAssignableFrom(_centerView.getClass())) {
            ((TextView)_centerView).setText(title);
        }
        else {
            // do nothing
        }
    }

        
    // ------------------------------------------------------------
    // static functions
    // ------------------------------------------------------------
    
    public static TextView createCenterTextView(Context ctx) {
        // Centred in a RelativeLayout parent, sized to its text, styled from
        // NavigationBarLayoutSetting and made clickable so a caller can attach a listener to the
        // title.
        TextView textView = new TextView(ctx);
        textView.setId(MyApplication.singleton().newViewId());
        RelativeLayout.LayoutParams textLayoutParams
            = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        textLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(textLayoutParams);
        textView.setTextSize(NavigationBarLayoutSetting.getTitleFontSize());
        textView.setTextColor(NavigationBarLayoutSetting.getTitleColor());
        textView.setClickable(true);
        return textView;
    }
    
    public static Button createLeftButton(Context ctx, Drawable img) {
        Button btn = new Button(ctx);
        btn.setId(MyApplication.singleton().newViewId());
        // Image buttons take half the drawable's intrinsic size, e.g. 88×60 becomes 44×30; integer
        // division drops an odd pixel, so 45 becomes 22.
        int w = img.getIntrinsicWidth();
        int h = img.getIntrinsicHeight();
        w /= 2;
        h /= 2;
        RelativeLayout.LayoutParams btnLayoutParams
            = new RelativeLayout.LayoutParams(w, h);
        btnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnLayoutParams.leftMargin = NavigationBarLayoutSetting.getLeftMargin();
        btn.setLayoutParams(btnLayoutParams);
        SdkCompatibleUtil.setBackgroundImageOfView(btn, img);
        btn.setTextSize(NavigationBarLayoutSetting.getRightButtonTextSize());
        return btn;
    }

    /**
     * Sized to its text and painted with the bar's own background colour behind title-coloured
     * text.
     */
    public static Button createLeftButton(Context ctx, String title) {
        Button btn = new Button(ctx);
        btn.setId(MyApplication.singleton().newViewId());
        RelativeLayout.LayoutParams btnLayoutParams
            = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        btnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnLayoutParams.leftMargin = NavigationBarLayoutSetting.getLeftMargin();
        btn.setLayoutParams(btnLayoutParams);
        btn.setText(title);
        btn.setTextColor(NavigationBarLayoutSetting.getTitleColor());
        btn.setBackgroundColor(NavigationBarLayoutSetting.getBackGroundColor());
        btn.setTextSize(NavigationBarLayoutSetting.getRightButtonTextSize());
        return btn;
    }

    /**
     * Mirror of the image left button, pinned to the right edge with the right margin.
     */
    public static Button createRightButton(Context ctx, Drawable img) {
        Button btn = new Button(ctx);
        btn.setId(MyApplication.singleton().newViewId());
        int w = img.getIntrinsicWidth();
        int h = img.getIntrinsicHeight();
        w /= 2;
        h /= 2;
        RelativeLayout.LayoutParams btnLayoutParams
            = new RelativeLayout.LayoutParams(w, h);
        btnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnLayoutParams.rightMargin = NavigationBarLayoutSetting.getRightMargin();
        btn.setLayoutParams(btnLayoutParams);
        SdkCompatibleUtil.setBackgroundImageOfView(btn, img);
        btn.setTextSize(NavigationBarLayoutSetting.getRightButtonTextSize());
        return btn;
    }

    /**
     * Mirror of the text left button, pinned to the right edge.
     */
    public static Button createRightButton(Context ctx, String title) {
        Button btn = new Button(ctx);
        btn.setId(MyApplication.singleton().newViewId());
        RelativeLayout.LayoutParams btnLayoutParams
            = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        btnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        btnLayoutParams.rightMargin = NavigationBarLayoutSetting.getRightMargin();
        btn.setLayoutParams(btnLayoutParams);
        btn.setText(title);
        btn.setTextColor(NavigationBarLayoutSetting.getTitleColor());
        btn.setBackgroundColor(NavigationBarLayoutSetting.getBackGroundColor());
        btn.setTextSize(NavigationBarLayoutSetting.getRightButtonTextSize());
        return btn;
    }
    
    // ------------------------------------------------------------
    // implementation
    // ------------------------------------------------------------
       
    private View _centerView = null;
    /**
     * In the default layout this holds the RelativeLayout wrapper, not the button inside it.
     */
    private View _leftView = null;
    private View _rightView = null;
    
}
