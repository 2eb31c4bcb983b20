package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * The signed-in account as the login calls return it and the LoginUser table keeps it (key loginId). The login holds while expiringTime (epoch ms) is in the future.
 */
public class LoginUser implements Serializable {
    private static final long serialVersionUID = 1L;
    private String _returnCode = "";
    private String _loginId = "";
    private String _userId = "";
    private String _authTicket = "";
    private long _expiringTime = 0L;

    public String getReturnCode() {
        return _returnCode;
    }

    public void setReturnCode(String returnCode) {
        _returnCode = returnCode;
    }

    public String getLoginId() {
        return _loginId;
    }

    public void setLoginId(String loginId) {
        _loginId = loginId;
    }

    public String getUserId() {
        return _userId;
    }

    public void setUserId(String userId) {
        _userId = userId;
    }

    public String getAuthTicket() {
        return _authTicket;
    }

    public void setAuthTicket(String authTicket) {
        _authTicket = authTicket;
    }

    public long getExpiringTime() {
        return _expiringTime;
    }

    public void setExpiringTime(long expiringTime) {
        _expiringTime = expiringTime;
    }
}
