/*
 * Extends Course with a distance from the current location and an update flag for the course
 * search screen. Both are strings, so any numeric use of the distance, such as sorting by it,
 * needs the caller to parse it first.
 */
package com.fenlaren.mastergolf.data.View;

import com.fenlaren.mastergolf.data.DB.Course;

/**
 * コースを検索する画面表示処理用データ
 */

public class CourseData extends Course {

    // コースと現在地との距離
    private String distance;
    // データ更新ＦＬＧ
    private String updateFlg;

    /**
     * 画面変数取得
     */
    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getUpdateFlg() {
        return updateFlg;
    }

    public void setUpdateFlg(String updateFlg) {
        this.updateFlg = updateFlg;
    }
}
