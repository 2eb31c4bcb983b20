/*
 * Shows a web page as an ad screen and handles sharing it and uploading photos for it. On
 * appearing, the screen loads the page given as "pageUrl" and adds a title-bar button that starts
 * sharing. Sharing is a chain of JavaScript round-trips: each callback stores one value and asks
 * the page for the next, and the last one opens a WeChat/Moments share panel. Photo upload starts
 * from the page's uploadPhoto call and goes through an action sheet, a picker activity, a local
 * broadcast and a background multipart POST. The share listener and broadcast receiver registered
 * in viewDidLoad are removed in viewDidUnload.
 */
package com.fenlaren.mastergolf.ViewService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.CameraAlbumPickerActivity;
import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.service.BuickPhotoService;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.ActionSheet;
import com.fenlaren.mastergolf.util.ActionSheetDelegate;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.util.http.HttpClientUtil;
import com.salama.android.util.http.MultiPartFile;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;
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
 * Screen logic attached to a CommonWebViewController; fields set by one callback are read later by
 * another, often on a different thread.
 */
public class BuickAdViewService extends CommonViewService {
	private static final String LOG_TAG = "BuickAdViewService";

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String pageUrl = getThisView().getTransitionParamByName("pageUrl");
				getThisView().getWebView().loadUrl(pageUrl);
				
				_rightBtn = NavigationBarLayoutHelper.createRightButton(getThisView().getActivity(), SalamaAppService.singleton().getTextByKey("UserRank.navi.rightBtn.title"));
				_naviBarHelper.setRightView(((CommonWebViewController)getThisView()).getTitleBarLayout(), _rightBtn);
				_rightBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						shareButtonClick();
					}
				});
			}
		});
		getThisView().getWebView().setDrawingCacheEnabled(true);
		MobclickAgent.onEvent(getThisView().getActivity(), "F_buickAd_Show");
	}
	@Override
	public void viewDidLoad() {
		super.viewDidLoad();

		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);

		// 设置分享平台的顺序
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA);
		
		mSnsListener = new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				didFinishGetUMSocialDataInViewController(eCode);
			}
		};
		mController.registerListener(mSnsListener);
		
        {
        	IntentFilter localBroadcastIntentFilter = new IntentFilter();
    		localBroadcastIntentFilter.addAction(NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
    		localBroadcastIntentFilter.addAction(NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
    		_broadcastReceiver = new BuickAdReceiver();
    		LocalBroadcastManager.getInstance(getThisView().getActivity()).registerReceiver(_broadcastReceiver, localBroadcastIntentFilter);
        }
		
	}
	@Override
	public void viewDidUnload() {
		super.viewDidUnload();
		mController.unregisterListener(mSnsListener);
		LocalBroadcastManager.getInstance(getThisView().getActivity()).unregisterReceiver(_broadcastReceiver);
	}

	/**
	 * A Throwable from checkLogin is logged and counted as not logged in. The JavaScript share
	 * chain starts only when login is confirmed.
	 */
	private void shareButtonClick() {
		boolean isAlreadyLogin = false;
		try {
			isAlreadyLogin = LoginService.singleton().checkLogin((CommonWebViewController)getThisView());
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "shareButtonClick()", e);
		}
		if (isAlreadyLogin) {
			getThisView().callJavaScript("getSharePageForAndroid", null);
		}
	}
	/**
	 * First step of the share chain, called back from the page. The order is page, content, image
	 * URL, then share URL, after which shareImg runs. If the page never answers one step, no share
	 * panel opens.
	 */
	public void getSharePageForAndroid(String sharePage) {
		_sharePage = sharePage;
		getThisView().callJavaScript("getShareContentForAndroid", null);
	}
	public void getShareContentForAndroid(String shareContent) {
		_shareContent = shareContent;
		getThisView().callJavaScript("getShareImgUrlForAndroid", null);
	}
	public void getShareImgUrlForAndroid(String imgUrl) {
		_shareImage = imgUrl;
		getThisView().callJavaScript("getShareUrlForAndroid", null);
	}
	public void getShareUrlForAndroid(String shareUrl) {
		_shareUrl = shareUrl;
		shareImg();
	}
	/**
	 * Runs on the UI thread because it reads the web view's title and drawing cache. Any
	 * Throwable, including one from the snapshot, is logged under "doShareWeb()" and no panel is
	 * shown.
	 */
	private void shareImg() {
		getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					String shareUrl = _shareUrl;
					// An empty share URL is replaced by a fixed default, so the WeChat handlers
					// always get a target link.
					if (StringUtil.isNullOrEmpty(shareUrl)) {shareUrl = "http://www.sharehost.example";}
					// Removes every other platform so the panel lists only the two WeChat targets,
					// ordered by the next line.
					mController.getConfig().removePlatform(SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL, 
							SHARE_MEDIA.SINA, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT, 
							SHARE_MEDIA.DOUBAN, SHARE_MEDIA.FACEBOOK, SHARE_MEDIA.GENERIC, 
							SHARE_MEDIA.GOOGLEPLUS, SHARE_MEDIA.INSTAGRAM, SHARE_MEDIA.LAIWANG, 
							SHARE_MEDIA.LAIWANG_DYNAMIC, SHARE_MEDIA.RENREN, SHARE_MEDIA.TWITTER, 
							SHARE_MEDIA.YIXIN, SHARE_MEDIA.YIXIN_CIRCLE);

					mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);

					UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(getThisView().getActivity(), "YOUR_WX_APP_ID", shareUrl);
					UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(getThisView().getActivity(), "YOUR_WX_APP_ID", shareUrl);

					String title = getThisView().getWebView().getTitle();

					wxHandler.setWXTitle(title);
					wxHandler.showCompressToast(false);
					wxCircleHandler.setCircleTitle(title);
					wxCircleHandler.showCompressToast(false);

					UMImage shareImg;
					if (!StringUtil.isNullOrEmpty(_shareImage)) {
						shareImg = new UMImage(getThisView().getActivity(), _shareImage);
					} else {
						// Snapshot fallback: the view's drawing cache is copied into a new
						// ARGB_8888 bitmap of the same size. For example, a 720x1280 view gives a
						// 720x1280 image drawn at offset 0,0.
						Bitmap src = getThisView().getWebView().getDrawingCache();
						int srcWidth = src.getWidth();
						int srcHeight = src.getHeight();
						Bitmap img = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(img);
						Bitmap dstbmp = Bitmap.createBitmap(src, 0, 0, srcWidth, srcHeight);
						Rect sRect = new Rect(0, 0, srcWidth, srcHeight);
						Rect dRect = new Rect(0, 0, srcWidth, srcHeight);
						canvas.drawBitmap(dstbmp, sRect, dRect, null);
						canvas.save();
						shareImg = new UMImage(getThisView().getActivity(), img);
					}
					// The same image, page title and text go into both the WeChat and the Moments
					// content before the generic content and media are set and the panel opens.
					WeiXinShareContent weixinContent = new WeiXinShareContent(shareImg);
					weixinContent.setTitle(title);
					weixinContent.setShareContent(_shareContent);
					mController.setShareMedia(weixinContent);

					CircleShareContent circleMedia = new CircleShareContent(shareImg);
					circleMedia.setTitle(title);
					circleMedia.setShareContent(_shareContent);
					mController.setShareMedia(circleMedia);

					mController.setShareContent(_shareContent);
					mController.setShareMedia(shareImg);
					mController.openShare(getThisView().getActivity(), false);
				}  catch (Throwable e) {
					SSLog.e(LOG_TAG, "doShareWeb()", e);
				}
			}
		});
	}
	
	// 友盟社会化分享
	private UMSocialService mController;
	// 友盟社会化分享监听器
	private SocializeListeners.SnsPostListener mSnsListener;
	// 分享出去的页面
	private String _sharePage;
	// 分享的内容
	private String _shareContent;
	// 分享的图片
	private String _shareImage;
	// 分享的地址
	private String _shareUrl;
	/**
	 * Only result code 200 reports the share. An expired or absent login sends an empty auth
	 * ticket. The GET runs on the web-service queue, and its response is ignored.
	 */
	private void didFinishGetUMSocialDataInViewController(int responseCode) {
		if (responseCode == 200) {
			final String authTicket;
			String authTicketTmp = "";
			if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
				{authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();}
			}
			authTicket = authTicketTmp;
			SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
				@Override
				public void run() {
					try {
						// _sharePage is read when the task runs, not when it is queued, so a new
						// share chain started before then changes the page that is reported.
						SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.service.example/golfWS/cloudDataService.do", 
								ServiceSupportUtil.newList(new String[]{"serviceType", "serviceMethod", "authTicket", "sharePage"}),
								ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.BuickShareService", "doShareTask", authTicket, _sharePage}));
					} catch (Throwable e) {
						SSLog.e(LOG_TAG, "didFinishGetUMSocialDataInViewController()", e);
					}
				}
			});
		}
	}
	
	
	/**
	 * These action names are passed to the picker activity as extras, and the same names are used
	 * in the receiver's filter.
	 */
	private static final String NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT = "BuickAdViewService.notificationNameForDidSelect";
	private static final String NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL = "BuickAdViewService.notificationNameForDidCancel";
	/**
	 * Acts only on the select action: it unwraps the "result" value as a file path and hands it to
	 * imagePickerHelper. A cancel broadcast does nothing here.
	 */
	private class BuickAdReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT)) {
				String imageFilePath = (String)MyApplication.singleton().getWrappedDataFromLocalBroadcast(intent, "result");
				imagePickerHelper(imageFilePath);
			}
		}
	}
	private BuickAdReceiver _broadcastReceiver = null;
	/**
	 * Set by uploadPhoto and read by the upload task only when that task runs.
	 */
	private String _groupId;
	/**
	 * Entry point called from the page: it remembers the target group, then shows the camera/album
	 * sheet.
	 */
	public void uploadPhoto(String groupId) {
		_groupId = groupId;
		addPic();
	}
	/**
	 * Handles the sheet's result. Index 0 launches the picker with source type 0 and index 1 with
	 * source type 1, matching the order of the two titles given in addPic. Any other index only
	 * restores orientation.
	 */
	private final class BuickAdActionSheetDelegate implements
			ActionSheetDelegate {
		@Override
		public void didDismissWithButtonIndex(ActionSheet actionSheet,
				Integer buttonIndex) {
			if ((buttonIndex != -2)) {// 不等于点击菜单外的位置
				if (buttonIndex == 0) {
					getThisView().getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Intent intent = new Intent(getThisView().getActivity(), CameraAlbumPickerActivity.class);
								intent.putExtra("pickerSourceType", 0);
								// The open time and both action names travel to the picker so that
								// it can report back through the matching local broadcasts.
								intent.putExtra("activityOpenTime", System.currentTimeMillis());
								intent.putExtra("notificationNameForDidSelect", NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
								intent.putExtra("notificationNameForDidCancel", NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
								getThisView().getActivity().startActivity(intent);
							} catch (Throwable e) {
								SSLog.e(LOG_TAG, "didDismissWithButtonIndex()", e);
							}
						}
					});
				} else if (buttonIndex == 1) {
					getThisView().getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Intent intent = new Intent(getThisView().getActivity(), CameraAlbumPickerActivity.class);
								intent.putExtra("pickerSourceType", 1);
								intent.putExtra("activityOpenTime", System.currentTimeMillis());
								intent.putExtra("notificationNameForDidSelect", NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
								intent.putExtra("notificationNameForDidCancel", NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
								getThisView().getActivity().startActivity(intent);
							} catch (Throwable e) {
								SSLog.e(LOG_TAG, "didDismissWithButtonIndex()", e);
							}
						}
					});
				}
			}
			// Runs for every dismissal, including a tap outside, so the orientation lock set in
			// addPic is always released here.
			getThisView().getActivity().setRequestedOrientation(_originalOrientation);
		}
	}
	
	private BuickAdActionSheetDelegate _actionSheetDelegate;
	/**
	 * Orientation saved in addPic before the lock; it is restored when the sheet is dismissed or
	 * the activity is destroyed.
	 */
	private int _originalOrientation;
	/**
	 * Builds the sheet on the UI thread with a cancel title and two item titles. If the activity
	 * is a BaseViewControllerActivity, its onDestroyListener is replaced so that the menu is
	 * dismissed and the orientation restored.
	 */
	public void addPic() {
		getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_actionSheetDelegate = new BuickAdActionSheetDelegate();
				final ActionSheet _menu = new ActionSheet("", _actionSheetDelegate, null, SalamaAppService.singleton().getTextByKey("title.btn.cancel"), ServiceSupportUtil.newList(new String[]{
						SalamaAppService.singleton().getTextByKey("handyAlbumView.sheetForCamera.title.camera"), 
						SalamaAppService.singleton().getTextByKey("handyAlbumView.sheetForCamera.title.album")
				}), getThisView().getActivity());
				if (getThisView().getActivity() instanceof BaseViewControllerActivity) {
					((BaseViewControllerActivity)getThisView().getActivity()).onDestroyListener = new BaseViewControllerActivity.OnDestroyListener() {
						@Override
						public void onDestroy() {
							try {
								_menu.dismiss();
								getThisView().getActivity().setRequestedOrientation(_originalOrientation);
							} catch (Exception e) {
								SSLog.d(LOG_TAG, "addPic()", e);
							}
						}
					};
				}
				_menu.show();
				// This must run before the next line; otherwise the saved value would be NOSENSOR
				// and the original orientation could not be restored.
				_originalOrientation = getThisView().getActivity().getRequestedOrientation();
				getThisView().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			}
		});
	}
	/**
	 * An empty path or a missing file makes the page receive afterUploadPhoto("0") at once.
	 * Otherwise BuickPhotoService makes a thumbnail, and that thumbnail is uploaded in the
	 * background as the multipart field "imageFile", together with the group id and auth ticket.
	 */
	public void imagePickerHelper(final String imagePath) {
		if (StringUtil.isNullOrEmpty(imagePath)) {
			getThisView().callJavaScript("afterUploadPhoto", ServiceSupportUtil.newList(new String[]{"0"}));
		} else {
			File imgFile = new File(imagePath);
			if (!imgFile.exists()) {
				getThisView().callJavaScript("afterUploadPhoto", ServiceSupportUtil.newList(new String[]{"0"}));
			} else {
				final String thumbnailPath = BuickPhotoService.singleton().addPicture(imagePath);
				SSLog.d("BuickAdViewController.imagePickerHelper()", ObjCStringFormat.stringWithFormat("thumbnailPath:%@", thumbnailPath));
				
				SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
					@Override
					public void run() {
						try {
							final String authTicket;
							String authTicketTmp = "";
							if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
								{authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();}
							}
							authTicket = authTicketTmp;
							List<MultiPartFile> partFileList = new ArrayList<MultiPartFile>();
							MultiPartFile partFile = new MultiPartFile();
							partFile.setFile(new File(thumbnailPath));
							partFile.setName("imageFile");
							partFileList.add(partFile);
							// Stays empty if the POST throws, so the page gets "" for a failed
							// upload but "0" when there is no file.
							String returnPicId = "";
							try {
								returnPicId = HttpClientUtil.doPost("http://ws.service.example/golfWS/cloudDataService.do", ServiceSupportUtil.newList(new String[]{
										"serviceType", "serviceMethod", "authTicket",
										"groupId"
								}), ServiceSupportUtil.newList(new String[]{
										"com.being.golf.ws.service.BuickPhotoUploadService", "upload", authTicket,
										_groupId
								}), partFileList);
							} catch (Exception e) {
								SSLog.e(LOG_TAG, "imagePickerHelper()", e);
							}
							// Called from the background queue thread, not the UI thread.
							getThisView().callJavaScript("afterUploadPhoto", ServiceSupportUtil.newList(new String[]{returnPicId}));
						} catch (Exception e) {
							SSLog.e(LOG_TAG, "imagePickerHelper()", e);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Created again each time viewDidAppear runs; a click always goes to shareButtonClick.
	 */
	protected Button _rightBtn;
}
