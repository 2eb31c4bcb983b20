/*
 * Drives the golf map screen's scoring session from one shared instance that holds either preview
 * data or live competition data, chosen by a mode flag that every getCurrent… call checks. A
 * competition starts through initStartGameData, which loads each hole's counted shot records from
 * SQLite and creates score cards when the current player has none. A preview starts through
 * initStartGameDataForPreview and does no database work. During play, shot records stay in memory
 * newest-first with virtual map coordinates and are written back through copies converted to
 * map-image coordinates. Remote calls fetch the start data and push competition state changes.
 */
package com.fenlaren.mastergolf.MapView;

import FenriRo.Base.XmlParseException;
import FenriRo.XmlDeserializer;

import com.fenlaren.mastergolf.MapView.data.MapCompetitionGameStateData;
import com.fenlaren.mastergolf.MapView.data.MapCompetitionStartGameData;
import com.fenlaren.mastergolf.MapView.math.CoordinateSystemTransformService;
import com.fenlaren.mastergolf.MapView.util.LocatingMapParamUtil;
import com.fenlaren.mastergolf.data.DB.Compition;
import com.fenlaren.mastergolf.data.DB.CompitionPlayer;
import com.fenlaren.mastergolf.data.DB.Course;
import com.fenlaren.mastergolf.data.DB.Fairway;
import com.fenlaren.mastergolf.data.DB.UserClub;
import com.fenlaren.mastergolf.data.DB.UserClubBag;
import com.fenlaren.mastergolf.data.Sync.SyncCard;
import com.fenlaren.mastergolf.data.Sync.SyncCardDetail;
import com.fenlaren.mastergolf.data.Sync.SyncCompitionRecord;
import com.fenlaren.mastergolf.data.Sync.SyncValidCompitionAppPointTaskRecord;
import com.fenlaren.mastergolf.service.CommonOptionListService;
import com.fenlaren.mastergolf.service.GeoLocationService;
import com.fenlaren.mastergolf.service.LoginService;
import com.fenlaren.mastergolf.util.MyStringUtil;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.datacore.SqliteUtilException;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.developer.SalamaApplication;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.cocos2d.types.CCPoint;

public class MapCompetitionManager {
	////////////////////////////////////////////////////////////////////////////////
	/// Singleton
	////////////////////////////////////////////////////////////////////////////////
	private static MapCompetitionManager _singleton = new MapCompetitionManager();
	private MapCompetitionManager(){
	}
	public static MapCompetitionManager singleton(){
		return _singleton;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	/// Const value
	////////////////////////////////////////////////////////////////////////////////
	public static final int MAP_SHOWING_MODE_PREVIEW = 0; // 预览模式
	public static final int MAP_SHOWING_MODE_COMPETITION = 1; // 比赛模式
	/**
	 * 当前地图显示模式，可能有HOLE信息显示和比赛时计分GPS显示两种模式
	 */
	private int _mapShowingMode = MAP_SHOWING_MODE_PREVIEW;
	public int getMapShowingMode(){
		return _mapShowingMode;
	}
	
	////////////////////////////////////////////////////////////////////////////////
	/// Data Holder
	////////////////////////////////////////////////////////////////////////////////
	// 启动比赛数据和当前状态
	private MapCompetitionStartGameData _startGameData = null;
	/**
	 * Filled by initGameStateData. It owns the per-hole record lists that later add and modify
	 * calls change in place.
	 */
	private MapCompetitionGameStateData _gameStateData = null;
	// Hole预览信息
	private MapCompetitionStartGameData _startGameDataForPreview = null;
	/**
	 * Preview state always starts at fairway index 0 and has no record lists loaded, so record
	 * lookups in preview mode find nothing.
	 */
	private MapCompetitionGameStateData _gameStateDataForPreview = null;
	
	public MapCompetitionStartGameData getCurrentStartGameData(){
		// Returns the preview holder unless the mode is competition. Before any init call both
		// fields are null, so callers that chain calls on the result fail.
		return (_mapShowingMode == MAP_SHOWING_MODE_PREVIEW) ? _startGameDataForPreview : _startGameData;
	}
	public MapCompetitionGameStateData getCurrentGameStateData(){
		return (_mapShowingMode == MAP_SHOWING_MODE_PREVIEW) ? _gameStateDataForPreview : _gameStateData;
	}
	
	/**
	 * The mode must be set before initGameStateData runs, because the new state's player id and
	 * later getCurrent… calls depend on the competition holders.
	 */
	public void initStartGameData(MapCompetitionStartGameData startGameData){
		_mapShowingMode = MAP_SHOWING_MODE_COMPETITION;
		_startGameData = startGameData;
		
		initGameStateData();
	}
	
	/**
	 * 初始化比赛状态数据
	 * 这里假设 _startGameData 已经设置好
	 */
	private void initGameStateData(){
		_gameStateData = new MapCompetitionGameStateData();
		
		_gameStateData.setPlayerId(LoginService.singleton().getCurrentLoginUser().getUserId());
		
		// Sum of every fairway's par. For pars 4, 3 and 5 it is 12, and it is written into each
		// newly created card.
		int totalParCount = 0;
		// 更新到第几个洞
		// 并载入比赛记录
		{
			Fairway tmpFairway;
			String mapKey;
			List<SyncCompitionRecord> tmpList;
			// Visits holes in list order. Each hole with at least one counted record overwrites
			// the index, so the state ends on the last such hole. With records on indices 0, 1 and
			// 2 the index becomes 2, which resumes play on the furthest hole.
			for(int i=0;i<_startGameData.getFairwayList().size();i++){
				tmpFairway = _startGameData.getFairwayList().get(i);
				totalParCount += tmpFairway.getPar(); // 累计总的Par
				tmpList = findCompetitionRecordListByCompitionId(_startGameData.getCompition().getCompitionId(), 
						 _gameStateData.getPlayerId(), 
						 tmpFairway.getFairwayId());
				if(tmpList.size() > 0){
					_gameStateData.setFairwayIndex(i);
				}
				// 保存该球洞的比赛记录列表
				mapKey = MapCompetitionGameStateData.createCompetitionRecordListMapKeyWithCompitionId(_startGameData.getCompition().getCompitionId(), _gameStateData.getPlayerId(), tmpFairway.getFairwayId());
				_gameStateData.getCompetitionRecordListMap().put(mapKey, tmpList);
			}
		}

		String [] handicapHolesArray = null;
		// 解析Handicap Hole
		if(_startGameData.getCompition().getHandicapHoles() != null){
			// The competition's handicap hole string is comma separated with 1-based hole numbers.
			// For example "3,7" later sets handicapArray indexes 2 and 6.
			handicapHolesArray = StringUtil.splitString(_startGameData.getCompition().getHandicapHoles(), ",");
		}
		
		// 查找当前用户的记分卡
		SyncCard curPlayerCard = findCardByCompitionId(_startGameData.getCompition().getCompitionId(), _gameStateData.getPlayerId());
		// Cards are created only when the current player has no card for this competition. If that
		// card exists, no cards are created for anyone, which prevents duplicates when play
		// resumes.
		if(curPlayerCard == null){
			// 新建记分卡和记分卡明细
			int []handicapArray = new int [18];
			
			// This one list is reused for every player. It is cleared before each build, and
			// insertSyncCard runs before the next clear, so the details are never shared between
			// cards.
			List<SyncCardDetail> cardDetailList = new ArrayList<SyncCardDetail>();
			CompitionPlayer tmpCompitionPlayer;
			SyncCard tmpSyncCard;
			Fairway tmpFairway;
			SyncCardDetail tmpSyncCardDetail;
			for(int i=0;i<_startGameData.getCompitionPlayerList().size();i++){
				tmpCompitionPlayer = _startGameData.getCompitionPlayerList().get(i);
				// 类型0的选手只为当前用户建卡，类型1的选手只在当前用户是比赛创建者时建卡
				if(tmpCompitionPlayer.getPlayerType() == 0
						&& !tmpCompitionPlayer.getPlayerId().equals(_gameStateData.getPlayerId())
					|| tmpCompitionPlayer.getPlayerType() == 1
						&& !_gameStateData.getPlayerId().equals(_startGameData.getCompition().getCreateUserId())
						)continue;
				tmpSyncCard = new SyncCard();
				// Each card and each detail row gets its own id from the app service, so none of
				// the generated ids are reused.
				tmpSyncCard.setCardId(SalamaAppService.singleton().generateNewDataId());
				tmpSyncCard.setCompitionId(_startGameData.getCompition().getCompitionId());
				tmpSyncCard.setPlayerId(tmpCompitionPlayer.getPlayerId());
				tmpSyncCard.setPlayerType(tmpCompitionPlayer.getPlayerType());
				tmpSyncCard.setCompitionMode(tmpCompitionPlayer.getCompitionMode());
				tmpSyncCard.setCourseId(_startGameData.getCourse().getCourseId());
				tmpSyncCard.setTotalParCount(totalParCount);
				tmpSyncCard.setFirstSetId(_startGameData.getCompition().getFirstSetId());
				tmpSyncCard.setSecondSetId(_startGameData.getCompition().getSecondSetId());
				tmpSyncCard.setBeginDate(System.currentTimeMillis());
				tmpSyncCard.setCompitionType(_startGameData.getCompition().getCompitionType());
				tmpSyncCard.setCreateUserId(_gameStateData.getPlayerId());
				// Set from the begin date so a new card's update time equals its creation time.
				tmpSyncCard.setUpdateTime(tmpSyncCard.getBeginDate());
				
				// 对将要生成的数据进行处理
				clearArray(handicapArray);
				if(handicapHolesArray != null){
					// 不为空，设置好 handicapArray
					String handicapStrVal; 
					for(int j=0;j<handicapHolesArray.length;j++){
						handicapStrVal = handicapHolesArray[j];
						// Empty tokens, such as the one in "3,,7", are skipped so that parseInt
						// never receives an empty string.
						if(handicapStrVal.length() <= 0)continue;
						handicapArray[ Integer.parseInt(handicapStrVal) - 1] = 1;
					}
				}
				
				// 生成记分卡明细数据
				cardDetailList.clear();
				for(int j=0;j<_startGameData.getFairwayList().size();j++){
					tmpFairway = _startGameData.getFairwayList().get(j);
					tmpSyncCardDetail = new SyncCardDetail();
					tmpSyncCardDetail.setCardDetailId(SalamaAppService.singleton().generateNewDataId());
					tmpSyncCardDetail.setCardId(tmpSyncCard.getCardId());
					tmpSyncCardDetail.setFairwayId(tmpFairway.getFairwayId());
					tmpSyncCardDetail.setPar(tmpFairway.getPar());
					// Sort numbers are 1-based and follow the fairway list order. The handicap
					// flag at index j belongs to the hole at that same position.
					tmpSyncCardDetail.setSortNum(j+1);
					tmpSyncCardDetail.setHandicapFlg(handicapArray[j]);
					tmpSyncCardDetail.setUpdateTime(System.currentTimeMillis());
					
					cardDetailList.add(tmpSyncCardDetail);
				}
				
				
				// 插入数据
				insertSyncCard(tmpSyncCard, cardDetailList);
			}
		}
	}

	/**
	 * 初始化预览模式的比赛数据
	 * @param startGameDataForPreview
	 */
	public void initStartGameDataForPreview(MapCompetitionStartGameData startGameDataForPreview){
		// Only the preview holders are replaced. The competition holders stay as they were, so the
		// competition view comes back unchanged on a later initStartGameData.
		_mapShowingMode = MAP_SHOWING_MODE_PREVIEW;
		
		_startGameDataForPreview = null;
		_startGameDataForPreview = startGameDataForPreview;
		_gameStateDataForPreview = null;
		_gameStateDataForPreview = new MapCompetitionGameStateData();
		// 直接用第一个球洞预览
		_gameStateDataForPreview.setFairwayIndex(0);
		_gameStateDataForPreview.setPlayerId(LoginService.singleton().getCurrentLoginUser().getUserId());
	}
	
	
	////////////////////////////////////////////////////////////////////////////////
	/// 球场游戏逻辑处理方法
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * 根据比赛记录号选择球杆，目前直接按位置和距离选择
	 * @param competitionRecordNum
	 * @param curDeadLocationType
	 * @param distanceMeter
	 * @return
	 */
	public UserClub chooseUserClubByCompetitionRecordNum(int competitionRecordNum, int curDeadLocationType, double distanceMeter){
		// Delegates directly, so the record number has no effect on which club is chosen.
		return chooseUserClubWhenLocationChanged(curDeadLocationType, distanceMeter);
	}
	/**
	 * 根据当前位置类型和距离选择球杆
	 * @param curDeadLocationType
	 * @param distanceMeter
	 * @return
	 */
	public UserClub chooseUserClubWhenLocationChanged(int curDeadLocationType, double distanceMeter){
		// Walks the current club list in order and keeps the last eligible club whose distance
		// still reaches the target. With eligible clubs of 230, 200, 180 and 150 m and a target of
		// 190 m, it returns 200. A target of 250 m returns 230, the first eligible club. A target
		// of 100 m returns 150. An empty or fully skipped list returns null.
		UserClub prevClub = null;
		UserClub tempClub;
		MapCompetitionStartGameData curStartGameData = getCurrentStartGameData();
		for(int i=0;i<curStartGameData.getUserClubList().size();i++){
			tempClub = curStartGameData.getUserClubList().get(i);
			// 根据现场位置决定跳过一些球杆
			if(curDeadLocationType == 5){
				// 不跳过任何球杆
			}else{
				// Location types 2 and 3 exclude club names 0, 1, 2, 7 and 8.
				if(curDeadLocationType == 2
					|| curDeadLocationType == 3
					){
					if(tempClub.getClubName() == 0
						|| tempClub.getClubName() == 1 
						|| tempClub.getClubName() == 2 
						|| tempClub.getClubName() == 7
						|| tempClub.getClubName() == 8){
						// 给定跳过的球杆
						continue;
					}
				}else{
					// Location type 0 excludes only the club with name 0 and number "1". Every
					// other location type excludes all clubs with name 0.
					if(curDeadLocationType == 0){
						// 只跳过1号的0类球杆
						if(tempClub.getClubName() == 0 && "1".equals(tempClub.getClubNumber())){
							continue;
						}
					}else{
						if(tempClub.getClubName() == 0){
							continue;
						}
					}
				}
			}
			// The first eligible club shorter than the target ends the search. If no eligible club
			// came before it, that club itself is returned, so a result always exists when at
			// least one club is eligible.
			if(distanceMeter > tempClub.getDistanceMeter()){
				if(prevClub == null){
					prevClub = tempClub;
				}
				break;
			}
			prevClub = tempClub;
		}
		return prevClub;
	}
	
	
	////////////////////////////////////////////////////////////////////////////////
	/// 中间方法
	////////////////////////////////////////////////////////////////////////////////
	// 转义SQL字符串中的单引号
	private static String escapeSql(String value){
		// Doubles each single quote so that values can sit inside the quoted SQL literals built
		// below. For example, "a'b" becomes "a''b". A null value stays null.
		return (value == null) ? null : value.replace("'", "''");
	}
	
	// 读取一个球洞的所有对应比赛记录列表，只获取计入记分卡的
	private static List<SyncCompitionRecord> findCompetitionRecordListByCompitionId(String compitionId, String playerId, String fairwayId){
		DBDataUtil dbDataUtil = null;
		List<SyncCompitionRecord> dataList = new ArrayList<SyncCompitionRecord>();
		try{
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			String sql = ObjCStringFormat.stringWithFormat("select * from %@ where compitionId = '%@' and playerId = '%@' and fairwayId = '%@' and calFlg = 1 order by %@ desc ", 
					"SyncCompitionRecord", 
					escapeSql(compitionId), 
					escapeSql(playerId), 
					escapeSql(fairwayId),
					"recordNum");
			dataList = (List<SyncCompitionRecord>)dbDataUtil.getSqliteUtil().findDataList(sql, SyncCompitionRecord.class);
			// 转换成虚拟坐标
			SyncCompitionRecord tmpData;
			for(int i=0;i<dataList.size();i++){
				tmpData = dataList.get(i);
				// Every record except the newest gets an end location name, and the newest one
				// also gets it when its end location is 4.
				if(i > 0 || tmpData.getEndLocation() == 4){
					// 除第一条记录外，或终点位置为4时，设置终点位置名称
					tmpData.setEndLocationName(getLocationNameByLocation(tmpData.getEndLocation()));
				}
				// The stored values are map-image coordinates. They are converted here to virtual
				// coordinates, and those values are kept in memory. Writes go through
				// updateCompitionRecord or insertCompitionRecord, which convert back.
				tmpData.setStartX( LocatingMapParamUtil.xInVirtualFromStandardMapImage( tmpData.getStartX() ) );
				tmpData.setStartY( LocatingMapParamUtil.xInVirtualFromStandardMapImage( tmpData.getStartY() ) );
				tmpData.setEndX( LocatingMapParamUtil.xInVirtualFromStandardMapImage( tmpData.getEndX() ) );
				tmpData.setEndY( LocatingMapParamUtil.xInVirtualFromStandardMapImage( tmpData.getEndY() ) );
			}
		}catch (Exception ex) {
			SSLog.e("MapCompetitionManager", "findCompetitionRecordListByCompitionId()", ex);
			dataList = new ArrayList<SyncCompitionRecord>();
		}finally{
			// Close errors are swallowed, including the null case when creating the util failed,
			// so the list chosen above is still returned.
			try{dbDataUtil.close();}catch(Exception ex){}
		}
		return dataList;
	}
	
	/**
	 * 输入新的SyncCompitionRecord，判断是否存在
	 * @param compitionRecord
	 */
	public void writeCompetitionRecord(SyncCompitionRecord compitionRecord){
		DBDataUtil dbDataUtil = null;
		try{
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			SyncCompitionRecord oldRecord = 
				(SyncCompitionRecord)dbDataUtil.findDataByPK("SyncCompitionRecord", compitionRecord);
			if(oldRecord == null){
				// 不存在
				dbDataUtil.insertData("SyncCompitionRecord", compitionRecord);
			}else{
				// 存在，需要修改内容
				compitionRecord.setUploadFlg( oldRecord.getUploadFlg() - 1);
				dbDataUtil.updateDataByPK("SyncCompitionRecord", compitionRecord);
			}
		}catch (Exception ex) {
			SSLog.e("MapCompetitionManager", "insertSyncCard()", ex);
		}finally{
			try{dbDataUtil.close();}catch(Exception ex){}
		}
	}
	
	/**
	 * 根据球杆名称和球杆类型，获取球杆图片
	 * @param clubName
	 * @param clubNumber
	 * @return
	 */
	public String getClubPictureId(int clubName, String clubNumber){
		// Club name 0 with number "1" uses clubtypepicture9.png. Name 8 has no picture and returns
		// null. Any other name n gives "clubtypepicture" + n + ".png", so name 3 gives
		// clubtypepicture3.png.
		if(clubName == 0
		   && "1".equals(clubNumber)){
			return "clubtypepicture9.png";
		}
		return (8 == clubName)?null:("clubtypepicture" + clubName + ".png");
	}
	
	// 读取记分卡
	private static SyncCard findCardByCompitionId(String compitionId, String userId){
		DBDataUtil dbDataUtil = null;
		SyncCard data = null;
		try{
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			String sql = ObjCStringFormat.stringWithFormat("select * from %@ where compitionId = '%@' and playerId='%@' ", 
					"SyncCard", 
					escapeSql(compitionId),
					escapeSql(userId)
					);
			data = (SyncCard)dbDataUtil.getSqliteUtil().findData(sql, SyncCard.class);
		}catch (Exception ex) {
			SSLog.e("MapCompetitionManager", "findCardByCompitionId()", ex);
		}finally{
			try{dbDataUtil.close();}catch(Exception ex){}
		}
		return data;
	}
	
	/**
	 * 插入新的记分卡
	 * @param card
	 * @param cardDetailList
	 */
	private static void insertSyncCard(SyncCard card, List<SyncCardDetail> cardDetailList){
		DBDataUtil dbDataUtil = null;
			try{
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			dbDataUtil.insertData("SyncCard", card);
			for(int i=0;i<cardDetailList.size();i++){
				dbDataUtil.insertData("SyncCardDetail", cardDetailList.get(i));
			}
		}catch (Exception ex) {
			SSLog.e("MapCompetitionManager", "insertSyncCard()", ex);
		}finally{
			try{dbDataUtil.close();}catch(Exception ex){}
		}
	}
	
	
	////////////////////////////////////////////////////////////////////////////////
	/// 判断方法：判断当前游戏状态（GameStatus）
	////////////////////////////////////////////////////////////////////////////////
	
	/////////////////////////////////////////////
	/// 各种状态get方法 
	/////////////////////////////////////////////
	/**
	 * 获取当前球洞信息
	 */
	public Fairway getCurrentFairway(){
		// Uses the index from the state of the current mode. In preview mode it is always the
		// first fairway.
		return getCurrentStartGameData().getFairwayByIndex( getCurrentGameStateData().getFairwayIndex() );
	}
	
	/**
	 * 获取点位信息列表
	 * @return
	 */
	public List<SyncCompitionRecord> getCurrentCompitionRecordList(){
		// Returns the live list stored in the state map, so callers that change it also change the
		// session's in-memory records.
		List<SyncCompitionRecord> list = null;
		try{
			Fairway fairway = getCurrentFairway();
			String recordListMapKey = MapCompetitionGameStateData.createCompetitionRecordListMapKeyWithCompitionId(
					getCurrentStartGameData().getCompition().getCompitionId()
					, getCurrentGameStateData().getPlayerId()
					, fairway.getFairwayId());
			list = getCurrentGameStateData().getCompetitionRecordListMap().get( recordListMapKey );
		}catch(Throwable e){
			list = null;
		}
		return list;
	}
	/**
	 * 获取当前比赛记录个数
	 * @return
	 */
	public int getCurrentCompitionRecordListCount(){
		List<SyncCompitionRecord> list = getCurrentCompitionRecordList();
		// Treats a missing list the same as an empty one, so the count is 0 in both cases.
		return (list == null)? 0 : list.size();
	}
	
	/**
	 * 返回比赛记录列表中的第一条记录，如果没有返回null
	 * @return
	 */
	public SyncCompitionRecord getLastRecordInCurrentCompitionRecordList(){
		List<SyncCompitionRecord> recordList = getCurrentCompitionRecordList();
		// Despite its name, this returns the newest record, because the list is sorted by record
		// number descending and new records are inserted at index 0.
		return ( recordList == null || recordList.size() == 0 )?null:recordList.get(0);
	}
	
	
	////////////////////////////////////////////////////////////////////////////////
	/// 执行方法：执行某个命令(Execute)
	////////////////////////////////////////////////////////////////////////////////
	/**
	 * 添加新的比赛记录
	 * 注意：endRecordFlg为是否结束记录，如果为true表现为只添加上一条轨迹的结束点并不添加新的记录在表中；为false表示添加新的比赛记录
	 * @param endRecordFlg
	 * @param newStartX 起点X坐标
	 * @param newStartY 起点Y坐标
	 * @param newStartLocation 新创建挥杆的起点所在位置
	 * @param newTargetEndVirtualPosition 新创建挥杆的目标终点坐标
	 * @param newUserClubId 新创建的球杆id
	 * @param newClubDispName 新创建的球杆显示名
	 * @param prevDistanceMeter 上一个点挥杆并到达该点位的距离
	 * @param prevDistanceYardage 上一个点的显示单位距离
	 * @param prevDivergenceAngleDeg 上一条记录的偏离角度
	 */
	public void addNewCompitionRecordWithEndRecordFlg(boolean endRecordFlg, 
			double newStartX, double newStartY, 
			int newStartLocation, 
			CCPoint newTargetEndVirtualPosition, 
			String newUserClubId, String newClubDispName,
			double prevDistanceMeter, double prevDistanceYardage, int prevDivergenceAngleDeg){
		// The coordinates passed in are virtual map coordinates. They are kept in memory as given
		// and converted only on the copies that are written to the database.
		DBDataUtil dbDataUtil = null;
		try {
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			// 首先获取列表
			List<SyncCompitionRecord> recordList = getCurrentCompitionRecordList();
			SyncCompitionRecord lastRecord = null;
			// Closes the previous shot: the new start point becomes the end of the newest existing
			// record, together with the measured distance and angle. This runs even when
			// endRecordFlg is true.
			if(recordList.size() > 0){
				// 更新结束为当前获取的点位，并更新到 sqlLite 中
				lastRecord = recordList.get(0);
				lastRecord.setEndX( newStartX );
				lastRecord.setEndY( newStartY );
				lastRecord.setEndLocation( newStartLocation );
				lastRecord.setEndLocationName( getLocationNameByLocation(lastRecord.getEndLocation()) );
				
				lastRecord.setDistanceMeter( prevDistanceMeter );
				lastRecord.setDistanceYardage( prevDistanceYardage );
				lastRecord.setDivergenceAngleDeg( prevDivergenceAngleDeg );
				
				// Lowered by one on each change, the same way as in writeCompetitionRecord and
				// modifyCompitionRecordOfRecordId.
				lastRecord.setUploadFlg( lastRecord.getUploadFlg() - 1 );
				
				// 修改上一条比赛记录
				updateCompitionRecord(dbDataUtil, lastRecord);
			}
			
			// The finally block still closes the database util after this early return.
			if(endRecordFlg){
				// 结束标记时不再添加下一次比赛记录
				return ;
			}
			
			
			// 重新生成新的比赛记录
			SyncCompitionRecord record = new SyncCompitionRecord();
			record.setRecordId( SalamaAppService.singleton().generateNewDataId() );
			record.setCompitionId( getCurrentStartGameData().getCompition().getCompitionId() );
			record.setPlayerId( getCurrentGameStateData().getPlayerId() );
			record.setCourseId( getCurrentStartGameData().getCompition().getCourseId() );
			Fairway curFairway = getCurrentFairway();
			record.setFairwayId( curFairway.getFairwayId() );
			record.setPar( curFairway.getPar() );
			
			// 新记录的记录号 
			if(lastRecord != null){
				record.setRecordNum( lastRecord.getRecordNum() + 1 );
			}else{
				record.setRecordNum( recordList.size() + 1 );
			}
			record.setUserClubId( newUserClubId );
			record.setClubDispName( newClubDispName );
			
			record.setStartX( newStartX );
			record.setStartY( newStartY );
			record.setStartLocation( newStartLocation );// 设置起点位置信息
			// New records are counted. This matches the calFlg 1 filter used when the lists are
			// loaded.
			record.setCalFlg( 1 ); // 默认生成的记录纳入计算
			record.setUpdateTime( System.currentTimeMillis() );
			record.setUploadFlg( 0 );
			
			record.setTargetEndVirtualPositionX(newTargetEndVirtualPosition.x);
			record.setTargetEndVirtualPositionY(newTargetEndVirtualPosition.y);
			
			// An empty name is set until a later call closes this shot and gives it an end
			// location.
			record.setEndLocationName( "" );
			
			insertCompitionRecord(dbDataUtil, record);
			
			// Putting the record at the front keeps the list newest-first, so the next call treats
			// it as the record to close.
			recordList.add(0, record);// 放在列表的第一个位置
		} catch (Exception ex) {
			SSLog.e("MapCompetitionManager", "addNewCompitionRecordWithEndRecordFlg()", ex);
		}finally{
			try{dbDataUtil.close();}catch(Exception ex){}
		}
	}
	
	/**
	 * 修改某条记录点位信息
	 * @param recordId
	 * @param userClubId
	 * @param clubDispName
	 * @param endLocation
	 * @param distanceMeter
	 * @param distanceYardage
	 * @param calFlg
	 * @param divergenceAngleDeg
	 * @param coordinateSystem
	 * @return
	 */
	public int modifyCompitionRecordOfRecordId(String recordId, 
			String userClubId, String clubDispName, 
			int endLocation, 
			double distanceMeter, double distanceYardage, int calFlg, int divergenceAngleDeg,
			CoordinateSystemTransformService coordinateSystem){
		// 获取
		int targetRecordIndex = -1;
		// Searches the current hole's in-memory list by record id and returns the matching index,
		// or -1 when no record matches. In that case nothing is written.
		List<SyncCompitionRecord> recordList = getCurrentCompitionRecordList();
		SyncCompitionRecord record = null;
		for(int i=0;i<recordList.size();i++){
			if(recordList.get(i).getRecordId().equals(recordId)){
				// 找到，进行必要的更新
				record = recordList.get(i);
				targetRecordIndex = i;
				// A calFlg of 0 removes the record from the in-memory list, which only holds
				// counted records. The loop breaks right after removing it, so the shifted indexes
				// are never read.
				if(calFlg == 0){
					// 从列表中去掉
					recordList.remove(i);
				}
				break;
			}
		}// end of for(int i=0;i<recordList.size();i++)
		
		if(record != null){
			// 更新
			record.setUploadFlg( record.getUploadFlg() - 1 );
			record.setCalFlg( calFlg );
			
			if(calFlg != 0){
				record.setUserClubId( userClubId );
				record.setClubDispName( clubDispName );
				record.setEndLocation( endLocation );
				record.setEndLocationName( getLocationNameByLocation(endLocation) );
				record.setDistanceMeter( distanceMeter );
				record.setDistanceYardage( distanceYardage );
				record.setDivergenceAngleDeg( divergenceAngleDeg );
			}
			
			DBDataUtil dbDataUtil = null;
			try {
				dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
				updateCompitionRecord(dbDataUtil, record);
			} catch (Exception ex) {
				SSLog.e("MapCompetitionManager", "modifyCompitionRecordOfRecordId()", ex);
			}finally{
				try{dbDataUtil.close();}catch(Exception ex){}
			}
		}// end of if(record != null)
		
		
		return targetRecordIndex;
	}
	
	private void updateCompitionRecord(DBDataUtil dbDataUtil, SyncCompitionRecord record) throws SqliteUtilException{
		// Converts a copy so that the caller's in-memory record keeps its virtual coordinates.
		// Each coordinate is cast to int first, so 120.7 is passed on as 120.
		SyncCompitionRecord record2 = copyCompitionRecord(record);
		record2.setStartX( LocatingMapParamUtil.xInStandardMapImageFromVirtual((int)record.getStartX()));
		record2.setStartY( LocatingMapParamUtil.xInStandardMapImageFromVirtual((int)record.getStartY()));
		record2.setEndX( LocatingMapParamUtil.xInStandardMapImageFromVirtual((int)record.getEndX()));
		record2.setEndY( LocatingMapParamUtil.xInStandardMapImageFromVirtual((int)record.getEndY()));
		dbDataUtil.updateDataByPK("SyncCompitionRecord", record2);
	}
	
	private void insertCompitionRecord(DBDataUtil dbDataUtil, SyncCompitionRecord record) throws SqliteUtilException{
		// Uses the same copy-and-convert step as updateCompitionRecord, but inserts a new row
		// instead of updating by primary key.
		SyncCompitionRecord record2 = copyCompitionRecord(record);
		record2.setStartX( LocatingMapParamUtil.xInStandardMapImageFromVirtual((int)record.getStartX()));
		record2.setStartY( LocatingMapParamUtil.xInStandardMapImageFromVirtual((int)record.getStartY()));
		record2.setEndX( LocatingMapParamUtil.xInStandardMapImageFromVirtual((int)record.getEndX()));
		record2.setEndY( LocatingMapParamUtil.xInStandardMapImageFromVirtual((int)record.getEndY()));
		dbDataUtil.insertData("SyncCompitionRecord", record2);
	}
	
	/**
	 * 拷贝
	 * @param record
	 * @return
	 */
	private SyncCompitionRecord copyCompitionRecord(SyncCompitionRecord record){
		// Copies each field one by one. A field that is not listed here keeps the value a new
		// SyncCompitionRecord starts with, so any field added to the record type must also be
		// added here to reach the database.
		SyncCompitionRecord record2 = new SyncCompitionRecord();
		record2.setCalFlg( record.getCalFlg() );
		record2.setClubDispName( record.getClubDispName() );
		record2.setCompitionId( record.getCompitionId() );
		record2.setCourseId( record.getCourseId() );
		record2.setDistanceMeter( record.getDistanceMeter() );
		record2.setDistanceYardage( record.getDistanceYardage() );
		record2.setDivergenceAngleDeg( record.getDivergenceAngleDeg() );
		record2.setEndLocation( record.getEndLocation() );
		record2.setEndLocationName( record.getEndLocationName() );
		record2.setEndX( record.getEndX() );
		record2.setEndY( record.getEndY() );
		record2.setFairwayId( record.getFairwayId() );
		record2.setPar( record.getPar() );
		record2.setPlayerId( record.getPlayerId() );
		record2.setRecordId( record.getRecordId() );
		record2.setRecordNum( record.getRecordNum() );
		record2.setReserveX( record.getReserveX() );
		record2.setReserveY( record.getReserveY() );
		record2.setStartLocation( record.getStartLocation() );
		record2.setStartX( record.getStartX() );
		record2.setStartY( record.getStartY() );
		record2.setTargetEndVirtualPositionX( record.getTargetEndVirtualPositionX() );
		record2.setTargetEndVirtualPositionY( record.getTargetEndVirtualPositionY() );
		record2.setUpdateTime( record.getUpdateTime() );
		record2.setUploadFlg( record.getUploadFlg() );
		record2.setUserClubId( record.getUserClubId() );
		return record2;
	}
	
	/**
	 * 根据location值判断属于哪一类
	 * @param location
	 * @return
	 */
	public static String getLocationNameByLocation(int location){
		// Finds the location value, as a string, in the value option list and returns the name
		// from the name option list.
		return CommonOptionListService.getOptionNameByValue(Integer.toString(location), 
				CommonOptionListService.singleton().getLocationValueOptions() , 
				CommonOptionListService.singleton().getLocationNameOptions());
	}
	
	/**
	 * Sets every element to 0 so the array can be reused for each player's handicap flags.
	 */
	private static void clearArray(int [] array){
		for(int i=0;i<array.length;i++){
			array[i] = 0;
		}
	}
	
	/**
	 * 根据球杆类型，球杆号码和球杆总类和球杆loft生成挥杆记录显示记录的选择球杆完整名称
	 * @param clubName 球杆类型id
	 * @param clubDispName 球杆总称
	 * @param clubNumber 球杆编号
	 * @param clubLoft 球杆loft值
	 * @return
	 */
	public String getClubFullNameInMatchByClubName(int clubName, String clubDispName, String clubNumber, String clubLoft){
		// Club name 0 with number "1" gets a fixed label plus its loft in parentheses. For
		// example, loft "10.5" produces "开球杆(10.5°)".
		String clubDispNameInMatch = "";
		if(clubName == 0 
			&& "1".equals(clubNumber)){
			clubDispNameInMatch = "开球杆";
		}else{
			// Other clubs put the number in front of the display name when there is one. For
			// example, number "7" and name "Iron" give "7 Iron". Without a number, only the
			// display name is used.
			if(clubNumber != null && clubNumber.length() > 0){
				clubDispNameInMatch = clubDispNameInMatch + clubNumber + " ";
				clubDispNameInMatch += clubDispName;
			}else{
				clubDispNameInMatch += clubDispName;
			}
		}
		if(clubName == 0 
			&& "1".equals(clubNumber)){
			clubDispNameInMatch += "(" + clubLoft + "°)";
		}else{
			// Club name 6 also gets its loft after a space. For example, "Wedge" with loft "56"
			// becomes "Wedge 56".
			if(clubName == 6){
				clubDispNameInMatch +=  " " + clubLoft;
			}
		}
		return clubDispNameInMatch;
	}
	/**
	 * 获取默认的Club0 开球杆，如果没有则返回列表中的最后一个球杆（列表为空时返回null）
	 * @return
	 */
	public UserClub getDefaultClub0(){
		UserClub club = null;
		List<UserClub> curUserClubList = getCurrentStartGameData().getUserClubList();
		// Stops at the first club with name 0 and number "1". If no such club exists, the loop
		// ends holding the last club in the list, and an empty list returns null.
		for(int i=0;i<curUserClubList.size();i++){
			club = curUserClubList.get(i);
			if(	club.getClubName() == 0
				&& "1".equals(club.getClubNumber()) ){
				break;
			}
		}
		return club;
	}
	
	// 更新cardDetail的totalDistanceMeter信息
	public int updateCardDetailTotalDistanceMeter(double totalDistanceMeter,double totalDistanceYard
			,String playerId,String compitionId,String fairwayId){
		DBDataUtil dbDataUtil = null;
		int result = 0;
		try{
			// Finds the player's card for the competition first. The update then targets that
			// card's detail row for one fairway.
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			String sql_card = ObjCStringFormat.stringWithFormat("select * from %@ where compitionId = '%@' and playerId = '%@' ", 
					"SyncCard", 
					escapeSql(compitionId),
					escapeSql(playerId)
					);
			SyncCard cardData = (SyncCard)dbDataUtil.getSqliteUtil().findData(sql_card, SyncCard.class);
			if(cardData!=null){
				String sql = ObjCStringFormat.stringWithFormat("update %@ set totalDistanceMeter = '%f', totalDistanceYardage = '%f' where cardId = '%@' and fairwayId = '%@'", 
						"SyncCardDetail",totalDistanceMeter, totalDistanceYard,escapeSql(cardData.getCardId()),escapeSql(fairwayId));
				// Returns the count from executeUpdate. The result stays 0 when there is no card
				// or when an error occurs.
				result = dbDataUtil.getSqliteUtil().executeUpdate(sql);
			}
		}catch (Exception ex) {
			SSLog.e("MapCompetitionManager", "updateCardDetailTotalDistanceMeter()", ex);
		}finally{
			try{dbDataUtil.close();}catch(Exception ex){}
		} 
		return result;
	}
	// 根据某场比赛和某个用户查询一个球洞的总里程
	public double findTotalDistanceMeterOfCardDetailByPlayerId(String playerId,String compitionId,String fairwayId){
		DBDataUtil dbDataUtil = null;
		// Stays 0.00 when the query or the connection fails. The error is logged rather than
		// thrown.
		double result = 0.00;
		try{
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			// Joins each detail row to its card. The card must match the competition and player,
			// and the detail row must match the fairway. The result is the detail row's total
			// distance.
			String sql = ObjCStringFormat.stringWithFormat("select totalDistanceMeter from %@ t_cd join %@ t_c on t_c.compitionId = '%@' and t_c.playerId = '%@' and t_c.cardId = t_cd.cardId  where t_cd.fairwayId = '%@' ", 
					"SyncCardDetail",
					"SyncCard", 
					escapeSql(compitionId),
					escapeSql(playerId),
					escapeSql(fairwayId)
					);
			result = dbDataUtil.getSqliteUtil().executeDoubleScalar(sql);
		}catch (Exception ex) {
			SSLog.e("MapCompetitionManager", "updateCardDetailTotalDistanceMeter()", ex);
		}finally{
			try{dbDataUtil.close();}catch(Exception ex){}
		} 
		return result;
	}
	
	/**
	 * 根据比赛id和比赛createuser以及state调用远程服务器更改比赛状态
	 * @param compitionId
	 * @param compitionCreateUserId
	 * @param state
	 * @return
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public String updateCompitionState(String compitionId,String compitionCreateUserId,String state) throws ClientProtocolException, IOException{
		boolean isMaster = false;
		// Only the competition's creator updates the competition state through CompitionService.
		// Any other player updates only their own player state through CompitionPlayerService.
		if(compitionCreateUserId.equals(LoginService.singleton().getCurrentLoginUser().getUserId())){
			isMaster = true;
		}
		
		// 远程服务器修改比赛或者比赛选手状态
		String resultXml = state;
		// State "0" makes no remote call and is returned as given.
		if(!state.equals("0")){
			resultXml = isMaster?(SalamaAppService.singleton().getDataService().getWebService().doGet(
				"http://ws.cloud-service.example/golfWS/cloudDataService.do", 
				ServiceSupportUtil.newList(new String[]{
						"serviceType", "serviceMethod", "compitionId","playerId","state"
				}), 
				ServiceSupportUtil.newList(new String[]{
						"com.being.golf.ws.service.CompitionService", "updateCompitionStates", compitionId,LoginService.singleton().getCurrentLoginUser().getUserId(),state
				})
		)):(SalamaAppService.singleton().getDataService().getWebService().doGet(
				"http://ws.cloud-service.example/golfWS/cloudDataService.do", 
				ServiceSupportUtil.newList(new String[]{
						"serviceType", "serviceMethod", "compitionId","playerId","state"
				}), 
				ServiceSupportUtil.newList(new String[]{
						"com.being.golf.ws.service.CompitionPlayerService", "updateCompitionPlayerStates", compitionId,LoginService.singleton().getCurrentLoginUser().getUserId(),state
				})
		));
			// 状态为4时，将结束位置发往服务器
			if(state.equals("4")){
				String [] locationArray = StringUtil.splitString(GeoLocationService.singleton().getLastLocationStrMars(), ",");
				String latitude = locationArray[0];
				String longitude = locationArray[1];
				// 上传比赛结束位置
				SalamaAppService.singleton().getDataService().getWebService().doGet(
						"http://ws.cloud-service.example/golfWS/cloudDataService.do", 
						ServiceSupportUtil.newList(new String[]{
								"serviceType", "serviceMethod", "endLatitude","endLongitude","compitionId","playerId"
						}), 
						ServiceSupportUtil.newList(new String[]{
								"com.being.golf.ws.service.CompitionPlayerService", "updateCompitionResultPosition",latitude, longitude,compitionId,LoginService.singleton().getCurrentLoginUser().getUserId()
						})
				);
			}
		}
		
		return resultXml;
	}
	
	/**
	 * Network and parse exceptions are passed on to the caller. A null or empty response returns
	 * null and does not touch the manager's fields. Passing the result to initStartGameData or
	 * initStartGameDataForPreview is what starts a session.
	 */
	public MapCompetitionStartGameData getInitGameDataByCompitionId(String compitionId) throws ClientProtocolException, IOException, InvocationTargetException, IllegalAccessException, InstantiationException, NoSuchMethodException, XmlParseException{
		String resultXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
					"http://ws.cloud-service.example/golfWS/cloudDataService.do", 
					ServiceSupportUtil.newList(new String[]{
							"serviceType", "serviceMethod", "compitionId","currentUserId"
					}), 
					ServiceSupportUtil.newList(new String[]{
							"com.being.golf.ws.service.CompitionService", "getGameData", compitionId,LoginService.singleton().getCurrentLoginUser().getUserId()
					})
		);
		MapCompetitionStartGameData data = null;
		if(resultXml != null && resultXml.length() != 0){
			// 解析各个节点
			// 生成 MapCompetitionStartGameData
			String tempXML;
			Compition compition;
			Course course;
			UserClubBag userClubBag;
			List<Fairway> fairwayList;
			List<UserClub> userClubList;
			List<CompitionPlayer> compitionPlayerList;
			
			// Each section is cut out of the response by node name. The first match of each name
			// is used.
			tempXML = MyStringUtil.searchNodeInXml(resultXml, "compition", 0);
			compition = new Compition();
			compition = (Compition)XmlDeserializer.stringToObject(tempXML, Compition.class, SalamaApplication.singleton());
			
			tempXML = MyStringUtil.searchNodeInXml(resultXml, "course", 0);
			course = new Course();
			course = (Course)XmlDeserializer.stringToObject(tempXML, Course.class, SalamaApplication.singleton());
			
			tempXML = MyStringUtil.searchNodeInXml(resultXml, "fairwayList", 0);
			// List sections are renamed to a List root so that XmlDeserializer can read them into
			// an ArrayList. The same step is used for the clubs and the players below.
			tempXML = tempXML.replace("<fairwayList>", "<List>");
			tempXML = tempXML.replace("</fairwayList>", "</List>");
			fairwayList = (List<Fairway>)XmlDeserializer.stringToObject(tempXML, ArrayList.class, SalamaApplication.singleton());
			
			tempXML = MyStringUtil.searchNodeInXml(resultXml, "userClubBag", 0);
			userClubBag = new UserClubBag();
			userClubBag = (UserClubBag)XmlDeserializer.stringToObject(tempXML, UserClubBag.class, SalamaApplication.singleton());
			
			tempXML = MyStringUtil.searchNodeInXml(resultXml, "userClubList", 0);
			tempXML = tempXML.replace("<userClubList>", "<List>");
			tempXML = tempXML.replace("</userClubList>", "</List>");
			userClubList = (List<UserClub>)XmlDeserializer.stringToObject(tempXML, ArrayList.class, SalamaApplication.singleton());
			
			tempXML = MyStringUtil.searchNodeInXml(resultXml, "compitionPlayerList", 0);
			tempXML = tempXML.replace("<compitionPlayerList>", "<List>");
			tempXML = tempXML.replace("</compitionPlayerList>", "</List>");
			compitionPlayerList = (List<CompitionPlayer>)XmlDeserializer.stringToObject(tempXML, ArrayList.class, SalamaApplication.singleton());
			
			// 生成结束
			data = new MapCompetitionStartGameData();
			data.setCompition(compition);
			data.setCourse(course);
			data.setUserClubBag(userClubBag);
			data.setFairwayList(fairwayList);
			data.setUserClubList(userClubList);
			data.setCompitionPlayerList(compitionPlayerList);
		}
		return data;
	}
	
	/**
	 * 将当前比赛的积分任务记录添加到数据库中，已存在则不添加
	 */
	public void addSyncValidCompitionAppPointTaskRecord(){
		DBDataUtil dbDataUtil = null;
		try{
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();

			// 记录不存在，则创建新记录
			String sql = ObjCStringFormat.stringWithFormat("select count(1) from %@ where userId = '%@' and compitionId = '%@' ", 
					"SyncValidCompitionAppPointTaskRecord", 
					escapeSql(LoginService.singleton().getCurrentLoginUser().getUserId()),
					escapeSql(getCurrentStartGameData().getCompition().getCompitionId())
					);
			int count = dbDataUtil.getSqliteUtil().executeIntScalar(sql);
			// Inserts only when no row exists for this user and competition, so repeated calls
			// leave one record. Errors are logged and never rethrown.
			if(count == 0){
				SyncValidCompitionAppPointTaskRecord record = new SyncValidCompitionAppPointTaskRecord();
				record.setUserId( LoginService.singleton().getCurrentLoginUser().getUserId() );
				record.setCompitionId( getCurrentStartGameData().getCompition().getCompitionId() );
				record.setOsType( 2 );
				
				record.setUploadFlg( 0 );
				dbDataUtil.insertData("SyncValidCompitionAppPointTaskRecord", record);
			}
		}catch(Exception ex){
			SSLog.e("MapCompetitionManager", "updateCardDetailTotalDistanceMeter()", ex);
		}finally{
			try{dbDataUtil.close();}catch(Exception ex){}
		}
	}
}
