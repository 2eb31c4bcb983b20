/*
 * Extends CardModifyRecord with an integer upload flag, uploadFlg, which starts at 0 for a new
 * object and is changed only by its setter.
 */
package com.fenlaren.mastergolf.data.Sync;

import com.fenlaren.mastergolf.data.DB.CardModifyRecord;

// 更新ＦＬＧ付きスコアカード変更記録
public class SyncCardModifyRecord extends CardModifyRecord {
    // 更新ＦＬＧ
    private int uploadFlg = 0;

    public int getUploadFlg() {
        return uploadFlg;
    }

    public void setUploadFlg(int uploadFlg) {
        this.uploadFlg = uploadFlg;
    }
}
