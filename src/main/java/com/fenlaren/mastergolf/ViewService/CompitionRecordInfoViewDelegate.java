package com.fenlaren.mastergolf.ViewService;

import com.fenlaren.mastergolf.data.Sync.SyncCompitionRecord;

// 协议
public interface CompitionRecordInfoViewDelegate {
    /**
     * 成绩修改时触发
     */
    public void compititionRecordInfoViewDidModifyRecord(SyncCompitionRecord newRecord);
}
