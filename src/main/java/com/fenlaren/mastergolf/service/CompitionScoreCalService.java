/*
 * Computes a player's scoring statistics from the local SQLite tables SyncCompitionRecord,
 * SyncCard and SyncCardDetail, and uploads pending competition records to the cloud data service.
 * getUserScoreCalData opens one DBDataUtil and passes it to each private counting method. Each of
 * those builds one SQL string with optional player and competition filters and reads back a single
 * integer. The counts are then turned into rates and averages with fallback values and copied into
 * a UserScoreCalData, while two remote GET calls supply the driver club used as a distance
 * fallback and the distance unit. syncCompitionRecord works on its own: it posts every record
 * whose uploadFlg is not positive and, when the reply is "0", raises each sent record's uploadFlg
 * so later runs skip it.
 */
package com.fenlaren.mastergolf.service;

import FenriRo.XmlDeserializer;
import FenriRo.XmlSerializer;

import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.data.DB.ClubBag;
import com.fenlaren.mastergolf.data.DB.UserClub;
import com.fenlaren.mastergolf.data.Sync.SyncCompitionRecord;
import com.fenlaren.mastergolf.data.View.UserScoreCalData;
import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;

import java.util.ArrayList;
import java.util.List;

public class CompitionScoreCalService {
	private static final String LOG_TAG = "CompitionScoreCalService";
	
	/**
	 * Created lazily on the first call to singleton() and reused afterwards; there is no locking
	 * around the creation.
	 */
	private static CompitionScoreCalService _singleton = null;
	
	public static CompitionScoreCalService singleton(){
		// The first call creates the instance, and every later call returns that same object.
		if(_singleton == null){
			 _singleton = new CompitionScoreCalService();
		}
		return _singleton;
	}
	
	/**
	 * Builds the score statistics of the current user, optionally limited to one competition.
	 */
	public UserScoreCalData getUserScoreCalData(String pCompitionId){
		// Declared before the try so the finally block can close it even when a query or remote
		// call partway through throws.
		DBDataUtil dbDataUtil = null;
		try{
			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			// Stays empty when no unexpired login exists; the counting methods then add no player
			// filter, so every count covers all players' rows in the local tables.
			String playerId = "";
			if(LoginService.singleton().isCurrentLoginUserNotExpired()){
				playerId = LoginService.singleton().getCurrentLoginUser().getUserId();
			}
			
			// Every count below runs one read query on this same open connection, so the
			// connection must stay open until the last of them returns.
			int recoverCnt = this.getRecoverCnt(dbDataUtil, playerId, pCompitionId);
			int recoverSuccCnt = this.getRecoverSuccCnt(dbDataUtil, playerId, pCompitionId);
			int enterGreenfairwayCnt = this.getEnterGreenfairwayCnt(dbDataUtil, playerId, pCompitionId);
			int enterGreenCnt = this.getEnterGreenCnt(dbDataUtil, playerId, pCompitionId);
			int puttFairwayCnt = this.getPuttFairwayCnt(dbDataUtil, playerId, pCompitionId);
			int puttTotalCnt = this.getPuttTotalCnt(dbDataUtil, playerId, pCompitionId);
			int openBallDistanceFairwayCnt = this.getOpenBallDistanceFairwayCnt(dbDataUtil, playerId, pCompitionId);
			int openBallDistanceMeterTotalCnt = this.getOpenBallDistanceMeterTotalCnt(dbDataUtil, playerId, pCompitionId);
			int openBallDistanceYardageTotalCnt = this.getOpenBallDistanceYardageTotalCnt(dbDataUtil, playerId, pCompitionId);
			int openBallFairwayCnt = this.getOpenBallFairwayCnt(dbDataUtil, playerId, pCompitionId);
			int openBallOnFairwayCnt = this.getOpenBallOnFairwayCnt(dbDataUtil, playerId, pCompitionId);
			int par3FairwayCnt = this.getPar3FairwayCnt(dbDataUtil, playerId, pCompitionId);
			int par3ClubCnt = this.getPar3ClubCnt(dbDataUtil, playerId, pCompitionId);
			int par4FairwayCnt = this.getPar4FairwayCnt(dbDataUtil, playerId, pCompitionId);
			int par4ClubCnt = this.getPar4ClubCnt(dbDataUtil, playerId, pCompitionId);
			int par5FairwayCnt = this.getPar5FairwayCnt(dbDataUtil, playerId, pCompitionId);
			int par5ClubCnt = this.getPar5ClubCnt(dbDataUtil, playerId, pCompitionId);
			int eagleCnt = this.getEagleCnt(dbDataUtil, playerId, pCompitionId);
			int birdieCnt = this.getBirdieCnt(dbDataUtil, playerId, pCompitionId);
			int parCnt = this.getParCnt(dbDataUtil, playerId, pCompitionId);
			int bogeyCnt = this.getBogeyCnt(dbDataUtil, playerId, pCompitionId);
			int doubleBogeyCnt = this.getDoubleBogeyCnt(dbDataUtil, playerId, pCompitionId);
			int threeBogeyCnt = this.getThreeBogeyCnt(dbDataUtil, playerId, pCompitionId);
			// This remote call runs while the database connection is still open; it yields null on
			// any failure, and the distance branches below then have no fallback value.
			UserClub userClub = this.searchUserDriverWoodDetail();
			
			// Without recorded data a default value is used and the matching *Default flag is set to 1
			int recoverSuccRateDefault = 0;
			int recoverSuccRate = 0;
			// Percent rounded to an integer, for example 7 successes out of 20 gives 0.35 times
			// 100, which is 35. The casts to double come before the division so that integer
			// division does not truncate 7/20 to 0.
			if(recoverCnt > 0){
				recoverSuccRate = (int)Math.round((double)recoverSuccCnt/(double)recoverCnt*(double)100);
			}else{
				recoverSuccRate = 30;
				recoverSuccRateDefault = 1;
			}
			int enterGreenRateDefault = 0;
			int enterGreenRate = 0;
			// enterGreenCnt uses the same rows as enterGreenfairwayCnt plus one extra condition,
			// so this rate stays within 0 to 100; for example 9 of 12 gives 75.
			if(enterGreenfairwayCnt > 0){
				enterGreenRate = (int)Math.round((double)enterGreenCnt/(double)enterGreenfairwayCnt*(double)100);
			}else{
				enterGreenRate = 50;
				enterGreenRateDefault = 1;
			}
			
			int openBallOnFairwayRateDefault = 0;
			int openBallOnFairwayRate = 0;
			// openBallOnFairwayCnt counts a subset of the rows counted by openBallFairwayCnt,
			// adding endLocation in (0,4), so the rate stays within 0 to 100.
			if(openBallFairwayCnt > 0){
				openBallOnFairwayRate = (int)Math.round((double)openBallOnFairwayCnt/(double)openBallFairwayCnt*(double)100);
			}else{
				openBallOnFairwayRate = 50;
				openBallOnFairwayRateDefault = 1;
			}
			
			int openBallDistanceMeterCnt = 0;
			int openBallDistanceMeterCntDefault = 0;
			// Average per record over the non-par-3 first records, for example 2300 metres over 10
			// rows gives 230. With no such rows the driver club's distance is used and the flag is
			// set; when the club is also null the value stays 0 and the flag stays 0.
			if(openBallDistanceFairwayCnt > 0){
				openBallDistanceMeterCnt = (int)Math.round((double)openBallDistanceMeterTotalCnt/(double)openBallDistanceFairwayCnt);
			}else if((userClub != null)){
				openBallDistanceMeterCnt = (int)userClub.getDistanceMeter();
				openBallDistanceMeterCntDefault = 1;
			}
			
			int openBallDistanceYardageCnt = 0;
			int openBallDistanceYardageCntDefault = 0;
			// Uses the same divisor as the metre average because both sums come from the same row
			// filter.
			if(openBallDistanceFairwayCnt > 0){
				openBallDistanceYardageCnt = (int)Math.round((double)openBallDistanceYardageTotalCnt/(double)openBallDistanceFairwayCnt);
			}else if((userClub != null)){
				openBallDistanceYardageCnt = (int)userClub.getDistanceYardage();
				openBallDistanceYardageCntDefault = 1;
			}
			
			double puttCnt = 0;
			int puttCntDefault = 0;
			// Scaling by 10 before rounding keeps one decimal place: 65 putts over 36 holes is
			// 1.8055, times 10 is 18.055, rounded to 18, divided by 10 gives 1.8. With no scored
			// holes the value 2 is used and the flag is set.
			if(puttFairwayCnt > 0){
				puttCnt = (double)(int)Math.round((double)puttTotalCnt/(double)puttFairwayCnt*(double)10)/(double)10;
			}else{
				puttCnt = (double)2;
				puttCntDefault = 1;
			}
			
			double par3Cnt = 0;
			// The guard checks the sum rather than the count. A positive sum needs at least one
			// matching row, and both queries share the same filter, so the divisor cannot be zero
			// here. When the sum is 0 the average stays 0, and these par averages have no default
			// flag.
			if(par3ClubCnt > 0){
				par3Cnt = (double)(int)Math.round((double)par3ClubCnt/(double)par3FairwayCnt*(double)10)/(double)10;
			}
			double par4Cnt = 0;
			if(par4ClubCnt > 0){
				// Same one-decimal average as par 3, over par-4 holes; for example 45 over 10
				// holes gives 4.5.
				par4Cnt = (double)(int)Math.round((double)par4ClubCnt/(double)par4FairwayCnt*(double)10)/(double)10;
			}
			double par5Cnt = 0;
			if(par5ClubCnt > 0){
				par5Cnt = (double)(int)Math.round((double)par5ClubCnt/(double)par5FairwayCnt*(double)10)/(double)10;
			}
			
			// A second remote call, independent of the club lookup; it returns 1 when the club bag
			// cannot be fetched.
			int distanceUnit = this.getDistanceUnit();
			
			// Both the raw counts and the derived values are copied, so callers can recompute or
			// check any rate against its inputs.
			UserScoreCalData rtnObj = new UserScoreCalData();
			rtnObj.setRecoverCnt(recoverCnt);
			rtnObj.setRecoverSuccCnt(recoverSuccCnt);
			rtnObj.setEnterGreenfairwayCnt(enterGreenfairwayCnt);
			rtnObj.setEnterGreenCnt(enterGreenCnt);
			rtnObj.setPuttFairwayCnt(puttFairwayCnt);
			rtnObj.setPuttCnt(puttCnt);
			rtnObj.setPuttCntDefault(puttCntDefault);
			rtnObj.setOpenBallFairwayCnt(openBallFairwayCnt);
			rtnObj.setOpenBallDistanceMeterCnt(openBallDistanceMeterCnt);
			rtnObj.setOpenBallDistanceMeterCntDefault(openBallDistanceMeterCntDefault);
			rtnObj.setOpenBallDistanceYardageCnt(openBallDistanceYardageCnt);
			rtnObj.setOpenBallDistanceYardageCntDefault(openBallDistanceYardageCntDefault);
			rtnObj.setOpenBallOnFairwayCnt(openBallOnFairwayCnt);
			rtnObj.setPar3FairwayCnt(par3FairwayCnt);
			rtnObj.setPar3ClubCnt(par3ClubCnt);
			rtnObj.setPar4FairwayCnt(par4FairwayCnt);
			rtnObj.setPar4ClubCnt(par4ClubCnt);
			rtnObj.setPar5FairwayCnt(par5FairwayCnt);
			rtnObj.setPar5ClubCnt(par5ClubCnt);
			rtnObj.setEagleCnt(eagleCnt);
			rtnObj.setBirdieCnt(birdieCnt);
			rtnObj.setParCnt(parCnt);
			rtnObj.setBogeyCnt(bogeyCnt);
			rtnObj.setDoubleBogeyCnt(doubleBogeyCnt);
			rtnObj.setThreeBogeyCnt(threeBogeyCnt);
			rtnObj.setRecoverSuccRate(recoverSuccRate);
			rtnObj.setRecoverSuccRateDefault(recoverSuccRateDefault);
			rtnObj.setEnterGreenRate(enterGreenRate);
			rtnObj.setEnterGreenRateDefault(enterGreenRateDefault);
			rtnObj.setOpenBallOnFairwayRate(openBallOnFairwayRate);
			rtnObj.setOpenBallOnFairwayRateDefault(openBallOnFairwayRateDefault);
			rtnObj.setDistanceUnit(distanceUnit);
			rtnObj.setPar3Cnt(par3Cnt);
			rtnObj.setPar4Cnt(par4Cnt);
			rtnObj.setPar5Cnt(par5Cnt);
			return rtnObj;
		}catch(Throwable e){
			SSLog.e(LOG_TAG,"",e);
		}finally{
			// Runs on both the return path and the failure path, so the connection is released
			// exactly once per call.
			if(dbDataUtil != null){
				dbDataUtil.close();
			}
		}
		return null;
	}
	
	/**
	 * Doubles single quotes so a value can be placed inside a quoted SQL literal.
	 */
	private static String escapeSqlValue(String value){
		// A null value passes through unchanged.
		if(value == null){
			return null;
		}
		// Doubles each quote, so a'b becomes a''b and the value stays inside the surrounding
		// quoted literal.
		return value.replace("'", "''");
	}
	
	private int getRecoverCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){
		// Counts distinct (competition, player, fairway) groups that have at least one calFlg = 1
		// record with endLocation outside 0, 4 and 5. Because of the group by in the subquery, a
		// fairway with several such records still adds 1.
		StringBuilder sql = new StringBuilder();
		sql.append(" select count(*) cnt from (");
		sql.append(" select a.compitionId,a.playerId,a.fairwayId");
		sql.append("   from SyncCompitionRecord a");
		sql.append("  where a.calFlg = 1");
		sql.append("    and a.endLocation not in (0,4,5)");
		// Each filter is appended only when its value is non-empty; with both empty, the query
		// covers every row.
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat("    and a.playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat("    and a.compitionId = '%@'", escapeSqlValue(pCompitionId)));
		sql.append(" group by a.compitionId, a.playerId, a.fairwayId");
		sql.append(" ) ta");
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}
	
	private int getRecoverSuccCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){
		// Builds the same groups as getRecoverCnt, then joins each one to the card with the same
		// competition and player, and to that card's detail row for the same fairway. A group is
		// kept only when that detail has a score entered and awry not above par. A group matching
		// several detail rows is counted once per row.
		StringBuilder sql = new StringBuilder();
		sql.append(" select count(*) cnt from (");
		sql.append("select a.compitionId,a.playerId,a.fairwayId");
		sql.append("  from SyncCompitionRecord a");
		sql.append(" where a.calFlg = 1");
		sql.append("   and a.endLocation not in (0,4,5)");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and a.playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and a.compitionId = '%@'", escapeSqlValue(pCompitionId)));
		sql.append(" group by a.compitionId, a.playerId, a.fairwayId");
		sql.append("        ) a");
		sql.append(" inner join SyncCard b");
		sql.append("         on a.compitionId = b.compitionId");
		sql.append("        and a.playerId = b.playerId");
		sql.append(" inner join SyncCardDetail c");
		sql.append("         on b.cardId = c.cardId");
		sql.append("        and a.fairwayId = c.fairwayId");
		// Rows where awry and putt are both 0 are left out of every card-detail count in this
		// class.
		sql.append("        and not (c.awry = 0 and c.putt = 0)");
		sql.append("        and c.awry <= c.par");

		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}
	
	private int getEnterGreenfairwayCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){
		StringBuilder sql = new StringBuilder();
		// The player and competition filters land in the join condition, right after "on a.cardId
		// = b.cardId" and before the where clause; for an inner join this filters the same rows as
		// a where condition would.
		sql.append(" select count(a.fairwayId) cnt from SyncCardDetail a inner join SyncCard b on a.cardId = b.cardId");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.compitionId = '%@'", escapeSqlValue(pCompitionId)));
		// Counts every card-detail row that has a score entered; this is the divisor for the green
		// rate.
		sql.append(" where not (a.awry = 0 and a.putt = 0)");
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}
	
	private int getEnterGreenCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){
		StringBuilder sql = new StringBuilder();
		sql.append(" select count(a.fairwayId) cnt from SyncCardDetail a inner join SyncCard b on a.cardId = b.cardId");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.compitionId = '%@'", escapeSqlValue(pCompitionId)));
		sql.append(" where not (a.awry = 0 and a.putt = 0)");
		// For example, par 4 with awry 4 and putt 2 gives 2 <= 2, so the hole counts. Awry 5 with
		// putt 2 gives 3, which is above 2, so the hole does not count.
		sql.append("   and a.awry - a.putt <= a.par - 2");
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}
	
	private int getPuttFairwayCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){
		StringBuilder sql = new StringBuilder();
		sql.append(" select count(a.fairwayId) cnt from SyncCardDetail a inner join SyncCard b on a.cardId = b.cardId");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.compitionId = '%@'", escapeSqlValue(pCompitionId)));
		// Uses the same row filter as getEnterGreenfairwayCnt, so both return the same number;
		// here it is the divisor for the putt average.
		sql.append(" where not (a.awry = 0 and a.putt = 0)");
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}
	
	private int getPuttTotalCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){
		StringBuilder sql = new StringBuilder();
		// Sums putt over exactly the rows counted by getPuttFairwayCnt, so their quotient is putts
		// per hole.
		sql.append(" select sum(a.putt) cnt from SyncCardDetail a inner join SyncCard b on a.cardId = b.cardId");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.compitionId = '%@'", escapeSqlValue(pCompitionId)));
		sql.append(" where not (a.awry = 0 and a.putt = 0)");
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}
	
	private int getOpenBallFairwayCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){
		StringBuilder sql = new StringBuilder();
		// Counts calFlg = 1 records with startLocation 5 and recordNum 1. With no join, the
		// optional filters go straight into the where clause.
		sql.append(" select count(fairwayId) cnt");
		sql.append("   from SyncCompitionRecord");
		sql.append("  where calFlg = 1");
		sql.append("    and startLocation = 5");
		sql.append("    and recordNum = 1");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and compitionId = '%@'", escapeSqlValue(pCompitionId)));
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}
	
	private int getOpenBallDistanceFairwayCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){		
		StringBuilder sql = new StringBuilder();
		sql.append(" select count(fairwayId) cnt");
		sql.append("   from SyncCompitionRecord");
		sql.append("  where calFlg = 1");
		sql.append("    and startLocation = 5");
		sql.append("    and recordNum = 1");
		// Par-3 rows are excluded, so the distance averages never include them.
		sql.append("    and par <> 3");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and compitionId = '%@'", escapeSqlValue(pCompitionId)));
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}
	
	private int getOpenBallDistanceMeterTotalCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){		
		StringBuilder sql = new StringBuilder();
		// Sums over exactly the rows counted by getOpenBallDistanceFairwayCnt, so dividing the two
		// gives the per-record average used above.
		sql.append(" select sum(distanceMeter) cnt");
		sql.append("   from SyncCompitionRecord");
		sql.append("  where calFlg = 1");
		sql.append("    and startLocation = 5");
		sql.append("    and recordNum = 1");
		sql.append("    and par <> 3");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and compitionId = '%@'", escapeSqlValue(pCompitionId)));
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}
	
	private int getOpenBallDistanceYardageTotalCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){
		StringBuilder sql = new StringBuilder();
		// Same rows as the metre sum, but totals distanceYardage instead.
		sql.append(" select sum(distanceYardage) cnt");
		sql.append("   from SyncCompitionRecord");
		sql.append("  where calFlg = 1");
		sql.append("    and startLocation = 5");
		sql.append("    and recordNum = 1");
		sql.append("    and par <> 3");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and compitionId = '%@'", escapeSqlValue(pCompitionId)));
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}
	
	private int getOpenBallOnFairwayCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){
		StringBuilder sql = new StringBuilder();
		sql.append(" select count(fairwayId) cnt");
		sql.append("   from SyncCompitionRecord");
		sql.append("  where calFlg = 1");
		sql.append("    and startLocation = 5");
		sql.append("    and recordNum = 1");
		// Uses the getOpenBallFairwayCnt filter plus endLocation in (0,4), so the result never
		// exceeds that count.
		sql.append("    and endLocation in (0,4)");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and compitionId = '%@'", escapeSqlValue(pCompitionId)));
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}
	
	private int getPar3FairwayCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){
		StringBuilder sql = new StringBuilder();
		// Number of scored par-3 holes; this is the divisor for the par-3 average.
		sql.append(" select count(a.fairwayId) cnt from SyncCardDetail a inner join SyncCard b on a.cardId = b.cardId");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.compitionId = '%@'", escapeSqlValue(pCompitionId)));
		sql.append(" where not (a.awry = 0 and a.putt = 0)");
		sql.append("   and a.par = 3");
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}

	private int getPar3ClubCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){
		StringBuilder sql = new StringBuilder();
		// Total awry over the same par-3 rows; divided by the count above it gives the par-3
		// average.
		sql.append(" select sum(a.awry) cnt from SyncCardDetail a inner join SyncCard b on a.cardId = b.cardId");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.compitionId = '%@'", escapeSqlValue(pCompitionId)));
		sql.append(" where not (a.awry = 0 and a.putt = 0)");
		sql.append("   and a.par = 3");
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}
	
	private int getPar4FairwayCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){
		StringBuilder sql = new StringBuilder();
		// Number of scored par-4 holes; this is the divisor for the par-4 average.
		sql.append(" select count(a.fairwayId) cnt from SyncCardDetail a inner join SyncCard b on a.cardId = b.cardId");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.compitionId = '%@'", escapeSqlValue(pCompitionId)));
		sql.append(" where not (a.awry = 0 and a.putt = 0)");
		sql.append("   and a.par = 4");
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}

	private int getPar4ClubCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){
		StringBuilder sql = new StringBuilder();
		// Total awry over the same par-4 rows.
		sql.append(" select sum(a.awry) cnt from SyncCardDetail a inner join SyncCard b on a.cardId = b.cardId");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.compitionId = '%@'", escapeSqlValue(pCompitionId)));
		sql.append(" where not (a.awry = 0 and a.putt = 0)");
		sql.append("   and a.par = 4");
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}
	
	private int getPar5FairwayCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){		
		StringBuilder sql = new StringBuilder();
		// Number of scored par-5 holes; this is the divisor for the par-5 average.
		sql.append(" select count(a.fairwayId) cnt from SyncCardDetail a inner join SyncCard b on a.cardId = b.cardId");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.compitionId = '%@'", escapeSqlValue(pCompitionId)));
		sql.append(" where not (a.awry = 0 and a.putt = 0)");
		sql.append("   and a.par = 5");
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}

	private int getPar5ClubCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){
		StringBuilder sql = new StringBuilder();
		// Total awry over the same par-5 rows.
		sql.append(" select sum(a.awry) cnt from SyncCardDetail a inner join SyncCard b on a.cardId = b.cardId");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.compitionId = '%@'", escapeSqlValue(pCompitionId)));
		sql.append(" where not (a.awry = 0 and a.putt = 0)");
		sql.append("   and a.par = 5");
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}
	
	private int getEagleCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){
		StringBuilder sql = new StringBuilder();
		sql.append(" select count(a.fairwayId) cnt from SyncCardDetail a inner join SyncCard b on a.cardId = b.cardId");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.compitionId = '%@'", escapeSqlValue(pCompitionId)));
		sql.append(" where not (a.awry = 0 and a.putt = 0)");
		// Counts holes where par minus awry is at least 2, for example par 5 with awry 3. The six
		// buckets from here through getThreeBogeyCnt are >= 2, 1, 0, -1, -2 and <= -3 on par minus
		// awry. They never overlap and together cover every difference, so for the same filters
		// their sum equals getEnterGreenfairwayCnt.
		sql.append("   and a.par - a.awry >= 2");
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}

	private int getBirdieCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){
		StringBuilder sql = new StringBuilder();
		sql.append(" select count(a.fairwayId) cnt from SyncCardDetail a inner join SyncCard b on a.cardId = b.cardId");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.compitionId = '%@'", escapeSqlValue(pCompitionId)));
		sql.append(" where not (a.awry = 0 and a.putt = 0)");
		// Matches only a difference of exactly 1, for example par 4 with awry 3.
		sql.append("   and a.par - a.awry = 1");
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}

	private int getParCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){
		StringBuilder sql = new StringBuilder();
		sql.append(" select count(a.fairwayId) cnt from SyncCardDetail a inner join SyncCard b on a.cardId = b.cardId");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.compitionId = '%@'", escapeSqlValue(pCompitionId)));
		sql.append(" where not (a.awry = 0 and a.putt = 0)");
		// Matches only awry equal to par.
		sql.append("   and a.par - a.awry = 0");
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}

	private int getBogeyCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){
		StringBuilder sql = new StringBuilder();
		sql.append(" select count(a.fairwayId) cnt from SyncCardDetail a inner join SyncCard b on a.cardId = b.cardId");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.compitionId = '%@'", escapeSqlValue(pCompitionId)));
		sql.append(" where not (a.awry = 0 and a.putt = 0)");
		// Matches only awry one above par, for example par 4 with awry 5.
		sql.append("   and a.awry - a.par = 1");
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}

	private int getDoubleBogeyCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){		
		StringBuilder sql = new StringBuilder();
		sql.append(" select count(a.fairwayId) cnt from SyncCardDetail a inner join SyncCard b on a.cardId = b.cardId");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.compitionId = '%@'", escapeSqlValue(pCompitionId)));
		sql.append(" where not (a.awry = 0 and a.putt = 0)");
		// Matches only awry two above par.
		sql.append("   and a.awry - a.par = 2");
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}

	private int getThreeBogeyCnt(DBDataUtil dbDataUtil,String playerId,String pCompitionId){		
		StringBuilder sql = new StringBuilder();
		sql.append(" select count(a.fairwayId) cnt from SyncCardDetail a inner join SyncCard b on a.cardId = b.cardId");
		if(!StringUtil.isNullOrEmpty(playerId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.playerId = '%@'", escapeSqlValue(playerId)));
		if(!StringUtil.isNullOrEmpty(pCompitionId)) 
			sql.append(ObjCStringFormat.stringWithFormat(" and b.compitionId = '%@'", escapeSqlValue(pCompitionId)));
		sql.append(" where not (a.awry = 0 and a.putt = 0)");
		// Matches awry three or more above par, so every worse score falls into this one bucket.
		sql.append("   and a.awry - a.par >= 3");
		
		return dbDataUtil.getSqliteUtil().executeIntScalar(sql.toString());
	}
	
	/**
	 * Fetches the user's driver (wood) club from the server.
	 * @return the club, or null when it could not be fetched
	 */
	private UserClub searchUserDriverWoodDetail(){		
		// Stays null unless both the request and the parsing succeed.
		UserClub rtnVal = null;
		
		// An empty ticket is sent when no unexpired login exists.
		String authTicket = "";
		if(LoginService.singleton().isCurrentLoginUserNotExpired()){
			authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
		}
		
		String returnXml = null;
		try{
			// A failed request is logged, and returnXml stays null, so parsing is skipped.
			returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
					"https://ws.scorecard.example/ws/cloudDataService.do", 
					ServiceSupportUtil.newList(
							"serviceType",
							"serviceMethod",
							"authTicket"
					), 
					ServiceSupportUtil.newList(
							"com.being.golf.ws.service.UserScoreCalService",
							"searchUserDriverWoodDetail",
							authTicket
					)
			);
		}catch(Throwable e){
			SSLog.e(LOG_TAG, "searchUserDriverWoodDetail()", e);
		}
		// A null or empty reply skips deserialization and the method returns null.
		if(returnXml != null && returnXml.length() != 0){
			try{
				// Parsing has its own try, so a malformed reply is logged and the method still
				// returns null instead of throwing.
				rtnVal = (UserClub)XmlDeserializer.stringToObject(returnXml, UserClub.class, MyApplication.singleton());
			}catch(Throwable e){
				SSLog.e(LOG_TAG, "", e);
			}
		}
		
		return rtnVal;
	}
	
	/**
	 * Fetches the distance unit of the user's club bag; 1 when it cannot be fetched.
	 */
	private int getDistanceUnit(){
		// The value 1 is returned when the request fails, the reply is empty, or parsing yields
		// null.
		int rtnVal = 1;
		try{
			String authTicket = "";
			if(LoginService.singleton().isCurrentLoginUserNotExpired()){
				authTicket = LoginService.singleton().getCurrentLoginUser().getAuthTicket();
			}
			
			// Unlike searchUserDriverWoodDetail, a single try covers both the request and the
			// parsing.
			String returnXml = SalamaAppService.singleton().getDataService().getWebService().doGet(
					"https://ws.scorecard.example/ws/cloudDataService.do", 
					ServiceSupportUtil.newList(
							"serviceType",
							"serviceMethod",
							"authTicket"
					), 
					ServiceSupportUtil.newList(
							"com.being.golf.ws.service.ClubService",
							"searchUserClubBag",
							authTicket
					)
			);
			
			if(returnXml != null && returnXml.length() != 0){
				ClubBag clubBagData = (ClubBag)XmlDeserializer.stringToObject(returnXml, ClubBag.class, MyApplication.singleton());
				if(clubBagData != null){
					// Only a parsed, non-null club bag replaces the default.
					rtnVal = clubBagData.getDistanceUnit();
				}
			}
		}catch(Throwable e){
			SSLog.e(LOG_TAG, "getDistanceUnit()", e);
		}
		return rtnVal;
	}
	
	public void syncCompitionRecord(){
		try{
			// Declared inside the outer try so that the inner finally can close it.
			DBDataUtil dbDataUtil = null;
			StringBuilder sql = new StringBuilder();
			sql.append(" select * ");
			sql.append(" from SyncCompitionRecord ");
			sql.append(" where 1=1 ");
			// uploadFlg <= 0 selects records not yet confirmed by the server; each confirmed
			// upload adds 1, so a record at 0 moves to 1 and drops out.
			sql.append(" and uploadFlg <= 0 ");
			try{
				dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
				// The result is cast to a typed list; each element must expose getRecordId for the
				// update loop below.
				List<SyncCompitionRecord> dataList = (List<SyncCompitionRecord>) dbDataUtil.getSqliteUtil().findDataList(sql.toString(), SyncCompitionRecord.class);
				if(dataList != null && dataList.size() > 0){
					// The whole list is serialized into one XML payload and sent in a single
					// request, so the server accepts or rejects the batch as a whole.
					String dataXml = XmlSerializer.objectToString(dataList, ArrayList.class);
					
					// The auth ticket is read from the current login user at send time.
					String returnCode = SalamaAppService.singleton().getDataService().getWebService().doPost(
							"https://ws.scorecard.example/ws/cloudDataService.do", 
							ServiceSupportUtil.newList(
									"serviceType",
									"serviceMethod",
									"authTicket",
									"compitionRecordDataXml"
							), 
							ServiceSupportUtil.newList(
									"com.being.golf.ws.service.CompitionService",
									"updateCompitionRecordInfo",
									LoginService.singleton().getCurrentLoginUser().getAuthTicket(),
									dataXml
							)
					);
					// Mark the uploaded records once the server accepted them
					if("0".equals(returnCode)){
						// Only the records loaded above are updated, matched by recordId; rows
						// inserted after the select keep their flag and go out in a later call.
						for(int index=0;index<dataList.size();index++){
							SyncCompitionRecord record = dataList.get(index);
							String updSql = ObjCStringFormat.stringWithFormat(
									"update SyncCompitionRecord set uploadFlg = uploadFlg + 1 where recordId = '%@'",
									escapeSqlValue(record.getRecordId())
							);
							// Each update runs as its own statement. If one throws, the loop
							// stops, the inner catch logs it, and the updates already done remain.
							dbDataUtil.getSqliteUtil().executeUpdate(updSql);
						}
					}
				}
			}catch(Throwable e){
				// Logs failures of the select, serialization, post or updates; the finally block
				// then closes the connection.
				SSLog.e(LOG_TAG,"syncCompitionRecord()",e);
			}finally{
				if(dbDataUtil != null){
					dbDataUtil.close();
				}
			}
		}catch(Throwable e){
			// Catches anything thrown outside the inner try.
			SSLog.e(LOG_TAG, "", e);
		}
	}
}
