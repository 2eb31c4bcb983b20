/*
 * Backs the coach list page. viewDidAppear reads the rangeId transition parameter, then installs
 * on the UI thread a back button and, once, a skill button whose click calls into the page script.
 * searchCoach and searchOrderBulletinData queue web-service GETs on the data service's query queue
 * and post the reply XML, or an empty string, under the caller's notification name. searchCoach
 * also sends the stored _rangeId, so it depends on viewDidAppear having run. resetSkillInfo
 * relabels the skill button, and gotoCoachDetailView pushes the detail page handled by
 * CoachDetailViewService.
 */
package com.fenlaren.mastergolf.ViewService;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.data.DB.MyAppInfo;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.service.SaveMyAppInfoService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

/**
 * 教练列表“交互代码”！！！
 */
public class CoachListViewService  extends CommonViewService{

	/** 日志跟踪标签. */
	private static final String LOG_TAG = "CoachListViewService";
	
	/** 用户要查找的范围编号。 */
	private String _rangeId;
	
	/** 要实现的左侧按钮！！！ */
	private Button _leftBtn;
	
	/** 要实现的右侧按钮！！！ */
	private Button _rightBtn;
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		
		// A missing rangeId is turned into "" so the back button and searchCoach both see an empty
		// string rather than null.
		_rangeId = this.getThisView().getTransitionParamByName("rangeId");
		if(StringUtil.isNullOrEmpty(_rangeId)){
			_rangeId = "";
		}
		
		// 创建线程类
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				
				// 获取左侧按钮！
				Drawable imgR = getThisView().getActivity().getResources()
						.getDrawable(R.drawable.navi_back_2x);
				// The back button is recreated and reattached on every appearance, unlike the
				// skill button below.
				_leftBtn = NavigationBarLayoutHelper.createLeftButton(getThisView().getActivity()
						, imgR);
				// 设置左侧按钮！
				_naviBarHelper.setLeftView(((CommonWebViewController)getThisView()).getTitleBarLayout(), _leftBtn);
				// 为左侧按钮添加“事件”处理函数。
				_leftBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no range the whole activity finishes; with a range only this page
						// is popped.
						if(StringUtil.isNullOrEmpty(_rangeId)){
							getThisView().getActivity().finish();
						}
						else{
							getThisView().popSelf();
						}
						return;
					}
				});
				
				// The skill button is built only on the first appearance, so a label set through
				// resetSkillInfo survives later appearances.
				if(_rightBtn == null){
					// 创建右侧按钮
					_rightBtn = NavigationBarLayoutHelper.createRightButton(getThisView().getActivity()
							, SalamaAppService.singleton().getTextByKey("const.skillOptionAllName"));
					// 设置右侧按钮！
					_naviBarHelper.setRightView(((CommonWebViewController)getThisView()).getTitleBarLayout(), _rightBtn);
					// 为右侧按钮添加“事件”处理函数。
					_rightBtn.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Forwards the click to the page's script with no arguments.
							getThisView().callJavaScript("skillComboxCommon.naviSelectBtnClick", null);
							return;
						}
					});
				}
				
				return;
			}
			
		};
		
		// 让本功能运行在Android主线程之中。
		getThisView().getActivity().runOnUiThread(runnable);
		
		// 启用当前页面被展示的“统计”功能。
		MobclickAgent.onEvent(getThisView().getActivity(), "F_coachList_Show");
		return;
	}
	
	// function section.
	/**
	 * 教练搜索。
	 * @param beginIndex
	 * @param pageSize
	 * @param keyword
	 * @param skill
	 * @param notification 通知标示符。
	 */
	public void searchCoach(final int beginIndex, final int pageSize
			, final String keyword
			, final String skill
			, final String orderByStarFlag
			, final String orderByPriceFlag
			, final String notification){
		
		try{
			String cityNameTmp = "";
			// The city is the stored app info's extra2 value, or empty when there is no record.
			MyAppInfo appInfoData = SaveMyAppInfoService.singleton().findAppInfo();
			if(appInfoData != null){
				cityNameTmp = appInfoData.getExtra2();
			}
			final String cityName = cityNameTmp;
			// 获取用户的安全验证码之一的登录令牌。
			String authTicketTmp = "";
			// The ticket is captured on the calling thread, and an empty one is sent when no
			// unexpired user exists.
			if(LoginService.singleton().isCurrentLoginUserNotExpired()){
				authTicketTmp = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
			}
			final String authTicket = authTicketTmp;
			
			Runnable onRun = new Runnable(){
				public void run(){
					String returnXml = null;
					try{
						// _rangeId is read when the task runs on the queue, not when it is queued,
						// so it uses whatever viewDidAppear last stored. The numbers are sent as
						// decimal strings.
						returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.golfapp.example/golfWS/cloudDataService.do"
								, ServiceSupportUtil.newList("serviceType"
										, "serviceMethod"
										, "authTicket"
										, "beginIndex"
										, "pageSize"
										, "keyword"
										, "skill"
										, "orderByStarFlag"
										, "orderByPriceFlag"
										, "rangeId"
										, "cityName")
								, ServiceSupportUtil.newList("com.being.golf.ws.service.CoachService"
										, "searchCoachByCityName"
										, authTicket
										, Integer.toString(beginIndex)
										, Integer.toString(pageSize)
										, keyword
										, skill
										, orderByStarFlag
										, orderByPriceFlag
										, _rangeId
										, cityName));
						
					}catch(Throwable tr){
						SSLog.e(LOG_TAG, "searchCoach()", tr);
					}
					if(returnXml == null || returnXml.length() == 0){
						SalamaAppService.singleton().getDataService().postNotification(notification, "");
					}else{
						SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
					}
					
					return;
				}
			};
			SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(onRun);
		}catch(Throwable tr){
			// A failure before queueing is only logged, and in that case no notification is
			// posted.
			SSLog.e(LOG_TAG, "", tr);
		
		}
		return;
	}
	
	/**
	 * 查询订单公告信息。
	 * @param notification 通知标示符。
	 */
	public void searchOrderBulletinData(final String notification){
		
		Runnable onRun = new Runnable(){
			public void run(){

				String returnXml = null;
				try{
					// Takes no parameters beyond the service and method names.
					returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.golfapp.example/golfWS/cloudDataService.do"
							, ServiceSupportUtil.newList("serviceType", "serviceMethod")
							, ServiceSupportUtil.newList("com.being.golf.ws.service.UserOrderService", "searchOrderBulletinData"));
				}catch(Throwable e){
					SSLog.e(LOG_TAG, "searchOrderBulletinData()", e);
				}

				if(returnXml == null || returnXml.length() == 0){
					SalamaAppService.singleton().getDataService().postNotification(notification, "");
				}else{
					SalamaAppService.singleton().getDataService().postNotification(notification, returnXml);
				}

				return;
			}
		};
		SalamaAppService.singleton().getDataService().getQueueForQueryWebService().execute(onRun);
		
		return;
	}
	
	/**
	 * 重现技能选择信息。
	 * @param skillInfo
	 */
	public void resetSkillInfo(final String skillInfo){
		// 创建线程类
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// 显示选中的技能。
				_rightBtn.setText(skillInfo);
				return;
			}
		};
		
		// 让本功能运行在Android主线程之中。
		this.getThisView().getActivity().runOnUiThread(runnable);
		
		return;
	}
	
	/**
	 * 进入到教练详细信息页面中去。
	 */
	public void gotoCoachDetailView(final String coachId){
		// 创建线程类
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				
				// 创建CommonWebViewController对象！
				CommonWebViewController vc = new CommonWebViewController(CoachDetailViewService.class.getSimpleName());
				vc.setTitle(SalamaAppService.singleton().getTextByKey("CoachDetail.title"));
				vc.setLocalPage("coachDetail.html");
				// The detail page receives only the coach id; its service loads everything else
				// through its own searches.
				vc.setTransitionParam(coachId, "coachId");
						
				// 开始进入页面。
				((CommonWebViewController)getThisView()).pushPageView(vc
						, true);
				
				return;
			}
			
		};
		
		// 让本功能运行在Android主线程之中。
		getThisView().getActivity().runOnUiThread(runnable);
		
		return;
	}
	
}
