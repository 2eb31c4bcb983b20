/*
 * Extends Ranges with a distance, a coach count and a favorite flag for the range search screen.
 * All three are stored as strings, even the count and the flag. Sorting or comparing by count or
 * distance therefore needs the caller to parse these values first.
 */
package com.fenlaren.mastergolf.data.View;

import com.fenlaren.mastergolf.data.DB.Ranges;

/**
 * 訓練場を検索する画面表示処理用データ
 */
public class RangesData extends Ranges {

    // 訓練場と現在地との距離
    private String distance;
    // 訓練場のコーチ数量
    private String coachCount;
    // 訓練場のお気に入りフラグ
    private String favoriteFlag;

    /**
     * 画面変数取得
     */
    public String getCoachCount() {
        return coachCount;
    }

    public void setCoachCount(String coachCount) {
        this.coachCount = coachCount;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getFavoriteFlag() {
        return favoriteFlag;
    }

    public void setFavoriteFlag(String favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
    }
}
