/*
 * Drives the favourites list screen. On appearing it builds a back button on the UI thread that
 * finishes the whole activity, and it logs a show event. searchUserCollect and deleteUserCollect
 * read the auth ticket on the calling thread, call the golf web service on the shared query queue
 * and post the reply XML to the notification the page names, or an empty string on an empty reply
 * or any error. The goto methods push a detail page for a chosen course, range, coach or partner.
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

public class MyCollectViewService extends CommonViewService
{
	private static final String LOG_TAG = "MyCollectViewService";
	
	/**
	 * Back button made in viewDidAppear; it stays null until that UI-thread task has run.
	 */
	protected Button _left;
	
	@Override
	public void viewDidAppear()
	{
		super.viewDidAppear();
		
		getThisView().getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// 加navigation
		        _left = NavigationBarLayoutHelper.createLeftButton(getThisView().getActivity(), getThisView().getActivity().getResources().getDrawable(R.drawable.navi_back_2x));
		        _left.setOnClickListener(new View.OnClickListener()
		        {
		            @Override
		            public void onClick(View v)
		            {
		                // The back button ends the activity itself rather than popping one page.
		                getThisView().getActivity().finish();
		            }
		        });
		        
		        // _naviBarHelper comes from CommonViewService and places the button in this
		        // controller's title bar.
		        _naviBarHelper.setLeftView(((CommonWebViewController)getThisView()).getTitleBarLayout(), _left);
			}
		});
		
		MobclickAgent.onEvent(getThisView().getActivity(), "F_collectList_Show");
	}
	
	public void searchUserCollect(final int beginIndex, final int pageSize, final String collectType, final String notification)
	{
		final String authTicket;
		// Without a live login the request still goes out, with an empty ticket.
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
				try
				{
					// The numbers are sent as text, so beginIndex 20 with pageSize 10 goes out as
					// "20" and "10"; which rows that covers is decided by the server.
					String collectArrayXml = SalamaAppService.singleton().getDataService().getWebService()
							.doGet("http://ws.appservice.example/golfWS/cloudDataService.do",
									ServiceSupportUtil.newList(new String[]{"serviceType", "serviceMethod", "beginIndex", "pageSize", "authTicket", "favoriteType"}),
									ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.UserFavoriteService", "searchUserFavorite", String.valueOf(beginIndex), String.valueOf(pageSize), authTicket, collectType}));
					
					if (StringUtil.isNullOrEmpty(collectArrayXml))
					{
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					}
					else
					{
						SalamaAppService.singleton().getDataService().postNotification(notification, collectArrayXml);
					}
				}
				catch (Throwable e)
				{
					// On any error the page still gets a notification carrying an empty string,
					// the same as for an empty reply.
					SSLog.e(LOG_TAG, "searchUserCollect()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	/**
	 * Removes one favourite, picked by dataId and collectType, and passes the server's reply
	 * through unchanged; the variable name matches the search method, but here it holds the delete
	 * result.
	 */
	public void deleteUserCollect(final String dataId, final String collectType, final String notification)
	{
		final String authTicket;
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
				try
				{
					String collectArrayXml = SalamaAppService.singleton().getDataService().getWebService()
							.doGet("http://ws.appservice.example/golfWS/cloudDataService.do",
									ServiceSupportUtil.newList(new String[]{"serviceType", "serviceMethod", "authTicket", "favoriteType", "dataId"}),
									ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.UserFavoriteService", "deleteFavorite", authTicket, collectType, dataId}));
					
					if (StringUtil.isNullOrEmpty(collectArrayXml))
					{
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					}
					else
					{
						SalamaAppService.singleton().getDataService().postNotification(notification, collectArrayXml);
					}
				}
				catch (Throwable e)
				{
					SSLog.e(LOG_TAG, "deleteUserCollect()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	/**
	 * Each goto method builds a new web view page on the UI thread with a class-named service, a
	 * localized title and a local HTML file, then hands the id over as a transition parameter.
	 */
	public void gotoCourseDetailView(final String courseId)
	{
		getThisView().getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				CommonWebViewController vc = new CommonWebViewController(CourseDetailViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("CourseDetail.title"));
				vc.setLocalPage("courseDetail.html");
				// setTransitionParam takes the value first and the parameter name second.
				vc.setTransitionParam(courseId, "courseId");
				
				((CommonWebViewController)getThisView()).pushPageView(vc, true);						
			}
		});
	}
	
	/**
	 * Same steps as gotoCourseDetailView, for a range; the id is passed as rangeId.
	 */
	public void gotoRangesDetailView(final String rangeId)
	{
		getThisView().getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				CommonWebViewController vc = new CommonWebViewController(RangesDetailViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("RangesDetail.title"));
				vc.setLocalPage("rangesDetail.html");
				vc.setTransitionParam(rangeId, "rangeId");
				
				((CommonWebViewController)getThisView()).pushPageView(vc, true);
			}
		});
	}
	
	/**
	 * As above, for a coach; the id is passed as coachId.
	 */
	public void gotoCoachDetailView(final String coachId)
	{
		getThisView().getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				CommonWebViewController vc = new CommonWebViewController(CoachDetailViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("CoachDetail.title"));
				vc.setLocalPage("coachDetail.html");
				vc.setTransitionParam(coachId, "coachId");
				
				((CommonWebViewController)getThisView()).pushPageView(vc, true);
			}
		});
	}
	
	/**
	 * As above, for a partner, opening the screen that PartnerDetailViewService serves.
	 */
	public void gotoPartnerDetailView(final String partnerId)
	{
		getThisView().getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				CommonWebViewController vc = new CommonWebViewController(PartnerDetailViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("PartnerDetail.title"));
				vc.setLocalPage("partnerDetail.html");
				vc.setTransitionParam(partnerId, "partnerId");
				
				((CommonWebViewController)getThisView()).pushPageView(vc, true);
			}
		});
	}
}
