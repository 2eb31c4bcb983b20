/*
 * Extends CompitionRecord with an upload flag that starts at 0, an X and Y pair of doubles for the
 * target end position, and an end location name. All four are plain fields with getters and
 * setters. The coordinates read as 0.0 and the name as null until they are set.
 */
package com.fenlaren.mastergolf.data.Sync;

import com.fenlaren.mastergolf.data.DB.CompitionRecord;

public class SyncCompitionRecord extends CompitionRecord {
    // 更新ＦＬＧ
    private int uploadFlg = 0;
    // 目標アウト終点Ｘ
    private double targetEndVirtualPositionX;
    // 目標アウト終点Ｙ
    private double targetEndVirtualPositionY;
    // 終点位置名前
    private String endLocationName;

    public int getUploadFlg() {
        return uploadFlg;
    }

    public void setUploadFlg(int uploadFlg) {
        this.uploadFlg = uploadFlg;
    }

    public double getTargetEndVirtualPositionX() {
        return targetEndVirtualPositionX;
    }

    /**
     * X and Y are stored and set independently, so a caller that moves the end point must set both
     * before the record is read.
     */
    public void setTargetEndVirtualPositionX(double targetEndVirtualPositionX) {
        this.targetEndVirtualPositionX = targetEndVirtualPositionX;
    }

    public double getTargetEndVirtualPositionY() {
        return targetEndVirtualPositionY;
    }

    public void setTargetEndVirtualPositionY(double targetEndVirtualPositionY) {
        this.targetEndVirtualPositionY = targetEndVirtualPositionY;
    }

    public String getEndLocationName() {
        return endLocationName;
    }

    public void setEndLocationName(String endLocationName) {
        this.endLocationName = endLocationName;
    }
}
