/*
 * Records one review step on a user account as a serializable bean. It holds a history id, the
 * reviewed user id, a state code, a remark, the id and type code of the user who created the
 * entry, and an update time. Fields are set independently, and none is checked or derived.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * ユーザー審査履歴
 */
public class UserReviewHistory implements Serializable {

    /**
     * 履歴Id
     */
    private String _historyId = "";

    /**
     * ユーザーId
     */
    private String _userId = "";

    /**
     * 査読状態
     */
    private int _state = 0;

    /**
     * 査読状態更新時の備考
     */
    private String _remark = "";

    /**
     * 査読する生成ユーザーId
     */
    private String _createUserId = "";

    /**
     * 査読する生成ユーザー種類
     */
    private int _createUserType = 0;

    /**
     * 更新時刻
     */
    private long _updateTime = 0;

    public UserReviewHistory() {
    }

    public String getHistoryId() {
        return _historyId;
    }

    public void setHistoryId(String historyId) {
        this._historyId = historyId;
    }

    public String getUserId() {
        return _userId;
    }

    public void setUserId(String userId) {
        this._userId = userId;
    }

    public int getState() {
        return _state;
    }

    public void setState(int state) {
        this._state = state;
    }

    public String getRemark() {
        return _remark;
    }

    public void setRemark(String remark) {
        this._remark = remark;
    }

    public String getCreateUserId() {
        return _createUserId;
    }

    /**
     * The creating user is held apart from the reviewed userId, so the two ids may differ or
     * match; nothing here compares them.
     */
    public void setCreateUserId(String createUserId) {
        this._createUserId = createUserId;
    }

    public int getCreateUserType() {
        return _createUserType;
    }

    /**
     * Type code for createUserId; stored as any int with no constants defined here.
     */
    public void setCreateUserType(int createUserType) {
        this._createUserType = createUserType;
    }

    public long getUpdateTime() {
        return _updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this._updateTime = updateTime;
    }
}
