/*
 * Backs the registration page: validLoginId checks a login id on the caller's thread, registerUser
 * runs registration on the shared query queue, and gotoUserInfoSetView moves on to the user tab
 * bar screen. When registration returns user XML, that user is parsed, saved as the only LoginUser
 * row in the local database and made the current login. The reply's return code is then posted
 * under the caller's notification name, and any failure posts null instead. The push token and
 * device id are read before the task is queued and travel with the request.
 */
package com.fenlaren.mastergolf.ViewService;

import FenriRo.XmlDeserializer;

import android.content.Intent;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.UserTabBarViewController;
import com.fenlaren.mastergolf.data.DB.LoginUser;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.service.MyAppService;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.umeng.analytics.MobclickAgent;

public class UserRegisterViewService extends CommonViewService {

	private static final String LOG_TAG = "UserRegisterViewService";

	@Override
	public void viewDidAppear(){

		super.viewDidAppear();

		MobclickAgent.onEvent(getThisView().getActivity(),
				"F_userRegister_Show");

	}

	@Override
	public void viewDidLoad(){

		super.viewDidLoad();

	}

	/**
	 * Blocks until the reply arrives, so the caller's thread waits; it returns "" if the call
	 * throws and otherwise whatever the service sent back.
	 */
	public String validLoginId(String loginId){

		String returnValue = "";

		// 远程访问Web服务
		try{

			returnValue = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.app-service.example/golfWS/cloudDataService.do",
					ServiceSupportUtil.newList("serviceType", "serviceMethod", "loginId"),
					ServiceSupportUtil.newList("com.being.golf.ws.service.LoginService", "validLoginId", loginId));

		}catch(Throwable e){
			SSLog.e(LOG_TAG, "validLoginId()", e);
		}

		return returnValue;

	}

	public void registerUser(final String loginId,
			final String loginPwd,
			final String cityCd,
			final String cityName,
			final String notificationName){

		// Read on the calling thread and sent as pushNotiToken; the device id is sent as uuid.
		final String deviceToken = MyAppService.singleton().getDeviceToken();

		final String uuid = SalamaAppService.singleton().getUDID();

		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){

			@Override
			public void run(){

				DBDataUtil dbDataUtil = null;

				try{

					// Each registration gets its own database helper, which the finally block
					// closes whether or not the request succeeds.
					dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();

					// 远程访问Web服务
					String loginUserXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.app-service.example/golfWS/cloudDataService.do",
							ServiceSupportUtil.newList("serviceType", "serviceMethod", "loginId", "loginPwd", "uuid", "cityCd", "cityName", "pushNotiToken"),
							ServiceSupportUtil.newList("com.being.golf.ws.service.LoginService", "registerUser", loginId, loginPwd, uuid, cityCd, cityName, deviceToken));

					// The reply XML is mapped onto a LoginUser, whose return code is what the page
					// finally receives.
					LoginUser loginUser = (LoginUser) XmlDeserializer.stringToObject(loginUserXml, LoginUser.class);

					// 用户注册成功返回的用户信息非空的情况下
					if(loginUserXml != null && loginUserXml.length() != 0){

						// 注册成功的用户信息保存到本地数据库
						dbDataUtil.deleteAllData("LoginUser");

						// Because the table was cleared just before, the newly registered user
						// ends up as the only stored login.
						dbDataUtil.insertOrUpdateDataByPK("LoginUser", loginUser);

						// 设定当前用户信息
						LoginService.singleton().setCurrentLoginUser(loginUser);

					}

					// 向页面发送结果通知
					SalamaAppService.singleton().getDataService().postNotification(notificationName, loginUser.getReturnCode());

				}catch(Throwable e){
					// Any failure in the request, parsing or storage ends here, and the page gets
					// null instead of a return code.
					SSLog.e(LOG_TAG, "registerUser()", e);
					// 向页面发送结果通知（无返回结果）
					SalamaAppService.singleton().getDataService().postNotification(notificationName, null);
				}finally{

					// The helper can still be null if creating it threw, so it is closed only when
					// it exists.
					if(dbDataUtil != null){
						dbDataUtil.close();
					}

				}

			}

		});

	}

	public void gotoUserInfoSetView(){

		this.getThisView().getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run(){

				Intent intent = new Intent();

				// registerFlag "1" marks arrival straight after registration; it matches the "1"
				// that UserScoreCalViewService compares against getRegisterFlg.
				intent.setClass(UserRegisterViewService.this.getThisView().getActivity(), UserTabBarViewController.class);

				// 页面跳转之前设置 “注册完成后跳转标志”
				intent.putExtra("registerFlag", "1");

				UserRegisterViewService.this.getThisView().getActivity().startActivity(intent);

				// The register activity finishes, so going back does not return to the form.
				UserRegisterViewService.this.getThisView().getActivity().finish();

			}

		});

	}

}
