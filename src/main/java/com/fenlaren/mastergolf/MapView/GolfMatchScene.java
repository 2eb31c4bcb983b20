/*
 * Runs one fairway of a golf match as a cocos2d map layer built on LocatingMap. Static entry
 * points load map parameters from the current fairway's image and GPS files, then either hand them
 * to a new view controller or push or replace a Director scene. On enter, the layer wires Android
 * views of the shared GolfMatchSceneViewController, places the target marker, picks a club and
 * starts a 30-second timer that fetches wind data on a single-thread executor. Shots, fairway
 * switches and panel actions read and change state held by the MapCompetitionManager singleton.
 * Changing fairway rebuilds the whole scene, and onExit stops the timer and detaches view
 * listeners.
 */
package com.fenlaren.mastergolf.MapView;

import FenriRo.XmlSerializer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenlaren.mastergolf.GameOverAnalysisViewController;
import com.fenlaren.mastergolf.MapView.data.MapCompetitionStartGameData;
import com.fenlaren.mastergolf.MapView.math.GpsCalculateUtil;
import com.fenlaren.mastergolf.MapView.math.GpsVirtualPointPair;
import com.fenlaren.mastergolf.MapView.util.LocatingMapParamUtil;
import com.fenlaren.mastergolf.MapView.view.CirclePanelViewDelegate;
import com.fenlaren.mastergolf.MapView.view.DigitalPanelViewDelegate;
import com.fenlaren.mastergolf.MapView.view.RecordTableViewDelegate;
import com.fenlaren.mastergolf.ScoringCardActivity;
import com.fenlaren.mastergolf.ViewService.CompitionRecordInfoViewDelegate;
import com.fenlaren.mastergolf.ViewService.CompitionRecordInfoViewService;
import com.fenlaren.mastergolf.ViewService.GameOverAnalysisViewDelegate;
import com.fenlaren.mastergolf.ViewService.GameOverAnalysisViewService;
import com.fenlaren.mastergolf.ViewService.GolfRuleViewService;
import com.fenlaren.mastergolf.ViewService.ScoringCardViewDelegate;
import com.fenlaren.mastergolf.ViewService.UserTacticsFillInViewService;
import com.fenlaren.mastergolf.data.DB.Compition;
import com.fenlaren.mastergolf.data.DB.Course;
import com.fenlaren.mastergolf.data.DB.Fairway;
import com.fenlaren.mastergolf.data.DB.UserClub;
import com.fenlaren.mastergolf.data.DB.UserClubBag;
import com.fenlaren.mastergolf.data.Sync.SyncCompitionRecord;
import com.fenlaren.mastergolf.data.View.WeatherWindData;
import com.fenlaren.mastergolf.service.GroupPictureService;
import com.fenlaren.mastergolf.service.MapDownloadManager;
import com.fenlaren.mastergolf.service.WeatherApiService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.util.SSLog;
import com.salama.android.webcore.WebManager;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.salama.android.webviewutil.CommonWebViewController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Scene;
import org.cocos2d.types.CCColor3B;
import org.cocos2d.types.CCPoint;

/**
 * The delegate interfaces let the shared controller's digital panel, setting panel, record table,
 * record info page, scoring card and game-over page call back into this layer. Several of these
 * registrations are made in initUIViews and recordTableViewDidSelectRowAtRowIndex, and some are
 * undone in clearUIViewsEvent.
 */
public class GolfMatchScene extends LocatingMap implements DigitalPanelViewDelegate,
CirclePanelViewDelegate, RecordTableViewDelegate, ScoringCardViewDelegate, CompitionRecordInfoViewDelegate, GameOverAnalysisViewDelegate {
	
	private static final String LOG_TAG = "GolfMatchScene";
	private ProgressDialog _spinnerForWaiting = null;
	/**
	 * Tee-to-green distance in meters and yards, filled by
	 * calcuDistanceToGreenWithHitVirtualPosition from the stored card detail or from the map
	 * geometry, and shown in the navi title.
	 */
	private double _distanceTeeToGreenMeter = 0;
	private double _distanceTeeToGreenYard = 0;
	/**
	 * Copied from the club bag's distance unit when the title is built: 0 shows meters, and any
	 * other value shows yards.
	 */
	private double _distanceUnit = 0;
	/**
	 * Created in initTimer. Weather requests run here so the Timer thread never waits on the
	 * network, and successive requests run one after another.
	 */
	private ExecutorService _queueForTimerTask = null;
	/**
	 * Direction of north on the map in degrees, counterclockwise from the map's +x axis with y
	 * taken as growing upward. It is set on each enter by initNorthDegreeInMap and read when the
	 * wind icon is rotated.
	 */
	private int _northDegreeInMap = 0; 
	private int _curWindDegree = 0;	// 风向
	private int _curWindSpeed = 0;	// 风速
	/**
	 * Normalized into 0..359 by calcuWindIconDegree before the wind button is rotated.
	 */
	private int _curWindIconDegree = 0;	// 风向图标的相对角度
	/**
	 * Makes the first in-map GPS fix the only one that registers an app-point task for this layer
	 * instance. A fairway switch creates a new instance, so the flag starts false again.
	 */
	private boolean _isHandledGPSLocationInMapEevent = false;
	private int _curUserClubName; // 当前选择的球杆名字
	private String _curUserClubNumber; // 当前选择的球杆号码
	private String _curUserClubId; // 当前选择的球杆Id
	private String _curClubDispName;
	private String _curClubAbbrName;	// 球杆的简短显示用的名字
	Timer _timer;
	
	/**
	 * Timer period. _timerTickerSeconds advances by this after every tick, so the 900-second
	 * weather check passes on every 30th tick.
	 */
	private static final int TIMER_INTERVAL_SECONDS = 30;
	/**
	 * Seconds counted as ticks times the interval rather than wall time, reset to 0 by each
	 * initTimer call.
	 */
	private long _timerTickerSeconds;
	
	/**
	 * Created on the first use of setting-panel sector 3 and reused afterwards.
	 */
	GroupPictureService _groupPictureService = null;

    /**
     * Wraps a new layer holding the given map parameters in a fresh cocos2d Scene. reloadScene
     * uses this to rebuild the layer whenever the fairway changes.
     */
    public static Scene scene(LocatingMapParam mapParam) {
        Scene scene = Scene.node_2();

        GolfMatchScene layer = new GolfMatchScene();
        layer.setMapParam(mapParam);

        scene.addChild(layer);

        return scene;
    }

	/**
	 * Loads the current fairway's map into a new view controller. It returns null after showing an
	 * alert when the map directory is missing or its files cannot be loaded.
	 */
	public static GolfMatchSceneViewController show(Activity activity) {
		return reloadMatchScene(activity);
	}

	/**
	 * Seeds MapCompetitionManager with fixed sample data before loading the map: one course id, 18
	 * fairway ids each with par 4, a single club of 200 meters and 200 yards, an empty club bag
	 * and a blank competition. Loading then takes the normal show path, so the first sample
	 * fairway's map files must already be on disk.
	 */
	public static GolfMatchSceneViewController showTest(Activity activity) {
		MapCompetitionStartGameData startGameData = new MapCompetitionStartGameData();

		Course course = new Course();
		course.setCourseId("0000000100000144b51a713900000428");
		startGameData.setCourse(course);

		UserClubBag userClubBag = new UserClubBag();
		startGameData.setUserClubBag(userClubBag);

		startGameData.setFairwayList(GolfMatchScene.createTestFairwayList());
		startGameData.setUserClubList(GolfMatchScene.createTestUserClubList());
		startGameData.setCompition(new Compition());
		MapCompetitionManager.singleton().initStartGameDataForPreview(startGameData);

		return reloadMatchScene(activity);
	}
	
	private static List<Fairway> createTestFairwayList() {
		String[] idArray = {"0000000100000144b51b2bee00000431", 
				"0000000100000144b51b7fe50000043a",
				"0000000100000144b51bc80100000443",
				"0000000100000144b51c15d10000044c",
				"0000000100000144b51c6c9c00000455",
				"0000000100000144b51cc2ec0000045e",
				"0000000100000144b51d119600000467",
				"0000000100000144b51d64ff00000470",
				"0000000100000144b51db71500000479",
				"0000000100000144b51e51cb00000482",
				"0000000100000144b51ea05f0000048b",
				"0000000100000144b51ef54b00000494",
				"0000000100000144b51f47580000049d",
				"0000000100000144b51f96d5000004a6",
				"0000000100000144b51ff9cd000004af",
				"0000000100000144b520549d000004b8",
				"0000000100000144b520b4c5000004c1",
				"0000000100000144b5211112000004ca"}; 
		List<Fairway> list = new ArrayList<Fairway>();
		
		for (int i=0; i<idArray.length; i++) {
			Fairway fairwary = new Fairway();
			fairwary.setFairwayId(idArray[i]);
			fairwary.setPar(4);
			list.add(fairwary);
		}
		
		return list;
	}
	
	private static List<UserClub> createTestUserClubList() {
		List<UserClub> list = new ArrayList<UserClub>();
		UserClub data = new UserClub();
		data.setDistanceMeter(200);
		data.setDistanceYardage(200);
		list.add(data);
		return list;
	}
	
	/**
	 * Returns null after an alert when the current fairway's map directory does not exist.
	 * Otherwise it returns the result of loading the files from that directory, which can also be
	 * null.
	 */
	private static GolfMatchSceneViewController reloadMatchScene(Activity activity) {
		File mapDir = getCurrentMapDir();
		GolfMatchSceneViewController gameSceneViewController = null;
		if (!mapDir.exists()) {
			showAlert(activity, "",
					SalamaAppService.singleton().getTextByKey("MatchScene.alert.msg.mapNotFoundWhenReload"),
					SalamaAppService.singleton().getTextByKey("MatchScene.alert.btn.confirm"));
		} else {
			gameSceneViewController = reloadMatchScene(activity, mapDir);
		}
		return gameSceneViewController;
	}
	
	/**
	 * Resolves the fairway id through the game state's fairway index into the start data's fairway
	 * list. The index must point at an existing entry, or the list lookup throws.
	 */
	private static File getCurrentMapDir() {
		String courseId = MapCompetitionManager.singleton().getCurrentStartGameData().getCourse().getCourseId();
		String fairwayId = MapCompetitionManager.singleton().getCurrentStartGameData().getFairwayList()
			.get(MapCompetitionManager.singleton().getCurrentGameStateData().getFairwayIndex()).getFairwayId();
		SSLog.i(LOG_TAG, "getCurrentMapDir() courseId:" + courseId + " fairwayId:" + fairwayId);
		String mapDirPath = MapDownloadManager.singleton().getFairwayMapDirPath(courseId, fairwayId);
		return new File(mapDirPath);
	}
	
	/**
	 * Expects golfmap.jpg, golfmap_scan.jpg, golfmap_green.jpg and golfmap_gps.txt in the
	 * directory. Any exception while loading them is logged, shown as the same map-not-found
	 * alert, and turns the result into null.
	 */
	private static GolfMatchSceneViewController reloadMatchScene(Activity activity, File mapDir) {
		GolfMatchSceneViewController gameSceneViewController = null;
		try {
			File mapFile = new File(mapDir, "golfmap.jpg");
            File mapScanFile = new File(mapDir, "golfmap_scan.jpg");
			File mapGpsFile = new File(mapDir,
					"golfmap_gps.txt");
			File mapGreenImgFile = new File(mapDir,
					"golfmap_green.jpg");
			LocatingMapParam mapParam = LocatingMapParamUtil.loadGolfMapParamWithMapImageFilePath(
					mapFile.getAbsolutePath(), mapScanFile.getAbsolutePath(),
                    mapGreenImgFile.getAbsolutePath(),
                    mapGpsFile.getAbsolutePath());
			SSLog.i(LOG_TAG, "mapParam mapSize:" + mapParam.mapWidth + "," + mapParam.mapHeight);
				
			gameSceneViewController = new GolfMatchSceneViewController();
			gameSceneViewController.setMapParam(mapParam);
			
		} catch (Exception e) {
			SSLog.e(LOG_TAG, "", e);
			showAlert(activity, "",
					SalamaAppService.singleton().getTextByKey("MatchScene.alert.msg.mapNotFoundWhenReload"),
					SalamaAppService.singleton().getTextByKey("MatchScene.alert.btn.confirm"));
			gameSceneViewController = null;
		}
		return gameSceneViewController;
	}
	
	/**
	 * Rebuilds the layer for whatever fairway index is current: it loads the same four map files,
	 * wraps them with scene(), and pushes when no scene is running or replaces the running one.
	 * Callers store the new index before calling. Failures are only logged, so when loading fails
	 * the old scene stays on screen while the stored index has already changed.
	 */
	private static void reloadScene() {
		try {
			File mapDir = getCurrentMapDir();
			File mapFile = new File(mapDir, "golfmap.jpg");
            File mapScanFile = new File(mapDir, "golfmap_scan.jpg");
			File mapGpsFile = new File(mapDir,
					"golfmap_gps.txt");
			File mapGreenImgFile = new File(mapDir,
					"golfmap_green.jpg");
			LocatingMapParam mapParam = LocatingMapParamUtil.loadGolfMapParamWithMapImageFilePath(
					mapFile.getAbsolutePath(), mapScanFile.getAbsolutePath(),
                    mapGreenImgFile.getAbsolutePath(),
                    mapGpsFile.getAbsolutePath());
			
			Scene scene = GolfMatchScene.scene(mapParam);
			
			if (Director.sharedDirector().runningScene() == null) {
				Director.sharedDirector().pushScene(scene);
			} else {
				Director.sharedDirector().replaceScene(scene);
			}
		} catch(Throwable e) {
			SSLog.e(LOG_TAG, "", e);
		}
	}
	
	/**
	 * Works in three stages. First the spinner is posted to the UI thread, then LocatingMap's
	 * enter logic runs on the calling thread, then a second UI runnable builds the views. The
	 * first timer tick fires at once and queues a weather fetch, but that fetch posts its icon
	 * update back to the UI thread. The update therefore waits until this runnable, which sets the
	 * north angle, has returned.
	 */
	@Override
	public void onEnter() {
		
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				startWaitingSpinnerAnimating();
			}
		});
		
		super.onEnter();
		
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				try {
					initUIViews();
					// The target marker must be placed before refreshUIObjsState, because
					// refreshClubIcon reads the target sprite's position to choose a club.
					initHitAndTargetLocationByLastRecord();
					refreshUIObjsState();
					initTimer();
					initNorthDegreeInMap();
					stopWaitingSpinnerAnimating();
					// The guide is requested only once per game state, because the flag is set
					// first. showGuidImage itself shows nothing unless the map showing mode is 0.
					if (!MapCompetitionManager.singleton().getCurrentGameStateData().isMapGuideShown()) {
						MapCompetitionManager.singleton().getCurrentGameStateData().setMapGuideShown(true);
						showGuidImage();
					}
				} catch(Throwable e) {
					SSLog.e(LOG_TAG, "", e);
				} finally {
					// Closes the spinner even when a step above throws, since the
					// stopWaitingSpinnerAnimating call is skipped in that case.
					if (_spinnerForWaiting != null && _spinnerForWaiting.isShowing()) {
						_spinnerForWaiting.cancel();
					}
				}
			}
		});
	}
	
	/**
	 * Stops the timer and the weather executor first so no tick runs after the layer leaves. It
	 * then detaches this layer from the shared views before LocatingMap's own exit logic runs.
	 */
	@Override
	public void onExit() {
		clearTimer();
		clearUIViewsEvent();
		
		super.onExit();
	}

	/**
	 * Binds the shared controller's views to this layer. The navi bar controls act only on
	 * ACTION_UP and return true so they receive the whole gesture; a finger lifted outside the
	 * control still triggers the click.
	 */
	private void initUIViews() {
		GolfMatchSceneViewController.sharedSceneViewController().getGpsNaviBtn().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					gpsNaviBtnClicked(v);
				}
				
				return true;
			}
		});
		
		// A club bag wind-display flag of 0 hides the wind button; any other value shows it.
		if(MapCompetitionManager.singleton().getCurrentStartGameData().getUserClubBag().getWindDirectDispFlg() == 0) {
			SSLog.i(LOG_TAG, "Not display windDirection");
			// 设置wind图标不显示
			GolfMatchSceneViewController.sharedSceneViewController().getWindDirectionBtn().setDisplayFlg(false);
		}
		else {
			SSLog.i(LOG_TAG, "display windDirection");
			GolfMatchSceneViewController.sharedSceneViewController().getWindDirectionBtn().setDisplayFlg(true);
		}
		
		GolfMatchSceneViewController.sharedSceneViewController().getMapNaviCenterTitle().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					naviCenterTitleClicked(v);
				}
				return true;
			}
		});
		
		GolfMatchSceneViewController.sharedSceneViewController().getMapNaviLeftBtn().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					naviLeftBtnClicked(v);
				}
				
				return true;
			}
		});
		
		GolfMatchSceneViewController.sharedSceneViewController().getMapNaviRightBtn().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					naviRightBtnClicked(v);
				}
				
				return true;
			}
		});
		
		// Clears the club title and image; refreshClubIcon fills them in once a club has been
		// chosen.
		GolfMatchSceneViewController.sharedSceneViewController().getClubIconButton().setTitle(null, null);
		
		// The digital panel gets one button per fairway. Its button index is later used directly
		// as the fairway index in digitalPanelViewButtonClick.
		GolfMatchSceneViewController.sharedSceneViewController().getDigitalPanel().refreshDataSet(
				MapCompetitionManager.singleton().getCurrentStartGameData().getFairwayList().size());
		GolfMatchSceneViewController.sharedSceneViewController().getDigitalPanel().setCurrentButtonIndex(MapCompetitionManager.singleton().getCurrentGameStateData().getFairwayIndex());
		GolfMatchSceneViewController.sharedSceneViewController().getDigitalPanel().setDelegate(this);
		
		GolfMatchSceneViewController.sharedSceneViewController().getRecordTableView().setDelegate(this);
		GolfMatchSceneViewController.sharedSceneViewController().getRecordTableView().resetUI();
		GolfMatchSceneViewController.sharedSceneViewController().getRecordTableView().setVisibility(View.VISIBLE);
		
		// Selected state follows the finger: set on ACTION_DOWN, cleared on ACTION_UP before the
		// click is handled, or on ACTION_CANCEL without a click.
		GolfMatchSceneViewController.sharedSceneViewController().getMapLeftBtn().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setSelected(true);
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setSelected(false);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setSelected(false);
					leftBtnClicked(v);
				}
				return true;
			}
		});
		
		GolfMatchSceneViewController.sharedSceneViewController().getMapRightBtn().setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setSelected(true);
				}
				else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setSelected(false);
				}
				else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setSelected(false);
					rightBtnClicked(v);
				}
				return true;
			}
		});
		GolfMatchSceneViewController.sharedSceneViewController().getSettingPanelView().setDelegate(this);
	}
	
	/**
	 * Detaches the listeners and delegates of the navi title, navi arrows, digital panel, record
	 * table and setting panel, so these shared views stop calling this layer after it has left.
	 * The record table is hidden through the UI thread.
	 */
	private void clearUIViewsEvent() {
		GolfMatchSceneViewController.sharedSceneViewController().getMapNaviCenterTitle().setOnTouchListener(null);
		GolfMatchSceneViewController.sharedSceneViewController().getDigitalPanel().setDelegate(null);
		GolfMatchSceneViewController.sharedSceneViewController().getRecordTableView().setDelegate(null);
		GolfMatchSceneViewController.sharedSceneViewController().getMapNaviLeftBtn().setOnTouchListener(null);
		GolfMatchSceneViewController.sharedSceneViewController().getMapNaviRightBtn().setOnTouchListener(null);
		GolfMatchSceneViewController.sharedSceneViewController().getSettingPanelView().setDelegate(null);
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GolfMatchSceneViewController.sharedSceneViewController().getRecordTableView().setVisibility(View.INVISIBLE);
			}
		});
	}
	
	/**
	 * Updates the navi title, arrows, setting sectors, record count and shot button to match the
	 * current game state. It then picks a club for the current hit-to-target distance.
	 */
	private void refreshUIObjsState() {
		refreshNaviCenterTitle();
		resetNaviLeftRightBtnState();
		resetSettingPanelButtonState();
		resetLeftBtnTitle();
		resetRightBtnState();

		refreshClubIcon();
	}
	
	/**
	 * Schedules a tick now and then every 30 seconds on a new Timer thread. A new executor is
	 * created on each call, matching the shutdown in clearTimer.
	 */
	private void initTimer() {
		_timerTickerSeconds = 0;
		_queueForTimerTask = Executors.newSingleThreadExecutor();
		TimerTask timerTask = new TimerTask() {
			
			@Override
			public void run() {
				onTimerEvent();
			}
		};
		_timer = new Timer();
		_timer.schedule(timerTask, 0, TIMER_INTERVAL_SECONDS*1000);
	}
	
	private void clearTimer() {
		try {
			_queueForTimerTask.shutdown();
			if (_timer != null) {
				_timer.cancel();
				_timer = null;
			} 
		} catch(Throwable e) {
			SSLog.e(LOG_TAG, "", e);
		}
	}
	
	/**
	 * Runs on the Timer thread. The counter advances in finally, so a failing tick still moves the
	 * schedule on. For example, ticks see the counter at 0, 30, …, 870, 900, so weather is fetched
	 * on the first tick and every 900 seconds after.
	 */
	private void onTimerEvent() {
		SSLog.i(LOG_TAG, "onTimerEvent -------- _timerTickerSeconds:" + _timerTickerSeconds);
		
		try {
			doOnTimerEvent();
		} catch(Throwable e) {
			SSLog.e(LOG_TAG, "", e);
		} finally {
			_timerTickerSeconds += TIMER_INTERVAL_SECONDS;
		}
	}
	
	/**
	 * Hands the weather fetch to the executor so the Timer thread returns at once. Only counter
	 * values divisible by 900 qualify.
	 */
	private void doOnTimerEvent() {
		if (_timerTickerSeconds%900 == 0) {
			_queueForTimerTask.execute(new Runnable() {
				@Override
				public void run() {
					try {
						doOnTimerEventFor900Sec();
					} catch(Throwable e) {
						SSLog.e(LOG_TAG, "", e);
					}
				}
			});
		}
	}
	
	/**
	 * Fetches wind data for the course's latitude and longitude. The degree and speed strings are
	 * parsed as doubles and truncated to ints, and a missing field keeps its previous value. A
	 * non-numeric string throws and is logged by the wrapping runnable. The icon angle is
	 * recomputed on the UI thread because it changes a view.
	 */
	private void doOnTimerEventFor900Sec() {
		SSLog.i(LOG_TAG, "doOnTimerEventFor900Sec()");
		WeatherWindData winData = WeatherApiService
				.requestWeatherDataOfLat(
						MapCompetitionManager.singleton().getCurrentStartGameData().getCourse().getLatitude(), 
						MapCompetitionManager.singleton().getCurrentStartGameData().getCourse().getLongitude());
		if(winData != null) {
			SSLog.i(LOG_TAG, "WeatherWindData is not null");
			if(winData.getDegree()!=null) {
				_curWindDegree = (int)Double.parseDouble(winData.getDegree());
			}
			if(winData.getSpeed()!=null) {
				_curWindSpeed = (int)Double.parseDouble(winData.getSpeed());
			}
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					calcuWindIconDegree();
				}
			});
		}
		else {
			SSLog.i(LOG_TAG, "WeatherWindData is null");
		}
		
	}
	
	/**
	 * Finds north on the map by projecting a point 0.001 degrees of latitude south of the green
	 * into virtual coordinates; the vector from that point to the green points north. Its y is
	 * flipped, and the quadrant checks turn atan into 0..359 degrees. For example, vector (-1,-1)
	 * gives an atan of 45, and with both components negative the result is 225; vector (1,-1)
	 * gives 315.
	 */
	private void initNorthDegreeInMap() {
		GpsVirtualPointPair northBottomPoint = new GpsVirtualPointPair();
		northBottomPoint.lati = _mapParam.greenPointPair.lati - 0.001;	// 南边下一点
		northBottomPoint.lng = _mapParam.greenPointPair.lng;
		CCPoint northBottomPositionInVirtual = _coordinateSystem.calculatePointInVirtualSystemByLati(northBottomPoint.lati, northBottomPoint.lng);
		northBottomPoint.x = northBottomPositionInVirtual.x;
		northBottomPoint.y = northBottomPositionInVirtual.y;
		
		CCPoint northVector = CCPoint.make(_mapParam.greenPointPair.x-northBottomPoint.x, 
				northBottomPoint.y- _mapParam.greenPointPair.y);
		
		if (northVector.x==0.0f) {
			if (northVector.y > 0.0f) {
				_northDegreeInMap = 90;
			} else {
				_northDegreeInMap = 270;
			}
		} else {
			double A = Math.atan(northVector.y/northVector.x);
			int Adeg = (int)Math.abs(degreeFromRadian(A));
			// When y is zero and x is positive, nothing is assigned, so the field keeps its
			// current value, which is 0 for a new layer.
			if (northVector.y==0.0f) {
				if(northVector.x < 0.0f) {
					_northDegreeInMap = Adeg+180;
				}
			} else if (northVector.y < 0.0f) {
				_northDegreeInMap = (northVector.x < 0.0f) ? Adeg+180 : 360-Adeg;
			} else {
				_northDegreeInMap = (northVector.x < 0.0f) ? 180-Adeg : Adeg;
			}
		}		
	}
	
	/**
	 * Turns the wind degree into an icon angle relative to map north; subtracting 180 turns the
	 * direction around. Java's % keeps the sign of the left operand, so negative results are
	 * shifted up by 360. For example, north 90 and wind 45 give 90 − 45 − 180 = −135, then −135 %
	 * 360 = −135, plus 360 = 225.
	 */
	private void calcuWindIconDegree() {
		int winIconDegree = _northDegreeInMap - _curWindDegree - 180;
		winIconDegree = winIconDegree%360;
		if(winIconDegree < 0) {
			winIconDegree += 360;
		}
		_curWindIconDegree = winIconDegree;
		// 设置图片的角度
		GolfMatchSceneViewController.sharedSceneViewController().getWindDirectionBtn()
			.setWindDirectionDegree(_curWindIconDegree,_curWindSpeed);
	}
	
	private static double degreeFromRadian(double radian) {
		return (180 / Math.PI) * radian;
	}
	
	private void showGuidImage() {
		if (MapCompetitionManager.singleton().getMapShowingMode() == 0) {
			GolfMatchSceneViewController.sharedSceneViewController().showGuidImage();
		}
	}
	
	/**
	 * Shows the fairway number counting from 1, so index 0 displays 1.
	 */
	private void refreshNaviCenterTitle() {
		int fairwayNum = MapCompetitionManager.singleton().getCurrentGameStateData().getFairwayIndex() + 1;
		GolfMatchSceneViewController.sharedSceneViewController().getMapNaviCenterTitle().setTitle(String.valueOf(fairwayNum));
		GolfMatchSceneViewController.sharedSceneViewController().getMapNaviCenterTitle().invalidate();
	}
	
	/**
	 * The left arrow is enabled from the second fairway on and the right arrow up to the
	 * second-to-last, matching the bounds checks in the click handlers. With 18 fairways, index 0
	 * disables left and index 17 disables right.
	 */
	private void resetNaviLeftRightBtnState() {
		if (MapCompetitionManager.singleton().getCurrentGameStateData().getFairwayIndex() <= 0) {
			GolfMatchSceneViewController.sharedSceneViewController().getMapNaviLeftBtn().setEnabled(false);
		} else {
			GolfMatchSceneViewController.sharedSceneViewController().getMapNaviLeftBtn().setEnabled(true);
		}
		if (MapCompetitionManager.singleton().getCurrentGameStateData().getFairwayIndex() 
				< MapCompetitionManager.singleton().getCurrentStartGameData().getFairwayList().size() - 1) {
			GolfMatchSceneViewController.sharedSceneViewController().getMapNaviRightBtn().setEnabled(true);
		} else {
			GolfMatchSceneViewController.sharedSceneViewController().getMapNaviRightBtn().setEnabled(false);
		}
	}
	
	/**
	 * The left button's label shows how many shot records the current list holds.
	 */
	private void resetLeftBtnTitle() {
		int curRecordCount = MapCompetitionManager.singleton().getCurrentCompitionRecordListCount();
		GolfMatchSceneViewController.sharedSceneViewController().getMapLeftBtn().setText(String.valueOf(curRecordCount));
	}
	
	
	/**
	 * The shot button stays disabled in map showing mode 0. In other modes it is also disabled
	 * once the last record already ends at location type 4.
	 */
	private void resetRightBtnState() {
		if (MapCompetitionManager.singleton().getMapShowingMode() == 0) {
			GolfMatchSceneViewController.sharedSceneViewController().setMapRightBtnEnabled(false);
		} else {
			GolfMatchSceneViewController.sharedSceneViewController().setMapRightBtnEnabled(true);
			SyncCompitionRecord lastRecord = MapCompetitionManager.singleton().getLastRecordInCurrentCompitionRecordList();
			// location type 4: green
			if (lastRecord!=null && lastRecord.getEndLocation()==4) {
				GolfMatchSceneViewController.sharedSceneViewController().setMapRightBtnEnabled(false);
			}
		}
	}
	
	/**
	 * Sectors 0 and 3 open the scoring card and the group picture in
	 * circlePanelViewSectorBtnClick; both are disabled when the map showing mode is 0.
	 */
	private void resetSettingPanelButtonState() {
		if (MapCompetitionManager.singleton().getMapShowingMode() == 0) {
			GolfMatchSceneViewController.sharedSceneViewController().getSettingPanelView().setSectorButtonEnable(false, 0);
			GolfMatchSceneViewController.sharedSceneViewController().getSettingPanelView().setSectorButtonEnable(false, 3);
		} else {
			GolfMatchSceneViewController.sharedSceneViewController().getSettingPanelView().setSectorButtonEnable(true, 0);
			GolfMatchSceneViewController.sharedSceneViewController().getSettingPanelView().setSectorButtonEnable(true, 3);
		}
	}
	
	/**
	 * Picks a club from the shot count, the location type under the hit marker and the
	 * hit-to-target distance in meters. The club fields are stored on the calling thread, and the
	 * icon change is posted to the UI thread. When no club is returned, the fields and the icon
	 * keep their previous values. The icon is hidden during a drag or when the hit marker sits on
	 * location type 4.
	 */
	private void refreshClubIcon() {
		CCPoint newTargetEndVirtualPosition = positionInVirtualFromMapSprite(_spriteTarget.getPositionX(), _spriteTarget.getPositionY()); 
		CCPoint newStartVirtualPosition = positionInVirtualFromMapSprite(_spriteHitLocation.getPositionX(), _spriteHitLocation.getPositionY());
		int newStartLocation = findLocationTypeByColorAtVirtualPosition(newStartVirtualPosition);
		double distanceMeter = _coordinateSystem.calculateMeterDistanceInVirtualSystemWithX0(newStartVirtualPosition.x, newStartVirtualPosition.y, newTargetEndVirtualPosition.x, newTargetEndVirtualPosition.y);
		UserClub choosedUserClub = MapCompetitionManager.singleton().chooseUserClubByCompetitionRecordNum(
				MapCompetitionManager.singleton().getCurrentCompitionRecordListCount(), newStartLocation, distanceMeter);
		if (choosedUserClub == null) {
			return;
		}
		
		_curUserClubId = choosedUserClub.getUserClubId();
		_curUserClubName = choosedUserClub.getClubName();
		_curUserClubNumber = choosedUserClub.getClubNumber();
		_curClubDispName = choosedUserClub.getClubDispName();
		_curClubAbbrName = MapCompetitionManager.singleton().getClubFullNameInMatchByClubName(
				choosedUserClub.getClubName(),
				choosedUserClub.getClubDispName(), 
				choosedUserClub.getClubNumber(),
				choosedUserClub.getClubLoft());
		
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_isOnMoving) {
					GolfMatchSceneViewController.sharedSceneViewController().getClubIconButton().setVisibility(View.INVISIBLE);
				} else {
					if (newStartLocation==4) {
						GolfMatchSceneViewController.sharedSceneViewController().getClubIconButton().setVisibility(View.INVISIBLE);
					} else {
						GolfMatchSceneViewController.sharedSceneViewController().getClubIconButton().setVisibility(View.VISIBLE);
					}
					
					refreshClubIconImage();
				}
			}
		});
	}
	
	/**
	 * Looks up the image in the web root's club folder by the id that MapCompetitionManager
	 * derives from the club name and number. When that file is absent, the title is shown with a
	 * null image.
	 */
	private void refreshClubIconImage() {
		File clubDir = new File(WebManager.getWebController().getWebRootDirPath(), "club");
		String imgId = MapCompetitionManager.singleton().getClubPictureId(_curUserClubName, _curUserClubNumber);
		File clubImgFile = new File(clubDir, imgId);
		Drawable clubImg = null;
		if (clubImgFile.exists()) {
			clubImg = PictureDrawable.createFromPath(clubImgFile.getAbsolutePath());
		}
		GolfMatchSceneViewController.sharedSceneViewController().getClubIconButton().setTitle(_curClubAbbrName, clubImg);
	}
	
	/**
	 * Toggles location updates according to LocatingMap's _locationManagerStarted flag.
	 */
	private void gpsNaviBtnClicked(View v) {
		if (_locationManagerStarted) {
			stopUpdatingLocation();
		} else {
			startUpdatingLocation();
		}
	}
	
	/**
	 * Unselects the GPS button and tints the hit marker light gray. makeNaviBarBtnLight below does
	 * the reverse, with a blue tint.
	 */
	@Override
	protected void makeNaviBarBtnGray() {
		GolfMatchSceneViewController.sharedSceneViewController().getGpsNaviBtn().setSelected(false);
		_spriteHitLocation.setColor(new CCColor3B(210, 210, 210));
	}
	
	@Override
	protected void makeNaviBarBtnLight() {
		GolfMatchSceneViewController.sharedSceneViewController().getGpsNaviBtn().setSelected(true);
		_spriteHitLocation.setColor(new CCColor3B(12, 137, 255));
	}
	
	/**
	 * Toggles the digital panel and keeps the title's right icon in step with the panel's
	 * resulting visibility.
	 */
	private void naviCenterTitleClicked(View v) {
		GolfMatchSceneViewController.sharedSceneViewController().showDigitalPanel(!GolfMatchSceneViewController.sharedSceneViewController().isDigitalPanelShowing());
		GolfMatchSceneViewController.sharedSceneViewController().getMapNaviCenterTitle()
				.setRightIconOnStatus(GolfMatchSceneViewController.sharedSceneViewController().isDigitalPanelShowing());
	}
	
	/**
	 * Moves to the previous fairway only when one exists. The index is stored before reloadScene
	 * because reloadScene reads it to find the new map.
	 */
	private void naviLeftBtnClicked(View v) {
		int curFairwayIndex = MapCompetitionManager.singleton().getCurrentGameStateData().getFairwayIndex();
		if (curFairwayIndex >= 1) {
			GolfMatchSceneViewController.sharedSceneViewController().getDigitalPanel().setVisibility(View.INVISIBLE);
			GolfMatchSceneViewController.sharedSceneViewController().getMapNaviCenterTitle().setRightIconOnStatus(false);
			MapCompetitionManager.singleton().getCurrentGameStateData().setFairwayIndex(curFairwayIndex - 1);
			reloadScene();
		}
	}
	
	/**
	 * Because it is static, scoringCardDidClose can also call it with a null view. On the last
	 * fairway it does nothing.
	 */
	public static void naviRightBtnClicked(View v) {
		int curFairwayIndex = MapCompetitionManager.singleton().getCurrentGameStateData().getFairwayIndex();
		if (curFairwayIndex < MapCompetitionManager.singleton().getCurrentStartGameData().getFairwayList().size() - 1) {
			GolfMatchSceneViewController.sharedSceneViewController().getDigitalPanel().setVisibility(View.INVISIBLE);
			GolfMatchSceneViewController.sharedSceneViewController().getMapNaviCenterTitle().setRightIconOnStatus(false);
			MapCompetitionManager.singleton().getCurrentGameStateData().setFairwayIndex(curFairwayIndex + 1);
			reloadScene();
		}
	}
	
	/**
	 * Toggles the setting panel and closes the green image, the digital panel and the record
	 * table.
	 */
	private void leftBtnClicked(View v) {
		GolfMatchSceneViewController.sharedSceneViewController().showSettingPanel(!GolfMatchSceneViewController.sharedSceneViewController().isSettingPanelShowing());
		GolfMatchSceneViewController.sharedSceneViewController().hideGreenImage();
		GolfMatchSceneViewController.sharedSceneViewController().showDigitalPanel(false);
		GolfMatchSceneViewController.sharedSceneViewController().getRecordTableView().hideRecordTable();
	}
	
	/**
	 * Records a shot starting at the hit marker's position. Record 0 of the list serves as the
	 * previous shot: the distance from its start to the new start is the previous shot's length,
	 * and its stored target gives the divergence angle. On the first shot these values stay 0, and
	 * the record is never flagged as on the green, even at location type 4.
	 */
	private void rightBtnClicked(View v) {
		GolfMatchSceneViewController.sharedSceneViewController().hideGreenImage();
		CCPoint newTargetEndVirtualPosition = positionInVirtualFromMapSprite(_spriteTarget.getPositionX(), _spriteTarget.getPositionY()); 
		CCPoint newStartVirtualPosition = positionInVirtualFromMapSprite(_spriteHitLocation.getPositionX(), _spriteHitLocation.getPositionY());
		int newStartLocation = findLocationTypeByColorAtVirtualPosition(newStartVirtualPosition);
		
		double prevDistanceMeter = 0;
    	double prevDistanceYardage = 0;
    	double prevDivergenceAngleDeg = 0;
    	List<SyncCompitionRecord> recordList = MapCompetitionManager.singleton().getCurrentCompitionRecordList();
    	boolean isOnGreen = false;
    	// Example: a previous start of (100, 900), a new start of (100, 700) and a previous target
    	// of (100, 650) give a divergence of 0 and a distance of 200 virtual units, converted to
    	// meters.
    	if (recordList.size()>0) {
    		SyncCompitionRecord prevRecord = recordList.get(0); 
        	prevDistanceMeter = 
        			_coordinateSystem.calculateMeterDistanceInVirtualSystemWithX0(newStartVirtualPosition.x, 
        					newStartVirtualPosition.y, prevRecord.getStartX(), prevRecord.getStartY());
        	prevDistanceYardage = GpsCalculateUtil.yardFromMeter(prevDistanceMeter);
        	prevDivergenceAngleDeg = calcuDivergenceAngleDegWithStartVirtualPosition(
        			CCPoint.make(prevRecord.getStartX(), prevRecord.getStartY()),
        			newStartVirtualPosition,
        			CCPoint.make(prevRecord.getTargetEndVirtualPositionX(), prevRecord.getTargetEndVirtualPositionY()));
        	if (newStartLocation == 4) {
        		isOnGreen = true;
        		GolfMatchSceneViewController.sharedSceneViewController().setMapRightBtnEnabled(false);
        	}
    	}
		// The divergence is truncated toward zero, so −12.7 degrees is stored as −12. After the
		// record is added, its trace is drawn, a club is picked for the new position and the count
		// label is updated.
		MapCompetitionManager.singleton().addNewCompitionRecordWithEndRecordFlg(isOnGreen,
				newStartVirtualPosition.x, newStartVirtualPosition.y, newStartLocation, 
				newTargetEndVirtualPosition, _curUserClubId, _curClubAbbrName,
				prevDistanceMeter, prevDistanceYardage, (int)prevDivergenceAngleDeg);
		
		GolfMatchSceneViewController.sharedSceneViewController().getRecordTableView().refreshForRecordAdded();
		addSpriteHitTrace((int)newStartVirtualPosition.x, (int)newStartVirtualPosition.y);
		
		refreshClubIcon();
		resetLeftBtnTitle();
	}
	
/**
 * Computes the signed angle between the planned direction (start to target) and the actual one
 * (start to end), with y negated so it grows upward. A zero-length vector gives 0. The sign comes
 * from the cross product: a negative value means the hit turned clockwise from the target. For
 * example, target (0,10) and hit (10,0) give a dot product of 0, so 90 degrees, and a cross
 * product of 0·0 − 10·10 = −100, so the result is −90.
 */
private double calcuDivergenceAngleDegWithStartVirtualPosition(CCPoint startVirtualPosition, CCPoint endVirtualPosition, CCPoint targetVirtualPosition) {
    	
    	CCPoint vectorTarget = CCPoint.make(targetVirtualPosition.x - startVirtualPosition.x,
    			startVirtualPosition.y - targetVirtualPosition.y);
    	CCPoint vectorHit = CCPoint.make(endVirtualPosition.x - startVirtualPosition.x,
    			startVirtualPosition.y - endVirtualPosition.y);
    	double Adeg = 0;

    	// 注意： 是左手坐标系， 要换过来
    	double lenV0 = Math.sqrt(vectorTarget.x*vectorTarget.x + vectorTarget.y*vectorTarget.y);
    	double lenV1 = Math.sqrt(vectorHit.x*vectorHit.x + vectorHit.y*vectorHit.y);
    	
    	double lenMulti = lenV0 * lenV1;
        if (lenMulti == 0)
        	Adeg = 0;
        else {
        	double dotMult = vectorTarget.x*vectorHit.x + vectorTarget.y*vectorHit.y;
        	double cosA = (dotMult/lenMulti);
        	double A = Math.acos(cosA);
        	Adeg = Math.abs( degreeFromRadian(A) ) ;

        	if ( vectorTarget.x*vectorHit.y - vectorTarget.y*vectorHit.x  < 0)
        		Adeg = 0 - Adeg;
        }
        
        return Adeg;
    }
	

	/**
	 * Uses the pressed button's index as the new fairway index, then rebuilds the scene for it.
	 */
	@Override
	public void digitalPanelViewButtonClick(View button, int buttonIndex) {
		SSLog.i(LOG_TAG, "digitalPanelViewButtonClick() buttonIndex:" + buttonIndex);
		GolfMatchSceneViewController.sharedSceneViewController().getDigitalPanel().setVisibility(View.INVISIBLE);
		GolfMatchSceneViewController.sharedSceneViewController().getMapNaviCenterTitle().setRightIconOnStatus(false);
		MapCompetitionManager.singleton().getCurrentGameStateData().setFairwayIndex(buttonIndex);
		reloadScene();
	}
	
	/**
	 * Opens the record info page for the tapped row, passing the club bag and the record as
	 * strings produced by XmlSerializer. This layer becomes the page's delegate, so edits come
	 * back through compititionRecordInfoViewDidModifyRecord. Rows outside the list are ignored.
	 */
	@Override
	public void recordTableViewDidSelectRowAtRowIndex(int rowIndex) {
		
		try {
			SSLog.i(LOG_TAG, "recordTableViewDidSelectRowAtRowIndex() rowIndex:" + rowIndex);
			
			List<SyncCompitionRecord> recordList = MapCompetitionManager.singleton().getCurrentCompitionRecordList();
			if (recordList.size()>0 && rowIndex < recordList.size()) {
				SyncCompitionRecord record = recordList.get(rowIndex);
				
				CommonWebViewController vc = new CommonWebViewController(CompitionRecordInfoViewService.class.getSimpleName());
				vc.setLocalPage("compitionRecordInfo.html");
				vc.setTransitionParam(XmlSerializer.objectToString(MapCompetitionManager.singleton()
						.getCurrentStartGameData().getUserClubBag(), UserClubBag.class), "userClubBag");
				vc.setTransitionParam(XmlSerializer.objectToString(record, SyncCompitionRecord.class), "record");
				((CompitionRecordInfoViewService)vc.getThisViewService()).setDelegate(this);
				
				GolfMatchSceneViewController.sharedSceneViewController().pushView(vc);
			}
			
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "", e);
		}
	}
	
	/**
	 * Blocks map gestures while the record table is being touched or is showing, so a drag on the
	 * table does not also pan the map.
	 */
	@Override
	protected boolean isDisableGesture() {
		return GolfMatchSceneViewController.sharedSceneViewController().getRecordTableView().isOnTouching() ||
				GolfMatchSceneViewController.sharedSceneViewController().getRecordTableView().isShowingUp();
	}

	@Override
	public void circlePanelViewCenterBtnClick(View v) {
		SSLog.i(LOG_TAG, "circlePanelViewCenterBtnClick()");
		// The center button closes the whole match controller.
		GolfMatchSceneViewController.sharedSceneViewController().close();
	}

	/**
	 * Closes the setting panel and then acts on the sector. Sector 0 starts ScoringCardActivity
	 * with a notification name in the extras, 1 shows the green image, 2 and 4 push local web
	 * pages (4 also passes the current course and fairway ids), and 3 takes a group picture. Any
	 * other index only closes the panel.
	 */
	@Override
	public void circlePanelViewSectorBtnClick(View v, int index) {
		SSLog.i(LOG_TAG, "circlePanelViewSectorBtnClick() index:" + index);
		GolfMatchSceneViewController.sharedSceneViewController().showSettingPanel(false);
		if (index == 0) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), ScoringCardActivity.class);
			intent.putExtra("notificationName", "CompitionSettingViewService.scoringCardDidClose");
			getActivity().startActivity(intent);
		} else if (index == 1) {
			GolfMatchSceneViewController.sharedSceneViewController().showGreenImage();
		} else if (index == 2) {
			CommonWebViewController vc = new CommonWebViewController(GolfRuleViewService.class.getSimpleName());
			vc.setLocalPage("golfRule.html");
			vc.setTitle(SalamaAppService.singleton().getTextByKey("GolfRule.title"));
			GolfMatchSceneViewController.sharedSceneViewController().pushView(vc);
		} else if (index == 3) {
			if (_groupPictureService==null) {
				_groupPictureService = new GroupPictureService(getActivity());
			}
			_groupPictureService.takePicture();
		} else if (index == 4) {
			CommonWebViewController vc = new CommonWebViewController(UserTacticsFillInViewService.class.getSimpleName());
			vc.setLocalPage("userTacticsFillIn.html");
			vc.setTitle(SalamaAppService.singleton().getTextByKey("Policy.title"));
			vc.setTransitionParam(MapCompetitionManager.singleton().getCurrentFairway().getCourseId(), "courseId");
			vc.setTransitionParam(MapCompetitionManager.singleton().getCurrentFairway().getFairwayId(), "fairwayId");
			GolfMatchSceneViewController.sharedSceneViewController().pushView(vc);
		}
	}

	/**
	 * A touch belongs to the record table when its y is at or below the table's top y, since y
	 * grows downward in MotionEvent coordinates.
	 */
	private boolean isTouchOnRecordTable(int y) {
		int viewY = GolfMatchSceneViewController.sharedSceneViewController().getRecordTableView().getViewY();
		SSLog.i(LOG_TAG, "isTouchOnRecordTable() y:" + y + " viewY:" + viewY);
		return y >= viewY;
	}
	
	/**
	 * Remembers where the current gesture began, so its move and end events go to the same
	 * receiver even if the finger crosses the table edge.
	 */
	private boolean _isTouchBeganOnRecordTable = false;
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		
		if (isTouchOnRecordTable((int)event.getY())) {
			
			_isTouchBeganOnRecordTable = true;
			
			return GolfMatchSceneViewController.sharedSceneViewController().getRecordTableView()
				.handleTouchEvent(event);
		} else {
			
			_isTouchBeganOnRecordTable = false;
			
			return super.ccTouchesBegan(event);
		}
	}

	@Override
	public boolean ccTouchesMoved(MotionEvent event) {
		return _isTouchBeganOnRecordTable ? 
				GolfMatchSceneViewController.sharedSceneViewController().getRecordTableView()
				.handleTouchEvent(event) : super.ccTouchesMoved(event);
	}
	
	/**
	 * Map gestures always return true and also close the digital panel, green image and setting
	 * panel. Table gestures return whatever the table's handler returns.
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {
		
		boolean isMoveEnd = false;
		
		if (_isTouchBeganOnRecordTable) {
			
			isMoveEnd = GolfMatchSceneViewController.sharedSceneViewController().getRecordTableView()
				.handleTouchEvent(event);
		} else {
			
			super.ccTouchesEnded(event);
			
			GolfMatchSceneViewController.sharedSceneViewController().showDigitalPanel(false);
			GolfMatchSceneViewController.sharedSceneViewController().getMapNaviCenterTitle().setRightIconOnStatus(GolfMatchSceneViewController.sharedSceneViewController().isDigitalPanelShowing());
			GolfMatchSceneViewController.sharedSceneViewController().hideGreenImage();
			GolfMatchSceneViewController.sharedSceneViewController().showSettingPanel(false);
			
			isMoveEnd = true;
		}
		
		return isMoveEnd;
	}
	
	private void initHitAndTargetLocationByLastRecord() {
		refreshDefaultTargetPosition();
	}
	
	/**
	 * Places the target marker on the fairway for the default club and then computes the
	 * tee-to-green distance. Nothing happens when the search returns a point with a non-positive
	 * coordinate.
	 */
	private void refreshDefaultTargetPosition() {
		CCPoint targetVirtualPosition = calcuInitTargetVirtualPosition();
		
		if (targetVirtualPosition.x > 0 && targetVirtualPosition.y > 0) {
			changePositionOfTargetLocationSpriteByVirtualPosition(targetVirtualPosition);
			
			CCPoint hitVirtualPosition = positionInVirtualFromMapSprite(_spriteHitLocation.getPositionX(), _spriteHitLocation.getPositionY());
			CCPoint greenVirtualPosition = positionInVirtualFromMapSprite(_spriteFinalTarget.getPositionX(), _spriteFinalTarget.getPositionY());
			calcuDistanceToGreenWithHitVirtualPosition(hitVirtualPosition, targetVirtualPosition, greenVirtualPosition);
		}
	}
	
	/**
	 * Redraws hit traces from the start positions of the stored records, walking from the last
	 * index down to 0.
	 */
	@Override
	protected void reloadSpriteHitTrace() {
		List<SyncCompitionRecord> recordList = MapCompetitionManager.singleton().getCurrentCompitionRecordList();
		if (recordList != null) {
			for(int i=recordList.size()-1; i>=0; i--) {
				SyncCompitionRecord record = recordList.get(i);
				addSpriteHitTrace((int)record.getStartX(), (int)record.getStartY());
			}
		}
	}
	
	/**
	 * Prefers the total distance stored on the card detail for this player, competition and
	 * fairway. When that is 0 or the lookup throws, it sums hit-to-target and target-to-green, a
	 * path through the target rather than a straight line, and in map showing mode 1 saves the
	 * result for later entries. For example, par 4 and 380.6 m in meter units give the title PAR 4
	 * 381 M.
	 */
	private void calcuDistanceToGreenWithHitVirtualPosition(CCPoint hitVirtualPosition, CCPoint targetVirtualPosition, CCPoint greenVirtualPosition) {
		try {
			_distanceTeeToGreenMeter = MapCompetitionManager.singleton().findTotalDistanceMeterOfCardDetailByPlayerId(
					MapCompetitionManager.singleton().getCurrentGameStateData().getPlayerId(),
					MapCompetitionManager.singleton().getCurrentStartGameData().getCompition().getCompitionId(),
					MapCompetitionManager.singleton().getCurrentFairway().getFairwayId());
		} catch (Throwable e) {
			_distanceTeeToGreenMeter = 0;
		}
		
		if (_distanceTeeToGreenMeter > 0) {
			_distanceTeeToGreenYard = GpsCalculateUtil.yardFromMeter(_distanceTeeToGreenMeter);
		} else {
			double calcuDistanceFromHittoTargetMeter = _coordinateSystem.calculateMeterDistanceInVirtualSystemWithX0(hitVirtualPosition.x, hitVirtualPosition.y, targetVirtualPosition.x, targetVirtualPosition.y);
			_distanceTeeToGreenMeter = _coordinateSystem.calculateMeterDistanceInVirtualSystemWithX0(targetVirtualPosition.x, targetVirtualPosition.y, greenVirtualPosition.x, greenVirtualPosition.y);
			_distanceTeeToGreenMeter += calcuDistanceFromHittoTargetMeter;
			_distanceTeeToGreenYard = GpsCalculateUtil.yardFromMeter(_distanceTeeToGreenMeter);
		
			if (MapCompetitionManager.singleton().getMapShowingMode() == 1) {
				MapCompetitionManager.singleton().updateCardDetailTotalDistanceMeter(
					_distanceTeeToGreenMeter, _distanceTeeToGreenYard,
					MapCompetitionManager.singleton().getCurrentGameStateData().getPlayerId(),
					MapCompetitionManager.singleton().getCurrentStartGameData().getCompition().getCompitionId(),
					MapCompetitionManager.singleton().getCurrentFairway().getFairwayId());
			}
		}
		
		// 改变单位后的显示
		_distanceUnit = MapCompetitionManager.singleton().
				getCurrentStartGameData().getUserClubBag().getDistanceUnit();
		String distToGreenStr = "";
		if (_distanceUnit == 0) {	
			distToGreenStr = Math.round(_distanceTeeToGreenMeter) + " M";
		}
		else {	
			distToGreenStr = Math.round(_distanceTeeToGreenYard) + " Y";
		}
		int par = MapCompetitionManager.singleton().getCurrentFairway().getPar();
		String parStr = "";
		if (par > 0) {
			parStr = "PAR " + par;
		}
		String topTitle = parStr + "    " + distToGreenStr;
		GolfMatchSceneViewController.sharedSceneViewController().getMapNaviCenterTitle().setTopTitle(topTitle);
	}
	
	/**
	 * Projects the default club's meter distance from the hit marker toward smaller y, never
	 * closer than 5 virtual units past the green's y, then takes the fairway center on that row.
	 * For example, a hit y of 900 and a club distance of 300 pixels give row 600; with the green
	 * at y 650, the row is clamped to 655.
	 */
	private CCPoint calcuInitTargetVirtualPosition() {
		UserClub club0 = MapCompetitionManager.singleton().getDefaultClub0();
	    double targetDistanceMeter = club0.getDistanceMeter();
		double targetDistancePixel = _coordinateSystem.distancePixelFromMeter(targetDistanceMeter);

		CCPoint hitVirtualPosition = positionInVirtualFromMapSprite(_spriteHitLocation.getPositionX(), _spriteHitLocation.getPositionY());
		CCPoint greenVirtualPosition = positionInVirtualFromMapSprite(_spriteFinalTarget.getPositionX(), _spriteFinalTarget.getPositionY());
		
		int targetLineY = (int)(hitVirtualPosition.y - targetDistancePixel);
		int minTargetLineY = (int)(greenVirtualPosition.y + 5);
		if (targetLineY < minTargetLineY ) {
			targetLineY = minTargetLineY;
		}
		
		return searchCenterPointInfairwayOnVirtualPositionY(targetLineY);
	}
		
	/**
	 * Builds the dialog once, with a transparent layout holding a large indeterminate progress bar
	 * that is installed after show(). Later calls cancel and show the same dialog again.
	 */
	private void startWaitingSpinnerAnimating() {
		if (_spinnerForWaiting == null) {
			_spinnerForWaiting = new ProgressDialog(getActivity());
			_spinnerForWaiting.setCancelable(true);
		
			RelativeLayout layout = new RelativeLayout(getActivity());
    		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.WRAP_CONTENT,
    				RelativeLayout.LayoutParams.WRAP_CONTENT);
    		layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
    		layout.setLayoutParams(layoutParam);
    		layout.setBackgroundColor(Color.TRANSPARENT);
    		
    		ProgressBar progressBar = new ProgressBar(getActivity(), 
    				null, android.R.attr.progressBarStyleLarge);
    		RelativeLayout.LayoutParams layoutParam2 = new RelativeLayout.LayoutParams(
    				RelativeLayout.LayoutParams.WRAP_CONTENT,
    				RelativeLayout.LayoutParams.WRAP_CONTENT);
    		progressBar.setLayoutParams(layoutParam2);
    		progressBar.setIndeterminate(true);
    		layout.addView(progressBar);
		
			_spinnerForWaiting.show();
			_spinnerForWaiting.setContentView(layout);
		} else {
			_spinnerForWaiting.cancel();
			_spinnerForWaiting.show();
		}
	}
	
	private void stopWaitingSpinnerAnimating() {
		if (_spinnerForWaiting!=null) {
			_spinnerForWaiting.cancel();
		} 
	}
	
	@Override
	protected int getDistanceUnit() {
		// LocatingMap reads the unit from the club bag on every call, so a unit change is seen
		// without re-entering.
		return MapCompetitionManager.singleton().getCurrentStartGameData().getUserClubBag().getDistanceUnit();
	}

	@Override
	protected void didRefreshTargetSpriteLabel() {
		// Whenever LocatingMap refreshes the target label, the club is chosen again for the new
		// target distance.
		refreshClubIcon();
	}

	/**
	 * After a drag ends, hides the club icon on location type 4 and otherwise shows it with the
	 * current club's image. The club itself is not chosen again here.
	 */
	@Override
	protected void didTouchMoveEnd() {
		CCPoint newStartVirtualPosition = positionInVirtualFromMapSprite(_spriteHitLocation.getPositionX(), _spriteHitLocation.getPositionY());
		int newStartLocation = findLocationTypeByColorAtVirtualPosition(newStartVirtualPosition);
		if (newStartLocation == 4) {
			GolfMatchSceneViewController.sharedSceneViewController().getClubIconButton().setVisibility(View.INVISIBLE);
		} else {
			GolfMatchSceneViewController.sharedSceneViewController().getClubIconButton().setVisibility(View.VISIBLE);
			refreshClubIconImage();
		}
	}

	/**
	 * Names the club for the remaining shot, from the target marker to the final target, using the
	 * same chooser as refreshClubIcon. It returns null when no club is returned.
	 */
	@Override
	protected String getRecommendClubForFinalTargetLabelWhenMoving() {
		CCPoint newTargetEndVirtualPosition = positionInVirtualFromMapSprite(_spriteFinalTarget.getPositionX(), _spriteFinalTarget.getPositionY());
		CCPoint newStartVirtualPosition = positionInVirtualFromMapSprite(_spriteTarget.getPositionX(), _spriteTarget.getPositionY());
		int newStartLocation = findLocationTypeByColorAtVirtualPosition(newStartVirtualPosition);
		double distanceMeter = _coordinateSystem.calculateMeterDistanceInVirtualSystemWithX0(newStartVirtualPosition.x, newStartVirtualPosition.y, newTargetEndVirtualPosition.x, newTargetEndVirtualPosition.y);
		UserClub choosedUserClub = MapCompetitionManager.singleton().chooseUserClubByCompetitionRecordNum(
				MapCompetitionManager.singleton().getCurrentCompitionRecordListCount(), newStartLocation, distanceMeter);
		
		if (choosedUserClub != null) {
			return MapCompetitionManager.singleton().getClubFullNameInMatchByClubName(
					choosedUserClub.getClubName(),
					choosedUserClub.getClubDispName(), 
					choosedUserClub.getClubNumber(),
					choosedUserClub.getClubLoft());
		}
		
		return null;
	}

	/**
	 * Moves the target marker along the default path when the hit marker moves. A club is chosen
	 * from the location type and the straight distance to the final target. The path is then
	 * scanned from its last point down to index 0, and the first point within that club's meter
	 * distance wins; if no point qualifies, the point nearest the hit marker is used.
	 */
	@Override
	protected void refreshSpriteTargetWhenHitLocationMove() {
		CCPoint pHitLocation = positionInVirtualFromMapSprite(_spriteHitLocation.getPositionX(), _spriteHitLocation.getPositionY());
		CCPoint pFinalTarget = positionInVirtualFromMapSprite(_spriteFinalTarget.getPositionX(), _spriteFinalTarget.getPositionY());
		double distToGreen = _coordinateSystem.calculateMeterDistanceInVirtualSystemWithX0(
				pHitLocation.x, pHitLocation.y, pFinalTarget.x, pFinalTarget.y);
		
		int curLocationType = this.findLocationTypeByColorAtVirtualPosition(pHitLocation);
		UserClub clubRecommend = MapCompetitionManager.singleton().chooseUserClubWhenLocationChanged(curLocationType, distToGreen);
		if (clubRecommend == null) {
			return;
		}
		double distRecommend = clubRecommend.getDistanceMeter();

		if (_defaultTargetPathCount > 0) {
			
			CCPoint pRecommendTarget = null;
			
			int minDistIndex = _defaultTargetPathCount-1;
			double minDist = 999999;
			
			int targetIndex = -1;
			// Example with a 200 m club: distances of 350, 250 and 150 at indexes 2, 1 and 0 stop
			// at index 0. Distances of 350, 250 and 220 never qualify, so index 0 is chosen as the
			// nearest.
			for(int i=_defaultTargetPathCount-1; i>=0; i--) {

				
				pRecommendTarget = _defaultTargetPath.get(i);
				double dist = _coordinateSystem.calculateMeterDistanceInVirtualSystemWithX0(
						pHitLocation.x, pHitLocation.y, pRecommendTarget.x, pRecommendTarget.y);
				if (dist <= distRecommend) {
					targetIndex = i;
					break;
				} else {
					if (dist < minDist) {
						minDist = dist;
						minDistIndex = i;
					}
				}
			}
			
			if (targetIndex < 0) {
				pRecommendTarget = _defaultTargetPath.get(minDistIndex);
			}
			
			_spriteTarget.setPosition(positionInMapSpriteFromVirtual(
					pRecommendTarget.x, 
					pRecommendTarget.y));
			refreshSpriteTargetHorizontalLine();
		}
	}

	/**
	 * Runs its body once per layer instance, and adds the app-point task record only when the map
	 * showing mode is not 0.
	 */
	@Override
	protected void gpsLocationDidUpdateAndLocationInMap() {
		if (!_isHandledGPSLocationInMapEevent) {
			_isHandledGPSLocationInMapEevent = true;
			if (MapCompetitionManager.singleton().getMapShowingMode()!=0) {
				MapCompetitionManager.singleton().addSyncValidCompitionAppPointTaskRecord();
			}
		}
	}

	@Override
	protected boolean isAllowAutoStartLocationUpdate() {
		// Location updates start automatically in every map showing mode except 0.
		return MapCompetitionManager.singleton().getMapShowingMode()!=0;
	}

	/**
	 * Runs on the UI thread. When the player continues, it moves to the next fairway as the right
	 * arrow would, which does nothing on the last fairway; otherwise it presents the game-over
	 * analysis page for the current competition.
	 */
	@Override
	public void scoringCardDidClose(final boolean nextRound) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (nextRound) {
					naviRightBtnClicked(null);
				} else {
					GameOverAnalysisViewController gameOverAnalysisView = new GameOverAnalysisViewController();
					gameOverAnalysisView.setThisViewServiceClassName(GameOverAnalysisViewService.class.getSimpleName());
					gameOverAnalysisView.setLocalPage("gameOverAnalysis.html");
					gameOverAnalysisView.setTitle(SalamaAppService.singleton().getTextByKey("GameOverAnalysis.title"));
					gameOverAnalysisView.setTransitionParam(MapCompetitionManager.singleton()
							.getCurrentStartGameData().getCompition().getCompitionId(), "compitionId");
					BaseViewControllerActivity.presentViewController(getActivity(), gameOverAnalysisView);
				}
			}
		});
	}
	
	/**
	 * Applies the edit in MapCompetitionManager on the calling thread, then refreshes the table
	 * and the count label on the UI thread. A calFlg of 0 removes a hit trace at index count + 1 −
	 * (index + 1), which reduces to count − index, using the count read after the edit. For
	 * example, 5 records and a modified index of 1 remove trace 4.
	 */
	@Override
	public void compititionRecordInfoViewDidModifyRecord(final SyncCompitionRecord record) {
		final int modifiedRecordIndex = MapCompetitionManager.singleton().modifyCompitionRecordOfRecordId(
				record.getRecordId(),
				record.getUserClubId(),
				record.getClubDispName(),
				record.getEndLocation(),
				record.getDistanceMeter(),
				record.getDistanceYardage(),
				record.getCalFlg(),
				record.getDivergenceAngleDeg(),
				_coordinateSystem);
		
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GolfMatchSceneViewController.sharedSceneViewController()
					.getRecordTableView().refreshAllRow();
				if (record.getCalFlg()==0) {
					int hitTraceIndex = MapCompetitionManager.singleton().getCurrentCompitionRecordListCount() 
							+ 1 - (modifiedRecordIndex + 1);
					removeSpriteHitTraceAtIndex(hitTraceIndex);
				}
				GolfMatchScene.this.resetLeftBtnTitle();
			}
		});
	}

	@Override
	public void gameOverAnalysisDidClose() {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// When the game-over page closes, the shared controller returns to its root view.
				GolfMatchSceneViewController.sharedSceneViewController().popToRoot();
			}
		});
	}

}
