/*
 * Records one shot in a competition: the record, competition, player, course and fairway it
 * belongs to, the par and stroke count, and the club used. It also holds start, end and reserve
 * points with location codes, the distance in two units, a statistics flag, a deviation angle and
 * an update time. All of it is plain fields with getters and setters and no computation. Strings
 * start as "" and numbers as 0, so a record whose coordinates were never set sits at (0, 0).
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

public class CompitionRecord implements Serializable{

	// 记录id
    private String _recordId="";

    // 赛事id
    private String _compitionId="";

    // 球手id
    private String _playerId="";

    // 球场id
    private String _courseId="";

    // 球道id
    private String _fairwayId="";

    // 标准杆数
    private int _par=0;

    // 记录杆数
    private int _recordNum=0;

    // 用户球杆id
    private String _userClubId="";

    // 球杆显示名称
    private String _clubDispName="";

    // 起点x坐标
    private double _startX=0;

    // 起点y坐标
    private double _startY=0;

    // 起点位置
    private int _startLocation=0;

    // 终点x坐标
    private double _endX=0;

    // 终点y坐标
    private double _endY=0;

    // 终点位置
    private int _endLocation=0;

    // 保留点的x坐标
    private double _reserveX=0;

    // 保留点的y坐标
    private double _reserveY=0;

    // 本击距离（米）
    private double _distanceMeter=0;

    // 本击距离（码）
    private double _distanceYardage=0;

    // 是否参与统计
    private int _calFlg=0;

    // 偏差角（度）
    private int _divergenceAngleDeg=0;

    // 更新日期
    private long _updateTime=0;

	public String getRecordId() {
		return _recordId;
	}

	public void setRecordId(String value) {
		this._recordId = value;
	}

	public String getCompitionId() {
		return _compitionId;
	}

	public void setCompitionId(String value) {
		this._compitionId = value;
	}

	public String getPlayerId() {
		return _playerId;
	}

	public void setPlayerId(String value) {
		this._playerId = value;
	}

	public String getCourseId() {
		return _courseId;
	}

	public void setCourseId(String value) {
		this._courseId = value;
	}

	public String getFairwayId() {
		return _fairwayId;
	}

	public void setFairwayId(String value) {
		this._fairwayId = value;
	}

	public int getPar() {
		return _par;
	}

	public void setPar(int value) {
		this._par = value;
	}

	public int getRecordNum() {
		return _recordNum;
	}

	public void setRecordNum(int value) {
		this._recordNum = value;
	}

	public String getUserClubId() {
		return _userClubId;
	}

	public void setUserClubId(String value) {
		this._userClubId = value;
	}

	public String getClubDispName() {
		return _clubDispName;
	}

	public void setClubDispName(String value) {
		this._clubDispName = value;
	}

	/**
	 * Start, end and reserve coordinates are separate doubles with no coordinate system fixed
	 * here; nothing ties them to each other or checks their range.
	 */
	public double getStartX() {
		return _startX;
	}

	public void setStartX(double value) {
		this._startX = value;
	}

	public double getStartY() {
		return _startY;
	}

	public void setStartY(double value) {
		this._startY = value;
	}

	/**
	 * Location codes are ints whose meanings are not defined in this class; 0 is only the default.
	 */
	public int getStartLocation() {
		return _startLocation;
	}

	public void setStartLocation(int value) {
		this._startLocation = value;
	}

	public double getEndX() {
		return _endX;
	}

	public void setEndX(double value) {
		this._endX = value;
	}

	public double getEndY() {
		return _endY;
	}

	public void setEndY(double value) {
		this._endY = value;
	}

	public int getEndLocation() {
		return _endLocation;
	}

	public void setEndLocation(int value) {
		this._endLocation = value;
	}

	public double getReserveX() {
		return _reserveX;
	}

	public void setReserveX(double value) {
		this._reserveX = value;
	}

	public double getReserveY() {
		return _reserveY;
	}

	public void setReserveY(double value) {
		this._reserveY = value;
	}

	/**
	 * Meters and yards are stored side by side, and setting one never updates the other. With 1
	 * yard = 0.9144 m, a 182.88 m shot pairs with 200 yd, and keeping the pair consistent is up to
	 * the caller.
	 */
	public double getDistanceMeter() {
		return _distanceMeter;
	}

	public void setDistanceMeter(double value) {
		this._distanceMeter = value;
	}

	public double getDistanceYardage() {
		return _distanceYardage;
	}

	public void setDistanceYardage(double value) {
		this._distanceYardage = value;
	}

	/**
	 * The statistics flag is an int, not a boolean, so any int value is stored unchanged.
	 */
	public int getCalFlg() {
		return _calFlg;
	}

	public void setCalFlg(int value) {
		this._calFlg = value;
	}

	/**
	 * Deviation angle is whole degrees, so a fractional angle loses its fraction when a caller
	 * casts it to pass it here.
	 */
	public int getDivergenceAngleDeg() {
		return _divergenceAngleDeg;
	}

	public void setDivergenceAngleDeg(int value) {
		this._divergenceAngleDeg = value;
	}

	public long getUpdateTime() {
		return _updateTime;
	}

	public void setUpdateTime(long value) {
		this._updateTime = value;
	}
}
