/*
 * Hosts the user center web page and serves as a shared hub: a static reference, the activity
 * currently in front, and a list of running activities that other code can update. While it lives,
 * it listens for two broadcasts. System dialog closes caused by home, recent apps, lock or assist
 * set `SyncDataService.stopSyncTask`, and `onResume` clears it again. Push messages arrive through
 * a local broadcast and are handed to `handleNotificationCustomInfo`. It also starts the LBS
 * service in `onCreate` and stops it in `onDestroy`. Back on the last back-stack entry asks before
 * finishing.
 */
package com.fenlaren.mastergolf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.fenlaren.mastergolf.ViewService.UserCenterViewService;
import com.fenlaren.mastergolf.service.BaiduLBSServiceManager;
import com.fenlaren.mastergolf.service.SyncDataService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.developer.SalamaApplication;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心
 *
 */
public class UserCenterActivity extends BaseViewControllerActivity {
    
    /**
     * Set in `onCreate` and cleared in `onDestroy`, so it is null before creation and after
     * destruction.
     */
    private static UserCenterActivity _singleton = null;
    
    /**
     * Starts as this activity and is reset to it on every resume; other code can point it
     * elsewhere through `setCurrentActivity`.
     */
    private Activity _currentActivity;
    
    public static UserCenterActivity singleton() {
        return _singleton;
    }
    
    private UserCenterRecevier _broadcastReceiver = null;
    private PushMsgRecevier _pushMsgRecevier = null;
    
    private BaiduLBSServiceManager _baiduLBSServiceManager;
    
    /**
     * This list never holds duplicates, because `addRunActivity` checks before adding.
     */
    private List<Activity> _runActivityList = new ArrayList<Activity>();
    
    public UserCenterActivity() {
        CommonWebViewController viewController = new CommonWebViewController(UserCenterViewService.class.getSimpleName());
        viewController.setTitle(SalamaAppService.singleton().getTextByKey("UserCenter.title"));
        viewController.setLocalPage("userCenter.html");
        this.setBaseViewController(viewController);
    }
    
    @Override
    protected void onCreate(Bundle arg0) {
        SSLog.i("UserCenterActivity", "onCreate()");
        super.onCreate(arg0);
        
        _singleton = this;
        
        _currentActivity = this;
        
        IntentFilter localBroadcastIntentFilter = new IntentFilter();
        // `ACTION_CLOSE_SYSTEM_DIALOGS` is a system broadcast, so this receiver is registered with
        // the context. The push receiver below uses `LocalBroadcastManager` instead, and
        // `onDestroy` must unregister each one with the same mechanism.
        localBroadcastIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        _broadcastReceiver = new UserCenterRecevier();
        this.registerReceiver(_broadcastReceiver, localBroadcastIntentFilter);
        
        IntentFilter pushMsgBroadcastIntentFilter = new IntentFilter();
        pushMsgBroadcastIntentFilter.addAction("NOTIFICATION_NAME_PUSH_MESSAGE");
        _pushMsgRecevier = new PushMsgRecevier();
        LocalBroadcastManager.getInstance(this).registerReceiver(_pushMsgRecevier, pushMsgBroadcastIntentFilter);
        
        //开启百度LBS服务
        _baiduLBSServiceManager = new BaiduLBSServiceManager();
        _baiduLBSServiceManager.startBaiduLBSService(this);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        
        _currentActivity = this;
        
        // Lets sync tasks run again after `UserCenterRecevier` stopped them when the user left the
        // app.
        SyncDataService.singleton().stopSyncTask = false;
    }

    @Override  
    protected void onPause() { 
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        SSLog.i("UserCenterActivity", "onDestroy()");
        super.onDestroy();
        // Cleared before the receivers are released, so callers of `singleton()` see null from
        // this point.
        _singleton = null;
        
        //关闭百度LBS服务
        _baiduLBSServiceManager.stopBaiduLBSService();
        
        if(_broadcastReceiver != null) {
            this.unregisterReceiver(_broadcastReceiver);
        }
        if (_pushMsgRecevier != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(_pushMsgRecevier);  
        }
    }
    
    private class UserCenterRecevier extends BroadcastReceiver {
        private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
        private static final String SYSTEM_DIALOG_REASON_ASSIST = "assist";
        private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
        private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        private static final String SYSTEM_DIALOG_REASON_LOCK = "lock";
        
        private static final String LOG_TAG = "UserCenterRecevier";
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            SSLog.d(LOG_TAG, "onReceive: action: " + action);
            // The "reason" extra tells home press, recent apps, lock and assist apart. All four
            // stop sync tasks the same way, while any other reason, or none, leaves the flag
            // alone.
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                // android.intent.action.CLOSE_SYSTEM_DIALOGS
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                SSLog.d(LOG_TAG, "reason: " + reason);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    // 短按Home键
                    SyncDataService.singleton().stopSyncTask = true;
                }
                else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    // 长按Home键或者activity切换键
                    SyncDataService.singleton().stopSyncTask = true;
                }
                else if (SYSTEM_DIALOG_REASON_LOCK.equals(reason)) {
                    // 锁屏
                    SyncDataService.singleton().stopSyncTask = true;
                }
                else if (SYSTEM_DIALOG_REASON_ASSIST.equals(reason)) {
                    // assist
                    SyncDataService.singleton().stopSyncTask = true;
                }
            }
        }
    }
    
    /**
     * 接收推送消息
     *
     */
    private class PushMsgRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            SSLog.d("onHomeClick===========onReceive", "onReceive");
            if(action.equals("NOTIFICATION_NAME_PUSH_MESSAGE")) {
                // The payload is unwrapped from the "result" extra and expected to be a `String`.
                String notiAction = (String)SalamaApplication.singleton().getWrappedDataFromLocalBroadcast(intent, "result");
                handleNotificationCustomInfo(notiAction);
            }
        }
    }
    
    /**
     * Right now this only logs the action string it receives from the push receiver.
     */
    public void handleNotificationCustomInfo(String notiAction) {
        SSLog.d("UserCenterActivity", "handleNotificationCustomInfo() notiAction:"+notiAction);
    }
    
    @Override
    public boolean onKeyDown(int keyCoder, KeyEvent event) {
        boolean ret = false;
        // A count of 1 is treated as the root page, where back asks before exiting; deeper pages
        // go back through the superclass.
        int backStackEntryCnt = this.getSupportFragmentManager().getBackStackEntryCount();
        if(keyCoder == KeyEvent.KEYCODE_BACK && backStackEntryCnt == 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this); 
            AlertDialog alert = builder.create();
            alert.setTitle("");
            alert.setMessage("确定要退出高尔夫大师吗？");
            DialogInterface.OnClickListener buttonClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // -2 is `DialogInterface.BUTTON_NEGATIVE`. It carries the confirm label below,
                    // so only that button finishes the activity, and the cancel button (-1,
                    // positive) just closes the dialog.
                    if (which == -2) {
                        finish();
                    }
                }
            };
            alert.setButton(-1, "取消", buttonClickListener);
            alert.setButton(-2, "确定", buttonClickListener);
            alert.show();
            // Returning true consumes the back key, so the superclass does not pop the fragment or
            // close the activity.
            ret = true;
        } else {
            ret =  super.onKeyDown(keyCoder, event);
        }
        return ret;
    }
    
    public void setCurrentActivity(Activity currentActivity) {
        this._currentActivity = currentActivity;
    }
    
    public Activity getCurrentActivity() {
        return this._currentActivity;
    }
    
    /**
     * Returns the live list, so changes callers make to it affect this activity's tracking.
     */
    public List<Activity> getRunActivityList() {
        return _runActivityList;
    }
    
    public void addRunActivity(Activity activity) {
        if (!_runActivityList.contains(activity)) {
            _runActivityList.add(activity);
        }
    }
    
    /**
     * Removing an activity that is not in the list does nothing.
     */
    public void removeRunActivity(Activity activity) {
        if (_runActivityList.contains(activity)) {
            _runActivityList.remove(activity);
        }
    }
}
