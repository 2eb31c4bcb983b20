/*
 * Holds one per-player entry under a change record as a Serializable bean: its own id, the parent
 * record id, the player, a state code and an update time, all stored unchecked.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

public class CardModifyRecordDetail implements Serializable{
    private String _recordDetailId = "";
    /**
     * Shares the recordId name with CardModifyRecord; nothing here checks the parent exists.
     */
    private String _recordId = "";
    private String _playerId = "";
    private int _state = 0;
    private long _updateTime = 0L;

    public String getRecordDetailId() {
        return _recordDetailId;
    }

    public void setRecordDetailId(String recordDetailId) {
        _recordDetailId = recordDetailId;
    }

    public String getRecordId() {
        return _recordId;
    }

    public void setRecordId(String recordId) {
        _recordId = recordId;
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

    public long getUpdateTime() {
        return _updateTime;
    }

    public void setUpdateTime(long updateTime) {
        _updateTime = updateTime;
    }
}
