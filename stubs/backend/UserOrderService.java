/*
 * Stand-in for the app's backend (which can't be had): serviceType UserOrderService, orders
 * (UserOrder) of a user with a coach (orderType 0) or a playing partner (orderType 1; coachId is the
 * partner's userId), and their state history (UserOrderReviewHistory).
 * States: 1 waiting for the coach, 2 confirmed, 3 taught, 4 commented, 9 cancelled; their names
 * are the seed's OptionData of one- or two-digit value.
 */
package backend;

import com.fenlaren.mastergolf.data.DB.User;
import com.fenlaren.mastergolf.data.DB.UserOrder;
import com.fenlaren.mastergolf.data.DB.UserOrderReviewHistory;
import com.fenlaren.mastergolf.data.View.CoachData;
import com.fenlaren.mastergolf.data.View.OptionData;
import com.fenlaren.mastergolf.data.View.RangesData;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UserOrderService extends ServiceBase {
	static final int WAITING = 1, CONFIRMED = 2, TAUGHT = 3, COMMENTED = 4, CANCELLED = 9;
	/** The name of rangeId "0", the app's other-range option (const.otherRangeOptionName). */
	static final String OTHER_RANGE_NAME = "其他练习场";

	static UserOrder order(BackendState s, String orderId) {
		return find(s.list(UserOrder.class), o -> o.getOrderId().equals(orderId));
	}

	/** The order when the user is its customer or its coach. */
	static UserOrder own(BackendState s, User u, String orderId) {
		UserOrder o = order(s, orderId);
		return u == null || o == null || !u.getUserId().equals(o.getUserId()) && !u.getUserId().equals(o.getCoachId()) ? null : o;
	}

	static List<OptionData> states(BackendState s) {
		return filter(s.list(OptionData.class), o -> o.getValue().matches("\\d{1,2}"));
	}

	static String stateName(BackendState s, int state) {
		OptionData o = find(states(s), x -> x.getValue().equals(String.valueOf(state)));
		return o == null ? "" : o.getName();
	}

	/** Moves the order to a state and writes the history. */
	static void setState(BackendState s, UserOrder o, int state) {
		o.setOrderState(state);
		o.setUpdateTime(System.currentTimeMillis());
		UserOrderReviewHistory h = new UserOrderReviewHistory();
		h.setHistoryId(s.newId());
		h.setOrderId(o.getOrderId());
		h.setState(state);
		h.setRemark(stateName(s, state));
		h.setUpdateTime(o.getUpdateTime());
		s.list(UserOrderReviewHistory.class).add(h);
	}

	/** The states an order may go to next, updateOrderState's step first (cancelOrder cancels; a comment moves a taught order on). */
	private static int[] next(int state) {
		return state == WAITING ? new int[] { CONFIRMED, CANCELLED } : state == CONFIRMED ? new int[] { TAUGHT, CANCELLED } : new int[0];
	}

	/** The names an order is shown with: its coach, range and state. */
	private static Map<String, String> names(BackendState s, UserOrder o) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		CoachData c = CoachService.coach(s, o.getCoachId());
		RangesData r = RangesService.range(s, o.getRangeId());
		m.put("coachName", o.getOrderType() == 1 ? CompitionPlayerService.nameAndPortrait(s, o.getCoachId(), 0)[0] : c == null ? "" : c.getCoachName());
		m.put("rangeName", r != null ? r.getRangeName() : "0".equals(o.getRangeId()) ? OTHER_RANGE_NAME : "");
		m.put("orderStateName", stateName(s, o.getOrderState()));
		return m;
	}

	/** Whom an order books: a coach, or for orderType 1 a reviewed partner taking bookings; null for none. */
	static CoachData booked(BackendState s, String coachId, int orderType) {
		return orderType == 1 ? PartnerService.bookable(s, coachId) : CoachService.coach(s, coachId);
	}

	/** "0,<orderId>"; "1" for no such coach or partner to book or no hours, "9" without a login. */
	public String addOrder(Map<String, String> p, BackendState s) {
		User u = user(p, s);
		CoachData c = booked(s, str(p, "coachId", ""), num(p, "orderType", 0));
		int hours = num(p, "trainHour", 0);
		if (u == null) {
			return "9";
		} else if (c == null || hours <= 0) {
			return "1";
		}
		long now = System.currentTimeMillis();
		UserOrder o = new UserOrder();
		o.setOrderId(s.newId());
		o.setOrderType(num(p, "orderType", 0));
		o.setOsType(LoginService.OS_ANDROID);
		o.setUserId(u.getUserId());
		o.setCoachId(c.getCoachId());
		o.setRangeId(str(p, "rangeId", ""));
		o.setOrderTime(str(p, "orderTime", ""));
		o.setHourPrice(String.valueOf(c.getFirstPrice()));
		o.setTrainHour(hours);
		o.setTotalPrice(str(p, "totalPrice", String.valueOf(c.getFirstPrice() * hours)));
		o.setOrderCreateTime(now);
		s.list(UserOrder.class).add(o);
		setState(s, o, WAITING);
		return "0," + o.getOrderId();
	}

	public String searchCoachDetail(Map<String, String> p, BackendState s) throws Exception {
		return num(p, "orderType", 0) == 1 ? xml(booked(s, str(p, "coachId", ""), 1)) : new CoachService().searchCoachDetail(p, s);
	}

	public String searchAddOrderDetail(Map<String, String> p, BackendState s) throws Exception {
		return searchOrderDetail(p, s);
	}

	public String searchOrderDetail(Map<String, String> p, BackendState s) throws Exception {
		UserOrder o = own(s, user(p, s), str(p, "orderId", ""));
		return o == null ? "" : xml(o, names(s, o));
	}

	/** The user's orders (as customer or coach), of one state when orderState is given, newest first. */
	public String searchUserOrder(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		if (u == null) {
			return "";
		}
		int state = num(p, "orderState", -1);
		List<UserOrder> out = filter(s.list(UserOrder.class), o -> own(s, u, o.getOrderId()) != null && (state < 0 || o.getOrderState() == state));
		out.sort(Comparator.comparingLong(UserOrder::getOrderCreateTime).reversed());
		return xmlList(page(out, p), o -> names(s, o));
	}

	/** Moves the order on to the first state searchOrderStateByOrder offers: confirmed after waiting, taught after confirmed. */
	public String updateOrderState(Map<String, String> p, BackendState s) {
		UserOrder o = own(s, user(p, s), str(p, "orderId", ""));
		if (o == null || next(o.getOrderState()).length == 0) {
			return "1";
		}
		setState(s, o, next(o.getOrderState())[0]);
		return "0";
	}

	public String cancelOrder(Map<String, String> p, BackendState s) {
		UserOrder o = own(s, user(p, s), str(p, "orderId", ""));
		if (o == null || o.getOrderState() != WAITING && o.getOrderState() != CONFIRMED) {
			return "1";
		}
		setState(s, o, CANCELLED);
		return "0";
	}

	/** Deletes a cancelled or finished order of the user. */
	public String deleteOrder(Map<String, String> p, BackendState s) {
		UserOrder o = own(s, user(p, s), str(p, "orderId", ""));
		if (o == null || o.getOrderState() == WAITING || o.getOrderState() == CONFIRMED) {
			return "1";
		}
		s.list(UserOrder.class).remove(o);
		return "0";
	}

	public String searchUserOrderReviewHistory(Map<String, String> p, BackendState s) throws Exception {
		String orderId = str(p, "orderId", "");
		List<UserOrderReviewHistory> out = filter(s.list(UserOrderReviewHistory.class), h -> h.getOrderId().equals(orderId));
		out.sort(Comparator.comparingLong(UserOrderReviewHistory::getUpdateTime));
		return xmlList(out);
	}

	public String searchOrderState(Map<String, String> p, BackendState s) throws Exception {
		return xmlList(states(s));
	}

	public String searchOrderStateByOrder(Map<String, String> p, BackendState s) throws Exception {
		UserOrder o = own(s, user(p, s), str(p, "orderId", ""));
		List<OptionData> out = filter(states(s), x -> {
			for (int n : o == null ? new int[0] : next(o.getOrderState())) {
				if (x.getValue().equals(String.valueOf(n))) {
					return true;
				}
			}
			return false;
		});
		return xmlList(out);
	}

	/** The ten latest orders, for the coach list's ticker. */
	public String searchOrderBulletinData(Map<String, String> p, BackendState s) throws Exception {
		List<UserOrder> out = filter(s.list(UserOrder.class), o -> o.getOrderState() != CANCELLED);
		out.sort(Comparator.comparingLong(UserOrder::getOrderCreateTime).reversed());
		return xmlList(out.subList(0, Math.min(10, out.size())), o -> names(s, o));
	}
}
