/*
 * Backs a coach detail page shown in a CommonWebViewController, whose script calls the public
 * methods. Most of them queue a web-service GET on the data service's query queue and answer by
 * posting the caller's notification name with the reply text, or an empty string when the reply is
 * null, empty or failed. The others push a page, dial or set up the navigation bar on the UI
 * thread. searchCoachDetail also keeps the parsed coach in _coachData, which the share flow later
 * reads for its title, text and image path. viewDidLoad registers a share listener that
 * viewDidUnload removes, and a share result of 200 sends one more background request carrying the
 * login ticket.
 */
package com.fenlaren.mastergolf.ViewService;

import FenriRo.XmlDeserializer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.data.DB.MyAppInfo;
import com.fenlaren.mastergolf.data.View.CoachData;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.service.SaveMyAppInfoService;
import com.fenlaren.mastergolf.util.ImageUtil;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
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

import java.io.File;

public class CoachDetailViewService extends CommonViewService{

	/** 日志跟踪标签. */
	private static final String LOG_TAG = "CoachDetailViewService";

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		
		// 创建线程类
		Runnable runnable = new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				// 判断是否是游客登录
				String checkResult = LoginService.singleton().checkVistor();
				// The share button is added only when checkVistor returns something other than
				// "1"; because the literal is the receiver of equals, a null result also gets the
				// button.
				if(!"1".equals(checkResult)){
					// 创建右侧按钮。
					_rightBtn = NavigationBarLayoutHelper.createRightButton(getThisView().getActivity(), SalamaAppService.singleton().getTextByKey("CoachDetail.navi.rightBtn.title"));
					// 设置右侧按钮！
					_naviBarHelper.setRightView(((CommonWebViewController)getThisView()).getTitleBarLayout(), _rightBtn);
					
					// 为右侧按钮添加“事件”处理函数。
					_rightBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The click only hands off to shareButtonClick, which repeats the
							// login check itself before building any content.
							shareButtonClick();
							return;
						}
					});
				}
				return;
			}
			
		};
		
		// 让本功能运行在Android主线程之中。
		getThisView().getActivity().runOnUiThread(runnable);
		
		// The analytics event is sent on the calling thread and is not ordered after the queued
		// button setup.
		MobclickAgent.onEvent(getThisView().getActivity(), "F_coachDetail_Show");
		return;
	}

	/** 右侧按钮对象 */
	private Button _rightBtn;
	@Override
	public void viewDidLoad() {
		super.viewDidLoad();

		// The platform order WEIXIN then SINA set here lasts only until the first share click,
		// which puts SINA first and adds WEIXIN_CIRCLE.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
		mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.SINA);
		
		// The listener is kept in a field so the same instance can be unregistered in
		// viewDidUnload; onStart does nothing and only the completion code matters.
		mSnsListener = new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
				return;
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
				
				// Only eCode is forwarded; the platform and entity are dropped, so the follow-up
				// request is the same whichever platform was used.
				CoachDetailViewService.this.didFinishGetUMSocialDataInViewController(eCode);
				
				return;
			}
		};
		// Registration here is paired with the unregister in viewDidUnload, which reuses the same
		// mController and listener.
		mController.registerListener(mSnsListener);
		
		return;
	}
	@Override
	public void viewDidUnload() {
		super.viewDidUnload();
		
		mController.unregisterListener(mSnsListener);
		
		return;
	}

	/**
	 * Shared by viewDidLoad, shareButtonClick and viewDidUnload; it is null until viewDidLoad
	 * runs, so the other two depend on that call order.
	 */
	private UMSocialService mController;

	/**
	 * Holds the most recently built share text; it is rebuilt on each share click.
	 */
	private String _content;

	private SocializeListeners.SnsPostListener mSnsListener;

	/**
	 * 点击分享按钮要做的事情。
	 */
	private void shareButtonClick(){
		// 判断当前是否已经登录
		boolean isAlreadyLogin = false;
		// If checkLogin throws, the error is logged and the user is treated as not logged in, so
		// no share panel opens.
		try{
			isAlreadyLogin = LoginService.singleton().checkLogin((CommonWebViewController)getThisView());
		}catch(Throwable tr){
			SSLog.e(LOG_TAG, "shareButtonClick()", tr);
		}
		
		if(isAlreadyLogin){
		
			try{
				// %@ takes the coach name and %d the first price; a coach named A with price 200
				// gives "我推荐A高尔夫教练，初次体验价格200元/小时".
				String shareWxTitle = ObjCStringFormat.stringWithFormat("我推荐%@高尔夫教练，初次体验价格%d元/小时", _coachData.getCoachName(), _coachData.getFirstPrice());
				// The full text is the title above followed by a fixed slogan and the site
				// address; it becomes the body of the chat share, the circle share and the default
				// share.
				_content = ObjCStringFormat.stringWithFormat("%@，@示例球会 拥有大量优质高尔夫教练，立即使用！%@"
						, shareWxTitle
						, "http://www.golfapp.example"
						);
				
				// The portrait is resolved under the web root's res folder, so a portrait value
				// "p.jpg" becomes <webRoot>/res/p.jpg, which is then scaled for sharing.
				String imgPath = WebManager.getWebController().getWebRootDirPath() + File.separator + "res" + File.separator + _coachData.getPortrait();
				
				// These config calls run again on every click, so the panel is rebuilt each time
				// with SMS and email removed and SINA, WEIXIN and WEIXIN_CIRCLE in that order.
				mController.getConfig().removePlatform(SHARE_MEDIA.SMS, SHARE_MEDIA.EMAIL);
				mController.getConfig().setPlatforms(SHARE_MEDIA.SINA);
				
				mController.getConfig()
				.setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
				// 支持微信平台
				UMWXHandler wxHandler = mController.getConfig()
						.supportWXPlatform(getThisView().getActivity(), "YOUR_WX_APP_ID", "http://www.golfapp.example");
				UMWXHandler wxCircleHandler = mController.getConfig()
						.supportWXCirclePlatform(getThisView().getActivity(), "YOUR_WX_APP_ID", "http://www.golfapp.example");
				
				// 设置微信分享内容
				String title = ObjCStringFormat.stringWithFormat("我推荐%@高尔夫教练", _coachData.getCoachName());
				
				// The chat and circle handlers get the short title without the price.
				wxHandler.setWXTitle(title);
				// Compression toasts are turned off for both handlers.
				wxHandler.showCompressToast(false);
				wxCircleHandler.setCircleTitle(title);
				wxCircleHandler.showCompressToast(false);
				// One scaled image object is shared by the chat content, the circle content and
				// the default media.
				UMImage shareImg = new UMImage(getThisView().getActivity(),
						ImageUtil.scaleImageToShare(imgPath, true));
				
				WeiXinShareContent weixinContent = new WeiXinShareContent(shareImg);
				weixinContent.setTitle(title);
				weixinContent.setShareContent(_content);
				mController.setShareMedia(weixinContent);
				
				CircleShareContent circleMedia = new CircleShareContent(shareImg);
				// Unlike the chat share, the circle share uses the longer title that includes the
				// price.
				circleMedia.setTitle(shareWxTitle);
				circleMedia.setShareContent(_content);
				mController.setShareMedia(circleMedia);

				// The default content and image apply to platforms without their own media object,
				// such as SINA. openShare then shows the panel, and its result arrives later
				// through mSnsListener.
				mController.setShareContent(_content);
				mController.setShareMedia(shareImg);
				mController.openShare(getThisView().getActivity(), false);
			}catch(Throwable tr){
				// Anything thrown while building the content is logged; because openShare is the
				// last step, no panel appears in that case.
				SSLog.e(LOG_TAG, "shareButtonClick()", tr);
			}
		}
		return;
	}
	
	/**
	 * 分享完毕，所要做的任务。
	 * @param eCode
	 */
	private void didFinishGetUMSocialDataInViewController(int eCode){
		
		// Only result code 200 triggers the follow-up request; every other code is ignored without
		// logging.
		if(eCode == 200){
			// 执行积分计数！
			String authTicketTmp = "";
			// With no unexpired login user the ticket stays empty and the request is still sent
			// with it.
			if(LoginService.singleton().isCurrentLoginUserNotExpired()){
				authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
			}
			final String authTicket = authTicketTmp;
			
			Runnable onRun = new Runnable(){
				public void run(){

					try{
						// The reply is discarded; a failed request is only logged and nothing is
						// posted to the page.
						SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.golfapp.example/golfWS/cloudDataService.do"
								, ServiceSupportUtil.newList("serviceType",
										"serviceMethod", "authTicket")
								, ServiceSupportUtil.newList("com.being.golf.ws.service.AppPointService", "doWeiboTask", authTicket));

					}catch(Throwable e){
						SSLog.e(LOG_TAG, "didFinishGetUMSocialDataInViewController()", e);
					}

					return;
				}
			};
			// Runs on the same query queue as the page's searches.
			SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(onRun);
		}
		
		return;
	}
	
	// 教练详细信息展示部分！
	
	// class variable.
	/** 本页面主要关注的教练数据。 */
	private CoachData _coachData;
	
	// function section.
	/**
	 * 查询教练的详细信息。
	 * @param coachId 教练编号。
	 * @param notification 通知标示符。
	 */
	public void searchCoachDetail(final String coachId
			, final String notification){
		// 获取用户的安全验证码之一的登录令牌。
		String authTicketTmp = "";
		// The ticket is read on the calling thread before queueing, so the background task sends a
		// snapshot even if the login changes meanwhile.
		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		final String authTicket = authTicketTmp;
		
		Runnable onRun = new Runnable(){
			public void run(){

				String returnXml = null;
				try{
					returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.golfapp.example/golfWS/cloudDataService.do"
							, ServiceSupportUtil.newList("serviceType"
									, "serviceMethod"
									, "authTicket"
									, "coachId")
							, ServiceSupportUtil.newList("com.being.golf.ws.service.CoachService"
									, "searchCoachDetail"
									, authTicket
									, coachId));
				}catch(Throwable e){
					SSLog.e(LOG_TAG, "searchCoachDetail()", e);
				}

				// A null reply covers both a thrown request and a missing body; either way the
				// page receives an empty string.
				if(returnXml == null || returnXml.length() == 0){
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}else{
					// 将返回的xml解析为教练数据
					try {
						// _coachData is assigned before the notification is posted, so the share
						// flow already has the coach once the page hears of success. On a parse
						// failure it keeps its previous value.
						_coachData = (CoachData)XmlDeserializer.stringToObject(returnXml, CoachData.class, MyApplication.singleton());
						
						// The page receives the raw XML, not the parsed object.
						SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
					} catch (Throwable e) {
						SSLog.e(LOG_TAG, "", e);
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					}
				}

				return;
			}
		};
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(onRun);
		
		return;
	}
	
	/**
	 * 查询教练评论信息。
	 * @param coachId
	 * @param beginIndex
	 * @param notification 通知标示符。
	 */
	public void searchComment(final String coachId
			, final int beginIndex
			, final int pageSize
			, final String notification){
		
		Runnable onRun = new Runnable(){
			public void run(){

				String returnXml = null;
				try{
					// No ticket is sent here; beginIndex and pageSize travel as decimal strings,
					// e.g. 20 and 10 become "20" and "10".
					returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.golfapp.example/golfWS/cloudDataService.do"
							, ServiceSupportUtil.newList("serviceType", "serviceMethod", "coachId", "beginIndex",
									"pageSize")
							, ServiceSupportUtil.newList("com.being.golf.ws.service.CoachService", "searchCoachComment",
									coachId, Integer.toString(beginIndex), Integer.toString(pageSize)));
				}catch(Throwable e){
					SSLog.e(LOG_TAG, "searchComment()", e);
				}

				if(returnXml == null || returnXml.length() == 0){
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
				}

				return;
			}
		};
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(onRun);
		
		return;
	}
	
	/**
	 * 查询上课范围信息。
	 * @param coachId
	 * @param notification 通知标示符。
	 */
	public void searchRange(final String coachId
			, final String notification){
		
		Runnable onRun = new Runnable(){
			public void run(){

				String returnXml = null;
				try{
					// Same pattern as searchComment, with only the coach id as a parameter.
					returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.golfapp.example/golfWS/cloudDataService.do"
							, ServiceSupportUtil.newList("serviceType", "serviceMethod", "coachId")
							, ServiceSupportUtil.newList("com.being.golf.ws.service.CoachService", "searchCoachRange",
									coachId));
				}catch(Throwable e){
					SSLog.e(LOG_TAG, "searchRange()", e);
				}

				if(returnXml == null || returnXml.length() == 0){
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
				}

				return;
			}
		};
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(onRun);
		
		return;
	}
	
	/**
	 *  增加或取消收藏。
	 * @param coachId
	 * @param notification
	 */
	public void addFavorite(final String coachId
			, final String notification){
		
		// 获取用户的安全验证码之一的登录令牌。
		String authTicketTmp = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		final String authTicket = authTicketTmp;
		
		Runnable onRun = new Runnable(){
			public void run(){

				String returnValue = null;
				try{
					// Sent with favoriteType "3" and the coach id as dataId, together with the
					// ticket snapshot taken above.
					returnValue = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.golfapp.example/golfWS/cloudDataService.do"
							, ServiceSupportUtil.newList("serviceType"
									, "serviceMethod"
									, "authTicket"
									, "favoriteType"
									, "dataId")
							, ServiceSupportUtil.newList("com.being.golf.ws.service.UserFavoriteService"
									, "doFavorite"
									, authTicket
									, "3"
									, coachId));
				}catch(Throwable e){
					SSLog.e(LOG_TAG, "addFavorite()", e);
				}

				if(returnValue == null || returnValue.length() == 0){
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, returnValue);
					// After the reply itself is posted, a reply of exactly "1" also posts
					// "CancelCollects" with a null payload.
					if(returnValue.equals("1")){
						SalamaAppService.singleton().getDataService().postNotification("CancelCollects", null);
					}
				}

				return;
			}
		};
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(onRun);
		
		return;
	}
	
	/**
	 * 进入到UserOrderAddViewService中去。
	 */
	public void gotoAddOrderView(final String coachId){
		// 创建线程类
		Runnable runnable = new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				
				// 创建CommonWebViewController对象！
				CommonWebViewController vc = new CommonWebViewController(UserOrderAddViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("UserOrderAdd.title"));
				vc.setLocalPage("userOrderAdd.html");
				// setTransitionParam takes the value first and the name second; the order page
				// gets this coach id, an empty orderId and orderType "0".
				vc.setTransitionParam(coachId,
						"coachId");
				vc.setTransitionParam("", "orderId");
				vc.setTransitionParam("0", "orderType");
						
				// 开始进入页面。
				((CommonWebViewController)getThisView()).pushPageView(vc, true);
				
				return;
			}
			
		};
		
		// 让本功能运行在Android主线程之中。
		getThisView().getActivity().runOnUiThread(runnable);
		
		return;
	}
	
	/**
	 * 进入到所有评论列表页面。
	 */
	public void gotoUserCommentListView(final String coachId){
		// 创建线程类
		Runnable runnable = new Runnable() {

			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				
				// 创建CommonWebViewController对象！
				CommonWebViewController vc = new CommonWebViewController(UserCommentListViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("UserCommentList.title"));
				vc.setLocalPage("userCommentList.html");
				// Only the coach id is passed to the comment list page.
				vc.setTransitionParam(coachId, "coachId");
				
				// 开始进入页面。
				((CommonWebViewController)getThisView()).pushPageView(vc, true);
				
				return;
			}
			
		};
		
		// 让本功能运行在Android主线程之中。
		getThisView().getActivity().runOnUiThread(runnable);
		
		return;
	}
	
	/**
	 * 实现拨号功能。
	 * @param tel 电话号码。
	 */
	public void makePhoneCall(final String tel){
		// 让本功能运行在Android主线程之中。
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// ACTION_CALL starts the call directly rather than opening the dialer; "12345"
				// becomes the URI tel:12345. On Android this needs the CALL_PHONE permission.
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+tel));
				CoachDetailViewService.this.getThisView().getActivity().startActivity(intent);
				
				return;
			}
		};
		getThisView().getActivity().runOnUiThread(runnable);
		
		return;
	}

	/**
	 * 获取广告图片数组
	 * 
	 * @param notification 通知标示符。
	 */
	public void searchAdPicture(final String notification) {
		try{
			String cityNameTmp = "";
			// The city is the stored app info's extra2 value, or empty when no record is found.
			MyAppInfo appInfoData = SaveMyAppInfoService.singleton().findAppInfo();
			if(appInfoData != null){
				cityNameTmp = appInfoData.getExtra2();
			}
			final String cityName = cityNameTmp;
			Runnable onRun = new Runnable(){
				public void run(){
		
					String returnXml = null;
					try{
						returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.golfapp.example/golfWS/cloudDataService.do"
								, ServiceSupportUtil.newList("serviceType",
										"serviceMethod", "adType", "cityName")
								, ServiceSupportUtil.newList("com.being.golf.ws.service.AdPictureService",
										"searchAdPictureByCityName", "4", cityName));
					}catch(Throwable e){
						SSLog.e(LOG_TAG, "searchAdPicture()", e);
					}
					if(returnXml == null || returnXml.length() == 0){
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					}else{
						SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
					}
		
					return;
				}
			};
			SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(onRun);
		}catch(Throwable tr){
			// A failure before queueing, such as in findAppInfo, is only logged, and in that case
			// no notification is posted.
			SSLog.e(LOG_TAG, "", tr);
		}
		return;
	}

}
