/*
 * Shows a web page inside a screen with a custom title bar whose only button closes the screen.
 * onCreateView sets up the web view and builds the title bar, then returns the base class's
 * content layout. onStart turns on zoom and loads _url each time the screen starts, so setUrl must
 * be called before the screen starts.
 */
package com.fenlaren.mastergolf;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutSetting;
import com.fenlaren.mastergolf.util.SdkCompatibleUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;
import com.salama.android.webviewutil.TitleBar;

public class ActionTeamCompitionViewController extends CommonWebViewController
{
	/**
	 * Loaded on every onStart; null until setUrl is called.
	 */
	private String _url;
	
	/**
	 * Installing any WebViewClient keeps link navigation inside this web view instead of handing
	 * it to another app, so this client matters even though its page-finished handler is empty.
	 */
	private WebViewClient _webClient = new WebViewClient()
	{
		@Override
		public void onPageFinished(WebView view, String url) 
		{
		}
	};
	
	public String getUrl() {
		return _url;
	}

	public void setUrl(String url) {
		_url = url;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
	
		getWebView().getSettings().setDomStorageEnabled(true);
		getWebView().getSettings().setUseWideViewPort(true);
		getWebView().getSettings().setLoadWithOverviewMode(true);
		getWebView().setWebViewClient(_webClient);
		// Returning true marks every long press as handled, so the web view's default long-press
		// behavior never runs.
		getWebView().setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
	
		createTitleBar();
		return getContentLayout();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		SSLog.d("ActionTeamCompitionViewController", "onStart");
		getWebView().getSettings().setSupportZoom(true);
		getWebView().getSettings().setBuiltInZoomControls(true);
		// This runs on every start, so coming back to the screen reloads the page from _url.
		getWebView().loadUrl(_url);
	}
	
	// /////////////////////////////////
	// // Navigation Bar
	// /////////////////////////////////
	private void createTitleBar() {
		TitleBar titleBar = this.getTitleBarLayout();
        titleBar.setBackgroundColor(NavigationBarLayoutSetting.getBackGroundColor());
		
		// The bar fills the width and takes its height from the shared navigation bar settings.
		RelativeLayout.LayoutParams titleLayoutParam = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT, NavigationBarLayoutSetting.getBarHeight() );
		titleBar.setLayoutParams(titleLayoutParam);
		
		addTitleLeftBtn();
	}
	
	protected Button _leftBtn;
	/**
	 * Removes whichever left button the title bar already holds, matched by view id, then adds
	 * _leftBtn. The button is created only once, so repeated calls reuse the same instance. The
	 * loop stops at the first match, so at most one view is removed per call.
	 */
	protected void addTitleLeftBtn() {
		TitleBar titleBar = this.getTitleBarLayout();
		
        for(int i=0;i<titleBar.getChildCount();i++) {
            if(_leftBtn != null && titleBar.getChildAt(i).getId() == _leftBtn.getId()) {
                titleBar.removeView(_leftBtn);
                break;
            } else if(titleBar.getLeftButton() != null && titleBar.getChildAt(i).getId() == titleBar.getLeftButton().getId()) {
            	titleBar.removeView(titleBar.getLeftButton());
                break;
            }
        }
		
		if(_leftBtn == null) {
			_leftBtn = new Button(getActivity());
			_leftBtn.setId(MyApplication.singleton().newViewId());
			
			Drawable leftBtnDrawable = this.getActivity().getResources().getDrawable(R.drawable.navi_back_2x);
			// The button is half the drawable's intrinsic size, for example an 88x88 image gives a
			// 44x44 button.
			int imgHeight = leftBtnDrawable.getIntrinsicHeight() / 2;
			int imgWidth  = leftBtnDrawable.getIntrinsicWidth() / 2; 
			RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
			btnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			btnLayoutParams.leftMargin = 10;
			_leftBtn.setLayoutParams(btnLayoutParams);
			SdkCompatibleUtil.setBackgroundImageOfView(this._leftBtn, leftBtnDrawable);
			
			_leftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissSelf(true);
				}
			});
		}
		titleBar.addView(_leftBtn);
	}
}
