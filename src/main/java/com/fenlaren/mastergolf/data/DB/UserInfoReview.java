/*
 * Mutable Serializable holder for a review copy of part of a user profile: user ID, partner flag,
 * intro, price type, review average, total and count, a state code and an update time. Its fields
 * overlap UserInfo and User, but no method here reads from or writes to either of them.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * ユーザー情報
 */
public class UserInfoReview implements Serializable
{
    public UserInfoReview()
    {
    }
    /**
     * ユーザーＩＤ
     * */
    private String _userId = "";

    public String getUserId(){ return this._userId;}
    public void setUserId(String value){this._userId = value;}
    /**
     * パートナーフラグ
     * */
    private int _isPartner = 0;

    public int getIsPartner(){ return this._isPartner;}
    public void setIsPartner(int value){this._isPartner = value;}
    /**
     * 自己紹介文
     * */
    private String _intro = "";

    public String getIntro(){ return this._intro;}
    public void setIntro(String value){this._intro = value;}
    /**
     * 値段クラス
     * */
    private int _priceType = 0;

    public int getPriceType(){ return this._priceType;}
    public void setPriceType(int value){this._priceType = value;}
    /**
     * 平均評点
     * */
    private int _commentGrade = 0;

    /**
     * Average, total and count are separate ints with no recomputation; changing one leaves the
     * others as they were.
     */
    public int getCommentGrade(){ return this._commentGrade;}
    public void setCommentGrade(int value){this._commentGrade = value;}
    /**
     * 合計評点
     * */
    private int _commentGradeTotal = 0;

    public int getCommentGradeTotal(){ return this._commentGradeTotal;}
    public void setCommentGradeTotal(int value){this._commentGradeTotal = value;}
    /**
     * 評価数
     * */
    private int _commentCount = 0;

    public int getCommentCount(){ return this._commentCount;}
    public void setCommentCount(int value){this._commentCount = value;}
    /**
     * 状態
     * */
    private int _state = 0;

    /**
     * State is an int code with no allowed values listed here; any int is stored, and 0 is the
     * default.
     */
    public int getState(){ return this._state;}
    public void setState(int value){this._state = value;}
    /**
     * 更新日時
     */
    private long _updateTime =0;

    public long getUpdateTime(){ return this._updateTime;}
    public void setUpdateTime(long value){this._updateTime= value;}
}
