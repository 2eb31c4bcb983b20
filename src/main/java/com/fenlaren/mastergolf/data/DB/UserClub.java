/*
 * Mutable Serializable holder for one club entry within a user's club set: its own ID, the set ID
 * it belongs to, the user ID, an int club-name code with a separate display string, number and
 * loft strings, distances in meters and in yards, an int divergence angle, an active flag and an
 * update time. Each setter writes one field, so the two distance fields are not kept in step.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * ユーザークラブ(セット）番手
 */
public class UserClub implements Serializable
{
    public UserClub()
    {
    }
    /**
     * ユーザークラブID
     * */
    private String _userClubId = "";

    public String getUserClubId(){ return this._userClubId;}
    public void setUserClubId(String value){this._userClubId = value;}
    /**
     * ユーザークラブセットID
     * */
    private String _userClubBagId = "";

    public String getUserClubBagId(){ return this._userClubBagId;}
    public void setUserClubBagId(String value){this._userClubBagId = value;}
    /**
     * ユーザーID
     * */
    private String _userId = "";

    public String getUserId(){ return this._userId;}
    public void setUserId(String value){this._userId = value;}
    /**
     * クラブ名
     * */
    private int _clubName = 0;

    /**
     * The club name is an int code while the display name below is a separate string; changing one
     * does not update the other.
     */
    public int getClubName(){ return this._clubName;}
    public void setClubName(int value){this._clubName = value;}
    /**
     * クラブ名表示
     * */
    private String _clubDispName = "";

    public String getClubDispName(){ return this._clubDispName;}
    public void setClubDispName(String value){this._clubDispName = value;}
    /**
     * クラブナンバー
     * */
    private String _clubNumber = "";

    public String getClubNumber(){ return this._clubNumber;}
    public void setClubNumber(String value){this._clubNumber = value;}
    /**
     * クラブLOFT
     * */
    private String _clubLoft = "";

    /**
     * Loft is kept as a string, so it is neither parsed nor range-checked; a value like 10.5 comes
     * back exactly as set.
     */
    public String getClubLoft(){ return this._clubLoft;}
    public void setClubLoft(String value){this._clubLoft = value;}
    /**
     * 距離 (m)
     * */
    private double _distanceMeter = 0.0;

    public double getDistanceMeter(){ return this._distanceMeter;}
    public void setDistanceMeter(double value){this._distanceMeter = value;}
    /**
     * 距離 (yard)
     * */
    private double _distanceYardage = 0.0;

    /**
     * Not derived from the meter value: after setDistanceMeter(100.0) this still returns its
     * earlier value, 0.0 by default, until set directly.
     */
    public double getDistanceYardage(){ return this._distanceYardage;}
    public void setDistanceYardage(double value){this._distanceYardage = value;}
    /**
     * 散布角度
     * */
    private int _divergenceAngleDeg = 0;

    /**
     * The divergence angle is an int, so fractional degrees cannot be stored.
     */
    public int getDivergenceAngleDeg(){ return this._divergenceAngleDeg;}
    public void setDivergenceAngleDeg(int value){this._divergenceAngleDeg = value;}
    /**
     * ActiveFlg
     * */
    private int _activeFlg = 0;

    public int getActiveFlg(){ return this._activeFlg;}
    public void setActiveFlg(int value){this._activeFlg = value;}
    /**
     * 更新日時
     */
    private long _updateTime =0;

    public long getUpdateTime(){ return this._updateTime;}
    public void setUpdateTime(long value){this._updateTime= value;}
}
