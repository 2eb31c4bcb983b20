/*
 * Mutable Serializable holder for a favorite: its own ID, the owning user ID, an int favorite-type
 * code, a data ID string and a long update time. The data ID is a plain string, so which record it
 * refers to depends on the type code as read by callers; the class itself resolves nothing.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * ユーザーが登録したお気に入り
 */
public class UserFavorite implements Serializable
{
    public UserFavorite()
    {
    }
    /**
     * お気に入りID
     * */
    private String _favoriteId = "";

    public String getFavoriteId(){ return this._favoriteId;}
    public void setFavoriteId(String value){this._favoriteId = value;}
    /**
     * ユーザーID
     * */
    private String _userId = "";

    public String getUserId(){ return this._userId;}
    public void setUserId(String value){this._userId = value;}


    /**
     * お気に入りタイプ
     * */
    private int _favoriteType = 0;

    public int getFavoriteType(){ return this._favoriteType;}
    public void setFavoriteType(int value){this._favoriteType = value;}
    /**
     * データID
     * */
    private String _dataId = "";

    public String getDataId(){ return this._dataId;}
    public void setDataId(String value){this._dataId = value;}
    /**
     * 更新日時
     */
    private long _updateTime =0;

    public long getUpdateTime(){ return this._updateTime;}
    public void setUpdateTime(long value){this._updateTime= value;}
}
