package com.fenlaren.mastergolf;

import android.annotation.SuppressLint;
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
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.webviewutil.CommonWebViewController;
import com.salama.android.webviewutil.TitleBar;

public class DescriptionViewController extends CommonWebViewController{
	public String getOpenPage() {
		return _openPage;
	}
	public void setOpenPage(String openPage) {
		this._openPage = openPage;
	}	
	public boolean isNeedPush() {
		return _needPush;
	}
	public void setNeedPush(boolean needPush) {
		this._needPush = needPush;
	} 
	public boolean isLocal() {
		return _isLocal;
	}
	public void setLocal(boolean isLocal) {
		this._isLocal = isLocal;
	}
	private boolean _isLocal;
	private String _openPage;
	/**
	 * True while a pushed page's first load is running; the web client clears it when the page
	 * finishes or fails, and from then on clicked links on that page are pushed again.
	 */
	private boolean _needPush;
	/**
	 * The URL actually loaded in onStart; the link-interception test checks this value, not the
	 * clicked URL.
	 */
	private String _openUrl;
	/**
	 * Created once and reused; addTitleLeftBtn detaches it before adding it again.
	 */
	protected Button _leftBtn;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
			
		createTitleBar();		
 
		return this.getContentLayout();
	}
	
	private WebViewClient _webClient = new WebViewClient(){
		public boolean shouldOverrideUrlLoading(WebView view, String url){
			boolean canOverride = false;
			if(!_openUrl.startsWith("file://") 
				&& _openUrl.startsWith("http://") 
				&& !_needPush){
				canOverride = true;
				DescriptionViewController descriptionView = new DescriptionViewController();
				descriptionView.setOpenPage(url);
				descriptionView.setLocal(false);
				// The pushed view keeps this view's title, is marked remote and has _needPush set.
				descriptionView.setTitle(getTitle());
				descriptionView.setNeedPush(true);
				pushPageView(descriptionView,true);
			}
			return canOverride;
		}
		public void onPageFinished(WebView view, String url){
			if(_needPush) _needPush = false;
			// An empty title is filled from the page's own document title once loading ends.
			if(StringUtil.isNullOrEmpty(getTitle())) {
				setTitle(view.getTitle());
			}
		}

		public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
			// Also cleared on error, so a failed first load does not leave link interception
			// switched off.
			if(_needPush) _needPush = false;
		}
	};
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onStart() {
		super.onStart();
		getWebView().getSettings().setJavaScriptEnabled(true);
		// With no _openPage, nothing is loaded and no web client is set.
		if(!StringUtil.isNullOrEmpty(_openPage)){	
			_openUrl = "";
			if(_isLocal){
				_openUrl = "file://" + _openPage;
			}else{
				_openUrl = _openPage;
			}
			getWebView().loadUrl(_openUrl);
			getWebView().setWebViewClient(_webClient);		
		}
		
		//页面启动后隐藏tabbar
		int backStackEntryCnt = this.getActivity().getSupportFragmentManager().getBackStackEntryCount();
		// One or more back stack entries mean this view was pushed on top of a tab page, so the
		// host tab bar is hidden. The host is found by comparing the activity's tab bar controller
		// name with each known controller class.
		if(backStackEntryCnt >= 1){
			if(MyViewControllerActivity.class.isAssignableFrom(this.getActivity().getClass())){
				if(((MyViewControllerActivity)this.getActivity()).getTabBarControllerName().equals(UserTabBarViewController.class.getName())){
					//UserCenter page
					UserTabBarViewController.singleton().setTabBarHidden(true);					
				}else if(((MyViewControllerActivity)this.getActivity()).getTabBarControllerName().equals(CollectTabBarViewController.class.getName())){
					CollectTabBarViewController.singleton().setTabBarHidden(true);																
				}else if(((MyViewControllerActivity)this.getActivity()).getTabBarControllerName().equals(CoachTabBarViewController.class.getName())){
					CoachTabBarViewController.singleton().setTabBarHidden(true);																
				}else if(((MyViewControllerActivity)this.getActivity()).getTabBarControllerName().equals(CourseTabBarViewController.class.getName())){
					//Course page	
					CourseTabBarViewController.singleton().setTabBarHidden(true);																
				}				
				else if(((MyViewControllerActivity)this.getActivity()).getTabBarControllerName().equals(SelectCourseTabBarViewController.class.getName())){
					SelectCourseTabBarViewController.singleton().setTabBarHidden(true);																						
				}
			}		
		}
	}		
	
	//Create title bar.
	private void createTitleBar(){	
    	//创建标题栏
		TitleBar titleBar = getTitleBarLayout(); 	
		titleBar.setBackgroundColor(NavigationBarLayoutSetting.getBackGroundColor());
		// 2*h/2 equals the bar height h, e.g. 88 gives 176/2 = 88.
		RelativeLayout.LayoutParams titleLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,2*NavigationBarLayoutSetting.getBarHeight()/2);
		titleBar.setLayoutParams(titleLayoutParam);	

		addTitleLeftBtn();
	}
	
	protected void addTitleLeftBtn(){
		TitleBar titleBar = getTitleBarLayout();
		// Removes at most one view: either the existing _leftBtn or the bar's own left button,
		// whichever the scan meets first. Adding a view that still has a parent throws in Android.
		for(int i=0; i<titleBar.getChildCount();i++){
			if(_leftBtn != null){
				if(titleBar.getChildAt(i).getId() == _leftBtn.getId()){
					titleBar.removeView(_leftBtn);
					break;
				}
			}
			if(titleBar.getLeftButton() != null){			
				if(titleBar.getChildAt(i).getId() == titleBar.getLeftButton().getId()){
					titleBar.removeView(titleBar.getLeftButton());
					break;
				}
			}
		}
		
		//创建左边的按钮
        if(_leftBtn==null){
			_leftBtn = new Button(getActivity());
			// A fresh id, so the scan above can find this button on a later call.
			_leftBtn.setId(MyApplication.singleton().newViewId());
			
			Drawable leftBtnDrawable = getActivity().getResources().getDrawable(R.drawable.navi_back_2x);
			// The drawable is shown at half its intrinsic size, e.g. 88x60 pixels gives a 44x30
			// button.
			int imgHeight = leftBtnDrawable.getIntrinsicHeight()/2;
			int imgWidth = leftBtnDrawable.getIntrinsicWidth()/2;
    		RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(imgWidth,imgHeight);
    		btnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
    		btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    		btnLayoutParams.leftMargin = 10;
			_leftBtn.setLayoutParams(btnLayoutParams);
			SdkCompatibleUtil.setBackgroundImageOfView(_leftBtn, leftBtnDrawable);//将一个Drawable设置为View的背景。
			_leftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popSelf();
				}
			});
    	}        
        titleBar.addView(_leftBtn);
    }	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();	
		
		//页面关闭时显示tabbar
		if(this.getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 1){
			if(MyViewControllerActivity.class.isAssignableFrom(this.getActivity().getClass())){
				if(((MyViewControllerActivity)this.getActivity()).getTabBarControllerName().equals(UserTabBarViewController.class.getName())
					&& ((MyViewControllerActivity)this.getActivity()).getTabIndex() == UserTabBarViewController.singleton().getSelectedTabIndex()){
					UserTabBarViewController.singleton().setTabBarHidden(false);					
				}else if(((MyViewControllerActivity)this.getActivity()).getTabBarControllerName().equals(CollectTabBarViewController.class.getName())
						&& ((MyViewControllerActivity)this.getActivity()).getTabIndex() == CollectTabBarViewController.singleton().getSelectedTabIndex()){
					CollectTabBarViewController.singleton().setTabBarHidden(false);					
				}else if(((MyViewControllerActivity)this.getActivity()).getTabBarControllerName().equals(CoachTabBarViewController.class.getName())
						&& ((MyViewControllerActivity)this.getActivity()).getTabIndex() == CoachTabBarViewController.singleton().getSelectedTabIndex()){
					CoachTabBarViewController.singleton().setTabBarHidden(false);					
				}else if(((MyViewControllerActivity)this.getActivity()).getTabBarControllerName().equals(CourseTabBarViewController.class.getName())
						&& ((MyViewControllerActivity)this.getActivity()).getTabIndex() == CourseTabBarViewController.singleton().getSelectedTabIndex()){
						CourseTabBarViewController.singleton().setTabBarHidden(false);					
				
				}else if(((MyViewControllerActivity)this.getActivity()).getTabBarControllerName().equals(SelectCourseTabBarViewController.class.getName())
						&& ((MyViewControllerActivity)this.getActivity()).getTabIndex() == SelectCourseTabBarViewController.singleton().getSelectedTabIndex()){
						SelectCourseTabBarViewController.singleton().setTabBarHidden(false);					
				}
			}		
		}
	}
}
