/*
 * Stand-in for the app's backend (which can't be had): serviceType PartnerInfoSetService, a
 * user's partner profile (UserInfoReview, its pictures UserPictureInfoReview) and its review
 * history (UserReviewHistory). A submitted profile is under review until the service's reviewers
 * (outside the app) approve or refuse it; its state is the user's own (1 taking bookings, 0 paused).
 */
package backend;

import com.fenlaren.mastergolf.data.DB.User;
import com.fenlaren.mastergolf.data.DB.UserInfoReview;
import com.fenlaren.mastergolf.data.DB.UserPictureInfoReview;
import com.fenlaren.mastergolf.data.DB.UserReviewHistory;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public class PartnerInfoSetService extends ServiceBase {
	/** UserReviewHistory states: submitted (under review), approved, refused. */
	static final int SUBMITTED = 0, APPROVED = 1, REFUSED = 2;

	/** The state of the user's latest review history row, or -1 when the user never submitted a profile. */
	static int reviewState(BackendState s, String userId) {
		int state = -1;
		for (UserReviewHistory h : s.list(UserReviewHistory.class)) {
			if (h.getUserId().equals(userId)) {
				state = h.getState();
			}
		}
		return state;
	}

	static UserInfoReview review(BackendState s, String userId) {
		UserInfoReview r = find(s.list(UserInfoReview.class), x -> x.getUserId().equals(userId));
		if (r == null) {
			r = new UserInfoReview();
			r.setUserId(userId);
			s.list(UserInfoReview.class).add(r);
		}
		return r;
	}

	/** The profile under review, with imgIds: the CSV of its pictures (the page sends it back on saving). */
	public String getPartnerInfo(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		if (u == null) {
			return "";
		}
		return xml(review(s, u.getUserId()), imgIds(s, u.getUserId()));
	}

	/** imgIds: the CSV of the user's pictures. */
	static Map<String, String> imgIds(BackendState s, String userId) {
		StringBuilder ids = new StringBuilder();
		for (UserPictureInfoReview pic : filter(s.list(UserPictureInfoReview.class), x -> x.getUserId().equals(userId))) {
			ids.append(ids.length() == 0 ? "" : ",").append(pic.getPictureId());
		}
		return java.util.Collections.singletonMap("imgIds", ids.toString());
	}

	/** A partner photo (multipart imageFile): answers its picture id. */
	public String upload(Map<String, String> p, BackendState s) {
		User u = user(p, s);
		if (u == null || str(p, "imageFile") == null) {
			return "";
		}
		UserPictureInfoReview pic = new UserPictureInfoReview();
		pic.setPictureId(s.putPicture(p.get("imageFile").getBytes(StandardCharsets.ISO_8859_1)));
		pic.setUserId(u.getUserId());
		pic.setUpdateTime(System.currentTimeMillis());
		s.list(UserPictureInfoReview.class).add(pic);
		return pic.getPictureId();
	}

	/** Submits the profile for review; the user's pictures become those of imgIds (CSV). */
	public String updateUserInfoReview(Map<String, String> p, BackendState s) {
		User u = user(p, s);
		if (u == null) {
			return "1";
		}
		long now = System.currentTimeMillis();
		UserInfoReview r = review(s, u.getUserId());
		r.setIsPartner(num(p, "isPartner", 0));
		r.setIntro(str(p, "intro", ""));
		String priceType = str(p, "priceType", "0");
		r.setPriceType(priceType.matches("-?\\d+") ? Integer.parseInt(priceType) : 0);
		r.setState(num(p, "state", 0));
		r.setUpdateTime(now);
		String imgIds = "," + str(p, "imgIds", "") + ",";
		s.list(UserPictureInfoReview.class).removeIf(x -> x.getUserId().equals(u.getUserId()) && !imgIds.contains("," + x.getPictureId() + ","));
		UserReviewHistory h = new UserReviewHistory();
		h.setHistoryId(s.newId());
		h.setUserId(u.getUserId());
		h.setState(SUBMITTED);
		h.setRemark(str(p, "remark", ""));
		h.setCreateUserId(u.getUserId());
		h.setUpdateTime(now);
		s.list(UserReviewHistory.class).add(h);
		return "0";
	}
}
