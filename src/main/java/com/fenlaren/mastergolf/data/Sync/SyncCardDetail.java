/*
 * Extends CardDetail with an integer upload flag, uploadFlg, which starts at 0 and is changed only
 * by its setter.
 */
package com.fenlaren.mastergolf.data.Sync;

import com.fenlaren.mastergolf.data.DB.CardDetail;

// 更新ＦＬＧ付きスコア詳細
public class SyncCardDetail extends CardDetail {
    // 更新ＦＬＧ
    private int uploadFlg = 0;

    public int getUploadFlg() {
        return uploadFlg;
    }

    public void setUploadFlg(int uploadFlg) {
        this.uploadFlg = uploadFlg;
    }
}
