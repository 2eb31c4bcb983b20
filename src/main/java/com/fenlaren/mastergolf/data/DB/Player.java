/*
 * Mutable Serializable holder for a player's ID strings, name and contact strings, an int gender
 * code, a double handicap and a long update time, read and written only through paired getters and
 * setters. Every field starts at an empty string or zero, so a new instance never yields null
 * unless a setter is handed null. Setters store the argument as given, with no trimming or range
 * check, and no method touches more than one field.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * プレイヤー情報
 */
public class Player implements Serializable
{
    /**
     * Leaves all fields at their declared defaults, so callers fill the object through the setters
     * afterwards, in any order.
     */
    public Player()
    {
    }
    /**
     * ユーザーID
     * */
    private String _userId = "";

    public String getUserId(){ return this._userId;}
    public void setUserId(String value){this._userId = value;}

    /**
     * プレイヤーID
     * */
    private String _playerId = "";

    public String getPlayerId(){ return this._playerId;}
    public void setPlayerId(String value){this._playerId = value;}

    /**
     * プレイヤー名前
     * */
    private String _playerName = "";

    public String getPlayerName(){ return this._playerName;}
    public void setPlayerName(String value){this._playerName = value;}

    /**
     * プレイヤー名前(漢字）読み方
     * */
    private String _playerNamePinyin = "";

    public String getPlayerNamePinyin(){ return this._playerNamePinyin;}
    public void setPlayerNamePinyin(String value){this._playerNamePinyin = value;}

    /**
     * プレイヤーのPortrait
     * */
    private String _portrait = "";

    public String getPortrait(){ return this._portrait;}
    public void setPortrait(String value){this._portrait = value;}

    /**
     * プレイヤーのメール
     * */
    private String _email = "";

    public String getEmail(){ return this._email;}
    public void setEmail(String value){this._email = value;}

    /**
     * プレイヤーの携帯
     * */
    private String _mobile = "";

    public String getMobile(){ return this._mobile;}
    public void setMobile(String value){this._mobile = value;}

    /**
     * プレイヤーの性別
     * */
    private int _gender = 0;

    /**
     * Gender is an int code whose values this class neither lists nor checks; 0 is also the
     * default, so an unset gender and a stored 0 look the same.
     */
    public int getGender(){ return this._gender;}
    public void setGender(int value){this._gender = value;}

    /**
     * ハンティキャップ
     * */
    private double _handicap = 0.0;

    public double getHandicap(){ return this._handicap;}
    public void setHandicap(double value){this._handicap = value;}

    /**
     * プレイヤーの作成ユーザーID
     * */
    private String _createUserId = "";

    public String getCreateUserId(){ return this._createUserId;}
    public void setCreateUserId(String value){this._createUserId = value;}
    /**
     * 更新日時
     */
    private long _updateTime =0;

    public long getUpdateTime(){ return this._updateTime;}
    public void setUpdateTime(long value){this._updateTime= value;}
}
