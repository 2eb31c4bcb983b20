/*
 * Holds one advertisement record as a Serializable bean of get/set pairs. Strings start empty and
 * numbers at zero, so a new instance returns no nulls until a setter stores one, and no setter
 * checks its value.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

public class Advertisement implements Serializable{
    private String _adId = "";
    private String _pictureId = "";
    private String _linkUrl = "";
    /**
     * _sizeType, _sortNum and _activeFlg are int codes kept exactly as given; nothing here limits
     * their range or ordering.
     */
    private int _sizeType = 0;
    private int _sortNum = 0;
    private int _activeFlg = 0;
    private long _updateTime = 0L;

    public String getAdId() {
        return _adId;
    }

    public void setAdId(String adId) {
        _adId = adId;
    }

    public String getPictureId() {
        return _pictureId;
    }

    public void setPictureId(String pictureId) {
        _pictureId = pictureId;
    }

    public String getLinkUrl() {
        return _linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        _linkUrl = linkUrl;
    }

    public int getSizeType() {
        return _sizeType;
    }

    public void setSizeType(int sizeType) {
        _sizeType = sizeType;
    }

    public int getSortNum() {
        return _sortNum;
    }

    public void setSortNum(int sortNum) {
        _sortNum = sortNum;
    }

    public int getActiveFlg() {
        return _activeFlg;
    }

    public void setActiveFlg(int activeFlg) {
        _activeFlg = activeFlg;
    }

    public long getUpdateTime() {
        return _updateTime;
    }

    public void setUpdateTime(long updateTime) {
        _updateTime = updateTime;
    }
}
