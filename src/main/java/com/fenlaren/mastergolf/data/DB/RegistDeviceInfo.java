/*
 * Mutable Serializable holder pairing a device UUID string with a user ID, an int OS type code and
 * a long update time. Fields default to empty strings or 0, setters overwrite them without checks,
 * and the class holds no logic beyond these accessors.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * プッシュデバイス情報
 */
public class RegistDeviceInfo implements Serializable
{
    public RegistDeviceInfo()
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
     * OS TYPE
     * */
    private int _osType = 0;

    public int getOsType(){ return this._osType;}
    public void setOsType(int value){this._osType = value;}

    /**
     * 更新日時
     */
    private long _updateTime =0;

    public long getUpdateTime(){ return this._updateTime;}
    public void setUpdateTime(long value){this._updateTime= value;}
}
