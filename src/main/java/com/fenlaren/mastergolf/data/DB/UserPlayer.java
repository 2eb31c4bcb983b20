/*
 * Describes a link between a user and a player as a serializable bean. It holds its own relation
 * id in id, the owning userId, the playerId, a player type code, the player name and its pinyin
 * form, plus an update time. Each field has a plain getter and setter with no checks or derived
 * values.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * プレーヤー情報
 */
public class UserPlayer implements Serializable {

    /**
     * プレーヤー関係Id
     */
    private String _id = "";

    /**
     * ユーザーId
     */
    private String _userId = "";

    /**
     * プレーヤーId
     */
    private String _playerId = "";

    /**
     * プレーヤー種類
     */
    private int _playerType = 0;

    /**
     * プレーヤー名
     */
    private String _playerName = "";

    /**
     * プレーヤー名拼音
     */
    private String _playerNamePinyin = "";

    /**
     * 更新時刻
     */
    private long _updateTime = 0;

    public UserPlayer() {
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        this._id = id;
    }

    public String getUserId() {
        return _userId;
    }

    public void setUserId(String userId) {
        this._userId = userId;
    }

    public String getPlayerId() {
        return _playerId;
    }

    public void setPlayerId(String playerId) {
        this._playerId = playerId;
    }

    public int getPlayerType() {
        return _playerType;
    }

    public void setPlayerType(int playerType) {
        this._playerType = playerType;
    }

    public String getPlayerName() {
        return _playerName;
    }

    /**
     * Setting the name does not update playerNamePinyin; the two are stored separately, and either
     * can be empty while the other is set.
     */
    public void setPlayerName(String playerName) {
        this._playerName = playerName;
    }

    public String getPlayerNamePinyin() {
        return _playerNamePinyin;
    }

    public void setPlayerNamePinyin(String playerNamePinyin) {
        this._playerNamePinyin = playerNamePinyin;
    }

    public long getUpdateTime() {
        return _updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this._updateTime = updateTime;
    }
}
