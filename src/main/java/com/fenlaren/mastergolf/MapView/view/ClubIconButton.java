/*
 * A vertical widget with a title label above an icon framed by a background image. It starts
 * invisible, and setTitle shows it only when it gets a non-empty title and a non-null icon. The
 * icon view fills its frame minus a 5dp margin on every side.
 */
package com.fenlaren.mastergolf.MapView.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlaren.mastergolf.Common.ResourceScaleManager;
import com.fenlaren.mastergolf.MapView.util.BitmapUtil;
import com.fenlaren.mastergolf.util.SdkCompatibleUtil;

import java.io.IOException;

public class ClubIconButton extends LinearLayout {
	
	private TextView _titleLabel;
	private View _icon;
	private RelativeLayout _iconBG;
	
	public ClubIconButton(Context context) throws IOException {
		super(context);
		
		setOrientation(LinearLayout.VERTICAL);
		
		//
		// 标题
		//
		_titleLabel = new TextView(getContext());
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params1.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		_titleLabel.setLayoutParams(params1);
		_titleLabel.setTextColor(Color.WHITE);
		_titleLabel.setTextSize(14f);
		addView(_titleLabel);
		
		Drawable bgImg = BitmapUtil.loadAssetDrawable(getContext(), "map_club_bg_2x.png");
		// The frame size is the background image's intrinsic size passed through pixFromDIP and
		// multiplied by the resource scale twice, worked out separately for width and height.
		int w = (int) (ResourceScaleManager.pixFromDIP(bgImg.getIntrinsicWidth()) * ResourceScaleManager.getResourceScale() * ResourceScaleManager.getResourceScale());
		int h = (int) (ResourceScaleManager.pixFromDIP(bgImg.getIntrinsicHeight()) * ResourceScaleManager.getResourceScale() *  ResourceScaleManager.getResourceScale());
		
		_iconBG = new RelativeLayout(getContext());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
		params.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
		_iconBG.setLayoutParams(params);
		SdkCompatibleUtil.setBackgroundImageOfView(_iconBG, bgImg);
		addView(_iconBG);

		int margin = ResourceScaleManager.pixFromDIP(5);
		_icon = new View(getContext());
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		params2.setMargins(margin, margin, margin, margin);
		_iconBG.addView(_icon, params2);
		
		// INVISIBLE, not GONE, so the widget keeps its layout space while it shows nothing until
		// setTitle gets usable data.
		setVisibility(View.INVISIBLE);
	}
	
	public void setTitle(String title, android.graphics.drawable.Drawable icon) {
		_titleLabel.setText(title);
		
		// The title text is set even when the widget is being hidden. In that case _icon keeps
		// whatever icon background it had before.
		if (title == null || title.length() == 0 || icon == null) {
			setVisibility(View.INVISIBLE);
		} else {
			SdkCompatibleUtil.setBackgroundImageOfView(_icon, icon);		
			setVisibility(View.VISIBLE);
		}
	}
}
