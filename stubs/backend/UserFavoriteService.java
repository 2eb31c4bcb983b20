/*
 * Stand-in for the app's backend (which can't be had): serviceType UserFavoriteService, a user's
 * favourites (UserFavorite; favoriteType 1 course, 2 range, 3 coach, 4 partner). The coach tab
 * (favoriteType 3) lists and removes the partner favourites too.
 */
package backend;

import com.fenlaren.mastergolf.data.DB.User;
import com.fenlaren.mastergolf.data.DB.UserFavorite;
import com.fenlaren.mastergolf.data.DB.UserInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class UserFavoriteService extends ServiceBase {

	static UserFavorite favorite(BackendState s, String userId, int type, String dataId) {
		return find(s.list(UserFavorite.class), f -> f.getUserId().equals(userId) && f.getFavoriteType() == type && f.getDataId().equals(dataId));
	}

	/** The favourite thing itself: CourseData, RangesData, CoachData or the reviewed partner's UserInfo. */
	private static Object data(BackendState s, int type, String id, User u) throws Exception {
		if (type == 1) {
			return CourseService.course(s, id);
		} else if (type == 2) {
			return RangesService.range(s, id);
		} else if (type == 3) {
			return CoachService.coach(s, id) == null ? null : CoachService.view(s, CoachService.coach(s, id), u);
		}
		return type == 4 && PartnerService.partner(s, id) != null ? LoginService.userInfo(s, id) : null;
	}

	/** Toggles: "0" added, "1" removed (it was a favourite), "9" without a login or for no such thing. */
	public String doFavorite(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		int type = num(p, "favoriteType", 0);
		String dataId = str(p, "dataId", "");
		if (u == null || data(s, type, dataId, u) == null) {
			return "9";
		}
		UserFavorite f = favorite(s, u.getUserId(), type, dataId);
		if (f != null) {
			s.list(UserFavorite.class).remove(f);
			return "1";
		}
		f = new UserFavorite();
		f.setFavoriteId(s.newId());
		f.setUserId(u.getUserId());
		f.setFavoriteType(type);
		f.setDataId(dataId);
		f.setUpdateTime(System.currentTimeMillis());
		s.list(UserFavorite.class).add(f);
		return "0";
	}

	/** The user's favourites of one type (3: coaches and partners), newest first; a partner (UserInfo) with its dataId. */
	public String searchUserFavorite(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		int type = num(p, "favoriteType", 0);
		if (u == null) {
			return "";
		}
		List<UserFavorite> favs = filter(s.list(UserFavorite.class), f -> f.getUserId().equals(u.getUserId())
				&& (f.getFavoriteType() == type || type == 3 && f.getFavoriteType() == 4));
		favs.sort(Comparator.comparingLong(UserFavorite::getUpdateTime).reversed());
		List<Object> out = new ArrayList<Object>();
		for (UserFavorite f : page(favs, p)) {
			Object d = data(s, f.getFavoriteType(), f.getDataId(), u);
			if (d != null) {
				out.add(d);
			}
		}
		return xmlList(out, d -> d instanceof UserInfo ? Collections.singletonMap("dataId", ((UserInfo) d).getUserId())
				: Collections.<String, String>emptyMap());
	}

	/** Removes a favourite of the type (3: a coach, else a partner): "0", or "1" for none. */
	public String deleteFavorite(Map<String, String> p, BackendState s) {
		User u = user(p, s);
		int type = num(p, "favoriteType", 0);
		UserFavorite f = u == null ? null : favorite(s, u.getUserId(), type, str(p, "dataId", ""));
		if (f == null && u != null && type == 3) {
			f = favorite(s, u.getUserId(), 4, str(p, "dataId", ""));
		}
		return f != null && s.list(UserFavorite.class).remove(f) ? "0" : "1";
	}
}
