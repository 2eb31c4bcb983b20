/*
 * Holds a user's usage state as a serializable bean. It stores a user id, an OS type code, a user
 * grade, and three app point amounts: the current balance, the accumulated total and the
 * accumulated amount used. An update time sits alongside them, and all values are set directly
 * through unchecked setters.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * ユーザー利用情報
 */
public class UserUsageInfo implements Serializable {

    /**
     * ユーザーId
     */
    private String _userId = "";

    /**
     * OS種類
     */
    private int _osType = 0;

    /**
     * ユーザーグレード
     */
    private int _userGrade = 0;

    /**
     * app current point
     */
    private double _appPointCurrentAmount = 0;

    /**
     * app  accumulate point
     */
    private double _appPointAccumAmount = 0;

    /**
     * app accumulate amount used
     */
    private double _appPointAccumUsedAmount = 0;

    /**
     * 更新時刻
     */
    private long _updateTime = 0;

    public UserUsageInfo() {
    }

    public String getUserId() {
        return _userId;
    }

    public void setUserId(String userId) {
        this._userId = userId;
    }

    public int getOsType() {
        return _osType;
    }

    public void setOsType(int osType) {
        this._osType = osType;
    }

    public int getUserGrade() {
        return _userGrade;
    }

    /**
     * Grade is a bare int; no range is enforced.
     */
    public void setUserGrade(int userGrade) {
        this._userGrade = userGrade;
    }

    public double getAppPointCurrentAmount() {
        return _appPointCurrentAmount;
    }

    /**
     * Not derived from the other two amounts: with accumulated 100 and used 30, the current amount
     * stays at whatever was set here, not 70.
     */
    public void setAppPointCurrentAmount(double appPointCurrentAmount) {
        this._appPointCurrentAmount = appPointCurrentAmount;
    }

    public double getAppPointAccumAmount() {
        return _appPointAccumAmount;
    }

    public void setAppPointAccumAmount(double appPointAccumAmount) {
        this._appPointAccumAmount = appPointAccumAmount;
    }

    public double getAppPointAccumUsedAmount() {
        return _appPointAccumUsedAmount;
    }

    /**
     * Raising the used amount does not lower appPointCurrentAmount; each amount needs its own
     * setter call.
     */
    public void setAppPointAccumUsedAmount(double appPointAccumUsedAmount) {
        this._appPointAccumUsedAmount = appPointAccumUsedAmount;
    }

    public long getUpdateTime() {
        return _updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this._updateTime = updateTime;
    }
}
