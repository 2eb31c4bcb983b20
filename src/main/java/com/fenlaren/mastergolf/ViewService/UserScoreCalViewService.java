/*
 * Backs the score calculation page: when the view appears it installs a back button and logs a
 * show event, and where back leads depends on whether the user came straight from registration.
 * searchUserScoreCal fetches the user's score data on the shared query queue and posts it under
 * the caller's notification name, with "" for empty replies and errors. gotoUserScoreHistoryList
 * pushes the local score history page, and openRank pushes a remote ranking page whose address
 * carries the auth ticket. searchUserScoreCal and openRank both read the ticket on the calling
 * thread and use an empty one when no unexpired login exists.
 */
package com.fenlaren.mastergolf.ViewService;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.RankViewController;
import com.fenlaren.mastergolf.UserCenterActivity;
import com.fenlaren.mastergolf.UserTabBarViewController;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

public class UserScoreCalViewService extends CommonViewService {

	private static final String LOG_TAG = "UserScoreCalViewService";

	// 标题栏左侧按钮
	private Button _leftBtn = null;

	@Override
	public void viewDidAppear(){

		super.viewDidAppear();

		// Title bar widgets are built inside runOnUiThread so that they are only touched on the UI
		// thread.
		this.getThisView().getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run(){

				// 设置标题栏左侧回退按钮
				_leftBtn = NavigationBarLayoutHelper.createLeftButton(
						UserScoreCalViewService.this.getThisView().getActivity(),
						UserScoreCalViewService.this.getThisView().getActivity().getResources().getDrawable(R.drawable.navi_back_2x));

				_naviBarHelper.setLeftView(
						((CommonWebViewController) UserScoreCalViewService.this.getThisView()).getTitleBarLayout(),
						_leftBtn);

				_leftBtn.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v){

						// 如果是注册完成后跳转等过来的情况
						if("1".equals(UserTabBarViewController.singleton().getRegisterFlg())){

							Intent intent = new Intent();

							intent.setClass(UserScoreCalViewService.this.getThisView().getActivity(), UserCenterActivity.class);

							UserScoreCalViewService.this.getThisView().getActivity().startActivity(intent);

						}

						// Runs in both branches, so this screen never stays on the stack after
						// back is pressed.
						UserScoreCalViewService.this.getThisView().getActivity().finish();

					}

				});

			}

		});

		MobclickAgent.onEvent(getThisView().getActivity(),
				"F_userScoreCal_Show");

	}

	@Override
	public void viewDidLoad(){

		super.viewDidLoad();

	}

	public void searchUserScoreCal(final String notification){

		String authTicketTmp = "";

		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}

		final String authTicket = authTicketTmp;

		// The request runs on the data service's query queue, off the caller's thread.
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable(){

			@Override
			public void run(){

				try{

					String returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.app-service.example/golfWS/cloudDataService.do",
							ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket"),
							ServiceSupportUtil.newList("com.being.golf.ws.service.UserScoreCalService", "getUserValidCompitionScoreCalData", authTicket));

					// Null and empty replies both count as no data; for example, a null reply is
					// posted as "".
					if(StringUtil.isNullOrEmpty(returnXml)){
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					}else{
						SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
					}

				}catch(Throwable e){
					SSLog.e(LOG_TAG, "searchUserScoreCal()", e);
					// Errors are also posted as "", so the page cannot tell a failure from an
					// empty result.
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}

			}

		});

	}

	public void gotoUserScoreHistoryList(){

		this.getThisView().getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run(){

				// Keyed by the history list service's simple class name, so
				// UserScoreHistoryListViewService backs the new page.
				CommonWebViewController vc = new CommonWebViewController(UserScoreHistoryListViewService.class.getSimpleName());

				vc.setTitle(SalamaAppService.singleton().getTextByKey("UserScoreHistoryList.title"));

				vc.setLocalPage("userScoreHistoryList.html");

				((CommonWebViewController) UserScoreCalViewService.this.getThisView()).pushPageView(vc, true);

			}

		});

	}

	public void openRank(){

		String authTicketTmp = "";

		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}

		final String authTicket = authTicketTmp;

		this.getThisView().getActivity().runOnUiThread(new Runnable(){

			@Override
			public void run(){

				RankViewController rankView = new RankViewController();

				// The ticket fills the %@ placeholder, so an empty ticket leaves the query ending
				// in "authTicket=".
				String pageUrl = ObjCStringFormat.stringWithFormat("http://ws.app-service.example/golfWS/userRank.html?authTicket=%@", authTicket);

				rankView.setOpenPage(pageUrl);

				// The page is loaded from the remote address rather than from a bundled file, and
				// it is opened with push navigation.
				rankView.setLocal(false);

				rankView.setNeedPush(true);

				((CommonWebViewController) UserScoreCalViewService.this.getThisView()).pushPageView(rankView, true);

			}

		});

	}

}
