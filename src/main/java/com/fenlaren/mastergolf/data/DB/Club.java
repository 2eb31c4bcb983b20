/*
 * Holds one club as a Serializable bean: its bag, an int club name, display text, number and loft
 * strings, distances in two units, an active flag and an update time. Every field starts empty or
 * zero and setters store values unchecked.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

public class Club implements Serializable{
    private String _clubId = "";
    private String _clubBagId = "";
    /**
     * The club name is an int, unlike the String display name beside it; ClubTypePictureInfo uses
     * the same int field name to pair it with a picture.
     */
    private int _clubName = 0;
    private String _clubDispName = "";
    private String _clubNumber = "";
    private String _clubLoft = "";
    /**
     * Meters and yardage are stored independently; nothing here converts one into the other.
     */
    private double _distanceMeter = 0.0;
    private double _distanceYardage = 0.0;
    private int _activeFlg = 0;
    private long _updateTime = 0L;

    public String getClubId() {
        return _clubId;
    }

    public void setClubId(String clubId) {
        _clubId = clubId;
    }

    public String getClubBagId() {
        return _clubBagId;
    }

    public void setClubBagId(String clubBagId) {
        _clubBagId = clubBagId;
    }

    public int getClubName() {
        return _clubName;
    }

    public void setClubName(int clubName) {
        _clubName = clubName;
    }

    public String getClubDispName() {
        return _clubDispName;
    }

    public void setClubDispName(String clubDispName) {
        _clubDispName = clubDispName;
    }

    public String getClubNumber() {
        return _clubNumber;
    }

    public void setClubNumber(String clubNumber) {
        _clubNumber = clubNumber;
    }

    public String getClubLoft() {
        return _clubLoft;
    }

    public void setClubLoft(String clubLoft) {
        _clubLoft = clubLoft;
    }

    public double getDistanceMeter() {
        return _distanceMeter;
    }

    public void setDistanceMeter(double distanceMeter) {
        _distanceMeter = distanceMeter;
    }

    public double getDistanceYardage() {
        return _distanceYardage;
    }

    public void setDistanceYardage(double distanceYardage) {
        _distanceYardage = distanceYardage;
    }

    public int getActiveFlg() {
        return _activeFlg;
    }

    public void setActiveFlg(int activeFlg) {
        _activeFlg = activeFlg;
    }

    public long getUpdateTime() {
        return _updateTime;
    }

    public void setUpdateTime(long updateTime) {
        _updateTime = updateTime;
    }
}
