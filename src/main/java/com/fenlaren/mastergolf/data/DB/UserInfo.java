/*
 * Mutable Serializable holder for a user's profile: portrait and name strings, gender code,
 * contact strings, first-golf day and birthday strings, handicap, a weibo account, city code,
 * intro, price-type code, review figures and an update time. Several fields mirror ones in Player,
 * but nothing here copies values between the two. Each getter returns one field, each setter
 * replaces one, and defaults are empty strings or zero.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * ユーザー情報
 */
public class UserInfo implements Serializable
{
    public UserInfo()
    {
    }
    /**
     * ユーザーＩＤ
     * */
    private String _userId = "";

    public String getUserId(){ return this._userId;}
    public void setUserId(String value){this._userId = value;}
    /**
     * プロフィールポートレイト（アバター）
     * */
    private String _portrait = "";

    public String getPortrait(){ return this._portrait;}
    public void setPortrait(String value){this._portrait = value;}
    /**
     * ユーザー名
     * */
    private String _userName = "";

    public String getUserName(){ return this._userName;}
    public void setUserName(String value){this._userName = value;}
    /**
     * ユーザー名(漢字）読み方
     * */
    private String _userNamePinyin = "";

    public String getUserNamePinyin(){ return this._userNamePinyin;}
    public void setUserNamePinyin(String value){this._userNamePinyin = value;}
    /**
     * プレイヤーの性別
     * */
    private int _gender = 0;

    public int getGender(){ return this._gender;}
    public void setGender(int value){this._gender = value;}
    /**
     * ユーザーの携帯
     * */
    private String _mobile = "";

    public String getMobile(){ return this._mobile;}
    public void setMobile(String value){this._mobile = value;}
    /**
     * ユーザーのメール
     * */
    private String _email = "";

    public String getEmail(){ return this._email;}
    public void setEmail(String value){this._email = value;}
    /**
     * 最初のゴルフする日
     * */
    private String _firstGolf = "";

    /**
     * The first golf day and birthday are kept as strings, so no date format is parsed or checked.
     */
    public String getFirstGolf(){ return this._firstGolf;}
    public void setFirstGolf(String value){this._firstGolf = value;}
    /**
     * ハンティキャップ
     * */
    private double _handicap = 0.0;

    /**
     * A double, so a fractional handicap such as 12.4 is kept; 0.0 is also the default, so an
     * unset handicap reads the same as a stored 0.
     */
    public double getHandicap(){ return this._handicap;}
    public void setHandicap(double value){this._handicap = value;}
    /**
     * 誕生日
     * */
    private String _birthday = "";

    public String getBirthday(){ return this._birthday;}
    public void setBirthday(String value){this._birthday = value;}
    /**
     * 微博
     * */
    private String _weiboAccount = "";

    public String getWeiboAccount(){ return this._weiboAccount;}
    public void setWeiboAccount(String value){this._weiboAccount = value;}
    /**
     * 都市
     * */
    private String _cityCd = "";

    public String getCityCd(){ return this._cityCd;}
    public void setCityCd(String value){this._cityCd = value;}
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
     * The average, count and total are three independent ints; setting the count or total does not
     * recompute this average, and as an int it cannot hold a fraction such as 4.5.
     */
    public int getCommentGrade(){ return this._commentGrade;}
    public void setCommentGrade(int value){this._commentGrade = value;}
    /**
     * 評価数
     * */
    private int _commentCount = 0;

    public int getCommentCount(){ return this._commentCount;}
    public void setCommentCount(int value){this._commentCount = value;}
    /**
     * 上段評価合計
     * */
    private int _commentGradeTotal = 0;

    /**
     * Callers must keep the average in step themselves: a total of 14 over a count of 3 gives
     * 4.67, which has to be rounded or truncated before it fits the int average.
     */
    public int getCommentGradeTotal(){ return this._commentGradeTotal;}
    public void setCommentGradeTotal(int value){this._commentGradeTotal = value;}
    /**
     * 更新日時
     */
    private long _updateTime =0;

    public long getUpdateTime(){ return this._updateTime;}
    public void setUpdateTime(long value){this._updateTime= value;}
}
