/*
 * Gathers what the score card screen shows for one match: match ID, name and type, course ID and
 * type, a weather icon, an edit permission flag, the creator and login user IDs, and lists of
 * holes, players and score details. It extends nothing and only stores what callers set. The list
 * setters keep the reference they are given, and the getters return that same list, not a copy.
 * Later changes a caller makes to the list therefore show through this object.
 */
package com.fenlaren.mastergolf.data.View;

import com.fenlaren.mastergolf.data.DB.Fairway;

import java.util.List;

/**
 * スコアカード情報を得る画面表示データ
 */

public class ScoringCardViewData {

    // 試合ID
    private String compitionId;
    // コースタイプ
    private int _courseType = 0;
    // 天気アイコン
    private String _weatherIcon = "";
    // 試合名前
    private String compitionName;
    // カードの編集権限
    private int cardDispFlag;
    // ホール情報
    private List<Fairway> fairwayCourceSetDataList;
    // プレイヤ情報一覧
    private List<CompitionPlayerCardDispData> compititionPlayerDataList;
    // 試合タイプ
    private int compitionType;
    // 試合の作成者ID
    private String compitionCreateUserId;
    // スコアカードデータ一覧
    private List<CardDetailData> cardDetailDataList;
    // スコアカードデータ一覧のプレイヤが自分するのスコアカードデータ一覧
    private List<CardDetailData> selfCardDetailDataList;
    // ログインユーザID
    private String loginUserId;
    // スコア集計に必要なコースID
    private String courseId;


    /**
     * 画面変数取得
     */
    public List<Fairway> getFairwayCourceSetDataList() {
        return fairwayCourceSetDataList;
    }

    /**
     * The list is typed as List<Fairway>, not List<FairwayCourceSetData>, so elements read back
     * are typed as Fairway. A caller that needs setId must check each element and cast it to
     * FairwayCourceSetData.
     */
    public void setFairwayCourceSetDataList(List<Fairway> fairwayCourceSetDataList) {
        this.fairwayCourceSetDataList = fairwayCourceSetDataList;
    }

    public List<CompitionPlayerCardDispData> getCompititionPlayerDataList() {
        return compititionPlayerDataList;
    }

    public void setCompititionPlayerDataList(List<CompitionPlayerCardDispData> compititionPlayerDataList) {
        this.compititionPlayerDataList = compititionPlayerDataList;
    }

    public List<CardDetailData> getCardDetailDataList() {
        return cardDetailDataList;
    }

    public void setCardDetailDataList(List<CardDetailData> cardDetailDataList) {
        this.cardDetailDataList = cardDetailDataList;
    }

    public List<CardDetailData> getSelfCardDetailDataList() {
        return selfCardDetailDataList;
    }

    /**
     * This list has the same element type as cardDetailDataList. Nothing here builds it from that
     * list or checks that its rows are a subset, so the caller fills both lists on its own.
     */
    public void setSelfCardDetailDataList(List<CardDetailData> selfCardDetailDataList) {
        this.selfCardDetailDataList = selfCardDetailDataList;
    }

    public String getLoginUserId() {
        return loginUserId;
    }

    public void setLoginUserId(String loginUserId) {
        this.loginUserId = loginUserId;
    }

    public String getCompitionId() {
        return compitionId;
    }

    public void setCompitionId(String compitionId) {
        this.compitionId = compitionId;
    }

    public int getCardDispFlag() {
        return cardDispFlag;
    }

    /**
     * cardDispFlag accepts any int, and no range or set of values is checked or defined in this
     * class.
     */
    public void setCardDispFlag(int cardDispFlag) {
        this.cardDispFlag = cardDispFlag;
    }

    public int getCompitionType() {
        return compitionType;
    }

    public void setCompitionType(int compitionType) {
        this.compitionType = compitionType;
    }

    public String getCompitionName() {
        return compitionName;
    }

    public void setCompitionName(String compitionName) {
        this.compitionName = compitionName;
    }

    public String getCompitionCreateUserId() {
        return compitionCreateUserId;
    }

    public void setCompitionCreateUserId(String compitionCreateUserId) {
        this.compitionCreateUserId = compitionCreateUserId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public int getCourseType() {
        return _courseType;
    }

    public void setCourseType(int courseType) {
        _courseType = courseType;
    }

    public String getWeatherIcon() {
        return _weatherIcon;
    }

    /**
     * _weatherIcon and _courseType are the only fields here with initializers. The weather icon
     * starts as an empty string rather than null, so getWeatherIcon returns null only after
     * setWeatherIcon has been passed null.
     */
    public void setWeatherIcon(String weatherIcon) {
        _weatherIcon = weatherIcon;
    }
}
