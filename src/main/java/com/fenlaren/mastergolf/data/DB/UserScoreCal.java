/*
 * Holds golf scoring totals for one user and one competition as a serializable bean, keyed by
 * userId and compitionId. Counter fields cover recoveries, fairways overall and by par 3, 4 and 5,
 * greens reached, putts, opening-ball distance in two units, clubs by par, and results from eagle
 * to triple bogey. Every value is written directly by its setter. The class computes no totals,
 * rates or unit conversions, so each field is filled separately.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * スコア演算情報
 */
public class UserScoreCal implements Serializable {

    /**
     * ユーザーId
     */
    private String _userId = "";

    /**
     * 試合Id
     */
    private String _compitionId = "";

    /**
     * 回復総数
     */
    private int _recoverCnt = 0;

    /**
     * 回復成功数
     */
    private int _recoverSuccCnt = 0;

    /**
     * フェアウェー総数
     */
    private int _fairwayCnt = 0;

    /**
     * パー3のフェアウェー数
     */
    private int _par3FairwayCnt = 0;

    /**
     * パー4のフェアウェー数
     */
    private int _par4FairwayCnt = 0;

    /**
     * パー5のフェアウェー数
     */
    private int _par5FairwayCnt = 0;

    /**
     * グリーンに進んだ回数
     */
    private int _enterGreenCnt = 0;

    /**
     * パット数の合計
     */
    private double _puttCnt = 0;

    /**
     * オープンボール距離の合計 (m)
     */
    private double _openBallDistanceMeter = 0;

    /**
     * オープンボール距離の合計 (yardage)
     */
    private double _openBallDistanceYardage = 0;

    /**
     * オープンボールでフェアウェーに着いたか回数
     */
    private int _openBallOnFairwayCnt = 0;

    /**
     * パー3のクラブ数
     */
    private int _par3ClubCnt = 0;

    /**
     * パー4のクラブ数
     */
    private int _par4ClubCnt = 0;

    /**
     * パー5のクラブ数
     */
    private int _par5ClubCnt = 0;

    /**
     * イーグルの回数
     */
    private int _eagleCnt = 0;

    /**
     * バーディの回数
     */
    private int _birdieCnt = 0;

    /**
     * パーの回数
     */
    private int _parCnt = 0;

    /**
     * ボギーの回数
     */
    private int _bogeyCnt = 0;

    /**
     * ダブルボギーの回数
     */
    private int _doubleBogeyCnt = 0;

    /**
     * トリプルボギーの回数
     */
    private int _threeBogeyCnt = 0;

    /**
     * 更新時刻
     */
    private long _updateTime = 0;

    /**
     * All counters and distances start at 0 and the ids at empty strings, so an unset statistic
     * reads as zero rather than missing.
     */
    public UserScoreCal() {
    }

    public String getUserId() {
        return _userId;
    }

    public void setUserId(String userId) {
        this._userId = userId;
    }

    public String getCompitionId() {
        return _compitionId;
    }

    /**
     * Together with userId, this identifies whose totals for which competition the record holds;
     * neither id is checked.
     */
    public void setCompitionId(String compitionId) {
        this._compitionId = compitionId;
    }

    public int getRecoverCnt() {
        return _recoverCnt;
    }

    /**
     * Nothing ties this to recoverSuccCnt; a success count of 5 with a total of 3 is stored as
     * given.
     */
    public void setRecoverCnt(int recoverCnt) {
        this._recoverCnt = recoverCnt;
    }

    public int getRecoverSuccCnt() {
        return _recoverSuccCnt;
    }

    public void setRecoverSuccCnt(int recoverSuccCnt) {
        this._recoverSuccCnt = recoverSuccCnt;
    }

    public int getFairwayCnt() {
        return _fairwayCnt;
    }

    /**
     * Not kept equal to the sum of the par 3, 4 and 5 fairway counts: setting those to 2, 5 and 3
     * leaves this at its own value, not 10.
     */
    public void setFairwayCnt(int fairwayCnt) {
        this._fairwayCnt = fairwayCnt;
    }

    public int getPar3FairwayCnt() {
        return _par3FairwayCnt;
    }

    public void setPar3FairwayCnt(int par3FairwayCnt) {
        this._par3FairwayCnt = par3FairwayCnt;
    }

    public int getPar4FairwayCnt() {
        return _par4FairwayCnt;
    }

    public void setPar4FairwayCnt(int par4FairwayCnt) {
        this._par4FairwayCnt = par4FairwayCnt;
    }

    public int getPar5FairwayCnt() {
        return _par5FairwayCnt;
    }

    public void setPar5FairwayCnt(int par5FairwayCnt) {
        this._par5FairwayCnt = par5FairwayCnt;
    }

    public int getEnterGreenCnt() {
        return _enterGreenCnt;
    }

    public void setEnterGreenCnt(int enterGreenCnt) {
        this._enterGreenCnt = enterGreenCnt;
    }

    public double getPuttCnt() {
        return _puttCnt;
    }

    /**
     * Putts are held as a double though the other counts are ints, so fractional values are
     * accepted.
     */
    public void setPuttCnt(double puttCnt) {
        this._puttCnt = puttCnt;
    }

    public double getOpenBallDistanceMeter() {
        return _openBallDistanceMeter;
    }

    /**
     * Metres and yards are separate fields with no conversion: setting 230 here leaves
     * openBallDistanceYardage unchanged.
     */
    public void setOpenBallDistanceMeter(double openBallDistanceMeter) {
        this._openBallDistanceMeter = openBallDistanceMeter;
    }

    public double getOpenBallDistanceYardage() {
        return _openBallDistanceYardage;
    }

    public void setOpenBallDistanceYardage(double openBallDistanceYardage) {
        this._openBallDistanceYardage = openBallDistanceYardage;
    }

    public int getOpenBallOnFairwayCnt() {
        return _openBallOnFairwayCnt;
    }

    /**
     * Counts opening shots on the fairway independently of fairwayCnt; no check keeps it at or
     * below that total.
     */
    public void setOpenBallOnFairwayCnt(int openBallOnFairwayCnt) {
        this._openBallOnFairwayCnt = openBallOnFairwayCnt;
    }

    public int getPar3ClubCnt() {
        return _par3ClubCnt;
    }

    /**
     * Per-par club counts are stored as given; none is summed into a total here.
     */
    public void setPar3ClubCnt(int par3ClubCnt) {
        this._par3ClubCnt = par3ClubCnt;
    }

    public int getPar4ClubCnt() {
        return _par4ClubCnt;
    }

    public void setPar4ClubCnt(int par4ClubCnt) {
        this._par4ClubCnt = par4ClubCnt;
    }

    public int getPar5ClubCnt() {
        return _par5ClubCnt;
    }

    public void setPar5ClubCnt(int par5ClubCnt) {
        this._par5ClubCnt = par5ClubCnt;
    }

    public int getEagleCnt() {
        return _eagleCnt;
    }

    /**
     * The eagle through triple-bogey counts are separate ints with no link to one another or to
     * the number of holes.
     */
    public void setEagleCnt(int eagleCnt) {
        this._eagleCnt = eagleCnt;
    }

    public int getBirdieCnt() {
        return _birdieCnt;
    }

    public void setBirdieCnt(int birdieCnt) {
        this._birdieCnt = birdieCnt;
    }

    public int getParCnt() {
        return _parCnt;
    }

    public void setParCnt(int parCnt) {
        this._parCnt = parCnt;
    }

    public int getBogeyCnt() {
        return _bogeyCnt;
    }

    public void setBogeyCnt(int bogeyCnt) {
        this._bogeyCnt = bogeyCnt;
    }

    public int getDoubleBogeyCnt() {
        return _doubleBogeyCnt;
    }

    public void setDoubleBogeyCnt(int doubleBogeyCnt) {
        this._doubleBogeyCnt = doubleBogeyCnt;
    }

    public int getThreeBogeyCnt() {
        return _threeBogeyCnt;
    }

    /**
     * Last of the result counts; no field here counts scores worse than this one.
     */
    public void setThreeBogeyCnt(int threeBogeyCnt) {
        this._threeBogeyCnt = threeBogeyCnt;
    }

    public long getUpdateTime() {
        return _updateTime;
    }

    /**
     * Changes only when called; setting any counter leaves the update time as it was.
     */
    public void setUpdateTime(long updateTime) {
        this._updateTime = updateTime;
    }
}
