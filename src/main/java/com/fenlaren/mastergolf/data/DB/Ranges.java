/*
 * Mutable Serializable holder for a practice-range record: names in several forms, type and count
 * codes, opening hours, designer and grass text, flags, a linked course ID, address and phone
 * strings, coordinates, a description archive ID and name, an active flag and an update time. Each
 * getter returns its field and each setter overwrites it with no validation, so no field depends
 * on another. Strings default to empty and numbers to zero.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * 練習場マスタ
 */
public class Ranges implements Serializable
{
    /**
     * Builds an instance with all defaults, so nothing has to be set before any getter is called.
     */
    public Ranges()
    {
    }
    /**
     * 練習場ID
     * */
    private String _rangeId = "";

    public String getRangeId(){ return this._rangeId;}
    public void setRangeId(String value){this._rangeId = value;}

    /**
     * 練習場名
     * */
    private String _rangeName = "";

    public String getRangeName(){ return this._rangeName;}
    public void setRangeName(String value){this._rangeName = value;}

    /**
     * 練習場名(英語）
     * */
    private String _rangeNameEn = "";

    public String getRangeNameEn(){ return this._rangeNameEn;}
    public void setRangeNameEn(String value){this._rangeNameEn = value;}

    /**
     * 練習場名読み方
     * */
    private String _rangeNamePinyin = "";

    public String getRangeNamePinyin(){ return this._rangeNamePinyin;}
    public void setRangeNamePinyin(String value){this._rangeNamePinyin = value;}

    /**
     * 練習場名短縮
     * */
    private String _rangeShortName = "";

    public String getRangeShortName(){ return this._rangeShortName;}
    public void setRangeShortName(String value){this._rangeShortName = value;}

    /**
     * 練習場タイプ
     * */
    private int _rangeType = 0;

    /**
     * Any int is accepted here, including negatives, and this class gives the type code no meaning
     * of its own.
     */
    public int getRangeType(){ return this._rangeType;}
    public void setRangeType(int value){this._rangeType = value;}

    /**
     * ランデスエリア数
     * */
    private int _rangeCount = 0;

    /**
     * Stored as an int with no lower bound, so a negative count is kept as given.
     */
    public int getRangeCount(){ return this._rangeCount;}
    public void setRangeCount(int value){this._rangeCount = value;}

    /**
     * 営業時間
     * */
    private String _openingTime = "";

    /**
     * Opening hours are a free-form string that is never parsed into times, so whatever format a
     * caller sets comes back unchanged.
     */
    public String getOpeningTime(){ return this._openingTime;}
    public void setOpeningTime(String value){this._openingTime = value;}

    /**
     * ゴルフ場設計者
     * */
    private String _designer = "";

    public String getDesigner(){ return this._designer;}
    public void setDesigner(String value){this._designer = value;}

    /**
     * グリーン芝生
     * */
    private String _greenGrass = "";

    public String getGreenGrass(){ return this._greenGrass;}
    public void setGreenGrass(String value){this._greenGrass = value;}

    /**
     * フェアウェイ芝生
     * */
    private String _fairwayGrass = "";

    public String getFairwayGrass(){ return this._fairwayGrass;}
    public void setFairwayGrass(String value){this._fairwayGrass = value;}

    /**
     * カートフラグ
     * */
    private int _cartFlg = 0;

    /**
     * The cart flag, course flag and active flag below are plain ints, not booleans, so values
     * other than 0 and 1 are stored too.
     */
    public int getCartFlg(){ return this._cartFlg;}
    public void setCartFlg(int value){this._cartFlg = value;}

    /**
     * ゴルフ場フラグ
     * */
    private int _courseFlg = 0;

    public int getCourseFlg(){ return this._courseFlg;}
    public void setCourseFlg(int value){this._courseFlg = value;}

    /**
     * ゴルフ場ID
     * */
    private String _courseId = "";

    /**
     * The course ID string is kept independently of the course flag; setting one does not change
     * the other.
     */
    public String getCourseId(){ return this._courseId;}
    public void setCourseId(String value){this._courseId = value;}

    /**
     * 住所
     * */
    private String _rangeAddress = "";

    public String getRangeAddress(){ return this._rangeAddress;}
    public void setRangeAddress(String value){this._rangeAddress = value;}

    /**
     * 郵便番号
     * */
    private String _zipcode = "";

    public String getZipcode(){ return this._zipcode;}
    public void setZipcode(String value){this._zipcode = value;}

    /**
     * 電話番号
     * */
    private String _rangeTel = "";

    public String getRangeTel(){ return this._rangeTel;}
    public void setRangeTel(String value){this._rangeTel = value;}

    /**
     * Fax
     * */
    private String _rangeFax = "";

    public String getRangeFax(){ return this._rangeFax;}
    public void setRangeFax(String value){this._rangeFax = value;}

    /**
     * 都市
     * */
    private String _cityCd = "";

    public String getCityCd(){ return this._cityCd;}
    public void setCityCd(String value){this._cityCd = value;}

    /**
     * 緯度
     * */
    private double _latitude = 0.0;

    /**
     * Latitude and longitude default to 0.0, which is itself a valid coordinate, so an unset
     * position cannot be told apart by value from one at 0, 0.
     */
    public double getLatitude(){ return this._latitude;}
    public void setLatitude(double value){this._latitude = value;}

    /**
     * 経度
     * */
    private double _longitude = 0.0;

    /**
     * No range is enforced: a longitude such as 200.0 is stored and returned as given.
     */
    public double getLongitude(){ return this._longitude;}
    public void setLongitude(double value){this._longitude = value;}

    /**
     * ZIP ID
     * */
    private String _descriptionZipId = "";

    /**
     * The ZIP ID and the ZIP file name are separate strings, and nothing keeps them consistent
     * when only one is changed.
     */
    public String getDescriptionZipId(){ return this._descriptionZipId;}
    public void setDescriptionZipId(String value){this._descriptionZipId = value;}

    /**
     * GOLFコース説明ZIPファイル名
     * */
    private String _descriptionZipName = "";

    public String getDescriptionZipName(){ return this._descriptionZipName;}
    public void setDescriptionZipName(String value){this._descriptionZipName = value;}

    /**
     * ActiveFlg
     * */
    private int _activeFlg = 0;

    public int getActiveFlg(){ return this._activeFlg;}
    public void setActiveFlg(int value){this._activeFlg = value;}

    /**
     * 更新日時
     */
    private long _updateTime =0;

    public long getUpdateTime(){ return this._updateTime;}
    public void setUpdateTime(long value){this._updateTime= value;}
}
