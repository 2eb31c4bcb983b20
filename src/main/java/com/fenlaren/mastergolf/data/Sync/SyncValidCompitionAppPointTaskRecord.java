/*
 * Holds an upload flag, user ID, match ID and OS type as plain fields, without extending any
 * database class. Unlike most of the other Sync classes, uploadFlg has no explicit initializer,
 * but as an int it still starts at 0.
 */
package com.fenlaren.mastergolf.data.Sync;

// 得点取得可能性ＤＡＴＡ（試合ＩＤ単位）
public class SyncValidCompitionAppPointTaskRecord {
    // 更新ＦＬＧ
    private int uploadFlg;
    // ユーザID
    private String userId;
    // 試合ID
    private String compitionId;
    // OS種別
    private int osType;

    public int getUploadFlg() {
        return uploadFlg;
    }

    public void setUploadFlg(int uploadFlg) {
        this.uploadFlg = uploadFlg;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCompitionId() {
        return compitionId;
    }

    public void setCompitionId(String compitionId) {
        this.compitionId = compitionId;
    }

    public int getOsType() {
        return osType;
    }

    public void setOsType(int osType) {
        this.osType = osType;
    }
}
