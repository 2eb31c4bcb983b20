/*
 * Describes one competition: its ids and name, a course id and two set ids, a start time, type,
 * state, handicap holes, creator and update time, plus a course type and a weather icon. Each
 * field has only a getter and setter. Strings default to "" and numbers to 0, so an unset begin
 * date or update time reads as 0 rather than as absent.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

public class Compition implements Serializable{

	// 赛事id
    private String _compitionId="";

    // 组队赛事id
    private String _teamCompitionId="";

    // 赛事名称
    private String _compitionName="";

    // 球场id
    private String _courseId="";

    // 赛道id1
    private String _firstSetId="";

    // 赛道id2
    private String _secondSetId="";

    // 开始时间
    private long _beginDate=0;

    // 赛事类型
    private int _compitionType=0;

    // 赛事状态
    private int _state=0;

    // 差点洞
    private String _handicapHoles="";

    // 创建人
    private String _createUserId="";

    // 更新时间
    private long _updateTime=0;
    
    private int _courseType=0;
    
    private String _weatherIcon="";

	public String getCompitionId() {
		return _compitionId;
	}

	public void setCompitionId(String value) {
		this._compitionId = value;
	}

	public String getTeamCompitionId() {
		return _teamCompitionId;
	}

	public void setTeamCompitionId(String value) {
		this._teamCompitionId = value;
	}

	public String getCompitionName() {
		return _compitionName;
	}

	public void setCompitionName(String value) {
		this._compitionName = value;
	}

	public String getCourseId() {
		return _courseId;
	}

	public void setCourseId(String value) {
		this._courseId = value;
	}

	public String getFirstSetId() {
		return _firstSetId;
	}

	public void setFirstSetId(String value) {
		this._firstSetId = value;
	}

	public String getSecondSetId() {
		return _secondSetId;
	}

	public void setSecondSetId(String value) {
		this._secondSetId = value;
	}

	/**
	 * Begin date is a raw long; nothing here converts it or compares it with _updateTime.
	 */
	public long getBeginDate() {
		return _beginDate;
	}

	public void setBeginDate(long value) {
		this._beginDate = value;
	}

	public int getCompitionType() {
		return _compitionType;
	}

	public void setCompitionType(int value) {
		this._compitionType = value;
	}

	public int getState() {
		return _state;
	}

	public void setState(int value) {
		this._state = value;
	}

	/**
	 * Handicap holes are held as one String, so any list inside it is neither split nor checked in
	 * this class.
	 */
	public String getHandicapHoles() {
		return _handicapHoles;
	}

	public void setHandicapHoles(String value) {
		this._handicapHoles = value;
	}

	public String getCreateUserId() {
		return _createUserId;
	}

	public void setCreateUserId(String value) {
		this._createUserId = value;
	}

	public long getUpdateTime() {
		return _updateTime;
	}

	public void setUpdateTime(long value) {
		this._updateTime = value;
	}

	/**
	 * Nothing in this class keeps this course type in step with the course type held on a Course
	 * object.
	 */
	public int getCourseType() {
		return _courseType;
	}

	public void setCourseType(int courseType) {
		this._courseType = courseType;
	}

	public String getWeatherIcon() {
		return _weatherIcon;
	}

	public void setWeatherIcon(String weatherIcon) {
		this._weatherIcon = weatherIcon;
	}
}
