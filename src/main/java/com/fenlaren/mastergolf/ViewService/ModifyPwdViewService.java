/*
 * Sends a password change for the current user to the golf web service and reports the outcome by
 * notification. modifyPwd reads the auth ticket on the calling thread, runs the GET on the shared
 * query queue, and posts the reply to the notification name the page passed in; popSelfView closes
 * the screen from the page.
 */
package com.fenlaren.mastergolf.ViewService;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.umeng.analytics.MobclickAgent;

public class ModifyPwdViewService extends CommonViewService
{
	private static final String LOG_TAG = "ModifyPwdViewService";
	
	@Override
	public void viewDidAppear()
	{
		super.viewDidAppear();
		MobclickAgent.onEvent(getThisView().getActivity(), "F_modifyPwd_Show");
	}
	
	public void modifyPwd(final String originalPwd, final String modifyPwd, final String notificationName)
	{
		final String authTicket;
		// An expired login still sends the request, only with an empty ticket.
		if(LoginService.singleton().isCurrentLoginUserNotExpired())
		{
			authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		else
		{
			authTicket = "";
		}
		
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable()
		{
			@Override
			public void run()
			{
				String returnXml = "";
				
				try
				{
					returnXml = SalamaAppService.singleton().getDataService().getWebService()
					.doGet("http://ws.appservice.example/golfWS/cloudDataService.do",
							ServiceSupportUtil.newList(new String[]{"serviceType", "serviceMethod", "authTicket", "originalPwd", "loginPwd"}),
							ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.LoginService", "modifyPwd", authTicket, originalPwd, modifyPwd}));
				}
				catch (Throwable e)
				{
					SSLog.e(LOG_TAG, "modifyPwd()", e);
				}
				
				// The catch above does not post, so a thrown request leaves returnXml empty and
				// the page gets the same empty string as for an empty reply.
				if(StringUtil.isNullOrEmpty(returnXml))
				{
					SalamaAppService.singleton().getDataService().postNotification(notificationName, "");
				}
				else
				{
					SalamaAppService.singleton().getDataService().postNotification(notificationName, returnXml);
				}
			}
		});
	}

    public void popSelfView()
    {
        getThisView().popSelf();
    }
}
