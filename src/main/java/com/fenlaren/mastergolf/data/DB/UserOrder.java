/*
 * Carries one order as a serializable bean: identifiers linking the user, coach and range, an
 * order type, OS type and state code, pricing fields, and timestamps. Every field starts as an
 * empty string or zero and changes only through its setter, which stores the value unchecked.
 * Prices are held as strings, so the class does no arithmetic on them.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * 注文情報
 */
public class UserOrder implements Serializable {

    /**
     * 注文Id
     */
    private String _orderId = "";

    /**
     * 注文種類
     */
    private int _orderType = 0;

    /**
     * OS種類
     */
    private int _osType = 0;

    /**
     * ユーザーId
     */
    private String _userId = "";

    /**
     * コーチId
     */
    private String _coachId = "";

    /**
     * コースId
     */
    private String _rangeId = "";

    /**
     * 注文時刻
     */
    private String _orderTime = "";

    /**
     * 1時間当たりの価格
     */
    private String _hourPrice = "";

    /**
     * トレーニング時間数
     */
    private int _trainHour = 0;

    /**
     * 合計の価格
     */
    private String _totalPrice = "";

    /**
     * 注文状態
     */
    private int _orderState = 0;

    /**
     * 注文作成時刻
     */
    private long _orderCreateTime = 0;

    /**
     * 更新時刻
     */
    private long _updateTime = 0;

    /**
     * Produces an order whose ids and prices are empty strings and whose counts, codes and times
     * are zero.
     */
    public UserOrder() {
    }

    public String getOrderId() {
        return _orderId;
    }

    public void setOrderId(String orderId) {
        this._orderId = orderId;
    }

    public int getOrderType() {
        return _orderType;
    }

    public void setOrderType(int orderType) {
        this._orderType = orderType;
    }

    public int getOsType() {
        return _osType;
    }

    public void setOsType(int osType) {
        this._osType = osType;
    }

    public String getUserId() {
        return _userId;
    }

    public void setUserId(String userId) {
        this._userId = userId;
    }

    public String getCoachId() {
        return _coachId;
    }

    public void setCoachId(String coachId) {
        this._coachId = coachId;
    }

    public String getRangeId() {
        return _rangeId;
    }

    public void setRangeId(String rangeId) {
        this._rangeId = rangeId;
    }

    public String getOrderTime() {
        return _orderTime;
    }

    public void setOrderTime(String orderTime) {
        this._orderTime = orderTime;
    }

    public String getHourPrice() {
        return _hourPrice;
    }

    /**
     * Keeps the text as passed; nothing here parses it, so "100" and "100.00" are stored as
     * distinct strings.
     */
    public void setHourPrice(String hourPrice) {
        this._hourPrice = hourPrice;
    }

    public int getTrainHour() {
        return _trainHour;
    }

    public void setTrainHour(int trainHour) {
        this._trainHour = trainHour;
    }

    public String getTotalPrice() {
        return _totalPrice;
    }

    /**
     * Stored independently of hourPrice and trainHour: setting hourPrice to "100" and trainHour to
     * 3 leaves totalPrice at its prior value until this setter is called.
     */
    public void setTotalPrice(String totalPrice) {
        this._totalPrice = totalPrice;
    }

    public int getOrderState() {
        return _orderState;
    }

    public void setOrderState(int orderState) {
        this._orderState = orderState;
    }

    public long getOrderCreateTime() {
        return _orderCreateTime;
    }

    /**
     * The creation time is a long while orderTime is a string; the two are set separately and
     * never compared here.
     */
    public void setOrderCreateTime(long orderCreateTime) {
        this._orderCreateTime = orderCreateTime;
    }

    public long getUpdateTime() {
        return _updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this._updateTime = updateTime;
    }
}
