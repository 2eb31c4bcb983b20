/*
 * Extends UserScoreCal with extra totals for the score summary: stroke and hole counts for
 * fairways, approach shots, recoveries and reaching the green, totals for par 3, 4 and 5 holes, a
 * putt hole count and a distance unit. Several figures come in pairs: the plain field is a total,
 * and the matching field ending in Default is the count it would be divided by. The class does no
 * arithmetic and only stores what the caller computes. The par totals are doubles and every other
 * field is an int.
 */
package com.fenlaren.mastergolf.data.View;

import com.fenlaren.mastergolf.data.DB.UserScoreCal;

/**
 * スコアカード集計データに追加DATA
 */
public class UserScoreCalData extends UserScoreCal {

    // フェアウェイに乗ったホールが総合打点
    private int enterGreenfairwayCnt;
    // フェアウェイに乗ったホールが総数
    private int puttFairwayCnt;
    // アプローチフェアウェイに乗ったとき打数
    private int openBallFairwayCnt;
    // 距離はメートル単位の時、チップ成功したときアプローチ距離
    private int openBallDistanceMeterCnt;
    // 距離はメートル単位の時、チップのアプローチ数
    private int openBallDistanceMeterCntDefault;
    // 距離はヤード単位の時、チップ成功したときアプローチ距離
    private int openBallDistanceYardageCnt;
    // 距離はヤード単位の時、チップのアプローチ数
    private int openBallDistanceYardageCntDefault;
    // リカバリー成功した回数
    private int recoverSuccRate;
    // 回復の機会
    private int recoverSuccRateDefault;
    // グリーンに到着したホールの総打点
    private int enterGreenRate;
    // 到着グリーンのホールの総数
    private int enterGreenRateDefault;
    // 距離はメートル単位の時、フェアウェイからチップインの総距離
    private int openBallOnFairwayRate;
    // 距離はメートル単位の時、フェアウェイからチップインの総数
    private int openBallOnFairwayRateDefault;
    // 距離単位
    private int distanceUnit;
    // パー３の打点の総数
    private double par3Cnt;
    // パー４の打点の総数
    private double par4Cnt;
    // パー５の打点の総数
    private double par5Cnt;
    // パット打数のホールの総数
    private int puttCntDefault;


    /**
     * 画面変数取得
     */

    public int getEnterGreenfairwayCnt() {
        return enterGreenfairwayCnt;
    }

    public void setEnterGreenfairwayCnt(int enterGreenfairwayCnt) {
        this.enterGreenfairwayCnt = enterGreenfairwayCnt;
    }

    public int getPuttFairwayCnt() {
        return puttFairwayCnt;
    }

    public void setPuttFairwayCnt(int puttFairwayCnt) {
        this.puttFairwayCnt = puttFairwayCnt;
    }

    public int getOpenBallFairwayCnt() {
        return openBallFairwayCnt;
    }

    public void setOpenBallFairwayCnt(int openBallFairwayCnt) {
        this.openBallFairwayCnt = openBallFairwayCnt;
    }

    public int getOpenBallDistanceMeterCnt() {
        return openBallDistanceMeterCnt;
    }

    public void setOpenBallDistanceMeterCnt(int openBallDistanceMeterCnt) {
        this.openBallDistanceMeterCnt = openBallDistanceMeterCnt;
    }

    public int getOpenBallDistanceMeterCntDefault() {
        return openBallDistanceMeterCntDefault;
    }

    /**
     * The meter pair and the yardage pair are separate fields, so one object can carry figures in
     * both units at once, and nothing here converts between them.
     */
    public void setOpenBallDistanceMeterCntDefault(int openBallDistanceMeterCntDefault) {
        this.openBallDistanceMeterCntDefault = openBallDistanceMeterCntDefault;
    }

    public int getOpenBallDistanceYardageCnt() {
        return openBallDistanceYardageCnt;
    }

    public void setOpenBallDistanceYardageCnt(int openBallDistanceYardageCnt) {
        this.openBallDistanceYardageCnt = openBallDistanceYardageCnt;
    }

    public int getOpenBallDistanceYardageCntDefault() {
        return openBallDistanceYardageCntDefault;
    }

    public void setOpenBallDistanceYardageCntDefault(int openBallDistanceYardageCntDefault) {
        this.openBallDistanceYardageCntDefault = openBallDistanceYardageCntDefault;
    }

    public int getRecoverSuccRate() {
        return recoverSuccRate;
    }

    /**
     * The recovery, green and fairway approach pairs are all ints. To get a rate, convert to
     * double before dividing: int division of 3 by 12 gives 0, not 0.25. Also handle a Default
     * count of 0, since int division by zero throws ArithmeticException.
     */
    public void setRecoverSuccRate(int recoverSuccRate) {
        this.recoverSuccRate = recoverSuccRate;
    }

    public int getRecoverSuccRateDefault() {
        return recoverSuccRateDefault;
    }

    public void setRecoverSuccRateDefault(int recoverSuccRateDefault) {
        this.recoverSuccRateDefault = recoverSuccRateDefault;
    }

    public int getEnterGreenRate() {
        return enterGreenRate;
    }

    public void setEnterGreenRate(int enterGreenRate) {
        this.enterGreenRate = enterGreenRate;
    }

    public int getEnterGreenRateDefault() {
        return enterGreenRateDefault;
    }

    public void setEnterGreenRateDefault(int enterGreenRateDefault) {
        this.enterGreenRateDefault = enterGreenRateDefault;
    }

    public int getOpenBallOnFairwayRate() {
        return openBallOnFairwayRate;
    }

    public void setOpenBallOnFairwayRate(int openBallOnFairwayRate) {
        this.openBallOnFairwayRate = openBallOnFairwayRate;
    }

    public int getOpenBallOnFairwayRateDefault() {
        return openBallOnFairwayRateDefault;
    }

    public void setOpenBallOnFairwayRateDefault(int openBallOnFairwayRateDefault) {
        this.openBallOnFairwayRateDefault = openBallOnFairwayRateDefault;
    }

    public int getDistanceUnit() {
        return distanceUnit;
    }

    /**
     * distanceUnit is a plain int, and no unit values are defined in this class. Both the meter
     * and the yardage fields are stored whatever its value, so choosing which pair to show is left
     * to the caller.
     */
    public void setDistanceUnit(int distanceUnit) {
        this.distanceUnit = distanceUnit;
    }

    public double getPar3Cnt() {
        return par3Cnt;
    }

    /**
     * par3Cnt, par4Cnt and par5Cnt are doubles, unlike the int fields around them, so they can
     * hold fractional values. The setters store them as given, without rounding or checking.
     */
    public void setPar3Cnt(double par3Cnt) {
        this.par3Cnt = par3Cnt;
    }

    public double getPar4Cnt() {
        return par4Cnt;
    }

    public void setPar4Cnt(double par4Cnt) {
        this.par4Cnt = par4Cnt;
    }

    public double getPar5Cnt() {
        return par5Cnt;
    }

    public void setPar5Cnt(double par5Cnt) {
        this.par5Cnt = par5Cnt;
    }

    public int getPuttCntDefault() {
        return puttCntDefault;
    }

    public void setPuttCntDefault(int puttCntDefault) {
        this.puttCntDefault = puttCntDefault;
    }
}
