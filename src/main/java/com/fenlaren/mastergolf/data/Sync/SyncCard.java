/*
 * Extends Card with an integer upload flag, uploadFlg, which starts at 0 and is set only through
 * its setter.
 */
package com.fenlaren.mastergolf.data.Sync;

import com.fenlaren.mastergolf.data.DB.Card;

// 更新ＦＬＧ付きスコアカード
public class SyncCard extends Card {
    // 更新ＦＬＧ
    private int uploadFlg = 0;

    public int getUploadFlg() {
        return uploadFlg;
    }

    public void setUploadFlg(int uploadFlg) {
        this.uploadFlg = uploadFlg;
    }
}
