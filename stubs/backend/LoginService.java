/*
 * Stand-in for the app's backend (which can't be had): its LoginService (accounts, tickets,
 * profile, password, phone binding) on the replacement server's state. Passwords are the MD5 hex
 * the pages send. Mail and SMS can't be sent: their text is printed to the server's output.
 */
package backend;

import static backend.ServiceBase.str;
import static backend.ServiceBase.xml;
import static backend.ServiceBase.user;
import static backend.ServiceBase.find;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import com.fenlaren.mastergolf.data.DB.LoginUser;
import com.fenlaren.mastergolf.data.DB.MobileValidHistory;
import com.fenlaren.mastergolf.data.DB.User;
import com.fenlaren.mastergolf.data.DB.UserDevice;
import com.fenlaren.mastergolf.data.DB.UserInfo;
import com.fenlaren.mastergolf.data.DB.UserLoginInfo;

public class LoginService implements ServiceHandler {
	/** The guest account's loginId, as the app's checks compare it. */
	public static final String GUEST_LOGIN_ID = "VISTOR";
	static final int OS_ANDROID = 2;
	/** A phone validation code stays valid this long (ms). */
	static final long VALID_CODE_LIFETIME = 10 * 60 * 1000;

	private final Random random = new Random();
	/** Profile fields that no data class holds: userId → (realName, cityName, deliveryAddress, zip). */
	private final Map<String, Map<String, String>> profileExtras = new HashMap<String, Map<String, String>>();

	@Override
	public String handle(String method, Map<String, String> p, BackendState state) throws Exception {
		String loginId = str(p, "loginId", "");
		User user = user(p, state);
		switch (method) {
		case "loginByVistor":
			return xml(session(state, state.userByLoginId(GUEST_LOGIN_ID), "", ""));
		case "login": {
			User u = state.userByLoginId(loginId);
			if (u == null || GUEST_LOGIN_ID.equals(u.getLoginId())) {
				return xml(refused("1", loginId));
			} else if (!u.getLoginPwd().equalsIgnoreCase(str(p, "loginPwd", ""))) {
				return xml(refused("2", loginId));
			}
			return xml(session(state, u, str(p, "uuid", ""), str(p, "pushNotiToken", "")));
		}
		case "loginByTicket": {
			String ticket = str(p, "authTicket", "");
			if (user == null || !user.getLoginId().equalsIgnoreCase(loginId)) {
				return xml(refused("3", loginId));
			}
			state.renewTicket(ticket);
			return xml(session(state, user, str(p, "uuid", ""), str(p, "pushNotiToken", ""), ticket));
		}
		case "logout":
			state.dropTicket(str(p, "authTicket", ""));
			return "0";
		case "checkCurLoginUuid": {
			UserLoginInfo info = user == null ? null : loginInfo(state, user.getUserId());
			return info != null && !info.getUuid().equals(str(p, "uuid", "")) ? "1" : "0";
		}
		case "updateGPSInfo":
			if (user == null) {
				return "";
			}
			state.setLocation(user.getUserId(), Double.parseDouble(str(p, "latitude", "")), Double.parseDouble(str(p, "longitude", "")));
			return "0";
		case "validLoginId":
			return loginId.isEmpty() ? "2" : state.userByLoginId(loginId) != null ? "1" : "0";
		case "registerUser":
			return xml(register(state, p));
		case "validEmail":
			return emailOwner(state, str(p, "email", ""), user) != null ? "1" : "0";
		case "retrievePwd":
			return retrievePwd(state, str(p, "userMail", ""));
		case "modifyPwd":
			if (user == null) {
				return "";
			} else if (!user.getLoginPwd().equalsIgnoreCase(str(p, "originalPwd", ""))) {
				return "1";
			} else if (str(p, "loginPwd", "").isEmpty()) {
				return "2";
			}
			user.setLoginPwd(str(p, "loginPwd", ""));
			user.setUpdateTime(System.currentTimeMillis());
			return "0";
		case "getUserInfoData":
			return user == null ? "" : userInfoXml(state, user);
		case "updateUserInfo2":
			return user == null ? "" : updateUserInfo(state, user, p);
		case "resetPartnerStateStr":
			return user == null ? "" : partnerStateText(state, user);
		case "updateUserType":
			if (user == null || !user.getLoginId().equalsIgnoreCase(loginId)) {
				return "";
			} else if (user.getUserType() == 1) {
				return "1";
			}
			user.setUserType(1);
			user.setUpdateTime(System.currentTimeMillis());
			return "0";
		case "getUserPhoneCode":
			return user == null ? "" : userInfo(state, user.getUserId()).getMobile();
		case "getNewIndentifyCodeForV101":
			return user == null ? "" : newValidCode(state, user, str(p, "phoneCode", ""));
		case "submitIndentifyCode":
			return user == null ? "" : bindPhone(state, user, p);
		default:
			throw new UnsupportedOperationException(method);
		}
	}

	/** Starts a session: a new ticket, and the device and last login recorded. */
	private static LoginUser session(BackendState state, User u, String uuid, String pushNotiToken) {
		return session(state, u, uuid, pushNotiToken, state.issueTicket(u.getUserId()));
	}

	private static LoginUser session(BackendState state, User u, String uuid, String pushNotiToken, String ticket) {
		long now = System.currentTimeMillis();
		if (!uuid.isEmpty()) {
			UserLoginInfo info = loginInfo(state, u.getUserId());
			if (info == null) {
				info = new UserLoginInfo();
				info.setUserId(u.getUserId());
				state.list(UserLoginInfo.class).add(info);
			}
			info.setUuid(uuid);
			info.setOsType(OS_ANDROID);
			info.setUpdateTime(now);
			reportDevice(state, uuid, u.getUserId(), pushNotiToken);
		}
		LoginUser lu = new LoginUser();
		lu.setReturnCode("0");
		lu.setLoginId(u.getLoginId());
		lu.setUserId(u.getUserId());
		lu.setAuthTicket(ticket);
		lu.setExpiringTime(state.ticketExpiry(ticket));
		return lu;
	}

	private static LoginUser refused(String code, String loginId) {
		LoginUser lu = new LoginUser();
		lu.setReturnCode(code);
		lu.setLoginId(loginId);
		lu.setAuthTicket("");
		lu.setExpiringTime(0);
		return lu;
	}

	/** Records a device (by uuid) with its user and push token. */
	static void reportDevice(BackendState state, String uuid, String userId, String pushNotiToken) {
		UserDevice device = find(state.list(UserDevice.class), d -> d.getUuid().equals(uuid));
		if (device == null) {
			device = new UserDevice();
			device.setUuid(uuid);
			device.setOsType(OS_ANDROID);
			state.list(UserDevice.class).add(device);
		}
		if (userId != null) {
			device.setUserId(userId);
		}
		if (!pushNotiToken.isEmpty()) {
			device.setPushNotiToken(pushNotiToken);
			device.setPushNotiActiveFlg(1);
		}
		device.setUpdateTime(System.currentTimeMillis());
	}

	private static UserLoginInfo loginInfo(BackendState state, String userId) {
		return find(state.list(UserLoginInfo.class), info -> info.getUserId().equals(userId));
	}

	/** The user's profile row, or null. */
	static UserInfo findUserInfo(BackendState state, String userId) {
		return find(state.list(UserInfo.class), info -> info.getUserId().equals(userId));
	}

	/** The user's profile row, created empty when there is none. */
	static UserInfo userInfo(BackendState state, String userId) {
		UserInfo info = findUserInfo(state, userId);
		if (info != null) {
			return info;
		}
		info = new UserInfo();
		info.setUserId(userId);
		state.list(UserInfo.class).add(info);
		return info;
	}

	private LoginUser register(BackendState state, Map<String, String> p) {
		String loginId = str(p, "loginId", "");
		if (loginId.isEmpty() || str(p, "loginPwd", "").isEmpty()) {
			return refused("2", loginId);
		} else if (state.userByLoginId(loginId) != null || emailOwner(state, loginId, null) != null) {
			return refused("1", loginId);
		}
		long now = System.currentTimeMillis();
		User u = new User();
		u.setUserId(state.newId());
		u.setLoginId(loginId);
		u.setLoginPwd(str(p, "loginPwd", ""));
		u.setCreateTime(now);
		u.setUpdateTime(now);
		state.list(User.class).add(u);
		UserInfo info = userInfo(state, u.getUserId());
		info.setUserName(loginId.contains("@") ? loginId.substring(0, loginId.indexOf('@')) : loginId);
		info.setEmail(loginId.contains("@") ? loginId : "");
		info.setCityCd(str(p, "cityCd", ""));
		info.setUpdateTime(now);
		extras(u.getUserId()).put("cityName", str(p, "cityName", ""));
		return session(state, u, str(p, "uuid", ""), str(p, "pushNotiToken", ""));
	}

	/** The user (other than self) whose loginId or profile mail is this address, or null. */
	private static User emailOwner(BackendState state, String email, User self) {
		if (email.isEmpty()) {
			return null;
		}
		for (User u : state.list(User.class)) {
			UserInfo info = findUserInfo(state, u.getUserId());
			if (u != self && u.getDelFlg() == 0 && (u.getLoginId().equalsIgnoreCase(email)
					|| (info != null && info.getEmail().equalsIgnoreCase(email)))) {
				return u;
			}
		}
		return null;
	}

	/** Sets a new random password for the account of this mail address and mails it. */
	private String retrievePwd(BackendState state, String mail) throws Exception {
		User u = emailOwner(state, mail, null);
		if (u == null || GUEST_LOGIN_ID.equals(u.getLoginId())) {
			return "1";
		}
		String pwd = String.valueOf(100000 + random.nextInt(900000));
		u.setLoginPwd(md5(pwd));
		u.setUpdateTime(System.currentTimeMillis());
		System.out.println("backend mail to " + mail + ": new password " + pwd);
		return "0";
	}

	static String md5(String s) throws Exception {
		StringBuilder hex = new StringBuilder();
		for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}

	private Map<String, String> extras(String userId) {
		Map<String, String> m = profileExtras.get(userId);
		if (m == null) {
			m = new HashMap<String, String>();
			profileExtras.put(userId, m);
		}
		return m;
	}

	/** UserInfo's XML, with the account's loginId, userType and isPartner and the extra profile fields. */
	private String userInfoXml(BackendState state, User u) throws Exception {
		Map<String, String> fields = new java.util.LinkedHashMap<String, String>();
		fields.put("loginId", u.getLoginId());
		fields.put("userType", String.valueOf(u.getUserType()));
		fields.put("isPartner", String.valueOf(u.getIsPartner()));
		for (String name : new String[] { "realName", "cityName", "deliveryAddress", "zip" }) {
			String v = extras(u.getUserId()).get(name);
			if ("cityName".equals(name) && (v == null || v.isEmpty())) {
				v = CityAreaService.cityName(state, userInfo(state, u.getUserId()).getCityCd());
			}
			fields.put(name, v == null ? "" : v);
		}
		return xml(userInfo(state, u.getUserId()), fields);
	}

	private String updateUserInfo(BackendState state, User u, Map<String, String> p) {
		String email = str(p, "email", "");
		if (emailOwner(state, email, u) != null) {
			return "1";
		}
		UserInfo info = userInfo(state, u.getUserId());
		info.setUserName(str(p, "userName", ""));
		info.setGender(str(p, "gender", "").isEmpty() ? 0 : Integer.parseInt(str(p, "gender", "")));
		info.setMobile(str(p, "mobile", ""));
		info.setEmail(email);
		info.setFirstGolf(str(p, "firstGolf", ""));
		info.setHandicap(str(p, "handicap", "").isEmpty() ? 0 : Double.parseDouble(str(p, "handicap", "")));
		info.setCityCd(str(p, "cityCd", ""));
		info.setUpdateTime(System.currentTimeMillis());
		for (String name : new String[] { "realName", "cityName", "deliveryAddress", "zip" }) {
			extras(u.getUserId()).put(name, str(p, name, ""));
		}
		return "0";
	}

	/** The state of the review of the user's partner profile as a short text. */
	private static String partnerStateText(BackendState state, User u) {
		switch (PartnerInfoSetService.reviewState(state, u.getUserId())) {
		case -1:
			return "未申请";
		case PartnerInfoSetService.APPROVED:
			return "已通过";
		case PartnerInfoSetService.REFUSED:
			return "未通过";
		default:
			return "审核中";
		}
	}

	/** Makes a validation code for binding a phone number and "sends" it by SMS. */
	private String newValidCode(BackendState state, User u, String phone) {
		if (!phone.matches("1\\d{10}")) {
			return "1";
		}
		for (UserInfo info : state.list(UserInfo.class)) {
			if (phone.equals(info.getMobile()) && !info.getUserId().equals(u.getUserId())) {
				return "2";
			}
		}
		long now = System.currentTimeMillis();
		MobileValidHistory h = new MobileValidHistory();
		h.setMobileValidId(state.newId());
		h.setUserId(u.getUserId());
		h.setMobile(phone);
		h.setValidCode(String.valueOf(100000 + random.nextInt(900000)));
		h.setExpiringTime(now + VALID_CODE_LIFETIME);
		h.setUpdateTime(now);
		state.list(MobileValidHistory.class).add(h);
		System.out.println("backend SMS to " + phone + ": code " + h.getValidCode());
		return "0";
	}

	/** Binds the phone: "0" done, "1" wrong or expired code, "2" wrong password. */
	private String bindPhone(BackendState state, User u, Map<String, String> p) {
		if (!u.getLoginPwd().equalsIgnoreCase(str(p, "loginPwd", ""))) {
			return "2";
		}
		String phone = str(p, "newPhoneCode", "");
		MobileValidHistory last = null;
		for (MobileValidHistory h : state.list(MobileValidHistory.class)) {
			if (h.getUserId().equals(u.getUserId()) && h.getMobile().equals(phone)) {
				last = h;
			}
		}
		if (last == null || last.getExpiringTime() < System.currentTimeMillis()
				|| !last.getValidCode().equals(str(p, "newIndentifyCode", ""))) {
			return "1";
		}
		last.setExpiringTime(0);
		UserInfo info = userInfo(state, u.getUserId());
		info.setMobile(phone);
		info.setUpdateTime(System.currentTimeMillis());
		return "0";
	}
}
