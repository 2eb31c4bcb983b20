/*
 * Stand-in for the app's backend (which can't be had): serviceType CoachService. Coaches
 * (CoachData) and the driving ranges they teach at (CoachRange) come from the seed; their grades
 * follow the comments on their lessons (CommentService).
 */
package backend;

import com.fenlaren.mastergolf.data.DB.CoachRange;
import com.fenlaren.mastergolf.data.DB.User;
import com.fenlaren.mastergolf.data.DB.UserOrderComment;
import com.fenlaren.mastergolf.data.View.CoachData;
import com.fenlaren.mastergolf.data.View.OptionData;
import com.fenlaren.mastergolf.data.View.RangesData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class CoachService extends ServiceBase {
	private static final String[] LEVELS = { "", "初级教练", "中级教练", "高级教练", "特级教练" };

	static CoachData coach(BackendState s, String coachId) {
		return find(s.list(CoachData.class), c -> c.getCoachId().equals(coachId));
	}

	/** The coach as the user sees it: favourite flag, comment count and level text filled in. */
	static CoachData view(BackendState s, CoachData c, User u) throws Exception {
		CoachData d = copy(c, CoachData.class);
		d.setFavoriteFlag(u != null && UserFavoriteService.favorite(s, u.getUserId(), 3, c.getCoachId()) != null ? 1 : 0);
		d.setCommentNum(comments(s, c.getCoachId(), 0).size());
		d.setLevelStr(LEVELS[Math.max(0, Math.min(c.getLevel(), LEVELS.length - 1))]);
		return d;
	}

	/** The effective comments of the lessons (commentType 0) or partner games (1), or both (-1), of a coach or partner, newest first. */
	static List<UserOrderComment> comments(BackendState s, String coachId, int type) {
		List<UserOrderComment> out = filter(s.list(UserOrderComment.class), c -> (type < 0 || c.getCommentType() == type) && c.getEffectiveFlg() == 1
				&& UserOrderService.order(s, c.getOrderId()) != null && coachId.equals(UserOrderService.order(s, c.getOrderId()).getCoachId()));
		out.sort(Comparator.comparingLong(UserOrderComment::getCommentCreateTime).reversed());
		return out;
	}

	static List<RangesData> ranges(BackendState s, String coachId) {
		List<RangesData> out = new ArrayList<RangesData>();
		for (CoachRange cr : s.list(CoachRange.class)) {
			RangesData r = cr.getCoachId().equals(coachId) ? RangesService.range(s, cr.getRangeId()) : null;
			if (r != null) {
				out.add(r);
			}
		}
		return out;
	}

	/** Coaches of the city (cityName, when it is a known city), by keyword, skill code and range, by grade or price when asked. */
	public String searchCoachByCityName(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		String keyword = str(p, "keyword", "").toLowerCase(), skill = str(p, "skill"), rangeId = str(p, "rangeId");
		String cityCd = CityAreaService.cityCd(s, str(p, "cityName", ""));
		List<CoachData> out = new ArrayList<CoachData>();
		for (CoachData c : s.list(CoachData.class)) {
			if ((cityCd.isEmpty() || cityCd.equals(c.getCityCd()))
					&& (c.getCoachName() + "|" + c.getSkill() + "|" + c.getAddress()).toLowerCase().contains(keyword)
					&& (skill == null || ("," + c.getSkill() + ",").contains("," + skill + ","))
					&& (rangeId == null || find(s.list(CoachRange.class), cr -> cr.getCoachId().equals(c.getCoachId()) && cr.getRangeId().equals(rangeId)) != null)) {
				out.add(view(s, c, u));
			}
		}
		if ("1".equals(str(p, "orderByStarFlag"))) {
			out.sort(Comparator.comparingInt(CoachData::getCommentGrade).reversed());
		} else if ("1".equals(str(p, "orderByPriceFlag"))) {
			out.sort(Comparator.comparingInt(CoachData::getFirstPrice));
		}
		return xmlList(page(out, p));
	}

	public String searchCoachDetail(Map<String, String> p, BackendState s) throws Exception {
		CoachData c = coach(s, str(p, "coachId", ""));
		return c == null ? "" : xml(view(s, c, user(p, s)));
	}

	public String searchCoachComment(Map<String, String> p, BackendState s) throws Exception {
		return xmlList(page(comments(s, str(p, "coachId", ""), 0), p));
	}

	public String searchCoachRange(Map<String, String> p, BackendState s) throws Exception {
		return xmlList(ranges(s, str(p, "coachId", "")));
	}

	/** The coach's ranges as options (value rangeId). */
	public String searchRangesByCoach(Map<String, String> p, BackendState s) throws Exception {
		List<OptionData> out = new ArrayList<OptionData>();
		for (RangesData r : ranges(s, str(p, "coachId", ""))) {
			OptionData o = new OptionData();
			o.setValue(r.getRangeId());
			o.setName(r.getRangeName());
			out.add(o);
		}
		return xmlList(out);
	}
}
