/*
 * Holds one requested score change as a Serializable bean, keeping modified and original values
 * side by side for awry and putt, along with the competition, card detail line, creator, player, a
 * state code, a notification flag and an update time. Setters store values unchecked.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

public class CardModifyRecord implements Serializable{
    private String _recordId = "";
    private String _compitionId = "";
    private String _cardDetailId = "";
    /**
     * Both the new and the old value are kept, so the change can be shown or undone without
     * rereading the card line; nothing here checks that they differ.
     */
    private int _modifyAwry = 0;
    private int _originalAwry = 0;
    private int _modifyPutt = 0;
    private int _originalPutt = 0;
    private String _createUserId = "";
    private String _playerId = "";
    /**
     * _state and _notiFlg are int codes with no range enforced here.
     */
    private int _state = 0;
    private int _notiFlg = 0;
    private long _updateTime = 0L;

    public String getRecordId() {
        return _recordId;
    }

    public void setRecordId(String recordId) {
        _recordId = recordId;
    }

    public String getCompitionId() {
        return _compitionId;
    }

    public void setCompitionId(String compitionId) {
        _compitionId = compitionId;
    }

    public String getCardDetailId() {
        return _cardDetailId;
    }

    public void setCardDetailId(String cardDetailId) {
        _cardDetailId = cardDetailId;
    }

    public int getModifyAwry() {
        return _modifyAwry;
    }

    public void setModifyAwry(int modifyAwry) {
        _modifyAwry = modifyAwry;
    }

    public int getOriginalAwry() {
        return _originalAwry;
    }

    public void setOriginalAwry(int originalAwry) {
        _originalAwry = originalAwry;
    }

    public int getModifyPutt() {
        return _modifyPutt;
    }

    public void setModifyPutt(int modifyPutt) {
        _modifyPutt = modifyPutt;
    }

    public int getOriginalPutt() {
        return _originalPutt;
    }

    public void setOriginalPutt(int originalPutt) {
        _originalPutt = originalPutt;
    }

    public String getCreateUserId() {
        return _createUserId;
    }

    public void setCreateUserId(String createUserId) {
        _createUserId = createUserId;
    }

    public String getPlayerId() {
        return _playerId;
    }

    public void setPlayerId(String playerId) {
        _playerId = playerId;
    }

    public int getState() {
        return _state;
    }

    public void setState(int state) {
        _state = state;
    }

    public int getNotiFlg() {
        return _notiFlg;
    }

    public void setNotiFlg(int notiFlg) {
        _notiFlg = notiFlg;
    }

    public long getUpdateTime() {
        return _updateTime;
    }

    public void setUpdateTime(long updateTime) {
        _updateTime = updateTime;
    }
}
