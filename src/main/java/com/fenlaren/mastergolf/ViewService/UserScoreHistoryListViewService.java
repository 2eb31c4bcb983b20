/*
 * Backs the score history list page: it logs a show event when the view appears, fetches the
 * user's competitions one page at a time on the shared query queue, opens the analysis screen for
 * a chosen competition and deletes competitions. Fetch results reach the page through the caller's
 * notification name, with "" for empty replies or errors. Deletion runs on the caller's thread and
 * returns the server's reply directly. Both server calls send the current login's ticket, or an
 * empty one when no unexpired login exists.
 */
package com.fenlaren.mastergolf.ViewService;

import android.content.Intent;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.GameOverAnalysisActivity;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.umeng.analytics.MobclickAgent;

public class UserScoreHistoryListViewService extends CommonViewService {

	private static final String LOG_TAG = "UserScoreHistoryListViewService";

	@Override
	public void viewDidAppear(){

		super.viewDidAppear();

		MobclickAgent.onEvent(getThisView().getActivity(),
				"F_userScoreHistoryList_Show");

	}

	/**
	 * beginIndex and pageSize are sent as decimal strings, and the reply is posted under the name
	 * in notification.
	 */
	public void searchUserCompition(final int beginIndex,
			final int pageSize,
			final String notification){

		String authTicketTmp = "";

		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}

		// The ticket is read on the calling thread and copied into a final variable for the queued
		// task.
		final String authTicket = authTicketTmp;

		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){

			@Override
			public void run(){

				try{

					String compitionArrayXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.app-service.example/golfWS/cloudDataService.do",
							ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "beginIndex", "pageSize"),
							ServiceSupportUtil.newList("com.being.golf.ws.service.UserScoreCalService", "searchUserCompition", authTicket, String.valueOf(beginIndex), String.valueOf(pageSize)));

					// Null and empty replies both reach the page as "".
					if(StringUtil.isNullOrEmpty(compitionArrayXml)){
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					}else{
						SalamaAppService.singleton().getDataService().postNotification(notification, compitionArrayXml);
					}

				}catch(Throwable e){
					SSLog.e(LOG_TAG, "searchUserCompition()", e);
					// Errors are also posted as "", so the page always gets exactly one answer per
					// call.
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}

			}

		});

	}

	/** 跳转到比赛详细分析画面 */
	public void gotoGameOverAnalysisView(final String compitionId){

		this.getThisView().getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run(){

				Intent intent = new Intent();

				intent.setClass(UserScoreHistoryListViewService.this.getThisView().getActivity(), GameOverAnalysisActivity.class);

				intent.putExtra("compitionId", compitionId);

				// The analysis activity receives the competition id together with a fixed
				// userScoreCalType of "1".
				intent.putExtra("userScoreCalType", "1");

				UserScoreHistoryListViewService.this.getThisView().getActivity().startActivity(intent);

			}

		});

	}

	/** 删除用户比赛 */
	public String deleteUserCompition(final String compitionId){

		// Without an unexpired login the delete request is sent with an empty ticket.
		String authTicket = "";

		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}

		// Stays null if the request throws, so callers see null on failure and the server's text
		// otherwise.
		String returnCode = null;

		try{

			returnCode = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.app-service.example/golfWS/cloudDataService.do",
					ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "compitionId"),
					ServiceSupportUtil.newList("com.being.golf.ws.service.UserScoreCalService", "deleteUserCompition", authTicket, compitionId));

		}catch(Throwable e){
			SSLog.e(LOG_TAG, "deleteCourse()", e);
		}

		return returnCode;

	}

}
