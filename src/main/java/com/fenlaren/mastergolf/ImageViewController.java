/*
 * Shows one image, read from a path string, filling the content area below the title bar that
 * CommonViewController provides. The caller sets the path with setPicPath before the view is
 * created. onCreateView lets the parent build its layouts first, then adds the image view into the
 * parent's content layout.
 */
package com.fenlaren.mastergolf;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenlaren.mastergolf.CommonView.CommonViewController;

public class ImageViewController extends CommonViewController {
	String _picPath;
	String _imageType;
	ImageView _picView;

	public String getPicPath() {
		return _picPath;
	}

	public void setPicPath(String picPath) {
		this._picPath = picPath;
	}

	public String getImageType() {
		return _imageType;
	}

	public void setImageType(String imageType) {
		this._imageType = imageType;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		createImageView();
		return _contentLayout;
	}

	private void createImageView() {
		_picView = new ImageView(getActivity());
		_picView.setId(MyApplication.singleton().newViewId());
		RelativeLayout.LayoutParams ivItemParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		// _titleBarLayout must already exist with an id once super.onCreateView has returned,
		// because the image is anchored below it.
		ivItemParams.addRule(RelativeLayout.BELOW, _titleBarLayout.getId());
		_picView.setLayoutParams(ivItemParams);

		// The path is parsed as a URI string and decoded by setImageURI on the calling thread.
		Uri uri = Uri.parse(_picPath);

		_picView.setImageURI(uri);
		_contentLayout.addView(_picView);
	}

}
