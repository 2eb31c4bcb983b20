/*
 * Stores one mobile verification entry: its id, the user id, the phone number, the verification
 * type, the code, its expiry time and an update time, each with a getter and setter. No comparison
 * is done here, so checking a submitted code against _validCode and _expiringTime is left to
 * callers.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

public class MobileValidHistory implements Serializable{

	// 验证记录编号
    private String _mobileValidId="";

    // 用户编号
    private String _userId="";

    /**
     * The phone number is stored as text, so leading zeros and a plus sign survive; no format is
     * checked.
     */
    private String _mobile="";

    // 验证类型
    private int _validType=0;

    // 验证码
    private String _validCode="";
    
    // 验证码过期时间
    private long _expiringTime=0;

    // 更新时间
    private long _updateTime=0;

	public String getMobileValidId() {
		return _mobileValidId;
	}

	public void setMobileValidId(String value) {
		this._mobileValidId = value;
	}

	public String getUserId() {
		return _userId;
	}

	public void setUserId(String value) {
		this._userId = value;
	}

	public String getMobile() {
		return _mobile;
	}

	public void setMobile(String value) {
		this._mobile = value;
	}

	public int getValidType() {
		return _validType;
	}

	public void setValidType(int value) {
		this._validType = value;
	}

	public String getValidCode() {
		return _validCode;
	}

	public void setValidCode(String value) {
		this._validCode = value;
	}

	/**
	 * Expiry is a raw long with no unit fixed here, and this class never compares it with a clock.
	 */
	public long getExpiringTime() {
		return _expiringTime;
	}

	public void setExpiringTime(long value) {
		this._expiringTime = value;
	}

	public long getUpdateTime() {
		return _updateTime;
	}

	public void setUpdateTime(long value) {
		this._updateTime = value;
	}
}
