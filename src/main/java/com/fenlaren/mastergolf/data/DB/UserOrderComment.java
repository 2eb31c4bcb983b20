/*
 * Holds one review of an order as a serializable bean, keyed by a comment id and tied to an order
 * through orderId. Four rating areas each carry a star value and a point value: response time,
 * service attitude, teaching level and recommendation index. A total star and a total point sit
 * alongside them. A second group of fields records a complaint against the review: a flag, reason,
 * state, result and its own creation time. All fields are set one by one through unchecked
 * setters, and the class keeps no relation between them.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * 注文レビュー
 */
public class UserOrderComment implements Serializable {

    /**
     * 評価Id
     */
    private String _commentId = "";

    /**
     * 評価種類
     */
    private int _commentType = 0;

    /**
     * 注文Id
     */
    private String _orderId = "";

    /**
     * 評価内容
     */
    private String _content = "";

    /**
     * 応答時間レベル
     */
    private int _responseTimeStar = 0;

    /**
     * 応答時間ポイント
     */
    private int _responseTimePoint = 0;

    /**
     * サービス態度レベル
     */
    private int _serviceAttitudeStar = 0;

    /**
     * サービス態度ポイント
     */
    private int _serviceAttitudePoint = 0;

    /**
     * 指導技術レベル
     */
    private int _teachLevelStar = 0;

    /**
     * 指導技術ポイント
     */
    private int _teachLevelPoint = 0;

    /**
     * 推荐指数レベル
     */
    private int _recommendIndexStar = 0;

    /**
     * 推荐指数ポイント
     */
    private int _recommendIndexPoint = 0;

    /**
     * 総合レベル
     */
    private int _totalStar = 0;

    /**
     * 総合ポイント
     */
    private int _totalPoint = 0;

    /**
     * 自動採点FLG
     */
    private int _autoFlg = 0;

    /**
     * 有効FLG
     */
    private int _effectiveFlg = 0;

    /**
     * 投訴FLG
     */
    private int _complaintFlg = 0;

    /**
     * 投訴理由
     */
    private String _complaintReason = "";

    /**
     * 投訴状態
     */
    private int _complaintState = 0;

    /**
     * 投訴結果
     */
    private String _complaintResult = "";

    /**
     * 評価作成時刻
     */
    private long _commentCreateTime = 0;

    /**
     * 投訴作成時刻
     */
    private long _complaintCreateTime = 0;

    /**
     * 更新時刻
     */
    private long _updateTime = 0;

    /**
     * Starts with every star, point and flag at zero and every text field empty, so an unset
     * rating reads as 0.
     */
    public UserOrderComment() {
    }

    public String getCommentId() {
        return _commentId;
    }

    public void setCommentId(String commentId) {
        this._commentId = commentId;
    }

    public int getCommentType() {
        return _commentType;
    }

    public void setCommentType(int commentType) {
        this._commentType = commentType;
    }

    public String getOrderId() {
        return _orderId;
    }

    public void setOrderId(String orderId) {
        this._orderId = orderId;
    }

    public String getContent() {
        return _content;
    }

    /**
     * Accepts any text, including null or an empty string; no length limit is applied here.
     */
    public void setContent(String content) {
        this._content = content;
    }

    public int getResponseTimeStar() {
        return _responseTimeStar;
    }

    /**
     * Star and point for the same area are independent fields: setting responseTimeStar to 4 does
     * not change responseTimePoint.
     */
    public void setResponseTimeStar(int responseTimeStar) {
        this._responseTimeStar = responseTimeStar;
    }

    public int getResponseTimePoint() {
        return _responseTimePoint;
    }

    public void setResponseTimePoint(int responseTimePoint) {
        this._responseTimePoint = responseTimePoint;
    }

    public int getServiceAttitudeStar() {
        return _serviceAttitudeStar;
    }

    public void setServiceAttitudeStar(int serviceAttitudeStar) {
        this._serviceAttitudeStar = serviceAttitudeStar;
    }

    public int getServiceAttitudePoint() {
        return _serviceAttitudePoint;
    }

    public void setServiceAttitudePoint(int serviceAttitudePoint) {
        this._serviceAttitudePoint = serviceAttitudePoint;
    }

    public int getTeachLevelStar() {
        return _teachLevelStar;
    }

    public void setTeachLevelStar(int teachLevelStar) {
        this._teachLevelStar = teachLevelStar;
    }

    public int getTeachLevelPoint() {
        return _teachLevelPoint;
    }

    public void setTeachLevelPoint(int teachLevelPoint) {
        this._teachLevelPoint = teachLevelPoint;
    }

    public int getRecommendIndexStar() {
        return _recommendIndexStar;
    }

    public void setRecommendIndexStar(int recommendIndexStar) {
        this._recommendIndexStar = recommendIndexStar;
    }

    public int getRecommendIndexPoint() {
        return _recommendIndexPoint;
    }

    public void setRecommendIndexPoint(int recommendIndexPoint) {
        this._recommendIndexPoint = recommendIndexPoint;
    }

    public int getTotalStar() {
        return _totalStar;
    }

    /**
     * Not computed from the four area stars; with stars 5, 4, 3 and 4 the total star stays
     * whatever was last set here, 0 if never set.
     */
    public void setTotalStar(int totalStar) {
        this._totalStar = totalStar;
    }

    public int getTotalPoint() {
        return _totalPoint;
    }

    /**
     * Likewise stored directly rather than summed from the four area points.
     */
    public void setTotalPoint(int totalPoint) {
        this._totalPoint = totalPoint;
    }

    public int getAutoFlg() {
        return _autoFlg;
    }

    /**
     * Flags are plain ints, so any value, not only 0 or 1, is accepted.
     */
    public void setAutoFlg(int autoFlg) {
        this._autoFlg = autoFlg;
    }

    public int getEffectiveFlg() {
        return _effectiveFlg;
    }

    public void setEffectiveFlg(int effectiveFlg) {
        this._effectiveFlg = effectiveFlg;
    }

    public int getComplaintFlg() {
        return _complaintFlg;
    }

    /**
     * Setting this flag does not fill complaintReason, complaintState or complaintCreateTime; each
     * needs its own setter call.
     */
    public void setComplaintFlg(int complaintFlg) {
        this._complaintFlg = complaintFlg;
    }

    public String getComplaintReason() {
        return _complaintReason;
    }

    public void setComplaintReason(String complaintReason) {
        this._complaintReason = complaintReason;
    }

    public int getComplaintState() {
        return _complaintState;
    }

    /**
     * State is an int code with no constants defined here; the class stores whatever number is
     * passed.
     */
    public void setComplaintState(int complaintState) {
        this._complaintState = complaintState;
    }

    public String getComplaintResult() {
        return _complaintResult;
    }

    public void setComplaintResult(String complaintResult) {
        this._complaintResult = complaintResult;
    }

    public long getCommentCreateTime() {
        return _commentCreateTime;
    }

    /**
     * The comment and complaint creation times are separate fields, so a review with no complaint
     * keeps complaintCreateTime at 0 unless it is set.
     */
    public void setCommentCreateTime(long commentCreateTime) {
        this._commentCreateTime = commentCreateTime;
    }

    public long getComplaintCreateTime() {
        return _complaintCreateTime;
    }

    public void setComplaintCreateTime(long complaintCreateTime) {
        this._complaintCreateTime = complaintCreateTime;
    }

    public long getUpdateTime() {
        return _updateTime;
    }

    /**
     * Changes only when called; none of the other setters touch updateTime.
     */
    public void setUpdateTime(long updateTime) {
        this._updateTime = updateTime;
    }
}
