/*
 * Backs the phone binding screen through three server calls. The first reads the phone number
 * already bound to the user, the second asks for a new verification code for a number, and the
 * third submits that number with the code, the login password and a UTC time. Each call reads
 * login state on the calling thread and runs its request on the shared query-web-service queue. It
 * then posts the raw reply to the caller-named notification, or an empty string when there is no
 * reply or any Throwable. A submit reply of exactly "0" also posts PhoneNumBind carrying the new
 * number.
 */
package com.fenlaren.mastergolf.ViewService;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.umeng.analytics.MobclickAgent;

public class UserInfoBindPhoneCodeViewService extends CommonViewService {

	private static final String LOG_TAG = "UserInfoBindPhoneCodeViewService";
	
	@Override
	public void viewDidAppear() {
		
		super.viewDidAppear();
		MobclickAgent.onEvent(getThisView().getActivity(), "F_userInfoBindPhoneCode_Show");
	}
	
	/**
	 * 获取用户已绑定手机号
	 * @param notification
	 */
	public void getUserPhoneCode(final String notification){
		
		// Empty when there is no unexpired login user; the request is still sent with that empty
		// ticket.
		String authTicket = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			
			authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		
		final String authTicketFinal = authTicket;
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				
				try {
					
					String url = "http://ws.service.example/golfWS/cloudDataService.do";
					
					String[] paraKeys = new String[]{"serviceType","serviceMethod","authTicket"};
					
					String[] paraValues = new String[]{"com.being.golf.ws.service.LoginService","getUserPhoneCode",authTicketFinal};
					
					String returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet(url
							, ServiceSupportUtil.newList(paraKeys), ServiceSupportUtil.newList(paraValues));
					
					// A null or empty reply is folded into "", so listeners test one empty value
					// for no data and for errors alike.
					if(StringUtil.isNullOrEmpty(returnXml)){
						
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
						
					}else{
						
						SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
					}
					
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "getUserPhoneCode()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
		
	}
	
	/**
	 * 获取验证码
	 * @param phoneCode
	 * @param notification
	 */
	public void getNewIndentifyCode(final String phoneCode,final String notification){
		
		// Read again on each call rather than shared, so each request uses the login state current
		// when it is made.
		String authTicket = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			
			authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		
		final String authTicketFinal = authTicket;
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				
				try {
				
					String url = "http://ws.service.example/golfWS/cloudDataService.do";
					
					String[] paraKeys = new String[]{"serviceType","serviceMethod","authTicket","phoneCode"};
					
					// The phone number is sent exactly as given, with no check here that it is
					// non-empty or well formed.
					String[] paraValues = new String[]{"com.being.golf.ws.service.LoginService","getNewIndentifyCodeForV101",authTicketFinal,phoneCode};
					
					String returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet(url
							, ServiceSupportUtil.newList(paraKeys), ServiceSupportUtil.newList(paraValues));
					
					if(StringUtil.isNullOrEmpty(returnXml)){
						
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					}else{
						
						SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
					}
					
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "getNewIndentifyCode()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
		
	}
	
	/**
	 * 提交验证码
	 * @param newPhoneCode
	 * @param newIndentifyCode
	 * @param loginPwd
	 * @param notification
	 */
	public void submitIndentifyCode(final String newPhoneCode,final String newIndentifyCode,final String loginPwd,final long utcTime,final String notification){
		
		String authTicket = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			
			authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		
		final String authTicketFinal = authTicket;
		// loginId comes from its own login check, just like the ticket, and likewise stays empty
		// when there is no unexpired user.
		String loginId="";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			loginId = LoginService.singleton().getCurrentLoginUser().getLoginId();
		}
		final String loginIdFianl = loginId;
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				
				try {
				
					String url = "http://ws.service.example/golfWS/cloudDataService.do";
					
					// Keys and values pair by position, eight each, and utcTime is sent as its
					// decimal string, so 12345 becomes "12345".
					String[] paraKeys = new String[]{"serviceType","serviceMethod","authTicket","newPhoneCode","newIndentifyCode","loginPwd","loginId","utcTime"};
					
					String[] paraValues = new String[]{"com.being.golf.ws.service.LoginService","submitIndentifyCode",authTicketFinal,newPhoneCode,newIndentifyCode,loginPwd,loginIdFianl,String.valueOf(utcTime)};
					
					String returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet(url
							, ServiceSupportUtil.newList(paraKeys), ServiceSupportUtil.newList(paraValues));
					
					if(StringUtil.isNullOrEmpty(returnXml)){
						
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
						
					}else{
						
						SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
						
						// The caller's notification always goes first. PhoneNumBind follows only
						// for an exact "0" and carries the number that was submitted, not the
						// server reply.
						if("0".equals(returnXml)){
							SalamaAppService.singleton().getDataService().postNotification("PhoneNumBind", newPhoneCode);
						}
					}
					
				} catch (Throwable e) {
					SSLog.e(LOG_TAG, "submitIndentifyCode()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	/**
	 * 关闭自己
	 */
	public void popSelfView(){
		
		// Only closes the view and does not touch queued requests, so one already queued still
		// runs and posts its notification.
		getThisView().popSelf();
	}

}
