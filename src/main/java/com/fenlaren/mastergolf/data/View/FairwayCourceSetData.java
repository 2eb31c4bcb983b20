/*
 * Extends Fairway with a single string, setId, read and written through a plain getter and setter
 * for the hole display on the score card.
 */
package com.fenlaren.mastergolf.data.View;

import com.fenlaren.mastergolf.data.DB.Fairway;

/**
 * スコアカード画面表示処理用データ
 * 画面ホール情報表示ＤＡＴＡ
 */
public class FairwayCourceSetData extends Fairway {

    // ホールコースタイプ
    private String setId;

    /**
     * 画面変数取得
     */
    public String getSetId() {
        return setId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }
}
