/*
 * Holds one login record as a serializable bean: a user id, a UUID, an OS type code and an update
 * time. Each value is read and written through a plain getter and setter pair with no validation
 * or derived values.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * ログイン情報
 */
public class UserLoginInfo implements Serializable {

    /**
     * ユーザーId
     */
    private String _userId = "";

    /**
     * UUID
     */
    private String _uuid = "";

    /**
     * OS種類
     */
    private int _osType = 0;

    /**
     * 更新時刻
     */
    private long _updateTime = 0;

    public UserLoginInfo() {
    }

    public String getUserId() {
        return _userId;
    }

    /**
     * Stores the argument as given, so null replaces the empty-string default.
     */
    public void setUserId(String userId) {
        this._userId = userId;
    }

    public String getUuid() {
        return _uuid;
    }

    public void setUuid(String uuid) {
        this._uuid = uuid;
    }

    public int getOsType() {
        return _osType;
    }

    public void setOsType(int osType) {
        this._osType = osType;
    }

    public long getUpdateTime() {
        return _updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this._updateTime = updateTime;
    }
}
