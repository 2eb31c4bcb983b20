/*
 * Holds one task setting as a Serializable bean with the same taskType, action, getPoint and
 * actionCount field names as AppPointTaskHistory, plus ordering numbers, a condition,
 * descriptions, an active flag and an update time. Nothing here links the two classes; every
 * setter stores its argument unchecked.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

public class AppPointTaskSetting implements Serializable{
    private String _taskType = "";
    private String _action = "";
    /**
     * Two separate sort numbers, one for the task type and one for the action; this class applies
     * neither.
     */
    private int _taskTypeSortNum = 0;
    private int _actionSortNum = 0;
    private double _getPoint = 0.0;
    private double _actionCount = 0.0;
    /**
     * The numeric condition and its text description in _conditionDesc are set independently, so
     * nothing keeps them in step.
     */
    private double _condition = 0.0;
    private String _conditionDesc = "";
    private String _desc = "";
    private int _activeFlg = 0;
    private long _updateTime = 0L;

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

    public int getTaskTypeSortNum() {
        return _taskTypeSortNum;
    }

    public void setTaskTypeSortNum(int taskTypeSortNum) {
        _taskTypeSortNum = taskTypeSortNum;
    }

    public int getActionSortNum() {
        return _actionSortNum;
    }

    public void setActionSortNum(int actionSortNum) {
        _actionSortNum = actionSortNum;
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

    public double getCondition() {
        return _condition;
    }

    public void setCondition(double condition) {
        _condition = condition;
    }

    public String getConditionDesc() {
        return _conditionDesc;
    }

    public void setConditionDesc(String conditionDesc) {
        _conditionDesc = conditionDesc;
    }

    public String getDesc() {
        return _desc;
    }

    public void setDesc(String desc) {
        _desc = desc;
    }

    public int getActiveFlg() {
        return _activeFlg;
    }

    public void setActiveFlg(int activeFlg) {
        _activeFlg = activeFlg;
    }

    public long getUpdateTime() {
        return _updateTime;
    }

    public void setUpdateTime(long updateTime) {
        _updateTime = updateTime;
    }
}
