/*
 * Backs a web-view screen where the user writes a strategy note for one course and fairway and
 * saves it as a Policy row through the SyncPolicy table. viewDidAppear takes the course and
 * fairway ids passed in by the previous screen and adds a done button that hands the click to the
 * page's script. searchPolicyDetail looks up the current user's row for that pair, keeps its id in
 * _policyId and posts the result as a notification. finishBtnClick writes the given content under
 * _policyId, generating an id when none is known, then pops the screen. Running the search first
 * is what lets a save reuse an existing row's id.
 */
package com.fenlaren.mastergolf.ViewService;

import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.data.DB.Policy;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

//戦略の設定画面
public class UserTacticsFillInViewService extends CommonViewService {

    private static final String LOG_TAG = "UserTacticsFillInViewService";
    //ホールIDとコースID
    private String _courseId;
    private String _fairwayId;
    /**
     * Starts null and is set by searchPolicyDetail or finishBtnClick; once it is non-empty, every
     * later save from this instance uses it.
     */
    private String _policyId;

    /**
     * A new button is created each time the view appears.
     */
    private Button _rightBtn;

    @Override
    public void viewDidAppear() {
        super.viewDidAppear();

        //遷移元からパラメータを受け取る
        _courseId = getThisView()
                .getTransitionParamByName("courseId");
        _fairwayId = getThisView().getTransitionParamByName(
                "fairwayId");

        //「完了」ボタンを作成・付加
        getThisView().getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                _rightBtn = NavigationBarLayoutHelper
                        .createRightButton(getThisView().getActivity(),
                                SalamaAppService.singleton().getTextByKey("title.btn.done"));
                _naviBarHelper.setRightView(((CommonWebViewController)getThisView()).getTitleBarLayout(), _rightBtn);

                _rightBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The click saves nothing itself; it only calls the page script's
                        // finishBtnClick with no arguments.
                        getThisView().callJavaScript("finishBtnClick", null);
                    }
                });
            }
        });

        MobclickAgent.onEvent(getThisView().getActivity(),
                "F_UserTacticsFillIn_Show");
    }

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();


    }


    /**
     * content is stored as given. Any Throwable, whether from opening the database, the login
     * lookup or the write, is logged and swallowed, so the screen stays open and the caller is not
     * told.
     */
    public void finishBtnClick(String content) {
        DBDataUtil dbData = null;
        try {
            dbData = SalamaAppService.singleton().getDataService()
                    .getDbManager().createNewDBDataUtil();
            // Otherwise a fresh id is generated and kept in the field, so a retry after a failed
            // write, or a second save, uses the same id.
            if (StringUtil.isNullOrEmpty(_policyId)) {
                _policyId = SalamaAppService.singleton().generateNewDataId();
            }

            Policy policyEntity = new Policy();
            policyEntity.setPolicyId(_policyId);
            policyEntity.setUserId(LoginService.singleton().getCurrentLoginUser().getUserId());
            policyEntity.setCourseId(_courseId);
            policyEntity.setFairwayId(_fairwayId);
            policyEntity.setContent(content);
            // Current wall-clock time in milliseconds since the epoch.
            policyEntity.setUpdateTime(System.currentTimeMillis());

            dbData.insertOrUpdateDataByPK("SyncPolicy",policyEntity);
            //戦略画面に戻る
            getThisView().popSelf();
        } catch (Throwable e) {
            SSLog.e(LOG_TAG, "", e);
        }
        finally {
            if(dbData!=null) {
                dbData.close();
            }
        }
    }

    /**
     * The notification is always posted, even on failure: an exception before entity is assigned
     * leaves it null, and null is what listeners receive. The post is handed to the local-DB query
     * queue rather than made inline.
     */
    public void searchPolicyDetail(final String notification) {

        DBDataUtil dbData = null;
        Policy entity = null;
        try {
            dbData = SalamaAppService.singleton().getDataService()
                    .getDbManager().createNewDBDataUtil();
            String condition = "";
            String sql = " select * " +
                    "  from SyncPolicy";
            // Each value goes through escapeSqlLiteral before being quoted, e.g. a course id ab'c
            // becomes 'ab''c'; the three conditions narrow the result to this user's row for this
            // course and fairway.
            condition = condition + ObjCStringFormat.stringWithFormat("  where courseId = '%@'",escapeSqlLiteral(_courseId));
            condition = condition + ObjCStringFormat.stringWithFormat("    and fairwayId = '%@'",escapeSqlLiteral(_fairwayId));
            condition = condition + ObjCStringFormat.stringWithFormat("    and userId = '%@'",escapeSqlLiteral(LoginService.singleton().getCurrentLoginUser().getUserId()));

            sql = sql + condition;
            entity = (Policy)dbData.getSqliteUtil().findData(sql,Policy.class);
            // With no match, a new Policy stands in, so _policyId takes that object's id, and
            // finishBtnClick replaces it with a generated one if it is null or empty.
            if(entity==null)entity = new Policy();
            _policyId = entity.getPolicyId();
        } catch (Throwable e) {
            SSLog.e("UserTacticsFillInViewService", "searchPolicyDetail()", e);
        } finally {
            if (dbData != null) {
                dbData.close();
            }
        }
        // Copied to a final local because the anonymous Runnable can only capture final or
        // effectively final variables.
        final Policy data = entity;
        SalamaAppService.singleton().getDataService().getQueueForQueryLocalDB().execute(new Runnable() {

            @Override
            public void run() {

                SalamaAppService.singleton()
                        .getDataService()
                        .postNotification(notification, data);
            }

        });
    }

    //SQLの文字列リテラル用にシングルクォートをエスケープする
    private static String escapeSqlLiteral(String value) {
        // null passes through unchanged; only single quotes are altered.
        return value == null ? null : value.replace("'", "''");
    }
}
