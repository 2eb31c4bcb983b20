/*
 * Holds one match notification as plain fields with getters and setters: match ID and name, course
 * name, creator name, start time, and team player names and IDs. Unlike most of the other Sync
 * classes, it has no superclass and no upload flag, and it has no logic of its own. An unset
 * string field reads as null, and startTimes reads as 0 until it is set.
 */
package com.fenlaren.mastergolf.data.Sync;

public class SyncCompitionNotification {
    // 試合ＩＤ
    private String compitionId;
    // 試合名前
    private String compitionName;
    // コース名前
    private String courseName;
    // 作成者名前
    private String createUserName;
    // 試合開始時間
    private long startTimes;
    // チーム試合全部スタープレイヤ名前
    private String totalTeamUserNames;
    // チーム試合全部スタープレイヤID
    private String totalTeamUserIds;

    public String getCompitionId() {
        return compitionId;
    }

    public void setCompitionId(String compitionId) {
        this.compitionId = compitionId;
    }

    public String getCompitionName() {
        return compitionName;
    }

    public void setCompitionName(String compitionName) {
        this.compitionName = compitionName;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCreateUserName() {
        return createUserName;
    }

    public void setCreateUserName(String createUserName) {
        this.createUserName = createUserName;
    }

    public long getStartTimes() {
        return startTimes;
    }

    public void setStartTimes(long startTimes) {
        this.startTimes = startTimes;
    }

    public String getTotalTeamUserNames() {
        return totalTeamUserNames;
    }

    /**
     * The player names and the player IDs are two separate strings, and nothing here splits them
     * or checks that they line up. Whoever fills one must keep the other in the same order.
     */
    public void setTotalTeamUserNames(String totalTeamUserNames) {
        this.totalTeamUserNames = totalTeamUserNames;
    }

    public String getTotalTeamUserIds() {
        return totalTeamUserIds;
    }

    public void setTotalTeamUserIds(String totalTeamUserIds) {
        this.totalTeamUserIds = totalTeamUserIds;
    }
}
