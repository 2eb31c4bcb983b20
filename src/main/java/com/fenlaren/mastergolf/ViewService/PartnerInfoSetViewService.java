/*
 * Backs a partner-info settings screen: it loads and saves partner info through a web service on a
 * background queue and reports each result by posting a notification under a name the caller
 * passes in. Adding a picture shows a camera/album action sheet, then launches a picker activity
 * that answers through local broadcasts. The receiver is registered in viewDidLoad and removed in
 * viewDidUnload; it passes the chosen path to imagePickerHelper. That method builds a thumbnail,
 * uploads it and posts the outcome as "PartnerPicUpload". The field _originalOrientation is saved
 * when the sheet opens and restored when it closes or the activity is destroyed.
 */
package com.fenlaren.mastergolf.ViewService;

import android.R;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.support.v4.content.LocalBroadcastManager;

import com.fenlaren.mastergolf.CameraAlbumPickerActivity;
import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.ImageViewController;
import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.service.PartnerPicService;
import com.fenlaren.mastergolf.util.ActionSheet;
import com.fenlaren.mastergolf.util.ActionSheetDelegate;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.developer.natives.file.FileService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.util.http.HttpClientUtil;
import com.salama.android.util.http.MultiPartFile;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * PartnerInfoSet界面的ViewService
 */
public class PartnerInfoSetViewService extends CommonViewService {

    private static final String LOG_TAG = "PartnerInfoSetViewService"; //日志标签

    /**
     * Both action names go into the picker's intent extras and into the receiver's filter, so they
     * must stay identical in both places; the cancel action is registered, but the receiver
     * ignores it.
     */
    private final String NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT = "PartnerInfoSetViewService.notificationNameForDidSelect"; //相册选择后的广播
    private final String NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL = "PartnerInfoSetViewService.notificationNameForDidCancel"; //相册取消后的广播
    /**
     * Replaced with a new instance on every addPic call.
     */
    private PartnerInfoSetActionSheetDelegate _actionSheetDelegate; //PartnerInfoSetActionSheetDelegate 代理句柄
    /**
     * Captured in addPic just before the screen is locked, and read back by the delegate and the
     * onDestroy listener to undo that lock.
     */
    private int _originalOrientation; //原始的屏幕方向
    /**
     * Stays null until viewDidLoad runs, so picker results can only be handled after the view has
     * loaded.
     */
    private PartnerInfoSetReceiver _broadcastReceiver = null;//本地广播的接收者对象句柄

    /**
     * 当前界面加载后显示出来
     */
    @Override
    public void viewDidAppear() {
        super.viewDidAppear();
        // Sends a fixed analytics event key every time the view appears.
        MobclickAgent.onEvent(getThisView().getActivity(), "F_partnerInfoSet_Show");
    }

    /**
     * 当前界面加载完成
     */
    @Override
    public void viewDidLoad() {
        super.viewDidLoad();

        // 注册本地广播
        IntentFilter localBroadcastIntentFilter = new IntentFilter();
        // Only these two actions reach the receiver.
        localBroadcastIntentFilter.addAction(NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
        localBroadcastIntentFilter.addAction(NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
        _broadcastReceiver = new PartnerInfoSetReceiver();
        // The receiver is registered with LocalBroadcastManager, so only in-process broadcasts
        // arrive, and onReceive runs on the main thread.
        LocalBroadcastManager.getInstance(getThisView().getActivity()).registerReceiver(_broadcastReceiver,
                localBroadcastIntentFilter);
    }

    /**
     * 当前界面卸载
     */
    @Override
    public void viewDidUnload() {
        // The unregister below must pair with the registration in viewDidLoad, using the same
        // receiver instance.
        super.viewDidUnload();
        // 反注册本地广播
        LocalBroadcastManager.getInstance(getThisView().getActivity()).unregisterReceiver(_broadcastReceiver);
    }

    /**
     * 搜索合作信息
     * @param notification 广播参数
     */
    public void searchPartnerInfo(final String notification) {
        // Without an unexpired login the ticket stays "", and the request is still sent with an
        // empty ticket.
        String authTicketTmp = "";
        if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
            authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
        }

        final String authTicket = authTicketTmp;

        // The work runs on the web-service query queue, so this method returns at once; the caller
        // only learns the result through the notification.
        SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Parameter names and values pair by position: serviceType, serviceMethod and
                    // authTicket match the service class, "getPartnerInfo" and the ticket.
                    String returnXml = SalamaAppService
                            .singleton()
                            .getDataService()
                            .getWebService()
                            .doGet(
                                    "http://ws.sample-app.example/golfWS/cloudDataService.do",
                                    ServiceSupportUtil.newList("serviceType", "serviceMethod",
                                            "authTicket"),
                                    ServiceSupportUtil.newList("com.being.golf.ws.service.PartnerInfoSetService",
                                            "getPartnerInfo", authTicket));

                    // returnXml是web service对this.viewService的response信息
                    if (StringUtil.isNullOrEmpty(returnXml)) {
                        // A null or empty response is posted as "", so listeners see the same
                        // value for "no data" and for failure.
                        SalamaAppService.singleton().getDataService().postNotification(notification, "");
                    } else {
                        SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
                    }
                } catch (Throwable e) {
                    // Every Throwable is caught and still posts "", so the listener always
                    // receives exactly one notification.
                    SSLog.e(LOG_TAG, "searchPartnerInfo()", e);
                    SalamaAppService.singleton().getDataService().postNotification(notification, "");
                }
            }
        });
    }

    /*
     * 新增图片
     */
    public void addPic() {
        // Building the dialog and changing the requested orientation both touch the UI, so they
        // are sent to the UI thread.
        getThisView().getActivity().runOnUiThread(new Runnable() {
            public void run() {
                _actionSheetDelegate = new PartnerInfoSetActionSheetDelegate();

                // The option labels are listed camera first, then album; the delegate relies on
                // that order, mapping index 0 to camera and 1 to album.
                final ActionSheet _menu = new ActionSheet(
                        "",
                        _actionSheetDelegate,
                        null,
                        SalamaAppService.singleton().getTextByKey("title.btn.cancel"),
                        ServiceSupportUtil.newList(
                                SalamaAppService.singleton().getTextByKey("handyAlbumView.sheetForCamera.title.camera"),
                                SalamaAppService.singleton().getTextByKey(
                                        "handyAlbumView.sheetForCamera.title.album")),
                        getThisView().getActivity());

                // Only a BaseViewControllerActivity gets the listener. It overwrites any listener
                // set before and, if the activity is destroyed while the sheet is open, dismisses
                // it and restores the orientation, logging any exception at debug level.
                if (getThisView().getActivity() instanceof BaseViewControllerActivity) {
                    ((BaseViewControllerActivity) getThisView().getActivity()).onDestroyListener = new BaseViewControllerActivity.OnDestroyListener() {
                        public void onDestroy() {
                            try {
                                _menu.dismiss();
                                getThisView().getActivity().setRequestedOrientation(_originalOrientation);
                            } catch (Exception e) {
                                SSLog.d("PartnerInfoSetViewService", "addPic()", e);
                            }
                        }
                    };
                }

                _menu.show();

                // The current orientation is saved before the lock below, so the delegate can
                // restore the exact earlier value.
                _originalOrientation = getThisView().getActivity().getRequestedOrientation();

                // Locking to NOSENSOR keeps the orientation fixed while the sheet is open.
                getThisView().getActivity().setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
        });
    }

    /*
     * 选择菜单的代理
     */
    private class PartnerInfoSetActionSheetDelegate implements ActionSheetDelegate {
        // 点击到某一个选项
        public void didDismissWithButtonIndex(ActionSheet actionSheet, Integer buttonIndex) {
            // -2 means cancel and does nothing; 0 and 1 follow the label order; any other index
            // opens nothing, but the orientation is still restored.
            if (buttonIndex == -2) {
                // 取消，不做处理
            } else if (buttonIndex == 0) {
                // 拍照
                getThisView().getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Intent intent = new Intent(getThisView().getActivity(), CameraAlbumPickerActivity.class);
                            // Source type 0 asks the picker for the camera. The open time and the
                            // two broadcast action names go with it, so the picker knows which
                            // actions to post its result under.
                            intent.putExtra("pickerSourceType", 0);
                            intent.putExtra("activityOpenTime", System.currentTimeMillis());
                            intent.putExtra("notificationNameForDidSelect", NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT);
                            intent.putExtra("notificationNameForDidCancel", NOTIFICATION_NAME_ALBUM_FOR_DID_CANCEL);
                            getThisView().getActivity().startActivity(intent);
                        } catch (Throwable e) {
                            SSLog.e(LOG_TAG, "didDismissWithButtonIndex()", e);
                        }
                    }
                });
            } else if (buttonIndex == 1) {
                // 相册
                getThisView().getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            Intent intent = new Intent(getThisView().getActivity(), CameraAlbumPickerActivity.class);
                            // Same as the camera branch except pickerSourceType 1, which selects
                            // the album.
                            intent.putExtra("pickerSourceType", 1);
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

            // Runs for every button index, cancel included, undoing the NOSENSOR lock set in
            // addPic.
            getThisView().getActivity().setRequestedOrientation(_originalOrientation);
        }
    }

    /**
     * 上传图片的处理方法
     * @param imagePath 路径
     */
    public void imagePickerHelper(String imagePath) {
        if (StringUtil.isNullOrEmpty(imagePath)) {
            // A null or empty path posts "0" and uploads nothing.
            SalamaAppService.singleton().getDataService().postNotification("PartnerPicUpload", "0");
        } else {
            File imgFile = new File(imagePath);
            if (!imgFile.exists()) {
                // A path whose file is missing also posts "0".
                SalamaAppService.singleton().getDataService().postNotification("PartnerPicUpload", "0");
            } else {
                // The thumbnail is made on the calling thread, which is the main thread when this
                // comes from the receiver. The thumbnail file, not the original image, is what
                // gets uploaded.
                final String thumbnailPath = PartnerPicService.singleton().addPicture(imagePath);

                SSLog.d(LOG_TAG + ".imagePickerHelper()",
                        ObjCStringFormat.stringWithFormat("thumbnailPath:%@", thumbnailPath));

                // The upload itself runs on the query queue, so the main thread is not blocked by
                // network I/O.
                SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
                    public void run() {
                        try {
                            String authTicket = "";
                            if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
                                authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
                            }

                            // A single multipart entry under the form field name "imageFile".
                            List<MultiPartFile> partFileList = new ArrayList<MultiPartFile>();
                            MultiPartFile partFile = new MultiPartFile();
                            partFile.setFile(new File(thumbnailPath));
                            partFile.setName("imageFile");
                            partFileList.add(partFile);

                            // Stays null if doPost throws, so listeners then receive null rather
                            // than the "0" used for a bad path.
                            String returnPicId = null;
                            try {
                                // doPost sends the same name/value pairing as the GET calls, with
                                // method "upload", plus the file part; its response string is
                                // taken as the picture id.
                                returnPicId = HttpClientUtil.doPost("http://ws.sample-app.example/golfWS/cloudDataService.do", ServiceSupportUtil
                                        .newList("serviceType", "serviceMethod", "authTicket"),
                                        ServiceSupportUtil.newList("com.being.golf.ws.service.PartnerInfoSetService",
                                                "upload", authTicket), partFileList);
                            } catch (Exception e) {
                                SSLog.e(LOG_TAG, "imagePickerHelper()", e);
                            }

                            SalamaAppService.singleton().getDataService()
                                    .postNotification("PartnerPicUpload", returnPicId);
                        } catch (Exception e) {
                            // This outer catch covers failures before the post, such as reading
                            // the login ticket; in that case no notification is posted.
                            SSLog.e(LOG_TAG, "imagePickerHelper()", e);
                        }

                    }
                });
            }
        }
    }

    /**
     * 查看大图片
     * @param tagPicId 图片ID
     */
    public void gotoPicFullScreen(final String tagPicId) {
        // Pushing the viewer controller is UI work, so it runs on the UI thread.
        getThisView().getActivity().runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ImageViewController imageVC = new ImageViewController();
                    // The id is resolved to a local file path, and the viewer is pushed with
                    // animation. The cast assumes the view is a CommonWebViewController; any
                    // failure, including a bad cast, is only logged.
                    imageVC.setPicPath(PartnerPicService.singleton().getPictureFilePathByPictureId(tagPicId));
                    ((CommonWebViewController) getThisView()).pushPageView(imageVC, true);

                } catch (Throwable e) {
                    SSLog.e(LOG_TAG, "gotoPicFullScreen()", e);
                }
            }
        });
    }

    /**
     * 删除图片
     * @param tagPicId 图片ID
     */
    public void deletePictureById(String tagPicId) {
        // Deletes only the local file found for the id; nothing is sent to the server and no
        // notification is posted.
        String picFilePath = PartnerPicService.singleton().getPictureFilePathByPictureId(tagPicId);
        FileService.singleton().deleteFile(picFilePath);
    }

    // 保存
    public void updatePartnerInfo(final int isPartner, final String intro, final int priceType, final int state,
            final String remark, final String imgIds, final String notification) {

        // Same ticket rule as searchPartnerInfo: "" unless the current login has not expired.
        String authTicketTmp = "";
        if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
            authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
        }

        final String authTicket = authTicketTmp;

        SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Nine names pair by position with nine values. The int arguments are turned
                    // into strings, so isPartner 1 is sent as "1".
                    String returnXml = SalamaAppService
                            .singleton()
                            .getDataService()
                            .getWebService()
                            .doGet(
                                    "http://ws.sample-app.example/golfWS/cloudDataService.do",
                                    ServiceSupportUtil.newList("serviceType", "serviceMethod",
                                            "authTicket", "isPartner", "intro", "priceType", "state",
                                            "remark", "imgIds"),
                                    ServiceSupportUtil.newList("com.being.golf.ws.service.PartnerInfoSetService",
                                            "updateUserInfoReview", authTicket, String.valueOf(isPartner), intro,
                                            String.valueOf(priceType), String.valueOf(state), remark, imgIds));

                    // returnXml是web service对this.viewService的response信息
                    if (StringUtil.isNullOrEmpty(returnXml)) {
                        SalamaAppService.singleton().getDataService().postNotification(notification, "");
                    } else {
                        SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
                        // A "0" response posts twice: "0" to the caller's notification, then "0"
                        // under "PartnerInfoSet". Any other non-empty response posts only the
                        // caller's notification.
                        if (returnXml.equals("0")) {
                            SalamaAppService.singleton().getDataService().postNotification("PartnerInfoSet", returnXml);
                        }
                    }
                } catch (Throwable e) {
                    SSLog.e(LOG_TAG, "updatePartnerInfo()", e);
                    // Any Throwable posts "", and "PartnerInfoSet" is not sent.
                    SalamaAppService.singleton().getDataService().postNotification(notification, "");
                }
            }
        });
    }

    // 关闭当前界面
    public void popSelfView() {
        // Closes this page through the hosting view controller.
        getThisView().popSelf();
    }

    /**
     * PartnerInfoSetView VC的接收器
     */
    private class PartnerInfoSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the select action is acted on; a cancel broadcast passes the filter and is then
            // ignored.
            if (intent.getAction().equals(NOTIFICATION_NAME_ALBUM_FOR_DID_SELECT)) {

                // The picked file path is read from the broadcast's wrapped data under the key
                // "result" and cast to String.
                String imageFilePath = (String) MyApplication.singleton().getWrappedDataFromLocalBroadcast(intent,
                        "result");
                // A null or empty path is handled there by posting "0", so the page gets an upload
                // result even when nothing was picked.
                imagePickerHelper(imageFilePath);
            }
        }
    }

}
