/*
 * Serves a web-page user settings screen: the page calls these public methods to load and save
 * profile fields, reset partner state, log out, become a coach, open sub-pages, and upload a
 * portrait. Each network call runs on the data service's web-service queue with the current auth
 * ticket, or an empty one if no unexpired login exists, and reports back by posting the named
 * notification with the response XML or an empty string. Camera/album and city selections come
 * back as local broadcasts, which the receiver registered in viewDidLoad routes to
 * imagePickerHelper or filterCityDidFinishSelect. addPic shows the camera/album action sheet and
 * locks orientation until the sheet is dismissed or the activity is destroyed.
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
import com.fenlaren.mastergolf.UserCenterActivity;
import com.fenlaren.mastergolf.UserTabBarViewController;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.service.PartnerPicService;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserInfoSetViewService extends CommonViewService {

	private static final String LOG_TAG = "UserInfoSetViewService";
	
	/**
	 * Back button placed on the title bar in viewDidAppear; it calls popSelfView when clicked.
	 */
	private Button _leftBtn;
	
	/**
	 * Orientation requested before addPic locked it; restored when the action sheet is dismissed
	 * or the activity is destroyed.
	 */
	private int _originalOrientation;
	/**
	 * Recreated on each addPic call and held here while its sheet is showing.
	 */
	private UserInfoSetActionSheetDelegate _actionSheetDelegate;
	
	/**
	 * Builds the navigation back button on the UI thread each time the view appears, replacing
	 * whatever left view the title bar had.
	 */
	public void viewDidAppear(){
		super.viewDidAppear();
		getThisView().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				_leftBtn = NavigationBarLayoutHelper.createLeftButton(getThisView().getActivity(),
						getThisView().getActivity().getResources().getDrawable(R.drawable.navi_back_2x));
				_naviBarHelper.setLeftView(((CommonWebViewController)getThisView()).getTitleBarLayout(), _leftBtn);
				_leftBtn.setOnClickListener(new android.view.View.OnClickListener(){
					public void onClick(View v) {
						popSelfView();
					}
				});
			}
		});
		
		// Logged on the calling thread, so it can run before the UI-thread runnable above has
		// built the button.
		MobclickAgent.onEvent(getThisView().getActivity(), "F_userInfoSet_Show");
	}
	
	/**
	 * Both names go to the picker activity as extras, and the picker broadcasts its result under
	 * them; they must match the actions in the filter registered by viewDidLoad.
	 */
	private final String NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT = "UserInfoSetViewService.notificationNameForDidSelect";
	private final String NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL = "UserInfoSetViewService.notificationNameForDidCancel";
	
	/**
	 * Must be the same instance in viewDidLoad and viewDidUnload so the unregister call removes
	 * what was registered.
	 */
	private UserInfoSetReceiver _broadcastReceiver = null;
	/**
	 * Registers for picker results and the city-selection broadcast, so these arrive only while
	 * the view is loaded.
	 */
	public void viewDidLoad(){
		super.viewDidLoad();
		// regist broadcast receiver
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
		intentFilter.addAction(NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
		// Broadcast the city filter page sends when the user picks a city; its "result" is parsed
		// in UserInfoSetReceiver.
		intentFilter.addAction("FILTER_CITY_VIEW_SERVICE_NOTIFICATION_FINISH_SELECT");
		_broadcastReceiver=new UserInfoSetReceiver();
		LocalBroadcastManager.getInstance(getThisView().getActivity()).registerReceiver(_broadcastReceiver, intentFilter);
	}
	
	/**
	 * Unregisters the receiver registered in viewDidLoad; after this, picker and city results are
	 * no longer delivered.
	 */
	public void viewDidUnload(){
		super.viewDidUnload();
		// unregist broadcast receiver
		LocalBroadcastManager.getInstance(getThisView().getActivity()).unregisterReceiver(_broadcastReceiver);
	}
	
	/**
	 * Fetches the user's profile from the backend on a background queue and posts the XML under
	 * the given notification name.
	 */
	public void searchUserInfo(final String notification){
		// Stays empty when the login has expired, so the request is still sent, with an empty
		// ticket.
		String authTicketTmp = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		final String authTicket = authTicketTmp;
		
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				try{
					String returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
						"http://ws.app-backend.example/golfWS/cloudDataService.do",
						ServiceSupportUtil.newList(new String[]{"serviceType","serviceMethod","authTicket"}),
						ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.LoginService","getUserInfoData",authTicket})
					);
					// Null and empty responses are both reported as "", so the page sees one value
					// for every failure.
					if(StringUtil.isNullOrEmpty(returnXml)){
						SalamaAppService.singleton().getDataService().postNotification(notification,"");
					}else{
						SalamaAppService.singleton().getDataService().postNotification(notification,returnXml);
					}
				} catch (Throwable e) {
					// Any throwable, network or otherwise, is logged and reported as "", the same
					// as an empty response.
					SSLog.e(LOG_TAG, "searchUserInfo()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification,"");
				}
				
			}
		});
	}
	
	/**
	 * Each goto method builds a controller keyed by its service class's simple name, sets a
	 * localized title and a local HTML page, and pushes it from the UI thread.
	 */
	public void gotoModifyPwdView(){
		getThisView().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(ModifyPwdViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("ModifyPwd.title"));
				vc.setLocalPage("modifyPwd.html");
				((CommonWebViewController) getThisView()).pushPageView(vc, true);
			}
		});
	}
	
	public void gotoBindMobileView(){
		getThisView().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(UserInfoBindPhoneCodeViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("UserInfoBindPhoneCode.title"));
				vc.setLocalPage("userInfoBindPhoneCode.html");
				((CommonWebViewController) getThisView()).pushPageView(vc, true);
			}
		});
	}
	
	public void gotoPartnerInfoSetView(){
		getThisView().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(PartnerInfoSetViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("PartnerInfoSet.title"));
				vc.setLocalPage("partnerInfoSet.html");
				((CommonWebViewController) getThisView()).pushPageView(vc, true);
			}
		});
	}
	
	/**
	 * Passes the current value and the field kind to the edit page as transition parameters, value
	 * first and parameter name second.
	 */
	public void gotoTxtEditView(final String editValue,final String editType){
		getThisView().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(TxtEditViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("TxtEdit.title"));
				vc.setLocalPage("txtEdit.html");
				vc.setTransitionParam(editValue, "editValue");
				vc.setTransitionParam(editType, "editType");
				((CommonWebViewController) getThisView()).pushPageView(vc, true);
			}
		});
	}
	
	/**
	 * The current city name lets the filter page know the starting value; the result comes back as
	 * a broadcast, not a return value.
	 */
	public void gotoFilterCityView(final String cityName){
		getThisView().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(FilterCityViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("FilterCity.title"));
				vc.setLocalPage("filterCity.html");
				vc.setTransitionParam(cityName, "cityName");
				((CommonWebViewController) getThisView()).pushPageView(vc, true);
			}
		});
	}
	
	/**
	 * Hands the selected city to the page's afterCitySelectedFunc as two arguments, code then
	 * name.
	 */
	public void filterCityDidFinishSelect(String cityCd,String cityName){
		getThisView().callJavaScript("afterCitySelectedFunc", ServiceSupportUtil.newList(new String[]{
			cityCd, cityName
		}));
	}
	
	/**
	 * Sends all editable profile fields in one updateUserInfo2 request and posts the response XML,
	 * or "" on failure, under the given notification.
	 */
	public void setUserInfo(final String name,final String sex,final String mobile,final String mail,final String firstGolf,final String handicap,
			final String realName,final String cityCd,final String cityName,final String deliveryAddress,final String zip,final String notification){
		String authTicketTmp = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		final String authTicket = authTicketTmp;
		
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				try{
					// The key list and value list are matched by position, so adding a field means
					// inserting it at the same index in both; name maps to userName, sex to gender
					// and mail to email.
					String returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
						"http://ws.app-backend.example/golfWS/cloudDataService.do",
						ServiceSupportUtil.newList(new String[]{"serviceType","serviceMethod","authTicket"
								,"userName","gender","mobile","email","firstGolf","handicap","realName","cityCd","cityName","deliveryAddress","zip"
								}),
						ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.LoginService","updateUserInfo2",authTicket
								,name,sex,mobile,mail,firstGolf,handicap,realName,cityCd,cityName,deliveryAddress,zip})
					);
					if(StringUtil.isNullOrEmpty(returnXml)){
						SalamaAppService.singleton().getDataService().postNotification(notification,"");
					}else{
						SalamaAppService.singleton().getDataService().postNotification(notification,returnXml);
					}
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "setUserInfo()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification,"");
				}
				
			}
		});
	}
	
	/**
	 * Calls resetPartnerStateStr with only the auth ticket and reports like searchUserInfo.
	 */
	public void resetPartnerState(final String notification){
		String authTicketTmp = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		final String authTicket = authTicketTmp;
		
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				try{
					String returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
						"http://ws.app-backend.example/golfWS/cloudDataService.do",
						ServiceSupportUtil.newList(new String[]{"serviceType","serviceMethod","authTicket"}),
						ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.LoginService","resetPartnerStateStr",authTicket})
					);
					if(StringUtil.isNullOrEmpty(returnXml)){
						SalamaAppService.singleton().getDataService().postNotification(notification,"");
					}else{
						SalamaAppService.singleton().getDataService().postNotification(notification,returnXml);
					}
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "resetPartnerState()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification,"");
				}
				
			}
		});
	}
	
	/**
	 * When the register flag is "1", opens the user center before finishing; otherwise the
	 * activity is only finished.
	 */
	public void popSelfView(){
		if("1".equals(UserTabBarViewController.singleton().getRegisterFlg())){
			Intent intent = new Intent();
			intent.setClass(getThisView().getActivity(), UserCenterActivity.class);
			getThisView().getActivity().startActivity(intent);
		}
		getThisView().getActivity().finish();
	}
	
	/**
	 * Runs logout off the UI thread; errors are only logged and no notification is posted, so the
	 * page gets no result.
	 */
	public void logout(){
		
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				try{
					LoginService.singleton().logout();
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "logout()", e);
				}
				
			}
		});
	}
	
	/**
	 * Sends updateUserType with both the auth ticket and the login ID, and reports the result like
	 * the other requests.
	 */
	public void becomeCoach(final String notification){
		String authTicketTmp = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		final String authTicket = authTicketTmp;
		
		// Read under the same expiry check as the ticket, so an expired login sends empty values
		// for both.
		String loginIdTmp = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			loginIdTmp = LoginService.singleton().getCurrentLoginUser().getLoginId();
		}
		final String loginId = loginIdTmp;
		
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				try{
					String returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
						"http://ws.app-backend.example/golfWS/cloudDataService.do",
						ServiceSupportUtil.newList(new String[]{"serviceType","serviceMethod","authTicket","loginId"}),
						ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.LoginService","updateUserType",authTicket,loginId})
					);
					if(StringUtil.isNullOrEmpty(returnXml)){
						SalamaAppService.singleton().getDataService().postNotification(notification,"");
					}else{
						SalamaAppService.singleton().getDataService().postNotification(notification,returnXml);
					}
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "becomeCoach()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification,"");
				}
				
			}
		});
	}
	
	// provide user picture upload service
	
	private class UserInfoSetReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// The selected-image result is a file path taken from the wrapped "result" data and
			// passed to imagePickerHelper, which reports success or failure under
			// "UserPortraitUpload".
			if(intent.getAction().equals(NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT)){
				String imageFilePath = (String) MyApplication.singleton().getWrappedDataFromLocalBroadcast(intent, "result");
				UserInfoSetViewService.this.imagePickerHelper(imageFilePath);
			}else if(intent.getAction().equals("FILTER_CITY_VIEW_SERVICE_NOTIFICATION_FINISH_SELECT")){
				// The city result is "code,name"; for example "310100,Shanghai" gives cityCd
				// "310100" and cityName "Shanghai".
				String[] rtValueArr = ((String)MyApplication.singleton().getWrappedDataFromLocalBroadcast(intent, "result")).split(",");
				String cityCd = rtValueArr[0];
				String cityName = rtValueArr[1];
				UserInfoSetViewService.this.filterCityDidFinishSelect(cityCd, cityName);
			}
		}
	}
	
	/**
	 * Turns the action sheet choice into a picker launch and always restores the orientation saved
	 * by addPic.
	 */
	private class UserInfoSetActionSheetDelegate implements ActionSheetDelegate{

		@Override
		public void didDismissWithButtonIndex(ActionSheet actionSheet, Integer buttonIndex) {
			// -2 is the cancel button
			if(buttonIndex.intValue() != -2){
				// Indices follow the order of the option list in addPic: 0 is camera, 1 is album;
				// any other index launches nothing.
				if(buttonIndex.intValue() == 0){
					// take photo
					getThisView().getActivity().runOnUiThread(new Runnable() {
						public void run() {
							try {
								Intent intent = new Intent(getThisView().getActivity(), CameraAlbumPickerActivity.class);
								// The source type matches the button index, 0 for camera here and
								// 1 for album below.
								intent.putExtra("pickerSourceType", 0);
								intent.putExtra("activityOpenTime", System.currentTimeMillis());
								// The picker broadcasts back under these names, which reach
								// UserInfoSetReceiver.
								intent.putExtra("notificationNameForDidSelect", NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
								intent.putExtra("notificationNameForDidCancel", NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
								getThisView().getActivity().startActivity(intent);
							} catch (Throwable e) {
								SSLog.e(LOG_TAG, "didDismissWithButtonIndex()",e);
							}
						}
					});
				}else if(buttonIndex.intValue() == 1){
					// album
					getThisView().getActivity().runOnUiThread(new Runnable() {
						public void run() {
							try {
								Intent intent = new Intent(getThisView().getActivity(), CameraAlbumPickerActivity.class);
								intent.putExtra("pickerSourceType", 1);
								intent.putExtra("activityOpenTime", System.currentTimeMillis());
								intent.putExtra("notificationNameForDidSelect", NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
								intent.putExtra("notificationNameForDidCancel", NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
								getThisView().getActivity().startActivity(intent);
							} catch (Throwable e) {
								SSLog.e(LOG_TAG, "didDismissWithButtonIndex()",e);
							}
						}
					});
				}
			}
			// Runs for every button, cancel included, undoing the NOSENSOR lock set in addPic.
			getThisView().getActivity().setRequestedOrientation(_originalOrientation);
		}
		
	}
	
	/**
	 * Shows the camera/album sheet on the UI thread and locks orientation while it is up.
	 */
	public void addPic(){
		getThisView().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				_actionSheetDelegate = new UserInfoSetActionSheetDelegate();
				final ActionSheet _menu = new ActionSheet(
						"",
						_actionSheetDelegate,
						null,
						SalamaAppService.singleton().getTextByKey("title.btn.cancel"),
						ServiceSupportUtil.newList(new String[]{SalamaAppService.singleton().getTextByKey("handyAlbumView.sheetForCamera.title.camera")
								,SalamaAppService.singleton().getTextByKey("handyAlbumView.sheetForCamera.title.album")})
						,getThisView().getActivity());
				// Only activities derived from BaseViewControllerActivity get the destroy hook
				// that dismisses the sheet and restores orientation; for others the delegate is
				// the only restore path.
				if(BaseViewControllerActivity.class.isAssignableFrom(getThisView().getActivity().getClass())){
					((BaseViewControllerActivity)getThisView().getActivity()).onDestroyListener = new BaseViewControllerActivity.OnDestroyListener(){
						@Override
						public void onDestroy() {
							try{
								_menu.dismiss();
								getThisView().getActivity().setRequestedOrientation(_originalOrientation);
							} catch (Exception e) {
								SSLog.d(LOG_TAG, "addPic()", e);
							}
						}
					};
				}
				_menu.show();
				// Saved after show and before the lock, so the delegate and the destroy hook
				// restore the orientation that was in effect before NOSENSOR.
				_originalOrientation = getThisView().getActivity().getRequestedOrientation();
				getThisView().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
			}
		});
	}
	
	/**
	 * Called with the picker's file path; posts "0" under "UserPortraitUpload" when the path is
	 * empty or the file is missing, otherwise uploads a thumbnail in the background.
	 */
	public void imagePickerHelper(String imagePath){
		if(StringUtil.isNullOrEmpty(imagePath)){
			SalamaAppService.singleton().getDataService().postNotification("UserPortraitUpload","0");
		}else{
			File imgFile = new File(imagePath);
			if(!imgFile.exists()){
				SalamaAppService.singleton().getDataService().postNotification("UserPortraitUpload","0");
			}else{
				// The upload sends the thumbnail path returned here, not the original image.
				final String thumbnailPath = PartnerPicService.singleton().addPicture(imagePath);
				SSLog.d(LOG_TAG+".imagePickerHelper()",ObjCStringFormat.stringWithFormat("thumbnailPath:%@", thumbnailPath));
				// The ticket is read inside the background task, at upload time rather than at
				// selection time.
				SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
					@Override
					public void run() {
						try{
							String authTicket = "";
							if(LoginService.singleton().isCurrentLoginUserNotExpired()){
								authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
							}
							
							List<MultiPartFile> partFileList = new ArrayList<MultiPartFile>();
							MultiPartFile partFile = new MultiPartFile();
							partFile.setFile(new File(thumbnailPath));
							partFile.setName("imageFile");
							partFileList.add(partFile);
							
							// Remains null when doPost throws, so in that case the page receives
							// null instead of a picture ID.
							String returnPicId = null;
							try {
								returnPicId = HttpClientUtil.doPost(
									"http://ws.app-backend.example/golfWS/cloudDataService.do",
									ServiceSupportUtil.newList(new String[]{"serviceType","serviceMethod","authTicket"}),
									ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.UserPortraitUploadService","upload",authTicket}),
									partFileList);
							} catch (Exception e) {
								SSLog.e(LOG_TAG, "imagePickerHelper()", e);
							}
							// Posts whatever the upload returned, under the same notification name
							// as the "0" failure cases above.
							SalamaAppService.singleton().getDataService().postNotification("UserPortraitUpload",returnPicId);
						} catch (Exception e) {
							SSLog.e(LOG_TAG, "imagePickerHelper()", e);
						}
					}
				});
			}
		}
		
		
	}

}
