/*
 * Extends SyncCardDetail, so it inherits the upload flag and the card detail fields. It adds a
 * player ID, a scorer ID and a player type, all strings, for the score card screen.
 * ScoringCardViewData holds two lists of these objects: cardDetailDataList and
 * selfCardDetailDataList.
 */
package com.fenlaren.mastergolf.data.View;

import com.fenlaren.mastergolf.data.Sync.SyncCardDetail;

/**
 * スコアカード画面表示処理用データ
 * 画面のスコアカード一覧表の各スコア
 */

public class CardDetailData extends SyncCardDetail {

    // プレイヤID
    private String playerId;
    // 採点人ID
    private String createUserId;
    // プレイヤタイプ
    private String playerType;

    /**
     * 画面変数取得
     */
    public String getPlayerId() {
        return playerId;
    }

    public void setPlayerId(String playerId) {
        this.playerId = playerId;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getPlayerType() {
        return playerType;
    }

    public void setPlayerType(String playerType) {
        this.playerType = playerType;
    }
}
