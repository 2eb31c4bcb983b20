/*
 * Startup screen that shows a splash background, runs app and login setup on a worker thread, then
 * decides which screen comes next. When the stored launch flag is not yet true, it opens the help
 * slideshow. Otherwise it asks a web service for an advertisement picture id, downloads the
 * picture if no file exists yet, shows it for 3.5 seconds and then calls afterShowAdView.
 * afterShowAdView, which the slideshow also uses, opens the main view while the current login has
 * not expired and the login page otherwise, and finishes the calling activity in both cases.
 */
package com.fenlaren.mastergolf;

import FenriRo.XmlDeserializer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.android.pushservice.PushManager;
import com.fenlaren.mastergolf.Common.ResourceScaleManager;
import com.fenlaren.mastergolf.ViewService.UserLoginViewService;
import com.fenlaren.mastergolf.data.DB.Advertisement;
import com.fenlaren.mastergolf.data.DB.MyAppInfo;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.service.MyAppService;
import com.fenlaren.mastergolf.service.SaveMyAppInfoService;
import com.fenlaren.mastergolf.util.BPushUtils;
import com.fenlaren.mastergolf.util.SdkCompatibleUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.developer.SalamaApplication;
import com.salama.android.support.ServiceSupportApplication;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.support.UserDefaults;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LaunchActivity extends Activity {
	/**
	 * Time in milliseconds that the ad picture stays up before routing continues.
	 */
	private static final int AD_PIC_SHOW_INTERVAL_MILLI_SECOND = 3500;
	/**
	 * Set to true once the help slides are opened; a read that is not true sends the user to the
	 * slides.
	 */
	public static final String USER_DEFAULTS_KEY_FIRST_LAUNCH = "firstLaunch";
	private static final String LOG_TAG = "LaunchActivity";
	private LinearLayout _backgroundView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		_backgroundView = new LinearLayout(this);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		_backgroundView.setLayoutParams(layoutParams);

		final int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		final int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		final int imgSize = 800;
		// Uses the other splash drawable when either screen dimension is exactly 800 pixels, so
		// both orientations match.
		if((screenWidth == imgSize) || (screenHeight == imgSize) ){
			_backgroundView.setBackgroundResource(R.drawable.default_10);
		}else{
			_backgroundView.setBackgroundResource(R.drawable.default_1);
		}
		this.setContentView(_backgroundView);
		
		doInitApp();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	private void doInitApp(){
		// App setup and the ticket login run on a background executor, and the UI steps are posted
		// back with runOnUiThread.
		ServiceSupportApplication.singleton().asyncExecute(new Runnable() {
			@Override
			public void run() {
				MyAppService.singleton().initApp();
				// Login failures are logged and swallowed, so the next screen still opens;
				// afterShowAdView then reads whatever login state is left.
				try{
					LoginService.singleton().searchCurrentLoginUser();
					boolean isCurrentLoginUserNotExpired = LoginService.singleton().isCurrentLoginUserNotExpired();
					if(isCurrentLoginUserNotExpired){
						LoginService.singleton().loginByTicket();
					}
				}catch(Throwable e){
					SSLog.e(LOG_TAG, "doInitApp()", e);
				}
				
				initTools();
				
				// Push setup and routing run on the UI thread only after setup and login have
				// finished, so the routing reads the updated login state.
				LaunchActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						initBaiduPush();
						gotoNextView();
					}
				});
			}
		});
	}
	
	private void initBaiduPush(){
		try{
			SSLog.d("MainActivity doStartApp()", "init Baidu Push Service ----");
			// Push registration errors are caught so launch goes on. The key comes from a
			// meta-data entry named api_key.
			PushManager.startWork(this.getApplicationContext(), 0, 
					BPushUtils.getMetaValue(this, "api_key"));
		}catch(Throwable e){
			SSLog.e(LOG_TAG, "initBaiduPush()", e);
		}
	}
	
	private void initTools(){

	}
	
	private void gotoNextView() {
		// The flag is saved before the slides open, so the slides are skipped on later launches
		// even if this run does not complete them.
		boolean firstLaunch = UserDefaults.standardUserDefaults().boolForKey(USER_DEFAULTS_KEY_FIRST_LAUNCH);
		if(!firstLaunch){
			UserDefaults.standardUserDefaults().setBool(true, USER_DEFAULTS_KEY_FIRST_LAUNCH);
			showHelpView();
		}else{
			showAdView();
		}
	}
	
	private void showHelpView(){
		Intent intent = new Intent();
		intent.setClass(LaunchActivity.this, HSlideShowViewController.class);
		startActivity(intent);
		// finish takes the splash off the back stack, so Back from the slides does not return
		// here.
		finish();
	}
	
	private void showAdView(){
		// The lookup and download run on the web-service query queue, and each branch posts back
		// to the UI thread before touching views or starting activities.
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){
			@Override
			public void run() {
				final String adPicId = getAdPictureId();
				// getAdPictureId returns an empty string when there is no ad or the lookup failed,
				// and routing then skips the ad.
				if(adPicId.length() == 0){
					LaunchActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							afterShowAdView(LaunchActivity.this);
						}
					});
				}else{
					final String adPicFilePath = SalamaAppService.singleton()
							.getDataService().getResourceFileManager().getResourceFilePath(adPicId);
					File adPicFile = new File(adPicFilePath);
					// A file already at the resource path is reused without downloading. If a
					// download fails, routing goes on without an ad.
					if(!adPicFile.exists()){
						boolean downloadResult = SalamaAppService.singleton()
							.getDataService().getResourceDownloadHandler().downloadByResId(adPicId, adPicFilePath);
						if(downloadResult){
							LaunchActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									showAdView(adPicFilePath);
								}
							});
						}else{
							LaunchActivity.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									afterShowAdView(LaunchActivity.this);
								}
							});
						}
					}else{
						LaunchActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showAdView(adPicFilePath);
							}
						});
					}
				}
			}
		});
	}
	
	private void showAdView(String adPicFilePath){
		View adImgView = new View(this);
		Drawable adImg = PictureDrawable.createFromPath(adPicFilePath);
		// Fills the background while keeping the picture's shape, then limits each side to the
		// background size. For example, a 300x300 picture in a 480x800 background fills to 800x800
		// and is limited to 480x800.
		Point adImgSize = ResourceScaleManager.sizeByScaleAspectFill(_backgroundView.getWidth(), _backgroundView.getHeight(), adImg.getIntrinsicWidth(), adImg.getIntrinsicHeight());
		int w = adImgSize.x > _backgroundView.getWidth() ? _backgroundView.getWidth() : adImgSize.x;
		int h = adImgSize.y > _backgroundView.getHeight() ? _backgroundView.getHeight() : adImgSize.y;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
		_backgroundView.setGravity(Gravity.CENTER);
		adImgView.setLayoutParams(params);
		
		SdkCompatibleUtil.setBackgroundImageOfView(adImgView, adImg);
		// The splash background is removed, so only the centred ad shows.
		SdkCompatibleUtil.setBackgroundImageOfView(_backgroundView, null);
		_backgroundView.addView(adImgView);
		
		Handler handler = new Handler();
		// The Handler is made on the UI thread here, so the delayed routing also runs there.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				afterShowAdView(LaunchActivity.this);
			}
		}, AD_PIC_SHOW_INTERVAL_MILLI_SECOND);
	}
	
	private String getAdPictureId(){
		String result;
		try{
			// Sends an empty city when no stored app info exists; otherwise the city comes from
			// the app info's extra2 field.
			String cityName = "";
			MyAppInfo appInfoData = SaveMyAppInfoService.singleton().findAppInfo();
			if(appInfoData != null){
				cityName = appInfoData.getExtra2();
			}
			
			String url = "http://ws.service-host.example/appWS/cloudDataService.do";
			String adPictureXml = SalamaAppService.singleton().getWebService().doGet( 
					url,
					ServiceSupportUtil.newList("serviceType", "serviceMethod", "adType", "cityName"), 
					ServiceSupportUtil.newList("com.being.golf.ws.service.AdPictureService",
							"searchAdPictureByCityName", "1", cityName));
			if(adPictureXml != null && adPictureXml.length() != 0){
				// Reads the reply XML into a list and uses only the first advertisement's picture
				// id.
				List<Advertisement> adPictureList = (List<Advertisement>) XmlDeserializer.stringToObject(
						adPictureXml, ArrayList.class, SalamaApplication.singleton());
				
				if(adPictureList.size() > 0){
					result = adPictureList.get(0).getPictureId();
				}else{
					result = "";
				}
			}else{
				result = "";
			}
		}catch(Throwable e){
			SSLog.e(LOG_TAG, "getAdPictureId()", e);
			result = "";
		}
		
		return result;
	}

	/**
	 * Opens the login web page and finishes the given activity, which takes the caller off the
	 * back stack.
	 */
	public static void showLoginView(Activity activity) {
		CommonWebViewController vc = new CommonWebViewController(
				UserLoginViewService.class.getSimpleName());
		vc.setTitle(SalamaAppService.singleton().getTextByKey(
				"userLogin.title"));
		vc.setLocalPage("userLogin.html");
		BaseViewControllerActivity.presentViewController(activity, vc);
		
		activity.finish();
	}
	
	public static void showMainView(Activity activity) {
		Intent intent = new Intent();
		intent.setClass(activity, UserCenterActivity.class);
		activity.startActivity(intent);
		
		activity.finish();
	}
	
	/**
	 * Shared exit of the launch flow, called by the ad timer, by the branches that find no ad, and
	 * by a tap on the last help slide. It reads the login state that doInitApp set up.
	 */
	public static void afterShowAdView(Activity activity){
		boolean isCurrentLoginUserNotExpired = LoginService.singleton().isCurrentLoginUserNotExpired();
		if(isCurrentLoginUserNotExpired){
			showMainView(activity);
		}else{
			showLoginView(activity);
		}
	}
	
}
