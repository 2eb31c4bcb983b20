/*
 * Keeps golf scorecard data in step between local SQLite tables and a cloud web service. Each call
 * to doOnTimerEvent first takes the current competition id, then uploads unsent rows from four
 * local tables, then downloads score details and change records. An upload serializes the rows
 * whose uploadFlg is zero or below to XML and sends them; when the server answers "0", it raises
 * each row's uploadFlg by one so the row is not sent again. Downloads turn the server's XML into
 * lists that are kept in the public fields, written to local tables with uploadFlg set to 1, or
 * returned to the caller. The private _compitionId is shared between the timer step and the
 * download calls.
 */
package com.fenlaren.mastergolf.service;

import FenriRo.XmlDeserializer;
import FenriRo.XmlSerializer;

import com.fenlaren.mastergolf.MapView.MapCompetitionManager;
import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.data.Sync.SyncCard;
import com.fenlaren.mastergolf.data.Sync.SyncCardDetail;
import com.fenlaren.mastergolf.data.Sync.SyncCardModifyRecord;
import com.fenlaren.mastergolf.data.Sync.SyncCardModifyRecordDetail;
import com.fenlaren.mastergolf.data.Sync.SyncCompitionRecord;
import com.fenlaren.mastergolf.data.View.CardDetailData;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;

import java.util.ArrayList;
import java.util.List;

//获取需要上传到Cloud的Data
//将Data上传到Cloud
public class SyncCardDataService {
	private static final String LOG_TAG = "SyncCardDataService";
	
	/**
	 * Only the refresh name is posted by this class, from downloadTeamCardDetailData with the
	 * argument "0" after cardDetailDataList has been replaced.
	 */
	public static final String NOTIFICATION_NAME_SYNC_DATA_SERVICE_USER_CARD_DATA_REFRESH = "SyncCardDataService.refresh";
	public static final String NOTIFICATION_NAME_SYNC_DATA_SERVICE_USER_CARD_DATA_DIALOG = "SyncCardDataService.dialog";
	public static final String NOTIFICATION_NAME_SYNC_DATA_SERVICE_USER_CARD_DATA_ALERT = "SyncCardDataService.alert";
	
	public static final int MODIFY_RECORD_DETAIL_ACTION_WAITING_CONFIRM = 0;//SyncCardModifyRecordDetail状态：等待确认。
	public static final int MODIFY_RECORD_DETAIL_ACTION_AGREE = 1;//SyncCardModifyRecordDetail状态：确认。
	public static final int MODIFY_RECORD_DETAIL_ACTION_DISAGREE = 9;//SyncCardModifyRecordDetail状态：拒绝。
	
	/**
	 * Set only in doOnTimerEvent, and only when the current game has a competition; otherwise it
	 * keeps its previous value, which is null until a game is found, and that value is still sent
	 * to the server by the download calls.
	 */
	private String _compitionId;
	/**
	 * The three public lists are null until their first successful download and are then replaced
	 * whole on each later success, so readers always get the latest server answer.
	 */
	public List<SyncCardModifyRecord> cardModifyRecordDataList;
	public List<SyncCardModifyRecordDetail> cardModifyRecordDetailDataList;
	public List<CardDetailData> cardDetailDataList;
	
	private static SyncCardDataService _singleton = null;
	/**
	 * Created lazily on the first call and reused after that.
	 */
	public static SyncCardDataService singleton(){
		if(_singleton == null){
			_singleton = new SyncCardDataService();
		}
		return _singleton;
	}
	
	public SyncCardDataService(){
		
	}
	
	/**
	 * Runs one sync pass, with all uploads finishing before any download starts. If there is no
	 * logged-in user, calling getUserId on null throws, and the catch below logs it, so that tick
	 * does nothing.
	 */
	public void doOnTimerEvent(){
		try{
			// Both levels are checked so that a game without a competition leaves _compitionId
			// unchanged rather than throwing.
			if(MapCompetitionManager.singleton().getCurrentStartGameData() != null && MapCompetitionManager.singleton().getCurrentStartGameData().getCompition() != null){
				_compitionId = MapCompetitionManager.singleton().getCurrentStartGameData().getCompition().getCompitionId();
			}
			
			syncCloudCardData(LoginService.singleton().getCurrentLoginUser().getUserId());
			downloadCardData(LoginService.singleton().getCurrentLoginUser().getUserId());
		}catch(Throwable ex){
			SSLog.e(LOG_TAG, "", ex);
		}
	}
	
	//*****************************************************************************************************
	//读取本地未上传的数据，上传到Cloud
	private void syncCloudCardData(String userId){
		// Each of the four uploads has its own try/catch and its own database handle, so a failure
		// in one table does not stop the tables after it.
		cloudCardData(userId);
		cloudCardDetailData(userId);
		cloudCardModifyRecordDataList(userId);
		cloudCardModifyRecordDetailDataList(userId);
	}
	
	/**
	 * 从云服务器下载当前比赛的记分数据及更改记录。
	 */
	private void downloadCardData(String userId){
		DBDataUtil dbDataUtil = null;
		try{
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			// Runs in this order: the team score details for _compitionId, then this user's own
			// change records, then the teammates' change records. Each of these methods catches
			// its own errors, so a failure in an earlier call does not stop the later ones.
			downloadTeamCardDetailData(userId, _compitionId);
			
			//2.下载本人更改记录。
			downloadSelfCardModifyData(userId);
			
			//3.下载队友更改记录。
			downloadTeamCardModifyData(userId);
		}catch(Throwable ex){
			SSLog.e(LOG_TAG, "downloadCardData()", ex);
		}finally{
			if(dbDataUtil != null) dbDataUtil.close();
		}
	}
	
	/*
	 * 与card表相关的同步数据操作
	 * */
	private void cloudCardData(String userId){
		DBDataUtil dbDataUtil = null;
		try{
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			StringBuilder sql = new StringBuilder();
			sql.append(" select *  ");
			sql.append(" from SyncCard ");
			// Selects rows that are not yet uploaded. For example, a row with uploadFlg 0 becomes
			// 1 after a successful upload and drops out of the next query, while a row at -1
			// becomes 0 and is picked up again on the next tick.
			sql.append(" where uploadFlg <= 0 ");
			
			List<SyncCard> dataList = dbDataUtil.getSqliteUtil().findDataList(sql.toString(), SyncCard.class);
			// findDataList may give null, and an empty table needs no request, so both cases skip
			// the call to the server.
			if(dataList != null && dataList.size() > 0){
				//转换为XML.。
				String dataXml = XmlSerializer.objectToString(dataList, ArrayList.class);
				//调用WebService将表SyncCard中未上传的数据上传给服务器
				String returnCode = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.scorecloud.example/cloudWS/cloudDataService.do", 
						ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "cardDataXml"),
						ServiceSupportUtil.newList("com.being.golf.ws.service.CardService", "updateCardList", LoginService.singleton().getCurrentLoginUser().getAuthTicket(), dataXml));
				// Any other answer, including null, leaves every flag as it was, so the same rows
				// are sent again on the next timer tick.
				if("0".equals(returnCode)){
					for(int i = 0; i < dataList.size(); i++){
						SyncCard data = dataList.get(i);
						// ObjCStringFormat replaces %@ with the card id, which goes inside single
						// quotes in the update statement.
						String sqlTmp = ObjCStringFormat.stringWithFormat("update SyncCard set uploadFlg = uploadFlg + 1 where cardId = '%@'", data.getCardId());
						dbDataUtil.getSqliteUtil().executeUpdate(sqlTmp);
					}
				}
			}
		}catch(Throwable ex){
			SSLog.e(LOG_TAG, "cloudCardData()", ex);
		}finally{
			if(dbDataUtil != null) dbDataUtil.close();
		}
	}
	
	private void cloudCardDetailData(String userId){
		DBDataUtil dbDataUtil = null;
		try{
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			StringBuilder sql = new StringBuilder();
			sql.append(" select *  ");
			sql.append(" from SyncCardDetail ");
			sql.append(" where uploadFlg <= 0 ");
			
			List<SyncCardDetail> detailDataList = dbDataUtil.getSqliteUtil().findDataList(sql.toString(), SyncCardDetail.class);
			// Follows the same select, send and flag steps as cloudCardData, but for score detail
			// rows keyed by cardDetailId. This upload uses doPost, while the other uploads use
			// doGet.
			if(detailDataList != null && detailDataList.size() > 0){
				//转换为XML.。
				String dataXml = XmlSerializer.objectToString(detailDataList, ArrayList.class);
				//调用WebService将表SyncCardDetail中未上传的数据上传给服务器
				String returnCode = SalamaAppService.singleton().getDataService().getWebService().doPost("http://ws.scorecloud.example/cloudWS/cloudDataService.do", 
						ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "cardDetailDataXml"),
						ServiceSupportUtil.newList("com.being.golf.ws.service.CardService", "updateCardDetailList", LoginService.singleton().getCurrentLoginUser().getAuthTicket(), dataXml));
				if("0".equals(returnCode)){
					for(int i = 0; i < detailDataList.size(); i++){
						SyncCardDetail detailData = detailDataList.get(i);
						String sqlTmp = ObjCStringFormat.stringWithFormat("update SyncCardDetail set uploadFlg = uploadFlg + 1 where cardDetailId = '%@'", detailData.getCardDetailId());
						dbDataUtil.getSqliteUtil().executeUpdate(sqlTmp);
					}
				}
			}
		}catch(Throwable ex){
			SSLog.e(LOG_TAG, "cloudCardDetailData()", ex);
		}finally{
			if(dbDataUtil != null) dbDataUtil.close();
		}
	}
	
	//与SyncCardModifyRecord表相关的同步操作。
	private void cloudCardModifyRecordDataList(String userId){
		DBDataUtil dbDataUtil = null;
		try{
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			StringBuilder sql = new StringBuilder();
			sql.append(" select * ");
			sql.append(" from SyncCardModifyRecord  ");
			// Of the change-record rows, only those whose state is '0' are sent.
			sql.append(" where state = '0' ");
			sql.append(" and uploadFlg <= 0 ");
			List<SyncCardModifyRecord> recordDataList = dbDataUtil.getSqliteUtil().findDataList(sql.toString(), SyncCardModifyRecord.class);
			if(recordDataList != null && recordDataList.size() > 0){
				//转换为XML.。
				String dataXml = XmlSerializer.objectToString(recordDataList, ArrayList.class);
				//调用WebService将表SyncCardModifyRecord中未上传的数据上传给服务器
				String returnCode = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.scorecloud.example/cloudWS/cloudDataService.do", 
						ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "cardModifyRecordDataXml"),
						ServiceSupportUtil.newList("com.being.golf.ws.service.CardService", "updateCardModifyRecordInfo", LoginService.singleton().getCurrentLoginUser().getAuthTicket(), dataXml));
				if("0".equals(returnCode)){
					for(int i = 0; i < recordDataList.size(); i++){
						SyncCardModifyRecord recordData = recordDataList.get(i);
						String sqlTmp = ObjCStringFormat.stringWithFormat("update SyncCardModifyRecord set uploadFlg = uploadFlg + 1 where recordId = '%@'", recordData.getRecordId());
						dbDataUtil.getSqliteUtil().executeUpdate(sqlTmp);
					}
				}
			}
		}catch(Throwable ex){
			SSLog.e(LOG_TAG, "cloudCardModifyRecordDataList()", ex);
		}finally{
			if(dbDataUtil != null) dbDataUtil.close();
		}
	}
	
	private void cloudCardModifyRecordDetailDataList(String userId){
		DBDataUtil dbDataUtil = null;
		try{
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			StringBuilder sql = new StringBuilder();
			sql.append(" select * ");
			sql.append(" from SyncCardModifyRecordDetail ");
			// Written as "where 1=1" so that every condition after it can start with "and". Unlike
			// the select above it, this one does not filter on state.
			sql.append(" where 1=1 ");
			sql.append(" and uploadFlg <= 0 ");
			List<SyncCardModifyRecordDetail> detailDataList = dbDataUtil.getSqliteUtil().findDataList(sql.toString(), SyncCardModifyRecordDetail.class);
			if(detailDataList != null && detailDataList.size() > 0){
				//转换为XML.。
				String dataXml = XmlSerializer.objectToString(detailDataList, ArrayList.class);
				//调用WebService将表SyncCardModifyRecordDetail中未上传的数据上传给服务器
				String returnCode = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.scorecloud.example/cloudWS/cloudDataService.do", 
						ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "cardModifyRecordDetailDataXml"),
						ServiceSupportUtil.newList("com.being.golf.ws.service.CardService", "updateCardModifyRecordDetailInfo", LoginService.singleton().getCurrentLoginUser().getAuthTicket(), dataXml));
				if("0".equals(returnCode)){
					for(int i = 0; i < detailDataList.size(); i++){
						SyncCardModifyRecordDetail recordDetailData = detailDataList.get(i);
						String sqlTmp = ObjCStringFormat.stringWithFormat("update SyncCardModifyRecordDetail set uploadFlg = uploadFlg + 1 where recordDetailId = '%@'", recordDetailData.getRecordDetailId());
						dbDataUtil.getSqliteUtil().executeUpdate(sqlTmp);
					}
				}
			}
		}catch(Throwable ex){
			SSLog.e(LOG_TAG, "cloudCardModifyRecordDataList()", ex);
		}finally{
			if(dbDataUtil != null) dbDataUtil.close();
		}
	}
	
	//获取本人需要确认的帐数修改信息。
	public List<SyncCardModifyRecordDetail> searchCardModifyRecordDetailDataListForConfirm(String userId){
		List<SyncCardModifyRecordDetail> dataList = null;
		DBDataUtil dbDataUtil = null;
		try{
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			//转义单引号，防止SQL注入
			String escapedUserId = (userId == null) ? null : userId.replace("'", "''");
			String whereStr = "";
			whereStr += ObjCStringFormat.stringWithFormat(" and playerId = '%@' ", escapedUserId);
			StringBuilder sql = new StringBuilder();
			sql.append(" select * ");
			sql.append(" from SyncCardModifyRecordDetail ");
			sql.append(" where 1=1 ");
			sql.append(whereStr);
			// Returns only this player's detail rows whose state is not '0' and that have not been
			// uploaded yet. On any exception the method returns null instead of an empty list.
			sql.append(" and state <> '0' ");
			sql.append(" and uploadFlg <= 0 ");
			dataList = dbDataUtil.getSqliteUtil().findDataList(sql.toString(), SyncCardModifyRecordDetail.class);
		}catch(Throwable ex){
			SSLog.e(LOG_TAG, "cloudCardModifyRecordDataList()", ex);
			dataList = null;
		}finally{
			if(dbDataUtil != null) dbDataUtil.close();
		}
		return dataList;
	}
	
	
	//在云服务器获取本人帐数修改信息。
	public void downloadSelfCardModifyData(String userId){
		DBDataUtil dbDataUtil = null;
		try{
			String returnCode = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.scorecloud.example/cloudWS/cloudDataService.do", 
					ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "userId"),
					ServiceSupportUtil.newList("com.being.golf.ws.service.CardService", "searchCardModifyRecordDetailInfoForConfirm", LoginService.singleton().getCurrentLoginUser().getAuthTicket(), userId));
			if(returnCode != null && returnCode.length() > 0){
				//更新本地数据库。
				List<SyncCardModifyRecordDetail> dataList = (List<SyncCardModifyRecordDetail>)XmlDeserializer.stringToObject(returnCode, ArrayList.class, MyApplication.singleton());
				dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
				for(int i = 0; i < dataList.size(); i++){
					SyncCardModifyRecordDetail recordDetailData = dataList.get(i);
					recordDetailData.setUploadFlg(1);
					dbDataUtil.insertOrUpdateDataByPK("SyncCardModifyRecordDetail", recordDetailData);
				}
			}
		}catch(Throwable ex){
			SSLog.e(LOG_TAG, "cloudCardModifyRecordDataList()", ex);
		}finally{
			if(dbDataUtil != null) dbDataUtil.close();
		}
	}
	
	//在云服务器获取队友帐数修改信息。
	public void downloadTeamCardModifyData(String userId){
		DBDataUtil dbDataUtil = null;
		try{
			//下载更改记录。
			String returnCode = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.scorecloud.example/cloudWS/cloudDataService.do", 
					ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "compitionId", "userId"),
					ServiceSupportUtil.newList("com.being.golf.ws.service.CardService", "searchCardModifyRecordInfo", LoginService.singleton().getCurrentLoginUser().getAuthTicket(), _compitionId, userId));
			if(returnCode != null && returnCode.length() > 0){
				//更新更改记录列表
				cardModifyRecordDataList = (List<SyncCardModifyRecord>)XmlDeserializer.stringToObject(returnCode, ArrayList.class, MyApplication.singleton());
				//下载更改记录明细。
				returnCode = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.scorecloud.example/cloudWS/cloudDataService.do", 
						ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "compitionId", "userId"),
						ServiceSupportUtil.newList("com.being.golf.ws.service.CardService", "searchCardModifyRecordDetailInfoForWaitingConfirm", LoginService.singleton().getCurrentLoginUser().getAuthTicket(), _compitionId, userId));
				if(returnCode != null && returnCode.length() > 0){
					//更新更改记录明细列表
					cardModifyRecordDetailDataList = (List<SyncCardModifyRecordDetail>)XmlDeserializer.stringToObject(returnCode, ArrayList.class, MyApplication.singleton());
					//更新本地数据库。
					dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
					// Details are stored before records. A row is inserted only when no local row
					// has the same primary key, so local rows, including edits that are not yet
					// uploaded, are never overwritten here.
					for(int i = 0; i < cardModifyRecordDetailDataList.size(); i++){
						SyncCardModifyRecordDetail recordDetailData = cardModifyRecordDetailDataList.get(i);
						SyncCardModifyRecordDetail recordDetailDataTmp = (SyncCardModifyRecordDetail)dbDataUtil.findDataByPK("SyncCardModifyRecordDetail", recordDetailData);
						if(recordDetailDataTmp == null){
							// Marking the row as uploaded keeps
							// cloudCardModifyRecordDetailDataList from sending data that came from
							// the server back to it.
							recordDetailData.setUploadFlg(1);
							dbDataUtil.insertOrUpdateDataByPK("SyncCardModifyRecordDetail", recordDetailData);
						}
					}
					for(int i = 0; i < cardModifyRecordDataList.size(); i++){
						SyncCardModifyRecord recordData = cardModifyRecordDataList.get(i);
						SyncCardModifyRecord recordDataTmp = (SyncCardModifyRecord)dbDataUtil.findDataByPK("SyncCardModifyRecord", recordData);
						if(recordDataTmp == null){
							recordData.setUploadFlg(1);
							dbDataUtil.insertOrUpdateDataByPK("SyncCardModifyRecord", recordData);
						}
					}
				}
			}
		}catch(Throwable ex){
			SSLog.e(LOG_TAG, "cloudCardModifyRecordDataList()", ex);
		}finally{
			if(dbDataUtil != null) dbDataUtil.close();
		}
	}
	
	/**
	 * Called from downloadCardData with _compitionId. The result is not stored locally; it
	 * replaces cardDetailDataList and posts the refresh notification. Nothing is posted when the
	 * answer is empty or the call fails.
	 */
	public void downloadTeamCardDetailData(String userId, String compitionId){
		try{
			String returnCode = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.scorecloud.example/cloudWS/cloudDataService.do", 
					ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "compitionId", "userId"),
					ServiceSupportUtil.newList("com.being.golf.ws.service.CardService", "searchCardDetailInfoHasPlayerId", LoginService.singleton().getCurrentLoginUser().getAuthTicket(), compitionId, userId));
			if(returnCode != null && returnCode.length() > 0){
				//更新cardDetailDataList
				cardDetailDataList = (List<CardDetailData>)XmlDeserializer.stringToObject(returnCode, ArrayList.class, MyApplication.singleton());
				SalamaAppService.singleton().getDataService().postNotification(SyncCardDataService.NOTIFICATION_NAME_SYNC_DATA_SERVICE_USER_CARD_DATA_REFRESH, "0");
			}
		}catch(Throwable ex){
			SSLog.e(LOG_TAG, "", ex);
		}
	}

	//获取比赛所有用户的记分记录。不做本地存储。
	public List<CardDetailData> downloadTeamCardDetailDataForAllPlayer(String userId, String compitionId){
		List<CardDetailData> cardDetailDataList = null;
		try{
			String returnCode = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.scorecloud.example/cloudWS/cloudDataService.do", 
					ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "compitionId", "userId"),
					ServiceSupportUtil.newList("com.being.golf.ws.service.CardService", "searchCardDetailInfoHasPlayerId", LoginService.singleton().getCurrentLoginUser().getAuthTicket(), compitionId, ""));
			if(returnCode != null && returnCode.length() > 0){
				cardDetailDataList = (List<CardDetailData>)XmlDeserializer.stringToObject(returnCode, ArrayList.class, MyApplication.singleton());
			}
		}catch(Throwable ex){
			SSLog.e(LOG_TAG, "", ex);
			cardDetailDataList = null;
		}
		return cardDetailDataList;
	}
	
	//获取比赛当前用户的记分记录。
	public List<SyncCardDetail> downloadTeamCardDetailDataForSelf(String userId, String compitionId){
		List<SyncCardDetail> cardDetailDataList = null;
		try{
			String returnCode = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.scorecloud.example/cloudWS/cloudDataService.do", 
					ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "compitionId"),
					ServiceSupportUtil.newList("com.being.golf.ws.service.CardService", "searchCardDetailInfoForSelf", LoginService.singleton().getCurrentLoginUser().getAuthTicket(), compitionId));
			if(returnCode != null && returnCode.length() > 0){
				cardDetailDataList = (List<SyncCardDetail>)XmlDeserializer.stringToObject(returnCode, ArrayList.class, MyApplication.singleton());
			}
		}catch(Throwable ex){
			SSLog.e(LOG_TAG, "", ex);
			cardDetailDataList = null;
		}
		return cardDetailDataList;
	}
	
	//获取比赛当前用户的参赛比赛记录。
	public List<SyncCard> downloadTeamCardDataForSelf(String compitionId){
		List<SyncCard> cardDataList = null;
		try{
			String returnCode = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.scorecloud.example/cloudWS/cloudDataService.do", 
					ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "compitionId"),
					ServiceSupportUtil.newList("com.being.golf.ws.service.CardService", "findCardDataForSelf", LoginService.singleton().getCurrentLoginUser().getAuthTicket(), compitionId));
			if(returnCode != null && returnCode.length() > 0){
				cardDataList = (List<SyncCard>)XmlDeserializer.stringToObject(returnCode, ArrayList.class, MyApplication.singleton());
			}
		}catch(Throwable ex){
			SSLog.e(LOG_TAG, "", ex);
			cardDataList = null;
		}
		return cardDataList;
	}
	
	//获取比赛当前用户的参赛记录记录。
	public List<SyncCompitionRecord> downloadCompitionRecordForSelf(String compitionId){
		List<SyncCompitionRecord> returnDataList = null;
		try{
			String returnCode = SalamaAppService.singleton().getDataService().getWebService().doGet("http://ws.scorecloud.example/cloudWS/cloudDataService.do", 
					ServiceSupportUtil.newList("serviceType", "serviceMethod", "authTicket", "compitionId"),
					ServiceSupportUtil.newList("com.being.golf.ws.service.CompitionService", "searchCompitionRecordInfoByCompitionId", LoginService.singleton().getCurrentLoginUser().getAuthTicket(), compitionId));
			if(returnCode != null && returnCode.length() > 0){
				returnDataList = (List<SyncCompitionRecord>)XmlDeserializer.stringToObject(returnCode, ArrayList.class, MyApplication.singleton());
			}
		}catch(Throwable ex){
			SSLog.e(LOG_TAG, "", ex);
			returnDataList = null;
		}
		return returnDataList;
	}
}
