/*
 * Serves the partner detail screen. searchPartnerDetail, searchComment and addFavorite each run
 * one GET against the golf web service on the shared query queue. Each posts the reply to the
 * notification the page names, or an empty string on an empty reply or an error. The goto methods,
 * run on the UI thread, push a full-screen picture view, an order form or a comment list on top of
 * this controller.
 */
package com.fenlaren.mastergolf.ViewService;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.ImageViewController;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.service.PartnerPicService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

public class PartnerDetailViewService extends CommonViewService
{
	private static final String LOG_TAG = "PartnerDetailViewService";
	
	/**
	 * Logs a show event after the base class's own appear handling.
	 */
	@Override
	public void viewDidAppear()
	{
		super.viewDidAppear();
		MobclickAgent.onEvent(getThisView().getActivity(), "F_partnerDetail_Show");
	}
	
	public void searchPartnerDetail(final String partnerId, final String notification)
	{
		final String authTicket;
		// The ticket is read on the caller's thread before queueing; an expired login sends an
		// empty one.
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
					// The variable name says coach, but the request asks PartnerService for the
					// partner's details.
					String coachDetailXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.appservice.example/golfWS/cloudDataService.do",
							ServiceSupportUtil.newList(new String[]{"serviceType", "serviceMethod", "authTicket", "partnerId"}),
							ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.PartnerService", "searchPartnerDetail", authTicket, partnerId}));
					
					if (StringUtil.isNullOrEmpty(coachDetailXml))
					{
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					}
					else
					{
						SalamaAppService.singleton().getDataService().postNotification(notification, coachDetailXml);
					}
				}
				catch (Throwable e)
				{
					SSLog.e(LOG_TAG, "searchPartnerDetail()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	/**
	 * Comments are read without an auth ticket, unlike the other two requests; beginIndex and
	 * pageSize go out as text, so 0 and 10 are sent as "0" and "10".
	 */
	public void searchComment(final String partnerId, final int beginIndex, final int pageSize, final String notification)
	{
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					String commentListXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.appservice.example/golfWS/cloudDataService.do",
							ServiceSupportUtil.newList(new String[]{"serviceType", "serviceMethod", "partnerId", "beginIndex", "pageSize"}),
							ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.PartnerService", "searchPartnerComment", partnerId, String.valueOf(beginIndex), String.valueOf(pageSize)}));
					
					// An empty reply and a failed call both post an empty string, so the page
					// cannot tell them apart.
					if (StringUtil.isNullOrEmpty(commentListXml))
					{
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					}
					else
					{
						SalamaAppService.singleton().getDataService().postNotification(notification, commentListXml);
					}
				}
				catch (Throwable e)
				{
					SSLog.e(LOG_TAG, "searchComment()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	/**
	 * Calls doFavorite with a fixed favourite type of "4" and the partner id as dataId;
	 * MyCollectViewService calls the same service with a type chosen by the caller.
	 */
	public void addFavorite(final String partnerId, final String notification)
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
					String returnValue = SalamaAppService.singleton().getDataService().getWebService().doGet(
							"http://ws.appservice.example/golfWS/cloudDataService.do",
							ServiceSupportUtil.newList(new String[]{"serviceType", "serviceMethod", "authTicket", "favoriteType", "dataId"}),
							ServiceSupportUtil.newList(new String[]{"com.being.golf.ws.service.UserFavoriteService", "doFavorite", authTicket, "4", partnerId}));
					
					// Only a non-empty reply can reach the CancelCollects check below.
					if (StringUtil.isNullOrEmpty(returnValue))
					{
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					}
					else
					{
						// The reply goes to the page first, before any extra notification.
						SalamaAppService.singleton().getDataService().postNotification(notification, returnValue);

                        // When the reply is exactly "1", a second notification, CancelCollects, is
                        // posted with null data for any other listeners.
                        if (returnValue.equals("1"))
                        {
                            SalamaAppService.singleton().getDataService().postNotification("CancelCollects", null);
                        }
					}
				}
				catch (Throwable e)
				{
					SSLog.e(LOG_TAG, "addFavorite()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
	}
	
	
	/**
	 * Opens an ImageViewController on the file that PartnerPicService maps to the given picture
	 * id.
	 */
	public void gotoPicFullScreen(final String tagPicId)
	{
		getThisView().getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ImageViewController iv = new ImageViewController();
				iv.setPicPath(PartnerPicService.singleton().getPictureFilePathByPictureId(tagPicId));
				((CommonWebViewController)getThisView()).pushPageView(iv, true);
			}
		});
	}
	
	/**
	 * Opens an empty order form: the given id goes out under the name coachId, orderId is set to
	 * an empty string and orderType to "1".
	 */
	public void gotoAddOrderView(final String coachId)
	{
		getThisView().getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				CommonWebViewController vc = new CommonWebViewController(UserOrderAddViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("UserOrderAdd.title"));
				vc.setLocalPage("userOrderAdd.html");
				vc.setTransitionParam(coachId, "coachId");
				vc.setTransitionParam("", "orderId");
				vc.setTransitionParam("1", "orderType");
				((CommonWebViewController)getThisView()).pushPageView(vc, true);
			}
		});
	}
	
	/**
	 * Pushes the comment list page, passing the given id under the name coachId, the same name
	 * gotoAddOrderView uses.
	 */
	public void gotoUserCommentListView(final String coachId)
	{
		getThisView().getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				CommonWebViewController vc = new CommonWebViewController(UserCommentListViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("UserCommentList.title"));
				vc.setLocalPage("userCommentList.html");
				vc.setTransitionParam(coachId, "coachId");
				
				((CommonWebViewController)getThisView()).pushPageView(vc, true);
			}
		});
	}
}
