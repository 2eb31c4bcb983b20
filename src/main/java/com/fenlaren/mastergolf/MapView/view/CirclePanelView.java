/*
 * Builds a round control panel with a center button surrounded by a ring of five sector buttons,
 * all centered in a square three center-button widths wide. The constructor sizes everything from
 * the center image's intrinsic width. draw() then paints two translucent background discs under
 * the children. A press on the center button and a click on a sector go to the delegate given to
 * setDelegate; until one is set, no callback fires. setSectorButtonEnable finds a sector by its
 * view id, which equals its index.
 */
package com.fenlaren.mastergolf.MapView.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.fenlaren.mastergolf.Common.ResourceScaleManager;
import com.fenlaren.mastergolf.MapView.util.BitmapUtil;
import com.fenlaren.mastergolf.util.SdkCompatibleUtil;
import com.salama.android.support.ServiceSupportApplication;

import java.io.IOException;

public class CirclePanelView extends RelativeLayout {
	
	private static final String LOG_TAG = "CirclePanelView";
	
	private static final int BUTTON_HIGH_LIGHT_COLOR_R = 129;
	private static final int BUTTON_HIGH_LIGHT_COLOR_G = 142;
	private static final int BUTTON_HIGH_LIGHT_COLOR_B = 62;
	
	private CirclePanelViewDelegate _delegate = null;
	private float _radius;
	private float _innerRadius;
	private float _radius2;
	private float _centerX;
	private float _centerY;
	private int _border0Width;
	private float _border1Width;
	private int _sectorBtnCount;
	private int _back0Color;
	private int _back1Color;
	
	public CirclePanelView(Context context, String centerButtonTitle, String[] sectorButtonTitleList) throws IOException {
		super(context);
		
		//
		// 居中按钮
		//
		Drawable centerBtnImgOn = BitmapUtil.loadAssetDrawable(getContext(), "map_pannel_center_on_2x.png");
		// The pixel width is the image's intrinsic width passed through pixFromDIP and then
		// multiplied by the resource scale twice; every other size in the panel follows from this
		// value.
		int centerBtnWidth = (int)(ResourceScaleManager.pixFromDIP(centerBtnImgOn.getIntrinsicWidth()) * ResourceScaleManager.getResourceScale() *  ResourceScaleManager.getResourceScale());
		
		final int BUTTON_COUNT = 5;		//	内置扇形按钮数量
		
		// The panel is square and three center widths across: a center width of 100 gives width
		// 300, _radius 150 and a center at (150, 150).
		int width = centerBtnWidth * 3;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
		setLayoutParams(params);
		
		// A ViewGroup is skipped for its own drawing by default, so without this draw() would not
		// paint the background discs.
		setWillNotDraw(false);
		_radius = width / 2.0f;
		// The second, darker disc is 4dp smaller than the outer one, which leaves a pale rim.
		_innerRadius = _radius - ResourceScaleManager.pixFromDIP(4);
		_radius2 = _radius * _radius;
		_centerX = _radius;
		_centerY = _radius;
		// Both widths are divided by the resource scale and truncated to whole pixels, so a small
		// result can become 0.
		_border0Width = (int)(ResourceScaleManager.pixFromDIP(6) / ResourceScaleManager.getResourceScale());
		_border1Width = (int)(ResourceScaleManager.pixFromDIP(4) / ResourceScaleManager.getResourceScale());
		_sectorBtnCount = BUTTON_COUNT;
		_back0Color = Color.argb(76, 230, 230, 230);
		_back1Color = Color.argb(153, 200, 200, 200);
		int highLightColor = Color.rgb(BUTTON_HIGH_LIGHT_COLOR_R
										, BUTTON_HIGH_LIGHT_COLOR_G
										, BUTTON_HIGH_LIGHT_COLOR_B);
		
		// The state passed is state_selected, which the touch listener below sets and clears to
		// switch between the two images.
		android.graphics.drawable.Drawable btnStateImg = new TwoStateDrawable(centerBtnImgOn, 
				BitmapUtil.loadAssetDrawable(getContext(), "map_pannel_center_2x.png"), 
				android.R.attr.state_selected);
		
		//
		// center button
		//
		RoundButton _centerBtn = new RoundButton(getContext(), centerBtnWidth);		
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(centerBtnWidth, centerBtnWidth);
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		_centerBtn.setLayoutParams(params1);
		SdkCompatibleUtil.setBackgroundImageOfView(_centerBtn, btnStateImg);
		_centerBtn.setId(ServiceSupportApplication.singleton().newViewId());
		_centerBtn.setTextColor(Color.WHITE);
		_centerBtn.setTextSize(17.0f);
		_centerBtn.setText(centerButtonTitle);
		addView(_centerBtn);
		_centerBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Selected on ACTION_DOWN and cleared on ACTION_UP, when the delegate is told,
				// or on ACTION_CANCEL, when it is not.
				// Returning true keeps the gesture here so ACTION_UP arrives.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setSelected(true);
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setSelected(false);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setSelected(false);
					if (CirclePanelView.this._delegate != null) {
						CirclePanelView.this._delegate.circlePanelViewCenterBtnClick(v);
					}
				}
				
				return true; 
			}
		});
		
		// Every sector button covers the whole panel minus the outer border on both sides and is
		// centered, so the five overlap and differ only in their angles. The outer radius is 1dp
		// inside the button's half width. The inner radius adds _border1Width to the center
		// button's radius, which leaves a gap around the center button.
		int sectorBtnWidth = width - _border0Width * 2;
		float borderWidth = ResourceScaleManager.pixFromDIP(1);
		float outterRadius = (float)((sectorBtnWidth / 2.0)) - borderWidth;
		float innerRadius = centerBtnWidth / 2.0f + _border1Width;
		// With five sectors, each spans 2π/5 rad (72°).
		float angle = (float)((Math.PI * 2.0) / _sectorBtnCount);
		int sectorColor = Color.argb(153, 60, 60, 60);
		// Starting half a sector before π/2 centers sector 0 on π/2: it spans 54° to 126°, sector
		// 1 spans 126° to 198°, and so on around the circle.
		float beginInitAngle = (float)((Math.PI / 2.0) - (angle * 0.5));
		for (int i=0; i<_sectorBtnCount; ++i) {
			float startAngle = beginInitAngle + (i * angle);
			float endAngle = beginInitAngle + ((i + 1) * angle);
			SectorButton sectorBtnTmp = new SectorButton(getContext(), sectorBtnWidth, innerRadius, outterRadius
					, startAngle, endAngle, borderWidth);
			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(sectorBtnWidth, sectorBtnWidth);
			params2.addRule(RelativeLayout.CENTER_IN_PARENT);
			sectorBtnTmp.setLayoutParams(params2);			
			// The id equals the index 0..4, which is how setSectorButtonEnable finds the button.
			sectorBtnTmp.setId(i);
			sectorBtnTmp.setSectorIndex(i);
			sectorBtnTmp.setSectorColor(sectorColor);
			sectorBtnTmp.setSectorHighLightedColor(highLightColor);
			sectorBtnTmp.setTextSize(15.0f);
			sectorBtnTmp.setTextColor(Color.WHITE);
			// The list needs at least five titles, or this throws ArrayIndexOutOfBoundsException.
			sectorBtnTmp.setText(sectorButtonTitleList[i]);
			
			sectorBtnTmp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CirclePanelView.this._delegate != null) {
						CirclePanelView.this._delegate.circlePanelViewSectorBtnClick(v, ((SectorButton)v).getSectorIndex());
					}
				}
			});
			addView(sectorBtnTmp);
		}
	}

	public void setDelegate(CirclePanelViewDelegate delegate) {
		_delegate = delegate;
	}
	
	/**
	 * index must be a sector index from 0 to 4. If no view has that id, findViewById returns null
	 * and the next line throws.
	 */
	public void setSectorButtonEnable(boolean enable, int index) {
		View v = findViewById(index);
		v.setEnabled(enable);
	}
	
	/**
	 * The discs are painted before super.draw so the child buttons appear on top of them.
	 */
	@Override
	public void draw(Canvas canvas) {
		Paint backPaint0 = new Paint();
		backPaint0.setColor(_back0Color);
		backPaint0.setStyle(Paint.Style.FILL);
		canvas.drawCircle(_centerX, _centerY, _radius, backPaint0);
		
		Paint backPaint1 = new Paint();
		backPaint1.setColor(_back1Color);
		backPaint1.setStyle(Paint.Style.FILL);
		canvas.drawCircle(_centerX, _centerY, _innerRadius, backPaint1);
		
		super.draw(canvas);
	}
}
