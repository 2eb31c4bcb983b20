/*
 * Backs the add/edit player web page with native navigation buttons, player web-service calls and
 * a portrait pick-and-upload flow. Each player request builds parallel name and value lists, sends
 * them as a GET to one fixed endpoint on a background queue, and posts the reply under a
 * notification name the page supplies, with an empty string when nothing usable came back. For
 * portraits, addPic shows a three-entry menu whose delegate starts CameraAlbumPickerActivity; the
 * picker answers through a local broadcast that the receiver registered in viewDidLoad turns into
 * a call to imagePickerHelper, which uploads a thumbnail and posts "PlayerPortraitUpload".
 * viewDidLoad must run before a pick so the broadcast is heard, and viewDidUnload removes that
 * registration.
 */
package com.fenlaren.mastergolf.ViewService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.CameraAlbumPickerActivity;
import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.service.PartnerPicService;
import com.fenlaren.mastergolf.util.ActionSheet;
import com.fenlaren.mastergolf.util.ActionSheetDelegate;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.developer.natives.file.FileService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.util.http.HttpClientUtil;
import com.salama.android.util.http.MultiPartFile;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AddPlayerViewService extends CommonViewService
{   
	private static final String LOG_TAG = "AddPlayerViewService";
	
	/**
	 * Both names are registered as broadcast actions in viewDidLoad and also handed to the picker
	 * as intent extras, so the picker's reply arrives under an action this class's receiver
	 * filters for; changing one side alone breaks the round trip.
	 */
	private final String NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT = "AddPlayerViewService.notificationNameForDidSelect";
	private final String NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL = "AddPlayerViewService.notificationNameForDidCancel";
	private Button						_leftBtn;
    private Button						_rightBtn;
    private AddPlayerReceiver 			_broadcastReceiver = null;
    /**
     * Replaced with a fresh instance on each addPic call.
     */
    private AddPlayerActionSheetDelegate _actionSheetDelegate;
    /**
     * Requested orientation read just after the menu is shown in addPic; the delegate and the
     * activity's destroy listener both write it back to undo the lock set there.
     */
    private int							_originalOrientation;
	
	@Override
	public void viewDidAppear()
	{
		super.viewDidAppear();
		// Button creation touches views, so it is posted to the UI thread; the analytics event
		// below is sent from the calling thread and can be recorded before this runnable has run.
		getThisView().getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run()
			{
				_leftBtn = NavigationBarLayoutHelper.createLeftButton(getThisView().getActivity(), getThisView().getActivity().getResources().getDrawable(R.drawable.navi_back_2x));
				_naviBarHelper.setLeftView(((CommonWebViewController)getThisView()).getTitleBarLayout(),_leftBtn);
				_leftBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v)
					{
						// Closing the view is guarded so a failure while dismissing is only
						// logged, not thrown out of the click handler.
						try{
							((CommonWebViewController)getThisView()).dismissSelf(true);
						}catch(Throwable e){
							SSLog.e(LOG_TAG, "", e);
						}
					}});
				
				//右按钮
				_rightBtn = NavigationBarLayoutHelper.createRightButton(getThisView().getActivity(), SalamaAppService.singleton().getTextByKey("title.btn.ok"));
				_naviBarHelper.setRightView(((CommonWebViewController)getThisView()).getTitleBarLayout(),_rightBtn);
				_rightBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v)
					{
						// Submission is left to the page script; the native button only triggers
						// it and passes no arguments.
						getThisView().callJavaScript("submitPlayerInfo",null);
					}});
			}});
		
		MobclickAgent.onEvent(getThisView().getActivity(), "F_addPlayer_Show");
	}
	@Override
	public void viewDidLoad()
	{
		super.viewDidLoad();
		
		IntentFilter localBroadcastIntentFilter = new IntentFilter();
        localBroadcastIntentFilter.addAction(NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
        localBroadcastIntentFilter.addAction(NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
        _broadcastReceiver = new AddPlayerReceiver();
        // This registration must happen before the picker is launched, or its result broadcast
        // finds no receiver.
        LocalBroadcastManager.getInstance(getThisView().getActivity()).registerReceiver(_broadcastReceiver, localBroadcastIntentFilter);
	}
	
	@Override
	public void viewDidUnload()
	{
		super.viewDidUnload();
		//移除监听
		LocalBroadcastManager.getInstance(getThisView().getActivity()).unregisterReceiver(_broadcastReceiver);
	}
	
	/**
	 * 服务JAVASCRIPT方法，添加球员
	 */
	public void addPlayer(String playerName,String portrait,String email,String mobile,String gender,String handicap,final String notification)
	{
		// Starts empty so a logged-out or expired user still sends a request, with an empty
		// authTicket value.
		String authTicket = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired())
		{
			authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		
		// A null or empty gender becomes "0" and a null or empty handicap becomes "0.0", so the
		// server always receives both parameters with a value.
		if(StringUtil.isNullOrEmpty(gender))
		{
			gender = "0";
		}
		if(StringUtil.isNullOrEmpty(handicap))
		{
			handicap = "0.0";
		}
		
		// Copies into final locals because the anonymous Runnable can only capture effectively
		// final variables, and gender and handicap were reassigned above.
		final String authTicketTmp = authTicket;
		final String genderTmp = gender;
		final String handicapTmp = handicap;
		
		// The request runs on the data service's query queue, so this method returns at once and
		// the page learns the outcome only through the notification.
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){
			@Override
			public void run()
			{
				String returnXml = null;
				try{
					// Names and values are matched by position: serviceType pairs with the service
					// class, serviceMethod with "addPlayer", and so on, so a new parameter must be
					// added at the same index in both lists.
					returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.golfapp.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket","playerName","portrait","email","mobile","gender","handicap"), 
							ServiceSupportUtil.newList("com.being.golf.ws.service.CompitionPlayerService","addPlayer",authTicketTmp,playerName,portrait,email,mobile,genderTmp,handicapTmp));
				}catch(Throwable e){
					SSLog.e(LOG_TAG, "addPlayer()", e);
				}
				// A thrown request leaves returnXml null; a null or empty reply is posted as "",
				// so after a network error the page still receives the notification, with "" as
				// payload.
				if(StringUtil.isNullOrEmpty(returnXml))
				{
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
					
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
				}
			}});
	}
	/**
	 * 服务JAVASCRIPT方法，更新球员
	 */
	public void updatePlayer(String playerId,final String playerName,final String portrait,final String email,final String mobile,String gender,String handicap,final String notification)
	{
		String authTicket = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired())
		{
			authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		
		// Same defaults as addPlayer: a missing gender becomes "0" and a missing handicap "0.0".
		if(StringUtil.isNullOrEmpty(gender))
		{
			gender = "0";
		}
		if(StringUtil.isNullOrEmpty(handicap))
		{
			handicap = "0.0";
		}
		
		final String authTicketTmp = authTicket;
		final String genderTmp = gender;
		final String handicapTmp = handicap;
		final String playerIdTmp = playerId;
		
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){
			@Override
			public void run()
			{
				String returnXml = null;
				try{
					// Same positional pairing as addPlayer, with playerId inserted right after
					// authTicket in both lists; the server method is chosen by the serviceMethod
					// value "updatePlayer".
					returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.golfapp.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket","playerId","playerName","portrait","email","mobile","gender","handicap"), 
							ServiceSupportUtil.newList("com.being.golf.ws.service.CompitionPlayerService","updatePlayer",authTicketTmp,playerIdTmp,playerName,portrait,email,mobile,genderTmp,handicapTmp));
				}catch(Throwable e){
					SSLog.e(LOG_TAG, "updatePlayer()", e);
				}
				if(StringUtil.isNullOrEmpty(returnXml))
				{
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
					
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
				}
			}});
	}
	/**
	 * 服务JAVASCRIPT方法，删除球员
	 */
	public void deletePlayer(String playerId,final String notification)
	{
		// Only the ticket and playerId are sent; playerId is not checked here and goes into the
		// request unchanged.
		String authTicket = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired())
		{
			authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		
		final String authTicketTmp = authTicket;
		final String playerIdTmp = playerId;
		
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){
			@Override
			public void run()
			{
				String returnXml = null;
				try{
					returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.golfapp.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket","playerId"), 
							ServiceSupportUtil.newList("com.being.golf.ws.service.CompitionPlayerService","deletePlayer",authTicketTmp,playerIdTmp));
				}catch(Throwable e){
					SSLog.e(LOG_TAG, "deletePlayer()", e);
				}
				// Same empty-string fallback as the other requests.
				if(StringUtil.isNullOrEmpty(returnXml))
				{
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
				}
			}});
	}
	/**
	 * 服务JAVASCRIPT方法，显示球员详情
	 */
	public void searchPlayerDetail(String playerId,final String notification)
	{
		String authTicket = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired())
		{
			authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		
		final String authTicketTmp = authTicket;
		final String playerIdTmp = playerId;
		
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){
			@Override
			public void run()
			{
				String returnXml = null;
				try{
					returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.golfapp.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket","playerId"), 
							ServiceSupportUtil.newList("com.being.golf.ws.service.CompitionPlayerService","searchPlayerDetail",authTicketTmp,playerIdTmp));
				}catch(Throwable e){
					SSLog.e(LOG_TAG, "searchPlayerDetail()", e);
				}
				// The detail reply is handed to the page unparsed as the notification payload.
				if(StringUtil.isNullOrEmpty(returnXml))
				{
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
				}
			}});
	}
	/**
	 * 服务JAVASCRIPT方法, 关闭当前视图
	 */
	public void popSelfView()
	{
		// Reads the notification name the opening view passed as a transition parameter and posts
		// it with a null payload, signalling the opener before this view closes.
		String notificationForReloadPlayerList = getThisView().getTransitionParamByName("notification");
		SalamaAppService.singleton().getDataService().postNotification(notificationForReloadPlayerList, null);
		
		// The notification is posted from the calling thread, while dismissal is posted to the UI
		// thread because it changes the view stack.
		getThisView().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() 
			{
				try	{
					((CommonWebViewController)getThisView()).dismissSelf(true);
				}catch(Throwable e){
					SSLog.e(LOG_TAG, "popSelfView()", e);
				}
			}
			});
	}
	/**
	 * 弹出头像选择菜单（拍照、相册、删除头像）
	 */
	public void addPic()
	{
		getThisView().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run()
			{
				// A new delegate and menu are built each time; the entries are in the order
				// camera, album, delete portrait, which fixes the button indexes 0, 1 and 2 read
				// by the delegate.
				_actionSheetDelegate = new AddPlayerActionSheetDelegate();
				final ActionSheet _menu = new ActionSheet("", _actionSheetDelegate, null,
						SalamaAppService.singleton().getTextByKey("title.btn.cancel"),
						ServiceSupportUtil.newList(
								SalamaAppService.singleton().getTextByKey("addPlayerView.sheetForCamera.title.camera"),
								SalamaAppService.singleton().getTextByKey("addPlayerView.sheetForCamera.title.handyAlbum"),
								SalamaAppService.singleton().getTextByKey("addPlayerView.sheetForCamera.title.delPortrait")),
								getThisView().getActivity());
				// Only when the host is a BaseViewControllerActivity is a destroy listener
				// installed; it closes the menu and restores the saved orientation if the activity
				// is destroyed while the menu is open, logging failures at debug level.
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
				// The current orientation is saved, then locked to ignore the sensor, so turning
				// the device does not rotate the screen while the menu is up; the save happens
				// after show().
				_originalOrientation = getThisView().getActivity().getRequestedOrientation();
				getThisView().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			}
		});
	}
	
	/**
	 * 取得选取图片结果
	 * @param imagePath 选取图片文件地址
	 */
	public void imagePickerHelper(final String imagePath)
	{
		// Both an empty path and a path to a missing file post "0" under "PlayerPortraitUpload"
		// and return without uploading, so the listener sees the same value for either case.
		if(StringUtil.isNullOrEmpty(imagePath))
		{
			SalamaAppService.singleton().getDataService().postNotification("PlayerPortraitUpload", "0");
			return;
		}
		
		final File imgFile = new File(imagePath);
		if(!imgFile.exists())
		{
			SalamaAppService.singleton().getDataService().postNotification("PlayerPortraitUpload", "0");

			return;
		}
		
		// The thumbnail is made before the upload is queued, and only that thumbnail file, not the
		// picked image, is sent.
		final String thumbnailPath = PartnerPicService.singleton().addPicture(imagePath);
		
		SSLog.d("AddPlayerViewService.imagePickerHelper()", ObjCStringFormat.stringWithFormat("thumbnailPath:%@",thumbnailPath));
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){
			@Override
			public void run()
			{
				try{
					// The ticket is read on the worker thread at upload time, not when the pick
					// happened.
					String authTicket = "";
					if(com.fenlaren.mastergolf.service.LoginService.singleton().isCurrentLoginUserNotExpired())
					{
						authTicket = com.fenlaren.mastergolf.service.LoginService.singleton().getCurrentLoginUser().getAuthTicket();
					}
					//上传图片
					List<MultiPartFile> partFileList = new ArrayList<MultiPartFile>();
					MultiPartFile partFile = new MultiPartFile();
					partFile.setFile(new File(thumbnailPath));
					partFile.setName("imageFile");
					partFileList.add(partFile);
					
					// Stays null if the post throws, and that null is posted as the payload,
					// unlike the "0" sent for a missing image, so listeners must handle both
					// values.
					String returnPicId = null;
					
					try {
						returnPicId = HttpClientUtil.doPost("http://ws.golfapp.example/golfWS/cloudDataService.do",
								ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket"),
								ServiceSupportUtil.newList("com.being.golf.ws.service.CompitionPlayerService","upload",authTicket),
								partFileList);
					} catch (Exception e) {
						SSLog.e(LOG_TAG, "imagePickerHelper()",e);
					}
					
					SalamaAppService.singleton().getDataService().postNotification("PlayerPortraitUpload", returnPicId);
				}catch(Exception e){
					SSLog.e(LOG_TAG, "imagePickerHelper()",e);
				}
			}
		});
		
		
	}
	/*
	 * 移除用户头像
	 */
	public void deletePictureById(String tagPicId){
		// Only the local picture file found for the id is deleted; no server request is made here.
		String picFilePath = PartnerPicService.singleton().getPictureFilePathByPictureId(tagPicId);
		FileService.singleton().deleteFile(picFilePath);
	}
	private class AddPlayerActionSheetDelegate implements ActionSheetDelegate
    {
		@Override
		public void didDismissWithButtonIndex(ActionSheet actionSheet,
				Integer buttonIndex)
		{
			// Indexes 0 and 1 both open CameraAlbumPickerActivity and differ only in the
			// pickerSourceType extra, 0 or 1; index 2 asks the page script to delete the portrait;
			// any other index, including -2, skips these actions.
			if(buttonIndex != -2)
			{
				if(buttonIndex == 0){
					getThisView().getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run()
						{
							try{
								Intent launchIntent = new Intent(getThisView().getActivity(), CameraAlbumPickerActivity.class);
								launchIntent.putExtra("pickerSourceType", 0);
								launchIntent.putExtra("activityOpenTime",System.currentTimeMillis());
		                        // The two notification names tell the picker which actions to
		                        // broadcast its result under; the receiver filters on the same
		                        // strings.
		                        launchIntent.putExtra("notificationNameForDidSelect",NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
		                        launchIntent.putExtra("notificationNameForDidCancel",NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
		                        getThisView().getActivity().startActivity(launchIntent);
							}catch(Throwable e){
								SSLog.e(LOG_TAG, "didDismissWithButtonIndex()", e);
							}
						}
					});
					
				}else if(buttonIndex ==1){
					getThisView().getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run()
						{
							try{
								Intent launchIntent = new Intent(getThisView().getActivity(), CameraAlbumPickerActivity.class);
								launchIntent.putExtra("pickerSourceType", 1);
								launchIntent.putExtra("activityOpenTime",System.currentTimeMillis());
		                        launchIntent.putExtra("notificationNameForDidSelect",NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
		                        launchIntent.putExtra("notificationNameForDidCancel",NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
		                        getThisView().getActivity().startActivity(launchIntent);
							}catch(Throwable e){
								SSLog.e(LOG_TAG, "didDismissWithButtonIndex()", e);
							}
						}
					});
					
				}else if(buttonIndex ==2){
					
					getThisView().getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run()
						{
							try{
								getThisView().callJavaScript("deletePortrait",null);
							}catch(Throwable e){
								SSLog.e(LOG_TAG, "didDismissWithButtonIndex()", e);
							}
						}
					});
				}
			}
			// Runs for every dismissal, whichever button was chosen, restoring the orientation
			// saved in addPic.
			getThisView().getActivity().setRequestedOrientation(_originalOrientation);
		}
    }
	private class AddPlayerReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent) 
        {
        	// Only the select action triggers an upload; the image path is unwrapped from the
        	// broadcast's "result" data, and a null or empty path still reaches imagePickerHelper,
        	// which then posts "0".
        	if(intent.getAction().equals(NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT))
        	{
                //可选文件path
                String imageFilePath = (String)MyApplication.singleton().getWrappedDataFromLocalBroadcast(intent, "result");
                //选取回调
                imagePickerHelper(imageFilePath);
        	}
        }
    };

}
