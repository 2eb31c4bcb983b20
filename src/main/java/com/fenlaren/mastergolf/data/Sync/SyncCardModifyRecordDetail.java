/*
 * Extends CardModifyRecordDetail with an integer upload flag, uploadFlg, which starts at 0 for
 * each new instance and is changed only through its setter.
 */
package com.fenlaren.mastergolf.data.Sync;

import com.fenlaren.mastergolf.data.DB.CardModifyRecordDetail;

// 更新ＦＬＧ付きスコアカード変更詳細
public class SyncCardModifyRecordDetail extends CardModifyRecordDetail {
    // 更新ＦＬＧ
    private int uploadFlg = 0;

    public int getUploadFlg() {
        return uploadFlg;
    }

    public void setUploadFlg(int uploadFlg) {
        this.uploadFlg = uploadFlg;
    }
}
