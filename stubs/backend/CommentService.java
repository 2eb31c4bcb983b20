/*
 * Stand-in for the app's backend (which can't be had): serviceType CommentService, the comments
 * on taught lessons and partner games (UserOrderComment, commentType the order's orderType); a
 * comment moves the order to "commented" and updates a coach's grade.
 */
package backend;

import com.fenlaren.mastergolf.data.DB.User;
import com.fenlaren.mastergolf.data.DB.UserInfoReview;
import com.fenlaren.mastergolf.data.DB.UserOrder;
import com.fenlaren.mastergolf.data.DB.UserOrderComment;
import com.fenlaren.mastergolf.data.View.CoachData;

import java.util.Map;

public class CommentService extends ServiceBase {

	/** The comments on all the person's orders: the app asks commentType 0 for a partner's list too. */
	public String searchCommentList(Map<String, String> p, BackendState s) throws Exception {
		return xmlList(page(CoachService.comments(s, str(p, "userId", ""), -1), p));
	}

	/** Comments the user's taught lesson: "0"; "1" when the order is not the user's or not taught. */
	public String addComment(Map<String, String> p, BackendState s) {
		User u = user(p, s);
		UserOrder o = UserOrderService.order(s, str(p, "orderId", ""));
		if (u == null || o == null || !o.getUserId().equals(u.getUserId()) || o.getOrderState() != UserOrderService.TAUGHT) {
			return "1";
		}
		int[] stars = { num(p, "responseTimeStar", 5), num(p, "serviceAttitudeStar", 5), num(p, "teachLevelStar", 5), num(p, "recommendIndexStar", 5) };
		long now = System.currentTimeMillis();
		UserOrderComment c = new UserOrderComment();
		c.setCommentId(s.newId());
		c.setCommentType(o.getOrderType());
		c.setOrderId(o.getOrderId());
		c.setContent(str(p, "content", ""));
		c.setResponseTimeStar(stars[0]);
		c.setResponseTimePoint(stars[0] * 20);
		c.setServiceAttitudeStar(stars[1]);
		c.setServiceAttitudePoint(stars[1] * 20);
		c.setTeachLevelStar(stars[2]);
		c.setTeachLevelPoint(stars[2] * 20);
		c.setRecommendIndexStar(stars[3]);
		c.setRecommendIndexPoint(stars[3] * 20);
		c.setTotalStar(Math.round((stars[0] + stars[1] + stars[2] + stars[3]) / 4f));
		c.setTotalPoint(c.getTotalStar() * 20);
		c.setEffectiveFlg(1);
		c.setCommentCreateTime(now);
		c.setUpdateTime(now);
		s.list(UserOrderComment.class).add(c);
		UserOrderService.setState(s, o, UserOrderService.COMMENTED);
		CoachData coach = o.getOrderType() == 0 ? CoachService.coach(s, o.getCoachId()) : null;
		if (coach != null) {
			coach.setCommentCount(coach.getCommentCount() + 1);
			coach.setCommentGradeTotal(coach.getCommentGradeTotal() + c.getTotalStar());
			coach.setCommentGrade(Math.round((float) coach.getCommentGradeTotal() / coach.getCommentCount()));
		}
		UserInfoReview partner = o.getOrderType() == 1 ? PartnerService.partner(s, o.getCoachId()) : null;
		if (partner != null) {
			partner.setCommentCount(partner.getCommentCount() + 1);
			partner.setCommentGradeTotal(partner.getCommentGradeTotal() + c.getTotalStar());
			partner.setCommentGrade(Math.round((float) partner.getCommentGradeTotal() / partner.getCommentCount()));
		}
		return "0";
	}
}
