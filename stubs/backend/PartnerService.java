/*
 * Stand-in for the app's backend (which can't be had): serviceType PartnerService, the playing
 * partners: users whose profile review (UserInfoReview) made them partners.
 */
package backend;

import com.fenlaren.mastergolf.data.DB.UserInfo;
import com.fenlaren.mastergolf.data.DB.UserInfoReview;

import java.util.Map;

public class PartnerService extends ServiceBase {

	/** The partner's profile with the grade and intro of its review and its pictures (imgIds), or "" for no partner. */
	public String searchPartnerDetail(Map<String, String> p, BackendState s) throws Exception {
		String partnerId = str(p, "partnerId", "");
		UserInfoReview r = find(s.list(UserInfoReview.class), x -> x.getUserId().equals(partnerId) && x.getIsPartner() == 1);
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
