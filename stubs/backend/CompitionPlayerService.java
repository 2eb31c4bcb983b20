/*
 * Stand-in for the app's backend (which can't be had): serviceType CompitionPlayerService. A
 * user's offline players (Player, playerType 1, scored by their creator), the players of a round
 * (CompitionPlayer) and their photos.
 */
package backend;

import com.fenlaren.mastergolf.data.DB.Compition;
import com.fenlaren.mastergolf.data.DB.CompitionPlayer;
import com.fenlaren.mastergolf.data.DB.Player;
import com.fenlaren.mastergolf.data.DB.User;
import com.fenlaren.mastergolf.data.DB.UserInfo;
import com.fenlaren.mastergolf.data.View.SelectedPlayerData;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CompitionPlayerService extends ServiceBase {
	private static final String[] STATE_NAMES = { "准备比赛", "等待接受", "准备比赛", "比赛中", "比赛结束" };

	/** {name, portrait} of a user (type 0; without a name in the profile, the loginId before any "@") or an offline player (type 1). */
	static String[] nameAndPortrait(BackendState s, String playerId, int type) {
		if (type == 1) {
			Player pl = find(s.list(Player.class), x -> x.getPlayerId().equals(playerId));
			return pl == null ? new String[] { "", "" } : new String[] { pl.getPlayerName(), pl.getPortrait() };
		}
		User u = s.userById(playerId);
		UserInfo i = u == null ? null : LoginService.userInfo(s, playerId);
		return i == null ? new String[] { "", "" }
				: new String[] { i.getUserName().isEmpty() ? u.getLoginId().replaceAll("@.*", "") : i.getUserName(), i.getPortrait() };
	}

	static CompitionPlayer join(BackendState s, String compitionId, String playerId, int type, int state) {
		CompitionPlayer cp = new CompitionPlayer();
		cp.setCompitionId(compitionId);
		cp.setPlayerId(playerId);
		cp.setPlayerType(type);
		cp.setState(state);
		cp.setUpdateTime(System.currentTimeMillis());
		s.list(CompitionPlayer.class).add(cp);
		return cp;
	}

	private static Player own(BackendState s, User u, String playerId) {
		return u == null ? null : find(s.list(Player.class), x -> x.getPlayerId().equals(playerId) && x.getCreateUserId().equals(u.getUserId()));
	}

	private static void fill(Player pl, Map<String, String> p) {
		pl.setPlayerName(str(p, "playerName", ""));
		pl.setPortrait(str(p, "portrait", ""));
		pl.setEmail(str(p, "email", ""));
		pl.setMobile(str(p, "mobile", ""));
		pl.setGender(num(p, "gender", 0));
		pl.setHandicap(dbl(p, "handicap", 0));
		pl.setUpdateTime(System.currentTimeMillis());
	}

	/** Creates an offline player of the user; answers the Player. */
	public String addPlayer(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		if (u == null || str(p, "playerName") == null) {
			return "";
		}
		Player pl = new Player();
		pl.setPlayerId(s.newId());
		pl.setUserId("");
		pl.setCreateUserId(u.getUserId());
		fill(pl, p);
		s.list(Player.class).add(pl);
		return xml(pl);
	}

	public String updatePlayer(Map<String, String> p, BackendState s) throws Exception {
		Player pl = own(s, user(p, s), str(p, "playerId", ""));
		if (pl == null) {
			return "1";
		}
		fill(pl, p);
		return "0";
	}

	public String deletePlayer(Map<String, String> p, BackendState s) {
		Player pl = own(s, user(p, s), str(p, "playerId", ""));
		return pl != null && s.list(Player.class).remove(pl) ? "0" : "1";
	}

	public String searchPlayerDetail(Map<String, String> p, BackendState s) throws Exception {
		return xml(own(s, user(p, s), str(p, "playerId", "")));
	}

	/**
	 * The user's offline players, then the other users but the guest (as Player with userId = playerId), by name;
	 * the users nearest to the searcher's latitude, longitude first (by the location each last reported), the unlocated last.
	 */
	public String searchPlayer(Map<String, String> p, BackendState s) throws Exception {
		String userId = str(p, "currentUserId", "");
		String keyword = str(p, "keyword", "").toLowerCase();
		List<Player> out = new ArrayList<Player>(filter(s.list(Player.class), x -> x.getCreateUserId().equals(userId)
				&& x.getPlayerName().toLowerCase().contains(keyword)));
		List<Player> others = new ArrayList<Player>();
		for (User other : s.list(User.class)) {
			String name = nameAndPortrait(s, other.getUserId(), 0)[0];
			if (!other.getUserId().equals(userId) && other.getDelFlg() == 0 && !LoginService.GUEST_LOGIN_ID.equals(other.getLoginId())
					&& name.toLowerCase().contains(keyword)) {
				UserInfo i = LoginService.userInfo(s, other.getUserId());
				Player pl = new Player();
				pl.setUserId(other.getUserId());
				pl.setPlayerId(other.getUserId());
				pl.setPlayerName(name);
				pl.setPortrait(i.getPortrait());
				pl.setGender(i.getGender());
				pl.setHandicap(i.getHandicap());
				others.add(pl);
			}
		}
		others.sort(Comparator.comparingDouble(pl -> {
			double[] at = s.location(pl.getUserId());
			return at == null ? Double.MAX_VALUE : km(distance(p, at[0], at[1]));
		}));
		out.addAll(others);
		return xmlList(page(out, p));
	}

	/** A player as the player lists show it: name, type, state and state name. */
	private static SelectedPlayerData selected(BackendState s, String playerId, int type, int state) {
		SelectedPlayerData d = new SelectedPlayerData();
		d.setPlayerId(playerId);
		d.setPlayerName(nameAndPortrait(s, playerId, type)[0]);
		d.setPlayerType(String.valueOf(type));
		d.setPlayerStatus(String.valueOf(state));
		d.setStateName(state == 9 ? "已拒绝" : STATE_NAMES[Math.min(state, 4)]);
		return d;
	}

	/** The chosen players (CSV ids, types and states) with their names and state names. */
	public String searchSelectedPlayer(Map<String, String> p, BackendState s) throws Exception {
		String[] ids = str(p, "playerIdArrays", "").split(","), types = str(p, "playerTypeArrays", "").split(","),
				states = str(p, "playerStatusArrays", "").split(",");
		String compitionId = str(p, "compitionId", "");
		List<SelectedPlayerData> out = new ArrayList<SelectedPlayerData>();
		for (int i = 0; i < ids.length && !ids[i].isEmpty(); i++) {
			CompitionPlayer cp = CompitionService.player(s, compitionId, ids[i]);
			int state = cp != null ? cp.getState() : i < states.length && !states[i].isEmpty() ? Integer.parseInt(states[i]) : 0;
			out.add(selected(s, ids[i], Integer.parseInt(types[i]), state));
		}
		return xmlList(out);
	}

	/** The round's players (the waiting room's list). */
	public String searchCompitionPlayer(Map<String, String> p, BackendState s) throws Exception {
		List<SelectedPlayerData> out = new ArrayList<SelectedPlayerData>();
		for (CompitionPlayer cp : CompitionService.players(s, str(p, "compitionId", ""))) {
			out.add(selected(s, cp.getPlayerId(), cp.getPlayerType(), cp.getState()));
		}
		return xmlList(out);
	}

	/** Adds a player (a user, invited; or an offline player) to a round still taking players: "" when done. */
	public String updateCompitionPlayer(Map<String, String> p, BackendState s) {
		Compition c = CompitionService.compition(s, str(p, "compitionId", ""));
		String playerId = str(p, "playerId", "");
		boolean isUser = s.userById(playerId) != null;
		if (c == null || c.getState() > 2 || CompitionService.player(s, c.getCompitionId(), playerId) != null
				|| !isUser && find(s.list(Player.class), x -> x.getPlayerId().equals(playerId)) == null) {
			return "1";
		}
		join(s, c.getCompitionId(), playerId, isUser ? 0 : 1, isUser ? 1 : 2);
		return "";
	}

	public String deleteCompitionPlayer(Map<String, String> p, BackendState s) {
		CompitionPlayer cp = CompitionService.player(s, str(p, "compitionId", ""), str(p, "playerId", ""));
		return cp != null && s.list(CompitionPlayer.class).remove(cp) ? "0" : "1";
	}

	/** Adds players (CSV ids and types) before the start; answers the round's players as searchCompitionPlayer does (both reload the same list). */
	public String insertCompitionPlayer(Map<String, String> p, BackendState s) throws Exception {
		Compition c = CompitionService.compition(s, str(p, "compitionId", ""));
		if (c == null || c.getState() > 2) {
			return "";
		}
		String[] ids = str(p, "playerIdArrays", "").split(","), types = str(p, "playerTypeArrays", "").split(",");
		for (int i = 0; i < ids.length; i++) {
			if (!ids[i].isEmpty() && CompitionService.player(s, c.getCompitionId(), ids[i]) == null) {
				int type = Integer.parseInt(types[i]);
				join(s, c.getCompitionId(), ids[i], type, type == 0 ? 1 : 2);
			}
		}
		return searchCompitionPlayer(p, s);
	}

	/** A player answers or moves on: 2 accept, 9 reject, 3 playing, 4 finished. */
	public String updateCompitionPlayerStates(Map<String, String> p, BackendState s) {
		CompitionPlayer cp = CompitionService.player(s, str(p, "compitionId", ""), str(p, "playerId", ""));
		if (cp == null) {
			return "";
		}
		cp.setState(num(p, "state", cp.getState()));
		cp.setUpdateTime(System.currentTimeMillis());
		return String.valueOf(cp.getState());
	}

	public String rejectStart(Map<String, String> p, BackendState s) {
		return updateCompitionPlayerStates(p, s);
	}

	public String updateCompitionResultPosition(Map<String, String> p, BackendState s) {
		CompitionPlayer cp = CompitionService.player(s, str(p, "compitionId", ""), str(p, "playerId", ""));
		return cp == null ? "1" : "0";
	}

	public String getUserHandicapInfo(Map<String, String> p, BackendState s) {
		User u = user(p, s);
		return u == null ? "" : String.valueOf(LoginService.userInfo(s, u.getUserId()).getHandicap());
	}

	/** "0" when the handicap is saved; "1" without a login or for a value that is not a number. */
	public String updateUserInfoByHandicap(Map<String, String> p, BackendState s) {
		User u = user(p, s);
		if (u == null || !str(p, "handicap", "").matches("-?\\d+(\\.\\d+)?")) {
			return "1";
		}
		LoginService.userInfo(s, u.getUserId()).setHandicap(dbl(p, "handicap", 0));
		return "0";
	}

	/** A player portrait (multipart imageFile); answers its picture id. */
	public String upload(Map<String, String> p, BackendState s) {
		return user(p, s) == null || str(p, "imageFile") == null ? "" : s.putPicture(p.get("imageFile").getBytes(StandardCharsets.ISO_8859_1));
	}

	/** The round's group photo of the user; answers its picture id. */
	public String uploadPhoto(Map<String, String> p, BackendState s) {
		User u = user(p, s);
		CompitionPlayer cp = u == null ? null : CompitionService.player(s, str(p, "compitionId", ""), u.getUserId());
		if (cp == null || str(p, "imageFile") == null) {
			return "";
		}
		cp.setPictureId(s.putPicture(p.get("imageFile").getBytes(StandardCharsets.ISO_8859_1)));
		return cp.getPictureId();
	}
}
