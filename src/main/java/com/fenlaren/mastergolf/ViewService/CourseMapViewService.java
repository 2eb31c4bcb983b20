/*
 * Backs the course map page. Both searches fetch courses near a position from the cloud data
 * service on the query queue and deserialize the XML into a CourseData list. They convert each
 * course's coordinates from Mars to Baidu in place before posting that list, and post "" on any
 * failure. searchCourseMapData sends the last known device position.
 * searchCourseMapDataWithBaiduLo takes Baidu coordinates from the page, converts them to Mars, and
 * sends them through searchCourseMapDataWithMarsLo. So the server is sent Mars coordinates, and
 * courses reach the page in Baidu coordinates. The left navigation button matches the course list
 * page's: back icon or cancel text, and it finishes the activity.
 */
package com.fenlaren.mastergolf.ViewService;

import FenriRo.XmlDeserializer;

import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.data.View.CourseData;
import com.fenlaren.mastergolf.service.GeoLocationService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CourseMapViewService extends CommonViewService {
	private static final String LOG_TAG = "CourseMapViewService";
    /**
     * Rebuilt on every viewDidAppear and placed in the title bar on the UI thread.
     */
    protected Button _left;
	
	public CourseMapViewService() {
		super();
	}
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// Captured before the runnable, so the UI thread sees the value from the time the view
		// appeared.
		final boolean isIncludeInCourseTabBar = super.isIncludeInCourseTabBar();
		getThisView().getActivity().runOnUiThread( new Runnable() {
			public void run() {
				if ( isIncludeInCourseTabBar ) {
					_left = NavigationBarLayoutHelper.createLeftButton( 
							getThisView().getActivity(), 
							getThisView().getActivity().getResources().getDrawable(R.drawable.navi_back_2x));
				} else {
					_left = NavigationBarLayoutHelper.createLeftButton( 
							getThisView().getActivity(), 
							SalamaAppService.singleton().getTextByKey("title.btn.cancel") );
				}
				_left.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						 getThisView().getActivity().finish();
					}});
				_naviBarHelper.setLeftView( 
						((CommonWebViewController)getThisView()).getTitleBarLayout(), 
						_left );
			}
		} );
		// 记录自定义事件(友盟) 
		MobclickAgent.onEvent(getThisView().getActivity(), "F_courseMap_Show");
	}
	
	/**
	 * Uses the device's last position, read and split on the calling thread. A string without a
	 * comma throws before anything is queued.
	 */
	public void searchCourseMapData( final String notification ) {
        String lastLoLa[] = GeoLocationService.singleton().getLastLocationStrMars().split(",");
        final String latitude = lastLoLa[0];
        final String longitude = lastLoLa[1];
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute( new Runnable() {
			public void run() {
				// The outer catch covers deserializing and converting. If those fail, a log is
				// written and the page gets "", as for a failed request.
				try {
					String courseArrayXml = null;
					try {
						// cityCd is always sent empty here; only the position varies between
						// calls.
						courseArrayXml = SalamaAppService.singleton().getDataService().getWebService().doGet( 
                                "http://ws.teetime.example/ws/cloudDataService.do", 
                                ServiceSupportUtil.newList( new String[]{
                                        "serviceType",
                                        "serviceMethod",
                                        "cityCd",
                                        "latitude",
                                        "longitude"
                                        } ), 
								ServiceSupportUtil.newList( new String[]{
										"com.being.golf.ws.service.CourseService",
										"searchCourseMapData2",
										"",
										latitude,
										longitude
										} ) );
					} catch (Throwable e) {
						SSLog.e(LOG_TAG, "searchCourseMapData()", e );
					}
					// Returns right after posting "" so the deserializing step below never sees a
					// null or empty string.
					if ( StringUtil.isNullOrEmpty(courseArrayXml) ) {
						SalamaAppService.singleton().getDataService().postNotification( notification, 
								"" );
                    return;
					} else {
							// The loop reads each element as CourseData, so an element of another
							// type throws into the outer catch, which posts "".
							List<CourseData> courseList = (List<CourseData>)XmlDeserializer.stringToObject(
									courseArrayXml,
									ArrayList.class,
									MyApplication.singleton() );
							// 将坐标由火星坐标转换为百度坐标
							for ( int i = 0; i < courseList.size(); i++ ) {
								CourseData courseData = courseList.get(i);
								// locationBaiduFromMars takes latitude then longitude and returns
								// "latitude,longitude". Each CourseData is changed in place, and
								// the same list object is then posted.
								String loLa[] = GeoLocationService.singleton().locationBaiduFromMars( 
		                              courseData.getLatitude(), 
		                              courseData.getLongitude() ).split(",");
								courseData.setLatitude(Double.parseDouble(loLa[0]));
								courseData.setLongitude(Double.parseDouble(loLa[1]));
							}
						SalamaAppService.singleton().getDataService().postNotification( notification, courseList );
					}
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "", e);
					SalamaAppService.singleton().getDataService().postNotification( notification, 
							"" );
					return;
				}
			}
		} );
	}
	
	/**
	 * Note the parameter order: lo comes first, but la is passed first to locationMarsFromBaidu.
	 * Both are parsed on the calling thread, so a non-numeric value throws there, outside the
	 * worker's catch, and no notification is posted.
	 */
	public void searchCourseMapDataWithBaiduLo( 
			final String lo, 
			final String la, 
			final String notification ) {
	    String loLa[] = GeoLocationService.singleton().locationMarsFromBaidu( 
	            Double.parseDouble(la), 
                Double.parseDouble(lo) ).split(",");
        final String latitude = loLa[0];
        final String longitude = loLa[1];
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute( new Runnable() {
			public void run() {
				try {
					// Longitude goes first to match the helper's (lo, la) order; the helper
					// returns null when its request throws.
					String courseArrayXml = searchCourseMapDataWithMarsLo( 
					        longitude,
					        latitude,
							notification );
					if ( StringUtil.isNullOrEmpty(courseArrayXml) ) {
						SalamaAppService.singleton().getDataService().postNotification( notification, 
								"" );
					} else {
							List<CourseData> courseList = (List<CourseData>)XmlDeserializer.stringToObject(
									courseArrayXml,
									ArrayList.class,
									MyApplication.singleton() );
							// The same in-place Mars-to-Baidu conversion as in
							// searchCourseMapData, so both searches post coordinates in the same
							// system.
							for ( int i = 0; i < courseList.size(); i++ ) {
								CourseData courseData = courseList.get(i);
								String loLa[] = GeoLocationService.singleton().locationBaiduFromMars( 
		                              courseData.getLatitude(), 
		                              courseData.getLongitude() ).split(",");
								courseData.setLatitude(Double.parseDouble(loLa[0]));
								courseData.setLongitude(Double.parseDouble(loLa[1]));
							}
						SalamaAppService.singleton().getDataService().postNotification( notification, courseList );
					}
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "", e);
					SalamaAppService.singleton().getDataService().postNotification( notification, 
							"" );
					return;
				}
			}
		} );
	}
	
	/**
	 * Blocks on the calling worker thread and returns the raw XML, or null if doGet threw. la is
	 * sent as latitude, lo as longitude, and cityCd as "".
	 */
	private String searchCourseMapDataWithMarsLo( 
			final String lo, 
			final String la, 
			final String notification ) {
        String cityCd = "";
		String courseArrayXml = null;
		try {
			courseArrayXml = SalamaAppService.singleton().getDataService().getWebService().doGet( 
					"http://ws.teetime.example/ws/cloudDataService.do", 
					ServiceSupportUtil.newList( new String[]{
							"serviceType",
							"serviceMethod",
							"cityCd",
							"latitude",
							"longitude"
							} ), 
					ServiceSupportUtil.newList( new String[]{
							"com.being.golf.ws.service.CourseService",
							"searchCourseMapData2",
							cityCd,
							la,
							lo
							} ) );
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "searchCourseMapData()", e );
		}
        return courseArrayXml;
	}
	
	/**
	 * Pushes courseDetail.html with the id as the "courseId" transition parameter.
	 */
	public void gotoCourseDetailView(final String courseId) {
		getThisView().getActivity().runOnUiThread( new Runnable(){
			public void run() {
                CommonWebViewController vc = new CommonWebViewController(CourseDetailViewService.class.getSimpleName());
                vc.setTitle(SalamaAppService.singleton().getTextByKey("CourseDetail.title"));
                vc.setLocalPage("courseDetail.html");
                vc.setTransitionParam(courseId, "courseId");
                ((CommonWebViewController)getThisView()).pushPageView(vc,true);
			}
		});
	}
}
