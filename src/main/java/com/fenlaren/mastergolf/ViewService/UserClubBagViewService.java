/*
 * Backs the web page that shows the logged-in user's club bag. When the view appears, it puts a
 * back button on the navigation bar and records an analytics event. It also offers methods the
 * page calls to load the bag, open the club list and save display settings. Each remote method
 * reads the auth ticket on the caller's thread, runs a GET to the remote ClubService on the shared
 * query queue, and replies by posting the caller's notification name with the response text. When
 * the call throws, it posts an empty string instead.
 */
package com.fenlaren.mastergolf.ViewService;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.UserCenterActivity;
import com.fenlaren.mastergolf.UserTabBarViewController;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

public class UserClubBagViewService extends CommonViewService {

	private static final String LOG_TAG = "UserClubBagViewService";
	
	/**
	 * Back button rebuilt each time the view appears; the field always holds the one from the
	 * latest appearance.
	 */
	private Button _leftBtn;
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// Navigation bar views are built on the UI thread, so this setup is posted there. The
		// analytics event below runs right away on the calling thread and does not wait for it.
		getThisView().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				_leftBtn = NavigationBarLayoutHelper.createLeftButton(getThisView().getActivity(), getThisView().getActivity().getResources().getDrawable(R.drawable.navi_back_2x));
				_naviBarHelper.setLeftView(((CommonWebViewController)getThisView()).getTitleBarLayout(), _leftBtn);
				_leftBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A registration flag of "1" starts the user center before this activity
						// finishes, so back leads there; any other value just finishes and shows
						// whatever activity lies beneath.
						if("1".equals(UserTabBarViewController.singleton().getRegisterFlg())){
							Intent intent = new Intent();
							intent.setClass(getThisView().getActivity(), UserCenterActivity.class);
							getThisView().getActivity().startActivity(intent);
						}
						getThisView().getActivity().finish();
					}
				});
			}
		});
		MobclickAgent.onEvent(getThisView().getActivity(), "F_userClubBag_Show");
	}
	
	@Override
	public void viewDidLoad() {
		super.viewDidLoad();
	}
	
	public void searchUserClubBag(final String notification) {
		// Stays empty unless an unexpired login exists, so the request is still sent, with an
		// empty ticket. The ticket is read before queuing, so the background task uses the login
		// state at call time.
		String authTicketTmp = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()) {
			authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		// The anonymous Runnable can only capture a final local, hence this copy of the ticket.
		final String authTicket = authTicketTmp;
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			public void run() {
				try{
					String clubBagArrayXml = SalamaAppService.singleton().getDataService().getWebService()
					.doGet("http://ws.clubdata.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList(new String[]{"serviceType", "serviceMethod", "authTicket"}), 
							ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.ClubService", "searchUserClubBag", authTicket}));
					
					// Null and empty responses both become "", so the page gets one empty value
					// for "no data" and for failure alike.
					if(StringUtil.isNullOrEmpty(clubBagArrayXml)) {
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					} else {
						SalamaAppService.singleton().getDataService().postNotification(notification, clubBagArrayXml);
					}
				}  catch (Throwable e) {
					// Any Throwable is caught and answered with "", so the page's callback always
					// fires once per call.
					SSLog.e(LOG_TAG, "searchUserClubBag()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	public void gotoClubListView() {
		getThisView().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The new controller is named after UserClubListViewService's simple class name,
				// which binds that service to the pushed page.
				CommonWebViewController vc = new CommonWebViewController(UserClubListViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("UserClubList.title"));
				vc.setLocalPage("userClubList.html");
				((CommonWebViewController)getThisView()).pushPageView(vc, true);
			}
		});
	}
	
	/**
	 * Sends the unit as a decimal string and posts the raw return code to the caller's
	 * notification, whatever it is.
	 */
	public void updateDistanceUnit(final int diatanceUnit, final String notification) {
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
							ServiceSupportUtil.newList(new String[]{"serviceType", "serviceMethod", "authTicket", "distanceUnit"}), 
							ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.ClubService", "updateDistanceUnit", authTicket, String.valueOf(diatanceUnit)}));
					SalamaAppService.singleton().getDataService().postNotification(notification, returnCode);
					
					// Only a return code of "0" also broadcasts the integer unit under
					// scoringCal.updateDistanceUnit. For example, unit 1 with reply "0" posts both
					// notifications, while reply "1" posts only the caller's.
					if("0".equals(returnCode)) {
						SalamaAppService.singleton().getDataService().postNotification("scoringCal.updateDistanceUnit", diatanceUnit);
					}
				}  catch (Throwable e) {
					SSLog.e(LOG_TAG, "updateDistanceUnit()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	/**
	 * Same request-and-post pattern as the distance unit update, but it never sends a second
	 * broadcast.
	 */
	public void updateWindDirectDispFlg(final int windDirectDispFlg, final String notification) {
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
							ServiceSupportUtil.newList(new String[]{"serviceType", "serviceMethod", "authTicket", "windDirectDispFlg"}), 
							ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.ClubService", "updateWindDirectDispFlg", authTicket, String.valueOf(windDirectDispFlg)}));
					SalamaAppService.singleton().getDataService().postNotification(notification, returnCode);
				}  catch (Throwable e) {
					SSLog.e(LOG_TAG, "updateWindDirectDispFlg()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	/**
	 * Saves the card display flag as a decimal string; the raw return code, or "" on an exception,
	 * goes back on the caller's notification.
	 */
	public void updateCardDispFlg(final int cardDispFlg, final String notification) {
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
							ServiceSupportUtil.newList(new String[]{"serviceType", "serviceMethod", "authTicket", "cardDispFlg"}), 
							ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.ClubService", "updateCardDispFlg", authTicket, String.valueOf(cardDispFlg)}));
					SalamaAppService.singleton().getDataService().postNotification(notification, returnCode);
				}  catch (Throwable e) {
					SSLog.e(LOG_TAG, "updateCardDispFlg()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
}
