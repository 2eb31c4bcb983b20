/*
 * Holds one club bag's settings as a Serializable bean: its id, a distance unit code, two display
 * flags and an update time. Club rows name a bag through the same clubBagId field name.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

public class ClubBag implements Serializable{
    private String _clubBagId = "";
    /**
     * An int code stored unchecked; this class does not switch Club distances between units.
     */
    private int _distanceUnit = 0;
    private int _windDirectDispFlg = 0;
    private int _cardDispFlg = 0;
    private long _updateTime = 0L;

    public String getClubBagId() {
        return _clubBagId;
    }

    public void setClubBagId(String clubBagId) {
        _clubBagId = clubBagId;
    }

    public int getDistanceUnit() {
        return _distanceUnit;
    }

    public void setDistanceUnit(int distanceUnit) {
        _distanceUnit = distanceUnit;
    }

    public int getWindDirectDispFlg() {
        return _windDirectDispFlg;
    }

    public void setWindDirectDispFlg(int windDirectDispFlg) {
        _windDirectDispFlg = windDirectDispFlg;
    }

    public int getCardDispFlg() {
        return _cardDispFlg;
    }

    public void setCardDispFlg(int cardDispFlg) {
        _cardDispFlg = cardDispFlg;
    }

    public long getUpdateTime() {
        return _updateTime;
    }

    public void setUpdateTime(long updateTime) {
        _updateTime = updateTime;
    }
}
