/*
 * Builds a bottom-anchored menu of buttons inside a full-screen popup over an activity, and tells
 * a delegate which button was tapped once the popup closes. The constructor copies the titles and
 * installs a dismiss listener. show() resets the selection and sizes the menu from the number of
 * non-empty titles. It then stacks the title, destructive button, other buttons, cancel button and
 * a bottom spacer, and displays the popup. Every button carries its index as a string tag. The
 * shared click listener parses that tag into _buttonIndex before dismissing, so the dismiss
 * callback receives the tapped index, or CANCEL_BUTTON_INDEX when the popup closes without a tap.
 */
package com.fenlaren.mastergolf.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlaren.mastergolf.Common.ResourceScaleManager;
import com.salama.android.webviewutil.GradientRoundCornerButton;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class ActionSheet extends PopupWindow{
	/**
     * button index cancel
     */
	public static final int CANCEL_BUTTON_INDEX = -1;
	
	/**
     * button index Destructive
     */
	public static final int DESTRUCTIVE_BUTTON_INDEX = -2;
	
	/**
	 * Values are in dp; show() adds up the menu height in these units and converts the total once
	 * through ResourceScaleManager.pixFromDIP.
	 */
	private static int PRE_BTN_MENU_HEIGHT = 55; //height of each button in the menu
	private static int TOP_EMPYT_HEIGHT = 55; //space above the buttons
	private static int BUTTOM_EMPTY_HEIGHT = 20; 
	
	/**
	 * Value handed to the delegate on dismiss; show() resets it to CANCEL_BUTTON_INDEX, and the
	 * click listener overwrites it just before dismissing.
	 */
	private int _buttonIndex = CANCEL_BUTTON_INDEX;
	private Activity _activity;
	private List<String> _otherButtonTitles;
	private String _cancelButtonTitle;
	private String _destructiveButtonTitle;
	private String   _title;
	private ActionSheetDelegate _delegate;
	public ActionSheet(String title,ActionSheetDelegate delegate,String cancelButtonTitle,String destructiveButtonTitle,List<String> otherButtonTitles,Activity activity){
		super(activity);
		
		_title = title;
		_delegate = delegate;
		_cancelButtonTitle = cancelButtonTitle;
		_destructiveButtonTitle = destructiveButtonTitle;
		// Copies the caller's list so the sheet keeps the titles it was given; a null or empty
		// list becomes an empty list, so show() always has a list to size from.
		if(otherButtonTitles != null && otherButtonTitles.size()>0){
			_otherButtonTitles = new ArrayList<String>(otherButtonTitles.size());
			for(int iLoop = 0;iLoop<otherButtonTitles.size();iLoop++){
				_otherButtonTitles.add(otherButtonTitles.get(iLoop));
			}
		}else{
			_otherButtonTitles = new ArrayList<String>(0);
		}	
		_activity = activity;
		// Makes the popup's own background fully transparent, so only the layouts built in show()
		// are visible.
		super.getBackground().setAlpha(0); 
		
		// Runs on every dismissal, whether from a button or not; the delegate must be non-null or
		// this callback throws a NullPointerException.
		this.setOnDismissListener(new OnDismissListener(){

			@Override
			public void onDismiss() {
				_delegate.didDismissWithButtonIndex(ActionSheet.this, _buttonIndex);
			}});
	}
	
	private OnClickListener _btnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Every button built here is tagged with String.valueOf of an int, so the parse
			// succeeds: the third other button has tag "2" and gives 2, and cancel has tag "-1"
			// and gives -1.
			_buttonIndex = Integer.parseInt((String)v.getTag());
			// dismiss() fires the dismiss listener, so the index must already be stored at this
			// point.
			ActionSheet.this.dismiss();
		}
	};
	
	public void show(){
		// Without this reset, a reused sheet closed without a tap would report the button tapped
		// the previous time.
		_buttonIndex = CANCEL_BUTTON_INDEX;
		int screenWidth = _activity.getWindowManager().getDefaultDisplay().getWidth();
		int screenHeight = _activity.getWindowManager().getDefaultDisplay().getHeight(); 
		
		//BackGroundLayer
		RelativeLayout backGroundLayout = new RelativeLayout(_activity);
	    RelativeLayout.LayoutParams backGroundLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
	    backGroundLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM);
	    backGroundLayout.setLayoutParams(backGroundLayoutParams);
	    backGroundLayout.setBackgroundColor(Color.DKGRAY);
	    backGroundLayout.getBackground().setAlpha(0);
	    
	    //MenuLayout
	    int menuHeight = 0;
	    if(_otherButtonTitles != null)
	    	menuHeight = menuHeight + _otherButtonTitles.size();	
	    
	    if(_destructiveButtonTitle != null && !_destructiveButtonTitle.equals("")){
	    	menuHeight++;
	    }
	    if(_cancelButtonTitle != null && !_cancelButtonTitle.equals("")){
	    	menuHeight++;
	    }
	    // Example: two other titles plus a destructive and a cancel title give 4 buttons, so the
	    // height is 4*55 + 55 + 20 = 295 dp before conversion to pixels.
	    menuHeight =  menuHeight *PRE_BTN_MENU_HEIGHT + TOP_EMPYT_HEIGHT + BUTTOM_EMPTY_HEIGHT;  	   
	    menuHeight =  ResourceScaleManager.pixFromDIP(menuHeight);
	    // Keeps the menu from growing taller than the popup, which is sized to the full screen
	    // below.
	    if(menuHeight > screenHeight)
	    	menuHeight = screenHeight;
	    
	    LinearLayout menuLayout = new LinearLayout(backGroundLayout.getContext());
	    menuLayout.setOrientation(LinearLayout.VERTICAL);
	    menuLayout.setBackgroundColor(Color.GRAY);
	    // Called with the final pixel height and the screen width, after the plain gray background
	    // has been set.
	    paintMenuBackGround(menuLayout, menuHeight, screenWidth);
	    RelativeLayout.LayoutParams menuLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, menuHeight);
	    // Pins the menu to the bottom of the full-screen background layer; the rest of that layer
	    // stays transparent.
	    menuLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	    menuLayout.setLayoutParams(menuLayoutParams);
	    
	    //Title Layout
	    TextView titleView = generateActionSheetTitle(menuLayout.getContext());
	    // The title view is always added; generateActionSheetTitle marks it GONE when the title is
	    // null or empty, so it then takes no space.
	    menuLayout.addView(titleView);
	    // Button order is destructive first, then the other buttons in list order with tags
	    // 0..n-1, then cancel last.
	    if(_destructiveButtonTitle != null && !_destructiveButtonTitle.equals("")){	    	
	    	GradientRoundCornerButton btnDestructive = generateDestructiveButton(menuLayout.getContext());
	    	btnDestructive.setOnClickListener(_btnClickListener);	    
	    	menuLayout.addView(btnDestructive);
	    }
	     if(_otherButtonTitles != null && _otherButtonTitles.size()>0){
	    	for(int iLoop = 0;iLoop<_otherButtonTitles.size();iLoop++){
	    		GradientRoundCornerButton btnOther = generateOtherButton(menuLayout.getContext(),_otherButtonTitles.get(iLoop),iLoop);
	    		btnOther.setOnClickListener(_btnClickListener);
	    		menuLayout.addView(btnOther);
	    	}
	    }
	    if(_cancelButtonTitle != null && !_cancelButtonTitle.equals("")){	    	
	    	GradientRoundCornerButton btnCancel = generateCancelButton(menuLayout.getContext());
	    	btnCancel.setOnClickListener(_btnClickListener);
	    	menuLayout.addView(btnCancel);
	    }
	    
	    //bottom blank, then link with parent view
	    TextView buttomView = generateActionSheetBlank(menuLayout.getContext());
	    menuLayout.addView(buttomView);
	    backGroundLayout.addView(menuLayout,menuLayoutParams);	    
	    
		ActionSheet.this.setContentView(backGroundLayout);
		// Lets the popup take input focus away from the activity while it is showing.
		ActionSheet.this.setFocusable(true);
		
		// The popup covers the whole screen, and the menu sits at the bottom of it through the
		// ALIGN_PARENT_BOTTOM rule.
		ActionSheet.this.setWidth(screenWidth);
		ActionSheet.this.setHeight(screenHeight);
		
		View parentView = _activity.findViewById(android.R.id.content);
		// With screen-sized dimensions, centering on the content view with zero offsets places the
		// popup over the entire activity.
		ActionSheet.this.showAtLocation(parentView, Gravity.CENTER, 0, 0);
	}
	
	/**
	 * Builds a 50 dp text row with 10 dp margins above and below, showing _title in white 16sp
	 * centered text.
	 */
	protected TextView generateActionSheetTitle(Context context){
    	TextView titleView;
    	int h = ResourceScaleManager.pixFromDIP(50);
    	int w = ViewGroup.LayoutParams.MATCH_PARENT;
    	RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(w, h);
    	int marginTop = ResourceScaleManager.pixFromDIP(10);
    	int marginBottom = ResourceScaleManager.pixFromDIP(10);
        titleParams.setMargins(0, marginTop, 0, marginBottom);       
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setLayoutParams(titleParams);
        titleView.setText(_title);
        titleView.setTextSize(16);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackgroundColor(Color.TRANSPARENT);
        if(_title == null || "".equals(_title)){
        	titleView.setVisibility(android.view.View.GONE);
        }
        return titleView;
	}
	
	/**
	 * Builds an empty 10 dp spacer with 10 dp margins, added after the last button so it does not
	 * touch the screen edge.
	 */
	protected TextView generateActionSheetBlank(Context context){
    	TextView titleView;
    	int h = ResourceScaleManager.pixFromDIP(10);
    	int w = ViewGroup.LayoutParams.MATCH_PARENT;
    	RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(w, h);
    	int marginTop = ResourceScaleManager.pixFromDIP(10);
    	int marginBottom = ResourceScaleManager.pixFromDIP(10);
        titleParams.setMargins(0, marginTop, 0, marginBottom);       
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setLayoutParams(titleParams);
        titleView.setText("");
        titleView.setTextSize(16);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackgroundColor(Color.TRANSPARENT);
        return titleView;
	}

	
	/**
	 * All buttons share these parameters: each side margin is 5% of the screen width (54 px on a
	 * 1080 px screen), and top and bottom margins are 5 dp. A weight of 1 makes the buttons share
	 * the menu's leftover height equally.
	 */
	protected LinearLayout.LayoutParams getButtonLayoutParams(){
		int screenWidth = _activity.getWindowManager().getDefaultDisplay().getWidth();
		int margin = (int)(screenWidth * 0.05);
		LinearLayout.LayoutParams btnParams =   new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int marginTop = ResourceScaleManager.pixFromDIP(5);
		int marginBottom = ResourceScaleManager.pixFromDIP(5);
		btnParams.setMargins(margin, marginTop, margin, marginBottom);
		btnParams.weight = 1;
		return btnParams;
	}
	 
	/**
	 * Tagged "-1", so a tap reports CANCEL_BUTTON_INDEX, the same value reported when the sheet
	 * closes without a tap.
	 */
	protected GradientRoundCornerButton generateCancelButton(Context context){
		GradientRoundCornerButton btnCancel;
		btnCancel = new GradientRoundCornerButton(context);
		btnCancel.setLayoutParams(getButtonLayoutParams());
		btnCancel.setTextSize(16);
		btnCancel.setTextColor(Color.WHITE);
		btnCancel.setText(_cancelButtonTitle);
		btnCancel.setBackgroundColor(Color.DKGRAY);
		btnCancel.setTag(String.valueOf(CANCEL_BUTTON_INDEX));
		
    	return btnCancel;
	}
	
	/**
	 * Tagged "-2", so a tap reports DESTRUCTIVE_BUTTON_INDEX; it has a red background.
	 */
	protected GradientRoundCornerButton generateDestructiveButton(Context context){
		GradientRoundCornerButton btnDestructive;
		btnDestructive = new GradientRoundCornerButton(context);
		btnDestructive.setLayoutParams(getButtonLayoutParams());
		btnDestructive.setTextSize(16);
		btnDestructive.setTextColor(Color.WHITE);
		btnDestructive.setText(_destructiveButtonTitle);
		btnDestructive.setBackgroundColor(Color.RED);
		btnDestructive.setTag(String.valueOf(DESTRUCTIVE_BUTTON_INDEX));
	    return btnDestructive;
	}
	
	/**
	 * The tag is the title's position in _otherButtonTitles, so the delegate receives a 0-based
	 * index into that list.
	 */
	protected GradientRoundCornerButton generateOtherButton(Context context,String btnName,int tag){
		GradientRoundCornerButton btnOther;
		btnOther = new GradientRoundCornerButton(context);
		btnOther.setLayoutParams(getButtonLayoutParams());
		btnOther.setTextSize(16);
		btnOther.setTextColor(Color.BLACK);
		btnOther.setText(btnName);
		btnOther.setBackgroundColor(Color.WHITE);
		btnOther.setTag(String.valueOf(tag));
	    return btnOther;
	}
	
	/**
	 * The gradient band is 20% of the menu height, capped at 40 dp: a 600 px menu gives 120 px,
	 * reduced to pixFromDIP(40) if that is smaller. The paint shades from white to gray across
	 * that band. The method then draws the band and the layout's current background onto a new
	 * Canvas.
	 */
	protected void paintMenuBackGround(LinearLayout menuLayout,int menuHeight,int menuWidth){
		//BackGround image
	    int graduallyHeight = (int)( menuHeight * 0.2);
	    int maxHeight =  ResourceScaleManager.pixFromDIP(40);
	    if(graduallyHeight > maxHeight)
	    	graduallyHeight = maxHeight;
	    int colorFrom = Color.WHITE;
	    int colorTo = Color.GRAY;
	    Shader linearGradientShader = new LinearGradient(0,0,menuWidth, graduallyHeight, colorFrom, colorTo, Shader.TileMode.CLAMP);
	    Paint paint = new Paint();
	    paint.setShader(linearGradientShader);
	    Canvas canvas = new Canvas();
	    canvas.drawRect(new Rect(0,0,menuWidth,graduallyHeight),paint);
	    menuLayout.getBackground().draw(canvas);
	}
	
}
