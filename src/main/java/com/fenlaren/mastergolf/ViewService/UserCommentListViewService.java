/*
 * Backs the user comment list screen. When the view appears, it logs a show event to analytics. On
 * request, it fetches one page of a coach's comments on the shared query-web-service queue. The
 * raw reply goes back through a notification whose name the caller supplies, and an empty string
 * stands for both no data and failure.
 */
package com.fenlaren.mastergolf.ViewService;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.umeng.analytics.MobclickAgent;

public class UserCommentListViewService extends CommonViewService {

	private static final String LOG_TAG = "UserCommentListViewService";

	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		MobclickAgent.onEvent(getThisView().getActivity(), "F_userCommentList_Show");
	}
	
	/**
	 * 查找用户评论列表
	 * @param coachId
	 * @param beginIndex
	 * @param pageSize
	 * @param notification
	 */
	public void searchUserComment(final String coachId,final int beginIndex,final int pageSize,final String notification){
		
		// Runs off the calling thread, and the result comes back only through postNotification,
		// never as a return value.
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(new Runnable() {
			
			@Override
			public void run() {
				
				try {
				
					String url = "http://ws.service.example/golfWS/cloudDataService.do";
					
					// Keys and values pair by position, so both arrays must keep the same length
					// and order. commentType is fixed at "0", and paging goes as decimal strings:
					// beginIndex 20 with pageSize 10 sends "20" and "10".
					String[] paraKeys = new String[]{"serviceType","serviceMethod","userId","commentType","beginIndex","pageSize"};
					
					String[] paraValues = new String[]{"com.being.golf.ws.service.CommentService","searchCommentList",coachId,"0",String.valueOf(beginIndex),String.valueOf(pageSize)};
					
					String commentArrayXml = SalamaAppService.singleton().getDataService().getWebService().doGet(url
							, ServiceSupportUtil.newList(paraKeys), ServiceSupportUtil.newList(paraValues));
					
					if(StringUtil.isNullOrEmpty(commentArrayXml)){
						
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
						
					}else{
						
						SalamaAppService.singleton().getDataService().postNotification(notification, commentArrayXml);
					}
					
				} catch (Throwable e) {
					// Any Throwable from building or sending the request is logged and reported as
					// an empty reply, the same value listeners get when no data comes back.
					SSLog.e(LOG_TAG, "searchUserComment()", e);
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}
			}
		});
		
	}

}
