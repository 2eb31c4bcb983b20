/*
 * Renders a golf-hole map as a cocos2d layer that the user can zoom and pan, with a draggable
 * hit-location marker, a draggable target marker, a hidden final-target (green) marker and labels
 * giving the distances between them in metres or yards. A scan image of the hole is decoded at
 * reduced size and read pixel by pixel, and DeadLocationTypeUtil classifies each colour. From
 * those pixels the code lays out a default path from the hit location to the green and finds the
 * fairway width across the target. Points move between four spaces: virtual coordinates
 * (scan-image pixels with y growing downward), map-sprite units (y upward), view-port and window
 * coordinates, and GPS latitude/longitude through CoordinateSystemTransformService. onEnter builds
 * everything through loadMap in a fixed order, after which touch, pinch and GPS callbacks move the
 * map or the markers, and onExit tears it all down.
 */
package com.fenlaren.mastergolf.MapView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Handler;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.fenlaren.mastergolf.Common.ResourceScaleManager;
import com.fenlaren.mastergolf.MapView.ccnode.BGLabel;
import com.fenlaren.mastergolf.MapView.ccnode.MapLayer;
import com.fenlaren.mastergolf.MapView.math.CoordinateSystemTransformService;
import com.fenlaren.mastergolf.MapView.math.GpsCalculateUtil;
import com.fenlaren.mastergolf.MapView.math.SectionCenterPoint;
import com.fenlaren.mastergolf.MapView.util.BitmapUtil;
import com.fenlaren.mastergolf.MapView.util.DeadLocationTypeUtil;
import com.fenlaren.mastergolf.MapView.util.GPSLocationManager;
import com.fenlaren.mastergolf.MapView.util.GPSLocationManagerListener;
import com.fenlaren.mastergolf.MapView.util.UIGestureRecognizerState;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.util.SSLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.Layer;
import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Director;
import org.cocos2d.nodes.Scene;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.nodes.TextureManager;
import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCSize;

/**
 * Pinch events arrive through the ScaleGestureDetector listener that onEnter registers on the
 * PinchGLSurfaceView. GPS fixes arrive through didUpdateToLocation, and single-finger touches
 * through the ccTouches methods. The protected empty methods near the end are hooks that a
 * subclass can override.
 */
public class LocatingMap extends Layer implements
	GPSLocationManagerListener, ScaleGestureDetector.OnScaleGestureListener
{	
	/**
	 * Tags passed to addChild so that nodes can be identified. createMapSprite removes an earlier
	 * map layer by TAG_S_MAP before it builds a new one.
	 */
	public static final int TAG_S_MAP = 100;
	public static final int TAG_S_TARGET = 101;	
	public static final int TAG_S_FINAL_TARGET = 102;
	public static final int TAG_S_HIT_LOCATION = 103;
	public static final int TAG_S_TARGET_LEFT = 104;
	public static final int TAG_S_TARGET_RIGHT = 105;	
	/**
	 * Every marker and label is added inside the map layer at z order TAG_ZINDEX_CONTROL_LAYER, so
	 * they draw with the map and move with it.
	 */
	private static final int TAG_ZINDEX_MAP_LAYER = 0;
	private static final int TAG_ZINDEX_CONTROL_LAYER = 1;
	
	public static final int TAG_L_HORIZONTAL_DISTANCE = 200;
	
	private static final String LOG_TAG = "LocatingMap";
	/**
	 * Set to true at the start of onExit. didUpdateToLocation and the delayed GPS restart check
	 * this flag, so neither acts once the layer is leaving.
	 */
	protected boolean _willExit = false;
	
	/**
	 * Ratio between virtual units and map-sprite units. At 1.0, x is shared between the two spaces
	 * and only y is flipped.
	 */
	private static final float _contentScaleFactor = 1.0f;
	/**
	 * Cube of the device resource scale. Both label font sizes and the two path step lengths are
	 * divided by it; at a resource scale of 1.0 it is 1.0.
	 */
	private static final float RESOURCE_SCALE = (float)Math.pow(ResourceScaleManager.getResourceScale(), 3);
	
	/**
	 * These scales are multiplied by the child factor from adjustMapChildScale. The TOUCHING
	 * values apply only while that marker is the one being dragged.
	 */
	private static final float SPRITE_HIT_LOCATION_TOUCHING = 1.1f;	
	private static final float SPRITE_TARGET_SCALE_TOUCHING = 1.6f;
	
	private static final float SPRITE_HIT_LOCATION_SCALE_DEFAULT = 0.7f;
	private static final float SPRITE_TARGET_SCALE_DEFAULT = 0.7f;
	
	private static final float SPRITE_LABEL_FONT_SIZE = ((float)ResourceScaleManager.fontSizeFromDIP(16)) / RESOURCE_SCALE;
	private static final float SPRITE_LABEL_FONT_SIZE2 =  ((float)ResourceScaleManager.fontSizeFromDIP(22)) / RESOURCE_SCALE; 	
	
	/**
	 * Seconds that GPS stays off after the user drags the hit-location marker, if automatic
	 * restarts are allowed.
	 */
	private static final int DELAY_START_UPDATE_LOCATION_SECONDS = 30;
	protected LocatingMapParam _mapParam;
	
	/**
	 * Map layer that holds every marker and label as children, so panning or zooming the map
	 * carries them along.
	 */
	protected MapLayer _spriteMap;
	protected Sprite _spriteFinalTarget;
	protected Sprite _spriteHitLocation;
	protected Sprite _spriteTarget;
	protected CocosNode _spriteTargetLeft;
	protected CocosNode _spriteTargetRight;
	/**
	 * Trace sprites created by addSpriteHitTrace. They are kept in this list so
	 * adjustMapChildScale can rescale them and removeSpriteHitTraceAtIndex can find them by
	 * position.
	 */
	protected List<Sprite> _spriteHitTraceList;
	private BGLabel _labelDistanceToTarget;
	private BGLabel _labelDistanceToFinalTarget;
	private BGLabel _labelDistanceHorizontal;
	/**
	 * Marker picked by testTouchHit at touch-down, or null when the touch should pan the map. It
	 * is cleared when the touch ends.
	 */
	private Sprite _currentTouchedObj;
	
	/**
	 * Map position right after createMapSprite. At the end of a pinch, the code compares the
	 * current position with it to choose which edge to snap back to.
	 */
	private CCPoint _mapPositionOriginal;
	private float _scaleWhenPinchBegin;
	private boolean _pinchInProgress = false;
	
	/**
	 * Zoom range set in createMapSprite. scaleMap clamps every new scale into this range, and
	 * _scaleMax is also the numerator of the child scale factor.
	 */
	private float _scaleMin;
	private float _scaleMax;
	protected boolean _isAllowZoom = true;
	protected boolean _isOnMoving = false;
	/**
	 * True only from a touch-down that happens outside a pinch until a pinch starts. Touch moves
	 * and ends are ignored while it is false.
	 */
	private boolean _panTouchBegan = false;
	private CCPoint _positionWhenPanBegin;
	private CCPoint _touchPositionWhenPanBegin;
	private CCPoint _touchedObjBeganPosition;	
	
	protected CoordinateSystemTransformService _coordinateSystem;
	
	/**
	 * Default path from the hit location to the green, in virtual coordinates, built by
	 * initDefaultTargetPath. When the path is built, the green point is always its last entry.
	 */
	protected int _defaultTargetPathCount;
	protected List<CCPoint> _defaultTargetPath;
	/**
	 * MIN_PATH_STEP only bounds how many path points may be produced. Each walk step moves at most
	 * DEFAULT_PATH_STEP along x and at most DEFAULT_PATH_STEP_3 along y. With RESOURCE_SCALE at
	 * 1.0 these are 50 and 70 virtual units.
	 */
	private static final int MIN_PATH_STEP = 10;
	private static final int DEFAULT_PATH_STEP = (int) (50f/RESOURCE_SCALE);
	private static final int DEFAULT_PATH_STEP_3 = (int) (70f/RESOURCE_SCALE);
	
	private GPSLocationManager _locationManager = null;
	private Location _lastLocation = null;
	/**
	 * Given to GPSLocationManager as the minimum time in milliseconds and the minimum distance in
	 * metres between updates.
	 */
	private static final int GPS_MIN_INTERVAL = 1000;
	private static final float GPS_MIN_METER = 1f;
	/**
	 * Guards startUpdatingLocation so the manager is started once until stopUpdatingLocation
	 * clears the flag. Both methods change it inside runOnUiThread.
	 */
	protected boolean _locationManagerStarted = false;
	
	//图片坐标系相关变量
	Bitmap _scanImgBitmap = null;
	/**
	 * Size of the decoded scan image. Virtual coordinates index this bitmap directly, and
	 * _scanImgIntLen is its pixel count, the upper bound for linear indices.
	 */
	private int _scanImgWidth;
	private int _scanImgHeight;
	private int _scanImgIntLen;
	/**
	 * Colour returned by getPixelOfScanImage for any coordinate outside the scan image, so scans
	 * that run off an edge read this colour instead of failing.
	 */
	private int _defaultScanImageColor = Color.rgb(0, 0, 245);
	
	/**
	 * initLayer does nothing, so the map parameters must be set through setMapParam before
	 * onEnter, because loadMap reads them.
	 */
	public LocatingMap(){
		super();
		this.initLayer();
	}
	
	public LocatingMapParam getMapParam() {
		return _mapParam;
	}
	
	public void setMapParam(LocatingMapParam mapParam) {
		this._mapParam = mapParam;
	}
	
	/**
	 * Creates a scene holding one LocatingMap and sets its parameters before the director enters
	 * the scene, which onEnter requires.
	 */
	public static Scene scene(LocatingMapParam mapParam) {
		Scene scene = Scene.node_2();
		LocatingMap layer = new LocatingMap();
		layer.setMapParam(mapParam);
		scene.addChild(layer);
		return scene;
	}
	
	private void initLayer(){
	}
	
	/**
	 * The steps run in order: touch is enabled, loadMap builds the map, markers and default path
	 * from _mapParam, pinch events are routed here, and only then may GPS start, because GPS fixes
	 * move sprites that must already exist. Any exception is logged and swallowed, which can leave
	 * the layer half built.
	 */
	public void onEnter(){	
		try{
			SSLog.i(LOG_TAG,"LocatingMap onEnter. is spriteMap nil:"+(_spriteMap==null?1:0));
			super.onEnter();
			_willExit = false;
			this.setIsTouchEnabled(true);
			loadMap(_mapParam);
			// The cast requires the director's OpenGL view to be a PinchGLSurfaceView.
			PinchGLSurfaceView view = (PinchGLSurfaceView) Director.sharedDirector()
	                .getOpenGLView();
	        view.setOnScaleGestureListener(this);
			if(isAllowAutoStartLocationUpdate()){
				startUpdatingLocation();
			}
		}
		catch (Exception e) {
			SSLog.e(LOG_TAG,"",e);
		}
	}
	
	/**
	 * _willExit is set first so that pending GPS callbacks and a scheduled restart stop acting.
	 * Then the scale listener, touch input, GPS, child nodes, cached textures and the scan bitmap
	 * are released. An exception is logged and ends the teardown at that step.
	 */
	public void onExit(){
		SSLog.i(LOG_TAG,"LocatingMap onExit");
		try
		{
			_willExit = true;
			PinchGLSurfaceView view = (PinchGLSurfaceView) Director
	                .sharedDirector().getOpenGLView();
	        view.removeOnScaleGestureListener();
			this.setIsTouchEnabled(false);
			stopUpdatingLocation();
			removeAllChildren(true);
			cleanup();			
			// Clears every texture held by the shared texture manager, not only the ones this
			// layer loaded.
			TextureManager.sharedTextureManager().removeAllTextures();
			_scanImgBitmap.recycle();
			clearDefaultTargetPath();
			// Detaching the listener and clearing the field means a later startUpdatingLocation
			// would build a new manager.
			if(_locationManager != null){
				_locationManager.setLocationListener(null);
				_locationManager = null;
			}
			_spriteHitTraceList.clear();
			super.onExit();
		}
		catch(Exception e)
		{
			SSLog.e(LOG_TAG,"onExit()",e);
		}
	}
	
	/**
	 * Needs createMapSprite to have run first, because it uses _spriteMap and _coordinateSystem.
	 * The green and tee GPS pairs are converted to virtual and then map units. The target starts
	 * halfway between them in virtual space; for example, tee (100,900) and green (300,100) give
	 * (200,500).
	 */
	private void initControlPanel() throws IOException{
		SSLog.i(LOG_TAG,
			"spriteMap scale:"+_spriteMap.scale()+
			" position:"+_spriteMap.getPositionX()+","+_spriteMap.getPositionY()+
			" anchorPoint:"+_spriteMap.getAnchorPointX()+","+_spriteMap.getAnchorPointY());
		
		SSLog.i(LOG_TAG,
				"winSize:"+Director.sharedDirector().winSize().width+","+Director.sharedDirector().winSize().height+
				" _spriteMap.contentSize:"+_spriteMap.contentSize().width+","+_spriteMap.contentSize().height+
				" boundingBox:"+_spriteMap.getBoundingBox().size.width+","+_spriteMap.getBoundingBox().size.height);
		
		_spriteFinalTarget = Sprite.sprite("final_target_2x.png");
		CCPoint vpGreen = _coordinateSystem.calculatePointInVirtualSystemByLati(_mapParam.greenPointPair.lati, _mapParam.greenPointPair.lng);
		_spriteFinalTarget.setPosition(positionInMapSpriteFromVirtual(vpGreen.x, vpGreen.y));
		SSLog.i(LOG_TAG,"vpGreen:"+vpGreen.x+","+vpGreen.y);
		SSLog.i(LOG_TAG,"_spriteFinalTarget.position:"+_spriteFinalTarget.getPositionX()+","+_spriteFinalTarget.getPositionY()+
				" anchorPoint:"+_spriteFinalTarget.getAnchorPointX()+","+_spriteFinalTarget.getAnchorPointY());
		// The final-target marker stays hidden, but its position still drives the to-green
		// distance, the zoom fit and the end of the default path.
		_spriteFinalTarget.setVisible(false);
		// Anchored at bottom-centre, so the marker's base sits on the green point.
		_spriteFinalTarget.setAnchorPoint(0.5f, 0);
		_spriteMap.addChild(_spriteFinalTarget, TAG_ZINDEX_CONTROL_LAYER,TAG_S_FINAL_TARGET);
		
		_spriteHitLocation = Sprite.sprite("hit_location_2x.png");
		CCPoint vpTee = _coordinateSystem.calculatePointInVirtualSystemByLati(_mapParam.teePointPair.lati, _mapParam.teePointPair.lng);
		_spriteHitLocation.setPosition(positionInMapSpriteFromVirtual(vpTee.x, vpTee.y));
		_spriteHitLocation.setVisible(true);
		_spriteMap.addChild(_spriteHitLocation, TAG_ZINDEX_CONTROL_LAYER,TAG_S_HIT_LOCATION);
		
		_spriteTarget = Sprite.sprite("target_2x.png");
		CCPoint vpTarget = CCPoint.make( ( (vpTee.x+vpGreen.x)*0.5), ( (vpTee.y+vpGreen.y)*0.5) );
		_spriteTarget.setPosition(positionInMapSpriteFromVirtual(vpTarget.x, vpTarget.y));
		SSLog.i(LOG_TAG,"vpTarget:"+vpTarget.x+","+vpTarget.y);
		SSLog.i(LOG_TAG,"_spriteTarget.position:"+_spriteTarget.getPositionX()+","+_spriteTarget.getPositionY()+
				" anchorPoint:"+_spriteTarget.getAnchorPointX()+","+_spriteTarget.getAnchorPointY());
		_spriteTarget.setVisible(true);
		_spriteMap.addChild(_spriteTarget, TAG_ZINDEX_CONTROL_LAYER,TAG_S_TARGET);
		
		// Invisible nodes that mark the two ends of the fairway width through the target.
		// refreshSpriteTargetHorizontalLine moves them.
		_spriteTargetLeft = CocosNode.node();
		_spriteTargetLeft.setPosition(positionInMapSpriteFromVirtual(vpTarget.x, vpTarget.y));
		_spriteTargetLeft.setVisible(true);
		_spriteMap.addChild(_spriteTargetLeft,TAG_ZINDEX_CONTROL_LAYER, TAG_S_TARGET_LEFT);
		
		_spriteTargetRight = CocosNode.node();
		_spriteTargetRight.setPosition(positionInMapSpriteFromVirtual(vpTarget.x, vpTarget.y));
		_spriteTargetRight.setVisible(true);
		_spriteMap.addChild(_spriteTargetRight, TAG_ZINDEX_CONTROL_LAYER,TAG_S_TARGET_RIGHT);
		
		//标签初始化
		String labelFontName = "";
		// The labels start with a single space; refreshLabels sets their real text at the end of
		// this method.
		_labelDistanceToTarget = new BGLabel(" ", labelFontName,SPRITE_LABEL_FONT_SIZE2);		
		_labelDistanceToTarget.setAnchorPoint(1, 0.5f);		
		_spriteMap.addChild(_labelDistanceToTarget, TAG_ZINDEX_CONTROL_LAYER);
		
		_labelDistanceToFinalTarget = new BGLabel(" ", labelFontName,SPRITE_LABEL_FONT_SIZE);		
		_labelDistanceToFinalTarget.setAnchorPoint(0.5f, 0.5f);			
		_spriteMap.addChild(_labelDistanceToFinalTarget,TAG_ZINDEX_CONTROL_LAYER);
		
		_labelDistanceHorizontal = new BGLabel(" ", labelFontName,SPRITE_LABEL_FONT_SIZE2);		
		_labelDistanceHorizontal.setAnchorPoint(0.5f, 0);			
		_spriteMap.addChild(_labelDistanceHorizontal,TAG_ZINDEX_CONTROL_LAYER, TAG_L_HORIZONTAL_DISTANCE);
		
		//额外微调
		reloadSpriteHitTrace();
		// The horizontal line is refreshed before the labels because refreshLabels reads the left
		// and right nodes and the display flag that this call sets. adjustMapChildScale runs last
		// so every new child is sized for the current zoom.
		refreshSpriteTargetHorizontalLine();
		refreshLabels();
		
		adjustMapChildScale();
	}
	
	/**
	 * 初始化地图Sprite和坐标转换器
	 */
	private void loadMap(LocatingMapParam mapParam) throws IOException
	{
		_mapParam = null;
		_mapParam = mapParam;
		    
		// An existing trace list is cleared rather than replaced.
		if(_spriteHitTraceList != null)
		{
			_spriteHitTraceList.clear();
		}
		else
		{
			_spriteHitTraceList = new ArrayList<Sprite>();
		}
		
		// The order is required. The scan image must be loaded for path searching, createMapSprite
		// builds the map and the coordinate service that initControlPanel uses, and
		// initDefaultTargetPath reads the marker positions that initControlPanel sets.
		initMapScanParams();
		createMapSprite();
		initControlPanel();
		initDefaultTargetPath();
	}
	
	private void initMapScanParams(){
		BitmapFactory.Options bmpOpts = new BitmapFactory.Options();
		// inSampleSize 2 decodes the image at half width and half height. Virtual coordinates are
		// then used directly as pixel coordinates of this reduced image.
		bmpOpts.inSampleSize = 2;		
		_scanImgBitmap = BitmapFactory.decodeFile( _mapParam.scanImg, bmpOpts);
		_scanImgWidth = _scanImgBitmap.getWidth();
		_scanImgHeight = _scanImgBitmap.getHeight();
		_scanImgIntLen = _scanImgWidth*_scanImgHeight;
	}
	
	/**
	 * Fits the whole map inside the window, centres it and sets the zoom range; any earlier map
	 * layer is removed first.
	 */
	private void createMapSprite(){
		if(_spriteMap != null){
			removeChild(TAG_S_MAP,true);
		}	
		CCSize winSize = Director.sharedDirector().winSize();
		SSLog.i(LOG_TAG,"createMapSprite()  containerSize:"+winSize.width+","+winSize.height);		
		//屏幕和图片的尺寸比例差
		float scaleX = (float)(winSize.width/_mapParam.mapWidth);
		float scaleY = (float)(winSize.height/_mapParam.mapHeight);
		SSLog.i(LOG_TAG,"scaleX:"+scaleX+" scaleY:"+scaleY);
		//取较小的一个进行放缩
		float x = winSize.width*0.5f;
		float y = winSize.height*0.5f;
		float scale = scaleX>scaleY?scaleY:scaleX;
		// Below 1.0 the map can zoom from the fit scale up to 1.0, unless that range is under 0.3:
		// a fit of 0.9 leaves only 0.1, so zoom is turned off. A map that fits at 1.0 or more is
		// fixed at its fit scale and cannot zoom.
		if(scale<1.0){
			_scaleMin = scale;
			_scaleMax = 1.0f;
			if(Math.abs(_scaleMax-_scaleMin)<0.3){
                _isAllowZoom = false;
            }
		}
		else{
			_scaleMin = scale;
			_scaleMax = scale;
			_isAllowZoom = false;
		}
		
		//创建Map Sprite
		_spriteMap = new MapLayer(_mapParam.mapImg);
		_spriteMap.setScale(scale);
		_spriteMap.setPosition(x, y);
		_spriteMap.setVisible(true);
		addChild(_spriteMap,1,TAG_S_MAP);
		
		SSLog.i(LOG_TAG,
				"_spriteMap.anchorPoint:"+_spriteMap.getAnchorPointX()+","+_spriteMap.getAnchorPointY()+
				" textureSize:"+_spriteMap.getTexture().getWidth()+","+_spriteMap.getTexture().getHeight()+
				" contentScaleFactor:"+_contentScaleFactor+
				" scale:"+_spriteMap.getScaleX()+","+_spriteMap.getScaleY()+" position:"+_spriteMap.getPositionX()+","+_spriteMap.getPositionY());
		
		_mapPositionOriginal = CCPoint.make(_spriteMap.getPositionX(), _spriteMap.getPositionY());
		// The coordinate service converts GPS points to virtual coordinates from four reference
		// pairs: green, right mark, tee and left mark.
		_coordinateSystem = null;
		_coordinateSystem = new CoordinateSystemTransformService
				(_mapParam.greenPointPair, _mapParam.rightMarkPointPair, _mapParam.teePointPair, _mapParam.leftMarkPointPair);
	}
	
	/**
	 * Walks step by step from the hit location toward the green. Each step snaps to the centre of
	 * the terrain section found across or along it. The walk stops on the green, when it leaves
	 * the image, on a type 4 pixel, or after maxCount points, and the green point is then
	 * appended.
	 */
	private void initDefaultTargetPath(){
		// Upper bound on the number of walked points; for example, a scan height of 800 allows 81.
		int maxCount = _scanImgHeight/MIN_PATH_STEP+1;
		
		_defaultTargetPath = new ArrayList<CCPoint>();
		float centerX = 0;
		float centerY = 0;
		
		CCPoint pN = positionInVirtualFromMapSprite(_spriteHitLocation.getPositionX(), _spriteHitLocation.getPositionY());	//虚拟坐标系
		CCPoint pGreen = positionInVirtualFromMapSprite(_spriteFinalTarget.getPositionX(), _spriteFinalTarget.getPositionY());
		
		while(_defaultTargetPath.size() < maxCount){
			float newX;
			float newY;
			float diffX = pGreen.x-pN.x;
			float diffY = pGreen.y-pN.y;
			float diffAbsX = Math.abs(diffX);
			float diffAbsY = Math.abs(diffY);
			
			// Worked step with limits of 50 and 70: a remaining offset of (120,-300) gives newX 50
			// and newY = -300/120*50 = -125, which is clamped to -70. When x is already aligned
			// (diffX is 0), y moves 50 toward the green.
			if(diffAbsX>DEFAULT_PATH_STEP){
				newX = diffX>0?DEFAULT_PATH_STEP:DEFAULT_PATH_STEP*-1;
			}
			else{
				newX = diffX;
			}
			
			if(newX==0){
				newY = diffY>0?DEFAULT_PATH_STEP:DEFAULT_PATH_STEP*-1;
			}
			else{
				newY = diffY/diffAbsX*Math.abs(newX);
				if (Math.abs(newY) > DEFAULT_PATH_STEP_3) {
					newY = newY > 0 ? DEFAULT_PATH_STEP_3 : DEFAULT_PATH_STEP_3 * -1;
				}
			}
			
			// The point before the step is kept so a failed section search can fall back to its
			// coordinates.
			centerX = pN.x;
			centerY = pN.y;
			pN.x += newX;
			pN.y += newY;

			// A step that leaves the image on the left, the right or the top ends the walk without
			// adding the point.
			if (pN.y < 0 || pN.x < 0 || pN.x > _scanImgWidth) // 超出虚拟地图范围
			{
				break;
			}
			SectionCenterPoint xSectionCenter = searchCenterXInHorizontalAtPoint(pN);//查找这一行的虚拟x轴的中点
			
			// A negative centre means the stepped point is on the green. The code records the
			// previous x with the new y and stops.
			if (xSectionCenter.center < 0) // 无法 在横向搜索到通道
			{
				float preFairwayCenterY = pN.y;
				_defaultTargetPath.add(CCPoint.make(centerX, preFairwayCenterY));
				break;
			} 			
			SectionCenterPoint ySectionCenter = searchCenterYInVerticalAtPoint(pN);//查找这一列的虚拟中点
			// Same fallback along the column: it keeps the new x with the previous y and stops.
			if (ySectionCenter.center < 0) // 无法 在竖向搜索到通道
			{
				float preFairwayCenterX = pN.x;
				_defaultTargetPath.add(CCPoint.make(preFairwayCenterX,centerY));
				break;
			}
			
			diffX = xSectionCenter.center - pN.x;
			diffY = ySectionCenter.center - pN.y;

			diffAbsX = Math.abs(diffX);
			diffAbsY = Math.abs(diffY);

			// Each axis is scored as the distance to its section centre plus that section's
			// length, and the point snaps only along the lower-scoring axis. For example, a
			// horizontal centre 10 away across a 40-wide section scores 50, while a vertical
			// centre 5 away along a 120-long section scores 125, so x is snapped.
			float balanceEvaluate = 1f;
			float evalX = diffAbsX * balanceEvaluate + xSectionCenter.crossLenth * 1f;
			float evalY = diffAbsY * balanceEvaluate + ySectionCenter.crossLenth * 1f;
			
			if (evalX < evalY) {
				pN.x = xSectionCenter.center;
			} else {
				pN.y = ySectionCenter.center;
			}
			_defaultTargetPath.add(CCPoint.make(pN.x, pN.y));
			
			// Checks the land type under the snapped point. Type 4 ends the walk; type 3 replaces
			// the point just added with the nearest non-CrossLunker point above it.
			int color = getPixelOfScanImage((int) pN.x ,(int) pN.y);
			int red = BitmapUtil.getRed(color);
			int green = BitmapUtil.getGreen(color);
			int blue = BitmapUtil.getBlue(color);
			int locationType = DeadLocationTypeUtil.findDeadLocationTypeByColor(red, green, blue);
			
			if(locationType == 4){
				break;
			}else if(locationType == 3){
				//落在CrossLunker上时改用最近的非CrossLunker点
				pN = searchNearestNonCrossLunkerPointFromPoint(pN);
				// pN itself is replaced, so the next step starts from the new point.
				_defaultTargetPath.set(_defaultTargetPath.size()-1, pN);
			}
		}
		
		_defaultTargetPath.add(pGreen);
		_defaultTargetPathCount = _defaultTargetPath.size();
	}
	
	private void clearDefaultTargetPath(){
		if(_defaultTargetPath != null){
			_defaultTargetPath.clear();
			_defaultTargetPath = null;
			_defaultTargetPathCount = 0;
		}
	}
	
	/**
	 * 搜索 横向 的地形，查找通道的中线
	 */
	private SectionCenterPoint searchCenterXInHorizontalAtPoint(CCPoint p){
	    SectionCenterPoint centerPoint = new SectionCenterPoint();
	    centerPoint.center = 0f;
	    centerPoint.crossLenth = 0f;
		
		int pixelIndex0;
		float xLeft, xRight;
		
		//查找象素点所在的颜色
		pixelIndex0 = _scanImgWidth*(int)p.y+(int)p.x;
		int color = getPixelOfScanImage((int) p.x ,(int) p.y);
		int red = BitmapUtil.getRed(color);
		int green = BitmapUtil.getGreen(color);
		int blue = BitmapUtil.getBlue(color);
		
		//所在的地形
		boolean isCurrentInGreen = DeadLocationTypeUtil.isColorInDeadLocationTypeGreen(red, green, blue);		
		if(isCurrentInGreen){
			centerPoint.center = -1;
			return centerPoint;
		}
		
		boolean isCurrentInFairway = DeadLocationTypeUtil.isColorInDeadLocationTypeFairWay(red, green, blue); //是否在通道上
		int i,pIndex;
		if(isCurrentInFairway){
			//左面
		    pIndex = pixelIndex0;
		    //逐个x象素向左查找，直到遇到草地或边界
			for(i=1;i<=p.x;i++){
				pIndex--;
				color = getPixelOfScanImage(pIndex);
				red = BitmapUtil.getRed(color);
				green = BitmapUtil.getGreen(color); 
				blue = BitmapUtil.getBlue(color);
				// isCurrentInGreen is always false here because that case has already returned, so
				// this test breaks on grass.
				if(isCurrentInGreen ? !DeadLocationTypeUtil.isColorInDeadLocationTypeGreen(red,green,blue)
						: (isCurrentInFairway ? DeadLocationTypeUtil.isColorInDeadLocationTypeGrass(red,green,blue) : DeadLocationTypeUtil.isColorInDeadLocationTypeCrossLunker(red,green,blue))){
					break;
				}
			}
			// If no grass was met, i ends at p.x + 1, so xLeft becomes -1.
			xLeft = p.x-i;
			
			//右面，目标点右面最大步数
			int maxRightStepCount = (int) (_scanImgWidth - p.x - 1);
			pIndex = pixelIndex0;
			for(i=1;i<=maxRightStepCount;i++){
				pIndex++;
				color = getPixelOfScanImage(pIndex);
				red = BitmapUtil.getRed(color);
				green = BitmapUtil.getGreen(color);  
				blue = BitmapUtil.getBlue(color); 
				// 逐个x象素向右查找，直到遇到草地或边界
				if(isCurrentInGreen ? !DeadLocationTypeUtil.isColorInDeadLocationTypeGreen(red,green,blue)
						: (isCurrentInFairway ? DeadLocationTypeUtil.isColorInDeadLocationTypeGrass(red,green,blue) : DeadLocationTypeUtil.isColorInDeadLocationTypeCrossLunker(red,green,blue))){
					break;
				}
			}
			xRight = p.x+i;
		}
		else{
			//左面
			xLeft = 0;
			xRight = _scanImgWidth-1;
			
			// Row start index; pIndex is advanced before each read.
			pIndex = _scanImgWidth*(int)p.y+0;
			for(i=0; i<_scanImgWidth; i++){
				pIndex++;
				color = getPixelOfScanImage(pIndex);
				red = BitmapUtil.getRed(color);
				green = BitmapUtil.getGreen(color);  
				blue = BitmapUtil.getBlue(color); 
				int deadLocation = DeadLocationTypeUtil.findDeadLocationTypeByColor(red, green, blue);
				if( deadLocation == 0 ||
						deadLocation == 1 ||
						deadLocation == 4 || 
						deadLocation == 5){
				    xLeft = (float)i;
					break;
				}
			}
			
			pIndex = _scanImgWidth*(int)p.y+(_scanImgWidth-1);
			for(i=_scanImgWidth-1; i>=0; i--){
				pIndex--;
				color = getPixelOfScanImage(pIndex);
				red = BitmapUtil.getRed(color);
				green = BitmapUtil.getGreen(color);  
				blue = BitmapUtil.getBlue(color); 
				int deadLocation = DeadLocationTypeUtil.findDeadLocationTypeByColor(red, green, blue);
				if( deadLocation == 0 ||
						deadLocation == 1 ||
						deadLocation == 4 ||
						deadLocation == 5){
					xRight = (float)i;
					break;
				}
			}
		}
		
		// crossLenth is the section width and center is its midpoint; both feed the axis score in
		// initDefaultTargetPath.
		centerPoint.crossLenth = (Math.abs(xRight-xLeft));
		centerPoint.center = (xLeft +xRight)/2f;
		
		return centerPoint;
	}

	/**
	 * Mirrors searchCenterXInHorizontalAtPoint along column p.x, stepping the linear index by one
	 * row width. The centre is -1 on the green; on fairway the scan reaches up and down to the
	 * first grass pixel, and off fairway it scans the whole column from both ends.
	 */
	private SectionCenterPoint searchCenterYInVerticalAtPoint(CCPoint p) {
		SectionCenterPoint centerPoint = new SectionCenterPoint();
		centerPoint.center = 0f;
		centerPoint.crossLenth = 0f;
		int pixelIndex0;
		float yTop, yBottom;
		//查找象素点所在的颜色
		pixelIndex0 = _scanImgWidth*(int)p.y+(int)p.x;
		int imgWidth = _scanImgWidth;
		int color = getPixelOfScanImage(pixelIndex0);
		int red = BitmapUtil.getRed(color);
		int green = BitmapUtil.getGreen(color);
		int blue = BitmapUtil.getBlue(color);
		
		//所在的地形
		boolean isCurrentInGreen = DeadLocationTypeUtil.isColorInDeadLocationTypeGreen(red, green, blue);		
		if(isCurrentInGreen){
			centerPoint.center = -1;
			return centerPoint;
		}
		
		boolean isCurrentInFairway = DeadLocationTypeUtil.isColorInDeadLocationTypeFairWay(red, green, blue); //是否在通道上
		int i,pIndex;
		if(isCurrentInFairway){
			//上面
		    pIndex = pixelIndex0;
		    //逐个y象素向上查找，直到遇到草地或边界
			for(i=1;i<=p.y;i++){
				pIndex -= imgWidth;
				color = getPixelOfScanImage(pIndex);
				red = BitmapUtil.getRed(color);
				green = BitmapUtil.getGreen(color); 
				blue = BitmapUtil.getBlue(color);
				if(isCurrentInGreen ? !DeadLocationTypeUtil.isColorInDeadLocationTypeGreen(red,green,blue)
						: (isCurrentInFairway ? DeadLocationTypeUtil.isColorInDeadLocationTypeGrass(red,green,blue)	: DeadLocationTypeUtil.isColorInDeadLocationTypeCrossLunker(red,green,blue))){
					break;
				}
			}
			yTop = p.y-i;
			
			//下面，目标点下面最大步数
			int maxTopStepCount = (int) (_scanImgHeight - p.y - 1);
			pIndex = pixelIndex0;
			for(i=1;i<=maxTopStepCount;i++){
				pIndex += imgWidth;
				color = getPixelOfScanImage(pIndex);				
				red = BitmapUtil.getRed(color);
				green = BitmapUtil.getGreen(color);  
				blue = BitmapUtil.getBlue(color);
				// 逐个y象素向下查找，直到遇到草地或边界
				if(isCurrentInGreen ? !DeadLocationTypeUtil.isColorInDeadLocationTypeGreen(red,green,blue)
						: (isCurrentInFairway ? DeadLocationTypeUtil.isColorInDeadLocationTypeGrass(red,green,blue)	: DeadLocationTypeUtil.isColorInDeadLocationTypeCrossLunker(red,green,blue))){
					break;
				}
			}
			yBottom = p.y + i;
		}
		else{
			//上面
			yTop = 0;
			yBottom = _scanImgHeight-1;
			
			// Column start in row 0; each step adds one row width before reading.
			pIndex = _scanImgWidth*0+(int)p.x;
			for(i=0; i<_scanImgHeight; i++){
				pIndex += imgWidth;
				color = getPixelOfScanImage(pIndex);
				red = BitmapUtil.getRed(color);
				green = BitmapUtil.getGreen(color);  
				blue = BitmapUtil.getBlue(color); 
				int deadLocation = DeadLocationTypeUtil.findDeadLocationTypeByColor(red, green, blue);
				if( deadLocation == 0 ||
						deadLocation == 1 ||
						deadLocation == 4 || 
						deadLocation == 5){
					yTop = (float)i;
					break;
				}
			}
			pIndex = _scanImgWidth*(_scanImgHeight-1)+(int)p.x;
			for(i = _scanImgHeight-1; i>=0; i--){
				pIndex -= imgWidth;
				color = getPixelOfScanImage(pIndex);
				red = BitmapUtil.getRed(color);
				green = BitmapUtil.getGreen(color);  
				blue = BitmapUtil.getBlue(color); 
				int deadLocation = DeadLocationTypeUtil.findDeadLocationTypeByColor(red, green, blue);
				if( deadLocation == 0 ||
						deadLocation == 1 ||
						deadLocation == 4 || 
						deadLocation == 5){
					yBottom = (float)i;
					break;
				}
			}	
		}
		
		centerPoint.crossLenth = (Math.abs(yBottom-yTop));
		centerPoint.center = (yTop +yBottom)/2f;
		
		return centerPoint;
	}
	
	/**
	 * Moves up the scan image DEFAULT_PATH_STEP rows at a time, starting from p's row. On the
	 * first row where non-CrossLunker pixels are found from both ends, it returns the midpoint
	 * between the leftmost and rightmost of them. If it reaches the top without such a row, it
	 * returns (step, step).
	 */
	private CCPoint searchNearestNonCrossLunkerPointFromPoint(CCPoint p) {
		// 从所在行开始向上逐步查找
		int pixelIndex0 = _scanImgWidth * (int) p.y + 0;

		int imgWidth = _scanImgWidth;
		// Linear-index offset of one path step measured in rows.
		int imgStep = imgWidth * DEFAULT_PATH_STEP;

		float y = p.y;
		while (y > 0) {
			y -= DEFAULT_PATH_STEP;
			pixelIndex0 -= imgStep;

			float xLeft = -1;
			int pIndex = pixelIndex0;
			float x;
			for (x = 0; x < _scanImgWidth; x++) {
				pIndex++;
				int color = getPixelOfScanImage(pIndex);
				int red = BitmapUtil.getRed(color);
				int green = BitmapUtil.getGreen(color);
				int blue = BitmapUtil.getBlue(color);

				if (!DeadLocationTypeUtil.isColorInDeadLocationTypeCrossLunker(red, green, blue)) {
					xLeft = x;
					break;
				}
			}

			float xRight = -1;
			// Starts at the next row's first index and decrements before reading, so the first
			// read is this row's last pixel.
			pIndex = pixelIndex0 + imgWidth;
			for (x = _scanImgWidth - 1; x >= 0; x--) {
				pIndex--;
				int color = getPixelOfScanImage(pIndex);
				int red = BitmapUtil.getRed(color);
				int green = BitmapUtil.getGreen(color);
				int blue = BitmapUtil.getBlue(color);

				if (!DeadLocationTypeUtil.isColorInDeadLocationTypeCrossLunker(red, green, blue)) {
					xRight = x;
					break;
				}
			}

			// xRight must be greater than 0, while xLeft may be 0.
			if (xLeft >= 0 && xRight > 0) {
				return CCPoint.make((xLeft + xRight ) * 0.5, y);
			}
		}
		return CCPoint.make(DEFAULT_PATH_STEP, DEFAULT_PATH_STEP);
	}
	
	/**
	 * Starting a pinch cancels any pan begun by the first finger, and the touch handlers then
	 * ignore events until onScaleEnd.
	 */
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		SSLog.i(LOG_TAG,"onScaleBegin()");
		_panTouchBegan = false;
		_pinchInProgress = true;
		pinchGesture(UIGestureRecognizerState.UIGestureRecognizerStateBegan, detector.getScaleFactor());
		return true;
	}
	
	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		_panTouchBegan = false;
		pinchGesture(UIGestureRecognizerState.UIGestureRecognizerStateChanged, detector.getScaleFactor());
		return true;
	}
	
	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		SSLog.i(LOG_TAG,"onScaleEnd()");
		// The Ended state is handled before _pinchInProgress is cleared.
		pinchGesture(UIGestureRecognizerState.UIGestureRecognizerStateEnded, detector.getScaleFactor());
		_pinchInProgress = false;
	}
	
	/**
	 * Does nothing when zoom is off. Began records the starting scale. Changed multiplies the
	 * current scale by the incremental factor and clamps it; for example, 0.9 × 1.2 = 1.08 is
	 * clamped to 1.0. Ended repositions the map if it shrank, then resizes the markers.
	 */
	private void pinchGesture(UIGestureRecognizerState state,float scale){
		if(_isAllowZoom){
			float scaleGesture = scale;
			SSLog.d(LOG_TAG,"pinchGesture() state:"+state+" scaleGesture:"+scaleGesture);
			if(state == UIGestureRecognizerState.UIGestureRecognizerStateBegan){
				_scaleWhenPinchBegin = _spriteMap.scale();			
			}
			else if(state == UIGestureRecognizerState.UIGestureRecognizerStateEnded){
				// Only a map smaller than at the start of the pinch is repositioned.
				if(_spriteMap.scale()<_scaleWhenPinchBegin){//缩放比率小于1时
					double halfMapW = _spriteMap.getBoundingBox().size.width/2f;
					double moveX = 0;
					double moveY = 0;
					// A map narrower than the window is centred horizontally. Otherwise, if a gap
					// shows at either side, the map snaps back: if it sits left of its original
					// position, its right edge moves to the window's right edge; otherwise its
					// left edge moves to x = 0.
					if(_spriteMap.getBoundingBox().size.width < Director.sharedDirector().winSize().width){
						//左右居中
						moveX =  Director.sharedDirector().winSize().width/2f - _spriteMap.getPositionX();
					}
					else if(_spriteMap.getPositionX()+halfMapW < Director.sharedDirector().winSize().width || _spriteMap.getPositionX()-halfMapW > 0){
						//左右空白
						if( _spriteMap.getPositionX()-_mapPositionOriginal.x<0 ){
							moveX = Director.sharedDirector().winSize().width-(_spriteMap.getPositionX() + halfMapW);
						}else{
							moveX = halfMapW - _spriteMap.getPositionX();
						}
					}
					// The same rule applies vertically, using the window height and the original
					// y.
					double halfMapH = _spriteMap.getBoundingBox().size.height/2f;
					if(_spriteMap.getBoundingBox().size.height < Director.sharedDirector().winSize().height){
						//上下居中
						moveY =  Director.sharedDirector().winSize().height/2f - _spriteMap.getPositionY();
					}
					else if(_spriteMap.getPositionY()+halfMapH < Director.sharedDirector().winSize().height || _spriteMap.getPositionY()-halfMapH > 0){
						//上下空白
						if( _spriteMap.getPositionY()-_mapPositionOriginal.y<0 ){
							moveY = Director.sharedDirector().winSize().height-(_spriteMap.getPositionY() + halfMapH);
						}
						else{
							moveY = halfMapH-_spriteMap.getPositionY();
						}
					}
					_spriteMap.setPosition((float)(_spriteMap.getPositionX()+moveX),(float)(_spriteMap.getPositionY()+moveY));
				}
				// Markers are resized only when the pinch ends, not on each change.
				adjustMapChildScale();
			}
			else if(state == UIGestureRecognizerState.UIGestureRecognizerStateChanged){
				double newScale = _spriteMap.scale()*scaleGesture;
				scaleMap(newScale);
			}
		}
	}
	
	/**
	 * Clamps the scale to [_scaleMin, _scaleMax] and sets it only when it differs from the current
	 * scale.
	 */
	private void scaleMap(double newScale){
		if(SSLog.getSSLogLevel()==0) SSLog.i(LOG_TAG,"newScale:"+newScale+" _spriteMap.scale():"+_spriteMap.scale());			
		if(newScale>_scaleMax){
			newScale = _scaleMax;
		}
		else if(newScale<_scaleMin){
			newScale = _scaleMin;
		}
		if(newScale != _spriteMap.scale())
			_spriteMap.setScale((float)newScale);
	}
	
	protected void adjustMapPositionAfterScale(){
	}
	
	/**
	 * Gives each child a scale of _scaleMax divided by the map scale, so its size on screen stays
	 * the same at any zoom. At map scale 0.5 with a maximum of 1.0 the factor is 2, so the target
	 * draws at 0.7 × 2 × 0.5 = 0.7 of its texture size, or 1.6 × 2 × 0.5 while it is being
	 * dragged.
	 */
	protected void adjustMapChildScale(){
		double childScaleFactor = _scaleMax/_spriteMap.scale();
		_spriteFinalTarget.setScale((float)childScaleFactor);
		if(_currentTouchedObj==_spriteTarget){
			_spriteTarget.setScale((float)(SPRITE_TARGET_SCALE_TOUCHING*childScaleFactor));
		}
		else{
			_spriteTarget.setScale((float)(SPRITE_TARGET_SCALE_DEFAULT*childScaleFactor));
		}
		if(_currentTouchedObj==_spriteHitLocation){
			_spriteHitLocation.setScale((float)(SPRITE_HIT_LOCATION_TOUCHING*childScaleFactor));
		}
		else{
			_spriteHitLocation.setScale((float)(SPRITE_HIT_LOCATION_SCALE_DEFAULT*childScaleFactor));
		}
		
		_spriteTargetLeft.setScale((float)childScaleFactor);
		_spriteTargetRight.setScale((float)childScaleFactor);
		for(int i=0;i<_spriteHitTraceList.size();i++){
			_spriteHitTraceList.get(i).setScale((float)childScaleFactor);
		}
		_labelDistanceToTarget.setScale((float)childScaleFactor);
		_labelDistanceToFinalTarget.setScale((float)childScaleFactor);
		_labelDistanceHorizontal.setScale((float)childScaleFactor);
	}
	
	/**
	 * Same factor applied to one sprite; used for traces added after the last full adjustment.
	 */
	private void adjustMapChildScaleOfSprite(Sprite sprite){
		float childScaleFactor = _scaleMax/_spriteMap.scale();
		sprite.setScale(childScaleFactor);
	}
	
	/**
	 * Does nothing when isDisableGesture returns true. Began records the start positions of the
	 * map, the touch and any picked marker. Ended clears the moving state and calls the hooks.
	 * Every other state moves either the picked marker or the map by the touch offset since Began.
	 */
	private void panGesture(UIGestureRecognizerState state,float touchEventX,float touchEventY){
		SSLog.d(LOG_TAG,"panGesture() state:"+state+" touchLocation:"+touchEventX+","+touchEventY);
		
		if(!isDisableGesture()){
			if(state == UIGestureRecognizerState.UIGestureRecognizerStateBegan){
				_isOnMoving = true;
				_positionWhenPanBegin = CCPoint.make(_spriteMap.getPositionX(), _spriteMap.getPositionY());
				_touchPositionWhenPanBegin = CCPoint.make(touchEventX, touchEventY);
				if(_currentTouchedObj != null){
					_touchedObjBeganPosition = CCPoint.make(_currentTouchedObj.getPositionX(), _currentTouchedObj.getPositionY());
				}
			}
			else if(state == UIGestureRecognizerState.UIGestureRecognizerStateEnded){
				_isOnMoving = false;
				adjustTouchedSpriteWhenTouchEnd();
				didTouchMoveEnd();
			}
			else{
			    // Offset in Android view pixels, with y growing downward.
			    CCPoint newLocation = CCPoint.make(touchEventX-_touchPositionWhenPanBegin.x,touchEventY-_touchPositionWhenPanBegin.y);
				
				if(_currentTouchedObj != null){
					// Dragging the hit location takes over from GPS. Updates stop and, if
					// automatic start is allowed, resume after 30 seconds unless the layer is
					// exiting by then.
					if(_currentTouchedObj == _spriteHitLocation){
						if(_locationManagerStarted){
							stopUpdatingLocation();
							if(isAllowAutoStartLocationUpdate()){
								Handler handler = new Handler();        
					            handler.postDelayed(new Runnable() {
					                public void run() {
					                	if(!_willExit){
					                		startUpdatingLocation();
					                	}
					                }
					            }, DELAY_START_UPDATE_LOCATION_SECONDS*1000);
							}
						}
						refreshSpriteTargetWhenHitLocationMove();
					}
					// yDistanceInMapSpriteFromViewPort negates the offset because map y grows
					// upward. For example, a 40-pixel drag down at map scale 0.5 moves the marker
					// 80 map units down.
					_currentTouchedObj.setPosition((float)(_touchedObjBeganPosition.x + xDistanceInMapSpriteFromViewPort(newLocation.x)), (float)(_touchedObjBeganPosition.y + yDistanceInMapSpriteFromViewPort(newLocation.y)));
					
					if(_currentTouchedObj == _spriteTarget){
						refreshSpriteTargetHorizontalLine();
					}
					refreshLabels();
				}
				else{
					//地图移动
					if(_spriteMap.scale()!=_scaleMin&&_isAllowZoom){
						double newX = _positionWhenPanBegin.x+newLocation.x;
						// Touch y is subtracted because screen y grows downward while GL y grows
						// upward.
						double newY = _positionWhenPanBegin.y-newLocation.y;
						
						double dx = newX - _spriteMap.getPositionX();
						double dy = newY - _spriteMap.getPositionY();
						
						double spriteW = _spriteMap.getBoundingBox().size.width;
						double spriteH = _spriteMap.getBoundingBox().size.height;
						double halfSpritW = spriteW*0.5f;
						double halfSpritH = spriteH*0.5f;
						double winW = Director.sharedDirector().winSize().width;
						double winH = Director.sharedDirector().winSize().height;
						// A map narrower than the window may move, but each step is cut so that an
						// edge stops exactly at 0 or at the window width.
						if(spriteW<winW){//图片水平宽度小于屏幕宽度
							if(dx<0){
								if(newX - halfSpritW <= 0f){
									dx = halfSpritW - _spriteMap.getPositionX();
								}
							}
							else{
								if( newX + halfSpritW >= winW){
									dx = winW - _spriteMap.getPositionX() - halfSpritW;
								}
							}
						}
						else if(spriteW>winW){//图片水平宽度大于屏幕宽度
							if(dx < 0){
								if(newX + halfSpritW <= winW){
									dx = winW - halfSpritW - _spriteMap.getPositionX();
								}
							}
							else{
								if(newX - halfSpritW >= 0){
									dx = halfSpritW - _spriteMap.getPositionX();
								}
							}
						}
						else{ //图片水平宽度等于屏幕宽度
							dx = 0;
						}
						
						// Vertical limits follow the same rules as the horizontal ones, using the
						// window height.
						if(spriteH<winH){//图片垂直高度小于屏幕高度
							if(dy<0){
								if(newY-halfSpritH<=0){
									dy = halfSpritH - _spriteMap.getPositionY();
								}
							}
							else{
								if(newY+halfSpritH>=winH){
									dy = winH - halfSpritH - _spriteMap.getPositionY();
								}
							}
						}
						else if(spriteH>winH){//图片垂直高度大于屏幕高度
							if(dy<0){
								if(newY+halfSpritH<=winH){
									dy = winH - _spriteMap.getPositionY() - halfSpritH;
								}
							}
							else{
								if(newY - halfSpritH >= 0){
									dy = halfSpritH - _spriteMap.getPositionY();
								}
							}
						}
						else{ //图片垂直高度等于屏幕高度
							dy = 0;
						}
						
						if(dx != 0 || dy != 0){
							_spriteMap.setPosition((float)(_spriteMap.getPositionX() + dx), (float)(_spriteMap.getPositionY() + dy));
						}
					}
				}
			}
		}
	}
	
	/**
	 * 按HitLocation位置重设缩放
	 */
	private void scaleMapForHitLocationChanged(){
		if(_isAllowZoom){
			//调整缩放比例
			double hitToFinalDistY = Math.abs(_spriteFinalTarget.getPositionY()-_spriteHitLocation.getPositionY());
			// Both spans are floored at 0.01 so the divisions below stay finite.
			if(hitToFinalDistY<0.01){
				hitToFinalDistY = 0.01;
			}
			double hitToFinalDistX = Math.abs(_spriteFinalTarget.getPositionX()-_spriteHitLocation.getPositionX());
			if(hitToFinalDistX<0.01){
				hitToFinalDistX = 0.01;
			}
			
			double newScaleFactor;
			if(hitToFinalDistY >= hitToFinalDistX){
				// The helper turns a window length into map units (negated, hence Math.abs).
				// Multiplying by the current scale below cancels it, so the new scale is the
				// window length divided by 1.7 times the span.
				newScaleFactor = Math.abs(yDistanceInMapSpriteFromViewPort(Director.sharedDirector().winSize().height)/(1.7*hitToFinalDistY));
			}
			else{
				newScaleFactor = Math.abs(yDistanceInMapSpriteFromViewPort(Director.sharedDirector().winSize().width)/(1.7*hitToFinalDistX));
			}
			
			double newScale = _spriteMap.scale()*newScaleFactor;
			if(newScale>_scaleMax)
				newScale = _scaleMax;
			else if(newScale<_scaleMin)
				newScale = _scaleMin;
			scaleMap(newScale);
			adjustMapChildScale();
			//调整位置居中
			double centerXInMap = (_spriteHitLocation.getPositionX()+_spriteFinalTarget.getPositionX())*0.5;
			double centerYInMap = (_spriteHitLocation.getPositionY()+_spriteFinalTarget.getPositionY())*0.5;
			CCPoint centerInViewPort = positionInViewPortFromMapSprite((float)centerXInMap, (float)centerYInMap);
			// Flips to window y, measured from the top, and moveYInGL flips back. The net vertical
			// move is half the window height minus the midpoint's view y.
			CCPoint centerInWindow = CCPoint.make(centerInViewPort.x,Director.sharedDirector().winSize().height-centerInViewPort.y);
			
			double moveXInGL = Director.sharedDirector().winSize().width*0.5-centerInWindow.x;
			double moveYInGL = -1*(Director.sharedDirector().winSize().height*0.5 - centerInWindow.y);
			double winW = Director.sharedDirector().winSize().width;
			double winH = Director.sharedDirector().winSize().height;
			
			// A move to the right is cut so the left edge stays at or left of 0, and a move to the
			// left is padded so the right edge stays at or right of the window width. The vertical
			// pair below does the same for the bottom and top edges.
			if(moveXInGL > 0){
				double newBoundingBoxX = _spriteMap.getBoundingBox().origin.x + moveXInGL;
				if(newBoundingBoxX>0){
					moveXInGL -= newBoundingBoxX;
				}
			}
			else{
				double newBoundingBoxRight = _spriteMap.getBoundingBox().origin.x+_spriteMap.getBoundingBox().size.width+moveXInGL;
				if(newBoundingBoxRight<winW){
					moveXInGL += winW - newBoundingBoxRight;
				}
			}
			
			if(moveYInGL > 0){
				double newBoundingBoxY = _spriteMap.getBoundingBox().origin.y + moveYInGL;
				if(newBoundingBoxY>0){
					moveYInGL -= newBoundingBoxY;
				}
			}
			else{
				double newBoundingBoxTop = _spriteMap.getBoundingBox().origin.y+_spriteMap.getBoundingBox().size.height+moveYInGL;
				if(newBoundingBoxTop<winH){
					moveYInGL += winH - newBoundingBoxTop;
				}
			}
			
			_spriteMap.setPosition((float)(_spriteMap.getPositionX()+moveXInGL), (float)(_spriteMap.getPositionY()+moveYInGL));
		}
	}
	
	/**
	 * At touch-down, nudges the picked marker 30 map units left and 50 up and refreshes its line
	 * and labels. Children are always rescaled so the touching scale takes effect.
	 */
	private void adjustTouchedSpriteWhenTouchBegan(){
		if(_currentTouchedObj != null){
			_isOnMoving = true;
			_currentTouchedObj.setPosition(_currentTouchedObj.getPositionX()-30, _currentTouchedObj.getPositionY()+50);
			if(_currentTouchedObj==_spriteTarget){
				refreshSpriteTargetHorizontalLine();
			}
			refreshLabels();
		}
		adjustMapChildScale();
	}
	
	/**
	 * The picked marker is cleared after the final refresh, so adjustMapChildScale restores the
	 * default marker scales.
	 */
	private void adjustTouchedSpriteWhenTouchEnd(){
		_isOnMoving = false;
		if(_currentTouchedObj==_spriteTarget){
			refreshSpriteTargetHorizontalLine();
		}
		refreshLabels();
		_currentTouchedObj = null;
		adjustMapChildScale();
	}

	/**
	 * 目标Sprite是否在绿环中
	 */
	protected boolean isSpriteTargetInGreen(){
		CCPoint targetInVirtual = positionInVirtualFromMapSprite(_spriteTarget.getPositionX(), _spriteTarget.getPositionY());
		int color = getPixelOfScanImage((int) targetInVirtual.x, (int) targetInVirtual.y);
		int red = BitmapUtil.getRed(color);
		int green = BitmapUtil.getGreen(color);
		int blue = BitmapUtil.getBlue(color);
		return DeadLocationTypeUtil.isColorInDeadLocationTypeGreen(red, green, blue);
	}

	/**
	 * 虚拟坐标系转地图上的位置
	 */
	protected CCPoint positionInMapSpriteFromVirtual(float posInVirtualSystemX, float posInVirtualSystemY) {
		double x = posInVirtualSystemX / _contentScaleFactor;
		double y = (_spriteMap.contentSize().height * _contentScaleFactor - posInVirtualSystemY) / _contentScaleFactor;
		return CCPoint.make(x, y);
	}

	/**
	 * 根据触屏点在地图上的位置，转换为地图本机坐标系
	 */
	protected CCPoint positionInMapSpriteFromViewPort(float posInViewPortX, float posInViewPortY) {
		double x = (posInViewPortX - (_spriteMap.getPositionX() - _spriteMap.getBoundingBox().size.width * 0.5))/ _spriteMap.getScaleX();
		double y = (posInViewPortY - (_spriteMap.getPositionY() - _spriteMap.getBoundingBox().size.height * 0.5))/ _spriteMap.getScaleY();
		return CCPoint.make(x, y);
	}

	/**
	 * Inverse of positionInMapSpriteFromViewPort: scales map units to the screen and adds the
	 * map's lower-left corner.
	 */
	protected CCPoint positionInViewPortFromMapSprite(
			float posInMapSpriteX, float posInMapSpriteY) {
		double x = posInMapSpriteX * _spriteMap.getScaleX()
				+ (_spriteMap.getPositionX() - _spriteMap.getBoundingBox().size.width * 0.5);
		double y = posInMapSpriteY
				* _spriteMap.getScaleY()
				+ (_spriteMap.getPositionY() - _spriteMap.getBoundingBox().size.height * 0.5);
		return CCPoint.make(x, y);
	}

	/**
	 * Window y is measured from the top, so it is flipped against the window height before
	 * conversion.
	 */
	protected CCPoint positionInMapSpriteFromWindow(float posInWindowX, float posInWindowY) {
		return positionInMapSpriteFromViewPort(posInWindowX,
				Director.sharedDirector().winSize().height - posInWindowY);
	}

	/**
	 * Converts a screen length to map units by dividing by the map scale.
	 */
	protected double xDistanceInMapSpriteFromViewPort(double dxInViewPort) {
		return dxInViewPort / _spriteMap.getScaleX();
	}

	protected double yDistanceInMapSpriteFromViewPort(double dyInViewPort) {
		return -dyInViewPort / _spriteMap.getScaleY();
	}
	
	/**
	 * 地图上Sprite坐标系转虚拟坐标系
	 */
	protected CCPoint positionInVirtualFromMapSprite(float posInMapX,float posInMapY){
		double x = posInMapX*_contentScaleFactor;
		double y = _spriteMap.contentSize().height*_contentScaleFactor - 1*posInMapY;
		return CCPoint.make(x, y);
	}

	/**
	 * Refreshes all three labels and hides the to-green label when the target is on the green,
	 * storing that flag on the map layer. It then calls the refresh hook.
	 */
	private void refreshLabels(){		
		refreshLabelOfHitLocationToTarget();
		refreshLabelOfTargetToFinalTarget();
		refreshLabelOfTargetHorizontal();
		if(isSpriteTargetInGreen()){
			_spriteMap.displayTargetToGreen = false;
		}
		else{
			_spriteMap.displayTargetToGreen = true;
		}
		
		_labelDistanceToFinalTarget.setVisible(_spriteMap.displayTargetToGreen);
		
		didRefreshTargetSpriteLabel();
	}

	/**
	 * 到目标的标签
	 */
	private void refreshLabelOfHitLocationToTarget(){		
		CCPoint pTargetInVirtual = positionInVirtualFromMapSprite(_spriteTarget.getPositionX(),_spriteTarget.getPositionY());		
		CCPoint pHitLocationInVirtual = positionInVirtualFromMapSprite(_spriteHitLocation.getPositionX(),_spriteHitLocation.getPositionY());
		double dHitToTarget = _coordinateSystem.calculateMeterDistanceInVirtualSystemWithX0(pHitLocationInVirtual.x, pHitLocationInVirtual.y, pTargetInVirtual.x, pTargetInVirtual.y);
		double dYardHitToTarget = GpsCalculateUtil.yardFromMeter(dHitToTarget);
		
		//设置位置
		if(_isOnMoving && _currentTouchedObj==_spriteTarget){
			_labelDistanceToTarget.setPosition(_spriteTarget.getPositionX()+60/_spriteMap.scale(),_spriteTarget.getPositionY()-13/_spriteMap.scale());
		}
		else{
			_labelDistanceToTarget.setPosition((float)((_spriteHitLocation.getPositionX()+_spriteTarget.getPositionX())*0.5+2/_spriteMap.scale()), (float)((_spriteHitLocation.getPositionY()+_spriteTarget.getPositionY())*0.5));
		}

		//label文字
		if(getDistanceUnit()==0){
			_labelDistanceToTarget.setString(Long.toString(Math.round(dHitToTarget)));
		}
		else{
			_labelDistanceToTarget.setString(Long.toString(Math.round(dYardHitToTarget)));
		}
	}

	/**
	 * 到果岭的标签
	 */
	private void refreshLabelOfTargetToFinalTarget(){
		CCPoint pTargetInVirtual = positionInVirtualFromMapSprite(_spriteTarget.getPositionX(),_spriteTarget.getPositionY());		
		CCPoint pFinalTargetInVirtual = positionInVirtualFromMapSprite(_spriteFinalTarget.getPositionX(),_spriteFinalTarget.getPositionY());
		double dTargetToFinalTarget = _coordinateSystem.calculateMeterDistanceInVirtualSystemWithX0(pFinalTargetInVirtual.x, pFinalTargetInVirtual.y, pTargetInVirtual.x, pTargetInVirtual.y);
		double dYardTargetToFinalTarget = GpsCalculateUtil.yardFromMeter(dTargetToFinalTarget);
		
		String recommendClubName = getRecommendClubForFinalTargetLabelWhenMoving();
		String distanceStr;
		if(getDistanceUnit()==0){
			distanceStr = Long.toString(Math.round(dTargetToFinalTarget));
		}
		else{
			distanceStr = Long.toString(Math.round(dYardTargetToFinalTarget));
		}
		String labelText;
		if(_isOnMoving && _currentTouchedObj==_spriteTarget && recommendClubName!=null){
			labelText = distanceStr +"（"+recommendClubName+"）";
		}
		else{
			labelText = distanceStr;
		}
		
		_labelDistanceToFinalTarget.setString(labelText);
		_labelDistanceToFinalTarget.setPosition((float)(_spriteTarget.getPositionX()+(_spriteFinalTarget.getPositionX()-_spriteTarget.getPositionX())*0.5+2), (float)(_spriteTarget.getPositionY()+(_spriteFinalTarget.getPositionY()-_spriteTarget.getPositionY())*0.5));
	}

	/**
	 * 水平距离标签
	 */
	private void refreshLabelOfTargetHorizontal(){
		_labelDistanceHorizontal.setVisible(_spriteMap.displayHorizontalDistance);
		if(_spriteMap.displayHorizontalDistance){
			CCPoint pTargetLeftInVirtual = positionInVirtualFromMapSprite(_spriteTargetLeft.getPositionX(), _spriteTargetLeft.getPositionY());
			CCPoint pTargetRightInVirtual = positionInVirtualFromMapSprite(_spriteTargetRight.getPositionX(), _spriteTargetRight.getPositionY());
			double dTargetHorizontal = _coordinateSystem.calculateMeterDistanceInVirtualSystemWithX0(pTargetLeftInVirtual.x, pTargetLeftInVirtual.y, pTargetRightInVirtual.x, pTargetRightInVirtual.y);
			double dYardTargetHorizontal = GpsCalculateUtil.yardFromMeter(dTargetHorizontal);
			
			//label文字
			if(getDistanceUnit()==0){
				_labelDistanceHorizontal.setString(Long.toString(Math.round(dTargetHorizontal)));
			}
			else{
				_labelDistanceHorizontal.setString(Long.toString(Math.round(dYardTargetHorizontal)));
			}
			
			// Same cube-of-resource-scale value as RESOURCE_SCALE, recomputed here.
			float resourceScale = (float)Math.pow(ResourceScaleManager.getResourceScale(), 3);
			//设置位置
			_labelDistanceHorizontal.setPosition(_spriteTargetLeft.getPositionX()-20*resourceScale/_spriteMap.scale(), _spriteTargetLeft.getPositionY()+20*resourceScale/_spriteMap.scale());
			
		}
	}
	
	/**
	 * The target is tested first, so when both markers lie under the finger, the target is picked.
	 */
	private void testTouchHit(CCPoint touchPosition) {
		CCPoint touchPosInMapSprite = positionInMapSpriteFromWindow(touchPosition.x, touchPosition.y);
		boolean isTouchedTarget = isSpriteTouched(_spriteTarget,touchPosInMapSprite);
		if(isTouchedTarget){
			SSLog.i(LOG_TAG,"Target touched");
			_currentTouchedObj = _spriteTarget;
		}
		else{
			boolean isTouchedHitLocation = isSpriteTouched(_spriteHitLocation,touchPosInMapSprite);
			if(isTouchedHitLocation){
				SSLog.i(LOG_TAG,"HitLocation touched");
				_currentTouchedObj = _spriteHitLocation;
			}
			else{
				SSLog.i(LOG_TAG,"No obj touched");
				_currentTouchedObj = null;				
			}
		}
	}
	
	/**
	 * Measures the fairway width through the target along its row. It scans left and right from
	 * the target's pixel while pixels are fairway and places the left and right nodes on the last
	 * fairway pixel found on each side. A green pixel on either side hides the line. For example,
	 * a target at x 200 on fairway from 150 to 260 puts the nodes at 150 and 260.
	 */
	protected void refreshSpriteTargetHorizontalLine(){
		CCPoint targetInVirtual = positionInVirtualFromMapSprite(_spriteTarget.getPositionX(), _spriteTarget.getPositionY());
		int pixelIndexOfTarget,pixelIndex;
		int color;
		int red,green,blue,alpha;
		
		CCPoint position, leftPosition, rightPosition;
		int horizontalIndex;
		
		pixelIndexOfTarget = _scanImgWidth*(int)targetInVirtual.y+(int)targetInVirtual.x;
		// An index at or past the pixel count skips the update and leaves the previous flag and
		// node positions.
		if(pixelIndexOfTarget < _scanImgIntLen){
		    color = getPixelOfScanImage(pixelIndexOfTarget);
			red = BitmapUtil.getRed(color);
			green = BitmapUtil.getGreen(color);
			blue = BitmapUtil.getBlue(color);
			alpha = BitmapUtil.getAlpha(color);
			if(DeadLocationTypeUtil.isColorInDeadLocationTypeFairWay(red, green, blue)){
				// (0,0) is the not-found marker that the checks below compare against.
				position = CCPoint.make(0, 0);
				leftPosition = position;
				float maxLeftX = targetInVirtual.x;
				pixelIndex = pixelIndexOfTarget;
				for(horizontalIndex = 0;horizontalIndex<=maxLeftX;horizontalIndex++){						
					color = getPixelOfScanImage(pixelIndex);
					red = BitmapUtil.getRed(color);
					green = BitmapUtil.getGreen(color);
					blue = BitmapUtil.getBlue(color);
					alpha = BitmapUtil.getAlpha(color);
					if(DeadLocationTypeUtil.isColorInDeadLocationTypeGreen(red, green, blue)){
						_spriteMap.displayHorizontalDistance = false;
						return;
					}
					else if(DeadLocationTypeUtil.isColorInDeadLocationTypeFairWay(red, green, blue)){
						leftPosition = CCPoint.make((maxLeftX-horizontalIndex)/_contentScaleFactor,_spriteTarget.getPositionY());
					}
					else{
						break;
					}
					pixelIndex--;
				}
				
				rightPosition = position;
				float maxRightX = _scanImgWidth-targetInVirtual.x;
				pixelIndex = pixelIndexOfTarget;
				for(horizontalIndex = 0;horizontalIndex<=maxRightX;horizontalIndex++){						
					color = getPixelOfScanImage(pixelIndex);
					red = BitmapUtil.getRed(color);
					green = BitmapUtil.getGreen(color);
					blue = BitmapUtil.getBlue(color);
					alpha = BitmapUtil.getAlpha(color);
					if(DeadLocationTypeUtil.isColorInDeadLocationTypeGreen(red, green, blue)){
						_spriteMap.displayHorizontalDistance = false;
						return;
					}
					else if(DeadLocationTypeUtil.isColorInDeadLocationTypeFairWay(red, green, blue)){
						rightPosition = CCPoint.make((horizontalIndex + maxLeftX)/_contentScaleFactor,_spriteTarget.getPositionY());
					}
					else{
						break;
					}
					pixelIndex ++;
				}
				
				// The line is shown only when both ends have moved away from (0,0); if either end
				// is still there, it is hidden.
				if(CCPointEqualToPoint(position, leftPosition)&&CCPointEqualToPoint(position, rightPosition)){
					_spriteMap.displayHorizontalDistance = false;
				}
				else if(!CCPointEqualToPoint(position, leftPosition) && !CCPointEqualToPoint(position, rightPosition)){
					if(CCPointEqualToPoint(position, leftPosition)){
						_spriteTargetLeft.setPosition(_spriteTarget.getPositionX(), _spriteTarget.getPositionY());
					}
					else{
						_spriteTargetLeft.setPosition(leftPosition);
					}
					if(CCPointEqualToPoint(position, rightPosition)){
						_spriteTargetRight.setPosition(_spriteTarget.getPositionX(), _spriteTarget.getPositionY());
					}
					else{
						_spriteTargetRight.setPosition(rightPosition);
					}
					_spriteMap.displayHorizontalDistance = true;
				}
				else{
					_spriteMap.displayHorizontalDistance = false;
				}
			}
			else{
				_spriteMap.displayHorizontalDistance = false;
			}
		}
	}

	/**
	 * Returns the DeadLocationTypeUtil code for the scan pixel at a virtual position; off-image
	 * positions use the default colour.
	 */
	public int findLocationTypeByColorAtVirtualPosition(CCPoint virtualPosition){
		int color = getPixelOfScanImage((int) virtualPosition.x, (int) virtualPosition.y);
		int red = BitmapUtil.getRed(color);
		int green = BitmapUtil.getGreen(color);
		int blue = BitmapUtil.getBlue(color);
		return DeadLocationTypeUtil.findDeadLocationTypeByColor(red, green, blue);
	}
	
	/**
	 * The box extends twice the sprite's bounding size from its position in each direction, so a
	 * touch counts anywhere over an area four bounding widths wide and four high.
	 */
	private boolean isSpriteTouched(Sprite sprite,CCPoint position){
		final double rangeFactor = 2;
		double halfBoxW = sprite.getBoundingBox().size.width * rangeFactor;
		double halfBoxH = sprite.getBoundingBox().size.height * rangeFactor;
		double boxLeft = sprite.getPositionX() - halfBoxW;
		double boxRight = sprite.getPositionX() + halfBoxW;
		double boxTop = sprite.getPositionY() + halfBoxH;
		double boxBottom = sprite.getPositionY() - halfBoxH;
		return position.x>=boxLeft && position.x<=boxRight && position.y>=boxBottom && position.y<=boxTop;
	}
	  
	/**
	 * While a pinch is in progress the touch is ignored and true is returned. Otherwise, unless
	 * gestures are disabled, it picks a marker, applies the touch-down adjustments, starts a pan
	 * for a single-finger touch, and returns false.
	 */
	public boolean ccTouchesBegan(MotionEvent event) {
		boolean consume = true;
		if(!_pinchInProgress){
			if(isDisableGesture()) return false;
			_panTouchBegan = true;
			CCPoint _touchBeganPosition = CCPoint.make(event.getX(), event.getY());
			SSLog.i(LOG_TAG,"ccTouchBegan() "+_touchBeganPosition.x+","+_touchBeganPosition.y);
			testTouchHit(_touchBeganPosition);
			adjustTouchedSpriteWhenTouchBegan();		
			if(event.getPointerCount()==1){
				panGesture(UIGestureRecognizerState.UIGestureRecognizerStateBegan, event.getX(), event.getY());
			}
			consume = false;
		}
		return consume;
	}
	
	/**
	 * Acts only if this touch began outside a pinch and no pinch has started since; events with
	 * more than one pointer are skipped.
	 */
	public boolean ccTouchesMoved(MotionEvent event) {
		boolean consume = true;
		if(!_pinchInProgress && _panTouchBegan){
			if(event.getPointerCount()==1)
			{
				panGesture(UIGestureRecognizerState.UIGestureRecognizerStateChanged, event.getX(), event.getY());
			}
			consume = false;
		}
		return consume;
	}
	
	public boolean ccTouchesEnded(MotionEvent event) {
		boolean consume = true;
		if(!_pinchInProgress && _panTouchBegan){
			if(event.getPointerCount()==1)
			{
				panGesture(UIGestureRecognizerState.UIGestureRecognizerStateEnded, event.getX(), event.getY());
			}
			consume = false;
		}
		return consume;
	}
	
	public boolean ccTouchesCancelled(MotionEvent event) {
		boolean consume = true;	
		return consume;
	}
	
	/**
	 * 检查GPS是否打开，未打开时提示用户打开
	 */
	protected void checkGPSProvider() {
		if (!_locationManager.isGPSProviderEnabled()) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						String title = "";
						String message = SalamaAppService.singleton().getTextByKey("MatchScene.alert.msg.mapNeedGPS");
						String buttonTitle = SalamaAppService.singleton().getTextByKey("MatchScene.alert.btn.confirm");
						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
						AlertDialog alert = alertBuilder.create();
						alert.setTitle(title);
						alert.setMessage(message);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								try {
									showGPSSetting(getActivity());
								} catch (Throwable e) {
									SSLog.e(LOG_TAG,"",e);
								}
							}
						};
						alert.setButton(DialogInterface.BUTTON_NEUTRAL,	buttonTitle, listener);
						alert.show();
					} catch (Throwable e) {
						SSLog.e(LOG_TAG,"",e);
					}
				}
			});
		}
	}

	/**
	 * Falls back to the main settings screen when no activity handles the location-settings
	 * action.
	 */
	protected void showGPSSetting(Activity activity) {
		Intent intent = new Intent();
		intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException ex) {
			intent.setAction(Settings.ACTION_SETTINGS);
			activity.startActivity(intent);// 如果上面的设定跳转系统设定画面失败，直接进入系统设定主画面
		}
	}	

	/**
	 * Creates and configures the manager once, warns if GPS is off, then starts updates on the UI
	 * thread. The started flag means repeated calls start it only once. Starting also lights the
	 * navigation button and places the hit location from the last fix, or at the tee if there is
	 * none.
	 */
	protected void startUpdatingLocation() {
		if (_locationManager == null) {
			_locationManager = new GPSLocationManager(getActivity());
			_locationManager.setLocationListener(this);
			_locationManager.setGpsMinDistanceMeter(GPS_MIN_METER);
			_locationManager.setGpsMinIntervalMS(GPS_MIN_INTERVAL);
		}
		checkGPSProvider();
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				if (!_locationManagerStarted) {
					_locationManagerStarted = true;
					_locationManager.startUpdatingLocation();
					makeNaviBarBtnLight();
					refreshSpriteHitLocationByLastGPSLocation();
				}
			}
		});
	}

	protected void stopUpdatingLocation() {
		// Captures the manager in a local so the posted runnable stops that instance even after
		// onExit has cleared the field.
		final GPSLocationManager locationManager = _locationManager;
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				makeNaviBarBtnGray();
				if (locationManager != null) {
					locationManager.stopUpdatingLocation();
				}
				_locationManagerStarted = false;
			}
		});
	}
	
	/**
	 * Ignores fixes once the layer is exiting; otherwise it stores the fix and moves the hit
	 * location.
	 */
	public void didUpdateToLocation(Location newLocation) {
		SSLog.i(LOG_TAG,"GPS newLocation:"+newLocation.getLatitude()+","+newLocation.getLongitude());
		if(_willExit==false){
			_lastLocation = newLocation;
			SSLog.i(LOG_TAG,"GPS _lastLocation:"+_lastLocation.getLatitude()+","+_lastLocation.getLongitude());
			refreshSpriteHitLocationByLastGPSLocation();
		}
	}

	/**
	 * Converts the fix to map units and uses it only when it falls within the map's content size.
	 * Otherwise, or when there is no fix, the hit location goes back to the tee. The target,
	 * labels, line and zoom are then refreshed in that order.
	 */
	private void refreshSpriteHitLocationByLastGPSLocation(){
		boolean hitLocationChanged = false;
		if (_lastLocation != null) {
			CCPoint positionInVirtual = _coordinateSystem.calculatePointInVirtualSystemByLati(_lastLocation.getLatitude(), _lastLocation.getLongitude());
			CCPoint hitLocationInMap = positionInMapSpriteFromVirtual(positionInVirtual.x, positionInVirtual.y);
			SSLog.i(LOG_TAG,"hitLocation:"+hitLocationInMap.x+","+hitLocationInMap.y+" mapContentSize:"+_spriteMap.contentSize().width+","+_spriteMap.contentSize().height);
			//仅在地图坐标系内更新HitLocation位置
			if(hitLocationInMap.x >= 0 && hitLocationInMap.x <= _spriteMap.contentSize().width && hitLocationInMap.y >= 0 && hitLocationInMap.y <= _spriteMap.contentSize().height){
				_spriteHitLocation.setPosition(hitLocationInMap);
				hitLocationChanged = true;
				gpsLocationDidUpdateAndLocationInMap();
			}
		}
		if(!hitLocationChanged){
			CCPoint vpTee = _coordinateSystem.calculatePointInVirtualSystemByLati(_mapParam.teePointPair.lati, _mapParam.teePointPair.lng);
			_spriteHitLocation.setPosition(positionInMapSpriteFromVirtual(vpTee.x, vpTee.y));
		}
		refreshSpriteTargetWhenHitLocationMove();
		refreshLabels();
		refreshSpriteTargetHorizontalLine();
		scaleMapForHitLocationChanged();
	}
	
	/**
	 * Moves only the sprite; unlike the target version below, it refreshes no labels.
	 */
	protected void changePositionOfHitLocationSpriteByVirtualPosition(CCPoint virtualPosition){
		CCPoint locationInMap = positionInMapSpriteFromVirtual(virtualPosition.x, virtualPosition.y);
		_spriteHitLocation.setPosition(locationInMap);
	}
	
	protected void changePositionOfTargetLocationSpriteByVirtualPosition(CCPoint virtualPosition){
		CCPoint locationInMap = positionInMapSpriteFromVirtual(virtualPosition.x, virtualPosition.y);
		_spriteTarget.setPosition(locationInMap);
		
		refreshSpriteTargetHorizontalLine();
		refreshLabels();
	}
	
	/**
	 * No-op hook, called on the UI thread when location updates stop.
	 */
	protected void makeNaviBarBtnGray(){
		
	}
	
	/**
	 * No-op hook, called on the UI thread when location updates start.
	 */
	protected void makeNaviBarBtnLight(){
		
	}


	/**
	 * Returning true makes ccTouchesBegan reject touches and turns panGesture into a no-op.
	 */
	protected boolean isDisableGesture(){
		return false;
	}
	
	/**
	 * 0 selects metres in every label; any other value selects yards.
	 */
	protected int getDistanceUnit(){
		return 0;
	}
	
	protected void didRefreshTargetSpriteLabel(){
		
	}
	
	/**
	 * A non-null result is appended to the to-green label while the target is being dragged.
	 */
	protected String getRecommendClubForFinalTargetLabelWhenMoving(){
		return null;
	}
	
	protected void reloadSpriteHitTrace() {
		
	}
	
	protected void didTouchMoveEnd(){
		
	}
	
	/**
	 * Called while the hit location is dragged and after every GPS-driven hit-location refresh.
	 */
	protected void refreshSpriteTargetWhenHitLocationMove(){
		
	}
	
	protected void gpsLocationDidUpdateAndLocationInMap(){
		
	}
	
	/**
	 * 是否允许自动开始更新GPS
	 */
	protected boolean isAllowAutoStartLocationUpdate(){		
		return true;
	}
	
	/**
	 * Scans the given row from each end for the first fairway pixel, noting the first grass pixel
	 * met on the way. It returns the fairway midpoint if both ends were found, otherwise the grass
	 * midpoint, otherwise (0,0). For example, fairway from 120 to 280 gives (200, y).
	 */
	protected CCPoint searchCenterPointInfairwayOnVirtualPositionY(int virtualPositionY){
		int fairwayStartX = -1;
		int fairwayEndX= -1;
		int grassStartX= -1;
		int grassEndX= -1;
		int pixelIndexOfTargetYRowStart = _scanImgWidth*virtualPositionY;
		int i,pixelIndex;
		int color;
		int red,green,blue,alpha;
		pixelIndex = pixelIndexOfTargetYRowStart;
		for(i=0;i<_scanImgWidth;i++){						
			color = getPixelOfScanImage(pixelIndex);
			red = BitmapUtil.getRed(color);
			green = BitmapUtil.getGreen(color);
			blue = BitmapUtil.getBlue(color);
			alpha = BitmapUtil.getAlpha(color);
			if(grassStartX<0 && DeadLocationTypeUtil.isColorInDeadLocationTypeGrass(red, green, blue)){
				grassStartX = i;
			}
			if(!DeadLocationTypeUtil.isColorInDeadLocationTypeFairWay(red, green, blue)){
				pixelIndex++;
			}
			else{
				fairwayStartX = i;
				break;
			}
		}

		pixelIndex = pixelIndexOfTargetYRowStart+(_scanImgWidth-1);
		for(i=_scanImgWidth-1;i>=0;i--){						
			color = getPixelOfScanImage(pixelIndex);
			red = BitmapUtil.getRed(color);
			green = BitmapUtil.getGreen(color);
			blue = BitmapUtil.getBlue(color);
			alpha = BitmapUtil.getAlpha(color);
			if(grassEndX<0 && DeadLocationTypeUtil.isColorInDeadLocationTypeGrass(red, green, blue)){
				grassEndX = i;
			}
			if(!DeadLocationTypeUtil.isColorInDeadLocationTypeFairWay(red, green, blue)){
				pixelIndex--;
			}
			else{
				fairwayEndX = i;
				break;
			}
		}
		
		CCPoint point;
		if(fairwayStartX>=0 && fairwayEndX>=0){
			float targetX = (fairwayStartX+fairwayEndX)*0.5f;
			point = CCPoint.make(targetX, virtualPositionY);
		}
		else if(grassStartX>=0 && grassEndX>=0){
			float targetX = (grassStartX+grassEndX)*0.5f;
			point = CCPoint.make(targetX, virtualPositionY);
		}
		else{
			point = CCPoint.make(0, 0);
		}
		
		return point;
	}

	/**
	 * Places a trace marker at a virtual point, sizes it with the current child factor and adds it
	 * to the list so later zooms rescale it. Any failure is logged.
	 */
	protected void addSpriteHitTrace(int xInVirtual,int yInVirtual){
		try {
			Sprite spriteHitTrace = Sprite.sprite("map_hit_trace_2x.png");							
			CCPoint vpHitTrace = CCPoint.make(xInVirtual, yInVirtual);
			spriteHitTrace.setPosition(positionInMapSpriteFromVirtual(vpHitTrace.x, vpHitTrace.y));
			// Anchored at bottom-centre, so the marker's base sits on the point.
			spriteHitTrace.setAnchorPoint(0.5f, 0);
			SSLog.i(LOG_TAG,"spriteHitTrace:"+vpHitTrace.x+","+vpHitTrace.y);
			SSLog.i(LOG_TAG,"spriteHitTrace:"+spriteHitTrace.getPositionX()+","+spriteHitTrace.getPositionY()+" anchorPoint:"+spriteHitTrace.getAnchorPointX()+","+spriteHitTrace.getAnchorPointY());
			spriteHitTrace.setVisible(true);
			_spriteMap.addChild(spriteHitTrace,TAG_ZINDEX_CONTROL_LAYER);
			adjustMapChildScaleOfSprite(spriteHitTrace);
			_spriteHitTraceList.add(spriteHitTrace);		
		}
		catch (Throwable e) {
			SSLog.e(LOG_TAG, "", e);
		}
	}
	
	/**
	 * index must be within the trace list; the sprite is removed from both the map and the list.
	 */
	protected void removeSpriteHitTraceAtIndex(int index){
		Sprite spriteHitTrace = _spriteHitTraceList.get(index);
		spriteHitTrace.removeAllChildren(true);
		_spriteMap.removeChild(spriteHitTrace,true);
		_spriteHitTraceList.remove(index);
	}
	
	/**
	 * Exact float comparison. It suits the (0,0) not-found marker, whose value is assigned rather
	 * than computed.
	 */
	protected static boolean CCPointEqualToPoint(CCPoint p0,CCPoint p1){
		return p0.x==p1.x&&p0.y==p1.y;
	}

	/**
	 * The Director's OpenGL view context is cast to Activity; dialogs, runOnUiThread calls and the
	 * GPS manager use it.
	 */
	protected static Activity getActivity() {
		return (Activity) Director.sharedDirector().getOpenGLView().getContext();
	}
	
	/**
	 * Splits a linear index into row and column. An index that runs past a row's end reads the
	 * start of the next row, and a negative index gives a negative column and so the default
	 * colour. For example, with width 400, index 805 reads pixel (5,2).
	 */
	private int getPixelOfScanImage(int index){
		int y = index/_scanImgWidth;
		int x = index%_scanImgWidth;
		return (x>=0&&x<_scanImgWidth&&y>=0&&y<_scanImgHeight)?_scanImgBitmap.getPixel(x, y):_defaultScanImageColor;
	}
	
	/**
	 * Direct lookup with the same bounds rule; off-image coordinates return the default colour.
	 */
	private int getPixelOfScanImage(int x,int y){
		return (x>=0&&x<_scanImgWidth&&y>=0&&y<_scanImgHeight)?_scanImgBitmap.getPixel(x, y):_defaultScanImageColor;
	}

	// 显示警告
	protected static void showAlert(final Activity activity, final String title,
			final String message, final String buttonTitle) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
				AlertDialog alert = alertBuilder.create();
				alert.setTitle(title);
				alert.setMessage(message);
				DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
					}
				};
				alert.setButton(DialogInterface.BUTTON_NEUTRAL,	buttonTitle, listener);
				alert.show();
			}
		});
	}
	
}
