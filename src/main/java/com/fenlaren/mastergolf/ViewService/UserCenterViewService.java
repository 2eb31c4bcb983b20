/*
 * Backs the user-center web page: the page calls its public methods, and these either start
 * activities or push web view controllers on the UI thread, or run web-service queries on the data
 * service's query queue and return the result by posting a notification the page listens for. When
 * the page loads, it asks the update agent for a newer version. If the reported version differs
 * from the installed one, it offers to download the package, checks that the package's signatures
 * match the installed app, and hands it to the installer. Each time the page appears, it rebuilds
 * the settings button in the title bar. Once the page has called setPageLoadFinished, each
 * appearance also re-queries whether the user has a competition to resume.
 */
package com.fenlaren.mastergolf.ViewService;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.BuickAdActivity;
import com.fenlaren.mastergolf.CoachTabBarViewController;
import com.fenlaren.mastergolf.CollectTabBarViewController;
import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.CourseTabBarViewController;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.RankViewController;
import com.fenlaren.mastergolf.UserTabBarViewController;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.service.MyAppService;
import com.fenlaren.mastergolf.service.SaveMyAppInfoService;
import com.fenlaren.mastergolf.service.ScoringCardAdManagerService;
import com.fenlaren.mastergolf.util.FloatingMsg;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.util.URLStringEncoder;
import com.salama.android.util.http.HttpClientUtil;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Holds three pieces of state: the settings button, a flag set to "1" once an update has been
 * found, and the page-loaded flag that gates the competition query on each appearance.
 */
public class UserCenterViewService extends CommonViewService {

	//日志标签
	private static final String LOG_TAG = UserCenterViewService.class.getSimpleName();
	
	//设置按钮
	private Button _right;
	
	//更新标志
	private String _updateFlg;
	
	//页面载入标志
	private boolean isPageLoadFinished;
	
	@Override
	public void viewDidAppear() {
		
		super.viewDidAppear();
		
		// Stays false until the page calls setPageLoadFinished, so the competition query is
		// skipped until then; after that, every return to this page refreshes the
		// resume-competition state.
		if(isPageLoadFinished){
		
			this.judgeCompitionResumeOrNew();
			
		}
		
		// The button is created anew on every appearance and installed as the title bar's right
		// view, and the navigation bar is made visible, all on the UI thread because this method
		// may be called from elsewhere.
		this.getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				_right = NavigationBarLayoutHelper.createRightButton(getThisView().getActivity(), 
						getThisView().getActivity().getResources().getDrawable(R.drawable.btn_setting_2x));
				_naviBarHelper.setRightView(((CommonWebViewController) getThisView()).getTitleBarLayout(), _right);
				((CommonWebViewController) getThisView()).setNavigationBarHidden(false);
				
				_right.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Opens the settings page; infoBtnClick posts its own work to the UI
						// thread, so calling it from this listener is harmless.
						infoBtnClick();
						
					}
				});
			}
		});
		
		// An analytics event is recorded on every appearance, not only the first.
		MobclickAgent.onEvent(this.getThisView().getActivity(), "F_userCenter_Show");
	
	}
	
	@Override
	public void viewDidLoad() {
	
		super.viewDidLoad();
		
		// _updateFlg only becomes "1" inside the listener after an update is reported, so later
		// loads on the same instance skip the check and do not offer the same update twice.
		if(!"1".equals(_updateFlg)) {
			//版本升级
			UmengUpdateAgent.update(this.getThisView().getActivity());	
			// Automatic popup is turned off so that only this class's own dialog is shown, through
			// the listener below.
			UmengUpdateAgent.setUpdateAutoPopup(false);
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
		           @Override
		            public void onUpdateReturned(int updateStatus,
		                    UpdateResponse updateInfo) {
		                switch (updateStatus) {
		                // Only status 0 is handled; every other status leaves the flag unset, so
		                // the next load checks again.
		                case 0: // has update
		                	_updateFlg = "1";
		                	UserCenterViewService.this.showDialogAlert(updateInfo.version);
		                	break;
		               
		                }
		            }
		        });
		}
		
		
		
	}

	//弹出消息框
	private void showDialogAlert(final String updateVersion) {
		
		final String curVersion = MyAppService.getCurrentPackageVersion();
		// Versions are compared as plain strings: "2.1" against "2.1" shows nothing, while "2.1"
		// against "2.10" still prompts.
		if(!curVersion.equals(updateVersion)) {
			this.getThisView().getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					try {
						AlertDialog.Builder alertBuilder = new AlertDialog.Builder(
								UserCenterViewService.this.getThisView().getActivity());
						// The dialog is created before its buttons are set, so setButton is used
						// on the dialog itself rather than on the builder.
						AlertDialog alert =	alertBuilder.create();	
						alert.setTitle("");
						alert.setMessage("检查到新版本"+updateVersion+"，您的当前版本是"+curVersion+", 是否要下载更新");
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the negative button, whose label asks to update now, starts
								// the download; the positive "later" button shares the listener
								// but just dismisses the dialog.
								if(which == DialogInterface.BUTTON_NEGATIVE) {
									downloadNewVersion();
									
								}
							}
						};
						alert.setButton(DialogInterface.BUTTON_POSITIVE, "稍后再说", listener);
						alert.setButton(DialogInterface.BUTTON_NEGATIVE, "立即去更新", listener);
						alert.show();
					} catch (Throwable e) {
						// Any failure while building or showing the dialog is logged, and the
						// update offer is dropped for this load.
						SSLog.e(LOG_TAG, "", e);
					}
				}
			});
		}
		
	}
	
	//下载新版本
	private void downloadNewVersion() {
		
		// The %@ placeholder is filled with the fixed package file name to build the download
		// address.
		final String url = ObjCStringFormat.stringWithFormat(
				"http://files.fairway-app.example/%@", "MasterGolf.apk"); 
		
		// The package goes into a download folder on external storage; mkdir creates only that one
		// level if it is missing.
		String saveToPath = Environment.getExternalStorageDirectory()+ File.separator + "download";
		
		// The "download started" message is posted to the UI thread before the download is queued,
		// so it shows while the transfer runs in the background.
		this.getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				FloatingMsg msg = new FloatingMsg(UserCenterViewService.this.getThisView().getActivity(),
						"开始下载",
						FloatingMsg.FloatingMsgAnimationType.FloatingMsgAnimationTypeMoveDownFromTop);
				msg.setYOffset(100);
				msg.showFor(5);
			}
		});
		
		File file = new File(saveToPath);    
		if(!file.exists()){    
			file.mkdir();    
		}  
		
		
		// The package name is fixed, so each download overwrites the previous file at the same
		// path.
		final String saveToPathTmp = saveToPath + File.separator + "MasterGolf.apk";

		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
	
					// The download reports success as a boolean; false is turned into an exception
					// so it reaches the same failure message as network errors.
					boolean returnValue = HttpClientUtil.doGetMethodDownloadWithEncodedUrl(url, saveToPathTmp);
					if(returnValue) {
						// The archive is only handed to the installer after the signature check; a
						// mismatched file is deleted first, so a rejected package does not stay on
						// storage.
						if(!hasSameSignatureAsInstalledApp(saveToPathTmp)) {
							new File(saveToPathTmp).delete();
							throw new IllegalStateException("Downloaded package is not signed like the installed app");
						}
						// The installer is opened with a file URI and the package-archive MIME
						// type, and then this activity is finished.
						Intent intent = new Intent();
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setAction(android.content.Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(new File(saveToPathTmp)), "application/vnd.android.package-archive");
						UserCenterViewService.this.getThisView().getActivity().startActivity(intent); 
						UserCenterViewService.this.getThisView().getActivity().finish();
					} else {
						throw new IllegalStateException("Download of new version failed");
					}
				} catch (Exception e) {
					// Any failure, including both exceptions thrown above, is logged and shown to
					// the user as a request to download again.
					SSLog.e(LOG_TAG, "downloadNewVersion()", e);
					UserCenterViewService.this.getThisView().getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							FloatingMsg msg = new FloatingMsg(UserCenterViewService.this.getThisView().getActivity(),
									"下载失败!请重新下载",
									FloatingMsg.FloatingMsgAnimationType.FloatingMsgAnimationTypeMoveDownFromTop);
							msg.setYOffset(100);
							msg.showFor(5);
						}
					});					
				}
			}
		});	
		
		
		
	
	}
	
	//校验安装包签名与当前应用一致
	private boolean hasSameSignatureAsInstalledApp(String apkPath) {
		try {
			// Accepts the archive only if it declares this app's package name and carries the same
			// set of signatures as the installed copy.
			PackageManager pm = getThisView().getActivity().getPackageManager();
			String packageName = getThisView().getActivity().getPackageName();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
			// An unreadable archive, one with no signatures, or one for another package is
			// rejected before the installed package is looked up.
			if(archiveInfo == null || archiveInfo.signatures == null
					|| archiveInfo.signatures.length == 0 || !packageName.equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo installedInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if(installedInfo.signatures == null || installedInfo.signatures.length == 0) {
				return false;
			}
			// Comparing sets ignores order and duplicates: installed {A, B} matches archive {B,
			// A}, but {A} does not match {A, B}.
			return new HashSet<Signature>(Arrays.asList(installedInfo.signatures)).equals(
					new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			// A failed lookup of the installed package counts as a mismatch rather than an error.
			return false;
		}
	}
	
	//跳转到选择教练页面
	public void gotoCoachView() {
		// Starts the coach tab activity with no extras, so it opens on its default tab.
		this.getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(UserCenterViewService.this.getThisView().getActivity(), CoachTabBarViewController.class);
				UserCenterViewService.this.getThisView().getActivity().startActivity(intent);
				
			}
		});
	}
	
	//跳转到找球场页面
	public void gotoCourseView() {
		// Starts the course-finding tab activity with no extras.
		this.getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(UserCenterViewService.this.getThisView().getActivity(), CourseTabBarViewController.class);
				UserCenterViewService.this.getThisView().getActivity().startActivity(intent);
				
			}
		});
	}
	
	//跳转到用户信息页面
	public void gotoUserInfoView() {
		
		// The registerFlag extra is passed as an empty string; the club-bag method below sends the
		// same extra to the same activity.
		this.getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(UserCenterViewService.this.getThisView().getActivity(),UserTabBarViewController.class);
				intent.putExtra("registerFlag", "");
				UserCenterViewService.this.getThisView().getActivity().startActivity(intent);
				
			}
		});
		
	}
	
	//跳转到我的收藏
	public void gotoUserCollectView() {
		
		// Starts the collection tab activity with no extras.
		this.getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(UserCenterViewService.this.getThisView().getActivity(), CollectTabBarViewController.class);
				UserCenterViewService.this.getThisView().getActivity().startActivity(intent);
				
			}
		});
		
	}
	
	//跳转到我的订单
	public void gotoUserOrderListView() {
		
		// Reuses the coach tab activity and selects its order list through the tabIndex extra "2",
		// which is passed as a string, not an int.
		this.getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(UserCenterViewService.this.getThisView().getActivity(),
						CoachTabBarViewController.class);
				intent.putExtra("tabIndex", "2");
				UserCenterViewService.this.getThisView().getActivity().startActivity(intent);
				
			}
		});
		
	}
	
	//跳转到我的球包
	public void gotoUserClubBagView() {
		
		// Opens the same user tab activity as gotoUserInfoView, but with tabIndex "1" to select
		// the club-bag tab.
		this.getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(UserCenterViewService.this.getThisView().getActivity(),
						UserTabBarViewController.class);
				intent.putExtra("registerFlag", "");
				intent.putExtra("tabIndex", "1");
				UserCenterViewService.this.getThisView().getActivity().startActivity(intent);
				
			}
		});
		
	}
	
	//设置
	public void infoBtnClick() {
		// Pushes a new web view controller that loads the local settings page and is bound by name
		// to UserInfoViewService, with a localized title.
		this.getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(UserInfoViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("UserInfo.title"));
				vc.setLocalPage("userInfo.html");
				((CommonWebViewController) getThisView()).pushPageView(vc, true);
			}
		});
	
	}
	
	//查找广告
	public void searchAdPicture(final String cityName,final String notification) {
		
		// Queries ads of type "2" for the given city; the returned XML is posted under the
		// caller's notification name, and on any failure an empty string is posted instead, so the
		// page always receives one answer.
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					String adPictureXml = SalamaAppService.singleton().getDataService()
										.getWebService().doGet(
												"http://ws.fairway-app.example/golfWS/cloudDataService.do",
												ServiceSupportUtil.newList(
														"serviceType", 
														"serviceMethod",
														"adType",
														"cityName"),
												ServiceSupportUtil.newList(
														"com.being.golf.ws.service.AdPictureService",
														"searchAdPictureByCityName",
														"2",
														cityName));
					
					SalamaAppService.singleton().getDataService().postNotification(notification, adPictureXml);
					
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "searchAdPicture()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
				
				
				
			}
		});
	}
	
	//查找别克广告
	public void searchBuickAdPicture(final String notification) {

		// Same pattern as the city search but with ad type "1" and no city parameter; failures
		// also post an empty string.
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					String adPictureXml = SalamaAppService.singleton().getDataService()
										.getWebService().doGet(
												"http://ws.fairway-app.example/golfWS/cloudDataService.do",
												ServiceSupportUtil.newList(
														"serviceType", 
														"serviceMethod",
														"adType"),
												ServiceSupportUtil.newList(
														"com.being.golf.ws.service.BuickAdPictureService",
														"searchBuickAdPicture",
														"1"));
					
					SalamaAppService.singleton().getDataService().postNotification(notification, adPictureXml);
					
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "searchBuickAdPicture()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
				
				
				
			}
		});
	}
	
	//跳转到官网
	public void gotoIosUpdateUrl() {
		
		// Opens the app's website in an external browser through a plain VIEW intent.
		this.getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent();      
				intent.setAction("android.intent.action.VIEW"); 
				Uri content_url = Uri.parse("http://www.fairway-app.example");   
				intent.setData(content_url);  
				getThisView().getActivity().startActivity(intent);  
				
			}
		});
		
	}
	
	//更新城市信息
	public void updateCityInfo(String cityCd,String cityName) {
		
		try {
			
			
			// The city is saved only when cityName is non-null and cityCd is not empty (a null
			// cityCd also passes this test); the ad download below runs in every case, even with a
			// null cityName.
			if(cityName != null && !"".equals(cityCd)) {
				(SaveMyAppInfoService.singleton()).updateLocationCityInfoToExtra1And2(cityCd,cityName);
			}			
			ScoringCardAdManagerService.singleton().downloadAdInfo(cityName);
			
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "", e);
		}
		
	}
	
	//判断赛事继续还是开始新赛事
	public void judgeCompitionResumeOrNew() {
		
		// Looks up the current user's competition by user id; if no login user is available, the
		// resulting exception ends in the same empty notification as "no competition".
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					String compitionId = SalamaAppService.singleton().getDataService()
										.getWebService().doGet(
												"http://ws.fairway-app.example/golfWS/cloudDataService.do",
												ServiceSupportUtil.newList(
														"serviceType", 
														"serviceMethod",
														"currentUserId"),
												ServiceSupportUtil.newList(
														"com.being.golf.ws.service.CompitionService",
														"findCompitionByCurrentUserId",
														LoginService.singleton().getCurrentLoginUser().getUserId()));
					
					// The page gets one fixed notification name either way: an empty string means
					// no competition to resume, and otherwise the competition id is sent.
					if(StringUtil.isNullOrEmpty(compitionId)) {
						// 如果查询不到继续的赛事，则初始化继续赛事按钮显示不可用
						SalamaAppService.singleton().getDataService().postNotification(
								"userCenter.reloadCompition.999999999", "");
					} else {
						SalamaAppService.singleton().getDataService().postNotification(
								"userCenter.reloadCompition.999999999", compitionId);
					}
					
					
					
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "judgeCompitionResumeOrNew()", e);
					SalamaAppService.singleton().getDataService().postNotification(
						"userCenter.reloadCompition.999999999", "");
				}
				
				
			}
		});
		
	}
	
	//设置页面载入标志
	public void setPageLoadFinished() {
		// Unlocks the competition query in viewDidAppear; nothing resets this flag afterwards.
		this.isPageLoadFinished = true;
		
	}
	
	//恢复赛事
	public void gotoResumeCompition(final String compitionId,final String notification) {
		
		// The detail query only confirms that the competition exists; its XML is not passed on,
		// and the settings page receives just the id plus directStart "1".
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					String compitionDetailXml = SalamaAppService.singleton().getDataService()
										.getWebService().doGet(
												"http://ws.fairway-app.example/golfWS/cloudDataService.do",
												ServiceSupportUtil.newList(
														"serviceType", 
														"serviceMethod",
														"compitionId"),
												ServiceSupportUtil.newList(
														"com.being.golf.ws.service.CompitionService",
														"findCompitionByCompitionId",
														compitionId));
					
					// An empty result or an exception posts an empty string to the caller's
					// notification, so the page can stop waiting without a page push.
					if(StringUtil.isNullOrEmpty(compitionDetailXml)) {
						SalamaAppService.singleton().getDataService().postNotification(
								notification, "");
					} else {
						
						//转入赛事设置页面
						getThisView().getActivity().runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								((CommonWebViewController) getThisView()).stopWaitingSpinnerAnimating();
								// The waiting spinner is stopped on the UI thread just before the
								// competition settings page is pushed.
								CommonWebViewController vc = new CommonWebViewController(CompitionSettingViewService.class.getSimpleName());
								vc.setLocalPage("compitionSetting.html");
								vc.setTitle(SalamaAppService.singleton().getTextByKey("CompitionSetting.title"));
								vc.setTransitionParam(compitionId, "compitionId");
								vc.setTransitionParam("1", "directStart");
								((CommonWebViewController) getThisView()).pushPageView(vc, true);
								
							}
						});
						
					}
					
				} catch (Throwable e) {
					
					SSLog.e(LOG_TAG, "gotoResumeCompition()", e);
					SalamaAppService.singleton().getDataService().postNotification(
							notification, "");
				}
				
				
			}
		});
		
	}
	
	//跳转到广告链接
	public void gotoAdWebsite(final String linkUrl) {
		
		// The auth ticket is sent only while the login is unexpired; otherwise the stat request
		// carries an empty ticket.
		String authTicketTmp = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()) {
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		
		final String authTicket = authTicketTmp;
		// The stat call gets the encoded link as its page value, while the browser below opens the
		// raw linkUrl.
		final String encodeUrl = URLStringEncoder.encodeURLString(linkUrl);
		//保存阅览信息
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The stat request and the browser launch are queued independently, so the
					// browser opens even if the stat call fails, and their order is not fixed.
					SalamaAppService.singleton().getDataService()
										.getWebService().doGet(
												"http://ws.fairway-app.example/golfWS/cloudDataService.do",
												ServiceSupportUtil.newList(
														"serviceType", 
														"serviceMethod",
														"authTicket",
														"page"),
												ServiceSupportUtil.newList(
														"com.being.golf.ws.service.BuickStatService",
														"doStatTask",
														authTicket,
														encodeUrl));
					
					
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "gotoAdWebsite()", e);
				}	
				
			}
		});
		
		this.getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = new Intent();      
				intent.setAction("android.intent.action.VIEW"); 
				Uri content_url = Uri.parse(linkUrl);   
				intent.setData(content_url);  
				UserCenterViewService.this.getThisView().getActivity().startActivity(intent);  
				
			}
		});
		
	}
	
	//打开排行榜
	public void openRank() {
		
		// An expired or missing login leaves the ticket empty, and the rank page is then requested
		// with an empty authTicket value.
		String authTicketTmp = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()) {
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		
		final String authTicket = authTicketTmp;
		
		this.getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				RankViewController rankView = new RankViewController();
				String pageUrl = ObjCStringFormat.stringWithFormat(
						"http://ws.fairway-app.example/golfWS/userRank.html?authTicket=%@",authTicket);
				// The rank page is remote, not a local asset, and is pushed onto this view's
				// navigation stack.
				rankView.setOpenPage(pageUrl);
				rankView.setLocal(false);
				rankView.setNeedPush(true);
				((CommonWebViewController) getThisView()).pushPageView(rankView, true);
				
			}
		});
		
	}
	
	//跳转到别克专属页面
	public void gotoBuickAdWebsite(final String linkUrl) {
		
		// The user id is empty unless the login is unexpired, so logged-out users get "userId="
		// with no value.
		String userId = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()) {
			userId = LoginService.singleton().getCurrentLoginUser().getUserId();
		}
		
		String pageUrlTmp ;
		
		// A "?" after the first character means the link already has a query string: "a.html?x=1"
		// becomes "a.html?x=1&userId=42", while "a.html" becomes "a.html?userId=42"; a "?" at
		// position 0 takes the second branch.
		if(linkUrl.indexOf("?") > 0) {
			pageUrlTmp = ObjCStringFormat.stringWithFormat("%@&userId=%@",linkUrl,userId);
		} else {
			pageUrlTmp = ObjCStringFormat.stringWithFormat("%@?userId=%@",linkUrl,userId);
		}
		
		// A query string always exists by this point, so the timestamp is joined with "&", giving
		// each request a distinct URL.
		pageUrlTmp = pageUrlTmp + "&timeStamp=" + System.currentTimeMillis();
		
		final String pageUrl = pageUrlTmp;
		
		this.getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {

				Intent intent = new Intent();
				// The finished URL is handed to the ad activity through the pageUrl extra rather
				// than opened in an external browser.
				intent.setClass(UserCenterViewService.this.getThisView().getActivity(), BuickAdActivity.class);
				intent.putExtra("pageUrl", pageUrl);
				UserCenterViewService.this.getThisView().getActivity().startActivity(intent);
				
			}
		});
		
	}
	
}
