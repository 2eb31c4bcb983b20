/*
 * Links a picture id to a user id with an update time, as a serializable bean whose three fields
 * start empty or zero and change only through their setters.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * 画像査読情報
 */
public class UserPictureInfoReview implements Serializable {

    /**
     * 画像Id
     */
    private String _pictureId = "";

    /**
     * ユーザーId
     */
    private String _userId = "";

    /**
     * 更新時刻
     */
    private long _updateTime = 0;

    public UserPictureInfoReview() {
    }

    public String getPictureId() {
        return _pictureId;
    }

    /**
     * Stores the id unchecked; an empty string remains the value until set.
     */
    public void setPictureId(String pictureId) {
        this._pictureId = pictureId;
    }

    public String getUserId() {
        return _userId;
    }

    public void setUserId(String userId) {
        this._userId = userId;
    }

    public long getUpdateTime() {
        return _updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this._updateTime = updateTime;
    }
}
