/*
 * Holds mutable state for a competition round on the map: whether the map guide was shown, the
 * current player id, the current fairway index, and a concurrent map of synced competition record
 * lists. Keys for that map come from the static helper at the end.
 */
package com.fenlaren.mastergolf.MapView.data;

import com.fenlaren.mastergolf.data.Sync.SyncCompitionRecord;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class MapCompetitionGameStateData {
	private boolean isMapGuideShown = false;

	private String playerId = null;

	private int fairwayIndex = 0;

	// key: compitionId.playerId.fairwayId
	private ConcurrentHashMap<String, List<SyncCompitionRecord>> competitionRecordListMap = new ConcurrentHashMap<String, List<SyncCompitionRecord>>();

	public boolean isMapGuideShown() {
		return isMapGuideShown;
	}

	public void setMapGuideShown(boolean isMapGuideShown) {
		this.isMapGuideShown = isMapGuideShown;
	}

	public String getPlayerId() {
		return playerId;
	}

	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}

	public int getFairwayIndex() {
		return fairwayIndex;
	}

	public void setFairwayIndex(int fairwayIndex) {
		this.fairwayIndex = fairwayIndex;
	}

	public ConcurrentHashMap<String, List<SyncCompitionRecord>> getCompetitionRecordListMap() {
		return competitionRecordListMap;
	}

	/**
	 * Replaces the whole map reference, so later lookups no longer see entries added to the old
	 * map.
	 */
	public void setCompetitionRecordListMap(
			ConcurrentHashMap<String, List<SyncCompitionRecord>> competitionRecordListMap) {
		this.competitionRecordListMap = competitionRecordListMap;
	}

	/**
	 * Joins the three ids with dots, e.g. ("c1","p2","f3") gives "c1.p2.f3". String.concat throws
	 * NullPointerException if any id is null.
	 */
	public static String createCompetitionRecordListMapKeyWithCompitionId(
			String compitionId, String playerId, String fairwayId) {
		return compitionId.concat(".").concat(playerId).concat(".")
				.concat(fairwayId);
	}

}
