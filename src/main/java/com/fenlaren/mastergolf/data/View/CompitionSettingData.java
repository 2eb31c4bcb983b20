/*
 * Carries one match's settings for the screen as plain string and int fields: IDs and names for
 * the match, the course and two course settings, plus begin date, match type, state, creator and
 * update time. It extends nothing and has no logic: each getter returns exactly what its setter
 * last stored. Unset strings read as null and unset ints as 0. The begin date and update time are
 * strings, so their format is whatever the caller writes.
 */
package com.fenlaren.mastergolf.data.View;

// 試合設定DATA
public class CompitionSettingData {

    // 試合ＩＤ
    private String compitionId;
    // チーム試合ＩＤ
    private String teamCompitionId;
    // 試合名前
    private String compitionName;
    // コースID
    private String courseId;
    // コース名前
    private String courseName;
    // コースタイプ
    private int courseType;
    // 第一前半コースセッティングID
    private String firsetSetId;
    // 第一前半コースセッティング名前
    private String firstSetName;
    // 第二前半コースセッティングID
    private String secondSetId;
    // 第二前半コースセッティング名前
    private String secondSetName;
    // 開始時間
    private String beginDate;
    // 試合タイプ
    private int compitionType;
    // 状態
    // 1：初期化状態
    // 2：試合参加中の状態
    // ３：得点入力状態
    // ４：集計結果表示状態
    private int state;
    // 作成者ID
    private String createUserId;
    // 更新時間
    private String updateTime;


    /**
     * 画面変数取得
     */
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

    /**
     * teamCompitionId is stored apart from compitionId, and nothing in this class links or
     * compares the two.
     */
    public String getTeamCompitionId() {
        return teamCompitionId;
    }

    public void setTeamCompitionId(String teamCompitionId) {
        this.teamCompitionId = teamCompitionId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getFirsetSetId() {
        return firsetSetId;
    }

    public void setFirsetSetId(String firsetSetId) {
        this.firsetSetId = firsetSetId;
    }

    public String getSecondSetId() {
        return secondSetId;
    }

    public void setSecondSetId(String secondSetId) {
        this.secondSetId = secondSetId;
    }

    public String getBeginDate() {
        return beginDate;
    }

    /**
     * beginDate is a plain string that nothing here parses or validates. Ordering or comparing two
     * begin dates therefore depends on the callers using one consistent format.
     */
    public void setBeginDate(String beginDate) {
        this.beginDate = beginDate;
    }

    public int getCompitionType() {
        return compitionType;
    }

    public void setCompitionType(int compitionType) {
        this.compitionType = compitionType;
    }

    public int getState() {
        return state;
    }

    /**
     * state starts at 0 on a new object, which is none of the four states listed on the field.
     * setState also accepts any int without checking it, so a reader of getState cannot assume a
     * value from 1 to 4.
     */
    public void setState(int state) {
        this.state = state;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getFirstSetName() {
        return firstSetName;
    }

    public void setFirstSetName(String firstSetName) {
        this.firstSetName = firstSetName;
    }

    public String getSecondSetName() {
        return secondSetName;
    }

    public void setSecondSetName(String secondSetName) {
        this.secondSetName = secondSetName;
    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }
}
