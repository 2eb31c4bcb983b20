/*
 * Mutable Serializable holder for one user's download status of one course: user and course IDs,
 * an int OS type code, an int data version, the app points needed, creation and update times, and
 * a deletion flag. Setters replace single fields with no checks, and nothing here compares
 * versions or deducts points.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * ゴルフ場ダウンロードステータス
 */
public class UserCourseDownloadInfo implements Serializable
{
    public UserCourseDownloadInfo()
    {
    }
    /**
     * ユーザーID
     * */
    private String _userId = "";

    public String getUserId(){ return this._userId;}
    public void setUserId(String value){this._userId = value;}
    /**
     * ゴルフ場ID
     * */
    private String _courseId = "";

    public String getCourseId(){ return this._courseId;}
    public void setCourseId(String value){this._courseId = value;}
    /**
     * OS TYPE
     * */
    private int _osType = 0;

    public int getOsType(){ return this._osType;}
    public void setOsType(int value){this._osType = value;}
    /**
     * データバーションNO
     * */
    private int _dataVersion = 0;

    /**
     * The data version is a plain int with no ordering logic here; comparing it against another
     * version is left to callers.
     */
    public int getDataVersion(){ return this._dataVersion;}
    public void setDataVersion(int value){this._dataVersion = value;}
    /**
     * 購入必要なアプリポイント
     * */
    private int _appPoint = 0;

    /**
     * Points are an int with no lower bound, and since the default is 0 an unset value cannot be
     * told from a stored 0.
     */
    public int getAppPoint(){ return this._appPoint;}
    public void setAppPoint(int value){this._appPoint = value;}
    /**
     * 作成日時
     * */
    private long _createTime = 0;

    public long getCreateTime(){ return this._createTime;}
    public void setCreateTime(long value){this._createTime = value;}
    /**
     * 更新日時
     */
    private long _updateTime =0;

    public long getUpdateTime(){ return this._updateTime;}
    public void setUpdateTime(long value){this._updateTime= value;}

    /**
     * 削除フラグ
     */
    private int _delFlg =0;

    public int getDelFlg(){ return this._delFlg;}
    public void setDelFlg(int value){this._delFlg= value;}
}
