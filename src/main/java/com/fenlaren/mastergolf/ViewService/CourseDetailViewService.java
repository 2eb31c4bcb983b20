/*
 * Serves a course-detail web page with native actions. Each public method takes a course id, and
 * usually a notification name. It does its work on the web-service query queue or the UI thread,
 * then reports back by posting that notification with a result string. searchCourseDetail stores
 * the deserialized course in _courseData. shareButtonClick later reads that field to build the
 * share text for the Umeng social controller that viewDidLoad creates and viewDidUnload detaches.
 * The other methods check, start and delete course downloads, fetch weather, ads, point checks and
 * favorites, and push the map, phone, feedback, match-preview, competition and description
 * screens.
 */
package com.fenlaren.mastergolf.ViewService;

import FenriRo.XmlDeserializer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.AppPointPurchaseActivity;
import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.DescriptionViewController;
import com.fenlaren.mastergolf.MapView.GolfMatchScene;
import com.fenlaren.mastergolf.MapView.GolfMatchSceneViewController;
import com.fenlaren.mastergolf.MapView.MapCompetitionManager;
import com.fenlaren.mastergolf.MapView.data.MapCompetitionStartGameData;
import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.data.DB.Course;
import com.fenlaren.mastergolf.data.DB.Fairway;
import com.fenlaren.mastergolf.data.DB.MyAppInfo;
import com.fenlaren.mastergolf.data.DB.UserClub;
import com.fenlaren.mastergolf.data.DB.UserClubBag;
import com.fenlaren.mastergolf.data.View.CourseData;
import com.fenlaren.mastergolf.service.CourseDownloadContainerService;
import com.fenlaren.mastergolf.service.CourseDownloadProgressManagerService;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.service.SaveMyAppInfoService;
import com.fenlaren.mastergolf.util.ImageUtil;
import com.fenlaren.mastergolf.util.MyStringUtil;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.developer.natives.file.FileService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.util.http.HttpClientUtil;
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * getThisView() comes from CommonViewService, and this class casts it to CommonWebViewController
 * for the title bar, alerts, spinners and page pushes. It therefore only works when hosted by that
 * controller type.
 */
public class CourseDetailViewService extends CommonViewService {
    
    /**
     * Tag passed to every SSLog.e call in this class, so that failures from the background queue
     * can be found in the log.
     */
    private static final String LOG_TAG = "CourseDetailViewService";
    
    /**
     * Set by shareButtonClick to the course's share link and then handed to both WX handlers as
     * their target URL; it stays null until the first share.
     */
    private String _shareUrl;// 分享地址
    /**
     * The full share sentence (recommendation text plus link) built by shareButtonClick, reused as
     * content for both WX media objects and as the generic share content.
     */
    private String _content;// 分享内容
    
    /**
     * Created only in viewDidAppear, and only for users whose visitor flag is not "1"; for
     * visitors it stays null and no share button appears.
     */
    protected Button _right;
    
    /**
     * Re-entry guard for gotoCourseShowView, so that only one preview request is in flight. It is
     * set before queuing and cleared on an empty response, on any parse failure, or after the
     * match scene has been pushed on the UI thread.
     */
    private boolean _isLoading;
    
    /**
     * Written from the background queue by searchCourseDetail after a successful parse.
     * shareButtonClick silently does nothing while it is still null, so sharing is only possible
     * after the detail request has succeeded once.
     */
    private CourseData _courseData;
    
    @Override
    public void viewDidAppear() {
        // The superclass hook runs first so the base view state is ready before the title bar is
        // touched.
        super.viewDidAppear();
        
        // Creating the button and attaching it to the title bar touches Android views, so it is
        // posted to the UI thread; viewDidAppear itself may be called from elsewhere.
        getThisView().getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                // The visitor check decides whether sharing is offered. Only a flag other than "1"
                // creates the button, so a missing or null flag still shows it.
                String loginFlag = LoginService.singleton().checkVistor();
                
                if (!"1".equals(loginFlag)) {
                    // A new button is built on every appearance with its title read from the
                    // localized text key, and then replaces whatever right view the bar had.
                    _right = NavigationBarLayoutHelper
                        .createRightButton(getThisView().getActivity(),
                            SalamaAppService.singleton().getTextByKey(
                                "CourseDetail.navi.rightBtn.title"));
                    // The click handler goes straight to shareButtonClick, which does its own
                    // login check; the button itself does not check.
                    _right.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            shareButtonClick();
                        }
                    });
                    
                    // The button is placed in the hosting controller's title bar layout through
                    // the shared navigation bar helper.
                    _naviBarHelper.setRightView(
                        ((CommonWebViewController) getThisView())
                            .getTitleBarLayout(), _right);
                    
                }
                
            }
        });
        
        // Analytics event recorded on each appearance, whether or not the share button was added,
        // and on the calling thread rather than the UI thread.
        MobclickAgent.onEvent(getThisView().getActivity(), "F_courseDetail_Show");
        
    }
    
    // 友盟相关
    private UMSocialService mController;
    
    /**
     * Held as a field so that viewDidUnload can unregister exactly the instance that viewDidLoad
     * registered.
     */
    private SocializeListeners.SnsPostListener mSnsListener;
    
    @Override
    public void viewDidLoad() {
        // The superclass load hook runs before the social controller is created, matching the
        // order used in the other lifecycle methods.
        super.viewDidLoad();
        
        // The social controller is obtained by its descriptor key. shareButtonClick later
        // reconfigures its platform list and order, so the order set here only lasts until the
        // first share.
        mController = UMServiceFactory.getUMSocialService(
            "com.umeng.share", RequestType.SOCIAL);
        mController.getConfig().setPlatformOrder(SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.SINA);
        
        // Only onComplete does work; onStart is empty because nothing needs to happen when posting
        // begins.
        mSnsListener = new SocializeListeners.SnsPostListener() {
            
            @Override
            public void onStart() {
            }
            
            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                SocializeEntity entity) {
                
                // The raw result code from the share SDK is forwarded unchanged; the points reward
                // is decided from it in didFinishGetUMSocialDataInViewController.
                didFinishGetUMSocialDataInViewController(eCode);
                
            }
            
        };
        // Registration binds the listener to the controller for every share opened through it,
        // until viewDidUnload removes it.
        mController.registerListener(mSnsListener);
    }
    
    @Override
    public void viewDidUnload() {
        super.viewDidUnload();
        
        // Relies on viewDidLoad having set both mController and mSnsListener; after this, share
        // completions no longer reach the reward request.
        mController.unregisterListener(mSnsListener);
    }
    
    /**
     * 添加分享动作：点右上角的"分享"按钮后被调用。
     */
    public void shareButtonClick() {
        // Starts as false so that any exception thrown by checkLogin is logged and treated as not
        // logged in, which skips sharing.
        boolean isAlreadyLogin = false;
        try {
            // The hosting controller is passed to the login check, which decides from its own
            // state whether the current user counts as logged in.
            isAlreadyLogin = LoginService.singleton().checkLogin(
                (CommonWebViewController) getThisView());
        } catch (Throwable t) {
            SSLog.e(LOG_TAG, "shareButtonClick()", t);
        }
        // Both conditions are needed: a logged-in user and course data already loaded by
        // searchCourseDetail. Otherwise the click does nothing and shows no message.
        if (isAlreadyLogin && _courseData != null) {
            
            // Each %@ is filled in order; for example, name "A", address "B" and tel "C" give
            // "我推荐A，B，C。". This title is also reused later as the circle title.
            String shareWxTitle =
                    ObjCStringFormat
                        .stringWithFormat("我推荐%@，%@，%@。",
                            _courseData.getCourseName(),
                            _courseData.getCourseAddress(),
                            _courseData.getCourseTel());
            
            // The share link carries only the course id as a query value, so the page it opens is
            // chosen by the id alone.
            String linkUrl =
                    ObjCStringFormat
                        .stringWithFormat(
                            "http://www.courseapp.example/appWS/courseDetail.html?entryType=1&courseId=%@",
                            _courseData.getCourseId());
            
            // The share text is the title sentence followed by the fixed promotion text and then
            // the link, in that order, because the format has the title first and the link last.
            _content =
                    ObjCStringFormat
                        .stringWithFormat(
                            "%@使用@示例应用 可在该球场内导航、同组同步电子记分卡，一起来打球吧！%@",
                            shareWxTitle,
                            linkUrl);
            // The link is stored in the field so that both WX handler calls below can read it as
            // their target URL.
            _shareUrl = linkUrl;
            
            // 配置需要分享的相关平台
            
            Drawable appIconDravable =
                    getThisView().getActivity().getResources()
                        .getDrawable(R.drawable.app_icon_2x);
            
            // The cast works only because app_icon_2x resolves to a bitmap drawable; the bitmap is
            // the source of the share thumbnail below.
            Bitmap appIconBm = ((BitmapDrawable) appIconDravable).getBitmap();
            
            // 移除短信和邮件
            
            mController.getConfig().removePlatform(SHARE_MEDIA.SMS,
                SHARE_MEDIA.EMAIL);
            // The platform list is narrowed to SINA and then the display order is reset to SINA,
            // WEIXIN, WEIXIN_CIRCLE. This replaces the order set in viewDidLoad for this share and
            // any later one.
            mController.getConfig().setPlatforms(SHARE_MEDIA.SINA);
            mController
                .getConfig()
                .setPlatformOrder(SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN,
                    SHARE_MEDIA.WEIXIN_CIRCLE);
            
            // 设置微信分享
            UMWXHandler weiXinHandler =
                    mController.getConfig().supportWXPlatform(
                        getThisView().getActivity(),
                        "YOUR_WX_APP_ID",
                        _shareUrl);
            
            // 设置微信朋友圈分享内容
            UMWXHandler weiXinCircleHandler =
                    mController.getConfig().supportWXCirclePlatform(
                        getThisView().getActivity(),
                        "YOUR_WX_APP_ID",
                        _shareUrl);
            
            // The course name is used as the title for the WEIXIN handler and content, while the
            // circle content below gets the longer recommendation sentence instead.
            String title = _courseData.getCourseName();
            
            weiXinHandler.setWXTitle(title);
            // The compression toast is turned off for both handlers so the share panel does not
            // show an extra notice while the image is prepared.
            weiXinHandler.showCompressToast(false);
            
            weiXinCircleHandler.setCircleTitle(title);
            weiXinCircleHandler.showCompressToast(false);
            
            // The app icon is scaled by ImageUtil (with its flag set to true) and wrapped once;
            // the same UMImage instance backs the WEIXIN, circle and generic media.
            UMImage shareImg =
                    new UMImage(getThisView().getActivity(),
                        ImageUtil.scaleImageToShare(
                            appIconBm,
                            true));
            
            // WEIXIN content gets the short course-name title plus the full text, and is
            // registered with the controller before the circle media.
            WeiXinShareContent weixinContent = new WeiXinShareContent(shareImg);
            weixinContent.setTitle(title);
            weixinContent.setShareContent(_content);
            
            mController.setShareMedia(weixinContent);
            
            // Circle content uses the recommendation sentence as its title and the same full text
            // and image.
            CircleShareContent circleMedia = new CircleShareContent(shareImg);
            circleMedia.setTitle(shareWxTitle);
            circleMedia.setShareContent(_content);
            
            mController.setShareMedia(circleMedia);
            
            // The generic text and image are set last, after the two typed media objects, and go
            // with the same share call.
            mController.setShareContent(_content);
            
            mController.setShareMedia(shareImg);
            
            // Opens the platform picker; the outcome of the post comes back asynchronously through
            // mSnsListener rather than from this call.
            mController.openShare(getThisView().getActivity(), false);
            
        }
        
    }
    
    /**
     * Called from the share listener with the SDK result code; only code 200 leads to any work,
     * and every other code is ignored silently.
     */
    private void didFinishGetUMSocialDataInViewController(final int eCode) {
        
        if (eCode == 200) {
            
            // When the login has expired the ticket is sent as an empty string, so the server sees
            // an unauthenticated request instead of getting no request at all.
            String authTicketTmp = "";
            if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
                authTicketTmp =
                        LoginService.singleton().getCurrentLoginUser()
                            .getAuthTicket();
            }
            
            // Copied to a final local so the queued Runnable can capture it.
            final String authTicket = authTicketTmp;
            
            // The reward request runs on the web-service queue so the UI thread is not blocked;
            // its response is discarded and only exceptions are logged.
            SalamaAppService.singleton().getDataService()
                .getQueueForQueryWebService()
                .execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        try {
                            // 分享成功后请云服务增加用户点
                            SalamaAppService
                                .singleton()
                                .getDataService()
                                .getWebService()
                                .doGet(
                                    "http://ws.courseapp.example/appWS/cloudDataService.do",
                                    ServiceSupportUtil.newList("serviceType",
                                        "serviceMethod",
                                        "authTicket"),
                                    ServiceSupportUtil.newList(
                                        "com.being.golf.ws.service.AppPointService",
                                        "doShareCourseTask", authTicket));
                            
                        } catch (Throwable t) {
                            SSLog.e(LOG_TAG,
                                "didFinishGetUMSocialDataInViewController()",
                                t);
                        }
                    }
                });
            
        }
        
    }
    
    /**
     * Fetches the detail XML for courseId, stores it in _courseData, and posts the raw XML, or ""
     * on any failure, under the given notification name.
     */
    public void searchCourseDetail(final String courseId,
        final String notification) {
        
        // The ticket stays empty when the login has expired; the request is still sent in that
        // case.
        String authTicketTmp = "";
        // 已经登录
        if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
            authTicketTmp =
                    LoginService.singleton().getCurrentLoginUser()
                        .getAuthTicket();
        }
        
        final String authTicket = authTicketTmp;
        
        // Network work is queued off the calling thread; the caller learns the result only through
        // the notification.
        SalamaAppService.singleton().getDataService()
            .getQueueForQueryWebService()
            .execute(new Runnable() {
                
                @Override
                public void run() {
                    
                    // Starts as null so that a thrown request falls through to the empty-response
                    // branch below.
                    String courseDetailXml = null;
                    
                    try {
                        // 调用Web Service服务获取球场详情数据
                        courseDetailXml =
                                SalamaAppService
                                    .singleton()
                                    .getDataService()
                                    .getWebService()
                                    .doGet(
                                        "http://ws.courseapp.example/appWS/cloudDataService.do",
                                        ServiceSupportUtil.newList(
                                            "serviceType",
                                            "serviceMethod",
                                            "authTicket",
                                            "courseId"),
                                        ServiceSupportUtil.newList(
                                            "com.being.golf.ws.service.CourseService",
                                            "searchCourseDetail", authTicket,
                                            courseId));
                        
                    } catch (Throwable t) {
                        SSLog.e(LOG_TAG, "searchCourseDetail()", t);
                    }
                    
                    // A null or empty response posts "" so the page can tell a failure from real
                    // data.
                    if (StringUtil.isNullOrEmpty(courseDetailXml)) {
                        
                        SalamaAppService.singleton().getDataService()
                            .postNotification(notification, "");
                        
                    } else {
                        
                        try {
                            
                            // The field is assigned before the notification is posted, so anything
                            // the page does in response (such as tapping share) already sees the
                            // new course data.
                            _courseData =
                                    (CourseData) XmlDeserializer
                                        .stringToObject(courseDetailXml,
                                            CourseData.class,
                                            MyApplication
                                                .singleton());
                            
                            // The page gets the original XML string, not the deserialized object.
                            SalamaAppService
                                .singleton()
                                .getDataService()
                                .postNotification(notification, courseDetailXml);
                            
                        } catch (Throwable t) {
                            // A parse failure logs with an empty method label and posts "", just
                            // like a network failure; _courseData keeps its previous value in that
                            // case.
                            SSLog.e(LOG_TAG, "", t);
                            SalamaAppService.singleton().getDataService()
                                .postNotification(notification, "");
                        }
                        
                    }
                    
                }
            });
    }
    
    /**
     * Posts a status code under notification. "2" means a download is already running. "0" means
     * the server reports no download version. "4" means the server has flagged the course as
     * deleted. "1" means the server data version equals the local one, and "3" means it differs. A
     * network failure shows an alert and posts nothing.
     */
    public void checkCourseDownload(final String courseId,
        final String notification) {
        // 检查是否已经在后台下载中，如果是就接着上次显示进度条
        CourseDownloadProgressManagerService existDownloadCourse =
                CourseDownloadContainerService.singleton()
                    .getDownloadContainer().get(courseId);
        
        // A manager registered by downloadCourse means a download is still running in the
        // background. Re-setting its current progress redisplays the progress bar, and no server
        // call is made.
        if (existDownloadCourse != null) {
            // 在后台下载中
            existDownloadCourse.setProgress(existDownloadCourse.getCurProgress());
            SalamaAppService
                .singleton()
                .getDataService()
                .postNotification(notification, "2");
            return;
        } else {
            
            // Defaults to "" so that a missing row, a database error or a failed user lookup all
            // count as "not downloaded locally".
            String localVersionTmp = "";
            DBDataUtil dbDataUtil = null;
            
            try {
                // A new DB utility is created for this query and always closed in the finally
                // block, even when the query or the user lookup throws.
                dbDataUtil =
                        SalamaAppService.singleton().getDataService()
                            .getDbManager()
                            .createNewDBDataUtil();
            
                // Both values are passed through escapeSqlValue before being placed inside the
                // quoted literals. An exception from getCurrentLoginUser is caught below and
                // leaves localVersion as "".
                localVersionTmp =
                        dbDataUtil
                            .getSqliteUtil()
                            .executeStringScalar(
                                ObjCStringFormat
                                    .stringWithFormat(
                                        "SELECT dataVersion FROM UserCourseDownloadInfo WHERE userId = '%@' AND courseId = '%@'",
                                        escapeSqlValue(LoginService.singleton()
                                            .getCurrentLoginUser().getUserId()),
                                        escapeSqlValue(courseId)));
                
            } catch (Throwable t) {
                SSLog.e(LOG_TAG, "checkCourseDownload()", t);
            } finally {
                if (dbDataUtil != null) {
                    dbDataUtil.close();
                }
            }
            
            // Final copy so the queued Runnable can compare against the local version.
            final String localVersion = localVersionTmp;
            
            String authTicketTmp = "";
            // 已经登录
            if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
                authTicketTmp =
                        LoginService.singleton().getCurrentLoginUser()
                            .getAuthTicket();
            }
            
            // Final copy of the ticket for the queued request; it is empty for an expired login.
            final String authTicket = authTicketTmp;
            
            SalamaAppService.singleton().getDataService()
                .getQueueForQueryWebService()
                .execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Remains null if the request throws, which sends control to the
                        // network-error alert.
                        String resultStr = null;
                        
                        try {
                            // The request asks for the user's download info for this course; the
                            // "2" sent as osType is passed as given.
                            resultStr =
                                    SalamaAppService
                                        .singleton()
                                        .getDataService()
                                        .getWebService()
                                        .doGet(
                                            "http://ws.courseapp.example/appWS/cloudDataService.do",
                                            ServiceSupportUtil.newList(
                                                "serviceType",
                                                "serviceMethod",
                                                "authTicket",
                                                "courseId", "osType"),
                                            ServiceSupportUtil.newList(
                                                "com.being.golf.ws.service.CourseService",
                                                "getUserCourseDownloadInfo",
                                                authTicket,
                                                courseId,
                                                "2"));
                            
                        } catch (Throwable t) {
                            SSLog.e(LOG_TAG, "checkCourseDownload()", t);
                        }
                        
                        // An empty response is reported to the user with an alert rather than a
                        // notification, so the page receives no status in this case.
                        if (StringUtil.isNullOrEmpty(resultStr)) {
                            
                            getThisView().getActivity().runOnUiThread(
                                new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        
                                        try {
                                            // The message and button text come from localized text
                                            // keys; the alert has an empty title and a single
                                            // cancel button.
                                            String message =
                                                    SalamaAppService
                                                        .singleton()
                                                        .getTextByKey(
                                                            "alert.msg.NetworkError");
                                            
                                            String buttonTitle =
                                                    SalamaAppService
                                                        .singleton()
                                                        .getTextByKey(
                                                            "title.btn.alert.cancel");
                                            
                                            // showAlert takes a list of button titles; only one is
                                            // supplied, so there is nothing to choose between.
                                            List<String> buttonTitleList =
                                                    new ArrayList<String>();
                                            
                                            buttonTitleList.add(buttonTitle);
                                            
                                            ((CommonWebViewController) getThisView()).showAlert(
                                                "",
                                                message,
                                                buttonTitleList,
                                                null);
                                            
                                        } catch (Throwable t) {
                                            // Failures while building or showing the alert are
                                            // only logged, because this already runs inside the
                                            // error path.
                                            SSLog.e(LOG_TAG,
                                                "checkCourseDownload()", t);
                                        }
                                        
                                    }
                                });
                        } else {
                            
                            // A limit of -1 keeps trailing empty fields, so a response such as
                            // "5,5," still gives three elements with delFlg "". For example, with
                            // "5,5,0" and local version "5" the result is "1"; with "6,6,0" it is
                            // "3"; with ",,0" it is "0"; with "5,5,1" it is "4".
                            String[] resultArray = resultStr.split(",", -1);
                            // The first field only decides whether the server has anything
                            // downloadable; the version comparison below uses the second field.
                            String downloadDataVersion = resultArray[0];
                            // The order of checks matters: an empty first field posts "0" before
                            // the delete flag or the versions are looked at.
                            String dataVersion = resultArray[1];
                            // 删除flg
                            final String delFlg = resultArray[2];
                            
                            // 都为null，提示错误
                            if (StringUtil.isNullOrEmpty(downloadDataVersion)) {
                                SalamaAppService
                                    .singleton()
                                    .getDataService()
                                    .postNotification(
                                        notification,
                                        "0");
                            } else if ("1".equals(delFlg)) {// 已删除
                                // A delete flag of exactly "1" wins over any version match, so a
                                // deleted course is never reported as downloaded.
                                SalamaAppService
                                    .singleton()
                                    .getDataService()
                                    .postNotification(
                                        notification,
                                        "4");
                            } else {
                                
                                // 等于当前版本号，已下载
                                if (dataVersion.equals(localVersion)) {
                                    
                                    // An equal server and local data version means the stored map
                                    // is current.
                                    SalamaAppService
                                        .singleton()
                                        .getDataService()
                                        .postNotification(
                                            notification,
                                            "1");
                                } else {
                                    
                                    // Any other version, including the "" local default when there
                                    // is no row, reports that a download or update is available.
                                    SalamaAppService
                                        .singleton()
                                        .getDataService()
                                        .postNotification(
                                            notification,
                                            "3");
                                }
                            }
                            
                        }
                        
                    }
                    
                });
            
        }
        
    }
    
    /**
     * Asks the server for the point check for courseId and passes the response through unchanged;
     * a null or empty response is posted as "".
     */
    public void checkAppPoint(final String courseId, final String notification) {
        
        String authTicketTmp = "";
        // 已经登录
        if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
            authTicketTmp =
                    LoginService.singleton().getCurrentLoginUser()
                        .getAuthTicket();
        }
        
        // Final copy of the ticket, empty when the login has expired, for the queued request.
        final String authTicket = authTicketTmp;
        
        SalamaAppService.singleton().getDataService()
            .getQueueForQueryWebService()
            .execute(new Runnable() {
                
                @Override
                public void run() {
                    
                    // Null until the request succeeds; a thrown exception leaves it null, which
                    // leads to the "" notification.
                    String resultXml = null;
                    
                    try {
                        resultXml =
                                SalamaAppService
                                    .singleton()
                                    .getDataService()
                                    .getWebService()
                                    .doGet(
                                        "http://ws.courseapp.example/appWS/cloudDataService.do",
                                        ServiceSupportUtil.newList(
                                            "serviceType",
                                            "serviceMethod",
                                            "authTicket",
                                            "courseId"),
                                        ServiceSupportUtil.newList(
                                            "com.being.golf.ws.service.CourseService",
                                            "checkAppPoint",
                                            authTicket,
                                            courseId));
                        
                    } catch (Throwable t) {
                        SSLog.e(LOG_TAG, "checkAppPoint()", t);
                    }
                    
                    // The page only has to test for "" to detect any kind of failure.
                    if (StringUtil.isNullOrEmpty(resultXml)) {
                        SalamaAppService.singleton().getDataService()
                            .postNotification(notification, "");
                    } else {
                        SalamaAppService.singleton().getDataService()
                            .postNotification(notification, resultXml);
                    }
                    
                }
            });
        
    }
    
    /**
     * Builds a daily forecast query from the three strings and posts the raw response, or "" on
     * failure. For example, day "3", latitude "31.2" and longitude "121.5" produce lat=31.2,
     * lon=121.5 and cnt=3.
     */
    public void searchWeather(final String day, final String latitude,
        final String longitude, final String notification) {
        
        // The values are placed into the query by plain substitution, so callers must pass strings
        // that are already valid in a URL.
        final String weatherUrl =
                ObjCStringFormat
                    .stringWithFormat(
                        "http://api.openweathermap.org/data/2.5/forecast/daily?lat=%@&lon=%@&cnt=%@",
                        latitude,
                        longitude,
                        day);
        
        // The request runs on the same web-service queue as the course calls, so it is ordered
        // with them by that queue.
        SalamaAppService.singleton().getDataService()
            .getQueueForQueryWebService()
            .execute(new Runnable() {
                
                @Override
                public void run() {
                    
                    String result = null;
                    
                    try {
                        // The parameter lists are empty because every parameter is already in the
                        // URL.
                        result =
                                SalamaAppService
                                    .singleton()
                                    .getDataService()
                                    .getWebService()
                                    .doGet(weatherUrl,
                                        ServiceSupportUtil.newList(),
                                        ServiceSupportUtil.newList());
                        
                    } catch (Throwable e) {
                        SSLog.e(LOG_TAG, "searchWeather()", e);
                    }
                    
                    // Null or empty responses become "", matching the convention of the other
                    // query methods.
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
    
    /**
     * 跳转反馈成view
     */
    public void gotoFeedbackView() {
        
        // Building and pushing a page controller touches views, so all of it runs on the UI
        // thread.
        getThisView().getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // 创建一个公共的WebView控件
                CommonWebViewController vc =
                        new CommonWebViewController(
                            UserFeedbackViewService.class.getSimpleName());
                
                // The page title comes from the localized text table rather than from the page
                // itself.
                vc.setTitle(SalamaAppService.singleton().getTextByKey(
                    "UserFeedback.title"));
                
                // 设置URL地址
                vc.setLocalPage("userFeedback.html");
                
                // setTransitionParam takes the value first and the parameter name second, so the
                // feedback page receives feedbackType.
                vc.setTransitionParam("1", "feedbackType");// 1是球场反馈
                
                // 压入新控件
                ((CommonWebViewController) getThisView()).pushPageView(vc, true);
            }
        });
        
    }
    
    /**
     * 跳转到地图
     * 
     * @param latitude
     * @param longitude
     * @param destination
     */
    public void gotoCourseMapNavi(final double latitude,
        final double longitude, final String destination) {
        
        // The geo URI is built by plain concatenation; for example 31.2, 121.5 and "Club" give
        // geo:31.2,121.5?q=Club. Double values are printed with Java's default number formatting.
        getThisView().getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // 打开新页面，经纬度对应的地点
                Uri mUri =
                        Uri.parse("geo:" + latitude + "," + longitude + "?q="
                            + destination);
                // ACTION_VIEW with a geo URI lets the system pick an installed map application to
                // show the location.
                Intent mIntent = new Intent(Intent.ACTION_VIEW, mUri);
                
                getThisView().getActivity().startActivity(mIntent);
            }
        });
        
    }
    
    /**
     * 拨打电话
     * 
     * @param tel
     */
    public void makePhoneCall(final String tel) {
        
        getThisView().getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                // ACTION_CALL places the call directly, without a dialer confirmation step, which
                // on Android requires the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
                        + tel));
                getThisView().getActivity().startActivity(intent);
            }
        });
        
    }
    
    /**
     * Runs synchronously on the caller's thread, including the network request, and returns the
     * server's code. Only "0" triggers the local cleanup: marking the download row as deleted,
     * removing the course's map directory, and posting refreshCourseDownloadList. The method
     * returns null when the request throws.
     */
    public String deleteCourse(final String courseId) {
        
        // The ticket is empty for an expired login; the delete request is sent anyway and the
        // server's reply decides what happens.
        String authTicket = "";
        if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
            authTicket =
                    LoginService.singleton().getCurrentLoginUser()
                        .getAuthTicket();
        }
        
        // Null when the request throws, which skips all local cleanup.
        String returnCode = null;
        
        try {
            
            returnCode =
                    SalamaAppService
                        .singleton()
                        .getDataService()
                        .getWebService()
                        .doGet(
                            "http://ws.courseapp.example/appWS/cloudDataService.do",
                            ServiceSupportUtil.newList("serviceType",
                                "serviceMethod",
                                "authTicket",
                                "courseId",
                                "osType"),
                            ServiceSupportUtil
                                .newList(
                                    "com.being.golf.ws.service.CourseService",
                                    "deleteUserCourse",
                                    authTicket,
                                    courseId,
                                    "2"));
            
        } catch (Throwable e) {
            SSLog.e(LOG_TAG, "deleteCourse()", e);
        }
        
        // Any code other than "0", as well as null, leaves the local files and database untouched.
        if (!StringUtil.isNullOrEmpty(returnCode) && "0".equals(returnCode)) {
            
            // 删除本地数据
            DBDataUtil dbDataUtil = null;
            
            try {
                // The row is only flagged with delFlg = 1, not removed. Both values are escaped
                // first, and the utility is closed in the finally block whatever happens.
                dbDataUtil =
                        SalamaAppService.singleton().getDataService()
                            .getDbManager()
                            .createNewDBDataUtil();
                
                // 将本地下载del 标记为1
                dbDataUtil
                    .getSqliteUtil()
                    .executeUpdate(
                        ObjCStringFormat
                            .stringWithFormat(
                                "update UserCourseDownloadInfo set delFlg = 1 where courseId = '%@' and userId = '%@'",
                                escapeSqlValue(courseId),
                                escapeSqlValue(LoginService.singleton()
                                    .getCurrentLoginUser().getUserId())));
                
            } catch (Throwable e) {
                // A database failure is logged and does not stop the file cleanup and notification
                // below.
                SSLog.e(LOG_TAG, "deleteCourse()", e);
            } finally {
                
                if (dbDataUtil != null) {
                    dbDataUtil.close();
                }
                
            }
            
            // 删除地图文件
            String tempDirPath =
                    new StringBuilder(String.valueOf(WebManager.getWebController()
                        .getWebRootDirPath())).append(File.separator)
                        .append("map").append(
                            File.separator).append(courseId).toString();
            
            // The course directory is the map directory plus the course id, and the map directory
            // is the boundary used for the containment check.
            String mapDirPath =
                    new StringBuilder(String.valueOf(WebManager.getWebController()
                        .getWebRootDirPath())).append(File.separator)
                        .append("map").toString();
            
            // A File handle is used for the existence and type checks; the actual deletion goes
            // through FileService using the string path.
            File mapFile = new File(tempDirPath);
            
            // Deletion only happens when the course path resolves strictly inside the map
            // directory and is an existing directory. A courseId such as "../x" resolves outside
            // it and is skipped, and so is an empty id, because it resolves to the map directory
            // itself.
            if (isPathInsideDir(mapDirPath, tempDirPath) && mapFile.exists()
                && mapFile.isDirectory()) {
                FileService.singleton().deleteDir(tempDirPath);
            }
            
            // The download list refresh is posted after a "0" reply even if the database update or
            // the directory deletion failed.
            SalamaAppService
                .singleton()
                .getDataService()
                .postNotification(
                    "refreshCourseDownloadList",
                    "");
        }
        
        // The server's raw code is returned so the caller can tell success ("0") from other
        // replies or from null.
        return returnCode;
    }
    
    // 转义SQL字符串中的单引号
    private static String escapeSqlValue(String value) {
        // Doubles each single quote so the value can sit inside a quoted SQL literal; for example
        // O'Neil becomes O''Neil. Null is returned unchanged.
        return value == null ? null : value.replace("'", "''");
    }
    
    // 判断路径是否位于指定目录之下
    private static boolean isPathInsideDir(String dirPath, String path) {
        // Both paths are made canonical, which resolves "..", "." and symbolic links before
        // comparing them.
        try {
            String dir = new File(dirPath).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The trailing separator makes the test strict: the directory itself and a sibling
            // such as "mapX" next to "map" both fail.
            return target.startsWith(dir + File.separator);
        } catch (IOException e) {
            // A path that cannot be made canonical is treated as outside, so the callers skip
            // their file work.
            return false;
        }
    }
    
    /**
     * 跳转球场显示页面
     * 
     * @param courseId
     * @param notification
     */
    public void gotoCourseShowView(final String courseId,
        final String notification) {
        
        // A second call while a preview is loading is ignored completely; it posts no notification
        // and queues no request.
        if (!_isLoading) {
            
            // Set on the calling thread before queuing, so that an immediate second call is
            // already blocked.
            _isLoading = true;
            
            SalamaAppService.singleton().getDataService()
                .getQueueForQueryWebService()
                .execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        
                        // Null when the request throws, which sends control to the empty-response
                        // branch.
                        String resultXml = null;
                        
                        // The preview request is keyed by course id and the current user's id. If
                        // there is no current user, the lookup throws here and is logged, and the
                        // null result is then handled as an empty response.
                        try {
                            // 调用Web Service服务获取数据
                            resultXml =
                                    SalamaAppService
                                        .singleton()
                                        .getDataService()
                                        .getWebService()
                                        .doGet(
                                            "http://ws.courseapp.example/appWS/cloudDataService.do",
                                            ServiceSupportUtil.newList(
                                                "serviceType",
                                                "serviceMethod",
                                                "courseId",
                                                "currentUserId"),
                                            ServiceSupportUtil
                                                .newList(
                                                    "com.being.golf.ws.service.CourseService",
                                                    "getGamePreviewData",
                                                    courseId,
                                                    LoginService.singleton()
                                                        .getCurrentLoginUser()
                                                        .getUserId()));
                            
                        } catch (Throwable t) {
                            SSLog.e(LOG_TAG, "gotoCourseShowView()", t);
                        }
                        
                        try {
                            // On an empty response the guard is cleared and "" is posted; on
                            // success nothing is posted, and the scene push is the only feedback.
                            if (StringUtil.isNullOrEmpty(resultXml)) {
                                
                                _isLoading = false;
                                
                                SalamaAppService.singleton().getDataService()
                                    .postNotification(notification, "");
                                
                            } else {
                                
                                // 解析数据
                                String courseXml =
                                        MyStringUtil.searchNodeInXml(
                                            resultXml,
                                            "course", 0);
                                
                                // Each searchNodeInXml call takes the first (index 0) matching
                                // element out of the combined response, and that fragment is
                                // deserialized on its own.
                                Course course =
                                        (Course) XmlDeserializer
                                            .stringToObject(courseXml,
                                                Course.class,
                                                MyApplication.singleton());
                                
                                String fairwayListXml =
                                        MyStringUtil.searchNodeInXml(
                                            resultXml,
                                            "fairwayList", 0);
                                
                                // The list wrapper tags are renamed to List before deserializing
                                // with ArrayList.class. For example, fairwayList wrapping two
                                // Fairway elements becomes a List wrapper around the same two
                                // elements.
                                fairwayListXml = fairwayListXml.replaceAll("<fairwayList>",
                                    "<List>");
                                fairwayListXml = fairwayListXml.replaceAll("</fairwayList>",
                                    "</List>");
                                
                                List<Fairway> fairwayList =
                                        (List<Fairway>) XmlDeserializer
                                            .stringToObject(fairwayListXml,
                                                ArrayList.class, MyApplication
                                                    .singleton());
                                
                                // The club bag is a single object, so its fragment is deserialized
                                // directly without renaming tags.
                                String userClubBagXml =
                                        MyStringUtil.searchNodeInXml(
                                            resultXml,
                                            "userClubBag", 0);
                                
                                UserClubBag userClubBag =
                                        (UserClubBag) XmlDeserializer
                                            .stringToObject(userClubBagXml,
                                                UserClubBag.class, MyApplication
                                                    .singleton());
                                
                                String userClubListXml =
                                        MyStringUtil.searchNodeInXml(
                                            resultXml,
                                            "userClubList", 0);
                                
                                // Same renaming as the fairway list, so the user clubs can be read
                                // as an ArrayList.
                                userClubListXml = userClubListXml.replaceAll("<userClubList>",
                                    "<List>");
                                userClubListXml = userClubListXml.replaceAll("</userClubList>",
                                    "</List>");
                                
                                List<UserClub> userClubList =
                                        (List<UserClub>) XmlDeserializer
                                            .stringToObject(userClubListXml,
                                                ArrayList.class, MyApplication
                                                    .singleton());
                                
                                // The four parsed parts are put into one start-game object that
                                // the match scene reads.
                                MapCompetitionStartGameData gameData =
                                        new MapCompetitionStartGameData();
                                
                                gameData.setCourse(course);
                                
                                gameData.setUserClubBag(userClubBag);
                                
                                gameData.setFairwayList(fairwayList);
                                
                                gameData.setUserClubList(userClubList);
                                
                                // Final copy so the UI-thread Runnable can capture the assembled
                                // data.
                                final MapCompetitionStartGameData gameDataTmp =
                                        gameData;
                                
                                // The preview data must be given to MapCompetitionManager before
                                // GolfMatchScene.show creates the scene, and both steps touch
                                // views, so they run together on the UI thread.
                                getThisView().getActivity().runOnUiThread(
                                    new Runnable() {
                                        
                                        @Override
                                        public void run() {
                                            
                                            // 设置回合数据
                                            MapCompetitionManager
                                                .singleton()
                                                .initStartGameDataForPreview(
                                                    gameDataTmp);
                                            
                                            // 创建控件
                                            GolfMatchSceneViewController vc =
                                                    GolfMatchScene
                                                        .show(getThisView()
                                                            .getActivity());
                                            
                                            // 显示控件
                                            getThisView().pushView(vc);
                                            
                                            // The guard is cleared only after the push, so taps
                                            // made while the response is parsed or the scene is
                                            // built are ignored.
                                            _isLoading = false;
                                        }
                                    });
                            }
                            
                        } catch (Throwable t) {
                            // Any parse or cast failure clears the guard and posts "" so the page
                            // is not left waiting; the label passed to the log is empty.
                            SSLog.e(LOG_TAG, "", t);
                            _isLoading = false;
                            SalamaAppService.singleton().getDataService()
                                .postNotification(notification, "");
                        }
                    }
                });
        }
    }
    
    /**
     * 跳转比赛设定页面
     * 
     * @param courseId
     * @param courseName
     */
    public void gotoCompitionSetView(final String courseId,
        final String courseName) {
        
        // The two branches behave differently. Inside the course tab bar, the method looks up the
        // user's existing competition and opens either the choice page or the settings page.
        // Outside it, the method fetches the course name, posts it to a fixed notification, and
        // closes this page.
        boolean isIncludeInCourseTabBar = super.isIncludeInCourseTabBar();
        
        // 在tabbar中
        if (isIncludeInCourseTabBar) {
            
            // The waiting spinner is started on the UI thread before the lookup is queued; both
            // result paths stop it before pushing a page.
            getThisView().getActivity().runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    ((CommonWebViewController) getThisView())
                        .startWaitingSpinnerAnimating(2);
                }
            });
            
            // The competition lookup uses only the current user's id; courseId is used later, and
            // only if no competition is found.
            SalamaAppService.singleton().getDataService()
                .getQueueForQueryWebService()
                .execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        // Null when the request throws, which leads to the competition-choice
                        // page.
                        String compitionId = null;
                        
                        try {
                            
                            compitionId =
                                    SalamaAppService
                                        .singleton()
                                        .getDataService()
                                        .getWebService()
                                        .doGet(
                                            "http://ws.courseapp.example/appWS/cloudDataService.do",
                                            ServiceSupportUtil.newList(
                                                "serviceType",
                                                "serviceMethod",
                                                "currentUserId"),
                                            ServiceSupportUtil.newList(
                                                "com.being.golf.ws.service.CourseService",
                                                "findCompitionByCurrentUserId",
                                                LoginService.singleton()
                                                    .getCurrentLoginUser()
                                                    .getUserId()));
                            
                        } catch (Throwable t) {
                            SSLog.e(LOG_TAG, "gotoCompitionSetView()", t);
                        }
                        
                        // No competition id, whether from an empty reply or an error, opens the
                        // choice page with courseId; any other reply is treated as an id.
                        if (StringUtil.isNullOrEmpty(compitionId)) {
                            
                            getThisView().getActivity().runOnUiThread(
                                new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        
                                        ((CommonWebViewController) getThisView())
                                            .stopWaitingSpinnerAnimating();
                                        
                                        // The controller is named after the choice view service's
                                        // simple class name, which selects the service that backs
                                        // the new page.
                                        CommonWebViewController vc = new CommonWebViewController(CompitionChoiceViewService.class.getSimpleName());
                                        
                                        vc.setTitle(SalamaAppService
                                            .singleton().getTextByKey(
                                                "CompitionChoice.title"));
                                        
                                        vc.setLocalPage("compitionChoice.html");
                                        vc.setTransitionParam(courseId,
                                            "courseId");
                                        
                                        ((CommonWebViewController) getThisView())
                                            .pushPageView(vc, true);
                                    }
                                });
                            
                        } else {
                            
                            // Final copy of the returned id for the UI-thread Runnable.
                            final String compitionIdFinal = compitionId;
                            
                            getThisView().getActivity().runOnUiThread(
                                new Runnable() {
                                    
                                    @Override
                                    public void run() {
                                        
                                        ((CommonWebViewController) getThisView())
                                            .stopWaitingSpinnerAnimating();
                                        
                                        // The settings page receives the server's reply as
                                        // compitionId, without any further checks.
                                        CommonWebViewController vc = new CommonWebViewController(CompitionSettingViewService.class.getSimpleName());
                                        
                                        vc.setTitle(SalamaAppService
                                            .singleton().getTextByKey(
                                                "CompitionSetting.title"));
                                        
                                        vc.setLocalPage("compitionSetting.html");
                                        vc.setTransitionParam(
                                            compitionIdFinal, "compitionId");
                                        
                                        ((CommonWebViewController) getThisView())
                                            .pushPageView(vc, true);
                                    }
                                });
                        }
                        
                    }
                });
            
        } else {// 不在tabbar中
            
            // Outside the tab bar there is no spinner; the course name is fetched and handed back
            // to the page that opened this one.
            SalamaAppService.singleton().getDataService()
                .getQueueForQueryWebService()
                .execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        // The notification name here is fixed, not passed in by the caller, so the
                        // listening page must subscribe to exactly that name.
                        String resultXml = null;
                        // 球场新建网页时的nid
                        String notification = "compitionSetting.reloadCourse.999999999";
                        
                        try {
                            
                            resultXml =
                                    SalamaAppService
                                        .singleton()
                                        .getDataService()
                                        .getWebService()
                                        .doGet(
                                            "http://ws.courseapp.example/appWS/cloudDataService.do",
                                            ServiceSupportUtil.newList(
                                                "serviceType",
                                                "serviceMethod",
                                                "courseId"),
                                            ServiceSupportUtil.newList(
                                                "com.being.golf.ws.service.CourseService",
                                                "findCourseNameById2",
                                                courseId));
                            
                        } catch (Throwable t) {
                            SSLog.e(LOG_TAG, "gotoCompitionSetView()", t);
                        }
                        
                        // An empty reply posts "" under that fixed name; otherwise the raw reply
                        // is posted.
                        if (StringUtil.isNullOrEmpty(resultXml)) {
                            SalamaAppService.singleton().getDataService()
                                .postNotification(notification, "");
                        } else {
                            SalamaAppService.singleton().getDataService()
                                .postNotification(notification, resultXml);
                        }
                        
                        // This page is dismissed after the notification is posted, whether or not
                        // the fetch succeeded.
                        getThisView().getActivity().runOnUiThread(
                            new Runnable() {
                                
                                @Override
                                public void run() {
                                    ((CommonWebViewController) getThisView())
                                        .dismissSelf(true);
                                }
                            });
                        
                    }
                });
            
        }
        
    }
    
    /**
     * Looks up ads for the city stored in the saved app info (its extra2 field) and posts the
     * reply under notification; it posts null when the request fails.
     */
    public void searchAdPicture(final String notification) {
        
        try {
            
            // Stays "" when no app info has been saved, and the request is still sent with an
            // empty city.
            String cityNameTmp = "";
            
            MyAppInfo appInfoData =
                    SaveMyAppInfoService.singleton().findAppInfo();
            
            if (appInfoData != null) {
                cityNameTmp = appInfoData.getExtra2();
            }
            
            // Final copy of the city for the queued Runnable.
            final String cityName = cityNameTmp;
            
            SalamaAppService.singleton().getDataService()
                .getQueueForQueryWebService()
                .execute(new Runnable() {
                    
                    @Override
                    public void run() {
                        
                        // Null until the request succeeds; unlike the other query methods, it is
                        // posted as is, with no conversion to "".
                        String adPictureXml = null;
                        final int adType = 3;// 广告类型 3:Course Detail
                        
                        try {
                            // 调用Web Service服务获取广告图片列表
                            adPictureXml =
                                    SalamaAppService
                                        .singleton()
                                        .getDataService()
                                        .getWebService()
                                        .doGet(
                                            "http://ws.courseapp.example/appWS/cloudDataService.do",
                                            ServiceSupportUtil.newList(
                                                "serviceType",
                                                "serviceMethod",
                                                "adType",
                                                "cityName"),
                                            ServiceSupportUtil
                                                .newList(
                                                    "com.being.golf.ws.service.AdPictureService",
                                                    "searchAdPictureByCityName",
                                                    String.valueOf(adType),
                                                    cityName));
                            
                        } catch (Throwable t) {
                            SSLog.e(LOG_TAG, "searchAdPicture()", t);
                        }
                        
                        // Posted whether or not the request threw, so the page always gets a
                        // notification.
                        SalamaAppService.singleton().getDataService()
                            .postNotification(notification, adPictureXml);
                        
                    }
                });
            
        } catch (Throwable t) {
            // This outer catch only covers the synchronous part, that is reading the app info and
            // queuing the task; failures inside the task are logged there.
            SSLog.e(LOG_TAG, "", t);
        }
        
    }
    
    /**
     * 下载球场
     * 
     * @param courseId
     * @param useAppPointFlag
     *            是否使用积分下载
     */
    public void downloadCourse(String courseId, String useAppPointFlag) {
        
        // 创建一个线程进行下载
        CourseDownloadProgressManagerService dlPm =
                new CourseDownloadProgressManagerService(
                    getThisView().getActivity(), courseId, useAppPointFlag);
        // 加入container
        CourseDownloadContainerService.singleton().getDownloadContainer()
            .put(courseId, dlPm);
        
    }
    
    /**
     * 添加收藏夹，如果已经收藏了则取消收藏
     * 
     * @param courseId
     * @param notification
     *            通知的nid
     */
    public void addFavorite(final String courseId, final String notification) {
        // 收藏类型：1：球场
        final String favoriteType = "1";
        
        // The ticket stays empty when the login has expired; the favorite toggle request is still
        // sent.
        String authTicketTmp = "";
        // 已经登录
        if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
            authTicketTmp =
                    LoginService.singleton().getCurrentLoginUser()
                        .getAuthTicket();
        }
        // Final copy of the ticket for the queued request.
        final String authTicket = authTicketTmp;
        
        // The server toggles the favorite; the page learns the new state only from the posted
        // reply.
        SalamaAppService.singleton().getDataService()
            .getQueueForQueryWebService()
            .execute(new Runnable() {
                
                @Override
                public void run() {
                    
                    // Null when the request throws, which posts "".
                    String returnValue = null;
                    
                    try {
                        // 调用Web Service服务
                        returnValue =
                                SalamaAppService
                                    .singleton()
                                    .getDataService()
                                    .getWebService()
                                    .doGet(
                                        "http://ws.courseapp.example/appWS/cloudDataService.do",
                                        ServiceSupportUtil.newList(
                                            "serviceType", "serviceMethod",
                                            "authTicket",
                                            "favoriteType", "dataId"),
                                        ServiceSupportUtil.newList(
                                            "com.being.golf.ws.service.UserFavoriteService",
                                            "doFavorite",
                                            authTicket,
                                            favoriteType, courseId));
                        
                    } catch (Throwable t) {
                        SSLog.e(LOG_TAG, "addFavorite()", t);
                    }
                    
                    // A null or empty reply posts "" and skips the favorites-list notification.
                    if (StringUtil.isNullOrEmpty(returnValue)) {
                        SalamaAppService.singleton().getDataService()
                            .postNotification(notification, "");
                    } else {
                        // The raw reply is posted first, under the caller's notification name.
                        SalamaAppService.singleton().getDataService()
                            .postNotification(notification, returnValue);
                        
                        // 如果已收藏就通知我的球场页面更新收藏夹列表
                        if ("1".equals(returnValue)) {
                            // Only a reply of exactly "1" also posts CancelCollects with an empty
                            // payload, so that the favorites list elsewhere reloads.
                            SalamaAppService.singleton().getDataService()
                                .postNotification("CancelCollects", "");
                        }
                    }
                }
            });
        
    }
    
    /**
     * 跳转积分购买页面
     */
    public void gotoAppPointPurchaseView() {
        // Starting an activity from the calling thread is avoided by posting to the UI thread;
        // failures are logged instead of thrown.
        getThisView().getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                try {
                    // An explicit intent that names the purchase activity class directly, so no
                    // intent filter matching is involved.
                    Intent intent = new Intent();
                    intent.setClass(getThisView().getActivity(),
                        AppPointPurchaseActivity.class);
                    getThisView().getActivity().startActivity(intent);
                    
                } catch (Throwable t) {
                    SSLog.e(LOG_TAG, "gotoAppPointPurchaseView()", t);
                }
                
            }
        });
    }
    
    /**
     * Makes sure the course description is extracted under the web root at
     * descriptions/courses/<descriptionZipId>. It posts "0" when the description is ready and "1"
     * when there is none or it could not be fetched. courseId is not used.
     */
    public void showDetailPage(String courseId, String descriptionZipId,
        final String notification) {
        
        // 球场介绍
        if (StringUtil.isNullOrEmpty(descriptionZipId)) {
            // An empty description id means there is nothing to show, which is reported as "1"
            // straight away.
            SalamaAppService.singleton().getDataService()
                .postNotification(notification, "1");
        } else {
            // The description tree lives under the web root; openDownloadDescription builds the
            // same path to open the extracted index page.
            String descriptionRootPath =
                    WebManager.getWebController().getWebRootDirPath()
                        + File.separator + "descriptions";
            
            String descriptionCoursePath =
                    descriptionRootPath + File.separator
                            + "courses";
            
            // Both parent directories are created if missing, so the containment check and the
            // later download have real directories to work with.
            File tmpDir = new File(descriptionRootPath);
            if (!tmpDir.exists()) {
                tmpDir.mkdirs();
            }
            
            File tmpDir1 = new File(descriptionCoursePath);
            if (!tmpDir1.exists()) {
                tmpDir1.mkdirs();
            }
            
            // The extraction directory for this description is named after its id.
            final String descriptionDetailPath =
                    descriptionCoursePath + File.separator
                            + descriptionZipId;
            
            // An id that resolves outside the courses directory, such as "../x", is rejected with
            // "1" before anything is downloaded or written.
            if (!isPathInsideDir(descriptionCoursePath, descriptionDetailPath)) {
                SalamaAppService.singleton().getDataService()
                    .postNotification(notification, "1");
                return;
            }
            
            // Despite its name, this handle is the extraction directory. If it exists, the
            // description counts as already available and no download happens.
            final File tmpZip = new File(descriptionDetailPath);
            
            if (!tmpZip.exists()) {
                
                // 开始下载
                final String downloadUrl =
                        "http://files.courseapp.example/" + descriptionZipId;
                
                // The archive is saved next to the extraction directory under the same id with a
                // .zip suffix, and is deleted after extraction.
                final String savePath =
                        descriptionCoursePath + File.separator + descriptionZipId + ".zip";
                
                SalamaAppService.singleton().getDataService()
                    .getQueueForQueryWebService()
                    .execute(new Runnable() {
                        
                        @Override
                        public void run() {
                            
                            try {
                                // The archive is downloaded into savePath; a false return posts
                                // "1" and leaves no extraction directory behind.
                                boolean downloadResult =
                                        HttpClientUtil
                                            .doGetMethodDownloadWithEncodedUrl(
                                                downloadUrl,
                                                savePath);
                                
                                if (!downloadResult) {
                                    
                                    SalamaAppService.singleton()
                                        .getDataService()
                                        .postNotification(notification, "1");
                                } else {
                                    
                                    // The target directory is created before decompressing so the
                                    // archive's entries have somewhere to go.
                                    tmpZip.mkdirs();
                                    
                                    FileService.singleton().decompressZip(
                                        savePath,
                                        descriptionDetailPath);
                                    
                                    // The archive is removed once it has been extracted, so only
                                    // the extracted directory remains, and that directory is what
                                    // the existence check looks for next time.
                                    FileService.singleton().deleteFile(savePath);
                                    
                                    SalamaAppService
                                        .singleton()
                                        .getDataService()
                                        .postNotification(notification, "0");
                                }
                                
                            } catch (Throwable e) {
                                // A failure during download or extraction removes any partly
                                // created extraction directory, so the next call does not mistake
                                // it for a finished one, and then posts "1".
                                SSLog.e(LOG_TAG, "", e);
                                FileService.singleton().deleteDir(
                                    descriptionDetailPath);
                                SalamaAppService.singleton().getDataService()
                                    .postNotification(notification, "1");
                            }
                            
                        }
                    });
                
            } else {
                // The extraction directory already exists, so "0" is posted without any network
                // work.
                SalamaAppService.singleton().getDataService()
                    .postNotification(notification, "0");
            }
        }
        
    }
    
    /**
     * Opens the extracted index.html of a description in a local page controller titled with the
     * course name. It expects showDetailPage to have already extracted that description.
     */
    public void openDownloadDescription(final String descriptionZipId,
        final String courseName) {
        
        getThisView().getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                
                DescriptionViewController descriptionView =
                        new DescriptionViewController();
                
                String descriptionRootPath =
                        WebManager.getWebController().getWebRootDirPath()
                            + File.separator
                            + "descriptions";
                
                // Builds the same descriptions/courses/<id> path as showDetailPage, then appends
                // the page name with a literal forward slash.
                String localPage =
                        descriptionRootPath + File.separator
                                + "courses"
                                + File.separator + descriptionZipId
                                + "/index.html";
                
                descriptionView.setOpenPage(localPage);
                
                // Marks the page as a local file rather than a remote URL, so it loads from the
                // extracted directory.
                descriptionView.setLocal(true);
                
                descriptionView.setNeedPush(false);
                
                // The title is the course name given by the caller, not anything read from the
                // description files.
                descriptionView.setTitle(courseName);
                
                ((CommonWebViewController) getThisView()).pushPageView(
                    descriptionView,
                    true);
                
            }
        });
        
    }
}
