/*
 * Backs the range detail web page, whose scripts call the public methods here. Most of them queue
 * a GET on the shared query queue and report back by posting a notification under the name the
 * page passed in, with "" meaning nothing came back. searchRangesDetail stores the parsed range in
 * _rangesData, which shareButtonClick later reads to build the share text, so sharing depends on a
 * detail search having succeeded first. viewDidLoad sets up the Umeng share controller and its
 * listener, a completed share is reported to the server as a task, and viewDidUnload removes the
 * listener again. showDetailPage downloads and unpacks a description package, and
 * openDownloadDescription then opens that package's index.html.
 */
package com.fenlaren.mastergolf.ViewService;

import FenriRo.XmlDeserializer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.DescriptionViewController;
import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.data.DB.MyAppInfo;
import com.fenlaren.mastergolf.data.View.RangesData;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.service.SaveMyAppInfoService;
import com.fenlaren.mastergolf.util.ImageUtil;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.developer.natives.file.FileService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.util.http.HttpClientUtil;
import com.salama.android.webcore.WebManager;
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
import java.io.IOException;

public class RangesDetailViewService extends CommonViewService {

	private static final String LOG_TAG = "RangesDetailViewService";
	/**
	 * Created only when the current user is not a visitor, so visitors get no share button.
	 */
	private Button _rightBtn;
	private UMSocialService mController;
	private SocializeListeners.SnsPostListener mSnsListener;	
	/**
	 * Null until a detail search returns non-empty XML that deserializes; written on the query
	 * worker thread and read by shareButtonClick.
	 */
	private RangesData _rangesData;
	/**
	 * Share text, rebuilt from _rangesData on every share click.
	 */
	private String _content;
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// Button creation and title-bar changes are done on the UI thread.
		this.getThisView().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				boolean isAlreadyLogin = false;
				// checkVistor returning "1" marks a visitor; any other value, including null, is
				// treated as logged in.
				if ("1".equals(LoginService.singleton().checkVistor())) {
					isAlreadyLogin = false;
				} else {
					isAlreadyLogin = true;
				}
				if (isAlreadyLogin) {
					_rightBtn = NavigationBarLayoutHelper.createRightButton(RangesDetailViewService.this.getThisView().getActivity(), 
							SalamaAppService.singleton().getTextByKey("RangeDetail.navi.rightBtn.title"));
					RangesDetailViewService.this._naviBarHelper.setRightView(((CommonWebViewController)RangesDetailViewService.this.getThisView()).getTitleBarLayout(), 
							_rightBtn);
					_rightBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							RangesDetailViewService.this.shareButtonClick();
						}
					});
				}
			}
		});	
		// The analytics event is logged on every appearance, whatever the login state.
		MobclickAgent.onEvent(this.getThisView().getActivity(), "F_rangesDetail_Show");
	}
	
	@Override
	public void viewDidLoad() {
		super.viewDidLoad();
		//友盟的内容
		mController = UMServiceFactory.getUMSocialService("com.umeng.share",RequestType.SOCIAL);
		//设置分享平台的顺序
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.SINA);
		//设置回调监听
		mSnsListener = new SocializeListeners.SnsPostListener() {
			public void onStart() {}
			public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
				// The share result code is passed on unchanged; only 200 leads to a server call.
				RangesDetailViewService.this.didFinishGetUMSocialDataInViewController(eCode);
			}
		};
		mController.registerListener(mSnsListener);		
	}
	
	@Override
	public void viewDidUnload() {
		super.viewDidUnload();
		// Unregisters the listener registered in viewDidLoad so the shared controller stops
		// calling back into this page.
		mController.unregisterListener(mSnsListener);
	}
	

	private void shareButtonClick(){
		boolean isAlreadyLogin = false;
		try{
			// If checkLogin throws, the error is logged and the user counts as not logged in, so
			// no share panel opens.
			isAlreadyLogin =LoginService.singleton().checkLogin((CommonWebViewController)this.getThisView());
		}catch(Throwable e){
			SSLog.e(LOG_TAG, "shareButtonClick()", e);
		}		
		if (isAlreadyLogin) {
			try{
				// The three %@ slots are filled in order with name, address and phone; for name
				// "A", address "B" and tel "C" the title becomes "我推荐A，B，C。".
				String shareWxTitle = ObjCStringFormat.stringWithFormat("我推荐%@，%@，%@。", 
						this._rangesData.getRangeName(), this._rangesData.getRangeAddress(), this._rangesData.getRangeTel());
				_content = ObjCStringFormat.stringWithFormat("%@快来使用@高尔夫大师 ，%@，比一比谁的球技进步更快哦！", 
						shareWxTitle, "http://www.sample-app.example");		
				Drawable appIconDravable = this.getThisView().getActivity().getResources().getDrawable(R.drawable.app_icon_2x);
				// The cast relies on the app icon resource being a bitmap; any failure here is
				// caught below and no panel opens.
				Bitmap appIconBm  = ((BitmapDrawable)appIconDravable).getBitmap();
				//设置内容
				mController.getConfig().removePlatform( SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
				mController.getConfig().setPlatforms(SHARE_MEDIA.SINA);
				mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN ,SHARE_MEDIA.WEIXIN_CIRCLE);
				String title = this._rangesData.getRangeName();				
				UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(RangesDetailViewService.this.getThisView().getActivity(), 
						"WX_APP_ID_PLACEHOLDER","http://www.sample-app.example");
				UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(RangesDetailViewService.this.getThisView().getActivity(), 
						"WX_APP_ID_PLACEHOLDER","http://www.sample-app.example");
				// WeChat chat shares use the bare range name as title; WeChat Moments shares use
				// the full recommendation sentence, set on circleMedia below.
				wxHandler.setWXTitle(title);
				wxHandler.showCompressToast(false);
				wxCircleHandler.setCircleTitle(title);
				wxCircleHandler.showCompressToast(false);
				UMImage shareImg = new UMImage(RangesDetailViewService.this.getThisView().getActivity(),
						ImageUtil.scaleImageToShare(appIconBm,true));
				//微信分享内容和相关信息
				WeiXinShareContent weixinContent = new WeiXinShareContent(shareImg);
				weixinContent.setTitle(title);
				weixinContent.setShareContent(_content);

				mController.setShareMedia(weixinContent);
				//微信朋友圈分享内容和相关信息
				CircleShareContent circleMedia = new CircleShareContent(shareImg);
				circleMedia.setTitle(shareWxTitle);
				circleMedia.setShareContent(_content);
				mController.setShareMedia(circleMedia);
				//配置设置
				mController.setShareContent(_content);
				mController.setShareMedia(shareImg);

				// If _rangesData is still null because no detail search succeeded, the resulting
				// NullPointerException is caught below and no panel opens.
				mController.openShare(this.getThisView().getActivity(), false);
			}catch(Throwable e){
				SSLog.e(LOG_TAG, "shareButtonClick()", e);
			}
		}
	}
	/**
	 * Called from the share listener; any result code other than 200 is ignored.
	 */
	private void didFinishGetUMSocialDataInViewController(int responseCode) {
		if (responseCode == 200){
			// Stays empty when nobody is logged in or the login has expired; the request is still
			// sent with an empty ticket.
			String authTicketTmp = "";
			if(LoginService.singleton().isCurrentLoginUserNotExpired()){
		   	 	authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		   	}
		   	final String authTicket = authTicketTmp;
		   	// Runs on the query queue; the server reply is discarded, and failures are only
		   	// logged.
		   	SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){
				@Override
				public void run() {
					try{
						SalamaAppService.singleton().getDataService().getWebService().doGet(
								"http://ws.sample-app.example/appWS/cloudDataService.do",
								ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket"),
								ServiceSupportUtil.newList("com.being.golf.ws.service.AppPointService",
										"doShareCourseTask", authTicket));
					}catch(Throwable e){
						SSLog.e(LOG_TAG, "didFinishGetUMSocialDataInViewController()", e);
					}
				}
			});
		}      	
	}
	
	/**
	 * The notification carries the raw detail XML, or "" when the request fails, returns nothing,
	 * or the XML does not deserialize.
	 */
	public void searchRangesDetail(final String rangeId,final String notification){
		String authTicketTmp = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
	   	 	authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
	   	}
	   	final String authTicket = authTicketTmp;
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){
			@Override
			public void run() {
				
				String returnXml = null;
				
				try{
					returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.sample-app.example/appWS/cloudDataService.do",
							ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "rangeId"),
							ServiceSupportUtil.newList("com.being.golf.ws.service.RangesService",
									"searchRangesDetail", authTicket, rangeId));
				}catch(Throwable e){
					SSLog.e(LOG_TAG, "searchRangesDetail()", e);
				}
				
				try{
					// returnXml is still null here if doGet threw, so that case also posts "".
					if (returnXml == null || returnXml.length() == 0){
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					} else{
						// _rangesData is assigned before the notification is posted, so the page
						// can enable sharing as soon as it hears back; if deserialization throws,
						// the catch posts "" and the previous _rangesData stays.
						_rangesData = (RangesData)XmlDeserializer.stringToObject(returnXml, RangesData.class, MyApplication.singleton());
						SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
					}
				}catch(Throwable e){
					SSLog.e(LOG_TAG, "", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});		
	}
	
	
	//搜索场地天气
	public void searchWeather(String day,String latitude,String longitude,final String notification){
		// Parameters go straight into the query string without encoding; latitude "31.2",
		// longitude "121.5" and day "7" give lat=31.2&lon=121.5&cnt=7.
		final String weatherUrl =ObjCStringFormat.stringWithFormat
				("http://api.openweathermap.org/data/2.5/forecast/daily?lat=%@&lon=%@&cnt=%@",
						latitude, longitude,day);
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){
			@Override
			public void run() {
				String result = null;
	               try {
	            	   // Empty parameter lists, because the whole query is already in weatherUrl.
	            	   result = SalamaAppService.singleton().getDataService().getWebService().doGet(
								weatherUrl,ServiceSupportUtil.newList(new String[0]),ServiceSupportUtil.newList(new String[0]));
	               } catch(Throwable e) {
	                   SSLog.e(LOG_TAG, "searchWeather()", e);            
	               }
	               // The weather reply is passed to the page unparsed; null from an exception and
	               // an empty reply both post "".
	               if (StringUtil.isNullOrEmpty(result)) {
	            	   SalamaAppService.singleton().getDataService().postNotification(notification, "");
	               }else{
	            	  SalamaAppService.singleton().getDataService().postNotification(notification, result);
	               }
		}});
	}		
	//跳转到地图界面
	public void  gotoRangesMapNavi(final double latitude,final double longitude,
			final String destination){
		this.getThisView().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {				
				// The destination is appended unencoded; 31.2, 121.5 and "X" give
				// "geo:31.2,121.5?q=X", which ACTION_VIEW hands to whatever map app handles geo
				// URIs.
				Uri mUri = Uri.parse("geo:"+latitude+","+longitude+"?q="+destination);
				Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
				RangesDetailViewService.this.getThisView().getActivity().startActivity(mIntent);
			}
        });
	}
	//跳转到教练列表界面
	public void gotoCoachListView(final String rangeId){
		this.getThisView().getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(CoachListViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("CoachList.title"));
				vc.setLocalPage("coachList.html");
				// The coach list page receives the range id under the key "rangeId".
				vc.setTransitionParam(rangeId, "rangeId");
				((CommonWebViewController)RangesDetailViewService.this.getThisView()).pushPageView(vc, true);			
			}
        });		
	}
	
   //拨打电话
	public void  makePhoneCall(final String tel){
		this.getThisView().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				// ACTION_CALL dials at once instead of opening the dialer, which on Android needs
				// the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ tel));
				RangesDetailViewService.this.getThisView().getActivity().startActivity(intent);
			}			
		});
	}	
	
	public void searchAdPicture(final String notification){
		try{
			String cityNameTmp = "";
			// The city comes from the stored app info's extra2 field; with no stored info an empty
			// city name is sent.
			MyAppInfo appInfoData = SaveMyAppInfoService.singleton().findAppInfo();
			if(appInfoData != null){
				cityNameTmp = appInfoData.getExtra2();
			}
			final String cityName = cityNameTmp;
			SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){
				@Override
				public void run() {				
					String returnXml = null;
					try{
						returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
								"http://ws.sample-app.example/appWS/cloudDataService.do",
								ServiceSupportUtil.newList("serviceType", "serviceMethod", "adType", "cityName"),
								ServiceSupportUtil.newList("com.being.golf.ws.service.AdPictureService",
										"searchAdPictureByCityName", "3",cityName));
					}catch(Throwable e){
						SSLog.e(LOG_TAG, "searchAdPicture()", e);
					}
					
					// Null from a failed request and an empty reply both post "".
					if (returnXml == null || returnXml.length() == 0){
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					} else{
						SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
					}	
				}
			});
		} catch(Throwable e) {
			// Covers reading the app info and queueing the task; a failure here posts no
			// notification at all.
			SSLog.e(LOG_TAG, "", e);
		}
	}
	
	public void addFavorite(final String rangeId,final String notification){
		String authTicketTmp = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
	   	 	authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
	   	}
	   	final String authTicket = authTicketTmp;
	   	SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){
			@Override
			public void run() {
				String returnValue = null;
				try{
					returnValue = SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.sample-app.example/appWS/cloudDataService.do",
							ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "favoriteType", "dataId"),
							ServiceSupportUtil.newList("com.being.golf.ws.service.UserFavoriteService",
									"doFavorite",authTicket,"2",rangeId));
				}catch(Throwable e){
					SSLog.e(LOG_TAG, "addFavorite()", e);
				}				
				// Null from a failed request and an empty reply both post "".
				if(returnValue == null || returnValue.length() == 0){
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, returnValue); 
					// A reply of "1" is first posted to the caller like any other reply, then
					// "CancelCollects" is posted with a null payload.
					if(returnValue.equals("1")){
						//request to cancel star
						SalamaAppService.singleton().getDataService().postNotification("CancelCollects", null);
					}
				}
			}
		});
	}
	
	/**
	 * The notification payload "0" means the unpacked package is ready under
	 * descriptions/ranges/<id>, and "1" means there is no package or it could not be fetched; an
	 * empty id answers "1" at once.
	 */
	public void showDetailPage(final String courseId, String descriptionZipId, final String notification) {
		if(StringUtil.isNullOrEmpty(descriptionZipId)) {
			SalamaAppService.singleton().getDataService().postNotification(notification, "1");
		}else{
			// The descriptions and ranges directories are created under the web root if missing,
			// so the download and unpack below have a parent directory.
			String descriptionRootPath = WebManager.getWebController().getWebRootDirPath() + File.separator + "descriptions";
			String descriptionRangePath = descriptionRootPath + File.separator + "ranges";
			File tmpDir = new File(descriptionRootPath);
			if (!tmpDir.exists()) { 
			    tmpDir.mkdirs(); 
			}
			File tmpDir1 = new File(descriptionRangePath);
			if (!tmpDir1.exists()) { 
			    tmpDir1.mkdirs(); 
			}
			final String descriptionDetailPath = descriptionRangePath + File.separator + descriptionZipId;
			final File tmpZip = new File(descriptionDetailPath);
			// Both the unpack directory and the temporary zip path must resolve inside the ranges
			// directory; an id such as "../x" or "." fails this and gets "1" without any download.
			if (!isInsideDir(tmpDir1, tmpZip)
					|| !isInsideDir(tmpDir1, new File(descriptionRangePath + File.separator + descriptionZipId + ".zip"))) {
				SalamaAppService.singleton().getDataService().postNotification(notification, "1");
				return;
			}
			// An existing directory counts as a complete cached package and answers "0" without
			// downloading again.
			if (!tmpZip.exists()) {
				final String downloadUrl = ObjCStringFormat.stringWithFormat("http://pub.sample-app.example/%@", descriptionZipId);
				final String savePath = descriptionRangePath + File.separator + descriptionZipId + ".zip";
				SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){
	            	@Override
	                public void run() {
	            		try{
	            			boolean downloadResult = HttpClientUtil.doGetMethodDownloadWithEncodedUrl(downloadUrl, savePath);
			            	if (!downloadResult) {
			            		SalamaAppService.singleton().getDataService().postNotification(notification, "1");
			            	} else {
		            			// The target directory is created before unpacking, and the zip is
		            			// deleted afterwards so only the unpacked files stay.
		            			tmpZip.mkdirs();
			            		FileService.singleton().decompressZip(savePath, descriptionDetailPath);
			            		FileService.singleton().deleteFile(savePath);
			            		SalamaAppService.singleton().getDataService().postNotification(notification, "0");
			            	}
	            		}catch(Throwable e){
	            			SSLog.e(LOG_TAG, "showDetailPage()", e);
	            			// Removing the partly unpacked directory keeps the next call from
	            			// treating it as a cached package; a plain failed download creates no
	            			// directory, so it is retried next time too.
	            			FileService.singleton().deleteDir(descriptionDetailPath);
	            			SalamaAppService.singleton().getDataService().postNotification(notification, "1");
	            		}
	                }
	            });
			} else {
				SalamaAppService.singleton().getDataService().postNotification(notification, "0");
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symbolic links, and the trailing separator stops a sibling
	 * such as "ranges2" from passing as a prefix match; an IOException counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String dirPath = dir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(dirPath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * The opened page only exists after showDetailPage has reported "0" for the same id.
	 */
	public void openDownloadDescription(final String descriptionZipId, final String rangeName){
		this.getThisView().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				DescriptionViewController descriptionView = new DescriptionViewController();
				String descriptionRootPath = WebManager.getWebController().getWebRootDirPath() + File.separator + "descriptions";
				// Builds the same descriptions/ranges/<id> path that showDetailPage unpacks into,
				// then appends index.html.
				String localPage = descriptionRootPath + File.separator + "ranges" + File.separator + descriptionZipId + "/index.html";
				descriptionView.setOpenPage(localPage);
        		descriptionView.setLocal(true);
        		descriptionView.setNeedPush(false);
        		descriptionView.setTitle(rangeName);
				((CommonWebViewController)RangesDetailViewService.this.getThisView()).pushPageView(descriptionView, true);
			}
        });	
		

	}
}
