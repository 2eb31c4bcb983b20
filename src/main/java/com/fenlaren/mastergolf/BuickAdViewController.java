/*
 * Hosts a page in a web view and links it to the app's share and photo-upload features through a
 * JavaScript bridge named "BuickAd". Sharing starts at the title bar's right button, which opens a
 * two-choice sheet. The share fields come either from a chain of page callbacks or from fixed
 * defaults, and then go to the social-share service. A finished post is reported to the server.
 * Photo upload is started by the page: an action sheet opens the camera/album picker activity,
 * which answers through a local broadcast. The image is uploaded in the background, and the result
 * is passed back to the page through afterUploadPhoto. While pushed, the owning tab controller's
 * tab bar is hidden, and it is shown again when the view is destroyed.
 */
package com.fenlaren.mastergolf;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutSetting;
import com.fenlaren.mastergolf.service.BuickPhotoService;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.ActionSheet;
import com.fenlaren.mastergolf.util.ActionSheetDelegate;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.fenlaren.mastergolf.util.SdkCompatibleUtil;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.util.URLStringEncoder;
import com.salama.android.util.http.HttpClientUtil;
import com.salama.android.util.http.MultiPartFile;
import com.salama.android.webviewutil.BaseViewControllerActivity;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Web-view controller whose one-time setup in onStart is gated by _loadFlag. The share and upload
 * flows pass their state through the instance fields below rather than through parameters.
 */
public class BuickAdViewController extends CommonWebViewController {

	private static final String LOG_TAG = "BuickAdViewController";

	/**
	 * Local-broadcast action names. They are registered in onStart and handed to the picker
	 * activity as intent extras so it can report back to this controller. The receiver acts only
	 * on the select action.
	 */
	private static final String NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT = "BuickAdViewController.notificationNameForDidSelect";
	private static final String NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL = "BuickAdViewController.notificationNameForDidCancel";
	
	private String _openPage;
	/**
	 * Becomes true in onPageFinished. Until then, onStart repeats its setup on each call and
	 * shouldOverrideUrlLoading may push new screens; afterwards, every link loads in this web
	 * view.
	 */
	private boolean _loadFlag;
	
	/**
	 * When true, http links followed before the first load finishes stay in this web view instead
	 * of opening a new controller. Pushed controllers start with it set, and it is cleared once a
	 * page finishes or fails.
	 */
	private boolean _needPush;
	
	private boolean _isLocal;
	
	/**
	 * Set by the photo sheet: true for the camera choice (index 0), false for the album (index 1).
	 * When true, the picked image is also saved to the album before upload.
	 */
	private boolean _isFromCamera;
	/**
	 * Requested orientations saved before each sheet locks the screen to
	 * SCREEN_ORIENTATION_NOSENSOR; they are restored when that sheet is dismissed or the activity
	 * is destroyed.
	 */
	private int _originalOrientation;
	private int _originalShareOrientation;
	
	/**
	 * 0 posts to SHARE_MEDIA.WEIXIN and 1 to WEIXIN_CIRCLE; set by the share sheet delegate before
	 * doShareClick runs.
	 */
	private int _shareType;
	/**
	 * Group id supplied by the page's uploadPhotoForAndroid call and sent with the photo upload.
	 */
	private String _groupId;
	
	/**
	 * Share page, text, image URL and link. They are filled either by the bridge callback chain or
	 * by doShareClick's defaults, then read by shareImg; _sharePage is also sent when a finished
	 * share is reported.
	 */
	private String _sharePage;
	private String _shareContent;
	private String _shareImage;
	private String _shareUrl;

	public String getOpenPage() {
		return _openPage;
	}

	public void setOpenPage(String openPage) {
		_openPage = openPage;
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

	/**
	 * The title bar is configured after the base view is built, and the base class's content
	 * layout is returned as the fragment's view.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);


		createTitleBar();
		
		return getContentLayout();
	}
	
	/**
	 * Setup runs only while no page has finished loading. It registers the bridge, loads the page,
	 * hides the tab bar and creates the share service and its listener.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onStart() {
		super.onStart();
		

		if (!_loadFlag) {
			getWebView().getSettings().setJavaScriptEnabled(true);
			// version < 4.2
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
				getWebView().addJavascriptInterface(new WebAppInterface(), "BuickAd");
			// version >= 4.2
			} else {
				getWebView().addJavascriptInterface(new WebAppInterfaceV17(), "BuickAd");
			}
			
			// With no page to open, nothing is loaded and the custom web client is not installed.
			if (!StringUtil.isNullOrEmpty(_openPage)) {
				String url;
				if (_isLocal) {
					url = "file://" + _openPage;
				} else {
					url = _openPage;
				}
				getWebView().loadUrl(url);
				getWebView().setWebViewClient(_webClient);
			}
			
			

			// When this screen sits on top of at least one back-stack entry, the tab bar of the
			// controller named by the activity is hidden. A name that matches none of the five
			// controllers leaves every tab bar unchanged.
			int backStackEntryCnt = getActivity().getSupportFragmentManager().getBackStackEntryCount();
			if (backStackEntryCnt >= 1 && MyViewControllerActivity.class.isAssignableFrom(getActivity().getClass())) {
				if (((MyViewControllerActivity) getActivity()).getTabBarControllerName().equals(
						UserTabBarViewController.class.getName())) {
					UserTabBarViewController.singleton().setTabBarHidden(true);
				} else if (((MyViewControllerActivity) getActivity()).getTabBarControllerName().equals(
						CollectTabBarViewController.class.getName())) {
					CollectTabBarViewController.singleton().setTabBarHidden(true);
				}  else if (((MyViewControllerActivity) getActivity()).getTabBarControllerName().equals(
						CoachTabBarViewController.class.getName())) {
					CoachTabBarViewController.singleton().setTabBarHidden(true);
				}  else if (((MyViewControllerActivity) getActivity()).getTabBarControllerName().equals(
						CourseTabBarViewController.class.getName())) {
					CourseTabBarViewController.singleton().setTabBarHidden(true);
				}  else if (((MyViewControllerActivity) getActivity()).getTabBarControllerName().equals(
						SelectCourseTabBarViewController.class.getName())) {
					SelectCourseTabBarViewController.singleton().setTabBarHidden(true);
				}
			}
			
			// The post listener forwards each completion code to
			// didFinishGetUMSocialDataInViewController. It is registered here and unregistered in
			// onDestroyView.
			mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
			
			mSnsListener = new SocializeListeners.SnsPostListener() {
				
				@Override
				public void onStart() {
					
				}
				
				@Override
				public void onComplete(SHARE_MEDIA platform, int eCode,
						SocializeEntity entity) {
					didFinishGetUMSocialDataInViewController(eCode);
				}
			}; 
			mController.registerListener(mSnsListener);
		}
		
		// The receiver is registered at most once per view lifetime; onDestroyView unregisters it
		// and sets the field back to null, so a recreated view registers again.
		if (_broadcastReceiver == null) {
			IntentFilter localBroadcastIntentFilter = new IntentFilter();
			localBroadcastIntentFilter.addAction(NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
			localBroadcastIntentFilter.addAction(NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);

			_broadcastReceiver = new BuickAdReceiver();
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(_broadcastReceiver,
					localBroadcastIntentFilter);
		}
	}
	
	@Override
	public void onResume() { 
		super.onResume();
		// Enables the drawing cache so shareImg can snapshot the page when no share image URL is
		// known.
		getWebView().setDrawingCacheEnabled(true);
	}

	/**
	 * Styles the title bar, adds the back button, and adds the share button only when the visitor
	 * check does not return "1".
	 */
	private void createTitleBar() {
		TitleBar titleBar = getTitleBarLayout();
		titleBar.setBackgroundColor(NavigationBarLayoutSetting.getBackGroundColor());
		RelativeLayout.LayoutParams titleLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				NavigationBarLayoutSetting.getBarHeight());
		titleBar.setLayoutParams(titleLayoutParam);

		addTitleLeftBtn();
		
		String checkResult = LoginService.singleton().checkVistor();
		if (!"1".equals(checkResult)) {
			addTitleRightBtn();
		}
		
	}

	/**
	 * The tab bar is shown again only when this is the last back-stack entry and the activity's
	 * tab index equals the controller's selected tab. This keeps a tab bar hidden when its tab is
	 * not in front.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		if (getActivity().getSupportFragmentManager().getBackStackEntryCount() <= 1
				&& MyViewControllerActivity.class.isAssignableFrom(getActivity().getClass())) {
			if (((MyViewControllerActivity) getActivity()).getTabBarControllerName().equals(
					UserTabBarViewController.class.getName())
					&& ((MyViewControllerActivity) getActivity()).getTabIndex() == UserTabBarViewController.singleton()
							.getSelectedTabIndex()) {
				UserTabBarViewController.singleton().setTabBarHidden(false);
			} else if (((MyViewControllerActivity) getActivity()).getTabBarControllerName().equals(
					CollectTabBarViewController.class.getName())
					&& ((MyViewControllerActivity) getActivity()).getTabIndex() == CollectTabBarViewController
							.singleton().getSelectedTabIndex()) {
				CollectTabBarViewController.singleton().setTabBarHidden(false);
			} else if (((MyViewControllerActivity) getActivity()).getTabBarControllerName().equals(
					CoachTabBarViewController.class.getName())
					&& ((MyViewControllerActivity) getActivity()).getTabIndex() == CoachTabBarViewController
							.singleton().getSelectedTabIndex()) {
				CoachTabBarViewController.singleton().setTabBarHidden(false);
			} else if (((MyViewControllerActivity) getActivity()).getTabBarControllerName().equals(
					CourseTabBarViewController.class.getName())
					&& ((MyViewControllerActivity) getActivity()).getTabIndex() == CourseTabBarViewController
							.singleton().getSelectedTabIndex()) {
				CourseTabBarViewController.singleton().setTabBarHidden(false);
			} else if (((MyViewControllerActivity) getActivity()).getTabBarControllerName().equals(
					SelectCourseTabBarViewController.class.getName())
					&& ((MyViewControllerActivity) getActivity()).getTabIndex() == SelectCourseTabBarViewController
							.singleton().getSelectedTabIndex()) {
				SelectCourseTabBarViewController.singleton().setTabBarHidden(false);
			}
		}
		
		mController.unregisterListener(mSnsListener);
		
		// unregister event
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(_broadcastReceiver);
		_broadcastReceiver = null;
	}
	
	/**
	 * Back button, created once per controller and re-added on each title bar build.
	 */
	protected Button _leftBtn;

	/**
	 * Removes the first child that is either the cached button or the title bar's own left button,
	 * then adds the cached button. The loop stops after one removal because removing a child
	 * shifts the later indexes.
	 */
	protected void addTitleLeftBtn() {
		TitleBar titleBar = getTitleBarLayout();

		for (int i = 0; i < titleBar.getChildCount(); i++) {
			if (_leftBtn != null && titleBar.getChildAt(i).getId() == _leftBtn.getId()) {
				titleBar.removeView(_leftBtn);
				break;
			} else if (titleBar.getLeftButton() != null
					&& titleBar.getChildAt(i).getId() == titleBar.getLeftButton().getId()) {
				titleBar.removeView(titleBar.getLeftButton());
				break;
			}
		}
		if (_leftBtn == null) {
			_leftBtn = new Button(getActivity());
			_leftBtn.setId(MyApplication.singleton().newViewId());

			Drawable leftBtnDrawable = getActivity().getResources().getDrawable(R.drawable.navi_back_2x);
			// The drawable is drawn at half its intrinsic size: an 88x60 image gives a 44x30
			// button.
			int imgHeight = leftBtnDrawable.getIntrinsicHeight() / 2;
			int imgWidth = leftBtnDrawable.getIntrinsicWidth() / 2;
			RelativeLayout.LayoutParams btnLayoutParams = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
			btnLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			btnLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			btnLayoutParams.leftMargin=10;
			_leftBtn.setLayoutParams(btnLayoutParams);
			SdkCompatibleUtil.setBackgroundImageOfView(_leftBtn, leftBtnDrawable);
			_leftBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Back walks the web view's history first and finishes the activity only when
					// there is no page to return to.
					if (getWebView().canGoBack()) {
						getWebView().goBack();
					} else {
						getActivity().finish();
					}
				}

			});
		}
		titleBar.addView(_leftBtn);
	}


	/**
	 * Share button, created lazily with the same remove-then-add handling as the back button.
	 */
	protected Button _rightBtn;
	
	protected void addTitleRightBtn() {
		TitleBar titleBar = getTitleBarLayout();

		for (int i = 0; i < titleBar.getChildCount(); i++) {
			if (_rightBtn != null && titleBar.getChildAt(i).getId() == _rightBtn.getId()) {
				titleBar.removeView(_rightBtn);
				break;
			} else if (titleBar.getRightButton() != null
					&& titleBar.getChildAt(i).getId() == titleBar.getRightButton().getId()) {
				titleBar.removeView(titleBar.getRightButton());
				break;
			}
		}
		if (_rightBtn == null) {
			
			_rightBtn = NavigationBarLayoutHelper.createRightButton(getActivity(),
					SalamaAppService.singleton().getTextByKey("UserRank.navi.rightBtn.title"));
			_rightBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shareButtonClick();
				}

			});
		}
		titleBar.addView(_rightBtn);
	}
	
	/**
	 * A failed login check is logged and treated as not logged in, so no sheet is shown. When
	 * logged in, a two-choice share sheet is shown; index 0 and 1 map to the two share targets in
	 * BuickAdShareActionSheetDelegate.
	 */
	private void shareButtonClick() {
		boolean isAlreadyLogin = false;
		try {
			isAlreadyLogin = LoginService.singleton().checkLogin(this);
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "shareButtonClick()", e);
		}

		if (isAlreadyLogin) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					
					_actionSheetShareDelegate = new BuickAdShareActionSheetDelegate();
			        
					final ActionSheet _menu = new ActionSheet("",
							_actionSheetShareDelegate,
							null,
							SalamaAppService.singleton().getTextByKey("title.btn.cancel"),
							ServiceSupportUtil.newList(new String[]{
									SalamaAppService.singleton().getTextByKey("BuickAd.share.title.weixin"),
									SalamaAppService.singleton().getTextByKey("BuickAd.share.title.circle")
							}), getActivity());
					// If the activity is destroyed while the sheet is open, the listener dismisses
					// it and restores the saved orientation. Otherwise the delegate restores it on
					// dismissal.
					if (BaseViewControllerActivity.class.isAssignableFrom(getActivity().getClass())) {
						((BaseViewControllerActivity) getActivity()).onDestroyListener = new BaseViewControllerActivity.OnDestroyListener() {
							
							@Override
							public void onDestroy() {
								try {
									_menu.dismiss();
									
									getActivity().setRequestedOrientation(_originalShareOrientation);
								} catch (Exception e) {
									SSLog.d(LOG_TAG, "addPic()", e);
								}
							}
						};
					}
					_menu.show();
					
					// The current orientation is saved before the lock so the delegate and the
					// destroy listener can restore it.
					_originalShareOrientation = getActivity().getRequestedOrientation();
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				}
				
			});
			
		}
	}
	
	private UMSocialService mController;
	private SocializeListeners.SnsPostListener mSnsListener;
	
	/**
	 * For pages under the service prefix, the share data comes from the page. It calls the page's
	 * getSharePageForAndroid, which is expected to call the bridge method of the same name, and
	 * each bridge step asks for the next field until getShareUrlForAndroid calls shareImg. Any
	 * other page gets fixed content, a fixed image and a link that wraps the URL-encoded current
	 * address.
	 */
	private void doShareClick() {
		if (getWebView().getUrl().startsWith("http://ws.sportsapp.example/buickWs")) {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						callJavaScript("getSharePageForAndroid", null);
					} catch (Throwable e) {
						SSLog.e(LOG_TAG, "shareButtonClick()", e);
					}
				}
				
			});
		} else {
			_sharePage="link";
			_shareContent="别克挑战赛抢鲜放送，带你一同遨游现场";
			_shareImage="http://static.sportsapp.example/share_logo.jpg";
			String encodeUrl=URLStringEncoder.encodeURLString(getWebView().getUrl());
			_shareUrl="http://ws.sportsapp.example/coach/buick.link?diretion=0&page=link&bkUrl="+encodeUrl+"&entryType=1";
			shareImg();
		}
	}
	
	/**
	 * Builds and posts the share on the UI thread. Both share targets are configured with the same
	 * link, title, image and text, and only the target chosen by _shareType is posted. Any error
	 * is logged and the share is dropped.
	 */
	private void shareImg() {
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						String shareUrl=_shareUrl;
						// An empty share link falls back to a default site address.
						if (StringUtil.isNullOrEmpty(shareUrl)) {
							shareUrl="http://www.sportsapp.example";
						}
						String title=getTitle();
						
						// 添加微信平台
						UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(getActivity(), "YOUR_WEIXIN_APP_ID", shareUrl);
						
						// 支持微信朋友圈
						UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(getActivity(), "YOUR_WEIXIN_APP_ID", shareUrl);
						
						wxHandler.setWXTitle(title);
						wxHandler.showCompressToast(false);

						wxCircleHandler.setCircleTitle(title);
						wxCircleHandler.showCompressToast(false);
						UMImage shareImg=null;
						// Without an image URL, the web view's drawing cache is copied into a new
						// ARGB_8888 bitmap of the same size and used as the image. This depends on
						// the cache enabled in onResume.
						if (!StringUtil.isNullOrEmpty(_shareImage)) {
					        shareImg=new UMImage(getActivity(), _shareImage);
						} else {
							Bitmap src=getWebView().getDrawingCache(); 
							int srcWidth=src.getWidth();
							int srcHeight=src.getHeight();
							Bitmap img=Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
							Canvas canvas=new Canvas(img);
							
							Bitmap dstbmp = Bitmap.createBitmap(src,0,0, srcWidth, srcHeight);
							Rect sRect = new Rect(0,0, srcWidth, srcHeight);
							Rect dRect = new Rect(0,0,srcWidth, srcHeight);
							canvas.drawBitmap(dstbmp, sRect, dRect, null);
							canvas.save();
							shareImg=new UMImage(getActivity(), img);
						} 
				        WeiXinShareContent weixinContent=new WeiXinShareContent(shareImg);
				        weixinContent.setTitle(title);
				        weixinContent.setShareContent(_shareContent);
				        mController.setShareMedia(weixinContent);
				        CircleShareContent circleMedia=new CircleShareContent(shareImg);
				        circleMedia.setTitle(title);
				        circleMedia.setShareContent(_shareContent);
				        mController.setShareMedia(circleMedia);
				        
				        if (_shareType == 1) {
				        	mController.postShare(getActivity(),SHARE_MEDIA.WEIXIN_CIRCLE,mSnsListener);
				        } else {
				        	mController.postShare(getActivity(),SHARE_MEDIA.WEIXIN,mSnsListener);
				        }
					} catch (Throwable e) {
						SSLog.e(LOG_TAG, "doShareWeb()", e);
					}
					
				}
			});
	}
	
	
	/**
	 * Only response code 200 is reported. The auth ticket is empty when no unexpired user is
	 * logged in. The request runs on the web-service queue, and the call's result is not used.
	 */
	private void didFinishGetUMSocialDataInViewController(int responseCode) {
		if (responseCode == 200) {
			final String authTicket;

			boolean loginFlag = LoginService.singleton().isCurrentLoginUserNotExpired();

			if (loginFlag) {
				authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
			} else {
				authTicket = "";
			}

			SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {

				@Override
				public void run() {
					try {
						SalamaAppService.singleton()
								.getDataService()
								.getWebService()
								.doGet(
										"http://ws.sportsapp.example/golfWS/cloudDataService.do",
										ServiceSupportUtil.newList(new String[] { "serviceType", "serviceMethod",
												"authTicket", "sharePage" }),
										ServiceSupportUtil
												.newList(new String[] { "com.being.golf.ws.service.BuickShareService",
														"doShareTask", authTicket, _sharePage }));
					} catch (Throwable e) {
						SSLog.e(LOG_TAG, "didFinishGetUMSocialDataInViewController()", e);
					}
				}
			});
		}
	}
	
	
	
	/**
	 * Delegates are kept in fields, so each new sheet replaces the previous one.
	 */
	private BuickAdActionSheetDelegate _actionSheetDelegate;
	private BuickAdShareActionSheetDelegate _actionSheetShareDelegate;

	/**
	 * Shows the camera/album sheet with the same orientation lock and destroy handling as the
	 * share sheet. The choice is handled in BuickAdActionSheetDelegate, which opens the picker.
	 */
	public void addPic() {

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				_actionSheetDelegate = new BuickAdActionSheetDelegate();

				final ActionSheet _menu = new ActionSheet("", _actionSheetDelegate, null,
						SalamaAppService.singleton().getTextByKey("title.btn.cancel"),
						ServiceSupportUtil.newList(new String[] {
								SalamaAppService.singleton().getTextByKey("handyAlbumView.sheetForCamera.title.camera"),
								SalamaAppService.singleton().getTextByKey("handyAlbumView.sheetForCamera.title.album") }),
						getActivity());
				if (BaseViewControllerActivity.class.isAssignableFrom(getActivity().getClass())) {
					((BaseViewControllerActivity) getActivity()).onDestroyListener = new BaseViewControllerActivity.OnDestroyListener() {

						@Override
						public void onDestroy() {
							try {
								_menu.dismiss();
								getActivity().setRequestedOrientation(_originalOrientation);

							} catch (Exception e) {
								SSLog.d(LOG_TAG, "addPic()", e);
							}
						}
					};
				}
				_menu.show();
				_originalOrientation = getActivity().getRequestedOrientation();
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);

			}

		});

	}
	
	private BuickAdReceiver _broadcastReceiver = null;
	
	/**
	 * The picker's select broadcast carries the chosen file path under "result", which is passed
	 * to imagePickerHelper.
	 */
	private class BuickAdReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT)) {
				Object objInfo = MyApplication.singleton().getWrappedDataFromLocalBroadcast(intent, "result");
				String imageFilePath = (String) objInfo;
				imagePickerHelper(imageFilePath);
			}
		}
		
	}
	
	/**
	 * An empty path or a missing file reports "0" to the page at once. Otherwise a thumbnail is
	 * made on the calling thread, and the save, upload and reply run on the web-service queue. The
	 * page receives the server's reply as the picture id, or "" when the post throws.
	 */
	public void imagePickerHelper(final String imagePath) {
		if (StringUtil.isNullOrEmpty(imagePath)) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						callJavaScript("afterUploadPhoto",ServiceSupportUtil.newList(new String[]{"0"}));
					} catch (Throwable e) {
						SSLog.e(LOG_TAG, "imagePickerHelper()", e);
					}
				}
			});
			return;
		}

		final File imgFile = new File(imagePath);
		if (!imgFile.exists()) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						callJavaScript("afterUploadPhoto",ServiceSupportUtil.newList(new String[]{"0"}));
					} catch (Throwable e) {
						SSLog.e(LOG_TAG, "imagePickerHelper()", e);
					}
				}
			});
			return;
		}

		// The thumbnail path, not the original image, is what gets uploaded.
		final String thumbnailPath = BuickPhotoService.singleton().addPicture(imagePath);

		SSLog.d(LOG_TAG + ".imagePickerHelper()",
				ObjCStringFormat.stringWithFormat("thumbnailPath:%@", thumbnailPath));

		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {

			@Override
			public void run() {
				try {
					// Only camera shots are saved to the album; album picks already exist there.
					if (_isFromCamera) {
						BuickPhotoService.singleton().saveToAlbum(imagePath, getActivity());
					}
					String authTicket = "";
					if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
						authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
					} 
					List<MultiPartFile> partFileList = new ArrayList<MultiPartFile>();
					MultiPartFile partFile = new MultiPartFile();
					// The thumbnail is sent as a single multipart file named "imageFile", together
					// with the auth ticket and the group id.
					partFile.setFile(new File(thumbnailPath));
					partFile.setName("imageFile");
					partFileList.add(partFile);

					String returnPicId = "";
					try {
						returnPicId = HttpClientUtil.doPost(
								"http://ws.sportsapp.example/golfWS/cloudDataService.do",
								ServiceSupportUtil.newList(new String[] { "serviceType", "serviceMethod", "authTicket","groupId" }),
								ServiceSupportUtil.newList(new String[] { "com.being.golf.ws.service.BuickPhotoUploadService", "upload",
										authTicket, _groupId }), partFileList);
					} catch (Exception e) {
						SSLog.e(LOG_TAG, "imagePickerHelper()", e);
					}
					
					final String picId=returnPicId;
					// The reply goes through runOnUiThread because callJavaScript runs against the
					// web view.
					getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								callJavaScript("afterUploadPhoto",ServiceSupportUtil.newList(new String[]{picId}));
							} catch (Throwable e) {
								SSLog.e(LOG_TAG, "imagePickerHelper()", e);
							}
						}
					});
				} catch (Exception e) {
					SSLog.e(LOG_TAG, "imagePickerHelper()", e);
				}
			}
		});
	}
	
	/**
	 * Decides whether links open in a new controller and keeps the title and the load flags in
	 * step with the page.
	 */
	private WebViewClient _webClient=new WebViewClient() {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			// Before the first page finishes, an http link on a controller not flagged _needPush
			// opens a new controller with the same title and _needPush set, and this web view
			// cancels the load by returning true. Every other case loads in place.
			if (!_loadFlag && !url.startsWith("file://")) {
				if (url.startsWith("http://") && !_needPush) {
					final String toUrl=url;
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								BuickAdViewController adView = new BuickAdViewController();
								adView.setOpenPage(toUrl);
								adView.setLocal(false);
								adView.setTitle(getTitle());
								adView.setNeedPush(true);
								pushPageView(adView, true);
							} catch (Throwable e) {
								SSLog.e("BuickAdViewController", "shouldOverrideUrlLoading()", e);
							}
						}

					});

					return true;
				}
			}
			return false;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// After the first finished page, no more links are pushed, and onStart skips its
			// one-time setup.
			_loadFlag=true;
			
			if (_needPush) {
				_needPush=false;
			}
			// The screen title follows the loaded page's title, and shareImg later uses it as the
			// share title.
			setTitle(view.getTitle());
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (_needPush) {
				_needPush=false;
			}
		}
	};
	
	/**
	 * Handles the photo sheet. Index -2 is cancel, 0 opens the picker with source type 0 and 1
	 * with source type 1. The extras carry both broadcast names so the picker can reply to this
	 * controller's receiver.
	 */
	private class BuickAdActionSheetDelegate implements ActionSheetDelegate {

		@Override
		public void didDismissWithButtonIndex(ActionSheet actionSheet, Integer buttonIndex) {
			// -2 is the cancel button
			if (buttonIndex != -2) {
				if (buttonIndex == 0) {
					_isFromCamera = true;
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								Intent intent = new Intent(getActivity(), CameraAlbumPickerActivity.class);
								intent.putExtra("pickerSourceType", 0);
								intent.putExtra("activityOpenTime", System.currentTimeMillis());
								intent.putExtra("notificationNameForDidSelect",
										BuickAdViewController.NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
								intent.putExtra("notificationNameForDidCancel",
										BuickAdViewController.NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
								getActivity().startActivity(intent);
							} catch (Throwable e) {
								SSLog.e("BuickAdViewController", "didDismissWithButtonIndex()", e);
							}
						}

					});

				} else if (buttonIndex == 1) {
					_isFromCamera = false;
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								Intent intent = new Intent(getActivity(), CameraAlbumPickerActivity.class);
								intent.putExtra("pickerSourceType", 1);
								intent.putExtra("activityOpenTime", System.currentTimeMillis());
								intent.putExtra("notificationNameForDidSelect",
										BuickAdViewController.NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
								intent.putExtra("notificationNameForDidCancel",
										BuickAdViewController.NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
								getActivity().startActivity(intent);
							} catch (Throwable e) {
								SSLog.e("BuickAdViewController", "didDismissWithButtonIndex()", e);
							}
						}

					});
				}
			}
			// The orientation saved in addPic is restored on every dismissal, including cancel.
			getActivity().setRequestedOrientation(_originalOrientation);
		}
	}
	
	/**
	 * Handles the share sheet. Index 0 selects the first target and 1 the circle target before
	 * doShareClick; cancel (-2) only restores the orientation saved in shareButtonClick.
	 */
	private class BuickAdShareActionSheetDelegate implements ActionSheetDelegate {

		@Override
		public void didDismissWithButtonIndex(ActionSheet actionSheet, Integer buttonIndex) {
			// -2 is the cancel button
			if (buttonIndex != -2) {
				if (buttonIndex == 0) {
					_shareType=0;
					doShareClick();
				} else if (buttonIndex == 1) {
					_shareType=1;
					doShareClick();
				}
			}
			getActivity().setRequestedOrientation(_originalShareOrientation);
		}
	}

	/**
	 * Bridge for API levels below 17, where every public method is callable from the page. Bridge
	 * calls do not arrive on the UI thread, so each step posts its next callJavaScript through
	 * runOnUiThread.
	 */
	public class WebAppInterface {
        /**
         * Each get...ForAndroid method stores one share field and asks the page for the next one,
         * in the order page, content, image URL, link.
         */
        public void getSharePageForAndroid(String sharePage) {
        	_sharePage=sharePage;
        	getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						callJavaScript("getShareContentForAndroid", null);
					} catch (Throwable e) {
						SSLog.e("BuickAdViewController", "getSharePageForAndroid()", e);
					}
				}
			});
        }
        public void getShareContentForAndroid(String shareContent) {
        	_shareContent=shareContent;
        	getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						callJavaScript("getShareImgUrlForAndroid", null);
					} catch (Throwable e) {
						SSLog.e("BuickAdViewController", "getShareContentForAndroid()", e);
					}
				}
			});
        }
        public void getShareImgUrlForAndroid(String imgUrl) {
        	_shareImage=imgUrl;
        	getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						callJavaScript("getShareUrlForAndroid", null);
					} catch (Throwable e) {
						SSLog.e("BuickAdViewController", "getShareImgUrlForAndroid()", e);
					}
				}
			});
        }
        /**
         * Last step of the chain; all four share fields are set before shareImg reads them.
         */
        public void getShareUrlForAndroid(String shareUrl) {
        	_shareUrl=shareUrl;
        	shareImg();
        }
        /**
         * Stores the group id for the upload and opens the photo sheet.
         */
        public void uploadPhotoForAndroid(String groupId) {
        	_groupId=groupId;
        	addPic();
		}
    }
	
	/**
	 * Bridge for API 17 and above, with the same share chain. Here uploadPhotoForAndroid also
	 * checks the group id before opening the sheet.
	 */
	public class WebAppInterfaceV17 {
		@JavascriptInterface
        public void getSharePageForAndroid(String sharePage) {
        	_sharePage=sharePage;
        	getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						callJavaScript("getShareContentForAndroid", null);
					} catch (Throwable e) {
						SSLog.e("BuickAdViewController", "getSharePageForAndroid()", e);
					}
				}
			});
        }
       /**
        * Stores the share content, then asks the page for the image URL.
        */
       @JavascriptInterface
        public void getShareContentForAndroid(String shareContent) {
        	_shareContent=shareContent;
        	getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						callJavaScript("getShareImgUrlForAndroid", null);
					} catch (Throwable e) {
						SSLog.e("BuickAdViewController", "getShareContentForAndroid()", e);
					}
				}
			});
        }
       /**
        * Stores the image URL, then asks the page for the share link.
        */
       @JavascriptInterface
        public void getShareImgUrlForAndroid(String imgUrl) {
        	_shareImage=imgUrl;
        	getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						callJavaScript("getShareUrlForAndroid", null);
					} catch (Throwable e) {
						SSLog.e("BuickAdViewController", "getShareImgUrlForAndroid()", e);
					}
				}
			});
        }
       /**
        * Stores the link and starts the share, ending the chain.
        */
       @JavascriptInterface
        public void getShareUrlForAndroid(String shareUrl) {
        	_shareUrl=shareUrl;
        	shareImg();
        }
       /**
        * An empty group id reports "-1" through afterUploadPhoto without opening the photo sheet;
        * any other value opens it.
        */
       @JavascriptInterface
        public void uploadPhotoForAndroid(String groupId) {
        	_groupId=groupId;
        	if (StringUtil.isNullOrEmpty(_groupId)) {
        		getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							callJavaScript("afterUploadPhoto",ServiceSupportUtil.newList(new String[]{"-1"}));
						} catch (Throwable e) {
							SSLog.e("BuickAdViewController", "uploadPhotoForAndroid()", e);
						}
					}
				});
        	} else {
        		addPic();
        	}
		}
    }
	
}
