/*
 * Extends the competition-setting view service so the choice page can learn whether the logged-in
 * user has a competition to resume or should start a new one. The page reports its load through
 * pageLoadFinished, which sets a flag. Each viewDidAppear after that queries the remote data
 * service on its query queue for the current user's competition. It then posts the reply XML, or
 * an empty string, under a fixed reload notification so the page can redraw its buttons.
 * gotoCompitionSettingResumePage pushes a competition-setting page for a chosen competition ID
 * onto the navigation stack on the UI thread.
 */
package com.fenlaren.mastergolf.ViewService;

import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;

/**
 * Keeps all of the setting view service's behaviour and adds only the resume-or-new check and the
 * navigation to the setting page.
 */
public class CompitionChoiceViewService extends CompitionSettingViewService {
    private static final String LOG_TAG = "CompitionChoiceViewService";
    /**
     * Set only by pageLoadFinished and never cleared here, so once the page has loaded, every
     * later appearance repeats the query.
     */
    private boolean isPageLoadFinished;

    @Override
    public void viewDidAppear() {
        // The parent's appearance handling runs first, then the optional check below.
        super.viewDidAppear();
        // 加载完成时 判断是否有当前比赛

        if (isPageLoadFinished) {
            // Skipped until the page has reported loading, so appearances before that send no
            // request.
            judgeButtonDisplayResumeOrNew();
        }

    }

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();

    }

    /**
     * The request is queued on the data service's query queue and this method returns at once; the
     * caller sees the result only as the posted notification.
     */
    public void judgeButtonDisplayResumeOrNew() {
        SalamaAppService
                .singleton()
                .getDataService()
                .getQueueForQueryWebService()
                .execute(new Runnable() {
                    public void run() {
                        String returnXml = null;
                        try {
                            // 获取本地存储的loginUser里面的用户ID
                            returnXml = SalamaAppService
                                    .singleton()
                                    .getDataService()
                                    .getWebService()
                                    .doGet(
                                            "http://ws.scoring.example/scoreWS/cloudDataService.do",
                                            ServiceSupportUtil.newList(
                                                    "serviceType",
                                                    "serviceMethod",
                                                    "currentUserId"),
                                            ServiceSupportUtil
                                                    .newList(
                                                            "com.being.golf.ws.service.CompitionService",
                                                            "findCompitionByCurrentUserId",
                                                            LoginService
                                                                    .singleton()
                                                                    .getCurrentLoginUser()
                                                                    .getUserId()));
                        } catch (Throwable e) {
                            // A failed request is only logged; returnXml stays null and falls
                            // through to the empty-reply branch below.
                            SSLog.e(LOG_TAG, "judgeButtonDisplayResumeOrNew()",
                                    e);
                        }

                        // A null reply and an empty reply are both posted as "". Either way the
                        // page gets exactly one notification per call under the same name.
                        if (StringUtil.isNullOrEmpty(returnXml)) {
                            SalamaAppService
                                    .singleton()
                                    .getDataService()
                                    .postNotification(
                                            "compitionChoice.reloadButton.999999999",
                                            "");
                        } else {
                            SalamaAppService
                                    .singleton()
                                    .getDataService()
                                    .postNotification(
                                            "compitionChoice.reloadButton.999999999",
                                            returnXml);
                        }

                    }
                });
    }

    /**
     * Triggers no query itself; the next viewDidAppear does.
     */
    public void pageLoadFinished() {
        isPageLoadFinished = true;
    }

    public void gotoCompitionSettingResumePage(final String compitionId) {

        // Switches to the activity's UI thread because stopping the spinner and pushing a
        // controller touch views.
        getThisView().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((CommonWebViewController) getThisView())
                        .stopWaitingSpinnerAnimating();
                // 重载比赛设置画面
                CommonWebViewController vc = new CommonWebViewController(
                        CompitionSettingViewService.class.getSimpleName());
                // The new controller is bound to CompitionSettingViewService by its simple class
                // name and takes its title from the localized text table.
                vc.setTitle(SalamaAppService.singleton().getTextByKey(
                        "CompitionSetting.title"));
                vc.setLocalPage("compitionSetting.html");// 加载：/assets/www/compitionSetting.html
                // 将比赛ID传给比赛设置画面
                vc.setTransitionParam(compitionId, "compitionId");
                // 推入新的ViewController，并归属于NavigationController管理
                ((CommonWebViewController) getThisView()).pushPageView(vc, true);
            }
        });
    }

}
