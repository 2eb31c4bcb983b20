/*
 * Stand-in for the app's backend (which can't be had): serviceType AppPointService, the user's
 * points. Balance: UserUsageInfo; every credit and spend: AppPointTaskHistory. The seed's
 * AppPointTaskSetting rows give the tasks (taskType, action, getPoint, actionCount a day; the valid
 * round task once per user and round); those of taskType "purchase" are the point products (AlipayService). Redeem codes (taskType "exchange": action = the code, getPoint its points, once a
 * user) are not seeded: only a test adds one (BackendServer.addRedeemCodeForTest).
 */
package backend;

import com.fenlaren.mastergolf.data.DB.AppPointTaskHistory;
import com.fenlaren.mastergolf.data.DB.AppPointTaskSetting;
import com.fenlaren.mastergolf.data.DB.User;
import com.fenlaren.mastergolf.data.DB.UserGradeSetting;
import com.fenlaren.mastergolf.data.DB.UserUsageInfo;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AppPointService extends ServiceBase {
	static final String EXCHANGE = "exchange", PURCHASE = "purchase", VALID_COMPITION = "validCompition";

	static UserUsageInfo usage(BackendState s, String userId) {
		UserUsageInfo u = find(s.list(UserUsageInfo.class), x -> x.getUserId().equals(userId));
		if (u == null) {
			u = new UserUsageInfo();
			u.setUserId(userId);
			u.setOsType(LoginService.OS_ANDROID);
			s.list(UserUsageInfo.class).add(u);
		}
		return u;
	}

	/** Credits (or, negative, spends) points and writes the history row. */
	static void addPoints(BackendState s, String userId, double points, String taskType, String action, String extra1) {
		UserUsageInfo u = usage(s, userId);
		u.setAppPointCurrentAmount(u.getAppPointCurrentAmount() + points);
		if (points > 0) {
			u.setAppPointAccumAmount(u.getAppPointAccumAmount() + points);
		} else {
			u.setAppPointAccumUsedAmount(u.getAppPointAccumUsedAmount() - points);
		}
		for (UserGradeSetting g : s.list(UserGradeSetting.class)) {
			if (u.getAppPointAccumAmount() >= g.getAppPointMin() && u.getAppPointAccumAmount() < g.getAppPointMax()) {
				u.setUserGrade(g.getUserGrade());
			}
		}
		u.setUpdateTime(System.currentTimeMillis());
		Calendar now = Calendar.getInstance();
		AppPointTaskHistory h = new AppPointTaskHistory();
		h.setTaskHistId(s.newId());
		h.setOsType(LoginService.OS_ANDROID);
		h.setUserId(userId);
		h.setTaskType(taskType);
		h.setAction(action);
		h.setGetPoint(points);
		h.setActionCount(1);
		h.setUpdateYear(now.get(Calendar.YEAR));
		h.setUpdateMon(now.get(Calendar.MONTH) + 1);
		h.setUpdateDay(now.get(Calendar.DAY_OF_MONTH));
		h.setExtra1(extra1);
		h.setUpdateTime(now.getTimeInMillis());
		s.list(AppPointTaskHistory.class).add(h);
	}

	/** Gives a task's points when the user has done it fewer than actionCount times today: "0", else "1". */
	static String doTask(BackendState s, User u, String action, String extra1) {
		AppPointTaskSetting t = find(s.list(AppPointTaskSetting.class), x -> x.getAction().equals(action) && x.getActiveFlg() == 1);
		if (u == null || t == null) {
			return "1";
		}
		Calendar now = Calendar.getInstance();
		int done = filter(s.list(AppPointTaskHistory.class), h -> h.getUserId().equals(u.getUserId()) && action.equals(h.getAction())
				&& h.getUpdateYear() == now.get(Calendar.YEAR) && h.getUpdateMon() == now.get(Calendar.MONTH) + 1
				&& h.getUpdateDay() == now.get(Calendar.DAY_OF_MONTH)).size();
		if (done >= t.getActionCount()) {
			return "1";
		}
		addPoints(s, u.getUserId(), t.getGetPoint(), t.getTaskType(), action, extra1);
		return "0";
	}

	public String doWeiboTask(Map<String, String> p, BackendState s) {
		return doTask(s, user(p, s), "weibo", null);
	}

	public String doShareCourseTask(Map<String, String> p, BackendState s) {
		return doTask(s, user(p, s), "shareCourse", null);
	}

	public String doShareScoreCardTask(Map<String, String> p, BackendState s) {
		return doTask(s, user(p, s), "shareScoreCard", str(p, "compitionId"));
	}

	/** Points for a round the user played on a course map with GPS, once per user and round: "0"; "1" when given before or no such round of the user; "" without a login. */
	public String doValidCompitionTask(Map<String, String> p, BackendState s) {
		User u = user(p, s);
		String compitionId = str(p, "compitionId", "");
		AppPointTaskSetting t = find(s.list(AppPointTaskSetting.class), x -> x.getAction().equals(VALID_COMPITION) && x.getActiveFlg() == 1);
		if (u == null) {
			return "";
		} else if (t == null || CompitionService.player(s, compitionId, u.getUserId()) == null
				|| find(s.list(AppPointTaskHistory.class), h -> h.getUserId().equals(u.getUserId()) && VALID_COMPITION.equals(h.getAction())
						&& compitionId.equals(h.getExtra1())) != null) {
			return "1";
		}
		addPoints(s, u.getUserId(), t.getGetPoint(), t.getTaskType(), VALID_COMPITION, compitionId);
		return "0";
	}

	/** A redeem code worth points, once a user. */
	static void addRedeemCode(BackendState s, String code, double points) {
		AppPointTaskSetting t = new AppPointTaskSetting();
		t.setTaskType(EXCHANGE);
		t.setAction(code);
		t.setGetPoint(points);
		t.setActionCount(1);
		t.setDesc("兑换码");
		t.setActiveFlg(1);
		t.setUpdateTime(System.currentTimeMillis());
		s.list(AppPointTaskSetting.class).add(t);
	}

	/** The point rules: every active task but the redeem codes. */
	public String searchUserAppTask(Map<String, String> p, BackendState s) throws Exception {
		List<AppPointTaskSetting> rows = filter(s.list(AppPointTaskSetting.class), t -> t.getActiveFlg() == 1 && !EXCHANGE.equals(t.getTaskType())
				&& !PURCHASE.equals(t.getTaskType()));
		rows.sort(Comparator.comparingInt(AppPointTaskSetting::getTaskTypeSortNum).thenComparingInt(AppPointTaskSetting::getActionSortNum));
		return xmlList(rows);
	}

	public String searchUserUsageInfo(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		return u == null ? "" : xml(usage(s, u.getUserId()));
	}

	/** The user's point history, newest first; searchTimeType 1 = last week, 2 = last month, 3 = last three months, else all. */
	public String searchAppPointSearchResultDataForAndroid(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		if (u == null) {
			return "";
		}
		int type = num(p, "searchTimeType", 0);
		long days = type == 1 ? 7 : type == 2 ? 31 : type == 3 ? 92 : 36500;
		long since = System.currentTimeMillis() - days * 24 * 3600 * 1000;
		List<AppPointTaskHistory> rows = filter(s.list(AppPointTaskHistory.class), h -> h.getUserId().equals(u.getUserId()) && h.getUpdateTime() >= since);
		rows.sort(Comparator.comparingLong(AppPointTaskHistory::getUpdateTime).reversed());
		return xmlList(rows, h -> Collections.singletonMap("desc", desc(s, h)));
	}

	/** What gave or took a history row's points, in words: its task's desc (a purchase's, a redeem code's too), or a map download. */
	private static String desc(BackendState s, AppPointTaskHistory h) {
		AppPointTaskSetting t = find(s.list(AppPointTaskSetting.class), x -> x.getAction().equals(h.getAction()));
		return t != null ? t.getDesc() : CourseService.MAP_ACTION.equals(h.getAction()) ? "下载球场地图" : h.getAction();
	}

	/** Redeems a code: "0" done, "1" no such code, "2" already redeemed by this user, "9" no login. */
	public String doExchangePointByCode(Map<String, String> p, BackendState s) {
		User u = user(p, s);
		String code = str(p, "snCode", "").trim();
		AppPointTaskSetting t = find(s.list(AppPointTaskSetting.class), x -> EXCHANGE.equals(x.getTaskType()) && x.getAction().equalsIgnoreCase(code)
				&& x.getActiveFlg() == 1);
		if (u == null) {
			return "9";
		} else if (t == null) {
			return "1";
		} else if (find(s.list(AppPointTaskHistory.class), h -> h.getUserId().equals(u.getUserId()) && t.getAction().equals(h.getAction())) != null) {
			return "2";
		}
		addPoints(s, u.getUserId(), t.getGetPoint(), EXCHANGE, t.getAction(), null);
		return "0";
	}
}
