/*
 * Holds one user-to-shortcut pairing as a serializable bean. Both string fields start as empty
 * strings rather than null, and the setters store whatever is passed, including null.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * A row of the UserAppShortcut table (key userId, shortcutId).
 */
public class UserAppShortcut implements Serializable {
    private static final long serialVersionUID = 1L;
    private String _userId = "";
    private String _shortcutId = "";

    public String getUserId() {
        return _userId;
    }

    public void setUserId(String userId) {
        _userId = userId;
    }

    public String getShortcutId() {
        return _shortcutId;
    }

    public void setShortcutId(String shortcutId) {
        _shortcutId = shortcutId;
    }
}
