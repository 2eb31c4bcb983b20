/*
 * Base activity for tabbed screens that builds a custom bottom bar: a relative layout whose first
 * child is a row of equal-width text tabs, with badge labels placed over it as later children.
 * Subclasses add tabs by calling createTab from createTabItem and respond to selection in
 * tabItemSelected. Tab clicks and selectTab mark one tab as selected and pass its index to
 * setSelectedTabIndex. Each tab icon swaps images through FocusableStateDrawable when its selected
 * state changes. On resume the activity registers with UserCenterActivity and clears the sync
 * service's stop flag, and on destroy it unregisters.
 */
package com.fenlaren.mastergolf;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlaren.mastergolf.Common.ResourceScaleManager;
import com.fenlaren.mastergolf.service.SyncDataService;
import com.fenlaren.mastergolf.util.SdkCompatibleUtil;
import com.salama.android.webviewutil.EasyTabBarController;

import java.util.HashMap;

public class MyTabBarController extends EasyTabBarController {
	
	private LinearLayout _barLayout;
	private RelativeLayout _rLayout;
	public static final int TabBarHeight = 49; // TabBar height in dip
	private int _bColor;
	
	/**
	 * The tab created with this icon resource id starts out selected, so this must be set before
	 * createTabItem runs.
	 */
	protected int defaultResId;
	
	/**
	 * Maps each tab index to the last number passed to setBadge, including zero.
	 */
	protected HashMap badgeList = new HashMap();

	protected void createTabBarView() {
		// Converts 49 dip to device pixels, for example 98 px at a density of 2.
		int tabBarHeight = ResourceScaleManager.pixFromDIP(TabBarHeight);
		setTabBarHeight(tabBarHeight);

		_bColor = Color.rgb(129, 142, 62);

		_rLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams rLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		_rLayout.setLayoutParams(rLayoutParams);

		_barLayout = new LinearLayout(this);
		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, tabBarHeight);
		_barLayout.setLayoutParams(layParams);
		_barLayout.setOrientation(LinearLayout.HORIZONTAL);

		createTabItem();

		// _barLayout is added first, so it stays child 0 of _rLayout; setBadge relies on this when
		// it scans badges from index 1.
		_rLayout.addView(_barLayout);
		setTabBarView(_rLayout);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(UserCenterActivity.singleton() != null){
			UserCenterActivity.singleton().setCurrentActivity(this);
			UserCenterActivity.singleton().addRunActivity(this);
		}
		
		SyncDataService.singleton().stopSyncTask = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if(UserCenterActivity.singleton() != null){
			UserCenterActivity.singleton().removeRunActivity(this);
		}
	}
	
	protected void createTabItem() {
		// Hook for subclasses to add their tab items
	}

	// 图标资源ID，文字说明
	protected void createTab(int resId, int resOnId, String textContent) {
		Drawable img = getResources().getDrawable(resId);
		// Icons are drawn at half their natural size, so a 96x96 drawable takes 48x48. setBounds
		// is needed because setCompoundDrawables uses the bounds as they are given.
		int imgHeight = img.getIntrinsicHeight() / 2;
		int imgWidth = img.getIntrinsicWidth() / 2;

		Drawable imgOn = getResources().getDrawable(resOnId);

		FocusableStateDrawable focusableImg = new FocusableStateDrawable(
				new Drawable[] { img }, new Drawable[] { imgOn });

		focusableImg.setBounds(0, 0, imgWidth, imgHeight);

		TextView textView = new TextView(this);
		textView.setId(MyApplication.singleton().newViewId());
		LinearLayout.LayoutParams tvLayoutParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		tvLayoutParams.gravity = Gravity.CENTER;
		// Weight 1 on every tab splits the bar width equally among them.
		tvLayoutParams.weight = 1;
		textView.setLayoutParams(tvLayoutParams);
		textView.setText(textContent);
		textView.setTextColor(Color.WHITE);

		textView.setCompoundDrawables(null, focusableImg, null, null);

		textView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		textView.setFocusable(true);
		textView.setClickable(true);

		int paddingTop = ResourceScaleManager.pixFromDIP(4);
		int paddingBottom = ResourceScaleManager.pixFromDIP(1);
		int paddingBetweenImg = ResourceScaleManager.pixFromDIP(1);

		textView.setCompoundDrawablePadding(paddingBetweenImg);
		textView.setPadding(0, paddingTop, 0, paddingBottom);
		textView.setBackgroundColor(_bColor);

		if (resId == defaultResId)
			textView.setSelected(true);

		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked tab's index is its position among the bar's children, found by
				// matching view ids; every other tab is deselected.
				LinearLayout groundLayout = (LinearLayout) v.getParent();
				for (int j = 0; j < groundLayout.getChildCount(); j++) {
					TextView tv = (TextView) groundLayout.getChildAt(j);
					if (tv.getId() == v.getId()) {
						tv.setSelected(true);
						tabItemSelected(j);
						setSelectedTabIndex(j);
					} else {
						tv.setSelected(false);
					}
				}
			}
		});
		_barLayout.addView(textView);
	}

	protected void tabItemSelected(int selectedIndex) {
	}

	// 徽章：index为tab序号，number为显示的数字，为0时移除徽章
	public void setBadge(int index, int number) {
		badgeList.put(index, number);
		if (number == 0) {
			// Child 0 is the tab bar, so badge views start at index 1. Each badge carries its tab
			// index as its tag.
			for (int i = 1; i < _rLayout.getChildCount(); i++) {
				TextView tv = (TextView) _rLayout.getChildAt(i);
				if (Integer.parseInt(tv.getTag().toString()) == index) {
					_rLayout.removeView(tv);
					break;
				}
			}
		} else {
			boolean ck = false;
			for (int i = 1; i < _rLayout.getChildCount(); i++) {
				TextView tv = (TextView) _rLayout.getChildAt(i);
				if (Integer.parseInt(tv.getTag().toString()) == index) {
					ck = true;
					tv.setText(Integer.toString(number));
					break;
				}
			}
			if (!ck) {
				Drawable imgBadge = getResources().getDrawable(
						R.drawable.badge_back);
				int h = imgBadge.getIntrinsicHeight() / 2;
				int w = imgBadge.getIntrinsicWidth() / 2;
				// The badge image is drawn at half size and shifted 5 pixels down inside its view.
				imgBadge.setBounds(0, 5, w, h + 5);

				int screenWidth = getWindowManager().getDefaultDisplay()
						.getWidth();
				// Treats every tab as an equal share of the screen width and puts the badge just
				// right of the centred label. For example, a 720 px screen with 4 tabs gives 180
				// px per tab, so for index 1 with a 40 px label, left is 180 + 90 + 20 + 3 = 293.
				int barWidth = screenWidth / _barLayout.getChildCount();
				// index must be an existing tab, because its label is measured with its own paint.
				TextView tv = (TextView) _barLayout.getChildAt(index);
				float textPaddingBadge = 3f;
				int left = (int) (barWidth * index + barWidth / 2 + tv.getPaint()
						.measureText(tv.getText().toString()) / 2f + textPaddingBadge);

				TextView textView = new TextView(this);
				textView.setId(MyApplication.singleton().newViewId());
				// The tag links this badge to its tab, so later calls can update or remove it.
				textView.setTag(index);
				RelativeLayout.LayoutParams reLayoutParams = new RelativeLayout.LayoutParams(
						w, h);

				reLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				reLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				// The margins put the badge 2 pixels from the top, at the computed x offset over
				// the bar.
				reLayoutParams.setMargins(left, 2, 0, 0);
				textView.setLayoutParams(reLayoutParams);
				textView.setText(Integer.toString(number));
				textView.setTextColor(Color.WHITE);

				SdkCompatibleUtil.setBackgroundImageOfView(textView, imgBadge);

				textView.setGravity(Gravity.CENTER);

				_rLayout.addView(textView);
			}
		}
	}

	/**
	 * 选中某个tab
	 */
	public void selectTab(int tabindex) {
		// Unlike a click, this changes the selection without calling tabItemSelected. An index
		// outside the tabs deselects every tab and leaves the selected index unchanged.
		for (int j = 0; j < _barLayout.getChildCount(); j++) {
			TextView tv = (TextView) _barLayout.getChildAt(j);
			if (j == tabindex) {
				tv.setSelected(true);
				setSelectedTabIndex(j);
			} else {
				tv.setSelected(false);
			}
		}
	}

	/**
	 * 为TextView的CompoundDrawables生成选中时切换图片的Drawable
	 * 
	 */
	protected class FocusableStateDrawable extends LayerDrawable {
		Drawable[] _layers = null;
		Drawable[] _layersOn = null;

		public FocusableStateDrawable(Drawable[] layers, Drawable[] layersOn) {
			super(layers);
			_layers = layers;
			_layersOn = layersOn;
		}

		@Override
		protected boolean onStateChange(int[] states) {
			// Swaps the drawable of the single layer. The loop stops on the selected image if any
			// state is state_selected and ends on the normal image otherwise. An empty state array
			// leaves the current image in place.
			int id = super.getId(0);
			for (int i : states) {
				if (i == android.R.attr.state_selected) {
					super.setDrawableByLayerId(id, _layersOn[0]);
					break;
				} else {
					super.setDrawableByLayerId(id, _layers[0]);
					continue;
				}
			}
			return super.onStateChange(states);
		}

		@Override
		public boolean isStateful() {
			// Returning true makes the view pass its state changes to this drawable, which
			// onStateChange depends on.
			return true;
		}

	}
}
