/*
 * Ties one player id to one competition id, with the player's type, play mode, state, picture id
 * and update time, as getter/setter pairs over Serializable fields. Nothing in this class stops
 * two objects from holding the same pair of ids.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

public class CompitionPlayer implements Serializable{

	// 赛事id
	private String _compitionId="";

	// 球手id
	private String _playerId="";

	// 球手类型
	private int _playerType=0;

	// 比赛方式
	private int _compitionMode=0;

	// 状态
	private int _state=0;

	// 头像图片id
	private String _pictureId="";

	// 更新时间
	private long _updateTime=0;

	public String getCompitionId() {
		return _compitionId;
	}

	public void setCompitionId(String value) {
		this._compitionId = value;
	}

	public String getPlayerId() {
		return _playerId;
	}

	public void setPlayerId(String value) {
		this._playerId = value;
	}

	public int getPlayerType() {
		return _playerType;
	}

	public void setPlayerType(int value) {
		this._playerType = value;
	}

	public int getCompitionMode() {
		return _compitionMode;
	}

	public void setCompitionMode(int value) {
		this._compitionMode = value;
	}

	public int getState() {
		return _state;
	}

	public void setState(int value) {
		this._state = value;
	}

	public String getPictureId() {
		return _pictureId;
	}

	/**
	 * Unlike the other setters, this one names its parameter after the field; it still just stores
	 * the value.
	 */
	public void setPictureId(String pictureId) {
		this._pictureId = pictureId;
	}

	public long getUpdateTime() {
		return _updateTime;
	}

	public void setUpdateTime(long value) {
		this._updateTime = value;
	}
}
