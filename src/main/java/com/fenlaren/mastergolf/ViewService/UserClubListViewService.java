/*
 * Backs the club list page. On appearance it shows the navigation bar with an add button, which
 * opens the club detail page with an empty club id. Page-called methods load the bag, load one
 * page of clubs, open the detail page for a given club and delete a club. Each remote method reads
 * the auth ticket before queuing, runs a GET on the shared query queue, and posts the response, or
 * "" on null, empty or exception, under the notification name the page passed in.
 */
package com.fenlaren.mastergolf.ViewService;

import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

public class UserClubListViewService extends CommonViewService {

	private static final String LOG_TAG = "UserClubListViewService";
	
	/**
	 * Add button rebuilt on every appearance; its click opens an empty detail page.
	 */
	private Button _right;
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// View changes must happen on the UI thread. The navigation bar is also explicitly
		// unhidden here, so the add button is visible even if an earlier page hid the bar.
		getThisView().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				_right = NavigationBarLayoutHelper.createRightButton(getThisView().getActivity(), getThisView().getActivity().getResources().getDrawable(R.drawable.btn_add_2x));
				_naviBarHelper.setRightView(((CommonWebViewController)getThisView()).getTitleBarLayout(), _right);
				((CommonWebViewController)getThisView()).setNavigationBarHidden(false);
				_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						addClubBtnClick();
					}
				});
			}
		});
		MobclickAgent.onEvent(getThisView().getActivity(), "F_userClubList_Show");
	}
	
	/**
	 * The empty id reaches the detail page as its userClubId parameter.
	 * UserClubViewService.insertUserClub inserts a new club when the id it receives is empty, and
	 * updates when it is not.
	 */
	public void addClubBtnClick() {
		gotoClubDetailView("");
	}
	
	/**
	 * Same bag query as in the bag view service. An empty ticket is sent when no unexpired login
	 * exists.
	 */
	public void searchUserClubBag(final String notification) {
		String authTicketTmp = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()) {
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		final String authTicket = authTicketTmp;
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			public void run() {
				try{
					String clubBagArrayXml = SalamaAppService.singleton().getDataService().getWebService()
					.doGet("http://ws.clubdata.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList(new String[]{"serviceType", "serviceMethod", "authTicket"}), 
							ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.ClubService", "searchUserClubBag", authTicket}));
					
					if(StringUtil.isNullOrEmpty(clubBagArrayXml)) {
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					} else {
						SalamaAppService.singleton().getDataService().postNotification(notification, clubBagArrayXml);
					}
				}  catch (Throwable e) {
					SSLog.e(LOG_TAG, "searchUserClubBag()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	/**
	 * Paging values are passed as decimal strings. For example, beginIndex 20 and pageSize 10 send
	 * "20" and "10" alongside the ticket.
	 */
	public void searchUserClubs(final int beginIndex, final int pageSize, final String notification) {
		String authTicketTmp = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()) {
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		final String authTicket = authTicketTmp;
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			public void run() {
				try{
					String clubArrayXml = SalamaAppService.singleton().getDataService().getWebService()
					.doGet("http://ws.clubdata.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList(new String[]{"serviceType", "serviceMethod", "beginIndex", "pageSize", "authTicket"}), 
							ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.ClubService", "searchUserClubs", String.valueOf(beginIndex), String.valueOf(pageSize), authTicket}));
					
					// The page receives either the club list XML or "", never null.
					if(StringUtil.isNullOrEmpty(clubArrayXml)) {
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					} else {
						SalamaAppService.singleton().getDataService().postNotification(notification, clubArrayXml);
					}
				}  catch (Throwable e) {
					SSLog.e(LOG_TAG, "searchUserClubs()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	/**
	 * Pushes the detail page with its service bound by UserClubViewService's simple class name.
	 * The id is handed over as the transition parameter named userClubId.
	 */
	public void gotoClubDetailView(final String userClubId) {
		getThisView().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				CommonWebViewController vc = new CommonWebViewController(UserClubViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("UserClub.title"));
				vc.setLocalPage("userClub.html");
				vc.setTransitionParam(userClubId, "userClubId");
				
				((CommonWebViewController)getThisView()).pushPageView(vc, true);
			}
		});
	}
	
	/**
	 * Calls the remote deleteUserClub method. The raw return code is posted unchanged, so the page
	 * must interpret it.
	 */
	public void deleteClub(final String userClubId, final String notification) {
		String authTicketTmp = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()) {
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		final String authTicket = authTicketTmp;
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			public void run() {
				try{
					String returnCode = SalamaAppService.singleton().getDataService().getWebService()
					.doGet("http://ws.clubdata.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList(new String[]{"serviceType", "serviceMethod", "authTicket", "userClubId"}), 
							ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.ClubService", "deleteUserClub", authTicket, userClubId}));
					
					SalamaAppService.singleton().getDataService().postNotification(notification, returnCode);
				}  catch (Throwable e) {
					// Failures are logged and answered with "", so the page can tell an exception
					// from any code the server returned.
					SSLog.e(LOG_TAG, "deleteClub()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
}
