/*
 * Polls a web service for a new competition invite, stores any invite not yet handled in the local
 * database, and shows it as an alert dialog. receiveCompitionNotification sends the request on the
 * data service's query queue. If the returned invite is new, it inserts the invite and sends a
 * local broadcast. The receiver registered in the constructor picks up that broadcast and passes
 * the invite to receiveNewCompitionInvite, which builds the message and shows the dialog on the
 * current activity's UI thread. The _isShowing flag is shared between the dialog callbacks and the
 * poller, so no request is sent while a dialog is open.
 */
package com.fenlaren.mastergolf.service;

import FenriRo.XmlDeserializer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.UserCenterActivity;
import com.fenlaren.mastergolf.data.Sync.SyncCompitionNotification;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class CompitionNotificationService
{
    private static final String LOG_TAG = "CompitionNotificationService";
    
    private static CompitionNotificationService _singleton = null;

    /**
     * Lazily creates the instance on the first call; constructing it registers the broadcast
     * receiver, so the first call also starts listening for invite broadcasts.
     */
    public static CompitionNotificationService singleton()
    {
        if (_singleton == null)
            _singleton = new CompitionNotificationService();
        return _singleton;
    }
    
    /**
     * Action name used both to register the receiver and to send the broadcast after a new invite
     * is stored, so the two sides always match.
     */
    private static String NOTIFICATION_RECEIVE_COMPITION_INVITE = "NOTIFICATION_RECEIVE_COMPITION_INVITE";
    private CompitionNotificationReceiver _broadcastReceiver = null;
    
    /**
     * 是否正在显示通知信息
     */
    private boolean _isShowing;
    
    /**
     * Registering with the application-wide LocalBroadcastManager lets the background poll thread
     * hand invites to receiveNewCompitionInvite, since LocalBroadcastManager delivers to receivers
     * on the main thread.
     */
    public CompitionNotificationService()
    {
        IntentFilter localBroadcastIntentFilter = new IntentFilter();
        localBroadcastIntentFilter.addAction(NOTIFICATION_RECEIVE_COMPITION_INVITE);
        _broadcastReceiver = new CompitionNotificationReceiver();
        LocalBroadcastManager.getInstance(MyApplication.singleton()).registerReceiver(_broadcastReceiver, localBroadcastIntentFilter);
        _isShowing = false;
    }
    
    /**
     * 接收对战邀请通知
     */
    public void receiveCompitionNotification()
    {
        try
        {
            // While an invite dialog is open, polling is skipped; the flag is cleared when the
            // dialog is dismissed.
            if (_isShowing==false)
            {
                // The request runs on the query queue, so this method returns at once and the
                // response is handled in the background.
                SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){
                    public void run()
                    {
                        String returnXml = null;
                        try
                        {
                            // If there is no logged-in user or the request fails, the throwable is
                            // caught and logged and returnXml stays null, so the steps below do
                            // nothing.
                            returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.service.example/ws/cloudDataService.do",
                                    ServiceSupportUtil.newList(new String[]{"serviceType", "serviceMethod", "currentUserId"}),
                                    ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.CompitionService",
                                            "sendNewCompitionInvite",
                                            LoginService.singleton().getCurrentLoginUser().getUserId()}));
                        }
                        catch (Throwable e)
                        {
                            SSLog.e(LOG_TAG, "receiveCompitionNotification()", e);
                        }
                        try
                        {
                            if (returnXml != null && returnXml.length() != 0)
                            {
                                SyncCompitionNotification newData = (SyncCompitionNotification) XmlDeserializer.stringToObject(returnXml,
                                        SyncCompitionNotification.class, MyApplication.singleton());
                                // An empty competition id in the response means there is no new
                                // invite.
                                if (StringUtil.isNullOrEmpty(newData.getCompitionId()) == false)
                                {
                                    // Only the id is set, because it serves as the primary key for
                                    // the lookup below.
                                    SyncCompitionNotification localData = new SyncCompitionNotification();
                                    localData.setCompitionId(newData.getCompitionId());
                                    DBDataUtil dbDataUtil = null;
                                    try
                                    {
                                        dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
                                        localData = (SyncCompitionNotification) dbDataUtil.findDataByPK("SyncCompitionNotification", localData);
                                        // A stored row with a nonzero start time counts as already
                                        // handled; a missing row or a zero start time treats the
                                        // invite as new. Returning here still runs the finally
                                        // block.
                                        if (localData != null && localData.getCompitionId() != null && localData.getStartTimes() != 0)
                                        {
                                            // 过去的信息
                                            return;
                                        }
                                        // 本地不存在此数据，则说明收到的是最新的
                                        else
                                        {
                                            // The invite is stored before it is broadcast, so a
                                            // later poll that returns the same id with a nonzero
                                            // start time stops at the check above.
                                            dbDataUtil.insertData("SyncCompitionNotification", newData);
                                            // The invite is wrapped under the key "result", the
                                            // same key the receiver reads it back with.
                                            MyApplication.singleton().sendWrappedLocalBroadcast(NOTIFICATION_RECEIVE_COMPITION_INVITE, newData, "result");
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        SSLog.e(LOG_TAG, "receiveCompitionNotification()", e);
                                    }
                                    finally
                                    {
                                        // Closes the database helper on every path, including the
                                        // early return for an invite that was already handled.
                                        dbDataUtil.close();
                                    }
                                }
                            }
                        }
                        catch (Throwable e)
                        {
                            SSLog.e(LOG_TAG, "receiveCompitionNotification()", e);
                        }
                    }// end run()
                });
            }
        }
        catch (Throwable e)
        {
            SSLog.e(LOG_TAG, "", e);
        }
    }
    
    /**
     * 处理收到的新的对战邀请
     */
    private void receiveNewCompitionInvite(SyncCompitionNotification lastestData)
    {
        // These final copies are needed because the UI Runnable captures them; a null or empty
        // field becomes an empty string.
        final String compitionNameTmp;
        final String createUserNameTmp;
        final String courseNameTmp;
        
        String compitionName = "";
        if (StringUtil.isNullOrEmpty(lastestData.getCompitionName()) == false)
        {
            compitionName = lastestData.getCompitionName();
        }
        compitionNameTmp = compitionName;
        
        String createUserName = "";
        if (StringUtil.isNullOrEmpty(lastestData.getCreateUserName()) == false)
        {
            createUserName = lastestData.getCreateUserName();
        }
        createUserNameTmp = createUserName;
        
        String courseName = "";
        if (StringUtil.isNullOrEmpty(lastestData.getCourseName()) == false)
        {
            courseName = lastestData.getCourseName();
        }
        courseNameTmp = courseName;
        
        // Both lists must be non-null and comma-aligned, because the names array drives the loop
        // and indexes the ids. Example: ids "u1,u2,u3", names "A,B,C" and current user u2 give
        // ",A,C", and the substring below turns this into "A,C".
        String[] totalTeamUserIds = lastestData.getTotalTeamUserIds().split(",");
        String[] totalTeamUserNames = lastestData.getTotalTeamUserNames().split(",");
        String sameTeamNames = "";
        for (int counter = 0; counter < totalTeamUserNames.length; counter++)
        {
            if (totalTeamUserIds[counter].equals(LoginService.singleton().getCurrentLoginUser().getUserId()) == false)
            {
                sameTeamNames = sameTeamNames + "," + totalTeamUserNames[counter];
            }
        }
        // Drops the leading comma; if every entry was the current user, the result stays empty.
        if (sameTeamNames.length() > 0)
        {
            sameTeamNames = sameTeamNames.substring(1);
        }
        final String sameTeamNamesTmp = sameTeamNames;
        
        try
        {
            // Without a current UserCenterActivity, the invite stays stored but no dialog is
            // shown.
            if (UserCenterActivity.singleton() != null)
            {
                UserCenterActivity.singleton().getCurrentActivity().runOnUiThread(new Runnable(){
                    public void run()
                    {
                        // Set on the UI thread before the dialog is built; while it is true,
                        // receiveCompitionNotification skips polling.
                        _isShowing = true;
                        try
                        {
                            String title = SalamaAppService.singleton().getTextByKey("alert.receive.compition.title");
                            String btnName = SalamaAppService.singleton().getTextByKey("alert.receive.compition.button.ok");
                            String content = SalamaAppService.singleton().getTextByKey("alert.receive.compition.content");
                            // The template text is filled with the creator, competition name,
                            // course and teammate names, in that order.
                            content = ObjCStringFormat.stringWithFormat(content, createUserNameTmp, compitionNameTmp, courseNameTmp, sameTeamNamesTmp);
                            // A "|" in the template text becomes a line break in the message.
                            content = content.replace("|", "\n");
                            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(UserCenterActivity.singleton().getCurrentActivity());
                            AlertDialog alert = alertBuilder.create();
                            alert.setTitle(title);
                            alert.setMessage(content);
                            // Both the button and any dismissal clear the flag, so polling resumes
                            // however the dialog closes.
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener(){
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    _isShowing = false;
                                }
                            };
                            alert.setButton(DialogInterface.BUTTON_POSITIVE, btnName, listener);
                            alert.setOnDismissListener(new DialogInterface.OnDismissListener(){
                                public void onDismiss(DialogInterface dialog)
                                {
                                    _isShowing = false;
                                }
                            });
                            alert.show();
                        }
                        catch (Throwable e)
                        {
                            // If building or showing the dialog throws, the flag is cleared so
                            // that the poller does not stay blocked.
                            _isShowing = false;
                            SSLog.e(LOG_TAG, "receiveNewCompitionInvite()", e);
                        }
                    }
                });
            }
        }
        catch (Throwable e)
        {
            SSLog.e(LOG_TAG, "receiveNewCompitionInvite()", e);
        }
    }
    
    /**
     * Formats epoch milliseconds as year, month, day, hour and minute in the default time zone;
     * zero gives an empty string.
     */
    @SuppressLint("SimpleDateFormat")
    private String formateDate(long timeIntervalSince1970)
    {
        String s = "";
        if (timeIntervalSince1970 == 0)
        {
            return s;
        }
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
        Date dateTime = new Date(timeIntervalSince1970);
        s = dateFormatter.format(dateTime);
        return s;
    }
    
    /**
     * Runs on the main thread for each invite broadcast and passes the unwrapped invite on to the
     * dialog step.
     */
    private class CompitionNotificationReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(NOTIFICATION_RECEIVE_COMPITION_INVITE))
            {
                SyncCompitionNotification data = (SyncCompitionNotification) MyApplication.singleton().getWrappedDataFromLocalBroadcast(intent,
                        "result");
                receiveNewCompitionInvite(data);
            }
        }
    }
    
    /**
     * Unregisters the receiver when the instance is garbage-collected, so the local broadcast
     * manager no longer holds the receiver.
     */
    @Override
    protected void finalize()
    {
        LocalBroadcastManager.getInstance(MyApplication.singleton()).unregisterReceiver(_broadcastReceiver);
    }
}
