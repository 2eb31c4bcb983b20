/*
 * Backs a web page that edits or deletes one competition record. The page calls the public methods
 * with a notification name, and each method answers by posting data or a status string under that
 * name through the Salama data service. The record arrives as an XML transition parameter named
 * "record"; modify and delete deserialize it into a SyncCompitionRecord, change it, and hand it to
 * the delegate set by setDelegate. The club options come from the club list of the current game in
 * MapCompetitionManager. Each time the view appears, a done button is built whose click runs the
 * page's doModifyRecord script.
 */
package com.fenlaren.mastergolf.ViewService;

import FenriRo.XmlDeserializer;

import android.view.View;
import android.widget.Button;

import com.fenlaren.mastergolf.CommonView.CommonViewService;
import com.fenlaren.mastergolf.CommonView.NavigationBarLayoutHelper;
import com.fenlaren.mastergolf.MapView.MapCompetitionManager;
import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.data.DB.UserClub;
import com.fenlaren.mastergolf.data.Sync.SyncCompitionRecord;
import com.fenlaren.mastergolf.data.View.OptionData;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.CommonWebViewController;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class CompitionRecordInfoViewService extends CommonViewService {
	private static final String LOG_TAG = "CompitionRecordInfoViewService";
	/**
	 * Receives every modified or deleted record; while it is null, modify and delete post "1" and
	 * change nothing.
	 */
	private CompitionRecordInfoViewDelegate _delegate;
	private Button _rightBtn;
	
	public CompitionRecordInfoViewService() {
	}
	
	public void setDelegate(CompitionRecordInfoViewDelegate delegate) {
		_delegate = delegate;
	}
	
	@Override
	public void viewDidAppear() {
		super.viewDidAppear();
		// 记录自定义事件(友盟) 
		MobclickAgent.onEvent(getThisView().getActivity(), "F_compitionRecordInfo_Show");
		// Runs on every appearance, so a new done button replaces the previous one each time.
		buildRightButtonItem();
	}

	/**
	 * Each option's value is the user club id and its name is the full club name from
	 * MapCompetitionManager. A null or empty club list still posts an empty list, so the page
	 * always gets a reply.
	 */
	public void searchUserClub( String notification ) {
		List<UserClub> userClubList = MapCompetitionManager.singleton().getCurrentStartGameData().getUserClubList();
		List<OptionData> optionUserClubList = new ArrayList<OptionData>();
		if ( userClubList != null && userClubList.size() > 0 ) {
			for ( int i = 0; i < userClubList.size(); i++ ) {
				UserClub clubData = userClubList.get(i);
				OptionData option = new OptionData();
				option.setValue( clubData.getUserClubId() );
				option.setName(MapCompetitionManager.singleton().getClubFullNameInMatchByClubName( 
						clubData.getClubName(), 
						clubData.getClubDispName(), 
						clubData.getClubNumber(), 
						clubData.getClubLoft() ) );
				optionUserClubList.add( option );
			}
		}
		SalamaAppService.singleton().getDataService().postNotification( notification, 
				optionUserClubList );
	}
	
	/**
	 * Posts "0" after the delegate has the updated record, or "1" when no delegate is set.
	 */
	public void modifyCompitionRecordInfo( 
			String updateUserClubId,
			double distanceMeter, 
			double distanceYardage, 
			int endLocation, 
			int divergenceAngleDeg, 
			String notification ) {
		try {
			if ( _delegate != null ) {
				SyncCompitionRecord record = (SyncCompitionRecord)XmlDeserializer.stringToObject(
						getThisView().getTransitionParamByName("record"),
						SyncCompitionRecord.class,
						MyApplication.singleton() );
				record.setUserClubId(updateUserClubId);
				record.setEndLocation(endLocation);
				record.setDistanceMeter(distanceMeter);
				record.setDistanceYardage(distanceYardage);
				record.setDivergenceAngleDeg(divergenceAngleDeg);
				// Stays "" when no club in the current game has the chosen id; otherwise the first
				// match's display name is used.
				String clubDispName = "";
				List<UserClub> userClubList = MapCompetitionManager.singleton().getCurrentStartGameData().getUserClubList();
				for ( int i = 0; i < userClubList.size(); i++ ) {
					UserClub clubData = userClubList.get(i);
					if ( updateUserClubId.equals(clubData.getUserClubId()) ) {
						clubDispName = clubData.getClubDispName();
						break;
					}
				}
				record.setClubDispName(clubDispName);
				// The delegate gets the whole deserialized record, with the fields the page sent
				// overwritten and the other fields as they came in the transition parameter.
				_delegate.compititionRecordInfoViewDidModifyRecord(
						record );
				SalamaAppService.singleton().getDataService().postNotification( notification, 
						"0" );
			} else {
				SalamaAppService.singleton().getDataService().postNotification( notification, 
						"1" );
			}
		} catch (Throwable e) {
			// The catch only logs, so when deserializing or the delegate throws, the page receives
			// no notification at all.
			SSLog.e(LOG_TAG, "", e);
		}
	}
	
	public void deleteCompitionRecordInfo( String notification ) {
		try {
			if ( _delegate != null ) {
				SyncCompitionRecord record = (SyncCompitionRecord)XmlDeserializer.stringToObject(
						getThisView().getTransitionParamByName("record"),
						SyncCompitionRecord.class,
						MyApplication.singleton() );
				// 设置成0代表已经删除
				record.setCalFlg(0);
				// Deletion reuses the modify callback, and only the calFlg of 0 set above marks
				// the record as deleted.
				_delegate.compititionRecordInfoViewDidModifyRecord(
						record );
				SalamaAppService.singleton().getDataService().postNotification( notification, 
						"0" );
			} else {
				SalamaAppService.singleton().getDataService().postNotification( notification, 
						"1" );
			}
		} catch (Throwable e) {
			SSLog.e(LOG_TAG, "", e);
		}
	}
	
	public void popSelfView() {
		getThisView().popSelf();
	}
	
	/**
	 * Builds 181 options for -90 through 90. The value is the signed number, and the name puts 右
	 * before the magnitude of negatives and 左 before positives. For example, -15 gives value "-15"
	 * and name "右15", 15 gives "左15", and 0 stays "0".
	 */
	public void getLoftOptions( String notification ) {
		List<OptionData> optionLoftList = new ArrayList<OptionData>();
		for ( int i = -90; i <= 90; i++ ) {
			OptionData option = new OptionData();
			option.setValue( ObjCStringFormat.stringWithFormat("%d", i ) );
			if ( i == 0 ) {
				option.setName( ObjCStringFormat.stringWithFormat("%d", i ) );
			} else if ( i < 0 ) {
				option.setName( ObjCStringFormat.stringWithFormat("%@%d", "右", Math.abs(i) ) );
			} else if ( i > 0 ) {
				option.setName( ObjCStringFormat.stringWithFormat("%@%d", "左", Math.abs(i) ) );
			}
			optionLoftList.add( option );
		}
		SalamaAppService.singleton().getDataService().postNotification( notification, 
				optionLoftList );
	}
	
	/**
	 * The button is created on the UI thread because it adds a view to the title bar. Its click
	 * calls doModifyRecord with no arguments, leaving the page to call modifyCompitionRecordInfo
	 * with its values.
	 */
	private void buildRightButtonItem() {
		getThisView().getActivity().runOnUiThread(new Runnable() {
			public void run() {
				_rightBtn = NavigationBarLayoutHelper.createRightButton(getThisView().getActivity(), SalamaAppService.singleton().getTextByKey("title.btn.done"));
				_naviBarHelper.setRightView( 
						((CommonWebViewController)getThisView()).getTitleBarLayout(), 
						_rightBtn );
				_rightBtn.setOnClickListener( new View.OnClickListener() {
					@Override
					public void onClick(View corseView) {
						getThisView().callJavaScript("doModifyRecord", null );
					}
				});
				
			}
		});
	}
	
}
