/*
 * Backs the login page: it logs in by id and password or as a visitor on the data service's query
 * queue, loads the most recent non-visitor account from the local SQLite database, and opens the
 * register, password-retrieval and main views. Login results reach the page only as the return
 * code posted under the caller's notification name.
 */
package com.fenlaren.mastergolf.ViewService;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.LaunchActivity;
import com.fenlaren.mastergolf.data.DB.LoginUser;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;

import java.util.List;

public class UserLoginViewService extends CommonViewService {
	private static final String LOG_TAG = "UserLoginViewService";		
	
	@Override
	public void viewDidLoad(){
		super.viewDidLoad();
	}
	
	public void gotoRegisterView(){
		// Pushes the register page on the UI thread, titled from the text resource key.
		getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(UserRegisterViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("UserRegisterView.title"));				
				vc.setLocalPage("userRegister.html");
				((CommonWebViewController) getThisView()).pushPageView(vc, true);
			}
		});
	}
	
	public void gotoRetrievePwdView(){
		getThisView().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(RetrievePwdViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("RetrievePwdView.title"));				
				vc.setLocalPage("retrievePwd.html");
				((CommonWebViewController) getThisView()).pushPageView(vc, true);
			}
		});
	}
	
	/**
	 * utcTime is passed through to LoginService unchanged; the posted code is the LoginUser's
	 * return code, or an empty string when the login returns null.
	 */
	public void login(final String loginId, final String loginPwd, final long utcTime, final String notificationName){
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {				
				String returnCode = "";
				
				LoginUser loginUser = LoginService.singleton().loginWithLoginId(loginId, loginPwd, utcTime);
				if(loginUser != null){
					returnCode = loginUser.getReturnCode();
				}
				SalamaAppService.singleton().getDataService().postNotification(notificationName, returnCode);
			}
		});
	}
	
	/**
	 * Same flow as login, but the LoginService visitor login takes no credentials.
	 */
	public void loginByVistor(final String notificationName){
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			@Override
			public void run() {				
				String returnCode = "";
				
				LoginUser loginUser = LoginService.singleton().loginByVistor();
				if(loginUser != null){
					returnCode = loginUser.getReturnCode();
				}
				SalamaAppService.singleton().getDataService().postNotification(notificationName, returnCode);
			}
		});
	}

	/**
	 * Returns the account with the latest expiringTime whose loginId is not "VISTOR"; limit 0,1
	 * keeps at most one row. A null list, an empty list and any thrown error all give null.
	 */
	@SuppressWarnings("unchecked")
	public LoginUser getLastLoginUser(){
		DBDataUtil dbDataUtil = null;
		try {
			// Get local data using DBDataUtil
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			
			//查询最近一次登录的用户帐号，不包含visitor帐号			
			String sql = ObjCStringFormat.stringWithFormat("select * from LoginUser where loginId != '%@' order by expiringTime desc limit 0,1", "VISTOR");
			
			// The cast is unchecked; the result is treated as a list of LoginUser because
			// findDataList is given LoginUser.class.
			List<LoginUser> dataList = (List<LoginUser>) dbDataUtil.getSqliteUtil().findDataList(sql, LoginUser.class);
			
			if(dataList == null){
				return null;
			}else{
				if(dataList.size() <= 0){
					return null;
				}
			}
			
			return dataList.get(0);			
		} catch (Throwable ex) {
			SSLog.e(LOG_TAG,"getLastLoginUser()", ex);
			
			return null;
		}finally{
			// The check matters because createNewDBDataUtil may throw before dbDataUtil is
			// assigned; once created, it is closed on every path, including the early null
			// returns.
			if(dbDataUtil != null){
				dbDataUtil.close();
			}
		}
	}
	
	public void gotoUserCenterView(){
		// Opens the main view directly, with no login check in this method.
		LaunchActivity.showMainView(getThisView().getActivity());
	}
}
