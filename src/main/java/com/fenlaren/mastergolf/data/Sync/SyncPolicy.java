/*
 * Extends Policy with an integer upload flag, uploadFlg, which starts at 0 and is changed only
 * through its setter.
 */
package com.fenlaren.mastergolf.data.Sync;

import com.fenlaren.mastergolf.data.DB.Policy;

// 更新ＦＬＧ付き方針
public class SyncPolicy extends Policy {
    // 更新ＦＬＧ
    private int uploadFlg = 0;

    public int getUploadFlg() {
        return uploadFlg;
    }

    public void setUploadFlg(int uploadFlg) {
        this.uploadFlg = uploadFlg;
    }
}
