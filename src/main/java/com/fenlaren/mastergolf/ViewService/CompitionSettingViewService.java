package com.fenlaren.mastergolf.ViewService;

import FenriRo.XmlSerializer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.DatabaseUtils;
import android.support.v4.content.LocalBroadcastManager;

import com.fenlaren.mastergolf.AppPointPurchaseActivity;
import com.fenlaren.mastergolf.CameraAlbumPickerActivity;
import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.GameOverAnalysisActivity;
import com.fenlaren.mastergolf.MapView.GolfMatchScene;
import com.fenlaren.mastergolf.MapView.GolfMatchSceneViewController;
import com.fenlaren.mastergolf.MapView.MapCompetitionManager;
import com.fenlaren.mastergolf.MapView.data.MapCompetitionStartGameData;
import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.ScoringCardActivity;
import com.fenlaren.mastergolf.SelectCourseTabBarViewController;
import com.fenlaren.mastergolf.data.DB.LoginUser;
import com.fenlaren.mastergolf.data.Sync.SyncCard;
import com.fenlaren.mastergolf.data.Sync.SyncCardDetail;
import com.fenlaren.mastergolf.data.Sync.SyncCompitionRecord;
import com.fenlaren.mastergolf.data.View.OptionData;
import com.fenlaren.mastergolf.data.View.SelectedPlayerData;
import com.fenlaren.mastergolf.service.CourseDownloadContainerService;
import com.fenlaren.mastergolf.service.CourseDownloadProgressManagerService;
import com.fenlaren.mastergolf.service.GroupPhotoService;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.service.SyncCardDataService;
import com.fenlaren.mastergolf.util.ActionSheet;
import com.fenlaren.mastergolf.util.ActionSheetDelegate;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.util.http.HttpClientUtil;
import com.salama.android.util.http.MultiPartFile;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.salama.android.webviewutil.CommonWebViewController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CompitionSettingViewService extends CommonViewService{
	
	/**
	 * Receives the choice from the sheet built in takePhotos. Index 0 opens the picker in camera
	 * mode and index 1 in album mode, and the choice is recorded in _isFromCamera so
	 * imagePickerHelper knows whether to copy the shot into the album.
	 */
	private class CompitionSettingActionSheetDelegate implements ActionSheetDelegate{
		
		@Override
		public void didDismissWithButtonIndex(ActionSheet actionSheet,
				Integer buttonIndex) {
			
			//-1为取消
			if(buttonIndex!=-1){
			
			if(buttonIndex==0){
				//拍照
		        _isFromCamera = true;
		        
				getThisView().getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							
	    					// Both branches hand the picker this service's select and cancel
	    					// action names, so its result comes back as a local broadcast that
	    					// CompitionSettingReceiver handles.
	    					Intent intent=new Intent(getThisView().getActivity(),CameraAlbumPickerActivity.class);
	    					intent.putExtra("pickerSourceType", 0);
	    					intent.putExtra("activityOpenTime", System.currentTimeMillis());
	    					intent.putExtra("notificationNameForDidSelect", NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
	    					intent.putExtra("notificationNameForDidCancel", NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
	    					
	    					getThisView().getActivity().startActivity(intent);
						} catch (Throwable e) {
							SSLog.e(LOG_TAG, "didDismissWithButtonIndex()",e);
						}
					}
				});
				
			}else if(buttonIndex==1){
				//从相册选择
		        _isFromCamera = false;
		        
				getThisView().getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							
	    					Intent intent=new Intent(getThisView().getActivity(),CameraAlbumPickerActivity.class);
	    					intent.putExtra("pickerSourceType", 1);
	    					intent.putExtra("activityOpenTime", System.currentTimeMillis());
	    					intent.putExtra("notificationNameForDidSelect", NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
	    					intent.putExtra("notificationNameForDidCancel", NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);


	    					getThisView().getActivity().startActivity(intent);
						} catch (Throwable e) {
							SSLog.e(LOG_TAG, "didDismissWithButtonIndex()",e);
						}
					}
				});
				
			}
			
			}
			
			// Runs for every index, cancel included, so the orientation locked by takePhotos is
			// released whenever the sheet closes.
			getThisView().getActivity().setRequestedOrientation(_originalOrientation);
			
		}
		
	}
	
	
	/**
	 * Handles the four actions registered in viewDidLoad; payloads are unwrapped with
	 * MyApplication.getWrappedDataFromLocalBroadcast under the key "result".
	 */
	private class CompitionSettingReceiver extends BroadcastReceiver{
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
            if(intent.getAction().equals(NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT)){
               	
            	// Path of the picked image, passed to imagePickerHelper, which saves and uploads
            	// it and then calls onEndCompition.
            	String imageFilePath=(String)MyApplication.singleton().getWrappedDataFromLocalBroadcast(intent, "result");
            	imagePickerHelper(imageFilePath);
            
            }else if(intent.getAction().equals(NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL)){
               	 
           	 	// On cancel the page still receives onEndCompition, the same callback
           	 	// imagePickerHelper makes after an upload, so the page moves on whether or not a
           	 	// photo was chosen.
           	 	getThisView().getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							getThisView().callJavaScript("onEndCompition", null);
						} catch (Throwable e) {
							SSLog.e(CompitionSettingReceiver.class.getSimpleName(), "onReceive()", e);
						}
					}
				});
            	
            }else if(intent.getAction().equals(NOTIFICATION_FOR_GAMEOVERANALYSIS)){
            	
            	// The game-over analysis screen has closed, so the whole page stack is popped back
            	// to its root.
            	getThisView().popToRoot();
            	
            }else if(intent.getAction().equals(NOTIFICATION_FOR_SCORINGCARD)){
            	
				// The scoring card reports a Boolean; true asks the setting page to re-query the
				// competition state, while false opens the analysis only if this page is not
				// hidden.
				boolean nextRound=(Boolean)MyApplication.singleton().getWrappedDataFromLocalBroadcast(intent, "result");
				
				if(nextRound){
				   SalamaAppService.singleton().getDataService().postNotification("compitionSetting.searchCompitionState", null);
				}else if(!getThisView().isHidden()){
					//比赛分析只由最上面的页面打开（地图之下的设置页面、设置页面之下的选择比赛页面不打开）
					
					getThisView().getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
							
								// The id comes from the game data that startGame stored through
								// initStartGameData, so this path relies on a game having been
								// started.
								String compitionId=MapCompetitionManager.singleton().getCurrentStartGameData().getCompition().getCompitionId();
								gotoGameOverAnalysis(compitionId);
							
							} catch (Throwable e) {
								SSLog.e(LOG_TAG, "", e);
							}
						}
					});
					
				}

            }
			
		}
		
	}
	
	
	private static final String LOG_TAG = "CompitionSettingViewService";
	
	
	/**
	 * Written by the action sheet delegate (true for camera, false for album) and read later on
	 * the query queue by imagePickerHelper.
	 */
	private boolean _isFromCamera;
	
	/**
	 * Orientation requested before takePhotos locked it to SCREEN_ORIENTATION_NOSENSOR; restored
	 * when the sheet is dismissed or the activity is destroyed.
	 */
	private int _originalOrientation;
	
	/**
	 * Replaced by a new instance on every takePhotos call.
	 */
	private CompitionSettingActionSheetDelegate _actionSheetDelegate;
	
	/**
	 * Given to ScoringCardActivity as its notificationName; the Boolean it reports arrives in
	 * CompitionSettingReceiver under this action.
	 */
	private final String NOTIFICATION_FOR_SCORINGCARD="CompitionSettingViewService.scoringCardDidClose";
	
	/**
	 * Given to GameOverAnalysisActivity as its notificationName; the receiver answers this action
	 * with popToRoot.
	 */
	private final String NOTIFICATION_FOR_GAMEOVERANALYSIS="CompitionSettingViewService.gameOverAnalysisDidClose";;
	
	/**
	 * This action and the cancel action below are passed to CameraAlbumPickerActivity, which
	 * reports the selected path or a cancel under them.
	 */
	private final String NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT="CompitionSettingViewService.notificationNameForDidSelect";
	
	private final String NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL="CompitionSettingViewService.notificationNameForDidCancel";
	
	/**
	 * Guard for end requests (state "4") in updateCompitionAndPlayerStates. It is cleared when
	 * such a request is sent and set back only if the reply is empty, so after a successful end,
	 * later "4" requests on this instance return without posting anything.
	 */
	private boolean _endCompition=true;
	
	
	/**
	 * 检查下载球场ID
	 */
	private String checkDownloadCourseId;
	
	
    /**
     * Set by startGame before it queues work and cleared once it has navigated or failed; while
     * true, further startGame calls return without queuing work or posting a notification.
     */
    private boolean _isLoading;
    

    

	/**
	 * Holds the course id last passed to checkCourseDownload; alertClick and checkAppPoint read it
	 * when the user answers a dialog, so a newer check changes which course an open dialog acts
	 * on.
	 */
	public String getCheckDownloadCourseId() {
		return checkDownloadCourseId;
	}


	public void setCheckDownloadCourseId(String checkDownloadCourseId) {
		this.checkDownloadCourseId = checkDownloadCourseId;
	}
	
	
    /**
     * The one receiver instance registered in viewDidLoad; unregisterReceiver in viewDidUnload
     * needs this same object to remove it.
     */
    private CompitionSettingReceiver _broadcastReceiver=null;

	
	@Override
	public void viewDidAppear() {
		
		super.viewDidAppear();
		
	}
	
	
	@Override
	public void viewDidLoad() {
		
		super.viewDidLoad();
		
		//初始化接收器
        IntentFilter localBroadcastIntentFilter=new IntentFilter();
		
        localBroadcastIntentFilter.addAction(NOTIFICATION_FOR_SCORINGCARD);		
        localBroadcastIntentFilter.addAction(NOTIFICATION_FOR_GAMEOVERANALYSIS);
        localBroadcastIntentFilter.addAction(NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
        localBroadcastIntentFilter.addAction(NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
		
		_broadcastReceiver=new CompitionSettingReceiver();
		
		LocalBroadcastManager.getInstance(getThisView().getActivity()).registerReceiver(_broadcastReceiver, localBroadcastIntentFilter);
		
	}
	
	
	@Override
	public void viewDidUnload() {
		
		super.viewDidUnload();

		// After this, picker, scoring-card and analysis results are no longer delivered to this
		// service.
		LocalBroadcastManager.getInstance(getThisView().getActivity()).unregisterReceiver(_broadcastReceiver);
		
	}
	
	
	public void startClearDirectStart(){
		
        // Consumes a one-shot flag: when the transition param "directStart" is "1", it is reset to
        // "0" so a later call finds it cleared, and listeners are sent the payload "0".
        String directStartFlag=getThisView().getTransitionParamByName("directStart");	
        if(directStartFlag!=null&&directStartFlag.equals("1")){
        	//将直接进入游戏的标识设置为否
        	getThisView().setTransitionParam("0", "directStart");
        	SalamaAppService.singleton().getDataService().postNotification("compitionSetting.notificationForClearDirectStart.999999", "0");
        }
		
	}
	
	
	public void gotoInviteListPage(){

		// Pushes compitionSearch.html, backed by CompitionSearchViewService, on the UI thread
		// because it changes the view stack; failures are only logged.
		getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {

					CommonWebViewController vc=new CommonWebViewController(CompitionSearchViewService.class.getSimpleName());
					vc.setTitle(SalamaAppService.singleton().getTextByKey("CompitionSearch.title"));
					vc.setLocalPage("compitionSearch.html");
					
					((CommonWebViewController)getThisView()).pushPageView(vc, true);	
					
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "gotoInviteListPage()",e);
				}
				
			}
		});
		
	}
	
	
	/**
	 * 显示对战配置页面
	 */
	public void gotoCompitionSettingPage(){
		
		getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					// The new page is backed by this same service class, so it can call every
					// method here.
					CommonWebViewController vc=new CommonWebViewController(CompitionSettingViewService.class.getSimpleName());
					vc.setTitle(SalamaAppService.singleton().getTextByKey("CompitionSetting.title"));
					vc.setLocalPage("compitionSetting.html");
					
					//传递球场ID
					String courseId=getThisView().getTransitionParamByName("courseId");
					// courseId is forwarded only when non-empty; otherwise the new page gets no
					// courseId param.
					if(!StringUtil.isNullOrEmpty(courseId)){
					vc.setTransitionParam(courseId,"courseId");
					}
					
					((CommonWebViewController)getThisView()).pushPageView(vc, true);	
					
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "gotoCompitionSettingPage()",e);
				}
				
			}
		});
		
	}
	
	
	/**
	 * 跳转页面到球场选择
	 * @param notification
	 */
	public void gotoCourseSettingPage(final String notification){
		
		getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					//球场选择画面
					Intent intent=new Intent();
					// Course selection opens as a separate activity, and this method posts nothing
					// back under the notification.
					intent.setClass(getThisView().getActivity(), SelectCourseTabBarViewController.class);
					getThisView().getActivity().startActivity(intent);
					
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "gotoCourseSettingPage()",e);
				}
				
			}
		});
	
	}
	
	
	/**
	 * 查询球场名称
	 * @param courseId
	 * @param notification
	 */
	public void getCourseInfoByCourseId(final String courseId,final String notification){
		
		// Runs on the query queue so the network call stays off the UI thread; the reply XML is
		// posted under the notification, or "" when the call threw or returned nothing.
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				
				String returnXml=null;
				
				try {
					
					returnXml=SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.cloudservice.example/appWS/cloudDataService.do", 
							ServiceSupportUtil.newList(
									"serviceType",
									"serviceMethod",
									"courseId"
							),
							ServiceSupportUtil.newList(
									"com.being.golf.ws.service.CourseService",
									"findCourseNameById2",
									courseId
							));
					
                } catch (Throwable e) {
                	SSLog.e(LOG_TAG, "getCourseInfoByCourseId()",e);
                }
			
				// The caller always gets exactly one notification, and an empty payload covers
				// both a failed call and an empty reply.
				if(StringUtil.isNullOrEmpty(returnXml)){
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
				}
				
			}
		});
		
		
	}
	
	
	/**
	 * 获取球场下面前两组排列
	 * @param courseId
	 * @param notification
	 */
	public void getOnlyTwoCourseSet(final String courseId,final String notification) {
		
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				
				String returnXml=null;
				
				try {
					
					// Same service method as searchCourseSetList, fixed to beginIndex "0" and
					// pageSize "2", so the reply holds at most the course's first two sets.
					returnXml=SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.cloudservice.example/appWS/cloudDataService.do", 
							ServiceSupportUtil.newList(
									"serviceType",
									"serviceMethod",
									"beginIndex",
									"pageSize",
									"courseId"
							),
							ServiceSupportUtil.newList(
									"com.being.golf.ws.service.CourseService",
									"searchCourseSetForChoose",
									"0",
									"2",
									courseId
							));
					
                } catch (Throwable e) {
                	SSLog.e(LOG_TAG, "getOnlyTwoCourseSet()",e);
                }
				
				if(StringUtil.isNullOrEmpty(returnXml)){
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
				}
				
			}
		});
		
	}
	
	
	/**
	 * 根据球场ID，跳转到xx球场的排列选择画面
	 * @param notification
	 * @param courseId
	 */
	public void gotoCourseSetChoicePage(final String notification,final String courseId) {
		
		getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					// The pushed setSearch.html page carries the caller's notification name and
					// courseId as transition params; searchCourseSetList reads courseId back from
					// them and afterSelectSet reads notificationName.
					CommonWebViewController vc=new CommonWebViewController(CompitionSettingViewService.class.getSimpleName());
					vc.setTitle(SalamaAppService.singleton().getTextByKey("SetSearch.title"));
					vc.setLocalPage("setSearch.html");
					vc.setTransitionParam(notification, "notificationName");
					vc.setTransitionParam(courseId, "courseId");
					
					((CommonWebViewController)getThisView()).pushPageView(vc, true);
					
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "gotoCourseSetChoicePage()",e);
				}
				
			}
		});
		
	}
	
	
	/**
	 * 查询排列列表
	 * @param notification
	 */
	public void searchCourseSetList(final int beginIndex,final int pageSize,final String notification) {
		
		// Read on the calling thread from this page's transition params, which
		// gotoCourseSetChoicePage fills in when it opens the page.
		String courseId=getThisView().getTransitionParamByName("courseId");
		
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				
				String returnXml=null;
				
				try {
					
					// Paging values are sent as decimal strings; the course id is taken from the
					// transition param, not from an argument.
					returnXml=SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.cloudservice.example/appWS/cloudDataService.do", 
							ServiceSupportUtil.newList(
									"serviceType",
									"serviceMethod",
									"beginIndex",
									"pageSize",
									"courseId"
							),
							ServiceSupportUtil.newList(
									"com.being.golf.ws.service.CourseService",
									"searchCourseSetForChoose",
									Integer.toString(beginIndex),
									Integer.toString(pageSize),
									courseId
							));
					
                } catch (Throwable e) {
                	SSLog.e(LOG_TAG, "searchCourseSetList()",e);
                }
				
				if(StringUtil.isNullOrEmpty(returnXml)){
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
				}
				
			}
		});
		
	}
	
	
	/**
	 * 添加自身到参加人员列表中
	 * @param notification
	 */
	public void addLoginUserIntoPlayerList(String notification){
		
		try{
			
		// Builds the player-list entry for the signed-in user, labelled "我" ("me") with state name
		// "准备比赛" ("preparing for the match") and player type and status "0", then serialises it to
		// XML and posts it on the calling thread. Any exception is logged and nothing is posted.
		SelectedPlayerData data=new SelectedPlayerData();
		data.setPlayerId(LoginService.singleton().getCurrentLoginUser().getUserId());
		data.setPlayerName("我");
		data.setPlayerType("0");
		data.setPlayerStatus("0");
		data.setStateName("准备比赛");
		
		String resultXml=XmlSerializer.objectToString(data, SelectedPlayerData.class);
		
		SalamaAppService.singleton().getDataService().postNotification(notification,resultXml);
		
		}catch(Throwable e){
			SSLog.e(LOG_TAG, "", e);
		}
		
	}
	
	
    public LoginUser getLoginUserInfo(){
    	// Hands the page the current login user from LoginService as it is.
    	return LoginService.singleton().getCurrentLoginUser();
    }
	
	
	/**
	 * 当选中排列完毕后用于反回上级选择的排列结果的webview调用
	 * @param setId
	 * @param setName
	 */
	public void afterSelectSet(String setId,String setName) {
		
		try{
		
		// Wraps the chosen set as an option (set id as value, set name as name), posts its XML
		// under the notificationName param given by gotoCourseSetChoicePage, and only then pops
		// this page.
		OptionData data=new OptionData();
		data.setValue(setId);
		data.setName(setName);
		
		String resultXml=XmlSerializer.objectToString(data, OptionData.class);
		
		String notification=getThisView().getTransitionParamByName("notificationName");
		
		SalamaAppService.singleton().getDataService().postNotification(notification,resultXml);
		
		//退出本画面
		getThisView().popSelf();
		
		}catch(Throwable e){
			SSLog.e(LOG_TAG, "", e);
		}
		
	}
	
	
	/**
	 * 跳转到对战人员选择
	 * @param addNotification
	 * @param removeNotification
	 * @param notificationForSearchCompitionPlayer
	 */
	public void gotoCompitionPlayerPage(final String addNotification,final String removeNotification,final String notificationForSearchCompitionPlayer,final String playerIdArrays,final String playerTypeArrays,final String playerStatusArrays,final String compitionId){
		
		getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					// Pushes playerSearch.html, backed by CompitionPlayerViewService. It hands
					// over the three notification names, with the search one renamed
					// reloadNotificationName, and the three parallel player strings; compitionId
					// is set only when it is non-null.
					CommonWebViewController vc=new CommonWebViewController(CompitionPlayerViewService.class.getSimpleName());
					vc.setTitle(SalamaAppService.singleton().getTextByKey("PlayerSearch.title"));
					vc.setLocalPage("playerSearch.html");
					vc.setTransitionParam(addNotification, "addNotificationName");
					vc.setTransitionParam(removeNotification, "removeNotificationName");
					vc.setTransitionParam(notificationForSearchCompitionPlayer, "reloadNotificationName");
					vc.setTransitionParam(playerIdArrays, "playerIdArrays");
					vc.setTransitionParam(playerTypeArrays, "playerTypeArrays");
					vc.setTransitionParam(playerStatusArrays,"playerStatusArrays");
					if(compitionId!=null){
						vc.setTransitionParam(compitionId, "compitionId");
					}
					
					((CommonWebViewController)getThisView()).pushPageView(vc, true);
					
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "gotoCompitionPlayerPage()",e);
				}
				
			}
		});
		
	}
	
	
	/**
	 * 添加对战
	 * @param compitionName
	 * @param courseId
	 * @param firstSetId
	 * @param secondSetId
	 * @param compitionType
	 * @param courseType
	 * @param compitionPlayerXml
	 * @param notification
	 */
	public void insertCompition(final String compitionName,final String courseId,final String firstSetId,final String secondSetId,final String compitionType, final String courseType,final String compitionPlayerXml,final String notification){
		
		// Logs every argument, including the full player XML, before the request is queued.
		SSLog.d("insertCompition()", ObjCStringFormat.stringWithFormat("compitionName:%@|courseId:%@|firstSetId:%@|secondSetId:%@|compitionType:%@|courseType:%@", compitionName,courseId,firstSetId,secondSetId,compitionType,courseType));
		SSLog.d("insertCompition()", ObjCStringFormat.stringWithFormat("compitionPlayerList:%@", compitionPlayerXml));
		
		// A null or empty competition name is sent as "", and any other value is sent as given.
		String compitionNameTmp=StringUtil.isNullOrEmpty(compitionName)?"":compitionName;
		
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				
				String returnXml=null;
				
				try {
					
					// insertCompition2 request; the current user id is read when the task runs on
					// the queue, not when it is queued.
					returnXml=SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.cloudservice.example/appWS/cloudDataService.do",
							ServiceSupportUtil.newList(
									"serviceType",
									"serviceMethod",
									"compitionName",
									"courseId",
									"courseType",
									"firstSetId",
									"secondSetId",
									"compitionType",
									"compitionPlayerXml",
									"currentUserId"
							),
							ServiceSupportUtil.newList(
									"com.being.golf.ws.service.CompitionService",
									"insertCompition2",
									compitionNameTmp,
									courseId,
									courseType,
									firstSetId,
									secondSetId,
									compitionType,
									compitionPlayerXml,
									LoginService.singleton().getCurrentLoginUser().getUserId()
							));

				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "insertCompition()",e);
				}
			
				if(StringUtil.isNullOrEmpty(returnXml)){
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
				}
				
			}
		});
		
	}
	
	
	/**
	 * 添加对战并且直接开始
	 * @param compitionName
	 * @param courseId
	 * @param firstSetId
	 * @param secondSetId
	 * @param compitionType
	 * @param courseType
	 * @param compitionPlayerXml
	 * @param notifyForCompitionError
	 * @param notifyForGameError
	 */
	public void directStartCompition(final String compitionName,final String courseId,final String firstSetId, final String secondSetId, final String compitionType, String courseType, final String compitionPlayerXml,final String notifyForCompitionError,final String notifyForGameError){
		
		// Chains three steps in one queued task. First directStartCompition2 creates the
		// competition, and its non-empty reply is used as the new competition id. Then that
		// competition's state is set to "3" for the current user, and finally startGame(0, id,
		// notifyForCompitionError) runs. An empty reply at either web step, or any exception,
		// posts "" to notifyForCompitionError.
		SSLog.d("directStartCompition()", ObjCStringFormat.stringWithFormat("compitionName:%@|courseId:%@|firstSetId:%@|secondSetId:%@|compitionType:%@|courseType:%@", compitionName,courseId,firstSetId,secondSetId,compitionType,courseType));
		SSLog.d("directStartCompition()", ObjCStringFormat.stringWithFormat("compitionPlayerList:%@", compitionPlayerXml));
		
		String compitionNameTmp=StringUtil.isNullOrEmpty(compitionName)?"":compitionName;
		
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					String compitionId=SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.cloudservice.example/appWS/cloudDataService.do",
							ServiceSupportUtil.newList(
									"serviceType",
									"serviceMethod",
									"compitionName",
									"courseId",
									"courseType",
									"firstSetId",
									"secondSetId",
									"compitionType",
									"compitionPlayerXml",
									"currentUserId"
							),
							ServiceSupportUtil.newList(
									"com.being.golf.ws.service.CompitionService",
									"directStartCompition2",
									compitionNameTmp,
									courseId,
									courseType,
									firstSetId,
									secondSetId,
									compitionType,
									compitionPlayerXml,
									LoginService.singleton().getCurrentLoginUser().getUserId()
							));
					
					
					if(StringUtil.isNullOrEmpty(compitionId)){
						SalamaAppService.singleton().getDataService().postNotification(notifyForCompitionError, "");
					}else{
						
						//转变状态为开始
						String resultXml=SalamaAppService.singleton().getDataService().getWebService().doGet(
								"http://ws.cloudservice.example/appWS/cloudDataService.do",
								ServiceSupportUtil.newList(
										"serviceType",
										"serviceMethod",
										"compitionId",
										"playerId",
										"state"
								),
								ServiceSupportUtil.newList(
										"com.being.golf.ws.service.CompitionService",
										"updateCompitionStates",
										compitionId,
										LoginService.singleton().getCurrentLoginUser().getUserId(),
										"3"
								));
						
						// Only a non-empty reply to the state change leads on; startGame is then
						// called from this worker thread, queues its own task and reports its own
						// failures to the same error notification.
						if(StringUtil.isNullOrEmpty(resultXml)){
							SalamaAppService.singleton().getDataService().postNotification(notifyForCompitionError, "");
						}else{
							//状态为开始之后，开始游戏准备
							startGame(0, compitionId, notifyForCompitionError);
						}
						
					}
					
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "directStartCompition()",e);
					SalamaAppService.singleton().getDataService().postNotification(notifyForCompitionError, "");
				}

				
			}
		});
		
		
	}
	
	
	/**
	 * 重新载入某对战
	 * @param compitionId
	 * @param notificationReloadCompition
	 */
	public void findCompition(final String compitionId,final String notificationReloadCompition){
		
		SSLog.d("findCompition()", ObjCStringFormat.stringWithFormat("compitionId:%@|notificationReloadCompition%@", compitionId,notificationReloadCompition));
		
		// Fetches one competition by id with findCompitionByCompitionId and posts its XML under
		// notificationReloadCompition, or "" on failure.
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {

				String returnXml=null;
				
				try {

					returnXml=SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.cloudservice.example/appWS/cloudDataService.do", 
							ServiceSupportUtil.newList(
									"serviceType",
									"serviceMethod",
									"compitionId"
							),
							ServiceSupportUtil.newList(
									"com.being.golf.ws.service.CompitionService",
									"findCompitionByCompitionId",
									compitionId
							));
					
                } catch (Throwable e) {
                	SSLog.e(LOG_TAG, "findCompition()",e);
                }
			
				if(StringUtil.isNullOrEmpty(returnXml)){
					SalamaAppService.singleton().getDataService().postNotification(notificationReloadCompition, "");
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notificationReloadCompition, returnXml);					
				}
				
			}
		});
		
	}
	
	
	/**
	 * 重新载入对战选手
	 * @param compitionId
	 * @param notificationReloadPlayer
	 */
	public void findCompitionPlayer(final String compitionId,final String notificationReloadPlayer){
		
		SSLog.d("findCompitionPlayer()", ObjCStringFormat.stringWithFormat("compitionId:%@|notificationReloadPlayer%@", compitionId,notificationReloadPlayer));
		
		// Fetches the competition's players with searchCompitionPlayer; the reply XML, or "", goes
		// to notificationReloadPlayer.
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {

				String returnXml=null;
				
				try {

					returnXml=SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.cloudservice.example/appWS/cloudDataService.do", 
							ServiceSupportUtil.newList(
									"serviceType",
									"serviceMethod",
									"compitionId"
							),
							ServiceSupportUtil.newList(
									"com.being.golf.ws.service.CompitionPlayerService",
									"searchCompitionPlayer",
									compitionId
							));
					
                } catch (Throwable e) {
                	SSLog.e(LOG_TAG, "findCompitionPlayer()",e);
                }
			
				if(StringUtil.isNullOrEmpty(returnXml)){
					SalamaAppService.singleton().getDataService().postNotification(notificationReloadPlayer, "");
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notificationReloadPlayer, returnXml);					
				}
				
			}
		});
		
	}
	
	
	/**
	 * 往一场尚未开始的对战中添加球员
	 * @param compitionId
	 * @param playerIdArrays
	 * @param playerTypeArrays
	 * @param notificationReloadPlayer
	 */
	public void addCompitionPlayers(final String compitionId,final String playerIdArrays,final String playerTypeArrays,final String notificationReloadPlayer){
		
		// The id and type strings are forwarded exactly as the page built them, together with the
		// current user id read when the task runs.
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				
				String returnXml=null;
				
				try {
					
					returnXml=SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.cloudservice.example/appWS/cloudDataService.do", 
							ServiceSupportUtil.newList(
									"serviceType",
									"serviceMethod",
									"compitionId",
									"playerIdArrays",
									"playerTypeArrays",
									"currentUserId"
							),
							ServiceSupportUtil.newList(
									"com.being.golf.ws.service.CompitionPlayerService",
									"insertCompitionPlayer",
									compitionId,
									playerIdArrays,
									playerTypeArrays,
									LoginService.singleton().getCurrentLoginUser().getUserId()
							));
					
                } catch (Throwable e) {
                	SSLog.e(LOG_TAG, "addCompitionPlayers()",e);
                }
				
				//如果无法成功添加
				if(StringUtil.isNullOrEmpty(returnXml)||returnXml.equals("0")){
					SalamaAppService.singleton().getDataService().postNotification(notificationReloadPlayer, "");
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notificationReloadPlayer, returnXml);					
				}
				
			}
			
		});
		
		
	}
	
	
	public void findCompitionState(final String compitionId,final String notificationReloadCompitionState){
		
		SSLog.d("findCompitionState()", ObjCStringFormat.stringWithFormat("compitionId:%@|notificationReloadCompitionState%@", compitionId,notificationReloadCompitionState));
		
		// Same request-and-post pattern for the competition's state, using
		// findCompitionStateByCompitionId.
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				
				String returnXml=null;
				
				try {
					
					returnXml=SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.cloudservice.example/appWS/cloudDataService.do", 
							ServiceSupportUtil.newList(
									"serviceType",
									"serviceMethod",
									"compitionId"
							),
							ServiceSupportUtil.newList(
									"com.being.golf.ws.service.CompitionService",
									"findCompitionStateByCompitionId",
									compitionId
							));
					
                } catch (Throwable e) {
                	SSLog.e(LOG_TAG, "findCompitionState()",e);
                }
				
				if(StringUtil.isNullOrEmpty(returnXml)){
					SalamaAppService.singleton().getDataService().postNotification(notificationReloadCompitionState, "");
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notificationReloadCompitionState, returnXml);					
				}
				
			}
		});
		
	}
	
	
	/**
	 * 从游戏中返回之后，回到开始状态页面
	 */
	public void reloadCompitionForGameBack(String notification){
		
		try{
		
			// Posts the id of the competition held by MapCompetitionManager on the calling thread;
			// if that lookup fails, the exception is logged and nothing is posted.
			String compitionId=MapCompetitionManager.singleton().getCurrentStartGameData().getCompition().getCompitionId();
			SalamaAppService.singleton().getDataService().postNotification(notification, compitionId);
			
		}catch(Throwable e){
			SSLog.e(LOG_TAG, "reloadCompitionForGameBack()",e);
		}
		
	}
	
	
	/**
	 * 更新邀请状态
	 * @param compitionId
	 * @param rejectFlag
	 * @param notificationReloadPlayer
	 */
	public void updateInviteStates(final String compitionId,final String rejectFlag,final String notificationReloadPlayer){
		
		// rejectFlag is parsed on the calling thread, so a non-numeric flag throws
		// NumberFormatException to the caller before anything is queued. "0" maps to state "2" and
		// any other number maps to "9"; for example, "1" sends "9".
		String stateTmp = Integer.parseInt(rejectFlag)==0?"2":"9";
		
		final String state=stateTmp;
		
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				
					String returnXml=null;
				
					try {
						
						returnXml=SalamaAppService.singleton().getDataService().getWebService().doGet(
								"http://ws.cloudservice.example/appWS/cloudDataService.do", 
								ServiceSupportUtil.newList(
										"serviceType",
										"serviceMethod",
										"compitionId",
										"playerId",
										"state"
								),
								ServiceSupportUtil.newList(
										"com.being.golf.ws.service.CompitionPlayerService",
										"updateCompitionPlayerStates",
										compitionId,
										LoginService.singleton().getCurrentLoginUser().getUserId(),
										state
								));
	                } catch (Throwable e) {
	                	SSLog.e(LOG_TAG, "updateInviteStates()",e);
	                }
					
					if(StringUtil.isNullOrEmpty(returnXml)){
						SalamaAppService.singleton().getDataService().postNotification(notificationReloadPlayer, "");
					}else{
						
						//如果接受比赛，返回查询结果，否则返回状态
						if(Integer.parseInt(rejectFlag)==0){
							SalamaAppService.singleton().getDataService().postNotification(notificationReloadPlayer, returnXml);	
						}else{
							SalamaAppService.singleton().getDataService().postNotification(notificationReloadPlayer, state);	
						}
						
					}
				
				}
		});
		
	}
	
	
	/**
	 * 被邀请的人员进行比赛中断
	 * @param compitionId
	 * @param state
	 * @param notificationForRejectStart
	 */
	public void updateRejectInvite(final String compitionId,final String state,final String notificationForRejectStart){
	
		// Sends rejectStart for the current user with the caller's state string unchanged; the
		// reply, or "", goes to notificationForRejectStart.
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
					    
				String returnXml=null;
				
				try {
					
					returnXml=SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.cloudservice.example/appWS/cloudDataService.do", 
							ServiceSupportUtil.newList(
									"serviceType",
									"serviceMethod",
									"compitionId",
									"playerId",
									"state"
							),
							ServiceSupportUtil.newList(
									"com.being.golf.ws.service.CompitionPlayerService",
									"rejectStart",
									compitionId,
									LoginService.singleton().getCurrentLoginUser().getUserId(),
									state
							));
					
                } catch (Throwable e) {
                	SSLog.e(LOG_TAG, "updateRejectInvite()",e);
                }
				
				if(StringUtil.isNullOrEmpty(returnXml)){
					SalamaAppService.singleton().getDataService().postNotification(notificationForRejectStart, "");
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notificationForRejectStart, returnXml);	
				}
				
			}
		});
		
	}
	
	
	/**
	 * 某对战以及对战中的球员状态进行更新
	 * @param compitionId
	 * @param state
	 * @param compitionCreateUserId
	 * @param notificationForGotoNextStep
	 */
	public void updateCompitionAndPlayerStates(final String compitionId,final String compitionCreateUserId,final String state,final String notificationForGotoNextStep){
		
		// Only the end state "4" goes through the _endCompition guard, and other states are always
		// sent. The guard is checked and cleared here on the calling thread but re-armed on the
		// worker thread.
		if(state.equals("4")){
			
			if(!_endCompition){
			    return;
		    }
			
			_endCompition=false;
			
		}
		
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				
				String returnXml=null;
				
				try {

					// The state change goes through MapCompetitionManager.updateCompitionState. A
					// non-empty reply counts as success, and the page then receives the state it
					// asked for in place of the reply.
					returnXml=MapCompetitionManager.singleton().updateCompitionState(compitionId, compitionCreateUserId, state);
					
                } catch (Throwable e) {
                	SSLog.e(LOG_TAG, "updateCompitionAndPlayerStates()",e);
                }

				if(StringUtil.isNullOrEmpty(returnXml)){
					// Re-arms the guard only after a failed end request, so the page can send "4"
					// again.
					if(state.equals("4")){
						_endCompition=true;
					}
					SalamaAppService.singleton().getDataService().postNotification(notificationForGotoNextStep, "");
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notificationForGotoNextStep, state);	
				}
				
			}
		});
		
	}
	
	
	/**
	 * 根据comptiionId下载游戏必需的所有数据，然后跳转到游戏结束画面或返回首页
	 * @param compitionId
	 */
	public void endCompition(String endFlag,final String compitionId){
		
		// For "4" (end), this competition's cards and records are first stored locally on the
		// query queue, and only after that returns is the analysis opened on the UI thread. For
		// "9" (interrupt) the stack is popped to root straight away on the calling thread.
		if(endFlag.equals("4")){
			
			//如果是结束
			SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
				
				@Override
				public void run() {
					
					//下载球员卡片数据和成绩数据到本地
					downloadDataByCompitionId(compitionId);
					
					getThisView().getActivity().runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							
							try {
								
								gotoGameOverAnalysis(compitionId);
								
							} catch (Throwable e) {
								SSLog.e(LOG_TAG, "", e);
							}
							
						}
					});
					
				}
			});
			
			
		}else if(endFlag.equals("9")){
			//中断直接到TOP
			getThisView().popToRoot();
			
		}else{
			// Any other flag is only logged, and the page gets no callback.
			SSLog.d("endCompition()","End Compition Error!");
		}
		
	}
	
	
	public void startGame(final int initStartGameFlag,final String compitionId,final String notification){
		
			// Calls made while a start is still in progress are dropped without any notification.
			if(!_isLoading){
			
			_isLoading = true;
			
			SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
				
				@Override
				public void run() {
					// Order on the worker thread: store cards and records locally, build game data
					// with getInitGameDataByCompitionId, load it into MapCompetitionManager,
					// download the team's card details, then switch to the UI thread. Only failure
					// is reported under notification, with a null payload; success shows as the
					// new screen.
					try {
						
						//下载对战的卡片数据和成绩数据
						downloadDataByCompitionId(compitionId);
						
						//获取初始化对战数据（设置到地图对战单例中）
						MapCompetitionStartGameData gameData=MapCompetitionManager.singleton().getInitGameDataByCompitionId(compitionId);
						// A null game data logs, clears _isLoading and posts null to the caller.
						if(gameData!=null){
						   //初始化对战数据
						   MapCompetitionManager.singleton().initStartGameData(gameData);
						   
						   //下载卡片详细数据
						   SyncCardDataService.singleton().downloadTeamCardDetailData(LoginService.singleton().getCurrentLoginUser().getUserId(),compitionId);
						   
						   // Read on the worker thread and captured as final so the UI runnable
						   // can choose the screen: 1 opens the map match scene and any other
						   // value opens the scoring card.
						   final int courseType=gameData.getCompition().getCourseType();
						   
						   getThisView().getActivity().runOnUiThread(new Runnable() {
							
                            @Override
							public void run() {
							
							((CommonWebViewController)getThisView()).stopWaitingSpinnerAnimating();	
							
							//根据球场类型进入相应画面
  				        	if(courseType==1){
        					   GolfMatchSceneViewController vc=GolfMatchScene.show(getThisView().getActivity());
        					   getThisView().pushView(vc);
        					   // _isLoading is cleared only after the next screen has been pushed
        					   // or started.
        					   _isLoading=false;
        					   
  				        	}else{
  				        		//球记卡片画面
   					       	   Intent intent=new Intent();
   					       	   intent.setClass(getThisView().getActivity(), ScoringCardActivity.class);
   					       	   // The scoring card reports back under NOTIFICATION_FOR_SCORINGCARD
   					       	   // whether another round follows; the receiver then re-queries the
   					       	   // state or opens the analysis.
   					       	   intent.putExtra("notificationName",NOTIFICATION_FOR_SCORINGCARD);
    					       getThisView().getActivity().startActivity(intent);
    					       _isLoading=false;
    					        
  				        	}
        				    
  				        	
        				   }});
						   	
						}else{
						   SSLog.d("startGame()","GAME Data Get ERROR");
						   _isLoading=false;
						   SalamaAppService.singleton().getDataService().postNotification(notification, null);
						}
					  
					} catch (Throwable e) {
						SSLog.e(LOG_TAG, "",e);
						// An exception anywhere before the UI step clears the flag and posts null,
						// the same as missing game data.
						_isLoading=false;
						SalamaAppService.singleton().getDataService().postNotification(notification, null);
					}
				}
			});
		}
		
	}
	
	
	private void gotoGameOverAnalysis(String compitionId) {
		
       	//跳转到游戏结束画面
    	Intent intent=new Intent();
    	// The analysis activity gets the competition id and NOTIFICATION_FOR_GAMEOVERANALYSIS, the
    	// action the receiver answers with popToRoot; both callers run this on the UI thread.
    	intent.setClass(getThisView().getActivity(), GameOverAnalysisActivity.class);
    	intent.putExtra("compitionId", compitionId);
    	intent.putExtra("notificationName", NOTIFICATION_FOR_GAMEOVERANALYSIS);
    	getThisView().getActivity().startActivity(intent);
		
	}
	
	
	/**
	 * 检查球场是否需要下载或更新数据
	 * @param courseId
	 */
	public void checkCourseDownload(final String courseId,final String notification){
		
		// Stored before any branch, so the dialog handlers and checkAppPoint later know which
		// course to download or pay for.
		checkDownloadCourseId=courseId;
		
		//检查球场是否在下载中
		CourseDownloadProgressManagerService progressManager=CourseDownloadContainerService.singleton().getDownloadContainer().get(courseId);
		// A manager already in the download container means this course is downloading. Its
		// progress display is refreshed with its current value and a cancel-only alert with tag 0
		// is shown; no notification is posted.
		if(progressManager!=null){
			
			//恢复进度显示
			progressManager.setProgress(progressManager.getCurProgress());
			
			final List<String> buttonTitleList=new ArrayList<String>();
			buttonTitleList.add(SalamaAppService.singleton().getTextByKey("title.btn.alert.cancel"));
			
			showAlert(0, SalamaAppService.singleton().getTextByKey("alert.compition.courseUnderdownload"), buttonTitleList);
			
		}else{
		
		//获取本地用户数据版本
		String localVersionTmp="";
		// Reads this user's stored dataVersion for the course on the calling thread, with both
		// values quoted through sqlLiteral; on any error localVersionTmp stays "" and the
		// connection is still closed.
		StringBuilder sql=new StringBuilder();
		sql.append(" SELECT dataVersion");
		sql.append("   FROM UserCourseDownloadInfo");
		sql.append(ObjCStringFormat.stringWithFormat("  WHERE userId = %@", sqlLiteral(LoginService.singleton().getCurrentLoginUser().getUserId())));
		sql.append(ObjCStringFormat.stringWithFormat("    AND courseId = %@", sqlLiteral(courseId)));
		
		DBDataUtil dbDataUtil=null;
		try{
		dbDataUtil=SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
    	localVersionTmp=dbDataUtil.getSqliteUtil().executeStringScalar(sql.toString());
		}catch(Throwable e){
		SSLog.e(LOG_TAG, "", e);
		}finally{
		if(dbDataUtil!=null){
			dbDataUtil.close();
		}
		}

		//成为final变量
		final String authTicket=LoginService.singleton().isCurrentLoginUserNotExpired()?LoginService.singleton().getCurrentLoginUser().getAuthTicket():"";
		final String localVersion=localVersionTmp;
		
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				
				String resultStr="";
				
				try {
					
				resultStr=SalamaAppService.singleton().getDataService().getWebService().doGet(
						"http://ws.cloudservice.example/appWS/cloudDataService.do", 
						ServiceSupportUtil.newList(
								"serviceType",
								"serviceMethod",
								"authTicket",
								"courseId",
								"osType"
						),
						ServiceSupportUtil.newList(
								"com.being.golf.ws.service.CourseService",
								"getUserCourseDownloadInfo",
								authTicket,
								courseId,
								"2"
						));
				
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "checkCourseDownload()",e);
				}
			
				try {
					// An empty or failed reply shows a network-error alert with tag 99, which
					// alertClick ignores; the page gets no notification.
					if(StringUtil.isNullOrEmpty(resultStr)){
						
						final List<String> buttonTitleList=new ArrayList<String>();
						buttonTitleList.add(SalamaAppService.singleton().getTextByKey("title.btn.alert.cancel"));
						showAlert(99, SalamaAppService.singleton().getTextByKey("alert.msg.NetworkError"), buttonTitleList);
						
					}else{
					
					//分割获取的结果
			        String[] resultArray=resultStr.split(",", -1);
			    	//分别对应下载数据版本，数据版本，删除标识，以及APP点
			        String downloadDataVersion=resultArray[0];
				    String dataVersion=resultArray[1];
				    String delFlg=resultArray[2];
				    String appPoint=resultArray[3];
				    
				    // Checks run in this order: empty download version gives tag 1 with appPoint
				    // put into the message; delFlg "1" gives tag 2; a server dataVersion equal to
				    // the local one posts "1"; anything else gives tag 3. For example, ",7,0,50"
				    // shows tag 1 with 50, and "7,7,0,50" posts "1" when the local version is "7"
				    // but shows tag 3 when it is "6". "1" is the only notification this method
				    // ever posts.
				    if(StringUtil.isNullOrEmpty(downloadDataVersion)){
				    	//同时显示取消和下载按钮
				    	final List<String> buttonTitleList=new ArrayList<String>();
						buttonTitleList.add(SalamaAppService.singleton().getTextByKey("alert.btn.compition.cancel"));
						buttonTitleList.add(SalamaAppService.singleton().getTextByKey("alert.btn.compition.downloadcourse"));
						showAlert(1, ObjCStringFormat.stringWithFormat(SalamaAppService.singleton().getTextByKey("alert.compition.nocoursemapneedbuy"), appPoint), buttonTitleList);
				    	
				    }else if(delFlg.equals("1")){
				    	//数据库中不存在用户数据
				    	final List<String> buttonTitleList=new ArrayList<String>();
						buttonTitleList.add(SalamaAppService.singleton().getTextByKey("alert.btn.compition.cancel"));
						buttonTitleList.add(SalamaAppService.singleton().getTextByKey("alert.btn.compition.downloadcourse"));
						showAlert(2, SalamaAppService.singleton().getTextByKey("alert.compition.coursemapdownload"), buttonTitleList);
						
			    	}else if(dataVersion.equals(localVersion)){
				    	//两个版本相同，表示最新
						SalamaAppService.singleton().getDataService().postNotification(notification, "1");
				    	
				    }else{
				    	//数据库中用户数据版本低于最新版本
				    	final List<String> buttonTitleList=new ArrayList<String>();
						buttonTitleList.add(SalamaAppService.singleton().getTextByKey("alert.btn.compition.cancel"));
						buttonTitleList.add(SalamaAppService.singleton().getTextByKey("alert.btn.compition.updatecourse"));
						showAlert(3, SalamaAppService.singleton().getTextByKey("alert.compition.coursemapUpdate"), buttonTitleList);
						
				    }
					
					}
					
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "checkCourseDownload()",e);
				}
				
			}
		});
		
		}
		
	}
	
	/**
	 * Quotes a value for inline SQL with DatabaseUtils.sqlEscapeString, which wraps it in single
	 * quotes and doubles any inner ones, so O'Neil becomes 'O''Neil'; null becomes the empty
	 * literal ''.
	 */
	private static String sqlLiteral(String value){
		return DatabaseUtils.sqlEscapeString(value==null?"":value);
	}
	
	private void showAlert(final int tag,final String msg,final List<String> buttonTitleList){

		getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					
					// Built on the UI thread with an empty title. The first title goes on button
					// -1 and the second on button -2, which equals DialogInterface.BUTTON2, so the
					// second title listed (download, update or purchase) is the one alertClick
					// reacts to. Every click passes this dialog's tag through.
					AlertDialog.Builder alertBuilder=new AlertDialog.Builder(getThisView().getActivity());
					AlertDialog alert=alertBuilder.create();
					alert.setTitle("");
					alert.setMessage(msg);

					DialogInterface.OnClickListener listener=new DialogInterface.OnClickListener() {
					    @Override
						public void onClick(DialogInterface dialog, int which) {
						    	alertClick(tag,which);
						}
					};
					
					if(buttonTitleList.size()>0){
					   alert.setButton(-1, buttonTitleList.get(0), listener);
					}
					if(buttonTitleList.size()>1){
					   alert.setButton(-2, buttonTitleList.get(1), listener);
					}

					alert.show();
					
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "showAlert()",e);
				}
			}
		});
		
	}
	
	
	private void alertClick(int tag,int buttonIndex) {
		
		// Dispatches on the tag given to showAlert. Tag 1 leads to checkAppPoint, tags 2 and 3
		// start a course download, and tag 4 opens the purchase page. Tags 0 and 99, and any press
		// of the first button, do nothing beyond the dialog closing.
		switch (tag) {
			case 1:
			    if(buttonIndex==DialogInterface.BUTTON2){
			    	checkAppPoint();
			    }
			    break;
			case 2:
				// Download and update take the same steps. A progress manager is created for
				// checkDownloadCourseId with "0", "DownloadStarted" is announced with the course
				// id, and the manager is registered in the download container, where
				// checkCourseDownload finds it on the next check.
				if(buttonIndex==DialogInterface.BUTTON2){
					//进行全部下载
					CourseDownloadProgressManagerService progressManager=new CourseDownloadProgressManagerService(getThisView().getActivity(),checkDownloadCourseId, "0");
					//发送开始下载的一览通知
					SalamaAppService.singleton().getDataService().postNotification("DownloadStarted",checkDownloadCourseId);
					//把下载进度管理器放到容器中
				    CourseDownloadContainerService.singleton().getDownloadContainer().put(checkDownloadCourseId, progressManager);
				}
				break;
			case 3:
				if(buttonIndex==DialogInterface.BUTTON2){
					//进行全部更新
					CourseDownloadProgressManagerService progressManager=new CourseDownloadProgressManagerService(getThisView().getActivity(),checkDownloadCourseId, "0");
					//发送开始下载的一览通知
					SalamaAppService.singleton().getDataService().postNotification("DownloadStarted",checkDownloadCourseId);
					//把下载进度管理器放到容器中
				    CourseDownloadContainerService.singleton().getDownloadContainer().put(checkDownloadCourseId, progressManager);
				}
				break;
			case 4:
				if(buttonIndex==DialogInterface.BUTTON2){
					//进入APP币购买画面
					gotoAppPointPurchaseView();
				}
				break;
			default:
				break;
		}
		
	}

	
	private void checkAppPoint() {
		
		// courseId and authTicket are taken on the calling thread, before the request is queued.
		final String courseId=checkDownloadCourseId;
		final String authTicket=LoginService.singleton().isCurrentLoginUserNotExpired()?LoginService.singleton().getCurrentLoginUser().getAuthTicket():"";
		
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				
				String resultXml="";

				try {
					
					resultXml=SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.cloudservice.example/appWS/cloudDataService.do", 
							ServiceSupportUtil.newList(
									"serviceType",
									"serviceMethod",
									"authTicket",
									"courseId"
							),
							ServiceSupportUtil.newList(
									"com.being.golf.ws.service.CourseService",
									"checkAppPoint",
									authTicket,
									courseId
							));
					
                } catch (Throwable e) {
                	SSLog.e(LOG_TAG, "checkAppPoint()",e);
                }
				
				// Only a reply of exactly "0" counts as a completed purchase, and the download
				// then starts with "1" as the manager's third argument. Any other reply, empty or
				// failed included, shows the tag 4 alert that offers the purchase page.
				if(!StringUtil.isNullOrEmpty(resultXml)&&resultXml.equals("0")){
					
					//创建下载进度管理器
					CourseDownloadProgressManagerService progressManager=new CourseDownloadProgressManagerService(getThisView().getActivity(),checkDownloadCourseId,"1");
					//发送开始下载的一览通知
					SalamaAppService.singleton().getDataService().postNotification("DownloadStarted",checkDownloadCourseId);
					//购买成功后，把下载进度管理器放到容器中
				    CourseDownloadContainerService.singleton().getDownloadContainer().put(checkDownloadCourseId, progressManager);
				    
				}else{
					
					//APP币不足画面
					final List<String> buttonTitleList=new ArrayList<String>();
					buttonTitleList.add(SalamaAppService.singleton().getTextByKey("title.btn.cancel"));
					buttonTitleList.add(SalamaAppService.singleton().getTextByKey("alert.btn.compition.purchase"));

					showAlert(4, SalamaAppService.singleton().getTextByKey("alert.msg.AppPointError"), buttonTitleList);
					
				}
				
			}
		});
		
	}
	
	
	private void gotoAppPointPurchaseView(){
		
		getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					Intent intent=new Intent();
					// Starts AppPointPurchaseActivity on the UI thread; this class does not re-run
					// the download check afterwards.
					intent.setClass(getThisView().getActivity(), AppPointPurchaseActivity.class);
					getThisView().getActivity().startActivity(intent);
					
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "gotoAppPointPurchaseView()", e);
				}
			}
		});
	
	}
	
	
	/**
	 * 先从本地寻找卡片数据
	 * @param compitionId
	 * @return
	 */
	private SyncCard findCardByCompitionId(String compitionId,String playerId){
		
		DBDataUtil dbDataUtil=null;
		
		try {
			
			// Returns the SyncCard that findData gives for this competition and player, or null
			// when nothing matches or the query throws, so a failed query looks the same as a card
			// not yet stored.
			dbDataUtil=SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			SyncCard card=(SyncCard)dbDataUtil.getSqliteUtil().findData(ObjCStringFormat.stringWithFormat("select * from SyncCard where compitionId = %@ and playerId=%@ ", sqlLiteral(compitionId),sqlLiteral(playerId)), SyncCard.class);
			return card;
			
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "findCardByCompitionId()", e);
		}finally{
        	if(dbDataUtil!=null){
        		dbDataUtil.close();
        	}
      }
		
		return null;
		
	}
	
	
	/**
	 * 查询本地的成绩记录件数
	 * @param compitionId
	 * @return
	 */
	private int findRecordCountByCompitionId(String compitionId,String playerId){
		
		DBDataUtil dbDataUtil=null;
		
	    int recordCount=0;
		
		try {
			
			// Loads every matching record row and counts them in memory; a null list or an error
			// gives 0, which downloadDataByCompitionId reads as no records stored yet.
			dbDataUtil=SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			List<SyncCompitionRecord> dataList=(List<SyncCompitionRecord>)dbDataUtil.getSqliteUtil().findDataList(ObjCStringFormat.stringWithFormat("select * from SyncCompitionRecord where compitionId = %@ and playerId=%@ ", sqlLiteral(compitionId),sqlLiteral(playerId)), SyncCompitionRecord.class);
			if(dataList==null){
				return recordCount;
			}
			
			recordCount=dataList.size();
			
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "findRecordCountByCompitionId()", e);
		}finally{
        	if(dbDataUtil!=null){
        		dbDataUtil.close();
        	}
      }
		
		return recordCount;
		
	}
	
	
	/**
	 * 根据comptiionId下载所需的成绩数据和球员卡片数据
	 * @param compitionId
	 */
	private void downloadDataByCompitionId(String compitionId){
		
        // Fills SQLite for the current user in two independent parts: cards and card details only
        // when this user has no local card, and records only when this user has no local records.
        // Each write block opens its own DBDataUtil and closes it in finally. Callers run this on
        // worker threads, since it makes network calls.
        String userId=LoginService.singleton().getCurrentLoginUser().getUserId();
		
		//从服务器下载相关卡片数据，详细数据，以及成绩数据到数据库(如果存在数据，则不会下载)
		SyncCard curPlayerCard=findCardByCompitionId(compitionId,userId);
		if(curPlayerCard==null){
		
			// A null list stores nothing, and an empty list loops zero times.
			List<SyncCard> cardDataList=SyncCardDataService.singleton().downloadTeamCardDataForSelf(compitionId);
			if(cardDataList!=null){
				
				DBDataUtil dbDataUtil=null;
				
				try {
			
					dbDataUtil=SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
				
					// Each card gets uploadFlg 0 before insertOrUpdateDataByPK; an exception stops
					// the remaining inserts, and rows already written are kept.
					for(int cardIndex=0;cardIndex<cardDataList.size();cardIndex++){
						SyncCard cardData=cardDataList.get(cardIndex);
						cardData.setUploadFlg(0);
						dbDataUtil.insertOrUpdateDataByPK("SyncCard", cardData);
					}
				
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "", e);
				}finally{
		        	if(dbDataUtil!=null){
		        		dbDataUtil.close();
		        	}
				}
	
			}
				
			// Details are fetched even when the card download returned null.
			List<SyncCardDetail> playerDetailDataList=SyncCardDataService.singleton().downloadTeamCardDetailDataForSelf(userId,compitionId);
			if(playerDetailDataList!=null&&playerDetailDataList.size()!=0){
				
				DBDataUtil dbDataUtil=null;
				
				try {
			
					dbDataUtil=SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
				
					for(int detailIndex=0;detailIndex<playerDetailDataList.size();detailIndex++){
						SyncCardDetail dDetailData=playerDetailDataList.get(detailIndex);
						dDetailData.setUploadFlg(0);
				        //插入一个球员的卡洞数据
				        dbDataUtil.insertOrUpdateDataByPK("SyncCardDetail", dDetailData);
					}
				
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "", e);
				}finally{
		        	if(dbDataUtil!=null){
		        		dbDataUtil.close();
		        	}
				}
				
			}
			
		}
		
		// Checked separately from cards, so records are fetched whenever none are stored, even if
		// cards already exist locally.
		int dataCount=findRecordCountByCompitionId(compitionId,userId);
		if(dataCount==0){
		
		    List<SyncCompitionRecord> compitionRecordList=SyncCardDataService.singleton().downloadCompitionRecordForSelf(compitionId);
		
		    if(compitionRecordList!=null&&compitionRecordList.size()!=0){
			
			    DBDataUtil dbDataUtil=null;
			    
			    try {
			    	
				    dbDataUtil=SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
				
				    for(int detailIndex=0;detailIndex<compitionRecordList.size();detailIndex++){
					    SyncCompitionRecord recordData=compitionRecordList.get(detailIndex);
					    recordData.setUploadFlg(0);
					    //插入一条成绩记录
					    dbDataUtil.insertOrUpdateDataByPK("SyncCompitionRecord", recordData);
				    }
			    	
			    } catch (Throwable e) {
					SSLog.e(LOG_TAG, "", e);
				}finally{
			    	if(dbDataUtil!=null){
			    		dbDataUtil.close();
			    	}
				}
		
			}
		}
		
	}
	
	
	public void takePhotos() {
		
		getThisView().getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
			// Builds a two-button sheet (camera, album) with a new delegate on the UI thread.
			_actionSheetDelegate=new CompitionSettingActionSheetDelegate();
			
			ActionSheet _menu=new ActionSheet(
					"",
					_actionSheetDelegate,
					null,
					null,
					ServiceSupportUtil.newList(
							SalamaAppService.singleton().getTextByKey("handyAlbumView.sheetForCamera.title.camera"),
							SalamaAppService.singleton().getTextByKey("handyAlbumView.sheetForCamera.title.album")), 
					getThisView().getActivity());
			
			//用于解决menu没有自动关闭
			if(getThisView().getActivity() instanceof BaseViewControllerActivity){
					       ((BaseViewControllerActivity)getThisView().getActivity()).onDestroyListener=new BaseViewControllerActivity.OnDestroyListener() {
							
							@Override
							public void onDestroy() {

								try {
									_menu.dismiss();
									getThisView().getActivity().setRequestedOrientation(_originalOrientation);
								} catch (Throwable e) {
									SSLog.d(CompitionSettingViewService.class.getSimpleName(), "takePhotos()", e);
								}
								
							}
						};
				    }
			
		    _menu.show();
		    
		    // Saved before the lock is applied, so the stored value is the orientation in effect
		    // before takePhotos; the delegate and the destroy listener restore it.
		    _originalOrientation=getThisView().getActivity().getRequestedOrientation();
		    getThisView().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		    
			}
		});

	}
	
	
	/**
	 * 保存并上传选择的照片
	 * @param imagePath
	 */
	public void imagePickerHelper(final String imagePath){
		
		//显示等待动画
    	getThisView().getActivity().runOnUiThread(new Runnable() {
    		
    		@Override
    		public void run() {
    			((CommonWebViewController)getThisView()).startWaitingSpinnerAnimating(2);
    		}
    	});
    	
    	// The spinner starts on the UI thread before the work is queued. An upload happens only
    	// when the path is non-empty and names an existing file: a camera shot is first copied to
    	// the album, and a thumbnail sized from the screen's width and height is made with
    	// GroupPhotoService.addPicture. That thumbnail is posted as the multipart field
    	// "imageFile".
    	SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				
				try{
		           
		           if(!StringUtil.isNullOrEmpty(imagePath)){
			   
			           File imgFile=new File(imagePath);
			           if(imgFile.exists()){

			        	   //如果是拍照，则保存到相册
			        	   if(_isFromCamera){
			        	   GroupPhotoService.singleton().saveToAlbum(imagePath, getThisView().getActivity());
			        	   }
			        	   
			        	   //获取屏幕宽高，并生成缩略图和压缩图片
			        	   int screenWidth=getThisView().getActivity().getWindowManager().getDefaultDisplay().getWidth();
			        	   int screenHeight=getThisView().getActivity().getWindowManager().getDefaultDisplay().getHeight();
			        	   
			        	   String thumbnailPath=GroupPhotoService.singleton().addPicture(imagePath,screenWidth,screenHeight);
			        	   
			        	   SSLog.d(LOG_TAG+".imagePickerHelper()", ObjCStringFormat.stringWithFormat("thumbnailPath:%@", thumbnailPath));
			        	   
			        	   //上传缩略图到服务器
			        	   final String authTicket=LoginService.singleton().isCurrentLoginUserNotExpired()?LoginService.singleton().getCurrentLoginUser().getAuthTicket():"";
			        	   
			        	   // Taken from this page's transition param, with the running game's id
			        	   // from MapCompetitionManager as the fallback when the param is empty.
			        	   String compitionId=getThisView().getTransitionParamByName("compitionId");
			    		   if(StringUtil.isNullOrEmpty(compitionId)){
			    			   compitionId=MapCompetitionManager.singleton().getCurrentStartGameData().getCompition().getCompitionId();
			    		   }
			        	  
			        	   List<MultiPartFile> partFileList = new ArrayList<MultiPartFile>();
			        	   MultiPartFile partFile = new MultiPartFile();
			        	   partFile.setFile(new File(thumbnailPath));
			        	   partFile.setName("imageFile");
			        	   partFileList.add(partFile);
				           
				           // The upload has its own try, so an upload failure is logged and the UI
				           // callback below still runs.
				           try {
				           HttpClientUtil.doPost("http://ws.cloudservice.example/appWS/cloudDataService.do", 
				        		   ServiceSupportUtil.newList(
									"serviceType",
									"serviceMethod",
									"authTicket",
									"compitionId"
				        		   ),
				        		   ServiceSupportUtil.newList(
				        		   "com.being.golf.ws.service.CompitionPlayerService",
				        		   "uploadPhoto",
				        		   authTicket,
				        		   compitionId
				        		   ),
				        		   partFileList);
				           } catch (Throwable e) {
				        	   SSLog.e(LOG_TAG, "imagePickerHelper()",e);
				           }
			        	   
			           }
			           
		           }
    			
				// Runs whether or not a file was uploaded: it stops the spinner and calls
				// onEndCompition, the same callback the receiver makes on a picker cancel.
				getThisView().getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						try {
							
							((CommonWebViewController)getThisView()).stopWaitingSpinnerAnimating();
							getThisView().callJavaScript("onEndCompition",null);

						} catch (Throwable e) {
							SSLog.e(LOG_TAG, "imagePickerHelper()", e);
						}
						
					}
				});
		           
				}catch(Throwable e){
					SSLog.e(LOG_TAG, "imagePickerHelper()",e);
				}
				
			}
    	
    	});
		
	}
	
	
}
