/*
 * Builds and runs the golf map screen: one RelativeLayout holds a cocos2d GL surface with native
 * overlay controls stacked on top of it. onCreateView does its steps in a fixed order. It
 * publishes the instance through a static field, registers a local broadcast receiver, configures
 * the cocos2d Director once per process, builds the overlays, and then attaches the Director to
 * the surface and loads the scene. onDestroyView undoes each of these steps. Other code reaches
 * the overlay views through the static accessor and the getters, and toggles panels with the show
 * methods. Broadcasts from the scoring-card and game-over-analysis screens drive the next hole,
 * the analysis activity or a pop to root.
 */
package com.fenlaren.mastergolf.MapView;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenlaren.mastergolf.Common.ResourceScaleManager;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutSetting;
import com.fenlaren.mastergolf.GameOverAnalysisActivity;
import com.fenlaren.mastergolf.MapView.util.BitmapUtil;
import com.fenlaren.mastergolf.MapView.view.CirclePanelView;
import com.fenlaren.mastergolf.MapView.view.ClubIconButton;
import com.fenlaren.mastergolf.MapView.view.DigitalPanelView;
import com.fenlaren.mastergolf.MapView.view.MapNaviTitleView;
import com.fenlaren.mastergolf.MapView.view.RecordTableView;
import com.fenlaren.mastergolf.MapView.view.TwoStateDrawable;
import com.fenlaren.mastergolf.MapView.view.WindDirectionButton;
import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.util.SdkCompatibleUtil;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportApplication;
import com.salama.android.util.SSLog;
import com.salama.android.webcore.BaseViewController;

import java.io.File;
import java.io.IOException;

import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Scene;
import org.cocos2d.nodes.TextureManager;

public class GolfMatchSceneViewController extends BaseViewController {
	
	/**
	 * Local broadcast actions the receiver listens for; the scoring-card one is public so other
	 * code can send it, and it carries a boolean "result" extra.
	 */
	public static final String NOTIFICATION_FOR_SCORINGCARD = "CompitionSettingViewService.scoringCardDidClose";
	private static final String NOTIFICATION_FOR_GAMEOVERANALYSIS = "CompitionSettingViewService.gameOverAnalysisDidClose";
	/**
	 * Opacity given to a disabled bottom button on API 11 and above; enabled buttons get 1.0.
	 */
	private static final float DISABLED_BUTTON_ALPHA = 0.5F;
	private static final String LOG_TAG = "GolfMatchSceneViewController";
	/**
	 * Set in onCreateView and cleared at the end of onDestroyView, so callers of
	 * sharedSceneViewController() get null whenever no map screen exists.
	 */
	private static GolfMatchSceneViewController _sharedSceneViewController = null;
	
	/**
	 * Process-wide, so the Director settings in initCocos2d are applied by the first instance only
	 * and later screens skip them.
	 */
	private static boolean _isCocos2dInited = false;
	private LocatingMapParam _mapParam;
	private RelativeLayout _contentLayout;
	private RelativeLayout _naviBar;
	private Button _mapNaviLeftBtn;		// 上、下一洞按鈕
	private Button _mapNaviRightBtn;
	private Button _gpsNaviBtn; 	// gps 按鈕
	private ClubIconButton _clubIconButton;
	private MapNaviTitleView _mapNaviCenterTitle; // nav bar 中間的標題顯示
	private DigitalPanelView _digitalPanel;
	private Button _mapLeftBtn;	// 地圖左下、右下按鈕
	private Button _mapRightBtn;
	private CirclePanelView _settingPanelView;
	private PinchGLSurfaceView _glSurfaceView;
	private RecordTableView _recordTableView;
	private WindDirectionButton _windDirectionBtn;
	/**
	 * True once _digitalPanel is a child of _contentLayout; initUIViews sets it when it adds the
	 * panel, so showDigitalPanel afterwards only toggles visibility.
	 */
	private boolean _isDigitalPanelAddedToContentLayout = false;
	/**
	 * Holds only the most recently added green overlay; hideGreenImage removes that one.
	 */
	private RelativeLayout _greenImgView = null;
	private GolfMatchSceneViewControllerReceiver _broadcastReceiver = null;
	
	/**
	 * Stored and returned unchanged through the BaseViewController overrides below.
	 */
	private int _viewContainerId, _backStackEntryId;
	
	public void setMapParam(LocatingMapParam mapParam) {
		_mapParam = mapParam;
	}

	public static GolfMatchSceneViewController sharedSceneViewController() {
		return _sharedSceneViewController;
	}

	public RelativeLayout getContentLayout() {
		return _contentLayout;
	}

	public RelativeLayout getNaviBar() {
		return _naviBar;
	}

	public Button getMapNaviLeftBtn() {
		return _mapNaviLeftBtn;
	}

	public Button getMapNaviRightBtn() {
		return _mapNaviRightBtn;
	}

	public Button getGpsNaviBtn() {
		return _gpsNaviBtn;
	}

	public WindDirectionButton getWindDirectionBtn() {
		return _windDirectionBtn;
	}
	
	public ClubIconButton getClubIconButton() {
		return _clubIconButton;
	}

	public MapNaviTitleView getMapNaviCenterTitle() {
		return _mapNaviCenterTitle;
	}

	public DigitalPanelView getDigitalPanel() {
		return _digitalPanel;
	}

	public Button getMapLeftBtn() {
		return _mapLeftBtn;
	}

	public Button getMapRightBtn() {
		return _mapRightBtn;
	}
	
	public CirclePanelView getSettingPanelView() {
		return _settingPanelView;
	}
	
	public RecordTableView getRecordTableView() {
		return _recordTableView;
	}
	
	/**
	 * Needs both the attached flag and VISIBLE, because hiding uses INVISIBLE and leaves the panel
	 * attached.
	 */
	public boolean isDigitalPanelShowing() {
		return _isDigitalPanelAddedToContentLayout && _digitalPanel.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * The first show adds the panel, and later shows flip it back to VISIBLE; this avoids a second
	 * addView, which Android rejects for a view that already has a parent. Only the hide branch
	 * tolerates a null panel.
	 */
	public void showDigitalPanel(boolean isShow) {
		if (isShow) {
			if (!_isDigitalPanelAddedToContentLayout) {
				_isDigitalPanelAddedToContentLayout = true;
				_contentLayout.addView(_digitalPanel);
			} else
				_digitalPanel.setVisibility(View.VISIBLE);
		} else if (_digitalPanel != null)
			_digitalPanel.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Assumes initUIViews has created _settingPanelView.
	 */
	public boolean isSettingPanelShowing() {
		return _settingPanelView.getVisibility() == View.VISIBLE;
	}
	
	public void showSettingPanel(boolean isShow) {
		if (isShow) {
			_settingPanelView.setVisibility(View.VISIBLE);
		} else
			_settingPanelView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public int getBackStackEntryId() {
		return _backStackEntryId;
	}

	@Override
	public int getViewContainerId() {
		return _viewContainerId;
	}

	
	@Override
	public void setBackStackEntryId(int backStackEntryId) {
		_backStackEntryId = backStackEntryId;	
	}

	@Override
	public void setViewContainerId(int viewContainerId) {
		_viewContainerId = viewContainerId;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Set before the try block, so the static accessor returns this instance even if the setup
		// below fails.
		_sharedSceneViewController = this;

		// Any failure is logged and whatever _contentLayout holds is returned; if the failure
		// happens before the layout is created, that is null.
		try {
			// 註冊 local 廣播
			IntentFilter localBroadcastIntentFilter = new IntentFilter();
			localBroadcastIntentFilter.addAction(NOTIFICATION_FOR_SCORINGCARD);
			localBroadcastIntentFilter.addAction(NOTIFICATION_FOR_GAMEOVERANALYSIS);
			_broadcastReceiver = new GolfMatchSceneViewControllerReceiver();
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(_broadcastReceiver, localBroadcastIntentFilter);
		
			_contentLayout = new RelativeLayout(getActivity());
			// Views get generated ids so RelativeLayout rules such as BELOW can refer to them.
			_contentLayout.setId(ServiceSupportApplication.singleton().newViewId());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			_contentLayout.setLayoutParams(params);
			// ：佈局內基本單元：地圖的繪圖 view
			_glSurfaceView = new PinchGLSurfaceView(getActivity());
			_glSurfaceView.setId(ServiceSupportApplication.singleton().newViewId());
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			_glSurfaceView.setLayoutParams(params);
			_contentLayout.addView(_glSurfaceView);

			// The Director is configured before initUIViews and loadScene; loadScene must come
			// after the surface exists in the layout.
			initCocos2d();
			
			initUIViews(); // ：佈局內基本單元的 view
			loadScene();
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "", e);
		}
		return _contentLayout;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroyView() {

		// Posted through the data service on every teardown, before the receiver is removed.
		SalamaAppService.singleton().getDataService().postNotification("compitionSetting.searchCompitionState", null);
		SSLog.i(LOG_TAG, "postNotification:" + "compitionSetting.searchCompitionState");
		
		// 解除 local 廣播註冊
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(_broadcastReceiver);
		
		super.onDestroyView();

		// Pops the scene that loadScene pushed or replaced, and drops all cached textures so the
		// next map screen loads them again.
		Director.sharedDirector().popScene();
		TextureManager.sharedTextureManager()
				.removeAllTextures();
		// Cleared last, so code running during teardown can still reach this instance.
		_sharedSceneViewController = null;
	}

	
	/**
	 * The guard runs once per process: portrait mode, no FPS overlay, and an animation interval of
	 * 1/20 s = 0.05 s, i.e. 20 frames per second.
	 */
	private static void initCocos2d() {
		if (!_isCocos2dInited) {
			_isCocos2dInited = true;
			Director.sharedDirector().setLandscape(false);
			Director.sharedDirector().setDisplayFPS(false); // 此處預設為關閉
															// fps 顯示
			Director.sharedDirector().setAnimationInterval(1.0f / 20);
		}
	}

	private void loadScene() {
		// ：佈局內基本單元︰glSurfaceView 裝載地圖場景
		Director.sharedDirector().attachInView(_glSurfaceView);
		Scene scene = GolfMatchScene.scene(_mapParam);
		// With no running scene (the first screen), the scene is pushed; otherwise the running
		// scene is replaced, so returning to the map does not grow the Director's scene stack.
		if (Director.sharedDirector().runningScene() == null) {
			Director.sharedDirector().pushScene(scene);
		} else {
			Director.sharedDirector().replaceScene(scene);

		}
	}

	private void initUIViews() throws IOException {
		Point contentSize = SdkCompatibleUtil.getWindowContentSize(getActivity());
		// The two ratios are the resource scale raised to the 5th and the 3rd power, so scales
		// below 1 shrink the nav arrows more than the gps and bottom buttons. For example, a scale
		// of 0.9 gives 0.59049 and 0.729, and a scale of 1 gives 1 for both.
		float smallBtnScaleRatio1 = (float) Math.pow( ResourceScaleManager.getResourceScale(), 5.0 );
		float smallBtnScaleRatio2 = (float) Math.pow( ResourceScaleManager.getResourceScale(), 3.0 );

		SSLog.i(LOG_TAG, "btnScale1:" + smallBtnScaleRatio1  + "btnScale2:" + smallBtnScaleRatio2);
		// ：佈局內基本單元︰記錄表格
		_recordTableView = new RecordTableView(getActivity(), contentSize.y);
		_contentLayout.addView(_recordTableView);
		_recordTableView.setVisibility(View.INVISIBLE);; // 此處先設定不要顯示

		// ：佈局內基本單元︰navi bar 區域
		_naviBar = new RelativeLayout(getActivity());
		_naviBar.setId(ServiceSupportApplication.singleton().newViewId());
		// The bar spans the full width, with a height taken from NavigationBarLayoutSetting, and
		// is pinned to the top.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, NavigationBarLayoutSetting.getBarHeight() );
		
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		_naviBar.setLayoutParams(params);
		Drawable naviBarDrawable = BitmapUtil.loadAssetDrawable(getActivity(), "map_navi_bg_2x.png");
		SdkCompatibleUtil.setBackgroundImageOfView(_naviBar, naviBarDrawable);

		_contentLayout.addView(_naviBar);

		// map nav bar 中心標題
		_mapNaviCenterTitle = new MapNaviTitleView(getActivity());
		_mapNaviCenterTitle.setId(ServiceSupportApplication.singleton().newViewId());
		// The title takes its own width and the full bar height, centered between the two arrow
		// buttons.
		params = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT );
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		_mapNaviCenterTitle.setLayoutParams(params);

		_naviBar.addView(_mapNaviCenterTitle);

		// map nav bar 左：前一洞按鍵
		Drawable btnDrawable = BitmapUtil.loadAssetDrawable(getActivity(), "map_navi_left_2x.png");

		_mapNaviLeftBtn = new Button(getActivity());
		_mapNaviLeftBtn.setId(ServiceSupportApplication.singleton().newViewId());
		// Size is the pixFromDIP result of the image's intrinsic size times ratio1. For example,
		// if pixFromDIP gives 80 and ratio1 is 0.59049, then (int)47.2 = 47 px.
		params = new RelativeLayout.LayoutParams(
				(int)(ResourceScaleManager.pixFromDIP(btnDrawable.getIntrinsicWidth()) * smallBtnScaleRatio1),
				(int)(ResourceScaleManager.pixFromDIP(btnDrawable.getIntrinsicHeight()) * smallBtnScaleRatio1));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.setMargins(ResourceScaleManager.pixFromDIP(8), ResourceScaleManager.pixFromDIP(8), ResourceScaleManager.pixFromDIP(8), ResourceScaleManager.pixFromDIP(8));
		_mapNaviLeftBtn.setLayoutParams(params);
		// Pairs the normal image with the "_off" asset under state_enabled, so the picture follows
		// setEnabled.
		final TwoStateDrawable statesDrawable2 = new TwoStateDrawable(btnDrawable,
				BitmapUtil.loadAssetDrawable(getActivity(), "map_navi_left_off_2x.png"),
				android.R.attr.state_enabled);

		SdkCompatibleUtil.setBackgroundImageOfView(_mapNaviLeftBtn, statesDrawable2);
		// Starts disabled; other code must enable it before previous-hole navigation can be
		// tapped.
		_mapNaviLeftBtn.setEnabled(false);
		_naviBar.addView(_mapNaviLeftBtn);

		// map nav bar 右：下一洞按鍵
		btnDrawable = BitmapUtil.loadAssetDrawable(getActivity(), "map_navi_right_2x.png");
		_mapNaviRightBtn = new Button(getActivity());
		_mapNaviRightBtn.setId(ServiceSupportApplication.singleton().newViewId());
		params = new RelativeLayout.LayoutParams(
				(int)(ResourceScaleManager.pixFromDIP(btnDrawable.getIntrinsicWidth()) * smallBtnScaleRatio1),
				(int)(ResourceScaleManager.pixFromDIP(btnDrawable.getIntrinsicHeight()) * smallBtnScaleRatio1));
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(ResourceScaleManager.pixFromDIP(8), ResourceScaleManager.pixFromDIP(8), ResourceScaleManager.pixFromDIP(8), ResourceScaleManager.pixFromDIP(8));
		_mapNaviRightBtn.setLayoutParams(params);
		final TwoStateDrawable statesDrawable1 = new TwoStateDrawable(btnDrawable,
				BitmapUtil.loadAssetDrawable(getActivity(), "map_navi_right_off_2x.png"),
				android.R.attr.state_enabled);
		SdkCompatibleUtil.setBackgroundImageOfView(_mapNaviRightBtn, statesDrawable1);
		// Starts disabled like the left arrow.
		_mapNaviRightBtn.setEnabled(false);
		_naviBar.addView(_mapNaviRightBtn);

		// ：gps 按鈕
		int gpsBtnMarginTop = ResourceScaleManager.pixFromDIP(64); // 頂端向下移
		int gpsBtnMarginRight = ResourceScaleManager.pixFromDIP(15);
		btnDrawable = BitmapUtil.loadAssetDrawable(getActivity(), "map_gps_2x.png");
		_gpsNaviBtn = new Button(getActivity());
		_gpsNaviBtn.setId(ServiceSupportApplication.singleton().newViewId());
		params = new RelativeLayout.LayoutParams(
				(int)(ResourceScaleManager.pixFromDIP(btnDrawable.getIntrinsicWidth()) * smallBtnScaleRatio2),
				(int)(ResourceScaleManager.pixFromDIP(btnDrawable.getIntrinsicHeight()) * smallBtnScaleRatio2));
		params.setMargins(0, gpsBtnMarginTop, gpsBtnMarginRight, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		_gpsNaviBtn.setLayoutParams(params);
		// Keyed on state_selected rather than enabled, so the gray asset is tied to setSelected.
		final TwoStateDrawable statesDrawableGpsBtn = new TwoStateDrawable(
				btnDrawable,
				BitmapUtil.loadAssetDrawable(getActivity(), "map_gps_gray_2x.png"),
				android.R.attr.state_selected);
		SdkCompatibleUtil.setBackgroundImageOfView(_gpsNaviBtn, statesDrawableGpsBtn);
		_gpsNaviBtn.setSelected(false);

		_contentLayout.addView(_gpsNaviBtn);

		// 風向鈕
		int marginTop = gpsBtnMarginTop - ResourceScaleManager.pixFromDIP(12);
		_windDirectionBtn = new WindDirectionButton(getActivity());
		// Uses the layout params supplied by the WindDirectionButton constructor and casts them to
		// RelativeLayout.LayoutParams; params of another type would throw ClassCastException here.
		_windDirectionBtn.setId(ServiceSupportApplication.singleton().newViewId());
		((RelativeLayout.LayoutParams) _windDirectionBtn.getLayoutParams()).setMargins(gpsBtnMarginRight, marginTop, 0, 0);
		((RelativeLayout.LayoutParams) _windDirectionBtn.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP);
		((RelativeLayout.LayoutParams) _windDirectionBtn.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		_contentLayout.addView(_windDirectionBtn);
		// Added hidden; it becomes visible only when other code shows it.
		_windDirectionBtn.setVisibility(View.INVISIBLE);


		// 球桿圖示與圖示按鈕
		int clubBtnMarginLeft = ResourceScaleManager.pixFromDIP( 5 );
		// The club button's top is 40% down the content height; for example, 1200 px gives 480.
		int clubBtnMarginTop = ( int ) ( contentSize.y * 0.4 );
		_clubIconButton = new ClubIconButton(getActivity());
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(clubBtnMarginLeft, clubBtnMarginTop, 0, 0);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		_clubIconButton.setLayoutParams(params);
		_contentLayout.addView(_clubIconButton);

		// digital panel
		_digitalPanel = new DigitalPanelView(getActivity(), 3);
		_digitalPanel.setId(ServiceSupportApplication.singleton().newViewId());
		((RelativeLayout.LayoutParams)_digitalPanel.getLayoutParams()).addRule(RelativeLayout.BELOW, _naviBar.getId());
		((RelativeLayout.LayoutParams) _digitalPanel.getLayoutParams())
				.addRule(RelativeLayout.CENTER_HORIZONTAL);
		_isDigitalPanelAddedToContentLayout = true;
		_contentLayout.addView(_digitalPanel);
		_digitalPanel.setVisibility(View.INVISIBLE);

		// map left bottom
		int mapLeftBtnMarginLeftBottom = ResourceScaleManager.pixFromDIP(5);
		int mapLeftBtnMarginLeft = ResourceScaleManager.pixFromDIP(8);
		btnDrawable = BitmapUtil.loadAssetDrawable(getActivity(), "map_left_btn_on_2x.png");
		// The height is kept because the circle panel's bottom margin uses it to sit just above
		// the bottom buttons.
		int mapLeftBtnHeight = (int)(ResourceScaleManager.pixFromDIP(btnDrawable.getIntrinsicHeight()) * smallBtnScaleRatio2);
		_mapLeftBtn = new Button(getActivity());
		_mapLeftBtn.setId(ServiceSupportApplication.singleton().newViewId());
		params = new RelativeLayout.LayoutParams(
				(int)(ResourceScaleManager.pixFromDIP(btnDrawable.getIntrinsicWidth()) * smallBtnScaleRatio2),
				mapLeftBtnHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Left button: 8dp on the outer (left) side and 5dp elsewhere; the right button mirrors
		// this, with 8dp on its right.
		params.setMargins(mapLeftBtnMarginLeft, mapLeftBtnMarginLeftBottom, mapLeftBtnMarginLeftBottom, mapLeftBtnMarginLeftBottom);
		_mapLeftBtn.setLayoutParams(params);
		// Text size and color are set only on the left bottom button.
		_mapLeftBtn.setTextSize( 16.0f );
		_mapLeftBtn.setTextColor( Color.WHITE );
		final TwoStateDrawable bottomLeftStateDrawable= new TwoStateDrawable(
				btnDrawable,
				BitmapUtil.loadAssetDrawable(getActivity(), "map_left_btn_2x.png"),
				android.R.attr.state_selected);
		SdkCompatibleUtil.setBackgroundImageOfView(_mapLeftBtn, bottomLeftStateDrawable);
		_contentLayout.addView(_mapLeftBtn);

		// map right bottom
		btnDrawable = BitmapUtil.loadAssetDrawable(getActivity(), "map_right_btn_on_2x.png");
		_mapRightBtn = new Button(getActivity());
		_mapRightBtn.setId(ServiceSupportApplication.singleton().newViewId());
		params = new RelativeLayout.LayoutParams(
				(int)(ResourceScaleManager.pixFromDIP(btnDrawable.getIntrinsicWidth()) * smallBtnScaleRatio2),
				(int)(ResourceScaleManager.pixFromDIP(btnDrawable.getIntrinsicHeight()) * smallBtnScaleRatio2));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(mapLeftBtnMarginLeftBottom, mapLeftBtnMarginLeftBottom, mapLeftBtnMarginLeft, mapLeftBtnMarginLeftBottom);
		_mapRightBtn.setLayoutParams(params);
		final TwoStateDrawable bottomRightStateDrawable = new TwoStateDrawable(
				btnDrawable,
				BitmapUtil.loadAssetDrawable(getActivity(), "map_right_btn_2x.png"),
				android.R.attr.state_selected);
		SdkCompatibleUtil.setBackgroundImageOfView(_mapRightBtn, bottomRightStateDrawable);
		_contentLayout.addView(_mapRightBtn);

		// circle panel
		String[] sectorBtnTitleArr = StringUtil.splitString( SalamaAppService.singleton().getTextByKey("MatchScene.circlePanel.sectorBtn.titleList"), "," );
		String centerBtnTitle;
		if ( MapCompetitionManager.singleton().getMapShowingMode() == 0 ) // 預覽模式
			centerBtnTitle = SalamaAppService.singleton().getTextByKey("MatchScene.circlePanel.centerBtn.titleInPreview");
		else
			centerBtnTitle = SalamaAppService.singleton().getTextByKey("MatchScene.circlePanel.centerBtn.title");
		_settingPanelView = new CirclePanelView(getActivity(), centerBtnTitle, sectorBtnTitleArr) ;
		((RelativeLayout.LayoutParams)_settingPanelView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		((RelativeLayout.LayoutParams)_settingPanelView.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);
		((RelativeLayout.LayoutParams)_settingPanelView.getLayoutParams()).setMargins(0, 0, 0, mapLeftBtnHeight);
		_contentLayout.addView(_settingPanelView);
		// Starts hidden; showSettingPanel toggles it.
		_settingPanelView.setVisibility(View.INVISIBLE);

	}

	/**
	 * Uses the _mapParam.greenImg file when the path is set and the file exists, and falls back to
	 * the bundled sample otherwise. Each call builds and adds a new overlay and keeps only the
	 * newest in _greenImgView. A null _mapParam ends in the catch block and is only logged.
	 */
	public void showGreenImage() {
		try {
			File greenImgFile = null;

			if ( _mapParam.greenImg != null )
				greenImgFile = new File( _mapParam.greenImg );

			Drawable img;
			if (greenImgFile != null && greenImgFile.exists() ) {
				// createFromPath is the static Drawable factory reached through PictureDrawable;
				// it decodes the file at that path.
				img = PictureDrawable.createFromPath( greenImgFile.getAbsolutePath() );
			} else // 沒有果嶺圖檔時使用範例圖
				img = BitmapUtil.loadAssetDrawable(getActivity(), "green_sample_2x.png");

			_greenImgView = new RelativeLayout(getActivity());
			int vitualGreenMargin = ResourceScaleManager.pixFromDIP( 10 );
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);

			// A 10dp inset on all sides leaves the map visible around the green image.
			params.setMargins( vitualGreenMargin, vitualGreenMargin, vitualGreenMargin, vitualGreenMargin );
			_greenImgView.setLayoutParams(params);
			SdkCompatibleUtil.setBackgroundImageOfView(_greenImgView, img);

			int leftTopBtnMargin = ResourceScaleManager.pixFromDIP( 4 );
			Drawable btnDrawable = BitmapUtil.loadAssetDrawable(getActivity(), "green_sample_close_2x.png");
			// The close button keeps the asset's intrinsic size converted by pixFromDIP, without
			// the button scale ratios.
			int greenImgViewCloseBtnWidth = ResourceScaleManager.pixFromDIP(btnDrawable.getIntrinsicWidth());
			int greenImgViewCloseBtnHeight = ResourceScaleManager.pixFromDIP(btnDrawable.getIntrinsicHeight());
			Button btn = new Button(getActivity());
			params = new RelativeLayout.LayoutParams(
					greenImgViewCloseBtnWidth,
					greenImgViewCloseBtnHeight );
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.setMargins(0, leftTopBtnMargin, leftTopBtnMargin, 0);
			btn.setLayoutParams(params);
			btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					hideGreenImage();
				}
			});
			SdkCompatibleUtil.setBackgroundImageOfView(btn, btnDrawable);
			// The close button is a child of the overlay, in its top-right corner with 4dp
			// margins.
			_greenImgView.addView(btn);

			_contentLayout.addView( _greenImgView );
		} catch ( Throwable e ) {
			SSLog.e(LOG_TAG, "", e );
		}
	}

	/**
	 * Removes only the latest overlay; a second call has no further effect, since removeView
	 * ignores a view that is not a child.
	 */
	public void hideGreenImage() {
		if (_greenImgView != null )
			_contentLayout.removeView( _greenImgView );
	}

	/**
	 * The guide is shown only for window widths of exactly 720 or 1080 px; any other width logs
	 * and returns without adding a view.
	 */
	public void showGuidImage() {
		try {
			int windowWidth = ResourceScaleManager.getWindowWidth();
			Drawable img;
			if ( windowWidth == 720 )
				img = BitmapUtil.loadAssetDrawable(getActivity(), "map_guide_w720.png");
			else if ( windowWidth == 1080 )
				img = BitmapUtil.loadAssetDrawable(getActivity(), "map_guide_w1080.png");
			else {
				SSLog.i(LOG_TAG, "Not show guide Image");
				return;
			}

			// 圖檔尺寸計算
			int imgW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					img.getIntrinsicWidth(), MyApplication.singleton().getResources().getDisplayMetrics());
			int imgH = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					img.getIntrinsicHeight(), MyApplication.singleton().getResources().getDisplayMetrics());

			float resizeRatio = (float)windowWidth / imgW;
			int resizedW, resizedH;
			resizedW = (int)(imgW * resizeRatio);
			resizedH = (int)(imgH * resizeRatio);

			View iv = new View(getActivity());
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(resizedW, resizedH);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			iv.setLayoutParams(params);
			SdkCompatibleUtil.setBackgroundImageOfView(iv, img);
			// A tap on the guide removes the guide itself, using the view passed to onClick.
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					_contentLayout.removeView(v);
				}
			});

			_contentLayout.addView(iv);
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "", e);
		}
	}

	/**
	 * Delegates to popSelf from BaseViewController.
	 */
	public void close() {
		popSelf();
	}
	
	/**
	 * Dispatches by action. The scoring-card branch reads the wrapped "result" value through
	 * MyApplication and unboxes it as a boolean.
	 */
	private class GolfMatchSceneViewControllerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(NOTIFICATION_FOR_GAMEOVERANALYSIS))
				handleGameOverAnalysisDidClose();
			else if (intent.getAction().equals(NOTIFICATION_FOR_SCORINGCARD)) {
				boolean result = (Boolean)MyApplication.singleton().getWrappedDataFromLocalBroadcast(intent, "result");
				handleScoringCardDidClose(result);
			}
		}
	};
	
	/**
	 * Posted to the UI thread, because popToRoot changes the view hierarchy.
	 */
	private void handleGameOverAnalysisDidClose() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				popToRoot();
			}
		});
		
	}
	
	/**
	 * On true, it advances as if the right navi button had been clicked. On false, it starts
	 * GameOverAnalysisActivity with the current competition id and the action name to broadcast
	 * back. That broadcast then reaches handleGameOverAnalysisDidClose, which pops to root.
	 */
	private void handleScoringCardDidClose(final boolean result) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (result)
					GolfMatchScene.naviRightBtnClicked(null);
				else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), GameOverAnalysisActivity.class);
					intent.putExtra("compitionId", MapCompetitionManager.singleton().getCurrentStartGameData().getCompition().getCompitionId());
					intent.putExtra("notificationName", NOTIFICATION_FOR_GAMEOVERANALYSIS);
					getActivity().startActivity(intent);
				}
			}
		});
	}
	
	/**
	 * Disabling also fades the button to 50% opacity, but only where setAlpha exists at runtime;
	 * the annotation just lets the guarded call pass the API check.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setMapRightBtnEnabled(boolean enabled) {
		_mapRightBtn.setEnabled(enabled);
		float alpha = enabled ? 1.0f : DISABLED_BUTTON_ALPHA;
		// setAlpha 需 API 11 以上，低版本略過
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			_mapRightBtn.setAlpha(alpha);
	}
	
	/**
	 * Same as setMapRightBtnEnabled, applied to the left bottom button.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void setMapLeftBtnEnabled(boolean enabled) {
		_mapLeftBtn.setEnabled(enabled);
		float alpha = enabled ? 1.0f : DISABLED_BUTTON_ALPHA;
		
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
			_mapLeftBtn.setAlpha(alpha);
	}
	
}
