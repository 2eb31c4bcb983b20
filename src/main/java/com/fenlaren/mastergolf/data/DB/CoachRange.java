/*
 * Links one coach id to one range id, with a range type, a range name and an update time, as plain
 * Serializable fields with getters and setters. Strings start as "" and numbers as 0.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

public class CoachRange implements Serializable{

	private String _coachId="";

    private String _rangeId="";

    private int _rangeType=0;

    /**
     * This name is kept as text beside _rangeId, and nothing here checks that the two agree.
     */
    private String _notExistRangeName="";

    private long _updateTime=0;
    
	public String getCoachId() {
		return _coachId;
	}

	public void setCoachId(String value) {
		this._coachId = value;
	}

	public String getRangeId() {
		return _rangeId;
	}

	public void setRangeId(String value) {
		this._rangeId = value;
	}

	public int getRangeType() {
		return _rangeType;
	}

	public void setRangeType(int value) {
		this._rangeType = value;
	}

	public String getNotExistRangeName() {
		return _notExistRangeName;
	}

	public void setNotExistRangeName(String value) {
		this._notExistRangeName = value;
	}

	public long getUpdateTime() {
		return _updateTime;
	}

	public void setUpdateTime(long value) {
		this._updateTime = value;
	}
}
