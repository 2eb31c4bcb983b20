/*
 * A number picker: a GridView of cells labelled 1 to N, laid over a background image, with one
 * cell highlighted. The adapter creates DigitalButton views that draw themselves, filled green
 * when their number is _selectedButtonIndex + 1 and white with a gray border otherwise.
 * refreshDataSet sets N and setCurrentButtonIndex sets the highlighted index; neither method calls
 * the GridView or the adapter itself. A tapped cell reaches the delegate with its zero-based
 * position.
 */
package com.fenlaren.mastergolf.MapView.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.fenlaren.mastergolf.Common.ResourceScaleManager;
import com.fenlaren.mastergolf.MapView.util.BitmapUtil;
import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.util.SdkCompatibleUtil;
import com.salama.android.util.SSLog;

import java.io.IOException;

//
// 数字面板视图， 使用gridview实现
//
public class DigitalPanelView extends RelativeLayout {
	
	private static final String LOG_TAG = "DigitalPanelView";
	private static final int CELL_START_Y = 18;
	
	private float _scale = 1.0f;							//	缩放
	private int _selectedButtonIndex = 0;					//	选中按钮下标
	private int _colCount;
	private int _cellWidth;
	private int _cellHeight;
	private Drawable _btnImg;
	private Drawable _btnSelectedImg;
	private DigitalPanelViewDelegate _delegate = null;
	private GridView _gridView;
	private BaseAdapter _gridViewAdapter = new BaseAdapter() {

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SSLog.d(LOG_TAG, "_gridViewAdapter.getView() position:" + position);
			// Recycled views are reused as they are. New cells are made non-clickable and
			// non-focusable so that the GridView, not the cell, takes the tap and fires
			// onItemClick.
			if (convertView == null) {
				convertView = new DigitalButton(getContext(), _cellWidth, _cellHeight);
				convertView.setClickable(false);
				convertView.setFocusable(false);
				convertView.setFocusableInTouchMode(false);
			}
			
			((DigitalButton)convertView).setText(String.valueOf(position + 1));				
			
			// This flag does not drive the highlight: DigitalButton overrides isSelected and works
			// out selection from its label.
			if (_selectedButtonIndex == position) {
				convertView.setSelected(true);
			} else {
				convertView.setSelected(false);
			}
			return convertView;
		}

		@Override
		public long getItemId(int position) {
			SSLog.d(LOG_TAG, "_gridViewAdapter.getItemId() position:" + position);
			return position;
		}

		@Override
		public Object getItem(int position) {
			SSLog.d(LOG_TAG, "_gridViewAdapter.getItem() position:" + position);
			return String.valueOf(position + 1);
		}

		@Override
		public int getCount() {
			// The count is 0 until refreshDataSet is called, so the grid starts empty.
			return _digitalButtonCount;
		}
	};
	private android.widget.AdapterView.OnItemClickListener _gridViewItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (_delegate != null) {
				_delegate.digitalPanelViewButtonClick(view, position);
			}
		}
		
	};
	/**
	 * The adapter reads this field only when getCount runs, so declaring it after the adapter does
	 * no harm.
	 */
	private int _digitalButtonCount = 0;

	private class DigitalButton extends View {
		private CharSequence _text = null;
		
		/**
		 * The label is parsed and 1 subtracted before comparing with _selectedButtonIndex: label
		 * "3" with index 2 gives true. A null or non-numeric label throws, is caught, and gives
		 * false.
		 */
		public boolean isSelected() {
			boolean ret = false;
			try {
				ret = Integer.parseInt((String)getText()) - 1 == _selectedButtonIndex;
			} catch (Throwable e){}
			return ret;
		}
		
		public DigitalButton(Context context, int width, int height) {
			super(context);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, height);
			setLayoutParams(layoutParams);
		}

		public CharSequence getText() {
			return _text;
		}

		public void setText(CharSequence text) {
			this._text = text;
		}
		
		@Override
		public void draw(Canvas canvas) {
			SSLog.d(LOG_TAG, "draw() text:" + getText() + " selected:" + isSelected());
			if (isSelected()) {
				//
				// 填充
				//
				Paint pFill = new Paint();
				pFill.setStyle(Paint.Style.FILL);
				pFill.setColor(Color.rgb(110, 125, 48));
				Rect rectFill = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
				canvas.drawRect(rectFill, pFill);
			} else {
				//
				// 边框
				//
				Paint pBorder = new Paint();
				pBorder.setStrokeWidth(2f);
				pBorder.setStyle(Paint.Style.STROKE);
				pBorder.setColor(Color.rgb(175, 174, 176));
				
				//
				// 填充
				//
				Paint pFill = new Paint();
				pFill.setStyle(Paint.Style.FILL);
				pFill.setColor(Color.WHITE);
				Rect rectFill = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());
				canvas.drawRect(rectFill, pFill);
				canvas.drawRect(rectFill, pBorder);
			}
			
			//
			// 写标题
			//
			if (_text != null) {
				Paint textPaint = new Paint();
				textPaint.setColor(Color.BLACK);
				// The text size is 24dip converted to pixels with the application's display
				// metrics.
				textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, MyApplication.singleton().getResources().getDisplayMetrics()));
				textPaint.setTextAlign(Paint.Align.CENTER);
				
				int xPos = (canvas.getWidth() / 2);  
				// The baseline sits half of (descent + ascent) below the middle, which centers the
				// glyphs vertically. With height 100, ascent -28 and descent 8: 50 - (-20 / 2) =
				// 60.
				int yPos = (int) ((canvas.getHeight() / 2) - ((textPaint.descent() + textPaint.ascent()) / 2)) ;  

				canvas.drawText(_text.toString(), xPos, yPos, textPaint);
			}
		}
	}
	
	public DigitalPanelView(Context context, int colCount) throws IOException {
		super(context);
		
		_colCount = colCount;
		
		initUIObjs();
	}

	public void setDelegate(DigitalPanelViewDelegate delegate) {
		this._delegate = delegate;
	}
	
	public void setCurrentButtonIndex(int btnIndex) {
		_selectedButtonIndex = btnIndex;
		SSLog.d(LOG_TAG, "setCurrentButtonIndex() notifyDataSetChanged:" + btnIndex);
	}
	
	public void refreshDataSet(int digitalButtonCount) {
		_digitalButtonCount = digitalButtonCount;
	}
	
	private void initUIObjs() throws IOException {
		// _scale is the resource scale cubed: a scale of 0.8 gives 0.512.
		_scale = ResourceScaleManager.getResourceScale() * ResourceScaleManager.getResourceScale() * ResourceScaleManager.getResourceScale();
		Drawable backgroundImg = BitmapUtil.loadAssetDrawable(getContext(), "map_digit_bg_2x.png");
		// The panel's size comes from the background image. The cell size below comes from the
		// button image, scaled the same way.
		int w = (int)(ResourceScaleManager.pixFromDIP(backgroundImg.getIntrinsicWidth()) * _scale);
		int h = (int)(ResourceScaleManager.pixFromDIP(backgroundImg.getIntrinsicHeight()) * _scale);
		LayoutParams layoutParams = new LayoutParams(w, h);
		setLayoutParams(layoutParams);
		SdkCompatibleUtil.setBackgroundImageOfView(this, backgroundImg);
		
		_btnImg = BitmapUtil.loadAssetDrawable(getContext(), "map_digit_btn_2x.png");
		_btnSelectedImg = BitmapUtil.loadAssetDrawable(getContext(), "map_digit_btn_on_2x.png");
		_cellWidth = (int)(ResourceScaleManager.pixFromDIP(_btnImg.getIntrinsicWidth()) * _scale);
		_cellHeight = (int)(ResourceScaleManager.pixFromDIP(_btnImg.getIntrinsicHeight()) * _scale);
		// The spacing splits the width left over by the columns into colCount + 1 equal gaps. With
		// w 300, cells 60 wide and 4 columns: (300 - 240) / 5 = 12.
		int spaceX = (w - (_cellWidth * _colCount)) / (_colCount + 1);
		
		// The grid is tall enough for six rows and seven gaps. With cells 50 high and spacing 12:
		// 62 * 6 + 12 = 384. The GridView scrolls through any further rows.
		int gridViewH = (_cellHeight + spaceX) * 6 + spaceX;
		
		_gridView = new GridView(getContext());
		LayoutParams layoutParams1 = new LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, gridViewH);
		// Aligned to the bottom, so any extra height of the background stays above the grid.
		layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		_gridView.setLayoutParams(layoutParams1);
		_gridView.setNumColumns(_colCount);
		_gridView.setColumnWidth(_cellWidth);
		_gridView.setHorizontalSpacing(spaceX);
		_gridView.setVerticalSpacing(spaceX);
		_gridView.setAdapter(_gridViewAdapter);
		_gridView.setOnItemClickListener(_gridViewItemClickListener);
		addView(_gridView);
	}
}
