/*
 * Mutable Serializable holder for one grade row: an int grade, its name, a double app-point
 * minimum and maximum, a description string and a long update time. All fields start at empty
 * strings or zero.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * ユーザー等級　マスタデータ
 */
public class UserGradeSetting implements Serializable
{
    public UserGradeSetting()
    {
    }
    /**
     * ユーザー等級
     * */
    private int _userGrade = 0;

    public int getUserGrade(){ return this._userGrade;}
    public void setUserGrade(int value){this._userGrade = value;}
    /**
     * 等級名前
     * */
    private String _gradeName = "";

    public String getGradeName(){ return this._gradeName;}
    public void setGradeName(String value){this._gradeName = value;}
    /**
     * アプリポイント範囲最小値
     * */
    private double _appPointMin = 0.0;

    /**
     * Minimum and maximum are set separately and never compared here, so a minimum above the
     * maximum is stored as given; whether the bounds are inclusive is not decided by this class.
     */
    public double getAppPointMin(){ return this._appPointMin;}
    public void setAppPointMin(double value){this._appPointMin = value;}
    /**
     * アプリポイント範囲最大値
     * */
    private double _appPointMax = 0.0;

    public double getAppPointMax(){ return this._appPointMax;}
    public void setAppPointMax(double value){this._appPointMax = value;}
    /**
     * 説明
     * */
    private String _dec = "";

    public String getDec(){ return this._dec;}
    public void setDec(String value){this._dec = value;}

    /**
     * 更新日時
     */
    private long _updateTime =0;

    public long getUpdateTime(){ return this._updateTime;}
    public void setUpdateTime(long value){this._updateTime= value;}
}
