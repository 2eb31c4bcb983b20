/*
 * A clickable two-row title: a small top title above a row that holds the main title and an icon
 * button. The view's selected state is passed straight to the icon button, so setSelected,
 * isSelected and the right-icon-status methods all share one flag, which the icon's two-state
 * background shows. setOnClickListener puts the same listener on the container and on all three
 * children, so a tap anywhere reaches it.
 */
package com.fenlaren.mastergolf.MapView.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenlaren.mastergolf.Common.ResourceScaleManager;
import com.fenlaren.mastergolf.MapView.util.BitmapUtil;
import com.fenlaren.mastergolf.util.SdkCompatibleUtil;
import com.salama.android.support.ServiceSupportApplication;
import com.salama.android.util.SSLog;

import java.io.IOException;

public class MapNaviTitleView extends LinearLayout {

	private TextView _topTitleLabel;
	private TextView _titleLabel;
	private Button _rightIcon;

	public boolean isRightIconOnStatus() {
		return isSelected();
	}

	public void setRightIconOnStatus(boolean rightIconOnStatus) {
		setSelected(rightIconOnStatus);
	}
	
	public void setTopTitle(String topTitle) {
		_topTitleLabel.setText(topTitle);
	}
	
	public void setTitle(String title) {
		_titleLabel.setText(title);
	}
	
	@Override
	public void setSelected(boolean selected) {
		_rightIcon.setSelected(selected);
	}

	@Override
	public boolean isSelected() {
		return _rightIcon.isSelected();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_UP is only logged. Because the view is clickable, the super call still handles
		// the tap.
		if (event.getAction() == MotionEvent.ACTION_UP) {			
			SSLog.d("MapNaviTitleView", "onTouchEvent() ACTION_UP");
		}
		return super.onTouchEvent(event);
	}
	
	public MapNaviTitleView(Context context) throws IOException {
		super(context);
		
		initUIObjs();
	}

	private void initUIObjs() throws IOException {
		setClickable(true);
		setOrientation(LinearLayout.VERTICAL);
		// With a weight sum of 1, leftover height is split 45/55 between the top label and the
		// bottom row.
		setWeightSum(1);
		_topTitleLabel = new TextView(getContext());
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutparams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		layoutparams.weight = 0.45f;
		_topTitleLabel.setLayoutParams(layoutparams);
		_topTitleLabel.setTextColor(Color.rgb(230, 230, 230));
		_topTitleLabel.setTextSize(14.0f);
		addView(_topTitleLabel);

		LinearLayout bottomLayout = new LinearLayout(getContext());
		bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams layoutparams1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutparams1.gravity = Gravity.CENTER;
		layoutparams1.weight = 0.55f;
		bottomLayout.setLayoutParams(layoutparams1);

		android.graphics.drawable.Drawable selectedImg = BitmapUtil.loadAssetDrawable(getContext(), "map_select_on_2x.png");
		android.graphics.drawable.Drawable bgImg = new TwoStateDrawable(
				selectedImg,
				BitmapUtil.loadAssetDrawable(getContext(), "map_select_2x.png"), android.R.attr.state_selected);

		_titleLabel = new TextView(getContext());
		_titleLabel.setId(ServiceSupportApplication.singleton().newViewId());
		LinearLayout.LayoutParams layoutparams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutparams2.gravity = Gravity.CENTER;
		_titleLabel.setLayoutParams(layoutparams2);
		_titleLabel.setTextColor(Color.WHITE);
		_titleLabel.setTextSize(20.0f);
		bottomLayout.addView(_titleLabel);

		// The icon scale is the resource scale to the fifth power: 0.9 gives about 0.59.
		float iconScale = (float) Math.pow(ResourceScaleManager.getResourceScale(), 5);
		_rightIcon = new Button(getContext());
		// Both sides come from the selected image's intrinsic height, so the button is always
		// square.
		LinearLayout.LayoutParams layoutparams3 = new LinearLayout.LayoutParams(
				(int) (ResourceScaleManager.pixFromDIP(selectedImg.getIntrinsicHeight()) * iconScale),
				(int) (ResourceScaleManager.pixFromDIP(selectedImg.getIntrinsicHeight()) * iconScale));
		layoutparams3.setMargins(ResourceScaleManager.pixFromDIP(2), ResourceScaleManager.pixFromDIP(2), 0, 0);
		layoutparams3.gravity = Gravity.CENTER;
		_rightIcon.setLayoutParams(layoutparams3);
		SdkCompatibleUtil.setBackgroundImageOfView(_rightIcon, bgImg);
		bottomLayout.addView(_rightIcon);

		addView(bottomLayout);
	}

	@Override
	public void setOnClickListener(View.OnClickListener l) {
		// Buttons consume their own taps, and setting a listener makes the labels clickable too,
		// so each child needs the listener or taps on it would miss the container's.
		super.setOnClickListener(l);
		_topTitleLabel.setOnClickListener(l);
		_titleLabel.setOnClickListener(l);
		_rightIcon.setOnClickListener(l);
	}
}
