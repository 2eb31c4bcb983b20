/*
 * Backs a golf course download list page. Its public methods fetch course data from one backend
 * service on the data service's query queue and hand the results back by posting the caller's
 * named notification, or push and dismiss other pages on the UI thread. Server course lists are
 * merged with the current user's rows in the local UserCourseDownloadInfo table, so each course
 * carries an update flag. Downloads are registered in a shared concurrent container keyed by
 * course id. Deleting a course soft-deletes its local row and removes its map directory.
 */
package com.fenlaren.mastergolf.ViewService;

import FenriRo.XmlDeserializer;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.CourseTabBarViewController;
import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.SelectCourseTabBarViewController;
import com.fenlaren.mastergolf.data.DB.UserCourseDownloadInfo;
import com.fenlaren.mastergolf.data.View.CourseData;
import com.fenlaren.mastergolf.service.CourseDownloadContainerService;
import com.fenlaren.mastergolf.service.CourseDownloadProgressManagerService;
import com.fenlaren.mastergolf.service.GeoLocationService;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.developer.natives.file.FileService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webcore.WebManager;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CourseDownloadListViewService extends CommonViewService {
	
	private static final String LOG_TAG = "CourseDownloadListViewService";
	
	/**
	 * Assigned only on the UI thread. _right exists only after setRightBtnTitle's lookup has
	 * finished.
	 */
	protected Button 	_left;
	protected Button 	_right;
	
	/**
	 * Builds the navigation bar each time the view appears. The left button's look depends on
	 * which tab bar hosts this page; the right button is added only for the course tab bar.
	 */
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// Read here, before posting to the UI thread, so the runnable captures a final value.
		final boolean isIncludeInCourseTabBar = super.isIncludeInCourseTabBar();
		this.getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isIncludeInCourseTabBar) {
					_left = NavigationBarLayoutHelper.createLeftButton(
							CourseDownloadListViewService.this.getThisView().getActivity(), 
							CourseDownloadListViewService.this.getThisView().getActivity().getResources().getDrawable(R.drawable.navi_back_2x));
				} else {
					_left = NavigationBarLayoutHelper.createLeftButton(
							CourseDownloadListViewService.this.getThisView().getActivity(), 
							SalamaAppService.singleton().getTextByKey("title.btn.cancel"));
				}
				// Both left-button variants close the whole activity rather than popping one page.
				_left.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CourseDownloadListViewService.this.getThisView().getActivity().finish();
					}
				});
				_naviBarHelper.setLeftView(((CommonWebViewController)CourseDownloadListViewService.this.getThisView()).getTitleBarLayout(), _left);
			}
		});
		// A right button is requested only inside the course tab bar and only when checkVistor
		// returns anything but "1". It is built asynchronously, so it appears after the left
		// button.
		if (isIncludeInCourseTabBar) {
			String checkResult = LoginService.singleton().checkVistor();
			if (!"1".equals(checkResult)) {
				this.setRightBtnTitle();
			}
		}
		MobclickAgent.onEvent(this.getThisView().getActivity(), "F_courseDownloadList_Show");
	}

	/**
	 * Asks the backend for the current user's competition id on the query queue, then builds the
	 * right button on the UI thread. Both title variants share the same click handler.
	 */
	private void setRightBtnTitle() {
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				String compitionId = null;
				try {
					compitionId = SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.app-backend.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList("serviceType", "serviceMethod", "currentUserId"), 
							ServiceSupportUtil.newList("com.being.golf.ws.service.CompitionService", "findCompitionByCurrentUserId", LoginService.singleton().getCurrentLoginUser().getUserId()));
				} catch(Throwable e) {
					// On a failed call the id stays null, so the code below treats it the same as
					// a user with no competition.
					SSLog.e(LOG_TAG, "setRightBtnTitle()", e);
				}
				// Null or empty id gives the default title; any other value gives the "Resume"
				// title.
				if (StringUtil.isNullOrEmpty(compitionId)) {
					CourseDownloadListViewService.this.getThisView().getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_right = NavigationBarLayoutHelper.createRightButton(
									CourseDownloadListViewService.this.getThisView().getActivity(), 
									SalamaAppService.singleton().getTextByKey("CourseList.navi.rightBtn.title"));
							_right.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									compitionSetBtnClick();
								}
							});
							_naviBarHelper.setRightView(((CommonWebViewController)CourseDownloadListViewService.this.getThisView()).getTitleBarLayout(), _right);
						}
					});
				} else {
					CourseDownloadListViewService.this.getThisView().getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_right = NavigationBarLayoutHelper.createRightButton(
									CourseDownloadListViewService.this.getThisView().getActivity(), 
									SalamaAppService.singleton().getTextByKey("CourseList.navi.rightBtn.title.Resume"));
							_right.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									compitionSetBtnClick();
								}
							});
							_naviBarHelper.setRightView(((CommonWebViewController)CourseDownloadListViewService.this.getThisView()).getTitleBarLayout(), _right);
						}
					});
				}
			}
		});
	}

	/**
	 * Shows a spinner, then looks up the user's competition id in the background. With no id it
	 * pushes the competition choice page, optionally seeded with courseId; otherwise it pushes the
	 * competition settings page with the id and directStart "1". The spinner is stopped on the UI
	 * thread in both branches.
	 */
	public void gotoCompitionPage(final String courseId) {
		this.getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				((CommonWebViewController)CourseDownloadListViewService.this.getThisView()).startWaitingSpinnerAnimating(2);
			}
		});
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				String compitionId = null;
				try {
					compitionId = SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.app-backend.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList("serviceType", "serviceMethod", "currentUserId"), 
							ServiceSupportUtil.newList("com.being.golf.ws.service.CompitionService", "findCompitionByCurrentUserId", LoginService.singleton().getCurrentLoginUser().getUserId()));
				} catch(Throwable e) {
					SSLog.e(LOG_TAG, "gotoCompitionPage()", e);
				}
				if (StringUtil.isNullOrEmpty(compitionId)) {
					CourseDownloadListViewService.this.getThisView().getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((CommonWebViewController)CourseDownloadListViewService.this.getThisView()).stopWaitingSpinnerAnimating();
							CommonWebViewController vc = new CommonWebViewController(CompitionChoiceViewService.class.getSimpleName());
							vc.setTitle(SalamaAppService.singleton().getTextByKey("CompitionChoice.title"));
							vc.setLocalPage("compitionChoice.html");
							// 获得Course Id
							if (!StringUtil.isNullOrEmpty(courseId)) {
								vc.setTransitionParam(courseId, "courseId");
							}
							((CommonWebViewController)CourseDownloadListViewService.this.getThisView()).pushPageView(vc, true);
						}
					});
				} else {
					// Copied into a final local because the anonymous runnable below cannot
					// capture the reassigned variable.
					final String compitionIdFinal = compitionId;
					CourseDownloadListViewService.this.getThisView().getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((CommonWebViewController)CourseDownloadListViewService.this.getThisView()).stopWaitingSpinnerAnimating();
							CommonWebViewController vc = new CommonWebViewController(CompitionSettingViewService.class.getSimpleName());
							vc.setTitle(SalamaAppService.singleton().getTextByKey("CompitionSetting.title"));
							vc.setLocalPage("compitionSetting.html");
							vc.setTransitionParam(compitionIdFinal, "compitionId");
							vc.setTransitionParam("1", "directStart");
							((CommonWebViewController)CourseDownloadListViewService.this.getThisView()).pushPageView(vc, true);
						}
					});
				}
			}
		});
	}
	
	/**
	 * Runs one page of the course search in the background and posts either a merged list of
	 * CourseData or "" under the given notification. An expired or absent login sends an empty
	 * auth ticket instead of failing.
	 */
	public void searchCourse(int beginIndex, int pageSize, String keyword, final String notification) {
		// 获得当前用户票据
		String authTicketTmp = "";
		if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		final String authTicket = authTicketTmp;
		// 获得位置
		String locationStr = GeoLocationService.singleton().getLastLocationStrMars();
		// The location string is taken as latitude then longitude separated by a comma, so it must
		// hold at least two parts before index 1 is read.
		String[] locationArray = locationStr.split(",");
		final String latitude = locationArray[0];
		final String longitude = locationArray[1];
		final String beginIndexStr = String.valueOf(beginIndex);
		final String pageSizeStr = String.valueOf(pageSize);
		final String keywordSt = keyword;
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				String courseArrayXml = null;
				try {
					courseArrayXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.app-backend.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList("serviceType", "serviceMethod", 
									"beginIndex", "pageSize", "keyword", "latitude", "longitude", "authTicket", "osType"), 
							ServiceSupportUtil.newList("com.being.golf.ws.service.CourseService", "searchDownloadCourse", 
									beginIndexStr, pageSizeStr, keywordSt, latitude, longitude, authTicket, "2"));
				} catch(Throwable e) {
					SSLog.e(LOG_TAG, "searchCourse()", e);
				}
				try {
					// A failed or empty response posts "" instead of a list, so listeners must
					// accept both payload types.
					if (StringUtil.isNullOrEmpty(courseArrayXml)) {
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
						return;
					}
					@SuppressWarnings("unchecked")
					List<CourseData> courseList = (List<CourseData>)XmlDeserializer.stringToObject(courseArrayXml, ArrayList.class, MyApplication.singleton());
					// 下载状态进行合并
					List<CourseData> userCourseList = checkCourseList(courseList, "0");
					SalamaAppService.singleton().getDataService().postNotification(notification, userCourseList);
				} catch(Throwable e) {
					SSLog.e(LOG_TAG, "", e);
					// Parse or database errors, including the RuntimeException from
					// checkCourseList, also end in an empty-string notification.
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}

	/**
	 * Fetches server data for courses in the download container, or for a single given course. The
	 * ids are sent as a quoted, comma-separated list; for container keys A and B the parameter is
	 * 'A','B', in the map's iteration order.
	 */
	public void searchUnderDownloadCourse(String courseId, final String notification) {
		// 获得正在下载的球场Id
		String courseIdsTmp = "";
		// With no courseId and an empty container, courseIds stays "" and the request still goes
		// out.
		if (StringUtil.isNullOrEmpty(courseId)) {
			ConcurrentHashMap<String, CourseDownloadProgressManagerService> downloadContainer = CourseDownloadContainerService.singleton().getDownloadContainer();
			Iterator<String> ite = downloadContainer.keySet().iterator();
			while(ite.hasNext()) {
				String curCourseId = ite.next();
				if (StringUtil.isNullOrEmpty(courseIdsTmp)) {
					// The first id has no leading comma; each later one is appended with one.
					courseIdsTmp = ObjCStringFormat.stringWithFormat("'%@'", curCourseId);
				} else {
					courseIdsTmp += ObjCStringFormat.stringWithFormat(",'%@'", curCourseId);
				}
			}
		} else {
			courseIdsTmp = ObjCStringFormat.stringWithFormat("'%@'", courseId);
		}
		// 获得位置
		String locationStr = GeoLocationService.singleton().getLastLocationStrMars();
		String[] locationArray = locationStr.split(",");
		final String latitude = locationArray[0];
		final String longitude = locationArray[1];
		final String courseIds = courseIdsTmp;
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				String courseArrayXml = null;
				try {
					courseArrayXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.app-backend.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList("serviceType", "serviceMethod", 
									"latitude", "longitude", "courseIds"), 
							ServiceSupportUtil.newList("com.being.golf.ws.service.CourseService", "searchUnderDownloadCourse", 
									latitude, longitude, courseIds));
				} catch(Throwable e) {
					SSLog.e(LOG_TAG, "searchUnderDownloadCourse()", e);
				}
				try {
					if (StringUtil.isNullOrEmpty(courseArrayXml)) {
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
						return;
					}
					@SuppressWarnings("unchecked")
					List<CourseData> courseList = (List<CourseData>)XmlDeserializer.stringToObject(courseArrayXml, ArrayList.class, MyApplication.singleton());
					// Every returned course gets flag "2", distinct from the "0"/"1" that
					// checkCourseList assigns. The local table is not consulted here.
					for(int i = 0; i< courseList.size(); i++) {
						courseList.get(i).setUpdateFlg("2");
					}
					SalamaAppService.singleton().getDataService().postNotification(notification, courseList);
				} catch(Throwable e) {
					SSLog.e(LOG_TAG, "", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	/**
	 * Same backend method as searchCourse, but with beginIndex and pageSize both "-1". The merge
	 * then keeps only courses whose flag comes out "0".
	 */
	public void searchAllNeedUpdateCourse(String keyword, final String notification) {
		// 获得当前用户票据
		String authTicketTmp = "";
		if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		final String authTicket = authTicketTmp;
		// 获得位置
		String locationStr = GeoLocationService.singleton().getLastLocationStrMars();
		String[] locationArray = locationStr.split(",");
		final String latitude = locationArray[0];
		final String longitude = locationArray[1];
		final String beginIndexStr = "-1";
		final String pageSizeStr = "-1";
		final String keywordSt = keyword;
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				String courseArrayXml = null;
				try {
					courseArrayXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.app-backend.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList("serviceType", "serviceMethod", 
									"beginIndex", "pageSize", "keyword", "latitude", "longitude", "authTicket", "osType"), 
							ServiceSupportUtil.newList("com.being.golf.ws.service.CourseService", "searchDownloadCourse", 
									beginIndexStr, pageSizeStr, keywordSt, latitude, longitude, authTicket, "2"));
				} catch(Throwable e) {
					SSLog.e(LOG_TAG, "searchAllNeedUpdateCourse()", e);
				}
				try {
					if (StringUtil.isNullOrEmpty(courseArrayXml)) {
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
						return;
					}
					@SuppressWarnings("unchecked")
					List<CourseData> courseList = (List<CourseData>)XmlDeserializer.stringToObject(courseArrayXml, ArrayList.class, MyApplication.singleton());
					// 下载状态进行合并
					List<CourseData> userCourseList = checkCourseList(courseList, "1");
					SalamaAppService.singleton().getDataService().postNotification(notification, userCourseList);
				} catch(Throwable e) {
					SSLog.e(LOG_TAG, "", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	/**
	 * Sets the badge on tab index 0 of whichever tab bar controller hosts this page.
	 */
	public void resetTabBarBadgeValue(final int number) {
		final boolean isIncludeInCourseTabBar = super.isIncludeInCourseTabBar();
		this.getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isIncludeInCourseTabBar) {
					CourseTabBarViewController.singleton().setBadge(0, number);
				}else 
				{
					SelectCourseTabBarViewController.singleton().setBadge(0, number);
				}
			}
		});
	}
	
	/**
	 * Inside the select-course tab bar with updateFlag "1", looks up the course by id, broadcasts
	 * the raw result under a fixed notification name and closes this page. In every other case it
	 * pushes the course detail page for courseId.
	 */
	public  void gotoCourseDetailView( final String courseId,  final String updateFlag) {
		final boolean isIncludeInSelectCourseTabBar = super.isIncludeInSelectCourseTabBar();
		if (isIncludeInSelectCourseTabBar && "1".equals(updateFlag)) {
			SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
				@Override
				public void run() {
					String resultXml = null;
					try {
						resultXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
								"http://ws.app-backend.example/golfWS/cloudDataService.do", 
								ServiceSupportUtil.newList("serviceType", "serviceMethod", "courseId"), 
								ServiceSupportUtil.newList("com.being.golf.ws.service.CourseService", "findCourseNameById2", courseId));
					} catch(Throwable e) {
						SSLog.e(LOG_TAG, "gotoCourseDetailView()", e);
					}
					if (StringUtil.isNullOrEmpty(resultXml)) {
						// Listeners on this fixed name get "" when the lookup failed or returned
						// nothing.
						SalamaAppService.singleton().getDataService().postNotification("compitionSetting.reloadCourse.999999999", "");
					} else {
						SalamaAppService.singleton().getDataService().postNotification("compitionSetting.reloadCourse.999999999", resultXml);
					}
					// The page is dismissed whether or not the lookup succeeded.
					CourseDownloadListViewService.this.getThisView().getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							((CommonWebViewController)CourseDownloadListViewService.this.getThisView()).dismissSelf(true);
						}
					});
					
				}
			});
		} else {
			this.getThisView().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CommonWebViewController vc = new CommonWebViewController(CourseDetailViewService.class.getSimpleName());
					vc.setTitle(SalamaAppService.singleton().getTextByKey("CourseDetail.title"));
					vc.setLocalPage("courseDetail.html");
					vc.setTransitionParam(courseId, "courseId");
					((CommonWebViewController)CourseDownloadListViewService.this.getThisView()).pushPageView(vc, true);
				}
			});
		}
	}
	
	/**
	 * Switches the hosting tab bar to tab index 1.
	 */
	public void gotoCourseListView() {
		final boolean isIncludeInCourseTabBar = super.isIncludeInCourseTabBar();
		this.getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isIncludeInCourseTabBar) {
					CourseTabBarViewController.singleton().selectTab(1);
				} else {
					SelectCourseTabBarViewController.singleton().selectTab(1);
				}
			}
		});
	}
	
	/**
	 * Posts the server's raw answer to the update check, or "" on failure or an empty reply. No
	 * parsing happens here.
	 */
	public void checkForUpdate(final String courseId, final String notification) {
		String authTicketTmp = "";
		if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		final String authTicket = authTicketTmp;
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				String isDownloadXml = null;
				try {
					isDownloadXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.app-backend.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList("serviceType", "serviceMethod", 
									"authTicket", "courseId", "osType"), 
							ServiceSupportUtil.newList("com.being.golf.ws.service.CourseService", "checkNeedUpdateCourse", 
									authTicket, courseId, "2"));
				} catch(Throwable e) {
					SSLog.e(LOG_TAG, "checkForUpdate()", e);
				}
				if (StringUtil.isNullOrEmpty(isDownloadXml)) {
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				} else {
					SalamaAppService.singleton().getDataService().postNotification(notification, isDownloadXml);
				}
			}
		});
	}
	
	/**
	 * Registers one progress manager per course id in the shared container that
	 * searchUnderDownloadCourse reads. A second request for an id already present is only logged.
	 */
	public void downloadCourse(String courseId, String useAppPointFlag) {
		ConcurrentHashMap<String, CourseDownloadProgressManagerService> container = CourseDownloadContainerService.singleton().getDownloadContainer();
		if (null == container.get(courseId)) {
			CourseDownloadProgressManagerService progressManager = 
					new CourseDownloadProgressManagerService(this.getThisView().getActivity(), courseId, useAppPointFlag);
			container.put(courseId, progressManager);
		} else {
			SSLog.d("CourseDownloadListViewService.downloadCourse()", ObjCStringFormat.stringWithFormat("already download course id:%@", courseId));
		}
	}
	
	/**
	 * Runs on the caller's thread, including the network call, and returns the server's code
	 * unchanged (null if the call threw). Local cleanup happens only when the code is "0".
	 */
	public String deleteCourse(String courseId) {
		// 获得当前用户票据
		String authTicket = "";
		if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
			authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		// 发起删除服务
		String returnCode = null;
		try {
			returnCode = SalamaAppService.singleton().getDataService().getWebService().doGet(
					"http://ws.app-backend.example/golfWS/cloudDataService.do", 
					ServiceSupportUtil.newList("serviceType", "serviceMethod", 
							"authTicket", "courseId", "osType"), 
					ServiceSupportUtil.newList("com.being.golf.ws.service.CourseService", "deleteUserCourse", 
							authTicket, courseId, "2"));
		} catch(Throwable e) {
			SSLog.e(LOG_TAG, "deleteCourse()", e);
		}
		if (!StringUtil.isNullOrEmpty(returnCode) && "0".equals(returnCode)) {
			// 本地库的更新
			DBDataUtil dbDataUtil = null;
			try {
				dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
				// A soft delete: delFlg 1 hides the row from checkCourseList, which selects only
				// delFlg = 0. Values are escaped before being put into the quoted literals.
				dbDataUtil.getSqliteUtil().executeUpdate(
						ObjCStringFormat.stringWithFormat(
								"update UserCourseDownloadInfo set delFlg = 1 where courseId = '%@' and userId = '%@'", 
								escapeSqlValue(courseId), escapeSqlValue(LoginService.singleton().getCurrentLoginUser().getUserId())));
			} catch(Throwable e) {
				SSLog.e(LOG_TAG, "deleteCourse()", e);
			} finally {
				// Closed in finally so a failed update does not leave the connection open. A
				// database failure is logged and does not stop the map directory removal below.
				if (null != dbDataUtil) { dbDataUtil.close(); }
			}
			// 删除本地地图文件
			String mapDirPath = WebManager.getWebController().getWebRootDirPath() + File.separator + "map";
			String tempDirPath = mapDirPath + File.separator + courseId;
			File mapFile = new File(tempDirPath);
			// The map folder is deleted only when it resolves under the map root, exists and is a
			// directory. For example, a courseId of "../x" resolves outside the root and is
			// skipped.
			if (isInsideDir(new File(mapDirPath), mapFile) && mapFile.exists() && mapFile.isDirectory()) {
				FileService.singleton().deleteDir(tempDirPath);
			}
		}
		return returnCode;
	}
	
	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSqlValue(String value) {
		// Null passes through unchanged. For example, O'Neil becomes O''Neil.
		return (value == null) ? null : value.replace("'", "''");
	}
	
	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. Appending the
	 * separator keeps a sibling such as "map2" from matching the base "map", and the base
	 * directory itself does not count as inside. An IOException counts as outside.
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.startsWith(basePath + File.separator);
		} catch(IOException e) {
			SSLog.e(LOG_TAG, "isInsideDir()", e);
			return false;
		}
	}
	
	private void compitionSetBtnClick() {
		// Hands the button press to the page's script function "choiceFirstCourseCanStartGame"
		// with no argument.
		this.getThisView().callJavaScript("choiceFirstCourseCanStartGame", null);
	}
	
	/**
	 * Loads the user's non-deleted download rows once, then checks each server course against
	 * them. A course counts as downloaded when a row has the same id and a dataVersion at least
	 * the server's. For example, server version 5 with a local 4 gives "0", and a local 5 gives
	 * "1". The input objects are modified in place.
	 */
	private List<CourseData> checkCourseList(List<CourseData> courseList, String filterUpdateFlag) {
		List<CourseData> userCourseList = new ArrayList<CourseData>();
		DBDataUtil dbDataUtil = null;
		try {
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			List<UserCourseDownloadInfo> userDownloadCourseList = (List<UserCourseDownloadInfo>)dbDataUtil.getSqliteUtil().findDataList(
					ObjCStringFormat.stringWithFormat("select * from UserCourseDownloadInfo where userId = '%@' and delFlg = 0 order by courseId", 
							escapeSqlValue(LoginService.singleton().getCurrentLoginUser().getUserId())), 
					UserCourseDownloadInfo.class);
			for(int i = 0; i< courseList.size(); i++) {
				CourseData courseData = courseList.get(i);
				boolean isDownload = false;
				for(int k = 0; k< userDownloadCourseList.size(); k++) {
					UserCourseDownloadInfo downloadCourse = userDownloadCourseList.get(k);
					// Scans every row per course, so the cost grows with courses times rows. A
					// null course id from the server would throw here and fail the whole merge.
					if (courseData.getCourseId().equals(downloadCourse.getCourseId()) && courseData.getDataVersion() <= downloadCourse.getDataVersion()) {
						isDownload = true;
						break;
					}
				}
				courseData.setUpdateFlg(Integer.toString((isDownload) ? 1 : 0));
				// With filter "1" only courses flagged "0" are kept; any other filter value keeps
				// every course.
				if ("1".equals(filterUpdateFlag) && (!isDownload)) {
					userCourseList.add(courseData);
				} else if (!"1".equals(filterUpdateFlag)) {
					userCourseList.add(courseData);
				}
			}
		} catch(Throwable e) {
			SSLog.e(LOG_TAG, "checkCourseList()", e);
			// Rethrown unchecked so the search callers' catch posts "" rather than a partial list.
			throw new RuntimeException(e);
		} finally {
			if (null != dbDataUtil) { dbDataUtil.close(); }
		}
		return userCourseList;
	}

	/**
	 * Offers a batch update only when the fragment back stack holds at most one entry. On the
	 * positive button it calls the page's "updateAllNeedCourse" script function; the negative
	 * button does nothing.
	 */
	public void alertAllNeedUpdateCourse() { 
		if (this.getThisView().getActivity().getSupportFragmentManager().getBackStackEntryCount()<=1) {
			this.getThisView().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getThisView().getActivity());
						AlertDialog alert = alertBuilder.create();
						alert.setTitle("");
						alert.setMessage("是否批量更新球场数据？");
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
					        public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
					    			getThisView().callJavaScript("updateAllNeedCourse", null);
					    		}
					        }
					    };
					    alert.setButton(DialogInterface.BUTTON_POSITIVE, "是", listener);
					    alert.setButton(DialogInterface.BUTTON_NEGATIVE, "否", listener);
			    		alert.show();
					} catch(Throwable e) { }
				}
			});
		}
	}
	
}
