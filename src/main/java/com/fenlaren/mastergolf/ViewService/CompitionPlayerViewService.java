/*
 * Runs the competition player page. On appearance it installs a back button and, when the user may
 * add players, an add button in the navigation bar. Page calls then search for players and add,
 * remove or delete them through the remote data service. Each remote call runs on the data
 * service's query queue and returns its XML reply, or "", by posting a notification whose name
 * comes from the caller or from transition parameters. The "compitionId" transition parameter
 * splits the behaviour. Without it, changes to a new competition stay local and are posted
 * straight back. With it, the server is queried or updated, and adding is allowed only to the
 * competition's creator while its state is at most 2. The _originalOrientation field connects
 * opening the action sheet with the code paths that restore the screen orientation.
 */
package com.fenlaren.mastergolf.ViewService;

import FenriRo.XmlDeserializer;
import FenriRo.XmlSerializer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.CourseTabBarViewController;
import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.data.DB.LoginUser;
import com.fenlaren.mastergolf.data.View.CompitionSettingData;
import com.fenlaren.mastergolf.data.View.SelectedPlayerData;
import com.fenlaren.mastergolf.service.GeoLocationService;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.ActionSheet;
import com.fenlaren.mastergolf.util.ActionSheetDelegate;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

public class CompitionPlayerViewService extends CommonViewService {

    private static final String LOG_TAG = "CompitionPlayerViewService";
    /**
     * Recreated on every add-button tap, so it always belongs to the newest action sheet.
     */
    private CompitionPlayerActionSheetDelegate _actionSheetDelegate;
    private Button _leftBtn;
    /**
     * Requested orientation saved when the action sheet opens. It is restored when the sheet is
     * dismissed or when the activity is destroyed while the sheet shows.
     */
    private int _originalOrientation;
    /**
     * Assigned only in buildRightButtonItem, so it stays null until the add button has been built
     * at least once.
     */
    private Button _rightBtn;

    /**
     * Runs on every appearance, so the back button is rebuilt and the ownership query and
     * analytics event repeat each time.
     */
    @Override
    public void viewDidAppear() {
        super.viewDidAppear();

        // The back button is built on the UI thread and replaces the left view. Going back then
        // runs btnBackClicked, which can notify the previous page before popping.
        getThisView().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The button is created for this activity with the back icon; the inherited
                // navigation bar helper then places it in the controller's title bar.
                _leftBtn = NavigationBarLayoutHelper.createLeftButton(
                        getThisView().getActivity(), getThisView().getActivity()
                                .getResources()
                                .getDrawable(R.drawable.navi_back_2x)
                );

                _naviBarHelper.setLeftView(
                        ((CommonWebViewController) getThisView())
                                .getTitleBarLayout(), _leftBtn);

                _leftBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        btnBackClicked();
                    }
                });
            }
        });


        // Read once and captured by the background task below. Null or empty means a competition
        // that has not been saved yet.
        String compitionIdTmp = getThisView().getTransitionParamByName(
                "compitionId");
        // 非新建比赛时显示+按钮查询
        if (!StringUtil.isNullOrEmpty(compitionIdTmp)) {

            // For a saved competition, the add button is built only after the server reply
            // confirms ownership and state, so it appears asynchronously, if at all.
            SalamaAppService
                    .singleton()
                    .getDataService()
                    .getQueueForQueryWebService()
                    .execute(new Runnable() {
                        public void run() {
                            String returnXml = null;
                            try {
                                returnXml = SalamaAppService
                                        .singleton()
                                        .getDataService()
                                        .getWebService()
                                        .doGet(
                                                "http://ws.scoring.example/scoreWS/cloudDataService.do",
                                                ServiceSupportUtil.newList(
                                                        "serviceType",
                                                        "serviceMethod",
                                                        "compitionId"

                                                ),
                                                ServiceSupportUtil
                                                        .newList(
                                                                "com.being.golf.ws.service.CompitionService",
                                                                "findCompitionByCompitionId",
                                                                compitionIdTmp));
                            } catch (Throwable e) {
                                // On a failed request returnXml stays null and the add button is
                                // not built.
                                SSLog.e(LOG_TAG, "viewDidAppear()", e);
                            }

                            if (!StringUtil.isNullOrEmpty(returnXml)) {
                                try {
                                    // The reply is parsed into CompitionSettingData with the
                                    // application as context. Any failure here is caught below and
                                    // also leaves the button hidden, including a null creator ID
                                    // that breaks the equals call.
                                    CompitionSettingData _data = (CompitionSettingData) XmlDeserializer
                                            .stringToObject(
                                                    returnXml,
                                                    CompitionSettingData.class,
                                                    MyApplication.singleton());

                                    // 当前用户是本比赛的创建者并且比赛状态小于等于2时显示“+”按钮
                                    if (_data.getState() <= 2 &&
                                            _data.getCreateUserId().equals(LoginService.singleton()
                                                    .getCurrentLoginUser().getUserId())) {


                                        // For example, state 2 with a creator ID equal to the
                                        // logged-in user's ID builds the button; state 3, or
                                        // another creator, does not. judgeNeedSearch applies the
                                        // same rule.
                                        buildRightButtonItem();
                                    }

                                } catch (Throwable e) {
                                    SSLog.e(LOG_TAG, "viewDidAppear()", e);
                                }

                            }
                        }
                    });
        } else {
            // A competition without an ID has no owner check yet, so the add button is always
            // shown.
            buildRightButtonItem();
        }

        // 统计界面加载频次
        MobclickAgent.onEvent(getThisView().getActivity(),
                "F_compitionSetting_Show");
    }

    /**
     * Posts to the UI thread because one caller is the background query task in viewDidAppear.
     */
    private void buildRightButtonItem() {

        getThisView().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {


                // Built with the add icon; a later call builds a new button and overwrites
                // _rightBtn.
                _rightBtn = NavigationBarLayoutHelper.createRightButton(
                        getThisView().getActivity(), getThisView().getActivity()
                                .getResources()
                                .getDrawable(R.drawable.btn_add_2x)
                );

                // Placed as the right view of the same title bar that holds the back button.
                _naviBarHelper.setRightView(
                        ((CommonWebViewController) getThisView())
                                .getTitleBarLayout(), _rightBtn);


                // A tap opens the action sheet through newPlayerBtnClick rather than going
                // straight to a page.
                _rightBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        newPlayerBtnClick();
                    }
                });
            }
        });
    }

    /**
     * Both parameters are read at click time from this page's transition parameters.
     */
    private void btnBackClicked() {
        String notificationTmp = getThisView().getTransitionParamByName(
                "reloadNotificationName");
        String compitionIdTmp = getThisView().getTransitionParamByName(
                "compitionId");

        // 有比赛ID时通知上个页面刷新
        if (!StringUtil.isNullOrEmpty(compitionIdTmp)) {
            // The previous page is told to reload only when the competition has an ID, and the
            // payload is empty. For a new competition the previous page is simply shown again.
            SalamaAppService.singleton().getDataService()
                    .postNotification(notificationTmp, "");
        }
        // 弹出当前pageView,返回上个页面
        getThisView().popSelf();
    }

    /**
     * The sheet is built and shown on the UI thread because it creates dialogs and changes the
     * activity's orientation.
     */
    private void newPlayerBtnClick() {
        getThisView().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                _actionSheetDelegate = new CompitionPlayerActionSheetDelegate();
                // Offers two choices plus a cancel button. Index 0 creates a player and index 1
                // picks a contact, and the delegate maps these indexes back in
                // didDismissWithButtonIndex.
                final ActionSheet _menu = new ActionSheet(
                        "新建选手", _actionSheetDelegate,
                        "取消", null,
                        ServiceSupportUtil.newList(
                                "新建一名选手",
                                "从通讯录中选择"
                        ), getThisView().getActivity());
                // Activity销毁时关闭actionSheet并恢复屏幕方向
                if (getThisView().getActivity() instanceof BaseViewControllerActivity) {
                    ((BaseViewControllerActivity) getThisView()
                            .getActivity()).onDestroyListener = new BaseViewControllerActivity.OnDestroyListener() {
                        // Assigning onDestroyListener replaces any earlier listener, so only the
                        // newest sheet is dismissed if the activity is destroyed. Errors in this
                        // cleanup are logged only at debug level.
                        @Override
                        public void onDestroy() {
                            try {
                                _menu.dismiss();
                                getThisView()
                                        .getActivity()
                                        .setRequestedOrientation(
                                                _originalOrientation);
                            } catch (Exception e) {
                                SSLog.d(LOG_TAG, "newPlayerBtnClick()",
                                        e);
                            }
                        }
                    };
                }
                // The orientation is saved after show, but in the same UI-thread run. A user's
                // dismissal is handled later on that thread, so the delegate restores the value
                // recorded here.
                _menu.show();
                // 控制横竖屏
                _originalOrientation = getThisView().getActivity()
                        .getRequestedOrientation();
                // 显示actionSheet期间固定屏幕方向
                getThisView()
                        .getActivity()
                        .setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
            }
        });
    }

    // 查询被选中的选手
    public void searchSelectedPlayer(final String notification) {

        // The three array parameters are sent to the server unchanged. Only the competition ID is
        // normalized below.
        String playerIdArrays = getThisView().getTransitionParamByName(
                "playerIdArrays");
        String playerTypeArrays = getThisView().getTransitionParamByName(
                "playerTypeArrays");
        String playerStatusArrays = getThisView().getTransitionParamByName(
                "playerStatusArrays");
        String compitionIdTmp = getThisView().getTransitionParamByName(
                "compitionId");
        // A null competition ID becomes "", so a new competition still sends the key with an empty
        // value.
        if (compitionIdTmp == null) {
            compitionIdTmp = "";
        }

        final String compitionId = compitionIdTmp;

        // The result is posted under the caller's notification name: the reply XML, or "" when the
        // request failed or returned nothing.
        SalamaAppService
                .singleton()
                .getDataService()
                .getQueueForQueryWebService()
                .execute(new Runnable() {
                    public void run() {
                        String returnXml = null;
                        try {
                            returnXml = SalamaAppService
                                    .singleton()
                                    .getDataService()
                                    .getWebService()
                                    .doGet(
                                            "http://ws.scoring.example/scoreWS/cloudDataService.do",
                                            ServiceSupportUtil
                                                    .newList("serviceType",
                                                            "serviceMethod",
                                                            "playerIdArrays",
                                                            "playerTypeArrays",
                                                            "playerStatusArrays",
                                                            "compitionId"),
                                            ServiceSupportUtil
                                                    .newList(
                                                            "com.being.golf.ws.service.CompitionPlayerService",
                                                            "searchSelectedPlayer",
                                                            playerIdArrays,
                                                            playerTypeArrays,
                                                            playerStatusArrays,
                                                            compitionId));
                        } catch (Throwable e) {
                            SSLog.e(LOG_TAG, "searchSelectedPlayer()", e);
                        }
                        // 没有查询到指定用户
                        if (StringUtil.isNullOrEmpty(returnXml)) {
                            SalamaAppService.singleton().getDataService()
                                    .postNotification(notification, "");
                            // 查询到指定用户
                        } else {
                            SalamaAppService.singleton().getDataService()
                                    .postNotification(notification, returnXml);
                        }
                    }
                });
    }

    // 获取登录用户信息
    public LoginUser getLoginUserInfo() {
        // Returns the user held by LoginService; nothing is fetched.
        return LoginService.singleton().getCurrentLoginUser();
    }

    /**
     * A playerStatus of "0" marks a player added on this page and not yet saved; addSelectedPlayer
     * assigns it.
     */
    public void deleteSelectedPlayer(final String playerId,
                                     final String playerStatus) {

        final String notification = getThisView().getTransitionParamByName(
                "removeNotificationName");
        final String compitionId = getThisView().getTransitionParamByName(
                "compitionId");

        // 未保存的用户直接通知缓存删除，不需要在-Card中查询
        if (playerStatus != null && !playerStatus.equals("0")
                && !StringUtil.isNullOrEmpty(compitionId)) {
            // Only a player that is not marked "0", in a competition with an ID, is removed on the
            // server; this branch posts no notification and ignores the reply. In every other
            // case, including a null status, the player ID is posted straight to the remove
            // notification.
            SalamaAppService
                    .singleton()
                    .getDataService()
                    .getQueueForQueryWebService()
                    .execute(new Runnable() {
                        public void run() {

                            // 将选手从比赛对象中删除
                            try {
                                SalamaAppService
                                        .singleton()
                                        .getDataService()
                                        .getWebService()
                                        .doGet(
                                                "http://ws.scoring.example/scoreWS/cloudDataService.do",
                                                ServiceSupportUtil.newList(
                                                        "serviceType",
                                                        "serviceMethod",
                                                        "compitionId",
                                                        "playerId"

                                                ),
                                                ServiceSupportUtil
                                                        .newList(
                                                                "com.being.golf.ws.service.CompitionPlayerService",
                                                                "deleteCompitionPlayer",
                                                                compitionId,
                                                                playerId));
                            } catch (Throwable e) {
                                // A failed delete is only logged.
                                SSLog.e(LOG_TAG, "deleteSelectedPlayer()", e);
                            }


                        }
                    });
        } else {
            // 传递被删除的player的倒notification
            SalamaAppService.singleton().getDataService()
                    .postNotification(notification, playerId);
        }

    }

    // 添加选手
    public void addSelectedPlayer(final String playerId, final String playerName,
                                  final String playerType) {
        // Both names are read on the calling thread and captured by the background task.
        final String compitionId = getThisView().getTransitionParamByName(
                "compitionId");
        final String notification = getThisView().getTransitionParamByName(
                "addNotificationName");
        // 没有比赛id不进行后台查询
        if (!StringUtil.isNullOrEmpty(compitionId)) {
            // With a competition ID, the player is first linked to the competition on the server.
            // If that call throws, the task returns without posting anything.
            SalamaAppService
                    .singleton()
                    .getDataService()
                    .getQueueForQueryWebService()
                    .execute(new Runnable() {
                        public void run() {

                            // 将新建的选手添加到比赛对象中
                            String returnXml = null;
                            try {
                                returnXml = SalamaAppService
                                        .singleton()
                                        .getDataService()
                                        .getWebService()
                                        .doGet(
                                                "http://ws.scoring.example/scoreWS/cloudDataService.do",
                                                ServiceSupportUtil.newList(
                                                        "serviceType",
                                                        "serviceMethod",
                                                        "compitionId",
                                                        "playerId"

                                                ),
                                                ServiceSupportUtil
                                                        .newList(
                                                                "com.being.golf.ws.service.CompitionPlayerService",
                                                                "updateCompitionPlayer",
                                                                compitionId,
                                                                playerId));
                            } catch (Throwable e) {
                                SSLog.e(LOG_TAG, "addSelectedPlayer()", e);
                                return;
                            }

                            // The local record is built and posted only when the server reply is
                            // empty; a non-empty reply posts nothing here.
                            if (StringUtil.isNullOrEmpty(returnXml)) {
                                // Builds the same record as the branch without a competition: the
                                // given ID, name and type, status "0", and a display state chosen
                                // by type.
                                SelectedPlayerData _data = new SelectedPlayerData();
                                _data.setPlayerId(playerId);
                                _data.setPlayerName(playerName);
                                _data.setPlayerType(playerType);
                                // 刚添加进来得用户用0保存
                                _data.setPlayerStatus("0");
                                // playerType must not be null, since equals on it would throw
                                // before anything is posted. Type "1" gets 准备比赛 and any other type
                                // gets 等待邀请.
                                if (playerType.equals("1")) {
                                    _data.setStateName("准备比赛");
                                } else {
                                    _data.setStateName("等待邀请");
                                }

                                try {
                                    // Serialized to XML, the same form the page receives from the
                                    // other notifications.
                                    String resultXml = XmlSerializer
                                            .objectToString(_data,
                                                    SelectedPlayerData.class);
                                    SalamaAppService
                                            .singleton()
                                            .getDataService()
                                            .postNotification(notification,
                                                    resultXml);
                                } catch (Throwable e) {
                                    SSLog.e(LOG_TAG, "addSelectedPlayer()", e);
                                }
                            }
                        }
                    });
        } else {
            // No competition ID yet, so nothing is stored remotely and the record is posted
            // straight to the add notification on the calling thread.
            SelectedPlayerData _data = new SelectedPlayerData();
            _data.setPlayerId(playerId);
            _data.setPlayerName(playerName);
            _data.setPlayerType(playerType);
            // 刚添加进来得用户用0保存

            _data.setPlayerStatus("0");

            // Same rule as the server branch: playerType must not be null, and type "1" gets 准备比赛
            // while other types get 等待邀请.
            if (playerType.equals("1")) {
                _data.setStateName("准备比赛");
            } else {
                _data.setStateName("等待邀请");
            }

            try {
                String resultXml = XmlSerializer.objectToString(_data,
                        SelectedPlayerData.class);
                SalamaAppService.singleton().getDataService()
                        .postNotification(notification, resultXml);
            } catch (Throwable e) {
                SSLog.e(LOG_TAG, "addSelectedPlayer()", e);
            }
        }

    }

    // 在全部选手中查询
    public void searchPlayer(final int beginIndex, final int pageSize,
                             final String keyword, final String currentUserId,
                             final String notification) {

        // A null keyword is sent as "" so the server always receives the key.
        final String keywordTmp = keyword == null ? "" : keyword;

        // The last stored location string is split at commas, and its first two parts are sent as
        // latitude and longitude. For example, "31.2,121.4" gives latitude "31.2" and longitude
        // "121.4".
        String[] locationArray = StringUtil.splitString(
                GeoLocationService.singleton().getLastLocationStrMars(), ",");
        final String latitude = locationArray[0];
        final String longitude = locationArray[1];

        // beginIndex and pageSize are sent as decimal strings, so 0 and 20 become "0" and "20".
        SalamaAppService
                .singleton()
                .getDataService()
                .getQueueForQueryWebService()
                .execute(new Runnable() {
                    public void run() {
                        String returnXml = null;
                        try {
                            returnXml = SalamaAppService
                                    .singleton()
                                    .getDataService()
                                    .getWebService()
                                    .doGet(
                                            "http://ws.scoring.example/scoreWS/cloudDataService.do",
                                            ServiceSupportUtil
                                                    .newList(
                                                            "serviceType",
                                                            "serviceMethod",
                                                            "beginIndex",
                                                            "pageSize",
                                                            "keyword",
                                                            "currentUserId",
                                                            "latitude",
                                                            "longitude"
                                                    ),
                                            ServiceSupportUtil.newList(
                                                    "com.being.golf.ws.service.CompitionPlayerService",
                                                    "searchPlayer",
                                                    Integer.toString(beginIndex), Integer
                                                            .toString(pageSize),
                                                    keywordTmp,
                                                    currentUserId, latitude, longitude
                                            ));
                        } catch (Throwable e) {
                            SSLog.e(LOG_TAG, "searchPlayer()", e);
                        }
                        // A null reply from a failed request and an empty reply are both posted as
                        // "".
                        if (StringUtil.isNullOrEmpty(returnXml)) {
                            SalamaAppService.singleton().getDataService()
                                    .postNotification(notification, "");
                        } else {
                            SalamaAppService.singleton().getDataService()
                                    .postNotification(notification, returnXml);
                        }
                    }
                });
    }

    // 在页面加载完成时判断是否需要在Card后台中查询
    public void judgeNeedSearch(final String notificationForReloadJudgeSearch) {

        // Posts "1" when players may be added and "0" when not. The page receives the verdict
        // through the given notification name.
        final String compitionIdTmp = getThisView().getTransitionParamByName(
                "compitionId");
        // 没有比赛id时直接通知可以添加
        if (compitionIdTmp == null) {
            // Only a null ID counts as a new competition here and is allowed at once. An empty ID
            // still goes to the server query, unlike the empty check in viewDidAppear.
            SalamaAppService
                    .singleton()
                    .getDataService()
                    .postNotification(notificationForReloadJudgeSearch, "1");
        } else {
            SalamaAppService
                    .singleton()
                    .getDataService()
                    .getQueueForQueryWebService()
                    .execute(new Runnable() {
                        public void run() {
                            // 查询比赛对象
                            String returnXml = null;
                            try {
                                returnXml = SalamaAppService
                                        .singleton()
                                        .getDataService()
                                        .getWebService()
                                        .doGet(
                                                "http://ws.scoring.example/scoreWS/cloudDataService.do",
                                                ServiceSupportUtil.newList(
                                                        "serviceType",
                                                        "serviceMethod",
                                                        "compitionId"),
                                                ServiceSupportUtil
                                                        .newList(
                                                                "com.being.golf.ws.service.CompitionService",
                                                                "findCompitionByCompitionId",
                                                                compitionIdTmp));

                            } catch (Throwable e) {
                                SSLog.e(LOG_TAG, "judgeNeedSearch()", e);
                            }

                            // 不存在比赛对象时传给JS0
                            if (StringUtil.isNullOrEmpty(returnXml)) {
                                // No competition found, or a failed request, means adding is not
                                // allowed.
                                SalamaAppService
                                        .singleton()
                                        .getDataService()
                                        .postNotification(
                                                notificationForReloadJudgeSearch,
                                                "0");

                                // 存在比赛对象时转化对象
                            } else {

                                try {
                                    // If the reply cannot be parsed, the error is only logged and
                                    // no verdict is posted.
                                    CompitionSettingData _data = (CompitionSettingData) XmlDeserializer
                                            .stringToObject(
                                                    returnXml,
                                                    CompitionSettingData.class,
                                                    MyApplication.singleton());

                                    // 当前用户是本比赛的创建者并且比赛状态小于等于2时可以添加
                                    if (_data.getState() <= 2 &&
                                            _data.getCreateUserId().equals(LoginService.singleton()
                                                    .getCurrentLoginUser().getUserId())) {
                                        // Same rule as the add button. For example, state 1
                                        // created by the current user gives "1", while state 3, or
                                        // another creator, gives "0".
                                        SalamaAppService
                                                .singleton()
                                                .getDataService()
                                                .postNotification(
                                                        notificationForReloadJudgeSearch,
                                                        "1");
                                        // 不是创建者或者状态不允许
                                    } else {
                                        SalamaAppService
                                                .singleton()
                                                .getDataService()
                                                .postNotification(
                                                        notificationForReloadJudgeSearch,
                                                        "0");
                                    }
                                } catch (Throwable e) {
                                    SSLog.e(LOG_TAG, "judgeNeedSearch()", e);
                                }
                            }
                        }
                    });
        }

    }

    /**
     * An inner class, so it shares this service's _originalOrientation and getThisView.
     */
    private class CompitionPlayerActionSheetDelegate implements
            ActionSheetDelegate {

        @Override
        public void didDismissWithButtonIndex(ActionSheet actionSheet,
                                              Integer buttonIndex) {
            // buttonIndex is unboxed by these comparisons, so it must not be null. Index -1 opens
            // nothing, and the orientation below is restored for every index.
            if (buttonIndex != -1) {
                if (buttonIndex == 0) {
                    // 新建一名选手
                    // 打开选手添加画面
                    gotoAddPlayerPage("0");
                } else if (buttonIndex == 1 && CourseTabBarViewController.singleton() != null) {
                    // 从通讯录中选择（选择结果由球场标签页接收，未打开过时不选择）
                    CourseTabBarViewController.singleton().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Builds a pick intent over the device contacts.
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_PICK);
                            intent.setData(ContactsContract.Contacts.CONTENT_URI);
                            // Started from the course tab activity with request code 1, so the
                            // picked contact returns to that activity's onActivityResult, not to
                            // this page.
                            CourseTabBarViewController.singleton().startActivityForResult(
                                    intent,
                                    1);
                        }
                    });
                }
            }

            // 恢复屏幕方向
            getThisView().getActivity().setRequestedOrientation(
                    _originalOrientation);
        }

    }

    // 打开选手添加画面
    public void gotoAddPlayerPage(final String addPlayerFlg) {
        // Switches to the UI thread because it creates and presents a controller.
        getThisView().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Bound to AddPlayerViewService by simple class name and presented rather than
                // pushed.
                CommonWebViewController vc = new CommonWebViewController(
                        AddPlayerViewService.class.getSimpleName());

                // 设置viewController的标题
                vc.setTitle(SalamaAppService.singleton().getTextByKey(
                        "AddPlayer.title"));

                // The fixed notification name is handed over as the "notification" transition
                // parameter.
                vc.setLocalPage("addPlayer.html");// 加载：/assets/www/addPlayer.html
                // 设置通知名称
                // 刷新当前pageView的通知名称
                vc.setTransitionParam(
                        "playerSearch.searchPlayer", "notification");

                ((CommonWebViewController) getThisView()).presentPageView(vc,
                        true);
            }
        });
    }

    // 打开选手详情画面
    public void gotoPlayerDetailPage(final String playerId) {
        // Switches to the UI thread because it creates and presents a controller.
        getThisView().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Same page and service as gotoAddPlayerPage. Only the title key and the extra
                // "playerId" parameter differ.
                CommonWebViewController vc = new CommonWebViewController(
                        AddPlayerViewService.class.getSimpleName());

                // 设置viewController的标题
                vc.setTitle(SalamaAppService.singleton().getTextByKey(
                        "PlayerDetail.title"));

                vc.setLocalPage("addPlayer.html");// 加载：/assets/www/addPlayer.html
                // 设置传递字符串参数，被选手id
                vc.setTransitionParam(playerId, "playerId");
                // 设置通知名称
                // 刷新当前pageView的通知名称
                vc.setTransitionParam(
                        "playerSearch.searchPlayer", "notification");

                ((CommonWebViewController) getThisView()).presentPageView(vc,
                        true);
            }
        });
    }

    // 删除指定选手
    public void deletePlayer(final String playerId, final String notification) {

        // Starts as "" and gets the user's ticket only when LoginService reports the current login
        // as not expired.
        String authTicketTmp = "";
        // 未登录用户是""
        if (LoginService.singleton().isCurrentLoginUserNotExpired()) {
            authTicketTmp = LoginService.singleton().getCurrentLoginUser()
                    .getAuthTicket();
        }
        // Copied into a final local so the background task can capture it.
        final String authTicket = authTicketTmp;

        // The server performs the delete. Its reply, or "" on failure or an empty reply, goes to
        // the caller's notification.
        SalamaAppService
                .singleton()
                .getDataService()
                .getQueueForQueryWebService()
                .execute(new Runnable() {
                    public void run() {

                        // 删除选手
                        String returnXml = null;
                        try {
                            returnXml = SalamaAppService
                                    .singleton()
                                    .getDataService()
                                    .getWebService()
                                    .doGet(
                                            "http://ws.scoring.example/scoreWS/cloudDataService.do",
                                            ServiceSupportUtil.newList(
                                                    "serviceType",
                                                    "serviceMethod",
                                                    "authTicket",
                                                    "playerId"

                                            ),
                                            ServiceSupportUtil
                                                    .newList(
                                                            "com.being.golf.ws.service.CompitionPlayerService",
                                                            "deletePlayer",
                                                            authTicket,
                                                            playerId));
                        } catch (Throwable e) {
                            // A failed request is only logged; returnXml stays null and leads to
                            // the "" notification below.
                            SSLog.e(LOG_TAG, "deletePlayer()", e);
                        }
                        if (StringUtil.isNullOrEmpty(returnXml)) {
                            SalamaAppService
                                    .singleton()
                                    .getDataService()
                                    .postNotification(
                                            notification,
                                            "");
                        } else {
                            SalamaAppService
                                    .singleton()
                                    .getDataService()
                                    .postNotification(
                                            notification,
                                            returnXml);
                        }
                    }
                });

    }


}
