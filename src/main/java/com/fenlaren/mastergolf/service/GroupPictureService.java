/*
 * Per-activity helper that opens the camera/album picker, takes the chosen image back through a
 * local broadcast and then shares it. For a chosen file it asks GroupPhotoService to have the
 * media scanner index it, writes a copy scaled by 0.2 under the portrait directory, and opens the
 * UMeng share panel for that copy on the activity's UI thread. The constructor sets up the share
 * service, registers a share listener and a local broadcast receiver; unregister() removes both
 * and must be called before the activity is dropped.
 */
package com.fenlaren.mastergolf.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.fenlaren.mastergolf.CameraAlbumPickerActivity;
import com.fenlaren.mastergolf.Common.AppConstants;
import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.util.ImageUtil;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.util.SSLog;
import com.salama.android.webcore.WebManager;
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

public class GroupPictureService {

	/**
	 * These strings are both the filter actions and the picker's extras, so the picker's
	 * broadcasts only reach this receiver while the two stay equal.
	 */
	private final String NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT
		= "GroupPictureService.notificationNameForDidSelect";
	private final String NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL
		= "GroupPictureService.notificationNameForDidCancel";
	
	private Activity _activity;
	private UMSocialService mController;
	private SocializeListeners.SnsPostListener mSnsListener;
	
	private GroupPictureReceiver _broadcastReceiver = null;
	
	public GroupPictureService(Activity activity){
		super();
		_activity = activity;
		
		mController 
			= UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		mController.getConfig().setPlatformOrder(
				SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA);
		
		// onComplete only forwards the code to a method with an empty body, so share results
		// currently change nothing.
		mSnsListener  = new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				didFinishGetUMSocialDataInViewController(eCode);
			}
		};
		mController.registerListener(mSnsListener);
		
		IntentFilter localBroadcastIntentFilter = new IntentFilter();
		localBroadcastIntentFilter.addAction(NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
		localBroadcastIntentFilter.addAction(NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
		_broadcastReceiver = new GroupPictureReceiver();
		// Local broadcasts stay inside this process; the receiver remains registered until
		// unregister() is called.
		LocalBroadcastManager.getInstance(_activity)
			.registerReceiver(_broadcastReceiver, localBroadcastIntentFilter);
	}
	
	public void takePicture(){
		try{
			Intent intent = new Intent(this._activity, CameraAlbumPickerActivity.class);
			// The picker gets the source type, the opening time in milliseconds and the two action
			// names it should broadcast back.
			intent.putExtra("pickerSourceType", 0);
			intent.putExtra("activityOpenTime", System.currentTimeMillis());
			intent.putExtra("notificationNameForDidSelect", NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
			intent.putExtra("notificationNameForDidCancel", NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
			_activity.startActivity(intent);
		}catch(Throwable e){
			SSLog.d("GroupPictureService", "takePicture()", e);
		}
	}
	
	public void imagePickerHelper(String imageFilePath){
		try{
			// A null or empty path, or a file that does not exist, ends the call with no scan and
			// no share.
			if(!StringUtil.isNullOrEmpty(imageFilePath)){
				File imgFile = new File(imageFilePath);
				if(imgFile.exists()){
					GroupPhotoService.singleton().saveToAlbum(imageFilePath, _activity);
					// Each call makes a fresh id, so every share writes a new ".jpg" in the
					// portrait directory that GroupPhotoService also uses.
					String dstFilePath 
						= WebManager.getWebController().getWebRootDirPath() + File.separator 
								+ AppConstants.USER_PORTRAIT_DIR_NAME + File.separator 
								+ SalamaAppService.singleton().generateNewDataId() 
								+ ".jpg";
					ImageUtil.scaleImage(imageFilePath, dstFilePath, 0.2f);
					this.shareImage(dstFilePath);
				}
			}
		}catch(Throwable e){
			SSLog.d("GroupPictureService", "imagePickerHelper()", e);
		}
	}
	
	private void shareImage(final String imgPath){
		// The whole share setup and openShare run on the activity's UI thread, whichever thread
		// called shareImage.
		_activity.runOnUiThread(new Runnable(){
			@Override
			public void run(){
				try{
					// Platform removal, platform list and order are set again on every share,
					// before the handlers and media below are attached.
					mController.getConfig().removePlatform(SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
					mController.getConfig().setPlatforms(SHARE_MEDIA.SINA);
					mController.getConfig().setPlatformOrder(
							SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
					
			    	UMWXHandler wxHandler 
			    		= mController.getConfig().supportWXPlatform(_activity, "YOUR_WEIXIN_APP_ID", "http://www.app-site.example");
			    	UMWXHandler wxCircleHandler 
			    		= mController.getConfig().supportWXCirclePlatform(_activity, "YOUR_WEIXIN_APP_ID", "http://www.app-site.example");
			    	String title = "高尔夫大师比赛留念";
			    	wxHandler.setWXTitle(title);
			    	wxHandler.showCompressToast(false);
			    	wxCircleHandler.setCircleTitle(title);
			    	wxCircleHandler.showCompressToast(false);
			    	
			    	// The image is scaled again by scaleImageToShare, and the one UMImage is used
			    	// for WeiXin, the WeiXin circle and Sina.
			    	UMImage shareImg = new UMImage(_activity, ImageUtil.scaleImageToShare(imgPath, true));
			        //分享图片
			        WeiXinShareContent weixinContent = new WeiXinShareContent(shareImg);
			        weixinContent.setTitle(title);
			        mController.setShareMedia(weixinContent);
			        //朋友圈分享的设置
			        CircleShareContent circleMedia = new CircleShareContent(shareImg);
					circleMedia.setTitle(title);
			        mController.setShareMedia(circleMedia);
			        //新浪微博分享的设置
					mController.setShareContent("");
			    	// Sina receives the bare image with empty text, set after the WeiXin and
			    	// circle media.
			    	mController.setShareMedia(shareImg);
			    	
			    	mController.openShare(_activity, false);
				}catch(Throwable e){
					SSLog.d("GroupPictureService", "shareImage()", e);
				}
			}
		});
	}
	
	private void didFinishGetUMSocialDataInViewController(int responseCode){
		//do nothing for GroupPictureService
	}
	
	public void unregister(){
		// Undoes both constructor registrations; without it the listener and receiver keep holding
		// this service and its activity.
		mController.unregisterListener(mSnsListener);
		LocalBroadcastManager.getInstance(_activity).unregisterReceiver(_broadcastReceiver);
	}
	
	private class GroupPictureReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the select action is acted on; the registered cancel action is received and
			// ignored.
			if(intent.getAction().equals(NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT)){
				String imageFilePath 
					= (String)MyApplication.singleton().getWrappedDataFromLocalBroadcast(intent, "result");
				imagePickerHelper(imageFilePath);
			}
		}
		
	}
}
