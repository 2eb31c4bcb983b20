/*
 * Mutable Serializable holder linking a policy ID to a user, course and fairway ID, with the
 * policy content as one string and a long update time. All fields default to an empty string or 0.
 * Each setter simply replaces one field, so the object keeps no rule tying the IDs together, and
 * content is stored verbatim.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * ポリシー
 */
public class Policy implements Serializable
{
    public Policy()
    {
    }
    /**
     * ポリシーID
     * */
    private String _policyId = "";

    public String getPolicyId(){ return this._policyId;}
    public void setPolicyId(String value){this._policyId = value;}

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
     * ホールID
     * */
    private String _fairwayId = "";

    public String getFairwayId(){ return this._fairwayId;}
    public void setFairwayId(String value){this._fairwayId = value;}

    /**
     * ポリシーの中身
     * */
    private String _content = "";

    public String getContent(){ return this._content;}
    public void setContent(String value){this._content = value;}

    /**
     * 更新日時
     */
    private long _updateTime =0;

    public long getUpdateTime(){ return this._updateTime;}
    public void setUpdateTime(long value){this._updateTime= value;}
}
