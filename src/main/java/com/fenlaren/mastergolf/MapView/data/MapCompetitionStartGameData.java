/*
 * Bundles what is loaded before a competition round starts: the course with its fairways, the
 * user's club bag and clubs, and the competition with its players. The lists start empty rather
 * than null, so lookups work before any setter runs. The setters store the given list reference as
 * is. Two linear searches find a fairway by id or a competition player by player id, and an index
 * accessor reads the fairway list directly.
 */
package com.fenlaren.mastergolf.MapView.data;

import com.fenlaren.mastergolf.data.DB.Compition;
import com.fenlaren.mastergolf.data.DB.CompitionPlayer;
import com.fenlaren.mastergolf.data.DB.Course;
import com.fenlaren.mastergolf.data.DB.Fairway;
import com.fenlaren.mastergolf.data.DB.UserClub;
import com.fenlaren.mastergolf.data.DB.UserClubBag;

import java.util.ArrayList;
import java.util.List;

public class MapCompetitionStartGameData {
	private Course course = null;
	private List<Fairway> fairwayList = new ArrayList<Fairway>();
	private UserClubBag userClubBag = null;
	private List<UserClub> userClubList = new ArrayList<UserClub>();
	private Compition compition = null;
	private List<CompitionPlayer> compitionPlayerList = new ArrayList<CompitionPlayer>();

	public Course getCourse() {
		return course;
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	public List<Fairway> getFairwayList() {
		return fairwayList;
	}

	public void setFairwayList(List<Fairway> fairwayList) {
		this.fairwayList = fairwayList;
	}

	public UserClubBag getUserClubBag() {
		return userClubBag;
	}

	public void setUserClubBag(UserClubBag userClubBag) {
		this.userClubBag = userClubBag;
	}

	public List<UserClub> getUserClubList() {
		return userClubList;
	}

	public void setUserClubList(List<UserClub> userClubList) {
		this.userClubList = userClubList;
	}

	public Compition getCompition() {
		return compition;
	}

	public void setCompition(Compition compition) {
		this.compition = compition;
	}

	public List<CompitionPlayer> getCompitionPlayerList() {
		return compitionPlayerList;
	}

	public void setCompitionPlayerList(
			List<CompitionPlayer> compitionPlayerList) {
		this.compitionPlayerList = compitionPlayerList;
	}

	/**
	 * Delegates to List.get, so an index outside 0..size-1 throws IndexOutOfBoundsException
	 * instead of returning null.
	 */
	public Fairway getFairwayByIndex(int index) {
		return fairwayList.get(index);
	}

	/**
	 * Scans in list order and returns the first fairway whose id equals the argument, or null when
	 * none matches or the list is empty. A fairway with a null id throws NullPointerException at
	 * equals.
	 */
	public Fairway getFairwayByFairwayId(String fairwayId) {
		Fairway returnFairway = null;
		for (int i = 0; i < fairwayList.size(); i++) {
			if (fairwayList.get(i).getFairwayId().equals(fairwayId)) {
				returnFairway = fairwayList.get(i);
				break;
			}
		}
		return returnFairway;
	}

	/**
	 * Same first-match linear scan as the fairway lookup. It returns null on no match or an empty
	 * list, and a player with a null id throws NullPointerException.
	 */
	public CompitionPlayer getCompitionPlayerByPlayerId(String playerId) {
		CompitionPlayer returnCompitionPlayer = null;
		for (int i = 0; i < compitionPlayerList.size(); i++) {
			if (compitionPlayerList.get(i).getPlayerId().equals(playerId)) {
				returnCompitionPlayer = compitionPlayerList.get(i);
				break;
			}
		}
		return returnCompitionPlayer;
	}

}
