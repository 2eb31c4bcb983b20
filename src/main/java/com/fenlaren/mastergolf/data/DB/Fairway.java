/*
 * Describes one fairway of a course: its ids and name, par and hole number, and seven picture ids
 * for display, calculation, green and location text, mostly in normal and small sizes. It also
 * holds five tee distances, a fairway index, a handicap, a sort number and an update time. Only
 * getters and setters are present. Strings start as "" and numbers as 0.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

public class Fairway implements Serializable{

	// 球道id
    private String _fairwayId="";

    // 球场id
    private String _courseId="";

    // 球道名字
    private String _fairwayName="";

    // 标准杆数
    private int _par=0;

    /**
     * Hole number, _fairwayIndex and _sortNum are three separate ints, and none is derived from
     * another, so sorting by one may give a different order than sorting by another.
     */
    private int _holeNum=0;

    // 显示用picture
    private String _dispPictureId="";

    // 计算用picture
    private String _calPictureId="";

    // 果岭picture
    private String _greenPictureId="";

    // 显示用picture(小画面)
    private String _dispSmallPictureId="";

    // 计算用picture(小画面)
    private String _calSmallPictureId="";

    // 果岭picture(小画面)
    private String _greenSmallPictureId="";

    // 位置文字版Picture
    private String _locationTxtPictureId="";

    // 发球台距离
    private int _t0=0;

    // 发球台距离
    private int _t1=0;

    // 发球台距离
    private int _t2=0;

    // 发球台距离
    private int _t3=0;

    // 发球台距离
    private int _t4=0;

    // 球道号
    private int _fairwayIndex=0;

    // handicap
    private double _handicap=0;

    // 排序用number
    private int _sortNum=0;

    // 更新日期
    private long _updateTime=0;

	public String getFairwayId() {
		return _fairwayId;
	}

	public void setFairwayId(String value) {
		this._fairwayId = value;
	}

	public String getCourseId() {
		return _courseId;
	}

	public void setCourseId(String value) {
		this._courseId = value;
	}

	public String getFairwayName() {
		return _fairwayName;
	}

	public void setFairwayName(String value) {
		this._fairwayName = value;
	}

	public int getPar() {
		return _par;
	}

	public void setPar(int value) {
		this._par = value;
	}

	public int getHoleNum() {
		return _holeNum;
	}

	public void setHoleNum(int value) {
		this._holeNum = value;
	}

	/**
	 * Each picture id is an independent String, and the normal and small versions are not linked,
	 * so updating one leaves its partner unchanged.
	 */
	public String getDispPictureId() {
		return _dispPictureId;
	}

	public void setDispPictureId(String value) {
		this._dispPictureId = value;
	}

	public String getCalPictureId() {
		return _calPictureId;
	}

	public void setCalPictureId(String value) {
		this._calPictureId = value;
	}

	public String getGreenPictureId() {
		return _greenPictureId;
	}

	public void setGreenPictureId(String value) {
		this._greenPictureId = value;
	}

	public String getDispSmallPictureId() {
		return _dispSmallPictureId;
	}

	public void setDispSmallPictureId(String value) {
		this._dispSmallPictureId = value;
	}

	public String getCalSmallPictureId() {
		return _calSmallPictureId;
	}

	public void setCalSmallPictureId(String value) {
		this._calSmallPictureId = value;
	}

	public String getGreenSmallPictureId() {
		return _greenSmallPictureId;
	}

	public void setGreenSmallPictureId(String value) {
		this._greenSmallPictureId = value;
	}

	public String getLocationTxtPictureId() {
		return _locationTxtPictureId;
	}

	public void setLocationTxtPictureId(String value) {
		this._locationTxtPictureId = value;
	}

	/**
	 * The five tee distances t0 to t4 are whole ints with no unit fixed here; a tee never set
	 * keeps 0, which reads the same as a distance of zero.
	 */
	public int getT0() {
		return _t0;
	}

	public void setT0(int value) {
		this._t0 = value;
	}

	public int getT1() {
		return _t1;
	}

	public void setT1(int value) {
		this._t1 = value;
	}

	public int getT2() {
		return _t2;
	}

	public void setT2(int value) {
		this._t2 = value;
	}

	public int getT3() {
		return _t3;
	}

	public void setT3(int value) {
		this._t3 = value;
	}

	public int getT4() {
		return _t4;
	}

	public void setT4(int value) {
		this._t4 = value;
	}

	public int getFairwayIndex() {
		return _fairwayIndex;
	}

	public void setFairwayIndex(int value) {
		this._fairwayIndex = value;
	}

	/**
	 * Handicap is a double while most numbers in this class are ints, so a fractional handicap is
	 * kept rather than truncated.
	 */
	public double getHandicap() {
		return _handicap;
	}

	public void setHandicap(double value) {
		this._handicap = value;
	}

	public int getSortNum() {
		return _sortNum;
	}

	public void setSortNum(int value) {
		this._sortNum = value;
	}

	public long getUpdateTime() {
		return _updateTime;
	}

	public void setUpdateTime(long value) {
		this._updateTime = value;
	}
}
