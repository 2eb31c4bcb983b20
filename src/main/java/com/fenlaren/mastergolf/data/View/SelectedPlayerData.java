/*
 * Carries one chosen player's id, name, type, status and state label as five serializable string
 * properties. Each starts as an empty string, so a fresh instance reads back "" rather than null,
 * but the setters accept and store null unchanged.
 */
package com.fenlaren.mastergolf.data.View;

import java.io.Serializable;

/**
 * A player picked for a round, as handed to the round setup page.
 */
public class SelectedPlayerData implements Serializable {
    /**
     * Java serialization compares this explicit value, so a stream written before a compatible
     * field change still deserializes; changing the number makes earlier streams unreadable.
     */
    private static final long serialVersionUID = 1L;
    private String _playerId = "";
    private String _playerName = "";
    private String _playerType = "";
    private String _playerStatus = "";
    private String _stateName = "";

    public String getPlayerId() {
        return _playerId;
    }

    public void setPlayerId(String playerId) {
        _playerId = playerId;
    }

    public String getPlayerName() {
        return _playerName;
    }

    public void setPlayerName(String playerName) {
        _playerName = playerName;
    }

    public String getPlayerType() {
        return _playerType;
    }

    public void setPlayerType(String playerType) {
        _playerType = playerType;
    }

    public String getPlayerStatus() {
        return _playerStatus;
    }

    public void setPlayerStatus(String playerStatus) {
        _playerStatus = playerStatus;
    }

    public String getStateName() {
        return _stateName;
    }

    public void setStateName(String stateName) {
        _stateName = stateName;
    }
}
