/*
 * Stand-in for the app's backend (which can't be had): serviceType PartnerService, the playing
 * partners: users whose partner profile (UserInfoReview, isPartner 1) the service's reviewers
 * approved (their latest UserReviewHistory). One with the profile's state 1 takes bookings
 * (UserOrderService, orderType 1); a partner has no price amount.
 */
package backend;

import com.fenlaren.mastergolf.data.DB.UserInfo;
import com.fenlaren.mastergolf.data.DB.UserInfoReview;
import com.fenlaren.mastergolf.data.View.CoachData;

import java.util.Map;

public class PartnerService extends ServiceBase {

	/** The reviewed partner profile of a user, or null. */
	static UserInfoReview partner(BackendState s, String userId) {
		UserInfoReview r = find(s.list(UserInfoReview.class), x -> x.getUserId().equals(userId) && x.getIsPartner() == 1);
		return r != null && PartnerInfoSetService.reviewState(s, userId) == PartnerInfoSetService.APPROVED ? r : null;
	}

	/** A reviewed partner taking bookings, as the order form shows whom it books (no price), or null. */
	static CoachData bookable(BackendState s, String userId) {
		UserInfoReview r = partner(s, userId);
		if (r == null || r.getState() != 1) {
			return null;
		}
		String[] np = CompitionPlayerService.nameAndPortrait(s, userId, 0);
		CoachData d = new CoachData();
		d.setCoachId(userId);
		d.setCoachName(np[0]);
		d.setPortrait(np[1]);
		d.setCommentGrade(r.getCommentGrade());
		d.setCommentGradeTotal(r.getCommentGradeTotal());
		d.setCommentCount(r.getCommentCount());
		return d;
	}

	/** The partner's profile with the grade and intro of its review and its pictures (imgIds), or "" for no partner. */
	public String searchPartnerDetail(Map<String, String> p, BackendState s) throws Exception {
		String partnerId = str(p, "partnerId", "");
		UserInfoReview r = partner(s, partnerId);
		UserInfo i = r == null ? null : LoginService.userInfo(s, partnerId);
		if (i == null) {
			return "";
		}
		UserInfo d = copy(i, UserInfo.class);
		d.setIntro(r.getIntro());
		d.setPriceType(r.getPriceType());
		d.setCommentGrade(r.getCommentGrade());
		d.setCommentCount(r.getCommentCount());
		d.setCommentGradeTotal(r.getCommentGradeTotal());
		return xml(d, PartnerInfoSetService.imgIds(s, partnerId));
	}

	public String searchPartnerComment(Map<String, String> p, BackendState s) throws Exception {
		return xmlList(page(CoachService.comments(s, str(p, "partnerId", ""), 1), p));
	}
}
