/*
 * Extends CompitionPlayer with a player name and a portrait, both strings, for the score card
 * screen. ScoringCardViewData keeps a list of these as its player list.
 */
package com.fenlaren.mastergolf.data.View;

import com.fenlaren.mastergolf.data.DB.CompitionPlayer;

/**
 * スコアカード画面表示処理用データ
 * プレイヤの情報
 */

public class CompitionPlayerCardDispData extends CompitionPlayer {

    // プレイヤー名前
    private String playerName;
    // プレイヤーの頭像
    private String portrait;

    /**
     * 画面変数取得
     */
    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String getPortrait() {
        return portrait;
    }

    public void setPortrait(String portrait) {
        this.portrait = portrait;
    }
}
