package com.fenlaren.mastergolf.CommonView;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenlaren.mastergolf.MyApplication;
import com.salama.android.webcore.BaseViewController;

/**
 * Native (non-web) controller: a content layout with the default title bar on top. Subclasses add
 * their views to _contentLayout, placed below _titleBarLayout.
 */
public class CommonViewController extends BaseViewController {
	
	protected RelativeLayout _contentLayout;
	protected RelativeLayout _titleBarLayout;
	protected NavigationBarLayoutHelper _naviBarHelper = new NavigationBarLayoutHelper();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		_contentLayout = new RelativeLayout(getActivity());
		_contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT));
		
		_titleBarLayout = new RelativeLayout(getActivity());
		_titleBarLayout.setId(MyApplication.singleton().newViewId());
		_naviBarHelper.initDefaultLayout(this, _titleBarLayout, "");
		// The back button's wrapper takes the taps (see NavigationBarLayoutHelper.initDefaultLayout).
		if (_naviBarHelper.getLeftView() != null) {
			_naviBarHelper.getLeftView().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popSelf();
				}
			});
		}
		_contentLayout.addView(_titleBarLayout);
		return _contentLayout;
	}
	
}
