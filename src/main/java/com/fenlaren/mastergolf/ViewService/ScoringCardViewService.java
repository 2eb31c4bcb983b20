/*
 * Backs the web-view scorecard screen of a running golf competition. It loads the current game's
 * holes, players and the login user's hole scores from the local SQLite store and writes stroke
 * and putt entries. A change to another player's score becomes a SyncCardModifyRecord with detail
 * rows for co-players to agree or disagree with, and searchRecordModifyDataForAlert turns pending
 * rows into dialogs. searchCardDispData must run first because it fills _viewData, which many
 * other methods read for the competition id, login user and player list. Server calls run on the
 * data service's web-service queue and answer through postNotification or a JavaScript callback,
 * while dialogs and view changes are posted to the UI thread. viewDidLoad registers a share
 * listener and a local broadcast receiver for the photo picker, and viewDidUnload removes both and
 * reports _nextRound to the opener.
 */
package com.fenlaren.mastergolf.ViewService;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextPaint;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.fenlaren.mastergolf.ActionTeamCompitionViewController;
import com.fenlaren.mastergolf.CameraAlbumPickerActivity;
import com.fenlaren.mastergolf.Common.ResourceScaleManager;
import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.MapView.MapCompetitionManager;
import com.fenlaren.mastergolf.MapView.data.MapCompetitionStartGameData;
import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.data.DB.CompitionPlayer;
import com.fenlaren.mastergolf.data.Sync.SyncCard;
import com.fenlaren.mastergolf.data.Sync.SyncCardDetail;
import com.fenlaren.mastergolf.data.Sync.SyncCardModifyRecord;
import com.fenlaren.mastergolf.data.Sync.SyncCardModifyRecordDetail;
import com.fenlaren.mastergolf.data.View.CardDetailData;
import com.fenlaren.mastergolf.data.View.CompitionPlayerCardDispData;
import com.fenlaren.mastergolf.data.View.ScoringCardViewData;
import com.fenlaren.mastergolf.service.GeoLocationService;
import com.fenlaren.mastergolf.service.GroupPhotoService;
import com.fenlaren.mastergolf.service.GroupPictureService;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.service.ScoringCardAdManagerService;
import com.fenlaren.mastergolf.service.SyncCardDataService;
import com.fenlaren.mastergolf.service.SyncDataService;
import com.fenlaren.mastergolf.util.ActionSheet;
import com.fenlaren.mastergolf.util.ActionSheetDelegate;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.fenlaren.mastergolf.util.SdkCompatibleUtil;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.util.http.HttpClientUtil;
import com.salama.android.util.http.MultiPartFile;
import com.salama.android.webcore.WebManager;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.UMWXHandler;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.CircleShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeiXinShareContent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 计分卡服务
 *
 */
public class ScoringCardViewService extends CommonViewService {
	private static final String LOG_TAG = "ScoringCardViewService";  //日志标题
	
	/**
	 * Screen state built by searchCardDispData; it holds the competition id, login user id, course
	 * id and sorted player list read by the update, alert, share and upload methods, and
	 * refreshPlayerInfo later replaces its player list.
	 */
	private ScoringCardViewData _viewData;  //数据
	/**
	 * Created each time takePhotos opens the camera/album sheet for photo type 1; the button
	 * chosen there starts the picker activity.
	 */
	private ScoringCardActionSheetDelegate _actionSheetDelegate;  //选择图片对话框
	
	/**
	 * Set by the sheet delegate, true for camera and false for album; imagePickerHelper saves the
	 * image to the album only when it is true.
	 */
	private boolean _isFromCamera;  //是否拍照上传
	/**
	 * Gate that keeps at most one modify-record dialog open: searchRecordModifyDataForAlert
	 * returns early while it is true, and alertClick clears it when a dialog button is pressed.
	 */
	private boolean _isMsgProcessing;  //信息是否在处理
	/**
	 * Record and detail ids of the change request now being asked of this player; alertClick
	 * passes them to confirmModifyDetailInfo and then clears both.
	 */
	private String _saveRecordId;  //保存的记录ID
	private String _saveRecordDetailId;  //保存的记录明细ID
	
	/**
	 * Created lazily by takePhotos for photo types other than 1 and reused afterwards;
	 * viewDidUnload unregisters and drops it.
	 */
	private GroupPictureService _groupPictureService;
	private Button _leftBtn;
	/**
	 * Orientation saved when takePhotos locks the screen for the action sheet; restored when the
	 * sheet is dismissed or the activity is destroyed.
	 */
	private int _originalOrientation;
	/**
	 * A value of 1 selects the camera/album sheet and upload path, any other value goes to
	 * GroupPictureService; it also decides whether a picker cancel calls back into the page.
	 */
	private int _photoType;  //照片类型
	
	// 分享功能
	private UMSocialService mController;
	/**
	 * Registered on mController in viewDidLoad and removed in viewDidUnload; passes each share
	 * result code to didFinishGetUMSocialDataInViewController.
	 */
	private SocializeListeners.SnsPostListener mSnsListener;
	/**
	 * shareButtonClick sets 1 before opening the share panel; a value of 2 makes the share
	 * callback return without reporting anything.
	 */
	private int _shareType;  //分享类型
	/**
	 * Text composed by shareButtonClick from the course name and totals and handed to the share
	 * controller as share content.
	 */
	private String _content;  //分享内容
	
	/**
	 * 点击完成比赛按钮事件
	 */
	public void endCompititionClick(){
		// _endCompition starts true and is cleared on the first click, so later taps do nothing
		// once the game is being ended.
		if(this._endCompition){
			this._endCompition = false;
			// 显示等待动画
			this.getThisView().getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					((CommonWebViewController)getThisView()).startWaitingSpinnerAnimating(2);
				}				
			});
			
			// 结束本次比赛
			this.endCompition();
	
			// 进入比赛分析
			this.gotoGameOverAnalysis(this._viewData.getCompitionId());
		}
	}
	
	/**
	 * 进入比赛分析界面
	 * @param compitionId 比赛ID
	 */
	private void gotoGameOverAnalysis(String compitionId){
		// Clearing _nextRound makes viewDidUnload report false to the opener, while leaving by the
		// back button keeps the initial true. The activity finishes at once, while endCompition's
		// server requests are still queued in the background.
		this._nextRound = false;			
		this.getThisView().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				((CommonWebViewController)getThisView()).stopWaitingSpinnerAnimating();	
				getThisView().getActivity().finish();
			}				
		});		
	}
    
	/**
	 * viewDidAppear
	 */
    @Override
	public void viewDidAppear(){
		// After the base call, the web view's drawing cache is enabled so shareButtonClick can
		// capture the page through getDrawingCache.
		super.viewDidAppear();

		// 生成图片数据缓存
		this.getThisView().getWebView().setDrawingCacheEnabled(true);
		
		//记录“scoringCard_Show”
		String umengEventName = "F_scoringCard_Show";
        // Records the scorecard-shown event with the analytics agent every time the view appears.
        MobclickAgent.onEvent(this.getThisView().getActivity(), umengEventName);  
	}
	
	/**
	 * viewDidLoad
	 */
	@Override
	public void viewDidLoad(){
		super.viewDidLoad();
			
		// 创建本界面的LeftButton
		this.getThisView().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run(){
				// The back button does not close the screen directly; it goes through showAdView,
				// which may show an ad picture for three seconds first.
				_leftBtn = NavigationBarLayoutHelper.createLeftButton(getThisView().getActivity()
						, getThisView().getActivity().getResources().getDrawable(R.drawable.navi_back_2x));
				_naviBarHelper.setLeftView(((CommonWebViewController)getThisView()).getTitleBarLayout(), _leftBtn);
				
				// 设置返回按钮点击事件
				_leftBtn.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						showAdView();
					}							
				});
			}			
		});
		
		//分享配置
		this.mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		UMSocialService controller = this.mController;
        // Puts WeChat before Sina in the default panel order; shareButtonClick replaces these
        // settings each time sharing starts.
        controller.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,SHARE_MEDIA.SINA);
        
        this.mSnsListener = new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
                
			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
				// Only the result code is used; the platform and entity are ignored.
				didFinishGetUMSocialDataInViewController(eCode);				
			}
		};
		this.mController.registerListener(this.mSnsListener);
        
        // 注册信息
        IntentFilter localBroadcastIntentFilter = new IntentFilter();  //广播的过滤器
        // The same two action names are put into the picker intent by
        // ScoringCardActionSheetDelegate, so the picker's selection and cancel come back to
        // ScoringCardReceiver.
        localBroadcastIntentFilter.addAction(NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
        localBroadcastIntentFilter.addAction(NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
        // Kept in a field so viewDidUnload can unregister the same receiver instance.
        this._broadcastReceiver = new ScoringCardReceiver();
        LocalBroadcastManager.getInstance(this.getThisView().getActivity()).registerReceiver(this._broadcastReceiver, localBroadcastIntentFilter);  //注册广播接收器
	}
	
	@Override
	public void viewDidUnload(){
		SSLog.i(LOG_TAG, "viewDidUnload");
		super.viewDidUnload();

		// 注销分享回调
        this.mController.unregisterListener(this.mSnsListener);
        
        // 取消Oberver
        LocalBroadcastManager.getInstance(this.getThisView().getActivity()).unregisterReceiver(this._broadcastReceiver);
        
		// 拍摄照片服务
		if(this._groupPictureService != null){
			// Releases the group picture service that takePhotos may have created.
			this._groupPictureService.unregister();
			this._groupPictureService = null;
		}
        
        // 发送通知
        String notificationName = this.getThisView().getActivity().getIntent().getStringExtra("notificationName");
		// Only when the opener passed a notificationName extra: it receives _nextRound under the
		// key "result", false after endCompititionClick and true otherwise.
		if(!StringUtil.isNullOrEmpty(notificationName)){
			MyApplication.singleton().sendWrappedLocalBroadcast(notificationName, this._nextRound, "result");	
		}			
	}
	
	/**
	 * 查询队比赛ID
	 * @param notification 信息体
	 */
	public void searchActionTeamCompitionId(final String notification) {
		// When syncing has stopped the method returns without posting anything, so the page gets
		// no reply in that case.
		if (SyncDataService.singleton().stopSyncTask) {
			// 同步结束
			return;
		}
		
		// An expired login is answered at once with an empty string and no server call.
		if (!LoginService.singleton().isCurrentLoginUserNotExpired()) {
			SalamaAppService.singleton().getDataService().postNotification(notification, "");
			return;
		}
		
		// The ticket is read on the calling thread before the request is queued.
		final String authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		
		// The GET runs on the web-service queue and every outcome posts exactly one notification:
		// the server's text when it is non-empty, otherwise an empty string, also on any
		// exception.
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// 查询队比赛ID
					String returnValue = SalamaAppService.singleton().getDataService().getWebService()
							.doGet("http://ws.scorecard.example/appWS/cloudDataService.do",
								ServiceSupportUtil.newList("serviceType",
										"serviceMethod",
										"authTicket"
										),
									ServiceSupportUtil.newList(
											"com.being.golf.ws.service.CompitionService",
											"searchActionTeamCompitionId",
											authTicket
											)
									);
					if (!StringUtil.isNullOrEmpty(returnValue)) {
						SalamaAppService.singleton().getDataService().postNotification(notification, returnValue);
					} else {
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					}
				} catch(Throwable e){
					SSLog.e(LOG_TAG, "searchActionTeamCompitionId()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}			
		});
	}
		
	/**
	 * 查询记分卡显示数据
	 * @param notification 信息体
	 */
	public void searchCardDispData(String notification) {
		// Any failure, such as a missing current game or a null list from
		// searchSelfCardDetailData, is caught and answered with a null notification.
		try {
			if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
				// Every field comes from the current start-game data in MapCompetitionManager and
				// the login user; the player list is reordered by changePlayerSort so the login
				// user comes first.
				ScoringCardViewData viewData = new ScoringCardViewData();  //记分卡界面数据
				
				// 球道明细
				viewData.setFairwayCourceSetDataList(MapCompetitionManager.singleton().getCurrentStartGameData().getFairwayList());
				
				// 球员信息
				viewData.setCompititionPlayerDataList(this.changePlayerSort(MapCompetitionManager.singleton().getCurrentStartGameData().getCompitionPlayerList()
						, LoginService.singleton().getCurrentLoginUser().getUserId()));
				
				// 当前用户ID
				viewData.setLoginUserId(LoginService.singleton().getCurrentLoginUser().getUserId());
				
				// 记分卡显示标志（0：显示杆数和推杆数　1：显示杆数和杆数－标准杆）
				viewData.setCardDispFlag(MapCompetitionManager.singleton().getCurrentStartGameData().getUserClubBag().getCardDispFlg());
				
				// 比赛ID
				viewData.setCompitionId(MapCompetitionManager.singleton().getCurrentStartGameData().getCompition().getCompitionId());
				
				// 比赛球馆设定数据
				viewData.setCourseType(MapCompetitionManager.singleton().getCurrentStartGameData().getCompition().getCourseType());
				
				// 比赛球场ID
				viewData.setCourseId(MapCompetitionManager.singleton().getCurrentStartGameData().getCompition().getCourseId());
				
				// 比赛所有人ID
				viewData.setCompitionCreateUserId(MapCompetitionManager.singleton().getCurrentStartGameData().getCompition().getCreateUserId());
				
				// 检索球洞数据
				List<CardDetailData> detailDataList = this.searchSelfCardDetailData(viewData.getLoginUserId(), viewData.getCompitionId(), viewData.getLoginUserId());
				
				// Keeps only rows whose sortNum continues the run 1, 2, 3 and so on, so a repeated
				// or skipped number is dropped. Example: sortNums 1, 2, 2, 3, 5 give 1, 2, 3,
				// because after 3 the loop waits for 4 and 5 never matches.
				List<CardDetailData> newDetailList = new ArrayList<CardDetailData>();  //记分卡明细数据
				int count = 1;  //计数
				for (int index=0; index < detailDataList.size(); index++) {
					CardDetailData detailData = detailDataList.get(index);
					// Stops once 18 holes have been collected.
					if (count > 18) {
						break;
					}
					if (detailData.getSortNum() == count) {
						newDetailList.add(detailData);
						count++;
					}
				}
				
				// 球洞数据
				viewData.setSelfCardDetailDataList(newDetailList);
				// Stored before replying so later calls from the page find this data.
				this._viewData = viewData;
				SalamaAppService.singleton().getDataService().postNotification(notification, viewData);
			} else {
				SalamaAppService.singleton().getDataService().postNotification(notification, null);
			}
		} catch (Throwable e){
			SSLog.e(LOG_TAG, "searchCardDispData()", e);
			SalamaAppService.singleton().getDataService().postNotification(notification, null);
		}
	}
	
	/**
	 * 插入记分卡数据
	 * @param cardDetailId
	 * @param awry
	 * @param putt
	 * @param notification
	 */
	public void insertCardData(String cardDetailId, int awry, int putt, String notification) {
		// Expired login: null reply and nothing is written.
		if (!LoginService.singleton().isCurrentLoginUserNotExpired()) {
			SalamaAppService.singleton().getDataService().postNotification(notification, null);
			return;
		}		
	
		// 更新记分卡明细
		SyncCardDetail detailData = this.findCardDetailDataByPk(cardDetailId);
		// Overwrites stroke and putt counts on the row read by primary key.
		detailData.setAwry(awry);
		detailData.setPutt(putt);
		
		// 计算杆数与标准杆之差
		if (awry != 0) {
			// Example: 5 strokes on a par 4 stores 1. When awry is 0 the stored difference keeps
			// its earlier value.
			detailData.setAwryOfPar(awry - detailData.getPar());
		}
		// uploadFlg goes back to 0 and updateTime is refreshed, as the other detail writes in this
		// class also reset uploadFlg.
		detailData.setUploadFlg(0);
		detailData.setUpdateTime(System.currentTimeMillis());
		
		DBDataUtil dbDataUtil = null;  //数据库
		
		try {						
			// 创建数据库连接
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();

			// Insert-or-update by primary key, so writing the same cardDetailId twice leaves a
			// single row.
			dbDataUtil.insertOrUpdateDataByPK("SyncCardDetail", detailData);
		} catch (Throwable e){
			SSLog.e(LOG_TAG, "insertCardData()", e);
			// On failure the null reply is sent before finally closes the connection; on success
			// "0" is posted after the connection is closed.
			SalamaAppService.singleton().getDataService().postNotification(notification, null);
			return;
		} finally {
			if(dbDataUtil != null){
				dbDataUtil.close();
			}
		}
		SalamaAppService.singleton().getDataService().postNotification(notification, "0");
	}
	
	/**
	 * 更新记分卡数据
	 * @param cardDetailId
	 * @param originalAwry
	 * @param originalPutt
	 * @param awry
	 * @param putt
	 * @param userId
	 * @param notification
	 */
	public void updateCardData(String cardDetailId, int originalAwry, int originalPutt, int awry, int putt, String userId
			, String notification) {
		// Built up front but only filled and saved on the consent path.
		SyncCardModifyRecord data = new SyncCardModifyRecord();  //修改记录数据
		List<SyncCardModifyRecordDetail> recordDetailDataList = new ArrayList<SyncCardModifyRecordDetail>();  //修改记录明细数据
		
		// Expired login: null reply and no change.
		if (!LoginService.singleton().isCurrentLoginUserNotExpired()) {
			SalamaAppService.singleton().getDataService().postNotification(notification, null);
			return;
		}
		
		// Needs _viewData from searchCardDispData; without it this throws inside the method before
		// the try and no reply is posted.
		String compitionId = this._viewData.getCompitionId();
		DBDataUtil dbDataUtil = null;  //数据库		
		
		try {						
			// 创建数据库连接
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			
			// Players at state 3 are compared with every SyncCard stored on this device for the
			// competition.
			List<CompitionPlayerCardDispData> compititionPlayerDataList = this.getValidPlayerList();
			List<SyncCard> selfCardDetailList = this.searchSelfCardDataList(this._viewData.getLoginUserId(), this._viewData.getCompitionId());
			
			// 判断是否所有选手存在本机内
			if (!this.chkPlayerExistInMachine(compititionPlayerDataList, selfCardDetailList)) {
				// Not every confirmed player has a card on this device, so the change is not
				// applied yet: it becomes a state-0 record with the original and new values and
				// the player whose score changes. Example: with A, B and C confirmed but only A's
				// and B's cards stored, this branch runs.
				data.setRecordId(SalamaAppService.singleton().generateNewDataId());
				data.setCompitionId(compitionId);
				data.setCardDetailId(cardDetailId);
				data.setModifyAwry(awry);
				data.setOriginalAwry(originalAwry);
				data.setModifyPutt(putt);
				data.setOriginalPutt(originalPutt);
				data.setCreateUserId(this._viewData.getLoginUserId());
				data.setState(0);
				data.setNotiFlg(0);
				data.setUploadFlg(0);
				data.setUpdateTime(System.currentTimeMillis());
				data.setPlayerId(userId);
				dbDataUtil.insertData("SyncCardModifyRecord", data);
				
				// One detail row is added per confirmed, non-type-1 player other than the scored
				// player and the login user, and only when that player's card is missing locally
				// or was created by that player. The reply "0" tells the page the change is
				// pending.
				for (int index=0; index < compititionPlayerDataList.size(); index++) {
					CompitionPlayerCardDispData playData = compititionPlayerDataList.get(index);
					if (playData.getPlayerType() != 1) {
						if (playData.getState() == 3) {
							// 记分人不会往改记录插入数据
							if (userId.equals(playData.getPlayerId())) {
								continue;
							}
							
							// 当前登录选手
							if (this._viewData.getLoginUserId().equals(playData.getPlayerId())) {
								continue;
							}
							
							// 检索该选手的记分卡数据
							SyncCard cardData = this.searchSelfCardData(playData.getPlayerId(), playData.getCompitionId());
							if (cardData == null || cardData.getCreateUserId().equals(cardData.getPlayerId())) {
								SyncCardModifyRecordDetail detailData = new SyncCardModifyRecordDetail();   //修改记录明细数据
								detailData.setRecordDetailId(SalamaAppService.singleton().generateNewDataId());
								detailData.setRecordId(data.getRecordId());
								detailData.setPlayerId(playData.getPlayerId());
								detailData.setState(0);
								detailData.setUploadFlg(0);
								detailData.setUpdateTime(System.currentTimeMillis());
								dbDataUtil.insertData("SyncCardModifyRecordDetail", detailData);
								recordDetailDataList.add(detailData);
							}
						}
					}
				}
				SalamaAppService.singleton().getDataService().postNotification(notification, "0");
			} else {
				// 更新记分卡明细
				SyncCardDetail detailData = this.findCardDetailDataByPk(cardDetailId);
				// Every confirmed player's card is on this device, so the new values are written
				// at once; unlike insertCardData the par difference is always recomputed, so 0
				// strokes on a par 4 gives -4. Replies "1" and posts a SyncCardDataService.refresh
				// notification.
				detailData.setAwry(awry);
				detailData.setPutt(putt);
				detailData.setAwryOfPar(awry - detailData.getPar());
				detailData.setUploadFlg(0);
				detailData.setUpdateTime(System.currentTimeMillis());
				dbDataUtil.insertOrUpdateDataByPK("SyncCardDetail", detailData);
				SalamaAppService.singleton().getDataService().postNotification(notification, "1");
				SalamaAppService.singleton().getDataService().postNotification("SyncCardDataService.refresh", "0");
			}						
		} catch (Throwable e){
			SSLog.e(LOG_TAG, "updateCardData()", e);
			// Any exception, including one from the record inserts, gives a null reply.
			SalamaAppService.singleton().getDataService().postNotification(notification, null);
			return;
		} finally {
			if(dbDataUtil != null){
				dbDataUtil.close();
			}
		}
	}
	
	/**
	 * 判断本机内是否存在选手（true：全部存在　false：未全部存在）
	 * @param compititionPlayerDataList
	 * @param selfCardDetailList
	 * @return
	 */
	private boolean chkPlayerExistInMachine(List<CompitionPlayerCardDispData> compititionPlayerDataList, List<SyncCard> selfCardDetailList) {
		// For each player, scans the cards for a matching playerId; the first player with no card
		// gives false. An empty player list gives true. Work grows with players times cards.
		for (int i=0; i < compititionPlayerDataList.size(); i++) {
			boolean chkResult = false;  // 检查结果
			for (int j=0; j < selfCardDetailList.size(); j++) {
				if (compititionPlayerDataList.get(i).getPlayerId().equals(selfCardDetailList.get(j).getPlayerId())) {
					chkResult = true;
					break;
				}
			}
			if (!chkResult) {
				// 未存在
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * 确认修改记录（1：确认 9:退回）
	 * 功能说明：
	 * 　接受当前记分卡事件修改记录
	 * 参数说明
	 * 　recordId：修改记录ID
	 * 　recordDetailId：记录详细ID
	 * 　stateFlag：状态标志（1：同意 9：不同意）
	 */
	public void confirmModifyDetailInfo(String recordId, String recordDetailId, int stateFlag) {
		// Writes this player's answer to one detail row and resets uploadFlg to 0; errors are only
		// logged.
		DBDataUtil dbDataUtil = null;  //数据库		
		
		try {						
			// 创建数据库连接
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			
			// The id passes through escapeSqlText before going inside the quoted literal;
			// stateFlag is formatted as an integer.
			String updSql = ObjCStringFormat.stringWithFormat("update SyncCardModifyRecordDetail set uploadFlg = 0, state = %d where recordDetailId = '%@'", stateFlag, escapeSqlText(recordDetailId));
			dbDataUtil.getSqliteUtil().executeUpdate(updSql);
		} catch (Throwable e){
			SSLog.e(LOG_TAG, "confirmModifyDetailInfo()", e);
			return;
		} finally {
			if(dbDataUtil != null){
				dbDataUtil.close();
			}
		}
	}
	
	/**
	 * 查找选手的球洞信息
	 * 功能说明：
	 * 　根据选手进行球洞信息查询
	 * @param playerId
	 * @param notification
	 * @return
	 */
	public List<CardDetailData> findCardDetailListForPlayerId(String playerId, String notification) {
		// Starts empty and is returned even when an exception stops the work part way, so the
		// caller may get an incomplete list.
		List<CardDetailData> dataList = new ArrayList<CardDetailData>(); //记分卡明细数据合计
		
		try {
			List<CardDetailData> detailList = SyncCardDataService.singleton().cardDetailDataList;
						
			// 从本机记分卡中查询，优先级最高
			int totalNineAwry = 0;  //前九洞合计杆数
			int totalNineAwryOfPar = 0;  //前九洞杆数与标准杆之差合计
			int totalNinePutt = 0;  //前九洞推杆数合计
			int totalNinePar = 0;  //前九洞标准杆合计
			CardDetailData totalDetailData = null;  //合计数据
			// Needs _viewData; a null one throws inside the try and an empty list is returned.
			String userId = this._viewData.getLoginUserId();
			String compitionId = this._viewData.getCompitionId();
			
			// 查找自己的记分卡数据
			List<CardDetailData> selfDetailList = this.searchSelfCardDetailData(userId, compitionId, playerId);
			// This device's own cards come first: SyncCardDetail rows for the player, in sortNum
			// order.
			for (int detailIndex=0; detailIndex < selfDetailList.size(); detailIndex++) {
				CardDetailData cardDetailData = selfDetailList.get(detailIndex);
				if (playerId.equals(cardDetailData.getPlayerId())) {
					dataList.add(cardDetailData);
				}
			}
			
			// 从比赛服务器上获取，二优先级
			if (dataList == null || dataList.size() == 0) {
				for (int detailIndex=0; detailIndex < detailList.size(); detailIndex++) {
					CardDetailData cardDetailData = detailList.get(detailIndex);
					if (playerId.equals(cardDetailData.getPlayerId())) {
						dataList.add(cardDetailData);
					}
				}
			}
			
			// Builds the display list of holes, a front-nine total, the remaining holes and a
			// back-nine total. Example with 18 holes: indices 0 to 8 are summed, the front total
			// is inserted at index 9, holes 10 to 18 then sit at indices 10 to 18 and are summed,
			// and the back total is appended, giving 20 entries.
			if (dataList != null && dataList.size() != 0) {
				// 计算前九洞，后九洞和全洞成绩
				for (int detailIndex=0; detailIndex < dataList.size(); detailIndex++) {
					CardDetailData cardDetailData = dataList.get(detailIndex);
					// Par is added only for holes with a non-zero stroke count, so unplayed holes
					// do not raise the par total; strokes, putts and differences are added for
					// every hole.
					if (detailIndex < 9) {  // 前9洞
						totalNineAwry = totalNineAwry + cardDetailData.getAwry();
						totalNinePutt = totalNinePutt + cardDetailData.getPutt();
						totalNineAwryOfPar = totalNineAwryOfPar + cardDetailData.getAwryOfPar();
						if (cardDetailData.getAwry() != 0) {
							// 打完的才计算
							totalNinePar = totalNinePar + cardDetailData.getPar();
						}
					} else {
						// Reached at index 9, so only with at least 10 holes; the front total then
						// covers indices 0 to 8 and the loop stops.
						totalDetailData = new CardDetailData();
						totalDetailData.setAwry(totalNineAwry);
						totalDetailData.setPutt(totalNinePutt);
						totalDetailData.setPar(totalNinePar);
						totalDetailData.setAwryOfPar(totalNineAwryOfPar);
						break;
					}
				}
				// 不足10洞时，前九洞总成绩为全部球洞合计
				if (totalDetailData == null) {
					// With 9 or fewer holes the front total is calTotalData over all of them, the
					// same sums the loop built. Example: 5 holes give a total inserted at index 5.
					totalDetailData = this.calTotalData(dataList);
				}
				// Math.min keeps the insert position in range when fewer than 9 holes exist.
				dataList.add(Math.min(9, dataList.size()), totalDetailData);
				
				// 后9洞
				totalNineAwry = 0;
				totalNinePutt = 0;
				totalNinePar = 0;
				totalNineAwryOfPar = 0;
				// Starting at index 10 skips the front total at 9. With 9 or fewer holes this loop
				// does not run and an all-zero back total is appended, so 5 holes give 7 entries.
				for (int detailIndex=10; detailIndex < dataList.size(); detailIndex++) {
					CardDetailData cardDetailData = dataList.get(detailIndex);
					totalNineAwry = totalNineAwry + cardDetailData.getAwry();
					totalNinePutt = totalNinePutt + cardDetailData.getPutt();
					totalNineAwryOfPar = totalNineAwryOfPar + cardDetailData.getAwryOfPar();
					if (cardDetailData.getAwry() != 0) {
						// 打完的才计算
						totalNinePar = totalNinePar + cardDetailData.getPar();
					}
				}
				totalDetailData = new CardDetailData();
				totalDetailData.setAwry(totalNineAwry);
				totalDetailData.setPutt(totalNinePutt);
				totalDetailData.setPar(totalNinePar);
				totalDetailData.setAwryOfPar(totalNineAwryOfPar);
				dataList.add(totalDetailData);
			}
		} catch (Throwable e){
			SSLog.e(LOG_TAG, "findCardDetailListForPlayerId()", e);
		}
		
		return dataList;
	}
	
	/**
	 * 检索记分卡明细数据
	 * @param userId
	 * @param compitionId
	 * @return
	 */
	private List<CardDetailData> searchSelfCardDetailData(String userId, String compitionId, String playerId) {
		// Returns null rather than an empty list when the query fails; callers that loop over the
		// result then fail inside their own try blocks.
		DBDataUtil dbDataUtil = null;  //数据库		
		List<CardDetailData> dataList = null;
		
		try {
			// 创建数据库连接
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			
			// Each detail row is joined to its card to carry playerId and createUserId, limited to
			// the competition and, when playerId is non-empty, to that player. The sortNum
			// ordering is what the hole-numbering loop in searchCardDispData and the front/back
			// split in findCardDetailListForPlayerId rely on.
			StringBuilder sql = new StringBuilder();
			sql.append(" select t1.*,t2.playerId,t2.createUserId  ");
			sql.append(" from SyncCardDetail t1 ");
			sql.append(" inner join SyncCard t2 ");
			sql.append(" on t1.cardId = t2.cardId ");
			sql.append(ObjCStringFormat.stringWithFormat(" where t2.compitionId = '%@' ", escapeSqlText(compitionId)));
			if (!StringUtil.isNullOrEmpty(playerId)) {
				sql.append(ObjCStringFormat.stringWithFormat(" and t2.playerId = '%@' ", escapeSqlText(playerId)));
			}
			sql.append(" order by t1.sortNum ");
			dataList = (List<CardDetailData>) dbDataUtil.getSqliteUtil().findDataList(sql.toString(), CardDetailData.class);
		} catch (Throwable e){
			SSLog.e(LOG_TAG, "searchSelfCardDetailData()", e);
		} finally {
			if(dbDataUtil != null){
				dbDataUtil.close();
			}
		}
		
		return dataList;
	}
	
	/**
	 * 检索记分卡数据
	 * @param userId
	 * @param compitionId
	 * @return
	 */
	private SyncCard searchSelfCardData(String userId, String compitionId) {
		// Looks up one SyncCard by competition and player; null when none matches or the query
		// fails. Only updateCardData calls it, to check who created a co-player's card.
		DBDataUtil dbDataUtil = null;  //数据库
		SyncCard data = null;  //返回值
		try {						
			// 创建数据库连接
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			
			String compitionWhere = ObjCStringFormat.stringWithFormat(" where compitionId = '%@'", escapeSqlText(compitionId));
			String playerWhere = ObjCStringFormat.stringWithFormat(" and playerId = '%@'", escapeSqlText(userId));
			data = (SyncCard) dbDataUtil.getSqliteUtil().findData(" select *"
							+ "   from SyncCard "
							+ compitionWhere
							+ playerWhere
							, SyncCard.class);					
		} catch (Throwable e){
			SSLog.e(LOG_TAG, "searchSelfCardData()", e);
		} finally {
			if(dbDataUtil != null){
				dbDataUtil.close();
			}
		}
		return data;
	}
	
	/**
	 * 检索本机内该比赛的全部记分卡数据
	 * @param loginUserId 当前登录用户ID
	 * @param compitionId 比赛ID
	 * @return 记分卡数据List
	 */
	private List<SyncCard> searchSelfCardDataList(String loginUserId, String compitionId) {
		// Every card stored on this device for the competition, whatever its player; null on
		// failure.
		DBDataUtil dbDataUtil = null;  //数据库
		List<SyncCard> dataList = null;  //返回值
		try {						
			// 创建数据库连接
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			
			String compitionWhere = ObjCStringFormat.stringWithFormat(" where compitionId = '%@'", escapeSqlText(compitionId));
			dataList = (List<SyncCard>) dbDataUtil.getSqliteUtil().findDataList(" select *"
							+ "   from SyncCard "
							+ compitionWhere
							, SyncCard.class);					
		} catch (Throwable e){
			SSLog.e(LOG_TAG, "searchSelfCardDataList()", e);
		} finally {
			if(dbDataUtil != null){
				dbDataUtil.close();
			}
		}
		return dataList;
	}

	/**
	 * 查询比赛记分卡数据
	 * @param cardDetailId
	 * @return
	 */
	private SyncCardDetail findCardDetailDataByPk(String cardDetailId) {
		// Primary-key lookup on SyncCardDetail through a condition object holding only
		// cardDetailId; null on failure.
		DBDataUtil dbDataUtil = null;  //数据库		
		SyncCardDetail returnData = null;
		try {
			// 创建数据库连接
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();

			SyncCardDetail conditionData = new SyncCardDetail();
			conditionData.setCardDetailId(cardDetailId);
			returnData = (SyncCardDetail)dbDataUtil.findDataByPK("SyncCardDetail", conditionData);
		} catch (Throwable e){
			SSLog.e(LOG_TAG, "findCardDetailDataByPk()", e);
		} finally {
			if(dbDataUtil != null){
				dbDataUtil.close();
			}
		}	
		return returnData;
	}
	
	/**
	 * 更新信息状态
	 * @param state 状态
	 * @param recordId 记录ID
	 */
	private void updateCardModifyNotiFlg(int state, String recordId) {
		// Sets the record's state and always sets notiFlg to 1, so the scorer branch of
		// searchRecordModifyDataForAlert does not report the record again. Called with 1 or 9 for
		// final results and with 0 while another player is being asked.
		DBDataUtil dbDataUtil = null;  //数据库		
		
		try {
			// 创建数据库连接
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
		
			String updSql = ObjCStringFormat.stringWithFormat("update SyncCardModifyRecord set state = %d, notiFlg = 1 where recordId = '%@' ", state, escapeSqlText(recordId));
			dbDataUtil.getSqliteUtil().executeUpdate(updSql);

		} catch (Throwable e){
			SSLog.e(LOG_TAG, "updateCardModifyNotiFlg()", e);
		} finally {
			if(dbDataUtil != null){
				dbDataUtil.close();
			}
		}
	}

	/**
	 * 更新比赛记分卡明细信息
	 * @param recordId
	 */
	private void updateCardDetailData(int state, String recordId) {
		// Applies an approved change: reads the modify record by recordId, then its
		// SyncCardDetail, and copies in the new stroke and putt counts. Example: 6 strokes on a
		// par 4 gives awryOfPar 2. uploadFlg goes back to 0, updateTime is left as it was, and
		// failures, including a missing record, are only logged.
		DBDataUtil dbDataUtil = null;  //数据库		
		try {
			// 创建数据库连接
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();

			// 检索当前修改记录
			SyncCardModifyRecord conditionData = new SyncCardModifyRecord();
			conditionData.setRecordId(recordId);
			SyncCardModifyRecord recordData = (SyncCardModifyRecord)dbDataUtil.findDataByPK("SyncCardModifyRecord", conditionData);
			
			// 确认收到全部消息，更新记分卡明细表
			SyncCardDetail detailConditionData = new SyncCardDetail();
			detailConditionData.setCardDetailId(recordData.getCardDetailId());
			
			// 查询記分卡明细
			SyncCardDetail detailData = (SyncCardDetail)dbDataUtil.findDataByPK("SyncCardDetail", detailConditionData);
			detailData.setAwry(recordData.getModifyAwry());
			detailData.setAwryOfPar(recordData.getModifyAwry() - detailData.getPar());
			detailData.setPutt(recordData.getModifyPutt());
			detailData.setUploadFlg(0);
			dbDataUtil.updateDataByPK("SyncCardDetail", detailData);

		} catch (Throwable e){
			SSLog.e(LOG_TAG, "updateCardDetailData()", e);
		} finally {
			if(dbDataUtil != null){
				dbDataUtil.close();
			}
		}
	}
	
	/**
	 * 检索未确认的修改记录，并弹出确认或结果提示
	 */
	public void searchRecordModifyDataForAlert() {
		List<SyncCardModifyRecord> recordDataList = null;  //修改记录数据List（状态）
		List<SyncCardModifyRecordDetail> detailDataList = null;   //修改记录明细数据List（状态）
		DBDataUtil dbDataUtil = null;  //数据库
		StringBuilder sql = new StringBuilder();  //SQL
		StringBuilder tmpMsg = null;  //临时消息
		
		// 如果存在消息处理中，则不继续处理，并且放弃当前的消息（不是由用户输入）
		if (this._isMsgProcessing) {
			return;
		}
		
		// 同步结束
		if (SyncDataService.singleton().stopSyncTask) {
			return;
		}
		
		// Pending records are those at state 0 for the current competition; each is paired with
		// its detail rows, and a record without any is skipped.
		try {
			// 创建数据库连接
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			
			// 查询当前的修改事件数据(状态为未确认)
			sql.append(" select *  ");
			sql.append(" from SyncCardModifyRecord ");
			sql.append(" where state = '0' ");
			sql.append(ObjCStringFormat.stringWithFormat(" and compitionId = '%@' ", escapeSqlText(this._viewData.getCompitionId())));
			recordDataList = (List<SyncCardModifyRecord>) dbDataUtil.getSqliteUtil().findDataList(sql.toString(), SyncCardModifyRecord.class);
			if (recordDataList != null) {
				for (int index=0; index < recordDataList.size(); index++) {
					SyncCardModifyRecord recordData = recordDataList.get(index);
					
					// 检索该修改记录的明细
					sql = new StringBuilder();  //SQL
					sql.append(" select *  ");
					sql.append(" from SyncCardModifyRecordDetail ");
					sql.append(ObjCStringFormat.stringWithFormat(" where recordId = '%@' ", escapeSqlText(recordData.getRecordId())));
					detailDataList = (List<SyncCardModifyRecordDetail>) dbDataUtil.getSqliteUtil().findDataList(sql.toString(), SyncCardModifyRecordDetail.class);
					if (detailDataList == null || detailDataList.size() <= 0) {
						continue;
					}
					
					// 记分人编集时，如果全部确认完毕后，更新记分卡后更新通知标志，并且放弃处理消息
					if (recordData.getCreateUserId().equals(this._viewData.getLoginUserId())){
						int chkResult = 0;
						if (recordData.getNotiFlg() != 1) {
							// 通知标志还未更新
							chkResult = this.checkSelfModifyResult(detailDataList);
							// Everyone agreed: the record becomes state 1 with notiFlg 1, a
							// success dialog is queued on the UI thread, and the new values are
							// written to the card detail right away rather than after the dialog
							// is closed.
							if (chkResult == 1) {
								this.updateCardModifyNotiFlg(chkResult, recordData.getRecordId());
								this._isMsgProcessing = true;

								List<String> buttonTitleList = new ArrayList<String>();  //按钮Title列表
								buttonTitleList.add(SalamaAppService.singleton().getTextByKey("title.btn.alert.cancel"));
								this.showAlert(0, "记录修改成功", buttonTitleList);
								this.updateCardDetailData(chkResult, recordData.getRecordId());
								break;
							}
							// A disagreement: the record becomes state 9 and the message names
							// every player whose detail row is 9; the card detail is not changed.
							if (chkResult == 9) {
								this.updateCardModifyNotiFlg(chkResult, recordData.getRecordId());
								this._isMsgProcessing = true;
								
								tmpMsg = new StringBuilder();
								for (int detailIndex=0; detailIndex < detailDataList.size(); detailIndex++) {
									SyncCardModifyRecordDetail detailRecordData = detailDataList.get(detailIndex);
									if (detailRecordData.getState() == 9) {
										String userName = this.getPlayerName(detailRecordData.getPlayerId());
										tmpMsg.append(ObjCStringFormat.stringWithFormat("，选手%@不同意", userName));
									}
								}
								
								String msg = ObjCStringFormat.stringWithFormat("记录修改失败%@。", tmpMsg);
								List<String> buttonTitleList = new ArrayList<String>();  //按钮Title列表
								buttonTitleList.add(SalamaAppService.singleton().getTextByKey("title.btn.alert.cancel"));
								this.showAlert(0, msg, buttonTitleList);
								break;
							}
						}
					} else {
						// 其它选手，处理未处理的消息，并且放弃当前的消息（不是由用户输入）
						for (int detailIndex=0; detailIndex < detailDataList.size(); detailIndex++) {
							// Records created by someone else: the first detail row still at state
							// 0 opens an agree/disagree dialog, and the gate blocks any further
							// dialog until alertClick clears it.
							SyncCardModifyRecordDetail recordDetailData = detailDataList.get(detailIndex);
							if (this._isMsgProcessing) {
								break;
							}
							if (recordDetailData.getState() == 0) {
								this._isMsgProcessing = true;
								
								String userName = this.getPlayerName(recordData.getPlayerId());
								CardDetailData cardDetailData = this.findCardDetailByDetailId(recordData.getCardDetailId());
								// When the hole is not in SyncCardDataService's list, the gate is
								// released and no dialog opens for this record.
								if (cardDetailData == null) {
									this._isMsgProcessing = false;
									break;
								}
								// Saved so alertClick knows which detail row the answer belongs
								// to.
								this._saveRecordId = recordDetailData.getRecordId();
								this._saveRecordDetailId = recordDetailData.getRecordDetailId();
								
								// 更新通知标志（处理中）
								this.updateCardModifyNotiFlg(0, recordDetailData.getRecordId());
								
								// 接收当前事件体
								String msg = ObjCStringFormat.stringWithFormat("选手%@申请修改第%d洞打球记录，原杆数%d修改为%d，原推杆数%d修改为%d"
																				, userName
																				, cardDetailData.getSortNum()
																				, recordData.getOriginalAwry()
																				, recordData.getModifyAwry()
																				, recordData.getOriginalPutt()
																				, recordData.getModifyPutt());
								// Button order matters: the first title, disagree, becomes the
								// positive button and the second, agree, the negative one, which
								// alertClick maps to 9 and 1. Tag 1 marks a confirmation dialog.
								List<String> buttonTitleList = new ArrayList<String>();  //按钮Title列表
								buttonTitleList.add(SalamaAppService.singleton().getTextByKey("title.btn.disagree"));
								buttonTitleList.add(SalamaAppService.singleton().getTextByKey("title.btn.agree"));
								this.showAlert(1, msg, buttonTitleList);
								break;
							}
						}
					}
				}
			}

		} catch (Throwable e){
			SSLog.e(LOG_TAG, "searchRecordModifyDataForAlert()", e);
		} finally {
			if(dbDataUtil != null){
				dbDataUtil.close();
			}
		}		
	}
	
	/** 
	 * 检查当前选手确认状态
	 * 返回值说明 
	 * 　0：全部确认中（按钮继续变灰）  9：不同意（自动关闭当前信息，并且提示不同意的选手ID） 1：全部同意(按钮变亮，并且提示全部选手已经同意，可以点击按钮)
	 * @param detailDataList
	 * @return
	 */
	private int checkSelfModifyResult(List<SyncCardModifyRecordDetail> detailDataList) {
		int agreeFlag = 0;  //同意标志（0：未同意　非０：同意）
		int disagreeFlag = 0;  //不同意标志（0：未不同意　非０：不同意）
		int waitingConfirmFlag = 0;  //确认待机标志（0：待机完成　非０：待机中）
		boolean validFlag;  //跳过标志(true:该选手不参与确认 false：参与确认)
		
		try {
			// Result rules: a 9 seen before the first 0 gives 9, no 0 and no 9 gives 1, otherwise
			// 0. Examples: states 1, 9, 0 give 9; 1, 0, 9 give 0 because the loop stops at the 0;
			// 1, 1 give 1; an empty list gives 1.
			for (int detailIndex=0; detailIndex < detailDataList.size(); detailIndex++) {
				SyncCardModifyRecordDetail recordDetailData = detailDataList.get(detailIndex);
				// 检索自己的选手数据是否还在比赛，如果退出比赛，跳过此事件
				validFlag = false;
				// Rows for players in the screen's player list whose type is not 0, or whose type
				// is 0 and state is not 3, are ignored; a player missing from that list still
				// counts.
				for (int index=0; index < this._viewData.getCompititionPlayerDataList().size(); index++) {
					// The cast needs the list elements to be CompitionPlayer instances; if it
					// throws, the counts reached so far decide the result.
					CompitionPlayer data = (CompitionPlayer) this._viewData.getCompititionPlayerDataList().get(index);
					if (recordDetailData.getPlayerId().equals(data.getPlayerId())) {
						if (data.getPlayerType() != 0) {
							validFlag = true;
							break;
						} else {
							if (data.getState() != 3) {
								validFlag = true;
								break;
							}
						}
					}
				}
				if (validFlag) {
					continue;
				}
				
				if (recordDetailData.getState() == 0) {
					// 未完成
					waitingConfirmFlag ++;
					break;
				} else {
					if (recordDetailData.getState() == 1) {
						// 同意
						agreeFlag ++;
					}
					if (recordDetailData.getState() == 9) {
						// 不同意
						disagreeFlag ++;
					}
				}
			}
		} catch (Throwable e){
			SSLog.e(LOG_TAG, "checkSelfModifyResult()", e);
		}
		
		return disagreeFlag != 0 ? 9 : (waitingConfirmFlag == 0 && disagreeFlag == 0 ? 1 : 0);					
	}
	
	/**
	 * 返回根画面
	 */
	public void popToRoot() {
		this.getThisView().popToRoot();
	}

	/**
	 * Receives the two picker broadcasts registered in viewDidLoad.
	 */
	private class ScoringCardReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {			
			// Selection: the image path is taken from the key "result" and passed to
			// imagePickerHelper.
			if (intent.getAction().equals(NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT)) {
				// 取得选择的图片路径
				Object imageFilePathObj = MyApplication.singleton().getWrappedDataFromLocalBroadcast(intent, "result");
				String imageFilePath = (String)imageFilePathObj;
				imagePickerHelper(imageFilePath);				
			}
			else if (intent.getAction().equals(NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL)) {
				// A cancel with photo type 1 still calls the page's onEndCompition, the same call
				// imagePickerHelper makes after an upload, so the page continues without a photo.
				if (_photoType == 1){
					getThisView().getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run(){
							try {
								getThisView().callJavaScript("onEndCompition", null);
							} catch (Throwable e) {
								SSLog.e("ScoringCardReceiver", "onReceive()", e);
							}							
						}						
					});
				}
			}
		}		
	}
	/**
	 * 计算总数
	 * @param detailDataList
	 * @return
	 */	
	private CardDetailData calTotalData(List<CardDetailData> detailDataList){
		// Sums every entry given, with par added only where strokes are non-zero. Example: holes
		// (5 strokes, par 4) and (0 strokes, par 3) give 5 strokes and par 4. An empty list gives
		// all zeros.
		int totalNineAwry = 0;  //合计杆数
		int totalNineAwryOfPar = 0;  //杆数与标准杆之差合计
		int totalNinePutt = 0;  //推杆数合计
		int totalNinePar = 0;  //标准杆合计
		
		for (int detailIndex=0; detailIndex < detailDataList.size(); detailIndex++) {
			CardDetailData cardDetailData = detailDataList.get(detailIndex);
			totalNineAwry = totalNineAwry + cardDetailData.getAwry();
			totalNinePutt = totalNinePutt + cardDetailData.getPutt();
			totalNineAwryOfPar = totalNineAwryOfPar + cardDetailData.getAwryOfPar();
			if (cardDetailData.getAwry() != 0) {
				// 打完的才计算
				totalNinePar = totalNinePar + cardDetailData.getPar();
			}
		}
		CardDetailData totalDetailData = new CardDetailData();
		totalDetailData.setAwry(totalNineAwry);
		totalDetailData.setPutt(totalNinePutt);
		totalDetailData.setPar(totalNinePar);
		totalDetailData.setAwryOfPar(totalNineAwryOfPar);
		return totalDetailData;
	}
	
	/**
	 * 结束比赛
	 */
	private void endCompition() {
		try {
			// The competition's creator closes the whole competition and anyone else closes only
			// their own player entry; both requests send state "4".
			boolean isMasterTmp = false;
			String compitionCreateUserId = MapCompetitionManager.singleton().getCurrentStartGameData().getCompition().getCreateUserId();
			if (compitionCreateUserId.equals(LoginService.singleton().getCurrentLoginUser().getUserId())) {
				isMasterTmp = true;
			}
			final boolean isMaster = isMasterTmp;

			// The competition id is captured before queuing; the login user id is read again
			// inside the task.
			final String compitionIdTmp = MapCompetitionManager.singleton().getCurrentStartGameData().getCompition().getCompitionId();
			// Runs on the web-service queue; any error, including one in the position update, is
			// only logged.
			SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
				@Override
				public void run() {
					try {
						if (isMaster) {
							// 将比赛状态更新为已经完成
							SalamaAppService.singleton().getDataService().getWebService()
								.doGet("http://ws.scorecard.example/appWS/cloudDataService.do",
									ServiceSupportUtil.newList("serviceType",
											"serviceMethod",
											"compitionId",
											"playerId",
											"state"
											),
										ServiceSupportUtil.newList(
												"com.being.golf.ws.service.CompitionService",
												"updateCompitionStates",
												compitionIdTmp,
												LoginService.singleton().getCurrentLoginUser().getUserId(),
												"4"
												)
										);
						} else {
							// 将比赛选手状态更新为已经完成
							SalamaAppService.singleton().getDataService().getWebService()
								.doGet("http://ws.scorecard.example/appWS/cloudDataService.do",
									ServiceSupportUtil.newList("serviceType",
											"serviceMethod",
											"compitionId",
											"playerId",
											"state"
											),
										ServiceSupportUtil.newList(
												"com.being.golf.ws.service.CompitionPlayerService",
												"updateCompitionPlayerStates",
												compitionIdTmp,
												LoginService.singleton().getCurrentLoginUser().getUserId(),
												"4"
												)
										);
						}
						
						// 比赛结束时更新最终记分位置
						if ("4".equals("4")) {
							// 获取当前选手位置
							String latiLongiStr = GeoLocationService.singleton().getLastLocationStrMars();
							// The last known location string is split on a comma, latitude first
							// and longitude second; if the split yields fewer than two parts, the
							// index throws and the position update is skipped.
							String[] locationArray = StringUtil.splitString(latiLongiStr, ",");
							String latitude = locationArray[0];
							String longitude = locationArray[1];
							
							// 更新比赛选手的结束位置
							SalamaAppService.singleton().getDataService().getWebService()
								.doGet("http://ws.scorecard.example/appWS/cloudDataService.do",
									ServiceSupportUtil.newList("serviceType",
											"serviceMethod",
											"endLatitude",
											"endLongitude",
											"compitionId",
											"playerId"
											),
										ServiceSupportUtil.newList(
												"com.being.golf.ws.service.CompitionPlayerService",
												"updateCompitionResultPosition",
												latitude,
												longitude,
												compitionIdTmp,
												LoginService.singleton().getCurrentLoginUser().getUserId()
												)
										);
						}
					} catch (Throwable e){
						SSLog.e(LOG_TAG, "endCompition()", e);
					}
				}				
			});
		} catch (Throwable e){
			SSLog.e(LOG_TAG, "endCompition()", e);
		}
	}
	
	/**
	 * 点击分享按钮
	 */
	public void shareButtonClick() {
		// checkLogin's result decides whether sharing starts; if it throws, the click does
		// nothing.
		boolean isAlreadyLogin = false;  //是否已经登录
		try {
			isAlreadyLogin = LoginService.singleton().checkLogin((CommonWebViewController)this.getThisView());
		} catch (Throwable e){
			SSLog.e(LOG_TAG, "shareButtonClick()", e);
		}
		
		if (isAlreadyLogin) {
			this._shareType = 1;  //分享
			this.getThisView().getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					try {
						// 总数据
						List<CardDetailData> selfDetailList = ScoringCardViewService.this.searchSelfCardDetailData(ScoringCardViewService.this._viewData.getLoginUserId(), ScoringCardViewService.this._viewData.getCompitionId(), ScoringCardViewService.this._viewData.getLoginUserId());
						// Totals come from all of the login user's stored holes through
						// calTotalData, so par counts only played holes; this database read runs
						// on the UI thread.
						CardDetailData totalData = ScoringCardViewService.this.calTotalData(selfDetailList);

						String courseName = MapCompetitionManager.singleton().getCurrentStartGameData().getCourse().getCourseName();
						ScoringCardViewService.this._content = ObjCStringFormat.stringWithFormat("我从@高尔夫大师 分享了%@打球的成绩，总杆数%d，推杆%d，你也来晒晒吧。%@", courseName, totalData.getAwry(), totalData.getPutt(), "http://www.scorecard.example");

						//remove sms and email
						ScoringCardViewService.this.mController.getConfig().removePlatform( SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);

						// Platform settings made here replace the order set in viewDidLoad each
						// time sharing starts.
						ScoringCardViewService.this.mController.getConfig().setPlatforms(SHARE_MEDIA.SINA);
						// 设置支持平台的顺序
						ScoringCardViewService.this.mController.getConfig().setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN ,SHARE_MEDIA.WEIXIN_CIRCLE);
						
						UMWXHandler wxHandler = ScoringCardViewService.this.mController.getConfig().supportWXPlatform(ScoringCardViewService.this.getThisView().getActivity(),"YOUR_WEIXIN_APP_ID","http://www.scorecard.example");
						UMWXHandler wxCircleHandler = ScoringCardViewService.this.mController.getConfig().supportWXCirclePlatform(ScoringCardViewService.this.getThisView().getActivity(),"YOUR_WEIXIN_APP_ID","http://www.scorecard.example");
						
						String title = "高尔夫大师计分卡";
						wxHandler.setWXTitle(title);
						wxHandler.showCompressToast(false);
						
						wxCircleHandler.setCircleTitle(title);
				        wxCircleHandler.showCompressToast(false);	
				        
						// The cached bitmap exists because viewDidAppear enabled the drawing
						// cache; it is copied into a new ARGB_8888 bitmap so the course name can
						// be drawn on the copy rather than on the cache.
						Bitmap src = ScoringCardViewService.this.getThisView().getWebView().getDrawingCache();
						
						//截图
						int srcWidth = src.getWidth();
				        int srcHeight = src.getHeight();
				        Bitmap img = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
				        
				        Canvas canvas = new Canvas(img);

				        Bitmap dstbmp = Bitmap.createBitmap(src,0,0,srcWidth,srcHeight);
				        
				        Rect sRect = new Rect(0, 0, srcWidth, srcHeight);
				        Rect dRect = new Rect(0, 0, srcWidth, srcHeight);
				        
						canvas.drawBitmap(dstbmp, sRect, dRect, null);
				    	// 文字
						TextPaint paint =  new TextPaint();
				    	paint.setTextSize(ResourceScaleManager.pixFromDIP(20));
						paint.setColor(Color.GRAY);
				    	paint.setFakeBoldText(true);
				    	// Centres the name horizontally and puts its baseline 150 dip above the
				    	// bottom. Example: a 1080-pixel-wide capture and a 300-pixel-wide name
				    	// give x = 390.
				    	float x = (srcWidth-paint.measureText(courseName))/ 2;
						float y = srcHeight - ResourceScaleManager.pixFromDIP(150);
						canvas.drawText(courseName, x, y, paint);
						
						canvas.save();
							
				        // The same image backs the WeChat content, the circle content and the
				        // generic share media, while _content is set as the share text.
				        UMImage shareImg = new UMImage(getThisView().getActivity(), img);
				        
				        WeiXinShareContent weixinContent = new WeiXinShareContent(shareImg);
				        weixinContent.setTitle(title);
				        ScoringCardViewService.this.mController.setShareMedia(weixinContent);
				        
				        CircleShareContent circleMedia = new CircleShareContent(shareImg);
				        circleMedia.setTitle(title);
				        ScoringCardViewService.this.mController.setShareMedia(circleMedia);
				        ScoringCardViewService.this.mController.setShareContent(ScoringCardViewService.this._content);
				        //配置分享图片
				        ScoringCardViewService.this.mController.setShareMedia(shareImg);
	
						// Opens the share panel; the outcome arrives later through mSnsListener.
						mController.openShare(getThisView().getActivity(), false);
					
					} catch (Throwable e){
						SSLog.e(LOG_TAG, "shareButtonClick()", e);
					}
				}				
			});
		}
	}
	
	/**
	 * 在View中完成updateStatus的回调
	 * @param responseCode 响应码
	 */
	private void didFinishGetUMSocialDataInViewController(int responseCode){
		// 不是分享
		if (this._shareType == 2) {
			return;
		}
		
		// Only a 200 code reports the share to the server, with the login ticket or an empty
		// ticket when the login has expired; other codes are ignored.
		if (responseCode == 200) {
			String authTicketTmp = "";  //登录AuthTicket
			if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
				authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
			}
			
			final String authTicket = authTicketTmp;
			
			SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
				@Override
				public void run() {
					try {
						// 执行分享任务
						SalamaAppService.singleton().getDataService().getWebService()
							.doGet("http://ws.scorecard.example/appWS/cloudDataService.do",
								ServiceSupportUtil.newList("serviceType",
										"serviceMethod",
										"authTicket"										),
									ServiceSupportUtil.newList(
											"com.being.golf.ws.service.AppPointService",
											"doWeiboTask",
											authTicket
											)
									);
					} catch (Throwable e){
						SSLog.e(LOG_TAG, "didFinishGetUMSocialDataInViewController()", e);
					}
				}
			});
		}
	}
	
	/**
	 * 弹出提示信息
	 * @param tag 对话框标签
	 * @param msg 消息
	 * @param buttonTitleList 按钮Title列表
	 */
	private void showAlert(final int tag, final String msg, final List<String> buttonTitleList) {		
		// Built on the UI thread because callers may be on other threads; any exception while
		// building it is swallowed, so no dialog appears and alertClick is never called.
		this.getThisView().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getThisView().getActivity());
					AlertDialog alert = alertBuilder.create();
					alert.setTitle("");
					alert.setMessage(msg);	
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertClick(tag, which);
						}					
					};
					
					// The first title becomes the positive button and the second the negative one;
					// titles beyond two are ignored. Every press calls alertClick with the tag.
					if (buttonTitleList.size() > 0) {
						alert.setButton(AlertDialog.BUTTON_POSITIVE, buttonTitleList.get(0), listener);
					}
					
					if(buttonTitleList.size() > 1){
						alert.setButton(AlertDialog.BUTTON_NEGATIVE, buttonTitleList.get(1), listener);
					}
					
					alert.show();
				} catch(Throwable e) {
				}		
			}			
		});
		
	}
	
	/**
	 * 点击消息弹出框事件
	 * @param tag 对话框标签
	 * @param buttonIndex 点击按钮下标
	 */
	private void alertClick(int tag, int buttonIndex){
		// Tag 0 is an information dialog and only releases the dialog gate. Tag 1 is the
		// agree/disagree question: the positive button, labelled disagree, stores 9 and the
		// negative one, labelled agree, stores 1; then the gate is released and the saved ids are
		// cleared.
		switch(tag){
		case 0: //cancel
			this._isMsgProcessing = false;
			break;
		case 1:
			if (buttonIndex == DialogInterface.BUTTON_POSITIVE) {
				// 更新记分卡修改记录事件类型（9：不同意）
				this.confirmModifyDetailInfo(this._saveRecordId, this._saveRecordDetailId, 9);
			} else if (buttonIndex == DialogInterface.BUTTON_NEGATIVE) {
				// 更新记分卡修改记录事件类型（1：同意）
				this.confirmModifyDetailInfo(this._saveRecordId, this._saveRecordDetailId,  1);
			}
			
			// 对话框已经结束
			this._isMsgProcessing = false;
			
			this._saveRecordId = "";
			this._saveRecordDetailId = "";
		}
	}
	
	/**
	 * 改变球员记分按照当前登录用户排序
	 * @param playerList 比赛选手List
	 * @param userId 当前用户登录ID
	 * @return 改变后的球员List
	 */
	private List<CompitionPlayerCardDispData> changePlayerSort(List<CompitionPlayer> playerList, String userId){
		// The login user's entries go first, then the other players at state 3 or 4 in their
		// original order, and the rest are dropped. Example: A (state 3), me, B (state 2), C
		// (state 4) gives me, A, C. The login user is kept whatever its state.
		List<CompitionPlayerCardDispData> newList = new ArrayList<CompitionPlayerCardDispData>();  //比赛用记分卡数据
		int index;  //下标
		
		for(index=0; index<playerList.size(); index++){
			// The cast requires the incoming CompitionPlayer objects to be
			// CompitionPlayerCardDispData.
			CompitionPlayerCardDispData data = (CompitionPlayerCardDispData)playerList.get(index);
			if(data.getPlayerId().equals(userId)){
				newList.add(data);
			}
		}
		
		for(index=0; index<playerList.size(); index++){
			CompitionPlayerCardDispData data = (CompitionPlayerCardDispData)playerList.get(index);
			if(!data.getPlayerId().equals(userId)){
				if(data.getState() == 3 || data.getState() == 4){ //isReady OR isGaming
					newList.add(data);
				}
			}
		}
		return newList;
	}
	
	/**
	 * 显示广告画面
	 */
	private void showAdView() {
		// 取得需要显示的广告画面名
		String adPictureId = ScoringCardAdManagerService.singleton().getDispAdPictureId();
		// An empty id closes the screen at once; otherwise the picture is looked up under the res
		// folder of the web root, and a missing file also closes the screen at once.
		if (adPictureId.equals("")) {
			// 不存在
			this.dismissSelfView();
		} else {
			// 画面存在在资源目录内
			String storageDirPath = new StringBuilder(String.valueOf(WebManager.getWebController().getWebRootDirPath())).append(File.separator).append("res").toString();
			storageDirPath = new StringBuilder(storageDirPath).append(File.separator).append(adPictureId).toString();
			
			// 图片存在
			File tmpFile = new File(storageDirPath);
			if (!tmpFile.exists()) {
				dismissSelfView();
			} else {
				this.showAdView(storageDirPath);
			}
		}
	}
	
	/**
	 * 显示广告
	 * @param storageDirPath 物理路径
	 */
	private void showAdView(final String storageDirPath) {
		// 生成广告画面
		final View view = new View(this.getThisView().getActivity());
		// A full-size view with the ad picture as its background is laid over the content layout.
		RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);  //View布局参数
		view.setLayoutParams(viewLayoutParams);
		
		view.setId(MyApplication.singleton().newViewId());
		
		Drawable img = PictureDrawable.createFromPath(storageDirPath);
		
		SdkCompatibleUtil.setBackgroundImageOfView(view, img);
		((CommonWebViewController)this.getThisView()).getContentLayout().addView(view);
		
		// 創建定时工具对象  
		final Handler handler = new Handler(); 

		// 设置定时完成和返回  
		handler.postDelayed(new Runnable() {  
			@Override  
			public void run() {  
				// The Handler binds to the calling thread's looper, and this method is reached
				// from the back button's click listener, so 3000 ms later the overlay is removed
				// and the activity finished on the UI thread.
				try {
					// 删除广告画面
					((CommonWebViewController)getThisView()).getContentLayout().removeView(view);
					
					// 消滅本画面
					dismissSelfView();   
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "showAdView()", e);
				}
			}  
		}, 3000);
	}

	/**
	 * 消滅本画面
	 */
	private void dismissSelfView() {
		this.getThisView().getActivity().finish();
	}

	/**
	 * 通过id取数据
	 * @param detailId
	 * @return
	 */
	private CardDetailData findCardDetailByDetailId(String detailId) {
		// Linear search of SyncCardDataService's list by cardDetailId; null when absent.
		List<CardDetailData> detailList = SyncCardDataService.singleton().cardDetailDataList;
		CardDetailData data = null;
		for (int index=0; index < detailList.size(); index++) {
			data = detailList.get(index);
			if (data.getCardDetailId().equals(detailId)) {
				return data;
			}
		}
		return null;
	}
	
	/**
	 * 画面更新选手状态
	 * @param notification 信息体
	 */
	public void refreshPlayerInfo(final String notification){
		// Reloads the game by the current competition id on the web-service queue and replaces
		// _viewData's player list with the re-sorted one; replies with that list, or null when no
		// game is found or anything fails.
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					MapCompetitionStartGameData gameData = MapCompetitionManager.singleton().getInitGameDataByCompitionId(ScoringCardViewService.this._viewData.getCompitionId());
					if (gameData == null) {
						SalamaAppService.singleton().getDataService().postNotification(notification, null);
					} else {
						ScoringCardViewService.this._viewData.setCompititionPlayerDataList(ScoringCardViewService.this.changePlayerSort(gameData.getCompitionPlayerList(), LoginService.singleton().getCurrentLoginUser().getUserId()));
						SalamaAppService.singleton().getDataService().postNotification(notification, ScoringCardViewService.this._viewData.getCompititionPlayerDataList());
					}
				} catch (Throwable e){
					SSLog.e(LOG_TAG, "refreshPlayerInfo()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, null);
				}
			}			
		});		
	}
	
	/**
	 * 取得选手名字
	 * @param playerId 选手ID
	 */
	private String getPlayerName(String playerId) {
		// Empty name when the player is not in the screen's player list.
		String playerName = "";  //选手名
		for (int index=0; index < this._viewData.getCompititionPlayerDataList().size(); index++) {
			CompitionPlayerCardDispData data = this._viewData.getCompititionPlayerDataList().get(index);
			if (playerId.equals(data.getPlayerId())) {
				playerName = data.getPlayerName();
				break;
			}
		}
		return playerName;
	}
	
	/**
	 * 取得有效的选手信息
	 * 功能说明：
	 * 　只取得球员状态为3(正式比赛)的选手
	 * @return 状态为3的选手List
	 */
	private List<CompitionPlayerCardDispData> getValidPlayerList() {
		// Keeps state 3 only, so state 4 players and a login user at another state, which the
		// sorted list may hold, are left out.
		List<CompitionPlayerCardDispData> playList = new ArrayList<CompitionPlayerCardDispData>();
		for (int index=0; index < this._viewData.getCompititionPlayerDataList().size(); index++) {
			CompitionPlayerCardDispData data = this._viewData.getCompititionPlayerDataList().get(index);
			if (data.getState() == 3) {
				playList.add(data);
			}
		}
		
		return playList;
	}
	
	/**
	 * 判断记分卡是否推杆输入有效
	 * @param userId 选手ID
	 * @param fairwayId 球道ID
	 * @param awry 杆数
	 * @param putt 推杆数
	 * @return 0：有效 1:无效
	 */
	public int chkCompitionRecord(String userId, String fairwayId, int awry, int putt) {
		DBDataUtil dbDataUtil = null;  //数据库		
		int count = 0;  //该球道已记录的击球数
		
		try {						
			// 创建数据库连接
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			
			String compitionWhere = ObjCStringFormat.stringWithFormat(" where compitionId = '%@' ", escapeSqlText(this._viewData.getCompitionId()));
			String playerWhere = ObjCStringFormat.stringWithFormat(" and playerId = '%@' ", escapeSqlText(userId));
			String courseWhere = ObjCStringFormat.stringWithFormat(" and courseId = '%@' ", escapeSqlText(this._viewData.getCourseId()));
			String fairwayWhere = ObjCStringFormat.stringWithFormat(" and fairwayId = '%@' ", escapeSqlText(fairwayId));
			
			// Counts the player's recorded shots on this fairway with calFlg not 0. The entry is
			// valid when strokes minus putts is at least that count. Example: 5 strokes, 2 putts
			// and 3 recorded shots give 0, while 4 recorded shots give 1. Any failure also returns
			// 1.
			count = dbDataUtil.getSqliteUtil().executeIntScalar(" select count(*)"
									+ "   from SyncCompitionRecord "
									+ compitionWhere
									+ playerWhere
									+ courseWhere
									+ fairwayWhere
									+ " and calFlg <> 0 "
									);
			
			if (awry - putt >= count) {
				return 0;
			} else {
				return 1;
			}
			
		} catch (Throwable e){
			SSLog.e(LOG_TAG, "chkCompitionRecord()", e);
		} finally {
			if(dbDataUtil != null){
				dbDataUtil.close();
			}
		}
		
		return 1;
	}
	
	/**
	 * 拍照集合群组照片
	 */
	public void takePhotos(int photoType){
		// Stored before posting to the UI thread because the picker receiver and imagePickerHelper
		// read it later.
		this._photoType = photoType;
		this.getThisView().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				if (_photoType == 1) {
					_actionSheetDelegate = new ScoringCardActionSheetDelegate();
					final ActionSheet menu = new ActionSheet("", _actionSheetDelegate, null, null
							, ServiceSupportUtil.newList(
									SalamaAppService.singleton().getTextByKey("handyAlbumView.sheetForCamera.title.camera")
									, SalamaAppService.singleton().getTextByKey("handyAlbumView.sheetForCamera.title.album")
							)
							, getThisView().getActivity());
					// If the activity is destroyed while the sheet is open, the sheet is dismissed
					// and the orientation restored.
					if (getThisView().getActivity() instanceof BaseViewControllerActivity) {
						((BaseViewControllerActivity)getThisView().getActivity()).onDestroyListener = 
							new BaseViewControllerActivity.OnDestroyListener(){
							@Override
							public void onDestroy() {
								try {
									menu.dismiss();
									getThisView().getActivity().setRequestedOrientation(_originalOrientation);
								} catch (Throwable e) {
									SSLog.d(LOG_TAG, "takePhotos()", e);
								}								
							}
						};
					}
					menu.show();
					// The current orientation is saved after the sheet shows and then locked; the
					// delegate restores it whatever button is chosen.
					_originalOrientation = getThisView().getActivity().getRequestedOrientation();
					getThisView().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
				}// endIf
				else{
					// Other photo types reuse one GroupPictureService for the life of the screen.
					if (_groupPictureService == null) {
						_groupPictureService = new GroupPictureService(getThisView().getActivity());
					}						
					_groupPictureService.takePicture();	
				}
			}
		});
	}
	
	/**
	 * ImagePicker对任务结束后所需进行的后续操作帮助消息
	 */
	public void imagePickerHelper(final String imagePath){

		// Does nothing unless the photo type is 1.
		if(_photoType == 1){
			SSLog.d(LOG_TAG+".imagePickerHelper()", "start imagePickerHelper");
			//show dialog
			getThisView().getActivity().runOnUiThread(new Runnable(){
				@Override
				public void run() {
					((CommonWebViewController)getThisView()).startWaitingSpinnerAnimating(2);									
				}				
			});

			SSLog.d(LOG_TAG+".imagePickerHelper()", "start webservice");

			// Everything after starting the spinner runs on the web-service queue.
			SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
				@Override
				public void run() {				
					try {
						SSLog.d(LOG_TAG+".imagePickerHelper()", "start to handle img");
						if(!StringUtil.isNullOrEmpty(imagePath)){
							File imgFile = new File(imagePath);
				    		if(imgFile.exists()){
				    			// Camera shots are saved to the album first; album picks are not
				    			// saved again.
				    			if(_isFromCamera){
									GroupPhotoService.singleton().saveToAlbum(imagePath, getThisView().getActivity());
				    			}
								
								// 生成缩略图
				    			int screenWidth = getThisView().getActivity().getWindowManager().getDefaultDisplay().getWidth();
								// A thumbnail is made for the screen size, and it, not the
								// original, is uploaded as the multipart field imageFile with the
								// competition id.
								int screenHeight = getThisView().getActivity().getWindowManager().getDefaultDisplay().getHeight();	   
								String thumbnailPath = GroupPhotoService.singleton().addPicture(imagePath, screenWidth, screenHeight);   
								SSLog.d(LOG_TAG+".imagePickerHelper()", ObjCStringFormat.stringWithFormat("thumbnailPath:%@", thumbnailPath));
								
								//webservice upload&send
								String authTicket = "";
								// An expired login gives an empty ticket, and the upload is still
								// attempted.
								if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
									authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
								}
								
								//收集上传的文件partFileList
								List<MultiPartFile> partFileList = new ArrayList<MultiPartFile>();
								MultiPartFile partFile = new MultiPartFile();
								partFile.setFile(new File(thumbnailPath));
								partFile.setName("imageFile");
								partFileList.add(partFile);
				        
								// Upload errors are only logged; the page callback below runs
								// whether or not the upload worked, and also when the path is
								// empty or the file is missing.
								try {
									HttpClientUtil.doPost("http://ws.scorecard.example/appWS/cloudDataService.do"
															, ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "compitionId")  //字段名
															, ServiceSupportUtil.newList("com.being.golf.ws.service.CompitionPlayerService", "uploadPhoto", authTicket, _viewData.getCompitionId())  //字段值
															, partFileList);							
								}
								catch (Throwable e) {
									SSLog.e(LOG_TAG, "imagePickerHelper()", e);
								}
				    		}	
						}						
						
						getThisView().getActivity().runOnUiThread(new Runnable(){
							@Override
							public void run(){
								try {
									getThisView().callJavaScript("onEndCompition", null);
								} catch (Throwable e) {
									SSLog.e(LOG_TAG, "imagePickerHelper()", e);
								}							
							}						
						});						
					} catch (Throwable e) {
						SSLog.e(LOG_TAG, "imagePickerHelper()", e);
					}
					
				}				
			});
		}// endIf
	}
	
	/**
	 * 转向规则
	 */
	public void gotoRuleView(){
		this.getThisView().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					// Pushes a web page controller showing the local rules page; failures are
					// silently ignored.
					CommonWebViewController vc = new CommonWebViewController(GolfRuleViewService.class.getSimpleName());
					vc.setTitle(SalamaAppService.singleton().getTextByKey("GolfRule.title"));
					vc.setLocalPage("golfRule.html");
					
					((CommonWebViewController)getThisView()).pushPageView(vc, true);
				} catch (Throwable e) {}
			}			
		});
	}
	
	/**
	 * 到队比赛View
	 */
	public void gotoActionTeamCompitionForMobileView(final String teamCompitionId) {
		this.getThisView().getActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				try {
					// Presents, rather than pushes, a controller loading the team competition page
					// with teamCompitionId in the query; errors are silently ignored.
					ActionTeamCompitionViewController actionTeamCompitionViewController = new ActionTeamCompitionViewController();
					actionTeamCompitionViewController.setTitle(SalamaAppService.singleton().getTextByKey("ActionTeamCompition.title"));
					String pageUrl = ObjCStringFormat.stringWithFormat("http://ws.scorecard.example/team/compitionForMobile.html?teamCompitionId=%@", teamCompitionId);
					actionTeamCompitionViewController.setUrl(pageUrl);
					((CommonWebViewController)getThisView()).presentPageView(actionTeamCompitionViewController, true);
				} catch (Throwable e) {}
			}			
		});
	}
		
	/**
	 * ActionSheetDelegate
	 *
	 */
	private class ScoringCardActionSheetDelegate implements ActionSheetDelegate{
		@Override
		public void didDismissWithButtonIndex(ActionSheet actionSheet, Integer buttonIndex) {	
			// Index 0 is the camera (pickerSourceType 0), 1 the album (pickerSourceType 1), and -1
			// a cancel that opens nothing. The broadcast names handed to the picker are the ones
			// ScoringCardReceiver listens for.
			if(buttonIndex.intValue() != -1){
				if(buttonIndex.intValue() == 0){                       
					// 照相按钮处理
					_isFromCamera = true;
					getThisView().getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							try {
								Intent intent = new Intent(getThisView().getActivity(), CameraAlbumPickerActivity.class);
								intent.putExtra("pickerSourceType",0);
								intent.putExtra("activityOpenTime", System.currentTimeMillis());
								intent.putExtra("notificationNameForDidSelect", NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
								intent.putExtra("notificationNameForDidCancel", NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
								getThisView().getActivity().startActivity(intent);
							} catch (Throwable e) {
								SSLog.e(LOG_TAG, "didDismissWithButtonIndex()", e);
							}
						}						
					});
				}else if(buttonIndex.intValue() == 1){                       
					// 相册按钮处理
					_isFromCamera = false;
					getThisView().getActivity().runOnUiThread(new Runnable(){
						@Override
						public void run() {
							try {
								Intent intent = new Intent(getThisView().getActivity(), CameraAlbumPickerActivity.class);
								intent.putExtra("pickerSourceType",1);
								intent.putExtra("activityOpenTime", System.currentTimeMillis());
								intent.putExtra("notificationNameForDidSelect", NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
								intent.putExtra("notificationNameForDidCancel", NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
								getThisView().getActivity().startActivity(intent);
							} catch (Throwable e) {
								SSLog.e(LOG_TAG, "didDismissWithButtonIndex()", e);
							}
						}						
					});
				} 
			}
			// Restores the orientation saved in takePhotos for every outcome, cancel included.
			getThisView().getActivity().setRequestedOrientation(_originalOrientation);//extra insurance
				
		}
		
	}
	
	/**
	 * SQL文字列リテラル用のエスケープ（单引号加倍）
	 * @param value 值
	 * @return 转义后的值
	 */
	private static String escapeSqlText(String value) {
		// Doubles single quotes so a value stays inside a quoted SQL literal. Example: a'b becomes
		// a''b. Null stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Action names for the picker's selection and cancel broadcasts, shared by the receiver filter
	 * and the picker intent.
	 */
	private final String NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT = "ScoringCardViewService.notificationNameForDidSelect";
	private final String NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL = "ScoringCardViewService.notificationNameForDidCancel";
	
	/**
	 * Sent to the opener in viewDidUnload; endCompititionClick sets it to false.
	 */
	private boolean _nextRound = true;
	/**
	 * One-shot guard for endCompititionClick.
	 */
	private boolean _endCompition = true;

	/**
	 * Registered in viewDidLoad and unregistered in viewDidUnload.
	 */
	private ScoringCardReceiver _broadcastReceiver = null;  //广播接收器
}
