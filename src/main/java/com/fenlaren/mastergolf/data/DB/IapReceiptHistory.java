/*
 * A JavaBean for one receipt record, whose getter and setter pairs form the userId and receipt
 * properties.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * A row of the IapReceiptHistory table (key userId, receipt).
 */
public class IapReceiptHistory implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The "" defaults keep the fields non-null, so XmlSerializer, which leaves out only nulls,
     * writes them.
     */
    private String _userId = "";
    private String _receipt = "";

    public String getUserId() {
        return _userId;
    }

    public void setUserId(String userId) {
        _userId = userId;
    }

    public String getReceipt() {
        return _receipt;
    }

    public void setReceipt(String receipt) {
        _receipt = receipt;
    }
}
