/*
 * Holds one coach's profile as mutable fields: identity, contact details, teaching background,
 * rating counters and three lesson prices. Each field has a plain getter and setter with no logic
 * between them. Every String starts as "" and every number as 0, so a new instance reads as empty
 * rather than null. A setter stores whatever it receives, including null.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * Serializable with no declared version id, so the stream id is computed from the class shape and
 * changes when a field is added, removed or retyped; copies serialized before such a change will
 * then fail to load.
 */
public class CoachInfo implements Serializable{

	 // 教练id
    private String _coachId="";

    // 教练类型
    private int _coachType=0;

    // 头像
    private String _portrait="";

    // 教练名字
    private String _coachName="";

    // 手机号
    private String _mobile="";

    // 教练邮箱
    private String _email="";

    // 擅长
    private String _skill="";

    // Tencent QQ
    private String _qq="";

    /**
     * Free-text account string stored as given; like _qq, no format is checked.
     */
    private String _weixinAccount="";

    // 区号
    private String _cityCd="";

    // 详细地址
    private String _address="";

    // 邮政编码
    private String _zipcode="";

    // 教授经历
    private String _teachingExperience="";

    // 证书、奖章等荣誉
    private String _award="";

    // 分数
    private int _commentGrade=0;

    // 分数
    private int _commentGradeTotal=0;

    // 累计点评数
    private int _commentCount=0;

    // 工作日课程费用
    private int _workdayPrice=0;

    // 休息日课程费用
    private int _holidayPrice=0;

    // 体验课程费用
    private int _firstPrice=0;

    // 教练等级
    private int _level=0;

    // 性别
    private int _gender=0;

    // 生日
    private String _birthday="";
	

	public String getCoachId() {
		return _coachId;
	}
	public void setCoachId(String value) {
		this._coachId = value;
	}
	public int getCoachType() {
		return _coachType;
	}
	public void setCoachType(int value) {
		this._coachType = value;
	}
	public String getPortrait() {
		return _portrait;
	}
	public void setPortrait(String value) {
		this._portrait = value;
	}
	public String getCoachName() {
		return _coachName;
	}
	public void setCoachName(String value) {
		this._coachName = value;
	}
	public String getMobile() {
		return _mobile;
	}
	public void setMobile(String value) {
		this._mobile = value;
	}
	public String getEmail() {
		return _email;
	}
	public void setEmail(String value) {
		this._email = value;
	}
	public String getSkill() {
		return _skill;
	}
	public void setSkill(String value) {
		this._skill = value;
	}
	public String getQq() {
		return _qq;
	}
	public void setQq(String value) {
		this._qq = value;
	}
	public String getWeixinAccount() {
		return _weixinAccount;
	}
	public void setWeixinAccount(String value) {
		this._weixinAccount = value;
	}
	public String getCityCd() {
		return _cityCd;
	}
	public void setCityCd(String value) {
		this._cityCd = value;
	}
	public String getAddress() {
		return _address;
	}
	public void setAddress(String value) {
		this._address = value;
	}
	public String getZipcode() {
		return _zipcode;
	}
	public void setZipcode(String value) {
		this._zipcode = value;
	}
	public String getTeachingExperience() {
		return _teachingExperience;
	}
	public void setTeachingExperience(String value) {
		this._teachingExperience = value;
	}
	public String getAward() {
		return _award;
	}
	public void setAward(String value) {
		this._award = value;
	}
	/**
	 * Grade, grade total and comment count are set independently, and nothing here derives one
	 * from another, so keeping them in step when a new comment arrives is up to the caller.
	 */
	public int getCommentGrade() {
		return _commentGrade;
	}
	public void setCommentGrade(int value) {
		this._commentGrade = value;
	}
	public int getCommentGradeTotal() {
		return _commentGradeTotal;
	}
	public void setCommentGradeTotal(int value) {
		this._commentGradeTotal = value;
	}
	public int getCommentCount() {
		return _commentCount;
	}
	public void setCommentCount(int value) {
		this._commentCount = value;
	}
	/**
	 * The three prices are plain ints with no unit or currency fixed here and no range check, so a
	 * negative value is stored as given.
	 */
	public int getWorkdayPrice() {
		return _workdayPrice;
	}
	public void setWorkdayPrice(int value) {
		this._workdayPrice = value;
	}
	public int getHolidayPrice() {
		return _holidayPrice;
	}
	public void setHolidayPrice(int value) {
		this._holidayPrice = value;
	}
	public int getFirstPrice() {
		return _firstPrice;
	}
	public void setFirstPrice(int value) {
		this._firstPrice = value;
	}
	public int getLevel() {
		return _level;
	}
	public void setLevel(int value) {
		this._level = value;
	}
	public int getGender() {
		return _gender;
	}
	public void setGender(int value) {
		this._gender = value;
	}
	/**
	 * Birthday is free text, not a parsed date, so its format is whatever the caller wrote.
	 */
	public String getBirthday() {
		return _birthday;
	}
	public void setBirthday(String value) {
		this._birthday = value;
	}
	/**
	 * Reads _updateTime, which is declared after the accessors; that order does not matter because
	 * every field initializer runs before any method can be called.
	 */
	public long getUpdateTime() {
		return _updateTime;
	}
	public void setUpdateTime(long value) {
		this._updateTime = value;
	}
    // 更新时间
    private long _updateTime=0;
}
