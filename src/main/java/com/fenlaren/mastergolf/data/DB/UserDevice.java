/*
 * Mutable Serializable holder for a device a user runs: UUID, user ID, int OS type code, OS
 * version string, push-notification token and its enabled flag, and a long update time. Strings
 * default to empty and numbers to 0; each setter overwrites one field.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * ユーザー利用デバイス
 */
public class UserDevice implements Serializable
{
    public UserDevice()
    {
    }
    /**
     * UUID
     * */
    private String _uuid = "";

    public String getUuid(){ return this._uuid;}
    public void setUuid(String value){this._uuid = value;}
    /**
     * ユーザーID
     * */
    private String _userId = "";

    public String getUserId(){ return this._userId;}
    public void setUserId(String value){this._userId = value;}
    /**
     * OS ID
     * */
    private int _osType = 0;

    public int getOsType(){ return this._osType;}
    public void setOsType(int value){this._osType = value;}
    /**
     * OSバージョン
     * */
    private String _osVersion = "";

    public String getOsVersion(){ return this._osVersion;}
    public void setOsVersion(String value){this._osVersion = value;}
    /**
     * プッシュ通知Token
     * */
    private String _pushNotiToken = "";

    /**
     * An empty token is the default, so a device whose token was never set and one set to an empty
     * string look the same; the enabled flag is not cleared when the token is.
     */
    public String getPushNotiToken(){ return this._pushNotiToken;}
    public void setPushNotiToken(String value){this._pushNotiToken = value;}
    /**
     * プッシュ通知有効フラグ
     * */
    private int _pushNotiActiveFlg = 0;

    public int getPushNotiActiveFlg(){ return this._pushNotiActiveFlg;}
    public void setPushNotiActiveFlg(int value){this._pushNotiActiveFlg = value;}

    /**
     * 更新日時
     */
    private long _updateTime =0;

    public long getUpdateTime(){ return this._updateTime;}
    public void setUpdateTime(long value){this._updateTime= value;}
}
