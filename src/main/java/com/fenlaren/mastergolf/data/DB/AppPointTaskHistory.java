/*
 * Holds one history entry as a Serializable bean: who (user id, OS type), which task type and
 * action, the point and count values, a date split into parts, five spare text fields and an
 * update time. Every field starts empty or zero and every setter stores its argument unchecked.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

public class AppPointTaskHistory implements Serializable{
    private String _taskHistId = "";
    private int _osType = 0;
    private String _userId = "";
    private String _taskType = "";
    private String _action = "";
    /**
     * The field is named getPoint, so its accessors read getGetPoint and setGetPoint; callers must
     * use that doubled name.
     */
    private double _getPoint = 0.0;
    /**
     * Both point and count are doubles, so fractional values are kept as given.
     */
    private double _actionCount = 0.0;
    /**
     * Year, month and day are separate ints with no check that they form a real date; a month of
     * 13 or a day of 0 is stored as is.
     */
    private int _updateYear = 0;
    private int _updateMon = 0;
    private int _updateDay = 0;
    /**
     * Five free-form text fields with no meaning fixed in this class; each starts as an empty
     * string.
     */
    private String _extra1 = "";
    private String _extra2 = "";
    private String _extra3 = "";
    private String _extra4 = "";
    private String _extra5 = "";
    private long _updateTime = 0L;

    public String getTaskHistId() {
        return _taskHistId;
    }

    public void setTaskHistId(String taskHistId) {
        _taskHistId = taskHistId;
    }

    public int getOsType() {
        return _osType;
    }

    public void setOsType(int osType) {
        _osType = osType;
    }

    public String getUserId() {
        return _userId;
    }

    public void setUserId(String userId) {
        _userId = userId;
    }

    public String getTaskType() {
        return _taskType;
    }

    public void setTaskType(String taskType) {
        _taskType = taskType;
    }

    public String getAction() {
        return _action;
    }

    public void setAction(String action) {
        _action = action;
    }

    public double getGetPoint() {
        return _getPoint;
    }

    public void setGetPoint(double getPoint) {
        _getPoint = getPoint;
    }

    public double getActionCount() {
        return _actionCount;
    }

    public void setActionCount(double actionCount) {
        _actionCount = actionCount;
    }

    public int getUpdateYear() {
        return _updateYear;
    }

    public void setUpdateYear(int updateYear) {
        _updateYear = updateYear;
    }

    public int getUpdateMon() {
        return _updateMon;
    }

    public void setUpdateMon(int updateMon) {
        _updateMon = updateMon;
    }

    public int getUpdateDay() {
        return _updateDay;
    }

    public void setUpdateDay(int updateDay) {
        _updateDay = updateDay;
    }

    public String getExtra1() {
        return _extra1;
    }

    public void setExtra1(String extra1) {
        _extra1 = extra1;
    }

    public String getExtra2() {
        return _extra2;
    }

    public void setExtra2(String extra2) {
        _extra2 = extra2;
    }

    public String getExtra3() {
        return _extra3;
    }

    public void setExtra3(String extra3) {
        _extra3 = extra3;
    }

    public String getExtra4() {
        return _extra4;
    }

    public void setExtra4(String extra4) {
        _extra4 = extra4;
    }

    public String getExtra5() {
        return _extra5;
    }

    public void setExtra5(String extra5) {
        _extra5 = extra5;
    }

    public long getUpdateTime() {
        return _updateTime;
    }

    public void setUpdateTime(long updateTime) {
        _updateTime = updateTime;
    }

}
