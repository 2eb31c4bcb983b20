/*
 * Backs the course list page. When the view appears, it sets a left navigation button that closes
 * the whole activity. searchCourse queries the cloud data service on the query queue with the last
 * known position and posts the raw XML, or "" on failure. The other methods push the course detail
 * page or the feedback page on the UI thread.
 */
package com.fenlaren.mastergolf.ViewService;

import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.service.GeoLocationService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

public class CourseListViewService extends CommonViewService {
	private static final String LOG_TAG = "CourseListViewService";
	/**
	 * Rebuilt and placed in the title bar on every viewDidAppear.
	 */
	protected Button _left;
	
	public CourseListViewService() {
		super();
	}
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// Read on the calling thread and captured as a final local, so the UI runnable sees the
		// value from the time the view appeared.
		final boolean isIncludeInCourseTabBar = super.isIncludeInCourseTabBar();
		getThisView().getActivity().runOnUiThread( new Runnable() {
			public void run() {
				// Inside the course tab bar, the button shows the back icon; otherwise it shows
				// the "cancel" text. Either way, a click finishes the activity rather than popping
				// one page.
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
		MobclickAgent.onEvent(getThisView().getActivity(), "F_courseList_Show");
	}
	
	public void searchCourse( 
			final int beginIndex, 
			final int pageSize, 
			final String keyword, 
			final String notification ) {
        // The position string is split as "latitude,longitude", with index 0 used as latitude. The
        // split happens before queuing, so the request uses the position at call time. A string
        // without a comma throws here, before anything is queued, and no notification is posted.
        String lastLoLa[] = GeoLocationService.singleton().getLastLocationStrMars().split(",");
        final String latitude = lastLoLa[0];
        final String longitude = lastLoLa[1];
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute( new Runnable() {
			public void run() {
				String courseArrayXml = null;
				try {
					// Calls searchCourse2 with paging, keyword and position; the seven names and
					// seven values pair up by index.
					courseArrayXml = SalamaAppService.singleton().getDataService().getWebService().doGet( 
							"http://ws.teetime.example/ws/cloudDataService.do", 
							ServiceSupportUtil.newList( new String[]{
									"serviceType",
									"serviceMethod",
									"beginIndex",
									"pageSize",
									"keyword",
									"latitude",
									"longitude"
									} ), 
							ServiceSupportUtil.newList( new String[]{
									"com.being.golf.ws.service.CourseService",
									"searchCourse2",
									String.valueOf( beginIndex ),
									String.valueOf( pageSize ),
									keyword,
									latitude,
									longitude
									} ) );
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "searchCourse()", e );
				}
				// A null result from a thrown request and an empty reply both post "".
				if ( StringUtil.isNullOrEmpty(courseArrayXml) ) {
					SalamaAppService.singleton().getDataService().postNotification( notification, 
							"" );
				} else {
					SalamaAppService.singleton().getDataService().postNotification( notification, 
							courseArrayXml );
				}
			}
		} );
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
	
	/**
	 * Opens the feedback page with feedbackType fixed to "0".
	 */
	public void gotoFeedbackView() {
		getThisView().getActivity().runOnUiThread( new Runnable(){
			public void run() {
                CommonWebViewController vc = new CommonWebViewController(UserFeedbackViewService.class.getSimpleName());
                vc.setTitle(SalamaAppService.singleton().getTextByKey("UserFeedback.title"));
                vc.setLocalPage("userFeedback.html");
                vc.setTransitionParam( "0", "feedbackType");
                ((CommonWebViewController)getThisView()).pushPageView(vc,true);
			}
		});
	}
}
