/*
 * Web-view page with a back button and, unless the user is a visitor, a share button in its title
 * bar. On start it loads _openPage (as a file path when local, otherwise as a URL), hides the
 * owning tab bar when the fragment back stack is non-empty, and re-registers a share listener.
 * Destroying the view shows the tab bar again when its tab is selected. On a remote page with no
 * pending push, each link the page follows opens in a newly pushed RankViewController instead.
 * Sharing snapshots the web view's drawing cache, and a share completion code of 200 reports a
 * point task to the web service.
 */
package com.fenlaren.mastergolf;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutSetting;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.SdkCompatibleUtil;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;
import com.salama.android.webviewutil.TitleBar;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;

public class RankViewController extends CommonWebViewController {

	private static final String LOG_TAG = "RankViewController";
	
		
	/**
	 * Page to open: a file path when _isLocal is true, otherwise a full URL.
	 */
	private String _openPage;
	/**
	 * True while a pushed controller is loading its first page. It stops that load from being
	 * intercepted and pushed again, and it is cleared when loading finishes or fails so later link
	 * taps do push.
	 */
	private boolean _needPush;
	private boolean _isLocal;
	
	/**
	 * URL actually loaded in onStart; shouldOverrideUrlLoading checks its scheme.
	 */
	private String _openUrl;
	
	
	/**
	 * Kept across title bar rebuilds, so each is created once and re-added.
	 */
	protected Button _leftBtn;
	protected Button _rightBtn;
	
	
	
	/**
	 * Share controller and listener; onStart replaces them after unregistering the previous
	 * listener, so only one listener stays registered.
	 */
	private UMSocialService mController;
	private SocializeListeners.SnsPostListener mSnsListener;
	
	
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

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { 
		super.onCreateView(inflater, container, savedInstanceState);
		
		createTitleBar();
		
		return this.getContentLayout();
	}
	
	
	@Override
	@SuppressLint("SetJavaScriptEnabled")
	public void onStart() {
	   super.onStart();
	   getWebView().getSettings().setJavaScriptEnabled(true);
	   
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
	   

	   // At least one back stack entry means this page is nested, so the host activity's tab bar
	   // is hidden. Its stored class name must equal one of the five tab bar controller class
	   // names, or nothing changes.
	   int backStackEntryCnt = this.getActivity().getSupportFragmentManager().getBackStackEntryCount();
		if (backStackEntryCnt >= 1) {
			if (MyViewControllerActivity.class.isAssignableFrom(this.getActivity().getClass())) {

				if (((MyViewControllerActivity) this.getActivity()).getTabBarControllerName().equals(UserTabBarViewController.class.getName())) {
					// 该页TabBar隐藏逻辑
					UserTabBarViewController.singleton().setTabBarHidden(true);
				} else if (((MyViewControllerActivity) this.getActivity()).getTabBarControllerName().equals(CollectTabBarViewController.class.getName())) {
					CollectTabBarViewController.singleton().setTabBarHidden(true);
				} else if (((MyViewControllerActivity) this.getActivity()).getTabBarControllerName().equals(CoachTabBarViewController.class.getName())) {
					CoachTabBarViewController.singleton().setTabBarHidden(true);
				} else if (((MyViewControllerActivity) this.getActivity()).getTabBarControllerName().equals(CourseTabBarViewController.class.getName())) {
					CourseTabBarViewController.singleton().setTabBarHidden(true);
				} else if (((MyViewControllerActivity) this.getActivity()).getTabBarControllerName().equals(SelectCourseTabBarViewController.class.getName())) {
					SelectCourseTabBarViewController.singleton().setTabBarHidden(true);
				}
			}
		}
		
	    // onStart can run several times for one instance, so the old listener is released before a
	    // new one is made.
	    if (mController != null && mSnsListener != null) {
	    	mController.unregisterListener(mSnsListener);
	    }
	    mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);		    
	    // This order is replaced by shareButtonClick before the share panel opens.
	    mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA);
	    
	    
	    mSnsListener = new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,
					SocializeEntity entity) {
				// Only the completion code is forwarded; didFinishGetUMSocialDataInViewController
				// acts only on 200.
				didFinishGetUMSocialDataInViewController(eCode);
			}
		};
		mController.registerListener(mSnsListener);
	}
	
	
	@Override
	public void onResume() { 
		super.onResume();
		
		// Drawing cache is enabled here so shareButtonClick can read the page snapshot through
		// getDrawingCache.
		getWebView().setDrawingCacheEnabled(true);
	}
	
	
	
	private void createTitleBar(){
		
		TitleBar titleBar = getTitleBarLayout();
		//设置titleBar背景色
		titleBar.setBackgroundColor(NavigationBarLayoutSetting.getBackGroundColor());
		
		//设置titleBar的布局规则
	    RelativeLayout.LayoutParams titleLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, NavigationBarLayoutSetting.getBarHeight());
	    titleBar.setLayoutParams(titleLayoutParam);
	    
	    addTitleLeftBtn();
	    
	    //判断是否为游客
	    String checkResult = LoginService.singleton().checkVistor();
	    // checkVistor returning "1" marks a visitor, who gets no share button.
	    if(!"1".equals(checkResult)){
	    	addTitleRightBtn();
	    }
		
	}
	
	
	protected void addTitleLeftBtn(){
		TitleBar titleBar = getTitleBarLayout();
		
		// Removes at most one child, whichever matches this button or the title bar's own left
		// button first, so a rebuild never leaves two back buttons.
		for (int i=0; i < titleBar.getChildCount(); i++) {
			if(_leftBtn != null && titleBar.getChildAt(i).getId() == _leftBtn.getId()){
				titleBar.removeView(_leftBtn);
				break;
			}
			else if (titleBar.getLeftButton() != null && titleBar.getChildAt(i).getId() == titleBar.getLeftButton().getId()){
				titleBar.removeView(titleBar.getLeftButton());
				break;
			}
		}
		
		if(_leftBtn == null){
			_leftBtn = new Button(this.getActivity());
			// A generated id lets the removal loop find this button on later rebuilds.
			_leftBtn.setId(MyApplication.singleton().newViewId());
			
			Drawable leftBtnDrawable = this.getActivity().getResources().getDrawable(R.drawable.navi_back_2x);
			
			// Button size is half the drawable's intrinsic size; for example, an 88x88 image gives
			// a 44x44 button, centred vertically 10 px from the left edge.
			int imgHeight = leftBtnDrawable.getIntrinsicHeight() / 2;
			int imgWidth = leftBtnDrawable.getIntrinsicWidth() / 2;
			
			RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
			btnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			btnLayoutParams.leftMargin = 10;
			_leftBtn.setLayoutParams(btnLayoutParams);
			
			SdkCompatibleUtil.setBackgroundImageOfView(_leftBtn, leftBtnDrawable);
			
			_leftBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Back pops this controller off the page stack.
					RankViewController.this.popSelf();
				}
			});
			
		}
		titleBar.addView(_leftBtn);
		
	}
	
	protected void addTitleRightBtn(){
		TitleBar titleBar = getTitleBarLayout();
		
		// Same single-removal rule as the left button, for the share button or the title bar's own
		// right button.
		for (int i=0; i < titleBar.getChildCount(); i++) {
			if(_rightBtn != null && titleBar.getChildAt(i).getId() == _rightBtn.getId()){
				titleBar.removeView(_rightBtn);
				break;
			}
			else if (titleBar.getRightButton() != null && titleBar.getChildAt(i).getId() == titleBar.getRightButton().getId()){
				titleBar.removeView(titleBar.getRightButton());
				break;
			}
		}
		
		if(_rightBtn == null){
			// Label comes from the localized text key.
			_rightBtn = NavigationBarLayoutHelper.createRightButton(this.getActivity(), SalamaAppService.singleton().getTextByKey("UserRank.navi.rightBtn.title"));
			_rightBtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					shareButtonClick();
				
				}
			});
			
		}
		
		titleBar.addView(_rightBtn);
		
	}
	
	
	@Override 
	public void onDestroyView(){
		super.onDestroyView();
		
		// Restores the tab bar only at the root page (at most one back stack entry), and only if
		// the host activity's tab index equals that controller's selected tab, so a tab that is
		// not showing does not reveal the bar.
		if (this.getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 1) {
			if (MyViewControllerActivity.class.isAssignableFrom(this.getActivity().getClass())) {

				// 该页TabBar显示逻辑
				if (((MyViewControllerActivity) this.getActivity()).getTabBarControllerName().equals(UserTabBarViewController.class.getName())
						&& ((MyViewControllerActivity) this.getActivity()).getTabIndex() == UserTabBarViewController.singleton().getSelectedTabIndex()) {
					UserTabBarViewController.singleton().setTabBarHidden(false);
				} else if (((MyViewControllerActivity) this.getActivity()).getTabBarControllerName().equals(CollectTabBarViewController.class.getName())
						&& ((MyViewControllerActivity) this.getActivity()).getTabIndex() == CollectTabBarViewController.singleton().getSelectedTabIndex()) {
					CollectTabBarViewController.singleton().setTabBarHidden(false);
				} else if (((MyViewControllerActivity) this.getActivity()).getTabBarControllerName().equals(CoachTabBarViewController.class.getName())
						&& ((MyViewControllerActivity) this.getActivity()).getTabIndex() == CoachTabBarViewController.singleton().getSelectedTabIndex()) {
					CoachTabBarViewController.singleton().setTabBarHidden(false);
				} else if (((MyViewControllerActivity) this.getActivity()).getTabBarControllerName().equals(CourseTabBarViewController.class.getName())
						&& ((MyViewControllerActivity) this.getActivity()).getTabIndex() == CourseTabBarViewController.singleton().getSelectedTabIndex()) {
					CourseTabBarViewController.singleton().setTabBarHidden(false);
				} else if (((MyViewControllerActivity) this.getActivity()).getTabBarControllerName().equals(SelectCourseTabBarViewController.class.getName())
						&& ((MyViewControllerActivity) this.getActivity()).getTabIndex() == SelectCourseTabBarViewController.singleton().getSelectedTabIndex()) {
					SelectCourseTabBarViewController.singleton().setTabBarHidden(false);
				}
			}
		}
		
		 // Releases the listener registered in onStart.
		 mController.unregisterListener(mSnsListener);
	}
	
	
	/**
	 * Installed only by onStart, after a page load starts.
	 */
	private WebViewClient _webClient = new WebViewClient() {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			boolean used = false;
			
			if(!_openUrl.startsWith("file://") && _openUrl.startsWith("http://") && !_needPush){
				RankViewController rankView = new RankViewController();
				rankView.setOpenPage(url);
				rankView.setLocal(false);
				// The pushed page inherits this title, so onPageFinished keeps it instead of using
				// the page's own title.
				rankView.setTitle(getTitle());
				rankView.setNeedPush(true);
				pushPageView(rankView, true);

				used = true;
			}
			
			return used;
		}

		
		@Override
		public void onPageFinished (WebView view, String url) {
			if(_needPush){
				_needPush = false;
			}
			
			// Falls back to the page's own title only when none was set.
			if(StringUtil.isNullOrEmpty(getTitle())){
				setTitle(view.getTitle());
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Errors also clear the flag, so a failed first load still lets later links push.
			if(_needPush){
				_needPush = false;
			}
		}

	};
	
	
	private void shareButtonClick() {
		boolean isAlreadyLogin = false;
		try {
			// A failing login check counts as not logged in, and then no share panel opens.
			isAlreadyLogin = LoginService.singleton().checkLogin(RankViewController.this);
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "shareButtonClick()", e);
		}
		if (isAlreadyLogin) {

			this.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
				        // Platform list and order are reset before every share.
				        mController.getConfig().removePlatform( SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
				        mController.getConfig().setPlatforms( SHARE_MEDIA.SINA);
				        mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
				        
				       UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(RankViewController.this.getActivity(), "YOUR_WX_APP_ID", "http://www.scoreapp.example");
				       UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(RankViewController.this.getActivity(), "YOUR_WX_APP_ID", "http://www.scoreapp.example");
				       
				       // The same page title is used for both chat and moments shares.
				       String title = getTitle();
				       
				       wxHandler.setWXTitle(title);
				       wxHandler.showCompressToast(false);
				       wxCircleHandler.setCircleTitle(title);
				       wxCircleHandler.showCompressToast(false);
				       
				       // Snapshot of the visible web view, available because the drawing cache was
				       // enabled in onResume.
				       Bitmap src = getWebView().getDrawingCache();
				       
				       int srcWidth = src.getWidth();
				       int srcHeight = src.getHeight();
				       
				       //创建一个bitmap 
				       Bitmap img = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
				       //建立对应bitmap的画布 
					   Canvas canvas = new Canvas(img);
					   // Copies the snapshot pixels into img, a new ARGB_8888 bitmap of the same
					   // size, which becomes the shared image.
					   Bitmap dstbmp = Bitmap.createBitmap(src,0, 0, srcWidth, srcHeight);
					   Rect sRect  = new  Rect(0, 0,srcWidth, srcHeight);
					   Rect dRect  = new  Rect(0, 0,srcWidth, srcHeight);
					   canvas.drawBitmap(dstbmp, sRect, dRect, null); 
					   canvas.save();
						

				       // One image object backs the chat share, the moments share and the default
				       // share media.
				       UMImage shareImg = new UMImage(RankViewController.this.getActivity(), img);
				       WeiXinShareContent weixinContent = new WeiXinShareContent(shareImg);
				       weixinContent.setTitle(title);
				       mController.setShareMedia(weixinContent);
				        
				        // 设置朋友圈分享的内容
				        CircleShareContent circleMedia = new CircleShareContent(shareImg);
				        circleMedia.setTitle(title);
				        mController.setShareMedia(circleMedia);
						
						
						mController.setShareContent("");
						mController.setShareMedia(shareImg);
						mController.openShare(RankViewController.this.getActivity(), false);
						
					} catch (Throwable e) {
						SSLog.e(LOG_TAG, "doShareWeb()", e);
					}
				}
			});

		}		
	}
	
	/**
	 * Only response code 200 sends the point-task report. The auth ticket stays empty unless the
	 * current login user is not expired. The request runs on the data service's query queue, and
	 * failures are only logged.
	 */
	private void didFinishGetUMSocialDataInViewController(int responseCode){
		if (responseCode == 200) {
			String authTicketTmp = "";
			if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
				authTicketTmp = LoginService.singleton().getCurrentLoginUser()
						.getAuthTicket();
			}
			final String authTicket = authTicketTmp;
			SalamaAppService
					.singleton()
					.getDataService()
					.getQueueForQueryWebService()
					.execute(new Runnable() {
						public void run() {
							try {
								SalamaAppService
										.singleton()
										.getDataService()
										.getWebService()
										.doGet(
												"http://ws.scoreapp.example/golfWS/cloudDataService.do",
												ServiceSupportUtil
														.newList(
																"serviceType",
																"serviceMethod",
																"authTicket"),
												ServiceSupportUtil
														.newList(
																"com.being.golf.ws.service.AppPointService",
																"doWeiboTask",
																authTicket));
							} catch (Throwable e) {
								SSLog.e(LOG_TAG,
										"didFinishGetUMSocialDataInViewController()",
										e);
							}
						}

					});
		}
	}
	
}
