/*
 * Shows five help images in a full-screen horizontal pager, where the adapter builds each page
 * only when asked and stores it in a shared array indexed by position. As the user scrolls, the
 * page-change listener keeps images only on the page at the scroll position and the one after it,
 * and frees the decoded images on every other stored page. Tapping the fifth image leaves the
 * slides through LaunchActivity.afterShowAdView, which opens either the main view or the login
 * view.
 */
package com.fenlaren.mastergolf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.salama.android.support.ServiceSupportApplication;
import com.salama.android.util.SSLog;

public class HSlideShowViewController extends Activity {
	private static final String LOG_TAG = "HSlideShowViewController";
	/**
	 * Sets the page count, the size of both arrays and the index of the last page, which gets the
	 * click handler; changing it needs a matching number of drawables assigned in onCreate.
	 */
	private static final int IMG_COUNT = 5;
	private ViewPager _imageGallery = null;
	/**
	 * Filled by instantiateItem and read by the scroll listener; destroyItem removes views from
	 * the pager but leaves these entries set.
	 */
	private HelpPageView[] _pageViewArray = new HelpPageView[IMG_COUNT];
	private int[] _imgIdArray = new int[IMG_COUNT];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to come before setContentView below, because Android only accepts window
		// feature requests before content is added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		int index = 0;
		_imgIdArray[index++] = R.drawable.help_1;
		_imgIdArray[index++] = R.drawable.help_2;
		_imgIdArray[index++] = R.drawable.help_3;
		_imgIdArray[index++] = R.drawable.help_4;
		_imgIdArray[index++] = R.drawable.help_5;
		
		RelativeLayout layout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		layout.setLayoutParams(layoutParams);
		setContentView(layout);
		
		_imageGallery = new ViewPager(this);
		RelativeLayout.LayoutParams imgGalleryParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		_imageGallery.setLayoutParams(imgGalleryParams);
		// A generated id gives the pager an identity, which Android view state saving needs.
		_imageGallery.setId(ServiceSupportApplication.singleton().newViewId());
		_imageGallery.setAdapter(new PagerAdapter() {
			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				SSLog.d(LOG_TAG, "destroyItem() position:" + position);
				container.removeView((View) object);
			}

			@Override
			public boolean isViewFromObject(View view, Object obj) {
				// Each page view is returned as its own key, so a plain identity check matches
				// view to key.
				return view == obj;
			}

			@Override
			public int getCount() {
				return IMG_COUNT;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				SSLog.d(LOG_TAG, "instantiateItem() position:" + position);
				// Each call builds a new page view and overwrites the slot, so the array holds the
				// latest view created for each position.
				HelpPageView pageView = new HelpPageView(HSlideShowViewController.this);
				pageView.setImg(position);
				_pageViewArray[position] = pageView;
				
				container.addView(pageView);
				return pageView;
			}
		});
		
		_imageGallery.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				Log.d(LOG_TAG, "onPageSelected() position:" + position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				Log.d(LOG_TAG, "onPageScrolled() position:" + position);
				
				// position is the page at the left edge of the current scroll, so the two retained
				// pages are that one and the next. For example, while sliding from page 2 to page
				// 3, pages 2 and 3 keep their images, and pages 0, 1 and 4 are cleared if they
				// exist.
				int imgRetainBeginIndex = position + 0;
				int imgRetainEndIndex = position + 1;
				HelpPageView pgView;
				for(int i=0;i<IMG_COUNT;i++){
					pgView = _pageViewArray[i];
					if(pgView != null){
						if(i >= imgRetainBeginIndex && i <= imgRetainEndIndex){
							// setImg returns early when the page already has an image, so frequent
							// scroll callbacks do not rebuild it.
							pgView.setImg(i);
						}else{
							pgView.clearImg();
							SSLog.d(LOG_TAG, "clearImg position:" + i);
						}
					}
				}
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				Log.d(LOG_TAG, "onPageScrollStateChanged() state:" + state);
			}
		});
		
		layout.addView(_imageGallery);
		_imageGallery.setCurrentItem(0);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the menu stays empty.
		return true;
	}
	
	private class HelpPageView extends RelativeLayout{
		private ImageView _imgView = null;
		
		public HelpPageView(Context context){
			super(context);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			this.setLayoutParams(layoutParams);
		}
		
		public ImageView getImgView(){
			return _imgView;
		}
		
		/**
		 * Builds the image view only when none exists. position indexes _imgIdArray, so it must
		 * lie between 0 and IMG_COUNT-1.
		 */
		public void setImg(int position){
			if(_imgView == null){
				_imgView = new ImageView(this.getContext());
				RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.MATCH_PARENT,
						RelativeLayout.LayoutParams.MATCH_PARENT);
				_imgView.setLayoutParams(imageLayoutParams);
				Drawable _img = getResources().getDrawable(_imgIdArray[position]);
				_imgView.setImageDrawable(_img);
				// Only the last page gets a click handler, also when its image is made again.
				if(position == IMG_COUNT-1){
					_imgView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							LaunchActivity.afterShowAdView(HSlideShowViewController.this);
						}
					});
				}
				this.addView(_imgView);
			}
		}
		
		public void clearImg(){
			if(_imgView != null){
				// Drops the drawable and detaches the view. Nulling the field lets the next setImg
				// build a new view with the right drawable and click handler.
				_imgView.destroyDrawingCache();
				_imgView.setImageDrawable(null);
				this.removeView(_imgView);
				_imgView = null;
			}
		}
	}
}
