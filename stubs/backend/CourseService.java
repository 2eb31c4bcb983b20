/*
 * Stand-in for the app's backend (which can't be had): serviceType CourseService. Courses, their
 * nine-hole sets and holes come from the seed; the map a user downloads (UserCourseDownloadInfo)
 * costs the course's appPoint once, paid from the user's points by checkAppPoint.
 */
package backend;

import com.fenlaren.mastergolf.data.DB.AppPointTaskHistory;
import com.fenlaren.mastergolf.data.DB.User;
import com.fenlaren.mastergolf.data.DB.UserCourseDownloadInfo;
import com.fenlaren.mastergolf.data.View.CourseData;
import com.fenlaren.mastergolf.data.View.FairwayCourceSetData;
import com.fenlaren.mastergolf.data.View.OptionData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public class CourseService extends ServiceBase {
	/** The points spent on a map are kept in the history under this task type and action. */
	static final String MAP_TASK = "course", MAP_ACTION = "downloadCourse";

	private final Supplier<String> origin;

	/** origin gives the server's own http origin: the app fetches the map zip without the ws.server setting. */
	public CourseService(Supplier<String> origin) {
		this.origin = origin;
	}

	static CourseData course(BackendState s, String courseId) {
		return find(s.list(CourseData.class), c -> c.getCourseId().equals(courseId) && c.getActiveFlg() == 1);
	}

	/** The holes of one nine-hole set in playing order. */
	static List<FairwayCourceSetData> holes(BackendState s, String setId) {
		List<FairwayCourceSetData> out = filter(s.list(FairwayCourceSetData.class), f -> same(f.getSetId(), setId));
		out.sort(Comparator.comparingInt(FairwayCourceSetData::getSortNum));
		return out;
	}

	/** The ids of a course's sets, in seed order. */
	static List<String> setIds(BackendState s, String courseId) {
		List<String> out = new ArrayList<String>();
		for (FairwayCourceSetData f : s.list(FairwayCourceSetData.class)) {
			if (f.getCourseId().equals(courseId) && !out.contains(f.getSetId())) {
				out.add(f.getSetId());
			}
		}
		return out;
	}

	private static List<CourseData> withDistance(List<CourseData> rows, Map<String, String> p) throws Exception {
		List<CourseData> out = new ArrayList<CourseData>();
		for (CourseData c : rows) {
			CourseData d = copy(c, CourseData.class);
			d.setDistance(distance(p, c.getLatitude(), c.getLongitude()));
			out.add(d);
		}
		out.sort(Comparator.comparingDouble(c -> km(c.getDistance())));
		return out;
	}

	private static boolean matches(CourseData c, String keyword) {
		return keyword == null || (c.getCourseName() + "|" + c.getCourseNamePinyin() + "|" + c.getCourseShortName() + "|"
				+ c.getCourseNameEn() + "|" + c.getCourseAddress()).toLowerCase().contains(keyword.toLowerCase());
	}

	static UserCourseDownloadInfo download(BackendState s, String userId, String courseId) {
		return find(s.list(UserCourseDownloadInfo.class), d -> d.getUserId().equals(userId) && d.getCourseId().equals(courseId));
	}

	/** True when the user has paid for the course's map. */
	static boolean paid(BackendState s, String userId, String courseId) {
		return find(s.list(AppPointTaskHistory.class), h -> h.getUserId().equals(userId) && MAP_ACTION.equals(h.getAction())
				&& courseId.equals(h.getExtra1())) != null;
	}

	public String searchCourse2(Map<String, String> p, BackendState s) throws Exception {
		String keyword = str(p, "keyword");
		return xmlList(page(withDistance(filter(s.list(CourseData.class), c -> c.getActiveFlg() == 1 && matches(c, keyword)), p), p));
	}

	public String searchCourseMapData2(Map<String, String> p, BackendState s) throws Exception {
		String cityCd = str(p, "cityCd");
		return xmlList(withDistance(filter(s.list(CourseData.class), c -> c.getActiveFlg() == 1
				&& (cityCd == null || cityCd.equals(c.getCityCd()))), p));
	}

	public String searchCourseDetail(Map<String, String> p, BackendState s) throws Exception {
		return xml(course(s, str(p, "courseId", "")));
	}

	public String findCourseNameById2(Map<String, String> p, BackendState s) throws Exception {
		return searchCourseDetail(p, s);
	}

	/** The courses whose maps the user has downloaded (and not deleted). */
	public String searchDownloadCourse(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		String keyword = str(p, "keyword");
		if (u == null) {
			return "";
		}
		return xmlList(page(withDistance(filter(s.list(CourseData.class), c -> matches(c, keyword) && c.getActiveFlg() == 1
				&& download(s, u.getUserId(), c.getCourseId()) != null && download(s, u.getUserId(), c.getCourseId()).getDelFlg() == 0), p), p));
	}

	/** courseIds: a quoted list, 'id1','id2'. */
	public String searchUnderDownloadCourse(Map<String, String> p, BackendState s) throws Exception {
		List<String> ids = new ArrayList<String>();
		for (String id : str(p, "courseIds", "").split(",")) {
			ids.add(id.trim().replace("'", ""));
		}
		return xmlList(withDistance(filter(s.list(CourseData.class), c -> ids.contains(c.getCourseId())), p));
	}

	/** "1" when the user's downloaded map is older than the course's data, else "0". */
	public String checkNeedUpdateCourse(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		CourseData c = course(s, str(p, "courseId", ""));
		UserCourseDownloadInfo d = u == null || c == null ? null : download(s, u.getUserId(), c.getCourseId());
		return d != null && d.getDelFlg() == 0 && d.getDataVersion() < c.getDataVersion() ? "1" : "0";
	}

	/** downloadDataVersion,dataVersion,delFlg,appPoint; the first three empty when never downloaded. */
	public String getUserCourseDownloadInfo(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		CourseData c = course(s, str(p, "courseId", ""));
		if (c == null) {
			return "";
		}
		UserCourseDownloadInfo d = u == null ? null : download(s, u.getUserId(), c.getCourseId());
		return d == null ? ",,," + c.getAppPoint()
				: d.getDataVersion() + "," + c.getDataVersion() + "," + d.getDelFlg() + "," + c.getAppPoint();
	}

	/** "0" when the map is paid for: already, or now from the user's points; "1" when they are too few, "2" without a login. */
	public String checkAppPoint(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		CourseData c = course(s, str(p, "courseId", ""));
		if (u == null || c == null) {
			return "2";
		}
		if (paid(s, u.getUserId(), c.getCourseId())) {
			return "0";
		}
		if (AppPointService.usage(s, u.getUserId()).getAppPointCurrentAmount() < c.getAppPoint()) {
			return "1";
		}
		AppPointService.addPoints(s, u.getUserId(), -c.getAppPoint(), MAP_TASK, MAP_ACTION, c.getCourseId());
		return "0";
	}

	/** fileName: <courseId>_and or <courseId>_ios; the zip is served at /map/<fileName>.zip. */
	public String getCourseDownloadUrl(Map<String, String> p, BackendState s) throws Exception {
		String fileName = str(p, "fileName", "");
		return course(s, fileName.replaceAll("_(and|ios)$", "")) == null ? "" : origin.get() + "/map/" + fileName + ".zip";
	}

	/** Records the download of a paid map; empty when it is not paid. */
	public String insertUserCourse(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		CourseData c = course(s, str(p, "courseId", ""));
		if (u == null || c == null || !paid(s, u.getUserId(), c.getCourseId())) {
			return "";
		}
		UserCourseDownloadInfo d = download(s, u.getUserId(), c.getCourseId());
		long now = System.currentTimeMillis();
		if (d == null) {
			d = new UserCourseDownloadInfo();
			d.setUserId(u.getUserId());
			d.setCourseId(c.getCourseId());
			d.setCreateTime(now);
			d.setAppPoint(c.getAppPoint());
			s.list(UserCourseDownloadInfo.class).add(d);
		}
		d.setOsType(num(p, "osType", LoginService.OS_ANDROID));
		d.setDataVersion(c.getDataVersion());
		d.setDelFlg(0);
		d.setUpdateTime(now);
		return xml(d);
	}

	public String deleteUserCourse(Map<String, String> p, BackendState s) throws Exception {
		User u = user(p, s);
		UserCourseDownloadInfo d = u == null ? null : download(s, u.getUserId(), str(p, "courseId", ""));
		if (d == null) {
			return "1";
		}
		d.setDelFlg(1);
		d.setUpdateTime(System.currentTimeMillis());
		return "0";
	}

	/** The course, its first eighteen holes and the user's bag, for the fly-over map. */
	public String getGamePreviewData(Map<String, String> p, BackendState s) throws Exception {
		CourseData c = course(s, str(p, "courseId", ""));
		if (c == null) {
			return "";
		}
		List<String> sets = setIds(s, c.getCourseId());
		return CompitionService.gameData(s, null, c, sets.isEmpty() ? null : sets.get(0), sets.size() > 1 ? sets.get(1) : null,
				str(p, "currentUserId", ""));
	}

	public String findCompitionByCurrentUserId(Map<String, String> p, BackendState s) throws Exception {
		return CompitionService.currentOrInvitedCompitionId(s, str(p, "currentUserId", ""));
	}

	/** The course's nine-hole sets as options: value setId, name the set's name. */
	public String searchCourseSetForChoose(Map<String, String> p, BackendState s) throws Exception {
		List<String> ids = setIds(s, str(p, "courseId", ""));
		return xmlList(page(filter(s.list(OptionData.class), o -> ids.contains(o.getValue())), p));
	}
}
