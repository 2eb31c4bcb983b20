/*
 * Records one entry in an order's review history as a serializable bean. It holds a history id,
 * the order id it belongs to, a state code, a remark written when the state changed, and an update
 * time, each handled by an unchecked getter and setter.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * 注文査読履歴
 */
public class UserOrderReviewHistory implements Serializable {

    /**
     * 履歴Id
     */
    private String _historyId = "";

    /**
     * 注文Id
     */
    private String _orderId = "";

    /**
     * 査読状態
     */
    private int _state = 0;

    /**
     * 査読状態更新時の備考
     */
    private String _remark = "";

    /**
     * 更新時刻
     */
    private long _updateTime = 0;

    public UserOrderReviewHistory() {
    }

    public String getHistoryId() {
        return _historyId;
    }

    public void setHistoryId(String historyId) {
        this._historyId = historyId;
    }

    public String getOrderId() {
        return _orderId;
    }

    public void setOrderId(String orderId) {
        this._orderId = orderId;
    }

    public int getState() {
        return _state;
    }

    /**
     * Stores any int; no transition between states is checked, so each entry holds only the state
     * it was given.
     */
    public void setState(int state) {
        this._state = state;
    }

    public String getRemark() {
        return _remark;
    }

    public void setRemark(String remark) {
        this._remark = remark;
    }

    public long getUpdateTime() {
        return _updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this._updateTime = updateTime;
    }
}
