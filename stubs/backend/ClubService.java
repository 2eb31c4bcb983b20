/*
 * Stand-in for the app's backend (which can't be had): serviceType ClubService, a user's club bag
 * (UserClubBag: distance unit and display settings) and clubs (UserClub). A user without a bag
 * gets the seed's default: its ClubBag settings and a UserClub for each active seeded Club. The
 * first seeded Club of a kind (clubName) names the clubs of that kind; one without a number takes
 * the kind's name.
 */
package backend;

import com.fenlaren.mastergolf.data.DB.Club;
import com.fenlaren.mastergolf.data.DB.ClubBag;
import com.fenlaren.mastergolf.data.DB.User;
import com.fenlaren.mastergolf.data.DB.UserClub;
import com.fenlaren.mastergolf.data.DB.UserClubBag;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ClubService extends ServiceBase {
	/** The kinds' names by clubName code (the app's const.clubNames): a club without a number is named by its kind. */
	private static final String[] KIND_NAMES = { "木杆", "铁杆", "劈起杆", "沙坑杆", "高抛杆", "铁木杆", "挖起杆", "球道木杆", "推杆" };

	static UserClubBag bag(BackendState s, String userId) throws Exception {
		UserClubBag bag = find(s.list(UserClubBag.class), b -> b.getUserId().equals(userId));
		if (bag == null) {
			ClubBag dflt = s.list(ClubBag.class).isEmpty() ? new ClubBag() : s.list(ClubBag.class).get(0);
			bag = copy(dflt, UserClubBag.class);
			bag.setUserClubBagId(s.newId());
			bag.setUserId(userId);
			s.list(UserClubBag.class).add(bag);
			for (Club c : filter(s.list(Club.class), k -> k.getActiveFlg() == 1)) {
				UserClub uc = copy(c, UserClub.class);
				uc.setUserClubId(s.newId());
				uc.setUserClubBagId(bag.getUserClubBagId());
				uc.setUserId(userId);
				s.list(UserClub.class).add(uc);
			}
		}
		return bag;
	}

	/** The user's active clubs, longest distance first (the order of the in-round club picker). */
	static List<UserClub> clubs(BackendState s, String userId) throws Exception {
		bag(s, userId);
		List<UserClub> out = filter(s.list(UserClub.class), c -> c.getUserId().equals(userId) && c.getActiveFlg() == 1);
		out.sort(Comparator.comparingDouble(UserClub::getDistanceMeter).reversed());
		return out;
	}

	/** The driver (club 0 number 1), else the longest club, or null. */
	static UserClub driver(BackendState s, String userId) {
		try {
			List<UserClub> clubs = clubs(s, userId);
			UserClub d = find(clubs, c -> c.getClubName() == 0 && "1".equals(c.getClubNumber()));
			return d != null || clubs.isEmpty() ? d : clubs.get(0);
		} catch (Exception e) {
			return null;
		}
	}

	private static UserClub own(BackendState s, User u, String userClubId) {
		return u == null ? null : find(s.list(UserClub.class), c -> c.getUserClubId().equals(userClubId) && c.getUserId().equals(u.getUserId()));
	}

	/** Sets the club's fields; its display name follows the seeded club of the same kind, with the club's number. */
	private static void fill(UserClub c, Map<String, String> p, BackendState s) {
		c.setClubName(num(p, "clubName", 0));
		c.setClubNumber(str(p, "clubNumber", ""));
		c.setClubLoft(str(p, "clubLoft", ""));
		c.setDistanceMeter(dbl(p, "distanceMeter", 0));
		c.setDistanceYardage(dbl(p, "distanceYardage", 0));
		Club kind = find(s.list(Club.class), k -> k.getClubName() == c.getClubName());
		String name = kind == null ? "" : kind.getClubDispName();
		if (kind != null && !kind.getClubNumber().isEmpty() && !kind.getClubNumber().equals(c.getClubNumber())) {
			name = c.getClubNumber().isEmpty() ? KIND_NAMES[c.getClubName()] : name.replace(kind.getClubNumber(), c.getClubNumber());
		}
		c.setClubDispName(name);
		c.setActiveFlg(1);
		c.setUpdateTime(System.currentTimeMillis());
	}

	public String searchUserClubBag(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		return u == null ? "" : xml(bag(s, u.getUserId()));
	}

	public String searchUserClubs(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		return u == null ? "" : xmlList(page(clubs(s, u.getUserId()), p));
	}

	public String searchUserClubDetail(Map<String, String> p, BackendState s) throws Exception {
		String id = str(p, "userClubId", "");
		return xml(find(s.list(UserClub.class), c -> c.getUserClubId().equals(id)));
	}

	public String insertUserClub(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		if (u == null) {
			return "1";
		}
		UserClub c = new UserClub();
		c.setUserClubId(s.newId());
		c.setUserClubBagId(bag(s, u.getUserId()).getUserClubBagId());
		c.setUserId(u.getUserId());
		fill(c, p, s);
		s.list(UserClub.class).add(c);
		return "0";
	}

	public String updateUserClub(Map<String, String> p, BackendState s) {
		UserClub c = own(s, user(p, s), str(p, "userClubId", ""));
		if (c == null) {
			return "1";
		}
		fill(c, p, s);
		return "0";
	}

	public String deleteUserClub(Map<String, String> p, BackendState s) {
		UserClub c = own(s, user(p, s), str(p, "userClubId", ""));
		return c != null && s.list(UserClub.class).remove(c) ? "0" : "1";
	}

	private static String setBag(Map<String, String> p, BackendState s, String param) throws Exception {
		User u = user(p, s);
		if (u == null || str(p, param) == null) {
			return "1";
		}
		UserClubBag b = bag(s, u.getUserId());
		int v = num(p, param, 0);
		if (param.equals("distanceUnit")) {
			b.setDistanceUnit(v);
		} else if (param.equals("windDirectDispFlg")) {
			b.setWindDirectDispFlg(v);
		} else {
			b.setCardDispFlg(v);
		}
		b.setUpdateTime(System.currentTimeMillis());
		return "0";
	}

	public String updateDistanceUnit(Map<String, String> p, BackendState s) throws Exception {
		return setBag(p, s, "distanceUnit");
	}

	public String updateWindDirectDispFlg(Map<String, String> p, BackendState s) throws Exception {
		return setBag(p, s, "windDirectDispFlg");
	}

	public String updateCardDispFlg(Map<String, String> p, BackendState s) throws Exception {
		return setBag(p, s, "cardDispFlg");
	}
}
