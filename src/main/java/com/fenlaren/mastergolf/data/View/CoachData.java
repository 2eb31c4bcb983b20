/*
 * Extends CoachInfo with a favorite flag and a comment count, both ints, and a level held as a
 * string for display. On a new object the ints read as 0 and levelStr as null, so a screen that
 * reads them before they are filled sees those values.
 */
package com.fenlaren.mastergolf.data.View;

import com.fenlaren.mastergolf.data.DB.CoachInfo;

/**
 * 画面のコーチIDより取得するコーチの表示処理用
 */
public class CoachData extends CoachInfo {

    // コーチ情報のお気に入りフラグ
    private int favoriteFlag;
    // コーチ情報のコメント件数
    private int commentNum;
    // コーチ情報のLevel
    private String levelStr;

    /**
     * 画面変数取得
     */
    public String getLevelStr() {
        return levelStr;
    }

    public void setLevelStr(String levelStr) {
        this.levelStr = levelStr;
    }

    public int getFavoriteFlag() {
        return favoriteFlag;
    }

    public void setFavoriteFlag(int favoriteFlag) {
        this.favoriteFlag = favoriteFlag;
    }

    public int getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(int commentNum) {
        this.commentNum = commentNum;
    }
}
