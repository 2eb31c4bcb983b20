/*
 * Backs the single club add/edit page. Its "done" button runs the page's doAddClick script, which
 * starts the save. Page-called methods load the bag, load one club's detail, save a club and
 * delete a club. insertUserClub parses the page's XML into a UserClub on the caller's thread. It
 * then queues either an insert or an update, depending on whether the club id is empty. Like the
 * other methods, it answers on the caller's notification with the server reply, or "" on an
 * exception.
 */
package com.fenlaren.mastergolf.ViewService;

import FenriRo.XmlDeserializer;

import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.data.DB.UserClub;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

public class UserClubViewService extends CommonViewService {

	private static final String LOG_TAG = "UserClubViewService";
	
	/**
	 * Done button, recreated on each appearance.
	 */
	private Button _right;
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		getThisView().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// The label comes from the localized text key, so a text button is used here
				// instead of an icon.
				_right = NavigationBarLayoutHelper.createRightButton(getThisView().getActivity(), SalamaAppService.singleton().getTextByKey("title.btn.done"));
				_right.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Saving is driven by the page script: the click calls doAddClick with no
						// arguments, and the script decides what to submit.
						getThisView().callJavaScript("doAddClick", null);
					}
				});
				_naviBarHelper.setRightView(((CommonWebViewController)getThisView()).getTitleBarLayout(), _right);
			}
		});
		MobclickAgent.onEvent(getThisView().getActivity(), "F_userClub_Show");
	}
	
	@Override
	public void viewDidLoad() {
		super.viewDidLoad();
	}
	
	/**
	 * Same bag query as on the other pages, with an empty ticket when not logged in.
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
	 * Sends only the club id, with no auth ticket, and posts the detail XML or "" to the page.
	 */
	public void searchUserClubDetail(final String userClubId, final String notification) {
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			public void run() {
				try{
					String clubArrayXml = SalamaAppService.singleton().getDataService().getWebService()
					.doGet("http://ws.clubdata.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList(new String[]{"serviceType", "serviceMethod", "userClubId"}), 
							ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.ClubService", "searchUserClubDetail", userClubId}));
					
					if(StringUtil.isNullOrEmpty(clubArrayXml)) {
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					} else {
						SalamaAppService.singleton().getDataService().postNotification(notification, clubArrayXml);
					}
				}  catch (Throwable e) {
					SSLog.e(LOG_TAG, "searchUserClubDetail()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	public void insertUserClub(String dataXml, final String notification) {
		try{
			// Parsing happens before any queuing, so an input that fails to parse queues no
			// request at all.
			final UserClub data = (UserClub) XmlDeserializer.stringToObject(dataXml, UserClub.class);
			final String number;
			// A club number of "__" is sent as an empty clubNumber. For example, "__" becomes ""
			// and "7" stays "7".
			if(data.getClubNumber().equals("__")){
				number = "";
			}else{
				number = data.getClubNumber();
			}
			String authTicketTmp = "";
			if(LoginService.singleton().isCurrentLoginUserNotExpired()) {
				authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
			}
			final String authTicket = authTicketTmp;
			// An empty id queues insertUserClub without an id. Any other id queues updateUserClub,
			// which sends the same fields plus userClubId.
			if(data.getUserClubId().equals("")){
				SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
					public void run() {
						try{
							// Name, meter and yardage distances go through String.valueOf; loft
							// and the mapped number are sent as they are.
							String returnCode = SalamaAppService.singleton().getDataService().getWebService()
							.doGet("http://ws.clubdata.example/golfWS/cloudDataService.do", 
							ServiceSupportUtil.newList(new String[]{"serviceType", "serviceMethod", "authTicket", "clubName", "clubNumber" ,"clubLoft", "distanceMeter", "distanceYardage"}), 
							ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.ClubService", "insertUserClub", authTicket, String.valueOf(data.getClubName()),number, data.getClubLoft(), String.valueOf(data.getDistanceMeter()), String.valueOf(data.getDistanceYardage())}));
							SalamaAppService.singleton().getDataService().postNotification(notification, returnCode);
						}  catch (Throwable e) {
							SSLog.e(LOG_TAG, "insertUserClub()", e);
							SalamaAppService.singleton().getDataService().postNotification(notification, "");
						}
					}
				});
			}else{
				// Same fields as the insert, plus the club id as the record to change.
				SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
					public void run() {
						try{
							String returnCode = SalamaAppService.singleton().getDataService().getWebService()
							.doGet("http://ws.clubdata.example/golfWS/cloudDataService.do", 
									ServiceSupportUtil.newList(new String[]{"serviceType", "serviceMethod", "authTicket", "userClubId", "clubName", "clubNumber" ,"clubLoft", "distanceMeter", "distanceYardage"}), 
									ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.ClubService", "updateUserClub", authTicket, data.getUserClubId(), String.valueOf(data.getClubName()), number, data.getClubLoft(), String.valueOf(data.getDistanceMeter()), String.valueOf(data.getDistanceYardage())}));
							SalamaAppService.singleton().getDataService().postNotification(notification, returnCode);
						}  catch (Throwable e) {
							// Both branches log under the insertUserClub() label, so a logged
							// update failure carries the insert name.
							SSLog.e(LOG_TAG, "insertUserClub()", e);
							SalamaAppService.singleton().getDataService().postNotification(notification, "");
						}
					}
				});
			}
			
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "", e);
		}
	}
	
	/**
	 * Same remote delete as the list page's deleteClub; the return code is posted unchanged, or ""
	 * on an exception.
	 */
	public void deleteUserClub(final String userClubId, final String notification) {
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
					SSLog.e(LOG_TAG, "deleteUserClub()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
}
