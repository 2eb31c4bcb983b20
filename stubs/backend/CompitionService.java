/*
 * Stand-in for the app's backend (which can't be had): serviceType CompitionService, the rounds
 * ("Compition", the app's spelling). A round (Compition) has its players (CompitionPlayer: state 1
 * invited, 2 accepted, 3 playing, 4 finished, 9 rejected) and the shots they upload
 * (SyncCompitionRecord); getGameData bundles it with the course, the holes and the user's clubs.
 */
package backend;

import com.fenlaren.mastergolf.data.DB.Compition;
import com.fenlaren.mastergolf.data.DB.CompitionPlayer;
import com.fenlaren.mastergolf.data.DB.Course;
import com.fenlaren.mastergolf.data.DB.Fairway;
import com.fenlaren.mastergolf.data.DB.User;
import com.fenlaren.mastergolf.data.Sync.SyncCompitionNotification;
import com.fenlaren.mastergolf.data.Sync.SyncCompitionRecord;
import com.fenlaren.mastergolf.data.View.CompitionPlayerCardDispData;
import com.fenlaren.mastergolf.data.View.CompitionSettingData;
import com.fenlaren.mastergolf.data.View.CourseData;
import com.fenlaren.mastergolf.data.View.FairwayCourceSetData;
import com.fenlaren.mastergolf.data.View.OptionData;
import com.fenlaren.mastergolf.data.View.SelectedPlayerData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CompitionService extends ServiceBase {

	static Compition compition(BackendState s, String compitionId) {
		return find(s.list(Compition.class), c -> c.getCompitionId().equals(compitionId));
	}

	static List<CompitionPlayer> players(BackendState s, String compitionId) {
		return filter(s.list(CompitionPlayer.class), p -> p.getCompitionId().equals(compitionId));
	}

	static CompitionPlayer player(BackendState s, String compitionId, String playerId) {
		return find(s.list(CompitionPlayer.class), p -> p.getCompitionId().equals(compitionId) && p.getPlayerId().equals(playerId));
	}

	/** The user's unfinished round (accepted or playing), or "". */
	static String currentCompitionId(BackendState s, String userId) {
		for (CompitionPlayer p : s.list(CompitionPlayer.class)) {
			Compition c = compition(s, p.getCompitionId());
			if (p.getPlayerId().equals(userId) && p.getPlayerType() == 0 && (p.getState() == 2 || p.getState() == 3)
					&& c != null && c.getState() < 4) {
				return c.getCompitionId();
			}
		}
		return "";
	}

	/** The latest invite of the user to an unfinished round that the user has not answered, or null. */
	static CompitionPlayer invite(BackendState s, String userId) {
		CompitionPlayer invite = null;
		for (CompitionPlayer cp : s.list(CompitionPlayer.class)) {
			Compition c = compition(s, cp.getCompitionId());
			if (cp.getPlayerId().equals(userId) && cp.getPlayerType() == 0 && cp.getState() == 1 && c != null && c.getState() <= 3) {
				invite = cp;
			}
		}
		return invite;
	}

	/** The user's unfinished round, else the round of the user's latest unanswered invite (the round the invite flow opens), or "". */
	static String currentOrInvitedCompitionId(BackendState s, String userId) {
		String current = currentCompitionId(s, userId);
		CompitionPlayer invite = invite(s, userId);
		return !current.isEmpty() || invite == null ? current : invite.getCompitionId();
	}

	static String setName(BackendState s, String setId) {
		OptionData o = find(s.list(OptionData.class), x -> same(x.getValue(), setId));
		return o == null ? "" : o.getName();
	}

	static CompitionSettingData settingData(BackendState s, Compition c) {
		CourseData course = CourseService.course(s, c.getCourseId());
		CompitionSettingData d = new CompitionSettingData();
		d.setCompitionId(c.getCompitionId());
		d.setCompitionName(c.getCompitionName());
		d.setTeamCompitionId(c.getTeamCompitionId());
		d.setCourseId(c.getCourseId());
		d.setFirsetSetId(c.getFirstSetId());
		d.setSecondSetId(c.getSecondSetId());
		d.setBeginDate(String.valueOf(c.getBeginDate()));
		d.setCompitionType(c.getCompitionType());
		d.setState(c.getState());
		d.setCreateUserId(c.getCreateUserId());
		d.setUpdateTime(String.valueOf(c.getUpdateTime()));
		d.setCourseName(course == null ? "" : course.getCourseName());
		d.setFirstSetName(setName(s, c.getFirstSetId()));
		d.setSecondSetName(setName(s, c.getSecondSetId()));
		d.setCourseType(c.getCourseType());
		return d;
	}

	/** A round's players with their names and portraits. */
	static List<CompitionPlayerCardDispData> dispPlayers(BackendState s, String compitionId) throws Exception {
		List<CompitionPlayerCardDispData> out = new ArrayList<CompitionPlayerCardDispData>();
		for (CompitionPlayer p : players(s, compitionId)) {
			CompitionPlayerCardDispData d = copy(p, CompitionPlayerCardDispData.class);
			String[] np = CompitionPlayerService.nameAndPortrait(s, p.getPlayerId(), p.getPlayerType());
			d.setPlayerName(np[0]);
			d.setPortrait(np[1]);
			out.add(d);
		}
		return out;
	}

	/** The composite answer of getGameData / getGamePreviewData (compition and players left out when c is null). */
	static String gameData(BackendState s, Compition c, CourseData course, String firstSetId, String secondSetId, String userId) throws Exception {
		List<Fairway> fairways = new ArrayList<Fairway>();
		for (String setId : new String[] { firstSetId, secondSetId }) {
			for (FairwayCourceSetData f : CourseService.holes(s, setId)) {
				fairways.add(copy(f, Fairway.class));
			}
		}
		StringBuilder b = new StringBuilder("<MapCompetitionStartGameData>");
		if (c != null) {
			b.append(rename(xml(c), "compition"));
		}
		b.append(rename(xml(copy(course, Course.class)), "course"));
		b.append(rename(xmlList(fairways), "fairwayList"));
		b.append(rename(xml(ClubService.bag(s, userId)), "userClubBag"));
		b.append(rename(xmlList(ClubService.clubs(s, userId)), "userClubList"));
		if (c != null) {
			b.append(rename(xmlList(dispPlayers(s, c.getCompitionId())), "compitionPlayerList"));
		}
		return b.append("</MapCompetitionStartGameData>").toString();
	}

	public String getGameData(Map<String, String> p, BackendState s) throws Exception {
		Compition c = compition(s, str(p, "compitionId", ""));
		CourseData course = c == null ? null : CourseService.course(s, c.getCourseId());
		return course == null ? "" : gameData(s, c, course, c.getFirstSetId(), c.getSecondSetId(), str(p, "currentUserId", ""));
	}

	/** Creates a round of the creator and the players in compitionPlayerXml (SelectedPlayerData); returns its id. */
	private String create(Map<String, String> p, BackendState s, boolean start) throws Exception {
		String userId = str(p, "currentUserId", "");
		CourseData course = CourseService.course(s, str(p, "courseId", ""));
		if (s.userById(userId) == null || course == null || !currentCompitionId(s, userId).isEmpty()) {
			return "";
		}
		long now = System.currentTimeMillis();
		Compition c = new Compition();
		c.setCompitionId(s.newId());
		c.setCompitionName(str(p, "compitionName", course.getCourseName()));
		c.setCourseId(course.getCourseId());
		c.setCourseType(num(p, "courseType", course.getCourseType()));
		c.setFirstSetId(str(p, "firstSetId"));
		c.setSecondSetId(str(p, "secondSetId"));
		c.setCompitionType(num(p, "compitionType", 0));
		c.setState(start ? 3 : 2);
		c.setHandicapHoles("");
		c.setCreateUserId(userId);
		c.setBeginDate(now);
		c.setUpdateTime(now);
		s.list(Compition.class).add(c);
		CompitionPlayerService.join(s, c.getCompitionId(), userId, 0, start ? 3 : 2);
		for (SelectedPlayerData d : parseList(str(p, "compitionPlayerXml"), SelectedPlayerData.class)) {
			int type = Integer.parseInt(String.valueOf(d.getPlayerType()));
			if (!d.getPlayerId().equals(userId)) {
				CompitionPlayerService.join(s, c.getCompitionId(), d.getPlayerId(), type, type == 0 ? 1 : start ? 3 : 2);
			}
		}
		return c.getCompitionId();
	}

	public String insertCompition2(Map<String, String> p, BackendState s) throws Exception {
		return create(p, s, false);
	}

	public String directStartCompition2(Map<String, String> p, BackendState s) throws Exception {
		return create(p, s, true);
	}

	/** The creator moves the round on: 3 starts it (accepted players start playing), 4 ends it, 9 aborts it (its players who had not finished take its state). */
	public String updateCompitionStates(Map<String, String> p, BackendState s) throws Exception {
		Compition c = compition(s, str(p, "compitionId", ""));
		int state = num(p, "state", 0);
		if (c == null || !c.getCreateUserId().equals(str(p, "playerId")) || state < c.getState() && state != 9) {
			return "";
		}
		c.setState(state);
		c.setUpdateTime(System.currentTimeMillis());
		for (CompitionPlayer cp : players(s, c.getCompitionId())) {
			if (state == 3 && cp.getState() == 2 || state >= 4 && (cp.getState() == 2 || cp.getState() == 3)) {
				cp.setState(state);
				cp.setUpdateTime(c.getUpdateTime());
			}
		}
		return String.valueOf(state);
	}

	public String findCompitionByCompitionId(Map<String, String> p, BackendState s) throws Exception {
		Compition c = compition(s, str(p, "compitionId", ""));
		return c == null ? "" : xml(settingData(s, c));
	}

	public String findCompitionByCurrentUserId(Map<String, String> p, BackendState s) {
		return currentOrInvitedCompitionId(s, str(p, "currentUserId", ""));
	}

	public String findCompitionStateByCompitionId(Map<String, String> p, BackendState s) {
		Compition c = compition(s, str(p, "compitionId", ""));
		return c == null ? "" : String.valueOf(c.getState());
	}

	/** Rounds still taking players (state up to 2) that the user is not in or is invited to, by name or course. */
	public String searchCompition(Map<String, String> p, BackendState s) throws Exception {
		String keyword = str(p, "keyword", "").toLowerCase();
		String userId = str(p, "currentUserId", "");
		List<CompitionSettingData> out = new ArrayList<CompitionSettingData>();
		for (Compition c : s.list(Compition.class)) {
			CompitionSettingData d = settingData(s, c);
			CompitionPlayer me = player(s, c.getCompitionId(), userId);
			if (c.getState() <= 2 && (me == null || me.getState() == 1 && me.getPlayerType() == 0)
					&& (d.getCompitionName() + "|" + d.getCourseName()).toLowerCase().contains(keyword)) {
				out.add(d);
			}
		}
		return xmlList(page(out, p));
	}

	/** "0" when the user may join the round (it takes players and the user has no other round), else "1". */
	public String checkCanJoinOtherCompition(Map<String, String> p, BackendState s) {
		Compition c = compition(s, str(p, "compitionId", ""));
		String current = currentCompitionId(s, str(p, "currentUserId", ""));
		return c != null && c.getState() <= 2 && (current.isEmpty() || current.equals(c.getCompitionId())) ? "0" : "1";
	}

	/** The latest round the user is invited to and has not answered, or "". */
	public String sendNewCompitionInvite(Map<String, String> p, BackendState s) throws Exception {
		CompitionPlayer invite = invite(s, str(p, "currentUserId", ""));
		if (invite == null) {
			return "";
		}
		Compition c = compition(s, invite.getCompitionId());
		SyncCompitionNotification n = new SyncCompitionNotification();
		n.setCompitionId(c.getCompitionId());
		n.setCompitionName(c.getCompitionName());
		n.setCourseName(settingData(s, c).getCourseName());
		n.setCreateUserName(CompitionPlayerService.nameAndPortrait(s, c.getCreateUserId(), 0)[0]);
		n.setStartTimes(c.getBeginDate());
		StringBuilder ids = new StringBuilder(), names = new StringBuilder();
		for (CompitionPlayerCardDispData d : dispPlayers(s, c.getCompitionId())) {
			ids.append(ids.length() == 0 ? "" : ",").append(d.getPlayerId());
			names.append(names.length() == 0 ? "" : ",").append(d.getPlayerName());
		}
		n.setTotalTeamUserIds(ids.toString());
		n.setTotalTeamUserNames(names.toString());
		return xml(n);
	}

	/** Stores the uploaded shots. */
	public String updateCompitionRecordInfo(Map<String, String> p, BackendState s) throws Exception {
		return upsert(p, s, "compitionRecordDataXml", SyncCompitionRecord.class, SyncCompitionRecord::getRecordId);
	}

	public String searchCompitionRecordInfoByCompitionId(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		String compitionId = str(p, "compitionId", "");
		return u == null ? "" : xmlList(filter(s.list(SyncCompitionRecord.class), r -> r.getCompitionId().equals(compitionId)
				&& r.getPlayerId().equals(u.getUserId())));
	}

	public String CompitionInfoForGameOver(Map<String, String> p, BackendState s) throws Exception {
		return findCompitionByCompitionId(p, s);
	}

	public String searchTeamHandicapHoles(Map<String, String> p, BackendState s) {
		Compition c = compition(s, str(p, "compitionId", ""));
		return c == null || c.getHandicapHoles() == null ? "" : c.getHandicapHoles();
	}

	/** The team event of the user's current round, or "". */
	public String searchActionTeamCompitionId(Map<String, String> p, BackendState s) {
		User u = user(p, s);
		Compition c = u == null ? null : compition(s, currentCompitionId(s, u.getUserId()));
		return c == null || c.getTeamCompitionId() == null ? "" : c.getTeamCompitionId();
	}
}
