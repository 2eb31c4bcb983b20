/*
 * Mutable Serializable holder for a user's club set settings: set ID, user ID, int codes for
 * distance unit, wind-direction display and score-card display, and a long update time. Fields
 * default to empty strings or 0 and each setter overwrites one field without checks.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * ユーザークラブセット
 */
public class UserClubBag implements Serializable
{
    public UserClubBag()
    {
    }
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
     * 距離単位
     * */
    private int _distanceUnit = 0;

    /**
     * Changing the unit here converts nothing; UserClub keeps its meter and yard distances in
     * separate fields regardless of this value.
     */
    public int getDistanceUnit(){ return this._distanceUnit;}
    public void setDistanceUnit(int value){this._distanceUnit = value;}
    /**
     * 風向き表示フラグ
     * */
    private int _windDirectDispFlg = 0;

    public int getWindDirectDispFlg(){ return this._windDirectDispFlg;}
    public void setWindDirectDispFlg(int value){this._windDirectDispFlg = value;}
    /**
     * スコア表示方式
     * */
    private int _cardDispFlg = 0;

    public int getCardDispFlg(){ return this._cardDispFlg;}
    public void setCardDispFlg(int value){this._cardDispFlg = value;}
    /**
     * 更新日時
     */
    private long _updateTime =0;

    public long getUpdateTime(){ return this._updateTime;}
    public void setUpdateTime(long value){this._updateTime= value;}
}
