/*
 * Holds one score card as a Serializable bean: competition and player ids, int codes for player
 * type and competition mode and type, the course, a total par count, two set ids, a begin date,
 * the creating user and an update time. Fields start empty or zero and setters store values
 * unchecked.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

public class Card implements Serializable{
    private String _cardId = "";
    private String _compitionId = "";
    /**
     * Player and creating user are kept in separate fields, so a card's creator need not be its
     * player.
     */
    private String _playerId = "";
    private int _playerType = 0;
    private int _compitionMode = 0;
    private String _courseId = "";
    /**
     * Stored, not computed: nothing here sums the par of related CardDetail rows into this value.
     */
    private int _totalParCount = 0;
    private String _firstSetId = "";
    private String _secondSetId = "";
    /**
     * A long like _updateTime; this class sets no unit or epoch for either.
     */
    private long _beginDate = 0L;
    private int _compitionType = 0;
    private String _createUserId = "";
    private long _updateTime = 0L;

    public String getCardId() {
        return _cardId;
    }

    public void setCardId(String cardId) {
        _cardId = cardId;
    }

    public String getCompitionId() {
        return _compitionId;
    }

    public void setCompitionId(String compitionId) {
        _compitionId = compitionId;
    }

    public String getPlayerId() {
        return _playerId;
    }

    public void setPlayerId(String playerId) {
        _playerId = playerId;
    }

    public int getPlayerType() {
        return _playerType;
    }

    public void setPlayerType(int playerType) {
        _playerType = playerType;
    }

    public int getCompitionMode() {
        return _compitionMode;
    }

    public void setCompitionMode(int compitionMode) {
        _compitionMode = compitionMode;
    }

    public String getCourseId() {
        return _courseId;
    }

    public void setCourseId(String courseId) {
        _courseId = courseId;
    }

    public int getTotalParCount() {
        return _totalParCount;
    }

    public void setTotalParCount(int totalParCount) {
        _totalParCount = totalParCount;
    }

    public String getFirstSetId() {
        return _firstSetId;
    }

    public void setFirstSetId(String firstSetId) {
        _firstSetId = firstSetId;
    }

    public String getSecondSetId() {
        return _secondSetId;
    }

    public void setSecondSetId(String secondSetId) {
        _secondSetId = secondSetId;
    }

    public long getBeginDate() {
        return _beginDate;
    }

    public void setBeginDate(long beginDate) {
        _beginDate = beginDate;
    }

    public int getCompitionType() {
        return _compitionType;
    }

    public void setCompitionType(int compitionType) {
        _compitionType = compitionType;
    }

    public String getCreateUserId() {
        return _createUserId;
    }

    public void setCreateUserId(String createUserId) {
        _createUserId = createUserId;
    }

    public long getUpdateTime() {
        return _updateTime;
    }

    public void setUpdateTime(long updateTime) {
        _updateTime = updateTime;
    }
}
