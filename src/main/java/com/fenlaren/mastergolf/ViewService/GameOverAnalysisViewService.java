/*
 * Backs a web-view screen that shows a finished round's scorecard analysis. It adds the navigation
 * buttons, answers page requests for card data, score calculations, handicap, competition and
 * weather info, and shares or saves a screenshot of the page. Most requests run on the data
 * service's web-service queue and hand their result back by posting a notification under the
 * caller-supplied name, usually an empty string on failure. searchCardDispData fills _gameData and
 * _viewData, which later calls such as searchCompitionInfo, editShareStr, sendMailToUserMail and
 * searchWeather read, so it must finish first. _shareImgId and _shareType remember the last
 * uploaded screenshot so a repeat share of the same type can reuse it.
 */
package com.fenlaren.mastergolf.ViewService;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.MapView.MapCompetitionManager;
import com.fenlaren.mastergolf.MapView.data.MapCompetitionStartGameData;
import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.data.DB.CompitionPlayer;
import com.fenlaren.mastergolf.data.Sync.SyncCard;
import com.fenlaren.mastergolf.data.View.CardDetailData;
import com.fenlaren.mastergolf.data.View.CompitionPlayerCardDispData;
import com.fenlaren.mastergolf.data.View.ScoringCardViewData;
import com.fenlaren.mastergolf.service.CompitionScoreCalService;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.service.SyncCardDataService;
import com.fenlaren.mastergolf.util.ImageUtil;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webcore.WebManager;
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

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameOverAnalysisViewService extends CommonViewService {
	
	private final static String LOG_TAG = "GameOverAnalysisViewService";
	
	/**
	 * Transition parameter read in viewDidAppear; the value "1" selects the server-side score path
	 * in searchCardDispData, searchUserScoreCal and uploadImgForGameOver, and any other value,
	 * null included, selects the local path.
	 */
	private String _userScoreCalType;
	/**
	 * Assigned on a background thread by searchCardDispData and null until then; read later for
	 * the course id, start date, competition name and course coordinates.
	 */
	private MapCompetitionStartGameData _gameData;
	/**
	 * Complete view model from the last successful searchCardDispData; the share-reward request
	 * and editShareStr read its competition id and name.
	 */
	private ScoringCardViewData _viewData;
	/**
	 * Card details for all players in the competition, downloaded once per searchCardDispData; the
	 * only source in "1" mode and the fallback for players without local rows otherwise.
	 */
	private List<CardDetailData> _playerDetailDataList;
	
	/**
	 * Id returned by the last upload that succeeded; with _shareType it forms the cache key
	 * doShareWeb and sendEmail check before uploading again.
	 */
	private String _shareImgId;
	private String _shareType;
	private Button _leftBtn;
	private Button _rightBtn;
	private UMSocialService mController;
	private SocializeListeners.SnsPostListener mSnsListener;
	/**
	 * Share text from editShareStr; each of doShareWeb, sendEmail and sendMailToUserMail
	 * overwrites it, so the most recent caller's text wins.
	 */
	private String _content; 
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		MobclickAgent.onEvent(this.getThisView().getActivity(), "F_gameOverAnalysis_Show");
		
		// Creating buttons and attaching them to the title bar touches views, so this part is
		// posted to the UI thread while the transition parameter below is read right away on the
		// calling thread.
		this.getThisView().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				_leftBtn = NavigationBarLayoutHelper.createLeftButton(
						GameOverAnalysisViewService.this.getThisView().getActivity(),
						GameOverAnalysisViewService.this.getThisView().getActivity().getResources()
								.getDrawable(R.drawable.navi_back_2x));
				_naviBarHelper.setLeftView(((CommonWebViewController) GameOverAnalysisViewService.this
						.getThisView()).getTitleBarLayout(), _leftBtn);
						_leftBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Back closes the whole hosting activity instead of navigating
								// inside the web view.
								GameOverAnalysisViewService.this.getThisView().getActivity().finish();
							}
						});

				_rightBtn = NavigationBarLayoutHelper.createRightButton(
						GameOverAnalysisViewService.this.getThisView().getActivity(), SalamaAppService.singleton()
								.getTextByKey("GameOverAnalysis.navi.rightBtn.title"));
				_naviBarHelper.setRightView(((CommonWebViewController) GameOverAnalysisViewService.this
						.getThisView()).getTitleBarLayout(), _rightBtn);
				_rightBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The right button opens the three-choice menu whose handler in alertClick
						// asks the page for share or save data.
						GameOverAnalysisViewService.this.showMenu();
					}
				});
			}
		});
		_userScoreCalType = this.getThisView().getTransitionParamByName("userScoreCalType");
	}
	
	@Override
	public void viewDidLoad() {
		super.viewDidLoad();
		// One social service instance per load; the post listener registered below is removed
		// again in viewDidUnload so it does not outlive the screen.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA);
		
		mSnsListener = new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				
			}
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				// Every finished share passes its status code on; only code 200 leads to the
				// reward request.
				didFinishGetUMSocialDataInViewController(eCode);
			}
		};
		
		mController.registerListener(mSnsListener);
	}

	@Override
	public void viewDidUnload() {
		super.viewDidUnload();
		mController.unregisterListener(mSnsListener);
		// Outside "1" mode the opening screen is told the analysis closed, using the notification
		// name it put in the intent extras; no broadcast goes out when that extra is missing or
		// empty.
		if(!"1".equals(_userScoreCalType)){
			String notificationName = this.getThisView().getActivity().getIntent().getStringExtra("notificationName");
			if(!StringUtil.isNullOrEmpty(notificationName)){
				MyApplication.singleton().sendWrappedLocalBroadcast(notificationName, null, "result");				
			}		
		}
	}
	
	/**
	 * Builds the scorecard view model for a competition and posts it under notification. An
	 * expired login posts "" at once on the calling thread; otherwise the work runs on the queue,
	 * and a missing game or any thrown error also posts "". The posted model holds fairways,
	 * players with the login user first, each player's card rows with subtotals, and the login
	 * user's own rows separately.
	 */
	public void searchCardDispData(final String compitionId, final String notification){
		if(!LoginService.singleton().isCurrentLoginUserNotExpired()){
			SalamaAppService.singleton().getDataService()
				.postNotification(notification, "");
		}else{
			SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
				@Override
				public void run() {
					try {
						MapCompetitionStartGameData gameData = MapCompetitionManager.singleton().getInitGameDataByCompitionId(compitionId); 
						if(gameData == null){
							SalamaAppService.singleton().getDataService()
								.postNotification(notification, "");
							return;
						}
						// Stored as soon as it is found, so later calls can see the game even if
						// building the rest of the view model throws.
						_gameData = gameData;
						ScoringCardViewData viewData = new ScoringCardViewData();
						viewData.setFairwayCourceSetDataList(gameData.getFairwayList());
						viewData.setCompititionPlayerDataList(changePlayerSort(gameData.getCompitionPlayerList(), LoginService.singleton().getCurrentLoginUser().getUserId()));
						viewData.setLoginUserId(LoginService.singleton().getCurrentLoginUser().getUserId());
						viewData.setCardDispFlag(gameData.getUserClubBag().getCardDispFlg());
						viewData.setCompitionId(gameData.getCompition().getCompitionId());
						viewData.setCompitionName(gameData.getCompition().getCompitionName());
						viewData.setCompitionType(gameData.getCompition().getCompitionType());
						viewData.setWeatherIcon(gameData.getCompition().getWeatherIcon());
						
						List<CardDetailData> List = new ArrayList<CardDetailData>();
						// Downloaded before the mode check because both branches can need it; the
						// first argument is passed as an empty string.
						_playerDetailDataList = SyncCardDataService.singleton().downloadTeamCardDetailDataForAllPlayer("", viewData.getCompitionId());
						List<CardDetailData> tmpList = null;
						// In "1" mode every player's rows, the login user's included, come from
						// the downloaded set.
						if(_userScoreCalType != null && "1".equals(_userScoreCalType)){	
							for(int index = 0; index < viewData.getCompititionPlayerDataList().size(); index++){
								CompitionPlayerCardDispData CompititionPlayerCardDispData = viewData.getCompititionPlayerDataList().get(index);
								tmpList = getCardDetailListForPlayerId(viewData.getCompitionId(), CompititionPlayerCardDispData.getPlayerId(), _playerDetailDataList);
								if(CompititionPlayerCardDispData.getPlayerId().equals(viewData.getLoginUserId())){
									viewData.setSelfCardDetailDataList(tmpList);
								}
								List.addAll(tmpList);
							}
						}else{
							// In the other mode each player's rows are looked up in the local
							// database first, and only players with no local rows fall back to the
							// download.
							for (int index = 0; index < viewData.getCompititionPlayerDataList().size(); index++) {
								CompitionPlayerCardDispData CompititionPlayerCardDispData = viewData.getCompititionPlayerDataList()
										.get(index);
								//查询每个用户的本地记分卡信息
								List<CardDetailData> dataList = searchSelfCardDetailData("",viewData.getCompitionId(), CompititionPlayerCardDispData.getPlayerId());
								if (dataList != null && dataList.size() > 0) {
								//如果该用户有本地记分卡数据，使用本地数据
									tmpList = getCardDetailListForPlayerId(viewData.getCompitionId(), CompititionPlayerCardDispData.getPlayerId(),dataList);
									if (CompititionPlayerCardDispData.getPlayerId().equals(viewData.getLoginUserId())) {
										viewData.setSelfCardDetailDataList(tmpList);
									}
								} else {
								//如果无本地记分卡信息，使用下载的数据
									tmpList = getCardDetailListForPlayerId(viewData.getCompitionId(), CompititionPlayerCardDispData.getPlayerId(),_playerDetailDataList);
								}
								List.addAll(tmpList);
							}
						}
						// Flat list in sorted-player order: each player's holes and that player's
						// two subtotal rows follow one another.
						viewData.setCardDetailDataList(List);
						_viewData = viewData;
						SalamaAppService.singleton().getDataService()
							.postNotification(notification, viewData);
						
					} catch (Throwable e) {
						// Any failure in the chain, network or database, ends here, and the page
						// receives "" instead of a model.
						SSLog.e(LOG_TAG, "searchCardDispData()", e);
						SalamaAppService.singleton().getDataService()
							.postNotification(notification, "");
					}
				}
			});
		}
	}

	/**
	 * Filters detailList to one player's rows, keeping their order, then adds a front-nine
	 * subtotal at index min(9, size) and a back subtotal at the end that sums every row from index
	 * 10 on. For 18 holes the result has 20 rows: holes 1 to 9, the front total at 9, holes 10 to
	 * 18 at 10 to 18, the back total at 19. With 5 holes the front total sits at 5 and the back
	 * total is all zeros. An empty filter result is returned with no totals.
	 */
	private List<CardDetailData> getCardDetailListForPlayerId(String compitionId, String playerId,
			List<CardDetailData> detailList) {
		
		List<CardDetailData> list = new ArrayList<CardDetailData>();
		CardDetailData cardDetailData = null;
		CardDetailData totalData = null;
		int totalNineAwry = 0;
		int totalNineAwryOfPar =0;
		int totalNinePutt = 0;
		int totalNinePar = 0;
		for (int Index = 0; Index < detailList.size(); Index++) {
			cardDetailData = detailList.get(Index);
			if(playerId.equals(cardDetailData.getPlayerId())){
				list.add(cardDetailData);
			}
		}
		if(list.size() != 0){
			for(int Index = 0; Index < list.size(); Index++){
				cardDetailData = list.get(Index);
				// Only the first nine rows of the filtered list count toward the front total,
				// whatever their hole numbers.
				if(Index < 9){
					totalNineAwry += cardDetailData.getAwry();
					totalNinePutt += cardDetailData.getPutt();
					totalNineAwryOfPar += cardDetailData.getAwryOfPar();
					totalNinePar += cardDetailData.getPar();
				}else{
					break;
				}
			}
			// The front-nine total goes after the ninth hole, or after the last when there are fewer.
			totalData = new CardDetailData();
			totalData.setAwry(totalNineAwry);
			totalData.setPutt(totalNinePutt);
			totalData.setPar(totalNinePar);
			totalData.setAwryOfPar(totalNineAwryOfPar);
			// cardDetailData is the last row the loop read, which already belongs to this player,
			// so the total inherits the right id.
			totalData.setPlayerId(cardDetailData.getPlayerId());
			list.add(Math.min(9, list.size()),totalData);
			totalNineAwry = 0;
			totalNinePutt = 0;
			totalNinePar = 0;
			totalNineAwryOfPar = 0;
			// Starting at 10 skips the front total now sitting at index 9; with nine or fewer
			// holes the loop does not run.
			for(int Index =10; Index < list.size(); Index++){
				cardDetailData = list.get(Index);
				totalNineAwry += cardDetailData.getAwry();
				totalNinePutt += cardDetailData.getPutt();
				totalNineAwryOfPar += cardDetailData.getAwryOfPar();
				totalNinePar += cardDetailData.getPar();
			}
			CardDetailData totalData1 = new CardDetailData();
			totalData1.setAwry(totalNineAwry);
			totalData1.setPutt(totalNinePutt);
			totalData1.setPar(totalNinePar);
			totalData1.setAwryOfPar(totalNineAwryOfPar);
			// When the back loop did not run, cardDetailData still holds a row from the front
			// loop, which is the same player.
			totalData1.setPlayerId(cardDetailData.getPlayerId());
			list.add(totalData1);
			return list;
		}else{
			return list;
		}
	}
	
	/**
	 * In "1" mode the calculation comes from the server on the queue, sending an empty ticket when
	 * the login has expired; otherwise it is computed locally and posted synchronously on the
	 * calling thread.
	 */
	public void searchUserScoreCal(final String compitionId, final String notificationName){
		if("1".equals(_userScoreCalType)){
			String authTicketTmp = "";
			if(LoginService.singleton().isCurrentLoginUserNotExpired()){
				authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
			}
			final String authTicket = authTicketTmp;
			SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
				@Override
				public void run() {
					try {
						// Parameter names and values go as two parallel lists matched by position;
						// the reply text is posted unparsed.
						String dataXml = SalamaAppService.singleton().getDataService().getWebService()
								.doGet("http://ws.scoreapp.example/golfWS/cloudDataService.do", 
										ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket","compitionId" ), 
										ServiceSupportUtil.newList("com.being.golf.ws.service.UserScoreCalService","getUserScoreCalData",authTicket,compitionId));
						SalamaAppService.singleton().getDataService().postNotification(notificationName, dataXml);
					} catch (Throwable e) {
						SSLog.e(LOG_TAG, "searchUserScoreCal()", e);
						SalamaAppService.singleton().getDataService().postNotification(notificationName, "");
					}
				}
			});
		}
		else{
			SalamaAppService.singleton().getDataService()
					.postNotification(notificationName, CompitionScoreCalService.singleton().getUserScoreCalData(compitionId));
		}
		
	}
	
	/**
	 * Runs when a share finishes; on code 200 it tells the server on the queue that this
	 * competition's scorecard was shared. The reply is ignored and errors are only logged, so the
	 * user sees nothing either way.
	 */
	private void didFinishGetUMSocialDataInViewController(int eCode) {
		if (eCode == 200) {
			String authTicketTmp = "";
			if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
				authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
			}
			final String authTicket = authTicketTmp;
			SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
				@Override
				public void run() {
					try {
						SalamaAppService
								.singleton()
								.getDataService()
								.getWebService()
								.doGet("http://ws.scoreapp.example/golfWS/cloudDataService.do",
										ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket","compitionId" ),
										ServiceSupportUtil.newList("com.being.golf.ws.service.AppPointService", "doShareScoreCardTask",
												authTicket, _viewData.getCompitionId()));
					} catch (Throwable e) {
						SSLog.e(LOG_TAG, "didFinishGetUMSocialDataInViewController()", e);
					}
				}
			});
		}
	}
	
	public void doShareWeb(final String courseName, final String allPlayerName, final String allTotalAwry,final String shareType){
		// Reuse only applies when an id exists and the share type matches the one it was uploaded
		// for; a different type forces a fresh capture and upload.
		if(_shareImgId != null && shareType.equals(_shareType)){
			final String imgUrl = getImgUrl(_shareImgId);
			// Both branches, sendEmail and uploadImgForGameOver write the same temp file, so each
			// capture or download replaces the previous image.
			final String imgFilePath = WebManager.getWebController().getTempPath() + File.separator + "tmpImgFile.jpg";
			SalamaAppService.singleton().getDataService()
				.getQueueForQueryWebService().execute(new Runnable() {	
				@Override
				public void run() {
					try{
						// On this path the page is not captured again; the previously uploaded
						// image is downloaded into the temp file and shared from there.
						downloadFileFromServer(imgUrl,imgFilePath);
						doShareWeb(courseName, allPlayerName, allTotalAwry,imgUrl,imgFilePath);
					}catch(Throwable e){
						SSLog.e(LOG_TAG, "doShareWeb()", e);
					}
				}
			});
		}else{
			this.getThisView().getActivity().runOnUiThread(new Runnable() {
				public void run() {
					final String imgFilePath = WebManager.getWebController().getTempPath() + File.separator + "tmpImgFile.jpg";
					// Capturing draws the web view, so it stays on the UI thread; the upload then
					// moves to the queue to keep network work off it.
					ImageUtil.saveCaptureScreen(GameOverAnalysisViewService.this.getThisView().getWebView(), imgFilePath);
					SalamaAppService.singleton().getDataService()
							.getQueueForQueryWebService().execute(new Runnable() {
								@Override
								public void run() {
									try {
										uploadFileToServer(imgFilePath,shareType);
										String imgUrl = "";
										// When no id has ever been stored, the URL stays empty,
										// but the share below still uses the local file.
										if (!StringUtil.isNullOrEmpty(_shareImgId)) {
											imgUrl = getImgUrl(_shareImgId);
										}
										doShareWeb(courseName, allPlayerName, allTotalAwry,imgUrl,imgFilePath);
									} catch (Throwable e) {
										SSLog.e(LOG_TAG, "doShareWeb()", e);
									}
								}
							});
				}
			});
		}
		
	}

	/**
	 * Configures the social share panel on the UI thread and opens it: platform list and order,
	 * WeChat and WeChat-moments handlers with a shared title, the image decoded from localImgPath,
	 * and the share text with a trailing link.
	 */
	private void doShareWeb(final String courseName, final String allPlayerName, final String allTotalAwry,final String imgUrl,
			final String localImgPath) {
		this.getThisView().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				try {
					_content = editShareStr(courseName, allPlayerName, allTotalAwry) + "http://www.scoreapp.example";
					mController.getConfig().removePlatform(SHARE_MEDIA.SMS,SHARE_MEDIA.EMAIL);
					mController.getConfig().setPlatforms(SHARE_MEDIA.SINA);
					mController.getConfig().setPlatformOrder(
							SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, 
							SHARE_MEDIA.WEIXIN_CIRCLE);
					UMWXHandler wxHandler = mController.getConfig().supportWXPlatform(GameOverAnalysisViewService.this.getThisView().getActivity(),"WEIXIN_APP_ID_PLACEHOLDER", 
							"http://www.scoreapp.example");
					UMWXHandler wxCircleHandler = mController.getConfig().supportWXCirclePlatform(GameOverAnalysisViewService.this.getThisView().getActivity(),"WEIXIN_APP_ID_PLACEHOLDER","http://www.scoreapp.example");
					String title = "高尔夫大师成绩单";
					wxHandler.setWXTitle(title);
					wxHandler.showCompressToast(false);
					wxCircleHandler.setCircleTitle(title);
					wxCircleHandler.showCompressToast(false);
					int sampleSize = 1;
					int screenWidth = GameOverAnalysisViewService.this.getThisView().getActivity().getWindowManager().getDefaultDisplay().getWidth();
					int screenheight = GameOverAnalysisViewService.this.getThisView().getActivity().getWindowManager().getDefaultDisplay().getHeight();
					if(screenWidth > 1280 || screenheight > 1280){
						sampleSize = 1;
					}
					final BitmapFactory.Options options = new BitmapFactory.Options();
					// inPurgeable lets the system reclaim the decoded pixels under memory
					// pressure.
					options.inPurgeable = true; 
					options.inSampleSize = sampleSize;
					try { 
						   // The inNativeAlloc field is reached by reflection because it is not
						   // part of the public options on every Android version; when getField
						   // fails the error is swallowed and decoding continues with the other
						   // options.
						   Field inNativeAlloc = BitmapFactory.Options.class.getField("inNativeAlloc"); 
						   inNativeAlloc.setBoolean(options, true); 
					} catch (Throwable e) { 

					} 
					// BitmapFactory.decodeFile returns null if the temp file is missing or
					// unreadable, and that null goes into the image as it is.
					UMImage urlImage = new UMImage(GameOverAnalysisViewService.this.getThisView().getActivity(), BitmapFactory.decodeFile(localImgPath, options));
					
					WeiXinShareContent weixinContent = new WeiXinShareContent(urlImage);
					weixinContent.setTitle(title);
					mController.setShareMedia(weixinContent);
					
					CircleShareContent circleMedia = new CircleShareContent(urlImage);
					circleMedia.setTitle(title);
					mController.setShareMedia(circleMedia);
					// The text set here is the _content built above for this share.
					mController.setShareContent(_content);
					
					mController.setShareMedia(urlImage);
					
					mController.openShare(GameOverAnalysisViewService.this.getThisView().getActivity(), false);
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "doShareWeb()", e);
				}
				
			}

		});
	}
	
	/**
	 * Looks up the local SyncCard row for the competition id passed in the transition parameters
	 * and returns its course id; the database helper is closed in finally on success and failure
	 * alike.
	 */
	private String findCourseId(){
		DBDataUtil dbDataUtil = null;
		SyncCard data = null;
		String compitionId = this.getThisView().getTransitionParamByName("compitionId");
		try {
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			// escapeSqlValue doubles quotes so the id stays inside the literal, for example an id
			// a'b becomes 'a''b'.
			String sql = ObjCStringFormat.stringWithFormat(" where compitionId = '%@' ", escapeSqlValue(compitionId));
			data = (SyncCard) dbDataUtil.getSqliteUtil().findData(
					" select * " +
					"  from SyncCard " + sql, SyncCard.class);
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "findCourseId()", e);
		}finally{
			if(dbDataUtil != null){
				dbDataUtil.close();
			}
		}
		return data.getCourseId();
	}
	
	// 转义SQL字符串字面量中的单引号
	private static String escapeSqlValue(String value) {
		// Example: O'Neil becomes O''Neil; a null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Cancel becomes the positive button, the first action the negative and the second the neutral
	 * one, which is the mapping alertClick relies on for tag 0.
	 */
	private void showMenu(){
		List<String> buttonTitleList = new ArrayList<String>();
		buttonTitleList.add(SalamaAppService.singleton()
				.getTextByKey("title.btn.cancel"));

		buttonTitleList.add(SalamaAppService.singleton()
				.getTextByKey("GameOverAnalysis.navi.actionsheet.btn1"));

		buttonTitleList.add(SalamaAppService.singleton()
				.getTextByKey("GameOverAnalysis.navi.actionsheet.btn2"));

		showAlert(0, "", buttonTitleList);
	}
	
	/**
	 * Shows a dialog on the UI thread with up to three buttons, taking titles from the list in
	 * positive, negative, neutral order; titles past the third are ignored. Every button reports
	 * its which-value and this tag to alertClick.
	 */
	private void showAlert(final int tag, final String msg, final List<String> buttonTitleList){
		getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getThisView().getActivity());
					final AlertDialog alert = alertBuilder.create();
					alert.setTitle("");
					alert.setMessage(msg);
					DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							alertClick(tag,which);
						}
					};
					// The dialog is created first and its buttons are set afterwards, so each
					// setButton call depends on the list size.
					if (buttonTitleList.size() > 0) {
						alert.setButton(DialogInterface.BUTTON_POSITIVE, buttonTitleList.get(0), listener);
					}
					if (buttonTitleList.size() > 1) {
						alert.setButton(DialogInterface.BUTTON_NEGATIVE, buttonTitleList.get(1), listener);
					}
					if (buttonTitleList.size() > 2) {
						alert.setButton(DialogInterface.BUTTON_NEUTRAL, buttonTitleList.get(2), listener);
					}
					alert.show();
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "showAlert()", e);
				}
			}
		});
	}
	
	/**
	 * Tag 0 is the menu: negative asks the page to gather data to share, neutral asks it to gather
	 * data to save, positive does nothing. Tag 1 is the saved-to-gallery notice, which stops the
	 * spinner sendEmail started; its case then falls into default, which only breaks.
	 */
	private void alertClick(int tag, int buttonIndex) {
		switch (tag) {
		case 0:
			if (buttonIndex == DialogInterface.BUTTON_NEGATIVE) {
				getThisView().callJavaScript("getDataToShare", null);
			} else if (buttonIndex == DialogInterface.BUTTON_NEUTRAL) {
				getThisView().callJavaScript("getDataToMail", null);
			}
			break;
		case 1:
			((CommonWebViewController) getThisView())
					.stopWaitingSpinnerAnimating();
		default:
			break;
		}
	}
	
	/**
	 * Sums strokes, putts and over-par of every row, but adds par only for holes whose stroke
	 * count is nonzero, so unplayed holes do not raise the par total; for example par 4 played in
	 * 5 plus an unplayed par 3 gives strokes 5 and par 4.
	 */
	private CardDetailData calTotalData(List<CardDetailData> cardDetailDataList){
		int totalNineAwry = 0;
		int totalNineAwryOfPar =0;
		int totalNinePutt = 0;
		int totalNinePar = 0;
		for(int Index = 0; Index < cardDetailDataList.size(); Index ++){
			CardDetailData data = cardDetailDataList.get(Index);
			totalNineAwry += data.getAwry();
			totalNinePutt += data.getPutt();
			totalNineAwryOfPar += data.getAwryOfPar();
			if(data.getAwry() != 0){
				totalNinePar += data.getPar();
			}
		}
		CardDetailData totalData = new CardDetailData();
		totalData.setAwry(totalNineAwry);
		totalData.setPutt(totalNinePutt);
		totalData.setPar(totalNinePar);
		totalData.setAwryOfPar(totalNineAwryOfPar);
		return totalData;
	}
	
	/**
	 * Saves the page screenshot to the device gallery and shows a notice; no mail is sent here.
	 * Capture and the spinner run on the UI thread, the optional upload on the queue, and the
	 * gallery insert back on the UI thread.
	 */
	public void sendEmail(final String courseName, final String allPlayerName, final String allTotalAwry, final String shareType){
		if( LoginService.singleton().isCurrentLoginUserNotExpired()){
			// The ticket fetched here is not stored or passed on.
			LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		_content = editShareStr(courseName, allPlayerName, allTotalAwry);
		GameOverAnalysisViewService.this.getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					((CommonWebViewController) GameOverAnalysisViewService.this.getThisView()).startWaitingSpinnerAnimating(2);
									final String imgFilePath = WebManager.getWebController().getTempPath() + File.separator + "tmpImgFile.jpg";
									ImageUtil.saveCaptureScreen(GameOverAnalysisViewService.this.getThisView().getWebView(), imgFilePath);
									SalamaAppService.singleton().getDataService()
											.getQueueForQueryWebService().execute(new Runnable() {
												@Override
												public void run() {
													try {
														// Uploads only when no matching cached id exists, so
														// a later share of the same type can reuse the
														// stored image id.
														if(_shareImgId == null || !shareType.equals(_shareType)){
															uploadFileToServer(imgFilePath,shareType);
														}
														GameOverAnalysisViewService.this.getThisView().getActivity().runOnUiThread(new Runnable() {
															@Override
															public void run() {
																ContentResolver cr = GameOverAnalysisViewService.this.getThisView().getActivity().getContentResolver();
																ContentValues values = new ContentValues(4);
													            // The display name ends in a twelve-digit minute
													            // timestamp, so two saves within the same minute get
													            // the same name.
													            SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm");
													            String curTime = df.format(new Date());
													            values.put(MediaStore.Images.Media.TITLE, "高尔夫成绩单");
													            values.put(MediaStore.Images.Media.DISPLAY_NAME, "高尔夫成绩单" + curTime);
													            values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
													            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
													           
													            // Camera folder on external storage; it is created
													            // if missing so the bucket name below has a real
													            // folder.
													            String str = Environment.getExternalStorageDirectory().toString() + "/dcim/camera";
													            File folderFile = new File(str);
													            if (!folderFile.exists()) {
													                folderFile.mkdirs();
													            }
													            // Bucket id is the hash of the folder path string
													            // and the bucket name its lowercased last segment.
													            String bucketId = String.valueOf(str.hashCode());
													            String bucketName = folderFile.getName().toLowerCase();
													            values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
													            values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
													            // The content resolver returns null when the row
													            // cannot be created; then nothing is written and no
													            // notice is shown.
													            Uri url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
													            if(url != null){
													            	Bitmap bmp = BitmapFactory.decodeFile(imgFilePath);
													            	BufferedOutputStream bos = null;
													            	try{
													            		try {
													            			bos = new BufferedOutputStream(cr.openOutputStream(url));
																		} catch (FileNotFoundException e) {
																			e.printStackTrace();
																		}
													            		// JPEG at quality 100 re-encodes the captured bitmap
													            		// into the new gallery entry.
													            		bmp.compress(Bitmap.CompressFormat.JPEG, 100, bos);
													            	}finally{
													            		try {
													            			bos.close();
																		} catch (Throwable e) {
																		}
													            	}
													            	List<String> buttonTitleList = new ArrayList<String>();
												    				buttonTitleList.add("知道了");
												    				// Tag 1 routes the button press to the branch of
												    				// alertClick that stops the spinner.
												    				showAlert(1, "您已将照片存储于相册中，打开相册即可查看", buttonTitleList);
													            }
															}
														});
														
													} catch (Throwable e) {
														SSLog.e(LOG_TAG, "sendEmail()", e);
													}
												}
									});
					
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "sendEmail()", e);
				}
			}
			
		});
	}
	
	/**
	 * Wraps the share content in an HTML paragraph followed by a fixed promotional block.
	 */
	private String getMailTemplate(String content , String imgUrl){
		String html = "	" +
				"<div>"+	ObjCStringFormat.stringWithFormat("		<p>%@</p>",content) +
				"		<div>" +
				"			<p><i>高尔夫大师</i></p>"+
				"			<p>中国第一个学员教练交互平台；</p>"+
				"			<p>中国最先进的球道导航系统；</p>"+
				"			<p><i>高尔夫大师</i>&nbsp;&nbsp;令您的高尔夫生涯精彩纷呈</p>"+
				"		</div>" +
				"	</div>";
			return html;
	}
	
	/**
	 * Takes the auth ticket on the calling thread, then asks the server for the user's handicap on
	 * the queue; a non-empty reply is posted unparsed, and an empty reply or any error posts "".
	 */
	public void searchHandicapInfo(final String notification){
		
		final String authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					
					String returnValue = SalamaAppService.singleton().getDataService().getWebService()
							.doGet("http://ws.scoreapp.example/golfWS/cloudDataService.do", 
								ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket"), 
								ServiceSupportUtil.newList("com.being.golf.ws.service.CompitionPlayerService","getUserHandicapInfo",authTicket));
					if(!StringUtil.isNullOrEmpty(returnValue)){
						SalamaAppService.singleton().getDataService()
						.postNotification(notification, returnValue);
					}else{
						SalamaAppService.singleton().getDataService()
						.postNotification(notification, "");
					}
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "searchHandicapInfo()", e);
					SalamaAppService.singleton().getDataService()
					.postNotification(notification, "");
				}
			}
		});
	}
	
/**
 * Same request pattern as searchHandicapInfo, sending the new handicap as a string parameter and
 * posting the reply unparsed.
 */
public void updateUserInfoByHandicap(final String updateHandicap,final String notification){
		
		final String authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					
					String returnValue = SalamaAppService.singleton().getDataService().getWebService()
							.doGet("http://ws.scoreapp.example/golfWS/cloudDataService.do", 
								ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket","handicap"), 
								ServiceSupportUtil.newList("com.being.golf.ws.service.CompitionPlayerService","updateUserInfoByHandicap",authTicket,updateHandicap));
					if(!StringUtil.isNullOrEmpty(returnValue)){
						SalamaAppService.singleton().getDataService()
						.postNotification(notification, returnValue);
					}else{
						SalamaAppService.singleton().getDataService()
						.postNotification(notification, "");
					}
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "searchHandicapInfo()", e);
					SalamaAppService.singleton().getDataService()
					.postNotification(notification, "");
				}
			}
		});
	}
	
	/**
	 * Needs _gameData from searchCardDispData for the course id, which is read on the calling
	 * thread before the request is queued; an expired login posts "" immediately.
	 */
	public void searchCompitionInfo(final String compitionId,final String notification){
		if(!LoginService.singleton().isCurrentLoginUserNotExpired()){
			SalamaAppService.singleton().getDataService()
			.postNotification(notification, "");
		}else{
			final String authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
			final String courseId = _gameData.getCompition().getCourseId(); 
			SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
				@Override
				public void run() {
					try {
						
						String returnValue = SalamaAppService.singleton().getDataService().getWebService()
								.doGet("http://ws.scoreapp.example/golfWS/cloudDataService.do", 
									ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket","compitionId","courseId"), 
									ServiceSupportUtil.newList("com.being.golf.ws.service.CompitionService","CompitionInfoForGameOver",authTicket,compitionId,courseId));
						if(!StringUtil.isNullOrEmpty(returnValue)){
							SalamaAppService.singleton().getDataService()
							.postNotification(notification, returnValue);
						}else{
							SalamaAppService.singleton().getDataService()
							.postNotification(notification, "");
						}
					} catch (Throwable e) {
						SSLog.e(LOG_TAG, "searchCompitionInfo()", e);
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					}
				}
			});
		}
		
	}
	
	/**
	 * Queues a request for the competition's handicap holes; an expired login posts ""
	 * immediately, and an empty reply or error posts "".
	 */
	public void searchTeamHandicapHoles(final String compitionId,final String notification){
		if(!LoginService.singleton().isCurrentLoginUserNotExpired()){
			SalamaAppService.singleton().getDataService()
			.postNotification(notification, "");
		}else{
			final String authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
			SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
				@Override
				public void run() {
					try {
						
						String returnValue = SalamaAppService.singleton().getDataService().getWebService()
								.doGet("http://ws.scoreapp.example/golfWS/cloudDataService.do", 
									ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket","compitionId"), 
									ServiceSupportUtil.newList("com.being.golf.ws.service.CompitionService","searchTeamHandicapHoles",authTicket,compitionId));
						if(!StringUtil.isNullOrEmpty(returnValue)){
							SalamaAppService.singleton().getDataService()
							.postNotification(notification, returnValue);
						}else{
							SalamaAppService.singleton().getDataService()
							.postNotification(notification, "");
						}
					} catch (Throwable e) {
						SSLog.e(LOG_TAG, "searchTeamHandicapHoles()", e);
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					}
				}
			});
		}
		
	}
	
	/**
	 * Reorders players for the scorecard: rows matching playerId first, then other players only
	 * when their state is 3 or 4, each group in original order. Example: [A state 3, me, B state
	 * 1, C state 4] becomes [me, A, C], dropping B. Each element is cast to the display type, so
	 * the list must already hold that type.
	 */
	private List<CompitionPlayerCardDispData> changePlayerSort(List<CompitionPlayer> compitionPlayerList ,String playerId){
		List<CompitionPlayerCardDispData> list = new ArrayList<CompitionPlayerCardDispData>();
		for(int index = 0; index < compitionPlayerList.size(); index++){
			CompitionPlayerCardDispData CompitionPlayer = (CompitionPlayerCardDispData) compitionPlayerList.get(index);
			if(CompitionPlayer.getPlayerId().equals(playerId)){
				list.add(CompitionPlayer);
			}
		}
		for(int index = 0; index < compitionPlayerList.size(); index++){
			CompitionPlayerCardDispData CompitionPlayer = (CompitionPlayerCardDispData) compitionPlayerList.get(index);
			if(!CompitionPlayer.getPlayerId().equals(playerId)){
				if(CompitionPlayer.getState() == 3 || CompitionPlayer.getState() == 4){
					list.add(CompitionPlayer);
				}
			}
		}
		return list;
	}
	
	
	/**
	 * Reads one competition's local card rows joined with their card, sorted by sortNum; an empty
	 * playerId returns every player's rows. On any exception the empty list created at the start
	 * is returned, which callers treat as no local data.
	 */
	private List<CardDetailData> searchSelfCardDetailData(String createUserId,
			String compitionId,final String playerId) {
		DBDataUtil dbDataUtil = null;
		List<CardDetailData> dataList = new ArrayList<CardDetailData>();
		try {
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			StringBuilder sql = new StringBuilder();
			sql.append(" select t1.*,t2.playerId,t2.createUserId  ");
			sql.append(" from SyncCardDetail t1 ");
			sql.append(" inner join SyncCard t2 ");
			sql.append(" on t1.cardId = t2.cardId ");
			sql.append(ObjCStringFormat.stringWithFormat(" where t2.compitionId = '%@' ", escapeSqlValue(compitionId)));
			if(!StringUtil.isNullOrEmpty(playerId)){
				sql.append(ObjCStringFormat.stringWithFormat(" and t2.playerId = '%@' ", escapeSqlValue(playerId)));
			}
			sql.append(" order by t1.sortNum ");
			dataList = (List<CardDetailData>) dbDataUtil.getSqliteUtil().findDataList(sql.toString(), CardDetailData.class);
		
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "searchSelfCardDetailData()", e);
		}finally{
			if(dbDataUtil != null){
				dbDataUtil.close();
			}
		}
		return dataList;
	}
	
	/**
	 * Splits the comma-separated names and totals and pairs them by index into one segment per
	 * player, then adds the competition start date from _gameData and the competition name from
	 * _viewData. Example: names "Ann,Bob" with totals "80,92" give two segments, Ann with 80 and
	 * Bob with 92.
	 */
	private String editShareStr(String courseName, String allPlayerName, String allTotalAwry){
		String[] playerArr = allPlayerName.split(",");
		String[] awryArr = allTotalAwry.split(",");
		StringBuilder allScore = new StringBuilder();
		for(int Index = 0; Index < playerArr.length; Index ++){
			allScore.append(ObjCStringFormat.stringWithFormat("，%@总杆%@杆", playerArr[Index],awryArr[Index]));
		}
		String beginDate = longToDateStr(_gameData.getCompition().getBeginDate());
		return ObjCStringFormat.stringWithFormat("高尔夫大师成绩分享：%@ %@球场（%@比赛）%@。", beginDate,courseName,_viewData.getCompitionName(),allScore);
	}
	
	@SuppressLint("SimpleDateFormat")
	private String longToDateStr(long longTimeVal){
		Date date = new Date(longTimeVal);
		SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日"); 
		return format.format(date);
	}
	
	/**
	 * Errors are logged and swallowed, so doShareWeb goes on with whatever file is already at the
	 * save path.
	 */
	private void downloadFileFromServer(String url, String saveToPath) {
		try {
			SalamaAppService
					.singleton()
					.getDataService()
					.getWebService()
					.doDownloadToSave(url, null, null, saveToPath);
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "", e);
		}
	}
	
	/**
	 * Uploads the image with the current ticket, or an empty one when the login has expired.
	 * _shareImgId takes the returned id and _shareType is set only after the upload returns, so a
	 * failed upload leaves both unchanged.
	 */
	private void uploadFileToServer(String imgFilePath,String shareType) {
		try {
			String authTicketTmp = "";
			if(LoginService.singleton().isCurrentLoginUserNotExpired()){
				authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
			}
			final String authTicket = authTicketTmp;
			_shareImgId = SalamaAppService
					.singleton()
					.getDataService()
					.getWebService()
					.doUpload("http://ws.scoreapp.example/golfWS/cloudDataService.do", 
								ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket" ),
								ServiceSupportUtil.newList("com.being.golf.ws.service.GameOverAnalysisService","uploadImgFileForShare",authTicket),
								ServiceSupportUtil.newList("imgFile"), 
								ServiceSupportUtil.newList(imgFilePath)
							 );
			_shareType = shareType;
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "", e);
		}
	}
	
	/**
	 * Builds _content on the calling thread, then on the queue posts it to the server with the
	 * current _shareImgId, the start date and a pipe-joined record. Example: course Lake,
	 * competition Cup, ids u1,u2, names Ann,Bob, totals 80,92 give Lake|Cup|u1,u2|Ann,Bob|80,92.
	 */
	private void sendMailToUserMail(String courseName, String allPlayerId,String allPlayerName, String allTotalAwry){
		_content = editShareStr(courseName, allPlayerName, allTotalAwry);
		final String courseNameTmp = courseName;
		final String allPlayerIdTmp = allPlayerId;
		final String allPlayerNameTmp = allPlayerName;
		final String allTotalAwryTmp = allTotalAwry;
		SalamaAppService.singleton().getDataService()
		.getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				try {
					String authTicketTmp = "";
					if(LoginService.singleton().isCurrentLoginUserNotExpired()){
						authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
					}
					final String authTicket = authTicketTmp;
					String beginDate = longToDateStr(_gameData.getCompition().getBeginDate());
					String uploadContent = courseNameTmp + "|";
					uploadContent += _gameData.getCompition().getCompitionName() + "|";
					uploadContent += allPlayerIdTmp + "|";
					uploadContent += allPlayerNameTmp + "|";
					uploadContent += allTotalAwryTmp;
					SalamaAppService.singleton().getDataService().getWebService()
					.doPost("http://ws.scoreapp.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket","content","imgId","beginDate","courseName" ),
							ServiceSupportUtil.newList("com.being.golf.ws.service.GameOverAnalysisService","sendSysMailToUserForNewTemplate",authTicket,_content,_shareImgId,beginDate,uploadContent));

				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "sendMailToUserMail()", e);
				}
			}
		});
	}
	
	/**
	 * Outside "1" mode only: captures the page, uploads it and then requests the mail. The mail
	 * task is queued from inside the upload task after the upload has returned, so it reads the id
	 * that upload stored.
	 */
	public void uploadImgForGameOver(final String courseName, final String allPlayerId,final String allPlayerName, final String allTotalAwry,final String shareType) {
		if(!"1".equals(_userScoreCalType)){
			this.getThisView().getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						final String imgFilePath = WebManager.getWebController().getTempPath()
								+ File.separator + "tmpImgFile.jpg";
						ImageUtil.saveCaptureScreen(GameOverAnalysisViewService.this.getThisView()
								.getWebView(), imgFilePath);
						SalamaAppService.singleton().getDataService()
								.getQueueForQueryWebService()
								.execute(new Runnable() {
									@Override
									public void run() {
										try {
											uploadFileToServer(imgFilePath, shareType);
											sendMailToUserMail(courseName, allPlayerId, allPlayerName, allTotalAwry);
										} catch (Throwable e) {
											SSLog.e(LOG_TAG, "uploadImgForGameOver()", e);
										}
									}
								});
					} catch (Throwable e) {
						SSLog.e(LOG_TAG, "uploadImgForGameOver()", e);
					}
				}
			});
		}
	}
	
	/**
	 * Share image address built from the uploaded id plus a .jpg suffix.
	 */
	private String getImgUrl(String imgId) {
		return "http://share-images.example/"+imgId+".jpg";
	}
	/**
	 * Single cancel button under tag 0, so pressing it reaches the menu branch of alertClick as a
	 * positive press and does nothing.
	 */
	private void alertWithMessage(String msg) {
		List<String> buttonTitleList = new ArrayList<String>();
		buttonTitleList.add(SalamaAppService.singleton()
				.getTextByKey("title.btn.cancel"));
		showAlert(0, msg, buttonTitleList);
	}
	
	/**
	 * Builds the forecast request from the course latitude and longitude in _gameData on the
	 * calling thread, then fetches it on the queue with no extra parameters; a null or empty
	 * result, including one left by an exception, posts "".
	 */
	public void searchWeather(final String notification){
		final String weatherUrl = ObjCStringFormat.stringWithFormat(
				"http://api.openweathermap.org/data/2.5/forecast/daily?lat=%@&lon=%@&cnt=%@",
				_gameData.getCourse().getLatitude(),_gameData.getCourse().getLongitude(), 1);
		SalamaAppService.singleton().getDataService()
		.getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {
				String result = null;
				try {
					result = SalamaAppService
							.singleton()
							.getDataService()
							.getWebService()
							.doGet(weatherUrl,
									ServiceSupportUtil
											.newList(new String[] {}),
									ServiceSupportUtil
											.newList(new String[] {}));
				} catch (Throwable e) {
					SSLog.e(LOG_TAG,"searchWeather()",e);
				} 
				if (StringUtil.isNullOrEmpty(result)) {
					SalamaAppService.singleton().getDataService()
					.postNotification(notification, "");
				} else {
					SalamaAppService.singleton().getDataService()
					.postNotification(notification, result);
				}	
			}
		});
	}
}
