/*
 * A pull-up panel that lists the current competition's shot records and slides vertically over its
 * parent by changing its Y translation through AnimatorProxy. It rests collapsed at _maxY, where
 * only the top border's height sits above the parent's bottom edge, or expanded at getMinY(),
 * where the whole panel's bottom meets that edge. The inner ListView swallows its own touches, so
 * the host must forward MotionEvents to handleTouchEvent, which drags and snaps the panel or turns
 * an unmoved tap into a row selection reported to the delegate. Rows are read live from
 * MapCompetitionManager's current record list on every bind, and refreshForRecordAdded briefly
 * shows row 0 as a loading placeholder.
 */
package com.fenlaren.mastergolf.MapView.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenlaren.mastergolf.Common.ResourceScaleManager;
import com.fenlaren.mastergolf.MapView.MapCompetitionManager;
import com.fenlaren.mastergolf.MapView.util.BitmapUtil;
import com.fenlaren.mastergolf.MapView.util.UIGestureRecognizerState;
import com.fenlaren.mastergolf.data.Sync.SyncCompitionRecord;
import com.fenlaren.mastergolf.util.SdkCompatibleUtil;
import com.nineoldandroids.view.animation.AnimatorProxy;
import com.salama.android.support.ServiceSupportApplication;
import com.salama.android.util.SSLog;

import java.io.IOException;

/**
 * Layout is anchored to the parent top, so the panel's on-screen position comes only from its Y
 * translation, and every resting Y is derived from the parent height passed to the constructor.
 */
public class RecordTableView extends RelativeLayout {
	
	private static final String LOG_TAG = "RecordTableView";
	/**
	 * Height in dip of the empty footer below the list; it makes the panel taller than its rows,
	 * which lowers getMinY() by the same amount.
	 */
	private static final int SPACE_BELOW_TBL_HEIGHT = 80;
	/**
	 * Data row height in dip; it is also how far the panel rises from collapsed to the loading
	 * position.
	 */
	private static final int TBL_DATA_ROW_HEIGHT = 40;
	/**
	 * Gray level used for all three RGB channels of a selected row's background.
	 */
	private static final int TABLE_CELL_SELECTED_COLOR_GRAY = 100;
	private static final long ANIMATION_UP_DURATION_MS = 600l;
	private static final long ANIMATION_DOWN_DURATION_MS = 800l;
	
	private RecordTableViewDelegate _delegate = null;
	
	private ListView _recordTable;
	private BaseAdapter _recordTableAdapter;
	private RelativeLayout _listLayer;
	private View _topBorderView;
	private View _footerView;
	private int _tableRowIdSeq = 0;
	
	/**
	 * Parent height in pixels; _maxY, _showLoadingY and getMinY() are all computed from it.
	 */
	private int _superViewHeight = 0;
	private int _tableDataRowHeight;
	private int _tableRowDivider;
	/**
	 * Collapsed Y, the largest Y the panel is ever dragged or animated to.
	 */
	private int _maxY = 0;
	/**
	 * Y that reveals the border plus exactly one data row, used to show the loading row for a new
	 * record.
	 */
	private int _showLoadingY = 0;
	private int _topBorderHeight;
	
	/**
	 * Raw touch Y and panel Y captured at touch down; a drag moves the panel by the finger's
	 * offset from the first value.
	 */
	private int _touchedBeganPositionY = 0;
	private int _touchedBeganViewPositionY = 0;
	/**
	 * Time of the last release, used to ignore a release that follows the previous one within 500
	 * ms.
	 */
	private long _touchEndLastTime = 0l;
	
	/**
	 * Set once a move passes the 10 px threshold; while set, move events reposition the panel.
	 */
	private boolean _touchVerticalAnimMode = false;
	/**
	 * True from touch down until 100 ms after release, as reported by isOnTouching().
	 */
	private boolean _onTouching = false;
	/**
	 * Latches true when any move in the current gesture passes the threshold, which stops the
	 * release from counting as a tap.
	 */
	private boolean _hasMoved = false;
	/**
	 * When true, row 0 is drawn with the loading cell instead of the record cell.
	 */
	private boolean _isLastRecordOnWriting = false;
	/**
	 * Index of the highlighted row, or -1 for none.
	 */
	private int _recordTableSelectedIndex = -1;
	
	
	/**
	 * Throws IOException because initUIObjs and the cells load drawables from assets.
	 */
	public RecordTableView(Context context, int superViewHeight) throws IOException{
		super(context);
		_superViewHeight = superViewHeight;
		_tableRowIdSeq = 0;
		
		// The adapter keeps no copy of the data; count and cell content are read from
		// MapCompetitionManager at each call, so notifyDataSetChanged is enough to show list
		// changes.
		_recordTableAdapter = new BaseAdapter(){
			@Override
			public int getCount(){
				return RecordTableView.this.getTableRowCount();
			}//

			@Override
			public Object getItem(int position){
				// Returns null because getView reads the record list directly by position.
				return null;
			}//

			@Override
			public long getItemId(int position){
				return position;
			}//

			@Override
			public View getView(final int position, View convertView, ViewGroup parent){
				// create
				if(convertView == null){
					try {
						// Cells are made non-clickable and non-focusable; row selection is
						// computed from touch Y in detectItemClick instead.
						convertView = new CommonRecordCell(getContext());
						
						convertView.setClickable(false);
						convertView.setFocusable(false);
						convertView.setFocusableInTouchMode(false);
						
					} catch (Throwable e) {
						SSLog.e(LOG_TAG, "", e);
					}
				}
				
				//fill in-cell data
				convertView.setId(position);
				// The position indexes the same list getCount() measured, so the list must not
				// shrink between a refresh and the rebind.
				SyncCompitionRecord record = MapCompetitionManager.singleton().getCurrentCompitionRecordList().get(position);
				//selected row
				if(position == _recordTableSelectedIndex){
					((CommonRecordCell)convertView).setBackgroundColor(Color.rgb(TABLE_CELL_SELECTED_COLOR_GRAY, TABLE_CELL_SELECTED_COLOR_GRAY, TABLE_CELL_SELECTED_COLOR_GRAY));
					((CommonRecordCell)convertView).setSelected(true);
				}else{
					((CommonRecordCell)convertView).setBackgroundColor(Color.argb(25, 0, 0, 0));
					((CommonRecordCell)convertView).setSelected(false);
				}
				//update cell UI by status
				if(position == 0 && _isLastRecordOnWriting){
					((CommonRecordCell)convertView).setOnWriting(true);
					((CommonRecordCell)convertView).getLoadingCell().getClubDispNameLabel().setText(record.getClubDispName());
					((CommonRecordCell)convertView).getLoadingCell().getLoadingMsgLabel().setText("正在记录...");
				}else{
					((CommonRecordCell)convertView).setOnWriting(false);
					((CommonRecordCell)convertView).getRecordCell().getClubDispNameLabel().setText(record.getClubDispName());
					
					// A distance is shown only when the yardage is positive; unit 0 shows the
					// rounded meter value, e.g. 152.6 becomes "153 M", any other unit the rounded
					// yards with " Y".
					if(record.getDistanceYardage() > 0){
						//distance unit 0 shows meters, otherwise yards
						if(MapCompetitionManager.singleton().getCurrentStartGameData().getUserClubBag().getDistanceUnit() == 0){
							((CommonRecordCell)convertView).getRecordCell().getDistanceYardageLabel().setText((int)Math.round(record.getDistanceMeter()) + " M");
						}else{
							((CommonRecordCell)convertView).getRecordCell().getDistanceYardageLabel().setText((int)Math.round(record.getDistanceYardage()) + " Y");
						}
					}else{
						((CommonRecordCell)convertView).getRecordCell().getDistanceYardageLabel().setText("");
					}
					((CommonRecordCell)convertView).getRecordCell().getEndLocationNameLabel().setText(record.getEndLocationName());
				}
				
				return convertView;
			}//
		};
		
		// Runs after the adapter exists because initUIObjs attaches it to the ListView.
		initUIObjs();
	}//

	public void setDelegate(RecordTableViewDelegate delegate){
		_delegate = delegate;
	}//
	
	public void refreshAllRow(){
		SSLog.i(LOG_TAG, "refreshAllRow()");
		// Rebinds the visible rows, so cells re-read the record list, the selected index and the
		// writing flag.
		_recordTableAdapter.notifyDataSetChanged();
	}//
	
	/**
	 * Turns on the writing flag for row 0, then acts by current position: from collapsed it rises
	 * to the loading position, and from any other position it shifts up by one row step.
	 */
	public void refreshForRecordAdded(){
		
		_isLastRecordOnWriting = true;
		
		final int y = getViewY();
		
		// Exact integer equality with _maxY identifies the collapsed state, since resetUI, drags
		// and moveDownAnimation all set that exact value.
		if(y == _maxY){
			//仍处于下拉的关闭状态
			
			refreshAllRow();
			
			AnimatorProxy ap = AnimatorProxy.wrap((View)RecordTableView.this);
			ap.setDuration(ANIMATION_UP_DURATION_MS);
			// Rising by one data row reveals just row 0, which now shows the club name and the
			// loading message.
			ap.setY(_showLoadingY);

			Handler h = new Handler();
			h.postDelayed(new Runnable(){
				@Override
				public void run(){
					try {
						SSLog.i(LOG_TAG, "refreshForRecordAdded() hide loading");
						
						// After 2100 ms the loading row becomes a normal record row again.
						_isLastRecordOnWriting = false;
						RecordTableView.this.refreshAllRow();
						
						//re-check y
						int tmpCurTouchLocationY = getViewY();
						// Slides back down only if the panel is still at the loading position; if
						// the user dragged or expanded it meanwhile, it is left where it is.
						if(tmpCurTouchLocationY == _showLoadingY){
							//仍处于刚上拉显示的打开状态
							AnimatorProxy ap = AnimatorProxy.wrap((View)RecordTableView.this);
							ap.setDuration(ANIMATION_DOWN_DURATION_MS);
							ap.setY(_maxY);
						}
						
					} catch (Throwable e) {
						SSLog.e(LOG_TAG, "", e);
					}
				}//
			}, 2100l);
			
		}else{
			//下拉处于记录列表的打开状态
			
			AnimatorProxy ap = AnimatorProxy.wrap((View)RecordTableView.this);
			// Moving up by one row plus divider keeps the existing rows at the same screen
			// position while the list gains a row at the top; e.g. 80 px rows with the 2 px
			// divider take Y 300 to 218.
			int newY = y - getTableRowHeight();
			ap.setY(newY);
			
			refreshAllRow();
			
			Handler h = new Handler();
			// Here the loading look lasts only 500 ms before the row is redrawn as a normal
			// record.
			h.postDelayed(new Runnable(){
				@Override
				public void run(){
					try {
						_isLastRecordOnWriting = false;
						RecordTableView.this.refreshAllRow();
					} catch (Throwable e) {
						SSLog.e(LOG_TAG, "", e);
					}
				}//
			}, 500l);
		}
	}//
	
	public boolean isOnTouching(){
		return _onTouching;
	}//
	
	/**
	 * Smaller Y is higher on screen, so this is true at the loading position, when expanded, or
	 * anywhere between them.
	 */
	public boolean isShowingUp(){
		int y = getViewY();
		return y <= _showLoadingY;
	}//
	
	/**
	 * Expands only when not already at the expanded Y, so a call in that state starts no
	 * animation.
	 */
	public void showRecordTable(){
		int minY = getMinY();
		int y = getViewY();
		if(y != minY){
			moveUpAnimation();
		}
	}//
	
	public void hideRecordTable(){
		int y = getViewY();
		if(y != _maxY){
			moveDownAnimation();
		}
	}//
	
	private void initUIObjs() throws IOException{
		
		// Row height scales with density, while the divider stays at a fixed 2 pixels;
		// getTableRowHeight adds both.
		_tableDataRowHeight = ResourceScaleManager.pixFromDIP(TBL_DATA_ROW_HEIGHT);
		_tableRowDivider = 2;
		
		//panel self
		RelativeLayout.LayoutParams panelSelfLp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		panelSelfLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		this.setLayoutParams(panelSelfLp);
		
		
		//top border view
		
		Drawable btn9Img = BitmapUtil.loadAssetDrawable(getContext(), "record_tbl_top_2x.png");
		// The border keeps its image's intrinsic size passed through pixFromDIP, and its height
		// sets how much of the panel stays visible when collapsed.
		int topBorderWidth = ResourceScaleManager.pixFromDIP(btn9Img.getIntrinsicWidth());
		int topBorderHeight = ResourceScaleManager.pixFromDIP(btn9Img.getIntrinsicHeight());
		_topBorderHeight = topBorderHeight;
		
		_topBorderView = new View(getContext());
		_topBorderView.setId(ServiceSupportApplication.singleton().newViewId());
		{//setup layout
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(topBorderWidth, topBorderHeight);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			_topBorderView.setLayoutParams(layoutParams);
		}
		SdkCompatibleUtil.setBackgroundImageOfView(_topBorderView, btn9Img);
		addView(_topBorderView);
		
		//table view layer
		_listLayer = new RelativeLayout(getContext());
		{//setup layout
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			// Everything below the border lives in this semi-transparent layer, so the tap Y used
			// for rows is measured from its top.
			layoutParams.addRule(RelativeLayout.BELOW, _topBorderView.getId());
			_listLayer.setLayoutParams(layoutParams);
		}
		_listLayer.setBackgroundColor(Color.argb(51, 0, 0, 0));
	
		int spaceBelowTbl = ResourceScaleManager.pixFromDIP(SPACE_BELOW_TBL_HEIGHT);
		
		//touches are handled by handleTouchEvent(), not by the list itself
		_recordTable = new ListView(getContext()){
			@Override
			public boolean onTouchEvent(MotionEvent event){
				return true;
			}
		};
		_recordTable.setId(ServiceSupportApplication.singleton().newViewId());
		{//setup layout
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			_recordTable.setLayoutParams(layoutParams);
		}
		_recordTable.setDividerHeight(_tableRowDivider);
		_recordTable.setAdapter(_recordTableAdapter);
		
		_listLayer.addView(_recordTable);
		
		_footerView = new View(getContext());
		_footerView.setId(ServiceSupportApplication.singleton().newViewId());
		{//setup layout
			// Footer of fixed height placed under the list, so taps there fall past the last row
			// and are ignored.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, spaceBelowTbl);
			layoutParams.addRule(RelativeLayout.BELOW, _recordTable.getId());
			_footerView.setLayoutParams(layoutParams);
		}
		_listLayer.addView(_footerView);
		
		addView(_listLayer);
		
		
		//init position data
		_maxY = _superViewHeight - _topBorderHeight;
		_showLoadingY = _maxY - _tableDataRowHeight;

	}//
	
	/**
	 * Clears the writing flag and the selection and jumps to collapsed; no refresh is triggered
	 * here, so rows show the cleared state on the next refreshAllRow.
	 */
	public void resetUI(){
		_isLastRecordOnWriting = false;
		_recordTableSelectedIndex = -1;
		
		SSLog.i(LOG_TAG, "init() 1111 y:" + this.getViewY() + " _superViewHeight:" + _superViewHeight);
		
		AnimatorProxy ap = AnimatorProxy.wrap((View)RecordTableView.this);
		ap.setY(_maxY);

		SSLog.i(LOG_TAG, "init() 2222 y:" + this.getViewY() + " _maxY:" + _maxY);
	}//
	
	
	/**
	 * Only down, move and up are handled, and the return value is true for every event; event Y is
	 * compared with the panel's Y, so it is taken in the same coordinates as the panel's position.
	 */
	public boolean handleTouchEvent(MotionEvent event){
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			panGesture(UIGestureRecognizerState.UIGestureRecognizerStateBegan, event.getX(), event.getY());
			_hasMoved = false;
			
		}else if (event.getAction() == MotionEvent.ACTION_MOVE){
			boolean thisHasMoved = panGesture(UIGestureRecognizerState.UIGestureRecognizerStateChanged, event.getX(), event.getY());
			// Once any move in the gesture counts as a drag, later small moves cannot reset the
			// flag.
			if(_hasMoved == false){
				_hasMoved = thisHasMoved;
			}
			
		}else if (event.getAction() == MotionEvent.ACTION_UP){
			if(_hasMoved == false){
				// A tap's Y inside the list is the touch Y minus the panel Y minus the border
				// height; e.g. touch 900, panel 700, border 60 gives 140.
				detectItemClick((int)(event.getY() - getViewY() - _topBorderHeight));
			}
			// The release is passed on after tap detection so the snap logic still runs for a tap.
			panGesture(UIGestureRecognizerState.UIGestureRecognizerStateEnded, event.getX(), event.getY());
			_hasMoved = false;
		}
			
		return true;
	}//
	
	/**
	 * Returns true only for a move event beyond the 10 px threshold; began and ended events return
	 * false.
	 */
	private boolean panGesture(UIGestureRecognizerState recognizerState, float touchEventX, float touchEventY){
		boolean result = false;
		
		// Recomputed on each call because the panel's height, and so the expanded Y, changes as
		// rows are added.
		int minY = getMinY();
		
		if(recognizerState == UIGestureRecognizerState.UIGestureRecognizerStateBegan){
			_touchedBeganPositionY = (int)touchEventY;
			_touchedBeganViewPositionY = getViewY();
			_onTouching = true;
			SSLog.i(LOG_TAG, "panGesture _touchedBeganPositionY:" + _touchedBeganPositionY + " _touchedBeganViewPositionY:" + _touchedBeganViewPositionY);
			
		}else if(recognizerState == UIGestureRecognizerState.UIGestureRecognizerStateEnded){
			
			try{
				long currentTime = System.currentTimeMillis();
				// A release within 500 ms of the previous one skips the snap, but the finally
				// block still schedules endTouching.
				if((currentTime - _touchEndLastTime) < 500l){
					_touchEndLastTime = currentTime;
					return false;
				}
				_touchEndLastTime = currentTime;
				
				
				int curViewY = getViewY(); 
				// Snapping happens only when the panel rests strictly between its two limits; at
				// either limit the release changes nothing.
				if(curViewY < _maxY && curViewY > minY){
					
					// Snap threshold is 5% of the parent height, e.g. 50 px for a 1000 px parent.
					int limitMoveDistance = (int) (_superViewHeight * 0.05);
					int viewDiffY = Math.abs(curViewY - _touchedBeganViewPositionY);
					
					boolean isMoveUpAll  = true;
					
					// A drag that began collapsed always expands; otherwise movement beyond the
					// threshold in either direction collapses and smaller movement re-expands,
					// e.g. starting at 300 with threshold 50, releasing at 380 collapses and at
					// 330 expands.
					if(_touchedBeganViewPositionY == _maxY){
						isMoveUpAll = true;
					}else{
						if(viewDiffY > limitMoveDistance){
							isMoveUpAll = false;
						}else{
							isMoveUpAll = true;
						}
					}
					
					if(isMoveUpAll){
						if(curViewY != minY){
							moveUpAnimation();
						}
					}else{
						if(curViewY != _maxY){
							moveDownAnimation();
						}
					}
				}
				
				if(_touchVerticalAnimMode){
					// Cleared so the next gesture must pass the 10 px threshold again before it
					// moves the panel.
					_touchVerticalAnimMode = false;
				}
			}finally{
				// isOnTouching() stays true for 100 ms after release, on every release path.
				Handler h = new Handler();
				h.postDelayed(new Runnable(){
					@Override
					public void run(){
						RecordTableView.this.endTouching();
					}
				}, 100l);
			}
			
			
		}else if(recognizerState == UIGestureRecognizerState.UIGestureRecognizerStateChanged){
			int curTouchLocationY = (int)touchEventY;
			
			int diffY = curTouchLocationY - _touchedBeganPositionY;
			// Moves under 10 px from the touch-down point are not treated as drags, and this holds
			// even during a drag, so returning near the start point leaves the panel where it is.
			if(Math.abs(diffY) < 10){
				//太小的差异不拦截
				result = false;
				
			}else{
				if(_touchVerticalAnimMode == false){
					// diffY is never zero at this point, so the first move past the threshold
					// turns drag mode on.
					if(diffY != 0){
						_touchVerticalAnimMode = true;
					}
				}
				
				if(_touchVerticalAnimMode){
					// The panel follows the finger from its starting Y, clamped to [minY, _maxY];
					// e.g. start 700 and a 150 px pull up give 550 unless that is above minY.
					int newY = _touchedBeganViewPositionY + diffY;
					if(newY < minY){
						newY = minY;
					}
					if(newY > _maxY){
						newY = _maxY;
					}
					
					final int y = newY;
		            AnimatorProxy ap = AnimatorProxy.wrap((View)RecordTableView.this);
		            ap.setY(y);
				}
				
				result = true;
			}
		}

		return result;
	}//

	/**
	 * The Y at which the panel's bottom meets the parent's bottom, e.g. 1000 minus a 600 px panel
	 * gives 400; before layout getHeight() is 0, so this equals the parent height.
	 */
	private int getMinY(){
		int result = 0;
		
		int height = this.getHeight();
		result = _superViewHeight - height;
		
		return result;
	}//
	
	private void endTouching(){
		_onTouching = false;
	}//
	
	private void moveUpAnimation(){

		int minY = getMinY();
		int y = getViewY();

		SSLog.i(LOG_TAG, "moveUpAnimation() minY:" + minY + " y:" + y);

		AnimatorProxy ap = AnimatorProxy.wrap((View)RecordTableView.this);
		ap.setDuration(ANIMATION_UP_DURATION_MS);
		ap.setY(minY);
	}//

	private void moveDownAnimation(){

		int y = getViewY();

		SSLog.i(LOG_TAG, "moveDownAnimation() maxY:" + _maxY + "y:" + y);

		AnimatorProxy ap = AnimatorProxy.wrap((View)RecordTableView.this);
		// The downward slide uses a longer duration than the upward one.
		ap.setDuration(ANIMATION_DOWN_DURATION_MS);
		ap.setY(_maxY);
	}//

	/**
	 * Vertical step between consecutive rows: data row height plus divider.
	 */
	private int getTableRowHeight(){
		return _tableRowDivider + _tableDataRowHeight;
	}//
	
	/**
	 * Maps a Y in the list layer to a row; the 1 px offset means Y 82 still falls in row 0 and Y
	 * 83 in row 1 for an 82 px step, and Y at or below 1 or past the last row selects nothing.
	 */
	private void detectItemClick(int yInListView){
		int count = getTableRowCount();
		int rowHeight = getTableRowHeight();
		
		
		if(count > 0 && yInListView > 1){
			int rowIndex = (yInListView - 1) / rowHeight;
			
			if(rowIndex < 0 || rowIndex >= count){
				return;
			}
			handleItemClick(rowIndex);
		}
	}//
	
	
	/**
	 * Stores and redraws the selection, then notifies the delegate; the context must be an
	 * Activity for the cast, and runOnUiThread runs the callback at once when already on the UI
	 * thread.
	 */
	private void handleItemClick(final int position){
		SSLog.i(LOG_TAG, "onItemClick() position:" + position);
		
		_recordTableSelectedIndex = position;
		_recordTableAdapter.notifyDataSetChanged();
		
		((Activity)getContext()).runOnUiThread(new Runnable(){
			@Override
			public void run(){
				if(_delegate != null){
					_delegate.recordTableViewDidSelectRowAtRowIndex(position);
				}
			}//
		});
		
	}//

	/**
	 * An absent record list counts as zero rows, which also makes detectItemClick ignore every
	 * tap.
	 */
	private int getTableRowCount(){
		int result = 0;
		
		if(MapCompetitionManager.singleton().getCurrentCompitionRecordList() == null){
			result = 0;
		}else{
			result = MapCompetitionManager.singleton().getCurrentCompitionRecordList().size();
		}
		
		return result;
	}//

	/**
	 * The translated Y is truncated to int, and the state checks compare these ints exactly with
	 * _maxY, _showLoadingY and getMinY().
	 */
	public int getViewY(){
		return (int)AnimatorProxy.wrap(this).getY();
	}//
	
	

	/**
	 * Holds a loading cell and a record cell stacked in the same area; both start invisible and
	 * setOnWriting makes exactly one of them visible.
	 */
	private class CommonRecordCell extends RelativeLayout{
		private CompetitionRecordLoadingCell _loadingCell;
		private CompetitionRecordCell _recordCell;
		private boolean _isOnWriting = false;

		public CommonRecordCell(Context context) throws IOException{
			super(context);
			
			// AbsListView params because this view is a ListView row; its height is the scaled
			// data row height.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, 
					_tableDataRowHeight);
			this.setLayoutParams(layoutParams);
			
			//loading cell
			_loadingCell = new CompetitionRecordLoadingCell(getContext());
			{
				RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 
						LayoutParams.MATCH_PARENT);
				layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
				_loadingCell.setLayoutParams(layoutParams2);
			}
			addView(_loadingCell);
			_loadingCell.setVisibility(View.INVISIBLE);
			
			
			//record cell
			_recordCell = new CompetitionRecordCell(getContext());
			{
				RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, 
						LayoutParams.MATCH_PARENT);
				layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
				
				_recordCell.setLayoutParams(layoutParams2);
			}
			addView(_recordCell);
			_recordCell.setVisibility(View.INVISIBLE);
			
		}//


		public CompetitionRecordLoadingCell getLoadingCell(){
			return _loadingCell;
		}//

		public CompetitionRecordCell getRecordCell(){
			return _recordCell;
		}//

		public boolean isOnWriting(){
			return _isOnWriting;
		}//
		
		public void setOnWriting(boolean isOnWriting){
			_isOnWriting = isOnWriting;
			this.refresh();
		}//
		
		/**
		 * Forwards selection to the record cell, which swaps its radio images.
		 */
		@Override
		public void setSelected(boolean selected){
			super.setSelected(selected);
			
			if(_recordCell != null){
				_recordCell.setSelected(selected);
			}
		}//
		
		public void refresh(){
			if(_isOnWriting){
				_recordCell.setVisibility(View.INVISIBLE);
				_loadingCell.setVisibility(View.VISIBLE);
			}else{
				_loadingCell.setVisibility(View.INVISIBLE);
				_recordCell.setVisibility(View.VISIBLE);
			}
		}//
	}//
	
	/**
	 * Horizontal row with weight sum 1 split 0.55 for the right-aligned club name and 0.45 for the
	 * loading message.
	 */
	private class CompetitionRecordLoadingCell extends LinearLayout{
		private TextView _clubDispNameLabel;
		private TextView _loadingMsgLabel;
		
		public TextView getClubDispNameLabel(){
			return _clubDispNameLabel;
		}

		public TextView getLoadingMsgLabel(){
			return _loadingMsgLabel;
		}
		
		
		public CompetitionRecordLoadingCell(Context context){
			super(context);
			
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setWeightSum(1F);
			
			
			_clubDispNameLabel = new TextView(getContext());
			{
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams2.gravity = Gravity.CENTER_VERTICAL;
				layoutParams2.weight = 0.55F;
				_clubDispNameLabel.setLayoutParams(layoutParams2);
			}
			_clubDispNameLabel.setGravity(Gravity.RIGHT);
			_clubDispNameLabel.setPadding(0, 0, ResourceScaleManager.pixFromDIP(4), 0);
			_clubDispNameLabel.setTextColor(Color.WHITE);
			_clubDispNameLabel.setTextSize(18F);
			addView(_clubDispNameLabel);
			
			_loadingMsgLabel = new TextView(getContext());
			{
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				layoutParams2.weight = 0.45F;
				_loadingMsgLabel.setLayoutParams(layoutParams2);
			}
			_loadingMsgLabel.setTextColor(Color.WHITE);
			_loadingMsgLabel.setTextSize(14F);
			addView(_loadingMsgLabel);
			
		}//
	}//

	/**
	 * Widths come in ninths of the window content width: radio 1/9, two-line labels 5/9, end
	 * location 2/9 and arrow 1/9, filling the row.
	 */
	private class CompetitionRecordCell extends LinearLayout{
		private TextView _clubDispNameLabel;
		private TextView _distanceYardageLabel;
		private TextView _endLocationNameLabel;
		private View _checkRadio;
		private LinearLayout _leftLabelsGroup;
		private View _rightArrow;
		private Drawable[] _checkRadioImgs;
		private boolean _selected = false;
		private View _checkRadio1;
		
		
		public TextView getClubDispNameLabel(){
			return _clubDispNameLabel;
		}

		public TextView getDistanceYardageLabel(){
			return _distanceYardageLabel;
		}

		public TextView getEndLocationNameLabel(){
			return _endLocationNameLabel;
		}
		
		
		public CompetitionRecordCell(Context context) throws IOException{
			super(context);
			
			_checkRadioImgs = new Drawable[2];
			
			
			int rowWidth = SdkCompatibleUtil.getWindowContentWidth(((Activity)getContext()));
			// Radio and arrow sizes are scaled by the cube of the resource scale on top of
			// pixFromDIP.
			float resourceScale = (float)Math.pow(ResourceScaleManager.getResourceScale(), 3);
			
			this.setOrientation(LinearLayout.HORIZONTAL);
			
			RelativeLayout checkRadioGroup = new RelativeLayout(getContext());
			{
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						(int)(rowWidth * 1.0F/9), LayoutParams.MATCH_PARENT);
				layoutParams2.gravity = Gravity.CENTER_VERTICAL;
				checkRadioGroup.setLayoutParams(layoutParams2);
			}
			addView(checkRadioGroup);
			
			// Image 0 is shown for an unselected row and image 1 for a selected one; both views
			// are stacked and only visibility changes.
			_checkRadioImgs[0] = BitmapUtil.loadAssetDrawable(getContext(), "record_tbl_radio0_2x.png");
			_checkRadioImgs[1] = BitmapUtil.loadAssetDrawable(getContext(), "record_tbl_radio1_2x.png");
			
			int checkRadioW = (int)(ResourceScaleManager.pixFromDIP(_checkRadioImgs[0].getIntrinsicWidth()) * resourceScale);
			int checkRadioH = (int)(ResourceScaleManager.pixFromDIP(_checkRadioImgs[0].getIntrinsicHeight()) * resourceScale);
			
			_checkRadio = new View(getContext());
			{//setup layout
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(checkRadioW, checkRadioH);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				layoutParams.setMargins(ResourceScaleManager.pixFromDIP(4), 0, 0, 0);
				_checkRadio.setLayoutParams(layoutParams);
			}
			SdkCompatibleUtil.setBackgroundImageOfView(_checkRadio, _checkRadioImgs[0]);
			checkRadioGroup.addView(_checkRadio);
			
			_checkRadio1 = new View(getContext());
			{//setup layout
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(checkRadioW, checkRadioH);
				layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
				layoutParams.setMargins(ResourceScaleManager.pixFromDIP(4), 0, 0, 0);
				_checkRadio1.setLayoutParams(layoutParams);
			}
			SdkCompatibleUtil.setBackgroundImageOfView(_checkRadio1, _checkRadioImgs[1]);
			checkRadioGroup.addView(_checkRadio1);
			_checkRadio1.setVisibility(View.INVISIBLE);
			
			
			//left labels group
			
			_leftLabelsGroup = new LinearLayout(getContext());
			// Club name and distance are stacked vertically, sharing the height 0.55 to 0.45.
			_leftLabelsGroup.setOrientation(LinearLayout.VERTICAL);
			_leftLabelsGroup.setWeightSum(1.0F);
			{//setup layout
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						(int)(rowWidth * 5.0F/9), LayoutParams.MATCH_PARENT);
				_leftLabelsGroup.setLayoutParams(layoutParams);
			}
			
			_clubDispNameLabel = new TextView(getContext());
			{
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				layoutParams2.weight = 0.55F;
				_clubDispNameLabel.setLayoutParams(layoutParams2);
			}
			_clubDispNameLabel.setTextColor(Color.WHITE);
			_clubDispNameLabel.setTextSize(18F);
			_leftLabelsGroup.addView(_clubDispNameLabel);
			
			_distanceYardageLabel = new TextView(getContext());
			{
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				layoutParams2.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
				layoutParams2.weight = 0.45F;
				_distanceYardageLabel.setLayoutParams(layoutParams2);
			}
			_distanceYardageLabel.setTextColor(Color.WHITE);
			_distanceYardageLabel.setTextSize(14F);
			_leftLabelsGroup.addView(_distanceYardageLabel);
			
			addView(_leftLabelsGroup);
			
			
			
			_endLocationNameLabel = new TextView(getContext());
			{
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						(int)(rowWidth * 2.0F/9), LayoutParams.WRAP_CONTENT);
				// The end location sits at the bottom of the row, right-aligned in its column.
				layoutParams2.gravity = Gravity.BOTTOM;
				_endLocationNameLabel.setLayoutParams(layoutParams2);
			}
			_endLocationNameLabel.setPadding(0, 0, ResourceScaleManager.pixFromDIP(2), 0);
			_endLocationNameLabel.setGravity(Gravity.RIGHT);
			_endLocationNameLabel.setTextColor(Color.WHITE);
			_endLocationNameLabel.setTextSize(14F);
			addView(_endLocationNameLabel);
			
			
			RelativeLayout rightArrowGroup = new RelativeLayout(getContext());
			{
				LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
						(int)(rowWidth * 1.0F/9), LayoutParams.WRAP_CONTENT);
				layoutParams2.gravity = Gravity.CENTER_VERTICAL;
				rightArrowGroup.setLayoutParams(layoutParams2);
			}
			
			addView(rightArrowGroup);
			
			Drawable img = BitmapUtil.loadAssetDrawable(getContext(), "record_tbl_arrow_2x.png");
			int rightArrowW = (int)(ResourceScaleManager.pixFromDIP(img.getIntrinsicWidth()) * resourceScale);
			int rightArrowH = (int)(ResourceScaleManager.pixFromDIP(img.getIntrinsicHeight()) * resourceScale);
			
			_rightArrow = new View(getContext());
			{//setup layout
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(rightArrowW, rightArrowH);
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				layoutParams.setMargins(0, 0, ResourceScaleManager.pixFromDIP(4), 0);
				_rightArrow.setLayoutParams(layoutParams);
			}
			SdkCompatibleUtil.setBackgroundImageOfView(_rightArrow, img);
			rightArrowGroup.addView(_rightArrow);
			
		}//


		@Override
		public void setSelected(boolean selected){
			// Acts only on a change; _selected starts false, matching the initial visibility of
			// the two radio views.
			if(selected != _selected){
				_selected = selected;
				
				if(selected){
					_checkRadio.setVisibility(View.INVISIBLE);
					_checkRadio1.setVisibility(View.VISIBLE);
				}else{
					_checkRadio.setVisibility(View.VISIBLE);
					_checkRadio1.setVisibility(View.INVISIBLE);
				}
			}
		}//
	}//

}
