/*
 * Stand-in for the app's backend (which can't be had): serviceType UserScoreCalService, the
 * statistics of a user's rounds, computed from the uploaded cards (SyncCard, SyncCardDetail) and
 * shots (SyncCompitionRecord) by the rules the app applies to its local copy.
 */
package backend;

import com.fenlaren.mastergolf.data.DB.Compition;
import com.fenlaren.mastergolf.data.DB.CompitionPlayer;
import com.fenlaren.mastergolf.data.DB.User;
import com.fenlaren.mastergolf.data.DB.UserClub;
import com.fenlaren.mastergolf.data.Sync.SyncCard;
import com.fenlaren.mastergolf.data.Sync.SyncCardDetail;
import com.fenlaren.mastergolf.data.Sync.SyncCompitionRecord;
import com.fenlaren.mastergolf.data.View.CompitionSettingData;
import com.fenlaren.mastergolf.data.View.UserScoreCalData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public class UserScoreCalService extends ServiceBase {
	/** userId|compitionId of the rounds a user took out of the history. */
	private final Set<String> hidden = new HashSet<String>();

	private static long count(List<SyncCardDetail> holes, Predicate<SyncCardDetail> test) {
		return holes.stream().filter(test).count();
	}

	private static int sum(List<SyncCardDetail> holes, int par, boolean putts) {
		return holes.stream().filter(d -> par == 0 || d.getPar() == par).mapToInt(d -> putts ? d.getPutt() : d.getAwry()).sum();
	}

	private static double avg(int total, long n) {
		return n == 0 ? 0 : Math.round((double) total / n * 10) / 10.0;
	}

	private static int rate(long part, long all, int dflt) {
		return all == 0 ? dflt : (int) Math.round((double) part / all * 100);
	}

	/** The statistics of the user over the rounds that pass the test. */
	static UserScoreCalData cal(BackendState s, String userId, Predicate<String> compitionIds) throws Exception {
		List<SyncCardDetail> holes = new ArrayList<SyncCardDetail>();
		for (SyncCard c : s.list(SyncCard.class)) {
			if (c.getPlayerId().equals(userId) && compitionIds.test(c.getCompitionId())) {
				holes.addAll(filter(CardService.details(s, c.getCardId()), d -> !(d.getAwry() == 0 && d.getPutt() == 0)));
			}
		}
		List<SyncCompitionRecord> shots = filter(s.list(SyncCompitionRecord.class), r -> r.getPlayerId().equals(userId)
				&& compitionIds.test(r.getCompitionId()) && r.getCalFlg() == 1);
		Set<String> recoverHoles = new HashSet<String>(), recoverSucc = new HashSet<String>();
		for (SyncCompitionRecord r : shots) {
			if (r.getEndLocation() != 0 && r.getEndLocation() != 4 && r.getEndLocation() != 5) {
				recoverHoles.add(r.getCompitionId() + "|" + r.getFairwayId());
			}
		}
		for (SyncCard c : s.list(SyncCard.class)) {
			for (SyncCardDetail d : holes) {
				if (d.getCardId().equals(c.getCardId()) && d.getAwry() <= d.getPar() && recoverHoles.contains(c.getCompitionId() + "|" + d.getFairwayId())) {
					recoverSucc.add(c.getCompitionId() + "|" + d.getFairwayId());
				}
			}
		}
		// the app's rule: a par-3 tee shot counts for the fairway rate, not for the drive distance
		List<SyncCompitionRecord> drives = filter(shots, r -> r.getStartLocation() == 5 && r.getRecordNum() == 1);
		List<SyncCompitionRecord> longDrives = filter(drives, r -> r.getPar() != 3);
		long onFairway = drives.stream().filter(r -> r.getEndLocation() == 0 || r.getEndLocation() == 4).count();
		int meters = (int) longDrives.stream().mapToDouble(SyncCompitionRecord::getDistanceMeter).sum();
		int yards = (int) longDrives.stream().mapToDouble(SyncCompitionRecord::getDistanceYardage).sum();
		UserClub driver = ClubService.driver(s, userId);
		UserScoreCalData d = new UserScoreCalData();
		d.setUserId(userId);
		d.setRecoverCnt(recoverHoles.size());
		d.setRecoverSuccCnt(recoverSucc.size());
		d.setRecoverSuccRate(rate(recoverSucc.size(), recoverHoles.size(), 30));
		d.setRecoverSuccRateDefault(recoverHoles.isEmpty() ? 1 : 0);
		d.setFairwayCnt(holes.size());
		d.setEnterGreenfairwayCnt(holes.size());
		d.setEnterGreenCnt((int) count(holes, h -> h.getAwry() - h.getPutt() <= h.getPar() - 2));
		d.setEnterGreenRate(rate(d.getEnterGreenCnt(), holes.size(), 50));
		d.setEnterGreenRateDefault(holes.isEmpty() ? 1 : 0);
		d.setPuttFairwayCnt(holes.size());
		d.setPuttCnt(holes.isEmpty() ? 2 : avg(sum(holes, 0, true), holes.size()));
		d.setPuttCntDefault(holes.isEmpty() ? 1 : 0);
		d.setOpenBallFairwayCnt(drives.size());
		d.setOpenBallOnFairwayCnt((int) onFairway);
		d.setOpenBallOnFairwayRate(rate(onFairway, drives.size(), 50));
		d.setOpenBallOnFairwayRateDefault(drives.isEmpty() ? 1 : 0);
		d.setOpenBallDistanceMeter(meters);
		d.setOpenBallDistanceYardage(yards);
		d.setOpenBallDistanceMeterCnt(longDrives.isEmpty() ? driver == null ? 0 : (int) driver.getDistanceMeter() : Math.round((float) meters / longDrives.size()));
		d.setOpenBallDistanceMeterCntDefault(longDrives.isEmpty() && driver != null ? 1 : 0);
		d.setOpenBallDistanceYardageCnt(longDrives.isEmpty() ? driver == null ? 0 : (int) driver.getDistanceYardage() : Math.round((float) yards / longDrives.size()));
		d.setOpenBallDistanceYardageCntDefault(longDrives.isEmpty() && driver != null ? 1 : 0);
		d.setPar3FairwayCnt((int) count(holes, h -> h.getPar() == 3));
		d.setPar4FairwayCnt((int) count(holes, h -> h.getPar() == 4));
		d.setPar5FairwayCnt((int) count(holes, h -> h.getPar() == 5));
		d.setPar3ClubCnt(sum(holes, 3, false));
		d.setPar4ClubCnt(sum(holes, 4, false));
		d.setPar5ClubCnt(sum(holes, 5, false));
		d.setPar3Cnt(avg(d.getPar3ClubCnt(), d.getPar3FairwayCnt()));
		d.setPar4Cnt(avg(d.getPar4ClubCnt(), d.getPar4FairwayCnt()));
		d.setPar5Cnt(avg(d.getPar5ClubCnt(), d.getPar5FairwayCnt()));
		d.setEagleCnt((int) count(holes, h -> h.getPar() - h.getAwry() >= 2));
		d.setBirdieCnt((int) count(holes, h -> h.getPar() - h.getAwry() == 1));
		d.setParCnt((int) count(holes, h -> h.getPar() == h.getAwry()));
		d.setBogeyCnt((int) count(holes, h -> h.getAwry() - h.getPar() == 1));
		d.setDoubleBogeyCnt((int) count(holes, h -> h.getAwry() - h.getPar() == 2));
		d.setThreeBogeyCnt((int) count(holes, h -> h.getAwry() - h.getPar() >= 3));
		d.setDistanceUnit(ClubService.bag(s, userId).getDistanceUnit());
		d.setUpdateTime(System.currentTimeMillis());
		return d;
	}

	/** The rounds the user played (playing or finished) and did not take out of the history, newest first. */
	private List<Compition> rounds(BackendState s, String userId) {
		List<Compition> out = new ArrayList<Compition>();
		for (CompitionPlayer cp : s.list(CompitionPlayer.class)) {
			Compition c = CompitionService.compition(s, cp.getCompitionId());
			if (cp.getPlayerId().equals(userId) && (cp.getState() == 3 || cp.getState() == 4) && c != null
					&& !hidden.contains(userId + "|" + c.getCompitionId())) {
				out.add(c);
			}
		}
		out.sort(Comparator.comparingLong(Compition::getBeginDate).reversed());
		return out;
	}

	public String searchUserDriverWoodDetail(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		return u == null ? "" : xml(ClubService.driver(s, u.getUserId()));
	}

	public String getUserScoreCalData(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		String compitionId = str(p, "compitionId", "");
		if (u == null) {
			return "";
		}
		UserScoreCalData d = cal(s, u.getUserId(), compitionId::equals);
		d.setCompitionId(compitionId);
		return xml(d);
	}

	public String getUserValidCompitionScoreCalData(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		if (u == null) {
			return "";
		}
		Set<String> ids = new HashSet<String>();
		for (Compition c : rounds(s, u.getUserId())) {
			ids.add(c.getCompitionId());
		}
		return xml(cal(s, u.getUserId(), ids::contains));
	}

	public String searchUserCompition(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		if (u == null) {
			return "";
		}
		List<CompitionSettingData> out = new ArrayList<CompitionSettingData>();
		for (Compition c : rounds(s, u.getUserId())) {
			out.add(CompitionService.settingData(s, c));
		}
		return xmlList(page(out, p));
	}

	public String deleteUserCompition(Map<String, String> p, BackendState s) {
		User u = user(p, s);
		String compitionId = str(p, "compitionId", "");
		if (u == null || CompitionService.player(s, compitionId, u.getUserId()) == null) {
			return "1";
		}
		hidden.add(u.getUserId() + "|" + compitionId);
		return "0";
	}
}
