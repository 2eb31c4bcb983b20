/*
 * Holds one hole line of a card as a Serializable bean: the card and fairway ids, par, distances,
 * sort order, a handicap flag, stroke and putt counts with their OfPar partners, and an update
 * time. Every field starts empty or zero.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

public class CardDetail implements Serializable{
    private String _cardDetailId = "";
    /**
     * Matches Card's cardId by name only; nothing here checks that the card exists.
     */
    private String _cardId = "";
    private String _fairwayId = "";
    private int _par = 0;
    /**
     * Meters and yardage are stored separately; setting one leaves the other untouched, so callers
     * must keep them consistent.
     */
    private double _totalDistanceMeter = 0.0;
    private double _totalDistanceYardage = 0.0;
    private int _sortNum = 0;
    private int _handicapFlg = 0;
    /**
     * _awryOfPar and _puttOfPar are stored values, not derived from _par here; e.g. setting par 4
     * and awry 5 leaves awryOfPar at whatever was last set.
     */
    private int _awry = 0;
    private int _awryOfPar = 0;
    private int _putt = 0;
    private int _puttOfPar = 0;
    private long _updateTime = 0L;

    public String getCardDetailId() {
        return _cardDetailId;
    }

    public void setCardDetailId(String cardDetailId) {
        _cardDetailId = cardDetailId;
    }

    public String getCardId() {
        return _cardId;
    }

    public void setCardId(String cardId) {
        _cardId = cardId;
    }

    public String getFairwayId() {
        return _fairwayId;
    }

    public void setFairwayId(String fairwayId) {
        _fairwayId = fairwayId;
    }

    public int getPar() {
        return _par;
    }

    public void setPar(int par) {
        _par = par;
    }

    public double getTotalDistanceMeter() {
        return _totalDistanceMeter;
    }

    public void setTotalDistanceMeter(double totalDistanceMeter) {
        _totalDistanceMeter = totalDistanceMeter;
    }

    public double getTotalDistanceYardage() {
        return _totalDistanceYardage;
    }

    public void setTotalDistanceYardage(double totalDistanceYardage) {
        _totalDistanceYardage = totalDistanceYardage;
    }

    public int getSortNum() {
        return _sortNum;
    }

    public void setSortNum(int sortNum) {
        _sortNum = sortNum;
    }

    public int getHandicapFlg() {
        return _handicapFlg;
    }

    public void setHandicapFlg(int handicapFlg) {
        _handicapFlg = handicapFlg;
    }

    public int getAwry() {
        return _awry;
    }

    public void setAwry(int awry) {
        _awry = awry;
    }

    public int getAwryOfPar() {
        return _awryOfPar;
    }

    public void setAwryOfPar(int awryOfPar) {
        _awryOfPar = awryOfPar;
    }

    public int getPutt() {
        return _putt;
    }

    public void setPutt(int putt) {
        _putt = putt;
    }

    public int getPuttOfPar() {
        return _puttOfPar;
    }

    public void setPuttOfPar(int puttOfPar) {
        _puttOfPar = puttOfPar;
    }

    public long getUpdateTime() {
        return _updateTime;
    }

    public void setUpdateTime(long updateTime) {
        _updateTime = updateTime;
    }
}
