/*
 * Holds one golf course's catalog data: ids, names in several forms, logo, type and hole count,
 * and facts such as designer and grass types. It also has cart and range flags, contact and
 * address fields, coordinates, a data version, a description package id and name, two more flags
 * and an update time. Every field is private with a plain getter and setter and no cross-checks,
 * so values such as the hole count or the flags are never validated. Strings start as "" and
 * numbers as 0.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * Serializable with no declared version id, so the stream id is computed from the class shape and
 * changes when a field is added, removed or retyped.
 */
public class Course implements Serializable{

	// 球场id
    private String _courseId="";

    /**
     * Stored and returned as is; no method here reads or changes it otherwise.
     */
    private int _appPoint=0;

    // 名称中文

    private String _courseName="";

    // 名称英文
    private String _courseNameEn="";

    // 名称拼音
    private String _courseNamePinyin="";

    // 球场短名稱
    private String _courseShortName="";

    // 球场logo
    private String _courseLogo="";

    // 球场类型
    private int _courseType=0;

    // 洞数
    private int _holeCount=0;

    // 开场时间

    private String _openingTime="";

    // 设计师
    private String _designer="";

    // 果岭草种类
    private String _greenGrass="";

    // 球道草种类
    private String _fairwayGrass="";

    // 是否可用球车
    private int _cartFlg=0;

    // 是否有练习场
    private int _rangeFlg=0;

    /**
     * Range id sits next to _rangeFlg but is set separately; nothing here clears it when the flag
     * is 0 or requires it when the flag is set.
     */
    private String _rangeId="";

    // 地址
    private String _courseAddress="";

    // 邮编
    private String _zipcode="";

    // tel
    private String _courseTel="";

    // fax
    private String _courseFax="";

    // 区号
    private String _cityCd="";

    // 纬度
    private double _latitude=0;

    // 经度
    private double _longitude=0;

    // 数据版本
    private int _dataVersion=0;

    // 说明压缩包id
    private String _descriptionZipId="";

    // 说明压缩包名称
    private String _descriptionZipName="";

    // 是否可用
    private int _activeFlg=0;

    // 是否是别克球场
    private int _buickFlg=0;

    // 更新时间
    private long _updateTime=0;

	public String getCourseId() {
		return _courseId;
	}

	public void setCourseId(String value) {
		this._courseId = value;
	}

	public int getAppPoint() {
		return _appPoint;
	}

	public void setAppPoint(int value) {
		this._appPoint = value;
	}

	public String getCourseName() {
		return _courseName;
	}

	public void setCourseName(String value) {
		this._courseName = value;
	}

	public String getCourseNameEn() {
		return _courseNameEn;
	}

	public void setCourseNameEn(String value) {
		this._courseNameEn = value;
	}

	public String getCourseNamePinyin() {
		return _courseNamePinyin;
	}

	public void setCourseNamePinyin(String value) {
		this._courseNamePinyin = value;
	}

	public String getCourseShortName() {
		return _courseShortName;
	}

	public void setCourseShortName(String value) {
		this._courseShortName = value;
	}

	public String getCourseLogo() {
		return _courseLogo;
	}

	public void setCourseLogo(String value) {
		this._courseLogo = value;
	}

	public int getCourseType() {
		return _courseType;
	}

	public void setCourseType(int value) {
		this._courseType = value;
	}

	public int getHoleCount() {
		return _holeCount;
	}

	public void setHoleCount(int value) {
		this._holeCount = value;
	}

	public String getOpeningTime() {
		return _openingTime;
	}

	public void setOpeningTime(String value) {
		this._openingTime = value;
	}

	public String getDesigner() {
		return _designer;
	}

	public void setDesigner(String value) {
		this._designer = value;
	}

	public String getGreenGrass() {
		return _greenGrass;
	}

	public void setGreenGrass(String value) {
		this._greenGrass = value;
	}

	public String getFairwayGrass() {
		return _fairwayGrass;
	}

	public void setFairwayGrass(String value) {
		this._fairwayGrass = value;
	}

	public int getCartFlg() {
		return _cartFlg;
	}

	public void setCartFlg(int value) {
		this._cartFlg = value;
	}

	public int getRangeFlg() {
		return _rangeFlg;
	}

	public void setRangeFlg(int value) {
		this._rangeFlg = value;
	}

	public String getRangeId() {
		return _rangeId;
	}

	public void setRangeId(String value) {
		this._rangeId = value;
	}

	public String getCourseAddress() {
		return _courseAddress;
	}

	public void setCourseAddress(String value) {
		this._courseAddress = value;
	}

	public String getZipcode() {
		return _zipcode;
	}

	public void setZipcode(String value) {
		this._zipcode = value;
	}

	public String getCourseTel() {
		return _courseTel;
	}

	public void setCourseTel(String value) {
		this._courseTel = value;
	}

	public String getCourseFax() {
		return _courseFax;
	}

	public void setCourseFax(String value) {
		this._courseFax = value;
	}

	public String getCityCd() {
		return _cityCd;
	}

	public void setCityCd(String value) {
		this._cityCd = value;
	}

	/**
	 * Latitude and longitude have separate setters. A course whose position was never set reads as
	 * (0, 0), which is a real point on the globe, so an unset position cannot be told apart by
	 * value alone.
	 */
	public double getLatitude() {
		return _latitude;
	}

	public void setLatitude(double value) {
		this._latitude = value;
	}

	public double getLongitude() {
		return _longitude;
	}

	public void setLongitude(double value) {
		this._longitude = value;
	}

	/**
	 * Data version is a plain int that this class never increments; whoever changes course data
	 * decides when to raise it.
	 */
	public int getDataVersion() {
		return _dataVersion;
	}

	public void setDataVersion(int value) {
		this._dataVersion = value;
	}

	/**
	 * The description package is held as an id and a name kept apart; setting one does not update
	 * the other.
	 */
	public String getDescriptionZipId() {
		return _descriptionZipId;
	}

	public void setDescriptionZipId(String value) {
		this._descriptionZipId = value;
	}

	public String getDescriptionZipName() {
		return _descriptionZipName;
	}

	public void setDescriptionZipName(String value) {
		this._descriptionZipName = value;
	}

	/**
	 * This and the other flag fields are ints rather than booleans, so any int is accepted and no
	 * meaning is given to the values here.
	 */
	public int getActiveFlg() {
		return _activeFlg;
	}

	public void setActiveFlg(int value) {
		this._activeFlg = value;
	}

	public int getBuickFlg() {
		return _buickFlg;
	}

	public void setBuickFlg(int value) {
		this._buickFlg = value;
	}

	public long getUpdateTime() {
		return _updateTime;
	}

	public void setUpdateTime(long value) {
		this._updateTime = value;
	}
}
