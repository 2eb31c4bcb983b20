/*
 * Pairs an int clubName with a picture id and an update time. Unlike the other beans here, it does
 * not implement Serializable, and its setters assign without checks.
 */
package com.fenlaren.mastergolf.data.DB;

public class ClubTypePictureInfo {

	private int _clubName = 0;
	private String _pictureId = "";
	
	private long _updateTime = 0L;

	public int getClubName() {
		return _clubName;
	}

	public void setClubName(int clubName) {
		this._clubName = clubName;
	}

	public String getPictureId() {
		return _pictureId;
	}

	public void setPictureId(String pictureId) {
		this._pictureId = pictureId;
	}

	public long getUpdateTime() {
		return _updateTime;
	}

	public void setUpdateTime(long updateTime) {
		this._updateTime = updateTime;
	}
}
