/*
 * Stand-in for the app's backend (which can't be had): serviceType RangesService, the driving
 * ranges of the seed (RangesData) with their distance, coach count and the user's favourite flag.
 */
package backend;

import com.fenlaren.mastergolf.data.DB.CoachRange;
import com.fenlaren.mastergolf.data.DB.User;
import com.fenlaren.mastergolf.data.View.RangesData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class RangesService extends ServiceBase {

	static RangesData range(BackendState s, String rangeId) {
		return find(s.list(RangesData.class), r -> r.getRangeId().equals(rangeId) && r.getActiveFlg() == 1);
	}

	private static RangesData view(BackendState s, RangesData r, User u, Map<String, String> p) throws Exception {
		RangesData d = copy(r, RangesData.class);
		d.setDistance(distance(p, r.getLatitude(), r.getLongitude()));
		d.setCoachCount(String.valueOf(filter(s.list(CoachRange.class), cr -> cr.getRangeId().equals(r.getRangeId())).size()));
		d.setFavoriteFlag(u != null && UserFavoriteService.favorite(s, u.getUserId(), 2, r.getRangeId()) != null ? "1" : "0");
		return d;
	}

	/** Ranges by keyword, nearest first when the location is known. */
	public String searchRanges(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		String keyword = str(p, "keyword", "").toLowerCase();
		List<RangesData> out = new ArrayList<RangesData>();
		for (RangesData r : s.list(RangesData.class)) {
			if (r.getActiveFlg() == 1 && (r.getRangeName() + "|" + r.getRangeNamePinyin() + "|" + r.getRangeAddress()).toLowerCase().contains(keyword)) {
				out.add(view(s, r, u, p));
			}
		}
		out.sort(Comparator.comparingDouble(r -> km(r.getDistance())));
		return xmlList(page(out, p));
	}

	public String searchRangesDetail(Map<String, String> p, BackendState s) throws Exception {
		RangesData r = range(s, str(p, "rangeId", ""));
		return r == null ? "" : xml(view(s, r, user(p, s), p));
	}
}
