/*
 * Manages the app's login session: it holds the current LoginUser in memory, stores it in the
 * LoginUser table, and calls a remote login web service by HTTP GET with serviceType and
 * serviceMethod parameters. The visitor, password and stored-ticket logins each turn an XML reply
 * into a LoginUser, treat return code "0" as success, update memory and the table, and then post
 * the login/logout-finished notification. A session is valid while the user's expiring time is
 * later than System.currentTimeMillis(). Logout and the other-device alert end it by clearing the
 * ticket and setting the expiring time to zero. checkLogin and loginByTicket() read the stored
 * row, so an earlier login must have written it.
 */
package com.fenlaren.mastergolf.service;

import FenriRo.Base.XmlParseException;
import FenriRo.XmlDeserializer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.fenlaren.mastergolf.LaunchActivity;
import com.fenlaren.mastergolf.UserCenterActivity;
import com.fenlaren.mastergolf.ViewService.UserLoginViewService;
import com.fenlaren.mastergolf.data.DB.LoginUser;
import com.fenlaren.mastergolf.data.DB.UserInfo;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.datacore.SqliteUtilException;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.developer.SalamaApplication;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class LoginService {
	/**
	 * Posted after login, ticket checks and logout, so observers registered under this name with
	 * the data service learn that the session changed.
	 */
	public static final String LOGIN_SERVICE_NOTIFICATION_LOGIN_LOGOUT_FINISHED = "LOGIN_SERVICE_NOTIFICATION_LOGIN_LOGOUT_FINISHED";
	
	private static final String LOG_TAG = "LoginService";
	/**
	 * Created on the first singleton() call. Objects built with new do not share its
	 * currentLoginUser.
	 */
	private static LoginService _loginService = null;
	
	/**
	 * Null means no user is held, but an expired user object can stay here. It is volatile, so a
	 * write made on one thread is seen by reads on other threads.
	 */
	private volatile LoginUser currentLoginUser = null;
	
	
	/**
	 * Return currentLoginUser object.
	 */
	public LoginUser getCurrentLoginUser() {
		return currentLoginUser;
	}

	/**
	 * Set currentLoginUser.
	 */
	public void setCurrentLoginUser(LoginUser currentLoginUser) {
		this.currentLoginUser = currentLoginUser;
	}



	public static LoginService singleton() {
		if(_loginService == null) {
			_loginService = new LoginService();
		}
		return _loginService;
	}

	
	
	
	
	
	public static String getIdPartOfLoginId(String loginId) {
		
		int index = loginId.indexOf('@');
		if(index >= 0) {
			return loginId.substring(0, index);
		}
		return loginId;
	}



	
	
	
	/**
	 * True only when a user is held and its expiring time in milliseconds is strictly later than
	 * now. An expiring time of 0, as set by logout, always gives false.
	 */
	public boolean isCurrentLoginUserNotExpired() {
		if( this.currentLoginUser == null) {
			return false;
		}
		
		long expiringTime = this.currentLoginUser.getExpiringTime();
		long currentTime = System.currentTimeMillis();
		if(expiringTime > currentTime) {
			return true;
		}else {
			return false;
		}
	}
	/**
	 * Runs the same test as isCurrentLoginUserNotExpired but answers as a string: "1" when valid
	 * and "0" otherwise.
	 */
	public String isCurrentLoginUserNotExpiredForJs() {
		if(this.currentLoginUser == null) {
			return "0";
		}
		
		long expiringTime = this.currentLoginUser.getExpiringTime();
		long currentTime = System.currentTimeMillis();
		if(expiringTime <= currentTime) {
			return "0";
		}else {
			return "1";
		}
	}
	
	
	
	
	/**
	 * Returns at once when the in-memory session is valid. Otherwise it reads the stored row and
	 * tries a ticket login, and it shows the login page when there is no row or the ticket fails.
	 * It returns false whenever the page is shown. Database and web exceptions propagate, but the
	 * finally block still closes the database utility.
	 */
	public boolean checkLogin(CommonWebViewController viewController) throws SqliteUtilException, IOException, XmlParseException, InvocationTargetException, IllegalAccessException, InstantiationException, NoSuchMethodException {
		
		if(this.isCurrentLoginUserNotExpired()) {
			return true;
		}else {
			DBDataUtil dbDataUtil = null;
			try {
				dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
				
				LoginUser loginUserFromDB = (LoginUser)dbDataUtil.getSqliteUtil().findData("select * from LoginUser", LoginUser.class);
				
				if(loginUserFromDB == null) {
					this.showLoginView(viewController);
					
					return false;
				}else {
					// The open dbDataUtil is passed in so that loginByTicket writes through this
					// connection before the finally block closes it.
					boolean loginSucceed = this.loginByTicket(loginUserFromDB.getAuthTicket(), loginUserFromDB.getLoginId(), dbDataUtil);
					
					if(loginSucceed) {
						return true;
					}else {
						this.showLoginView(viewController);
						
						return false;
					}
				}
			}finally {
				if(dbDataUtil != null) {
					dbDataUtil.close();
				}
			}
		}
    }
	
	
	
	
	/**
	 * An empty or null reply returns null and changes nothing. Unlike loginWithLoginId, it
	 * replaces the stored row and the current user even when the return code is not "0"; only the
	 * notification depends on "0". On an exception it logs and returns whatever was deserialized
	 * so far.
	 */
	public LoginUser loginByVistor() {
        DBDataUtil dbDataUtil = null;
        LoginUser loginUser = null;
        try {    
            String returnValueXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
            		"http://ws.app-service.example/golfWS/cloudDataService.do", 
                    ServiceSupportUtil.newList("serviceType","serviceMethod"), 
                    ServiceSupportUtil.newList(
                    		"com.being.golf.ws.service.LoginService",
                    		"loginByVistor"
                    		)
                    	);
            if(returnValueXml == null || returnValueXml.length() == 0) {
            	return null;
            }
            
            loginUser = (LoginUser)XmlDeserializer.stringToObject(returnValueXml, LoginUser.class);
            dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
            // Deleting every row before inserting leaves only this record for the later "select *
            // from LoginUser" reads.
            dbDataUtil.deleteAllData("LoginUser");
            dbDataUtil.insertOrUpdateDataByPK("LoginUser", loginUser);
            
            singleton().setCurrentLoginUser(loginUser);
            
            if(loginUser != null && "0".equals(loginUser.getReturnCode())) {
            	postNotificationOfLoginLogoutFinished();
            }
            
            return loginUser;
        }catch(Throwable e) {
        	SSLog.e(LOG_TAG, "loginWithLoginId()", e);
        	
            return loginUser;
        }finally {
            if(dbDataUtil != null) {
                dbDataUtil.close();
            }
        }
    }
	
	
	
	/**
	 * Gives "1" only when a user is held and its login id is exactly "VISTOR". It does not check
	 * expiry.
	 */
	public String checkVistor(){
		boolean isVistor =  currentLoginUser != null && "VISTOR".equals(currentLoginUser.getLoginId());
		
		return isVistor ? "1" : "0";
	}
	
	
	/**
	 * Sends the id, the password value as loginPwd, utcTime as a decimal string, the device id and
	 * a push token. The row is stored only on return code "0", but currentLoginUser is set to any
	 * parsed reply, so a failed reply replaces the previous in-memory session. An empty reply
	 * returns null.
	 */
	public LoginUser loginWithLoginId(String loginId, String loginPwdMD5, long utcTime) {
        DBDataUtil dbDataUtil = null;
        LoginUser loginUser = null;
        
        String uuid = SalamaAppService.singleton().getUDID();
        String pushNotiToken = MyAppService.singleton().getDeviceToken();
        // Falls back to the application's device id so the pushNotiToken parameter is not sent as
        // null.
        if(pushNotiToken == null) {
        	pushNotiToken = SalamaApplication.getUDID();
        }
        
        try {        	
            String returnValueXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
            		"http://ws.app-service.example/golfWS/cloudDataService.do", 
                    ServiceSupportUtil.newList("serviceType","serviceMethod","loginId","loginPwd","utcTime", "uuid", "pushNotiToken"), 
                    ServiceSupportUtil.newList(
                    		"com.being.golf.ws.service.LoginService",
                    		"login",
                    		loginId,
                    		loginPwdMD5,
                    		String.valueOf(utcTime),
                    		uuid,
                    		pushNotiToken
                    		)
                    	);
            if(returnValueXml == null || returnValueXml.length() == 0) {
            	return null;
            }
            
            loginUser = (LoginUser)XmlDeserializer.stringToObject(returnValueXml, LoginUser.class);
            if(loginUser != null && "0".equals(loginUser.getReturnCode())) {
            	dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
            	dbDataUtil.deleteAllData("LoginUser");
            	dbDataUtil.insertOrUpdateDataByPK("LoginUser", loginUser);
            }
            
            singleton().setCurrentLoginUser(loginUser);
            
            if(loginUser != null && "0".equals(loginUser.getReturnCode())) {
            	postNotificationOfLoginLogoutFinished();
            }
            
            return loginUser;
        }catch(Throwable e) {
        	SSLog.e(LOG_TAG, "loginWithLoginId()", e);
        	
            return loginUser;
        }finally {
            if(dbDataUtil != null) {
                dbDataUtil.close();
            }
        }
    }
	
	
	
	
	/**
	 * Success needs return code "0" and an expiring time later than now; then the row is saved,
	 * the current user replaced and observers notified. Otherwise the held user, if any, is marked
	 * expired and saved, and the notification is still posted. The caller owns dbDataUtil and
	 * closes it. Exceptions propagate.
	 */
	public boolean loginByTicket(String authTicket, String loginId, DBDataUtil dbDataUtil) throws SqliteUtilException, IOException, XmlParseException, InvocationTargetException, IllegalAccessException, InstantiationException, NoSuchMethodException {
        
		String uuid = SalamaAppService.singleton().getUDID();
		
		String pushNotiToken = MyAppService.singleton().getDeviceToken();
        if(pushNotiToken == null) {
        	pushNotiToken = SalamaApplication.getUDID();
        }
		
		String loginUserByTicketXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
        		"http://ws.app-service.example/golfWS/cloudDataService.do", 
                ServiceSupportUtil.newList("serviceType","serviceMethod","loginId","authTicket", "uuid", "pushNotiToken"), 
                ServiceSupportUtil.newList(
                		"com.being.golf.ws.service.LoginService",
                		"loginByTicket",
                		loginId,
                		authTicket,
                		uuid,
                		pushNotiToken
                		)
                	);
		
		LoginUser loginUserByTicket = (LoginUser)XmlDeserializer.stringToObject(loginUserByTicketXml, LoginUser.class);
		
		long time = System.currentTimeMillis();
		if(loginUserByTicket != null && "0".equals(loginUserByTicket.getReturnCode()) && loginUserByTicket.getExpiringTime() > time) {
			dbDataUtil.insertOrUpdateDataByPK("LoginUser", loginUserByTicket);
			this.currentLoginUser = loginUserByTicket;
			Log.i("loginByTicket", "Login succeeded");
			singleton().postNotificationOfLoginLogoutFinished();
			
			return true;
		}else {
			
			//Logout.
			if(this.currentLoginUser != null) {
				// Setting the time to one millisecond before now makes
				// isCurrentLoginUserNotExpired return false at once.
				this.currentLoginUser.setExpiringTime(System.currentTimeMillis() - 1);
				
				dbDataUtil.insertOrUpdateDataByPK("LoginUser", this.currentLoginUser);
			}
			singleton().postNotificationOfLoginLogoutFinished();
			return false;
		}
	}

	/**
	 * The stored row is loaded into currentLoginUser before validation, so on failure the
	 * three-argument overload has a held user to mark expired. With no row it returns false
	 * without calling the server.
	 */
	public boolean loginByTicket() throws SqliteUtilException, IOException, XmlParseException, InvocationTargetException, IllegalAccessException, InstantiationException, NoSuchMethodException {
		DBDataUtil dbDataUtil = null;
		try {
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			
			LoginUser loginUserFromDB = (LoginUser)dbDataUtil.getSqliteUtil().findData("select * from LoginUser", LoginUser.class);
			
			if(loginUserFromDB == null) {
				return false;
			}else {
				this.currentLoginUser = loginUserFromDB;
				
				return this.loginByTicket(loginUserFromDB.getAuthTicket(), loginUserFromDB.getLoginId(),dbDataUtil);
				
			}
		}finally {
			if(dbDataUtil != null) {
				dbDataUtil.close();
			}
		}
	}
	

	
	
	
	/**
	 * Puts the stored user back into memory without checking expiry or calling the server. With no
	 * row the current user stays as it was, and errors are logged and swallowed.
	 */
	public void searchCurrentLoginUser() {
		DBDataUtil dbDataUtil = null;
		try {
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			
			LoginUser loginUserFromDB = (LoginUser)dbDataUtil.getSqliteUtil().findData("select * from LoginUser", LoginUser.class);

			if(loginUserFromDB != null) {
				this.currentLoginUser = loginUserFromDB;
			}
		}catch(Throwable e) {
			SSLog.e(LOG_TAG, "searchCurrentLoginUser()", e);
		}finally {
			if(dbDataUtil != null) {
				dbDataUtil.close();
			}
		}
	}
	
	
	
	
	/**
	 * Android views must be changed on the UI thread, so building and presenting the login page is
	 * posted to the controller's activity. Failures there are only logged.
	 */
	public void showLoginView(final CommonWebViewController viewController) {
		viewController.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					
					CommonWebViewController userLoginViewController = new CommonWebViewController(UserLoginViewService.class.getSimpleName());
					
					userLoginViewController.setLocalPage("userLogin.html");
					userLoginViewController.setTitle(SalamaAppService.singleton().getTextByKey("userLogin.title"));
					
					viewController.presentPageView(userLoginViewController, true);
				}catch(Throwable e) {
					SSLog.e(LOG_TAG, "showLoginView()", e);
					
				}
			}
		});
	}
	
	
	
	
	
	
	
	/**
	 * currentLoginUser must be non-null. The ticket and expiry are cleared, saved and announced
	 * before the server call, so the local logout stands even if that request throws. Database
	 * errors are logged, while network exceptions propagate.
	 */
	public void logout() throws ClientProtocolException, IOException {
		// The original ticket is saved first because the server logout request still needs it
		// after the local copy is cleared.
		String authTicket = currentLoginUser.getAuthTicket();
		currentLoginUser.setAuthTicket("");
		currentLoginUser.setExpiringTime(0);
		
		DBDataUtil dbDataUtil = null;
		try {
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			dbDataUtil.updateDataByPK("LoginUser", currentLoginUser);
		}catch(Throwable e) {
			SSLog.e(LOG_TAG, "logout()", e);
			
		}finally {
			if(dbDataUtil != null) {
				dbDataUtil.close();
			}
		}
		singleton().postNotificationOfLoginLogoutFinished();
		
		SalamaAppService.singleton().getDataService().getWebService().doGet(
        		"http://ws.app-service.example/golfWS/cloudDataService.do", 
                ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket"), 
                ServiceSupportUtil.newList(
                		"com.being.golf.ws.service.LoginService",
                		"logout",
                		authTicket
                		)
                	);
	}
	
	
	
	
	
	
	/**
	 * Reads the local UserInfo row for userId. SqliteUtilException propagates, and the database
	 * utility is closed in every case.
	 */
	public UserInfo findUserInfoByUserId(String userId) throws SqliteUtilException {
		DBDataUtil dbDataUtil = null;
		try {
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			
			//Escape quotes so the id cannot break out of the SQL literal
			String safeUserId = userId == null ? null : userId.replace("'", "''");
			UserInfo userInfo = (UserInfo)dbDataUtil.getSqliteUtil().findData("select * from UserInfo where userId = '" + safeUserId + "'", UserInfo.class);

			return userInfo;
		}finally {
			if(dbDataUtil != null) {
				dbDataUtil.close();
			}
		}
	}
	
	
	
	
	
	
	/**
	 * Returns null when no valid session exists, even if an expired user is still held.
	 */
	public String getCurrentLoginId() {
		if(!isCurrentLoginUserNotExpired()) {
			return null;
		}else {
			return currentLoginUser.getLoginId();
		}
	}
	
	
	
	
	public void postNotificationOfLoginLogoutFinished() {
		SalamaAppService.singleton().getDataService().postNotification(LOGIN_SERVICE_NOTIFICATION_LOGIN_LOGOUT_FINISHED, null);
	}
	
	/**
	 * Static, so all instances share it. It is set when the other-device alert is scheduled and
	 * cleared in alertClick, so only one alert is pending at a time.
	 */
	private static boolean _loginInOtherFlg = false;
	
	/**
	 * Returns early when there is no valid session, an alert is pending, or the user is the
	 * visitor. It then sends the ticket and device id to the server. A network error is logged and
	 * ends the check, and any reply other than "1" does nothing. The alert is shown only when
	 * UserCenterActivity.singleton() is non-null.
	 */
	public void checkCurLoginUuid(){

		if(!isCurrentLoginUserNotExpired()) {
			return;
		}
		//重复弹出提示框判断
		if(_loginInOtherFlg){		
			return;
		}

		//访客登录不需要判断
		String vistorFlag = singleton().checkVistor();
		if("1".equals(vistorFlag)){
			return;
		}
		
		String authTicket = currentLoginUser.getAuthTicket();
		String uuid = SalamaAppService.singleton().getUDID();
		
		String loginInOtherDevices;
		try {
			loginInOtherDevices = SalamaAppService.singleton().getDataService().getWebService().doGet(
					"http://ws.app-service.example/golfWS/cloudDataService.do", 
					ServiceSupportUtil.newList("serviceType","serviceMethod","authTicket", "uuid"), 
					ServiceSupportUtil.newList(
							"com.being.golf.ws.service.LoginService",
							"checkCurLoginUuid",
							authTicket,
							uuid
							)
					);
		} catch (Throwable e) {			
			SSLog.e(LOG_TAG, "checkCurLoginUuid()", e);			
			return ;
		}
		
	
		if("1".equals(loginInOtherDevices)){
			try {
				if(UserCenterActivity.singleton() != null) {
					// Set before the runnable is posted, so a check made before the dialog appears
					// returns early instead of queuing a second alert.
					_loginInOtherFlg = true;
					UserCenterActivity.singleton().getCurrentActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								AlertDialog.Builder dialog = new AlertDialog.Builder(UserCenterActivity.singleton().getCurrentActivity());
								final AlertDialog alert = dialog.create();
								alert.setTitle("");
								alert.setMessage(SalamaAppService.singleton().getTextByKey("alert.repeat.login"));
								
								// The dialog's only button runs alertClick, which clears the flag
								// and ends the session.
								DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										alertClick();										
									}
								};
								
								alert.setButton(DialogInterface.BUTTON_POSITIVE, SalamaAppService.singleton().getTextByKey("title.btn.alert.cancel"), click);
								
								alert.show();
							}catch(Throwable e) {
								SSLog.e(LOG_TAG, "checkCurLoginUuid()", e);
							}
						}
					});
				}
			} catch (Throwable e) {			
				SSLog.e(LOG_TAG, "checkCurLoginUuid()", e);				
			}
		}	
		
	}
	
	
	/**
	 * Clears the flag first so a later check can alert again. It ends the session like logout, but
	 * without a server call or notification. It then shows the login view from the current
	 * activity and finishes the other tracked activities and the user center. Any error is logged.
	 */
	private void alertClick(){
		try {
			_loginInOtherFlg = false;
			//删除本地account信息
			currentLoginUser.setAuthTicket("");
			currentLoginUser.setExpiringTime(0);		
			DBDataUtil dbDataUtil = null;
			try {
				dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
				dbDataUtil.updateDataByPK("LoginUser", currentLoginUser);
			}catch(Throwable e) {
				SSLog.e(LOG_TAG, "alertClick()", e);				
			}finally {
				if(dbDataUtil != null) {
					dbDataUtil.close();
				}
			}


			//转到登录界面
			Activity curActivity = UserCenterActivity.singleton().getCurrentActivity();
			LaunchActivity.showLoginView(curActivity);
			
			//将用户中心拥有的视图空间销毁
			List<Activity> runAtyList = UserCenterActivity.singleton().getRunActivityList();
			for(Activity runActivity : runAtyList){
				// Compared by reference, so only the activity passed to showLoginView stays open.
				if(curActivity != runActivity){
					runActivity.finish();
				}
			}
			UserCenterActivity.singleton().finish();
			
		} catch (Throwable e) {			
			SSLog.e(LOG_TAG, "alertClick()", e);				
		}
	}

	

}
