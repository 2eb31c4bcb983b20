/*
 * A JavaBean whose every field has a getter and setter pair, so PropertyDescriptor-based code sees
 * each field as a property. XmlSerializer writes all of them, and XmlDeserializer sets any of them
 * found by element name.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * The app's single bookkeeping row (key appInfoId 0): version, launch count and time, and free fields (extra1 city code, extra2 city name).
 */
public class MyAppInfo implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * The default 0 matches the single row's key, so a new instance already refers to that row.
     */
    private int _appInfoId = 0;
    private String _version = "";
    private int _startCount = 0;
    private long _startTime = 0L;
    /**
     * The ten extra fields start as "" rather than null, so all of them are written. A setter
     * given null makes that field be left out, and reading it back then keeps "".
     */
    private String _extra1 = "";
    private String _extra2 = "";
    private String _extra3 = "";
    private String _extra4 = "";
    private String _extra5 = "";
    private String _extra6 = "";
    private String _extra7 = "";
    private String _extra8 = "";
    private String _extra9 = "";
    private String _extra10 = "";

    public int getAppInfoId() {
        return _appInfoId;
    }

    /**
     * Any int is stored; nothing here holds the key at 0.
     */
    public void setAppInfoId(int appInfoId) {
        _appInfoId = appInfoId;
    }

    public String getVersion() {
        return _version;
    }

    public void setVersion(String version) {
        _version = version;
    }

    public int getStartCount() {
        return _startCount;
    }

    public void setStartCount(int startCount) {
        _startCount = startCount;
    }

    public long getStartTime() {
        return _startTime;
    }

    /**
     * Read back through Long.valueOf, so a stored value must fit in a long.
     */
    public void setStartTime(long startTime) {
        _startTime = startTime;
    }

    public String getExtra1() {
        return _extra1;
    }

    public void setExtra1(String extra1) {
        _extra1 = extra1;
    }

    public String getExtra2() {
        return _extra2;
    }

    public void setExtra2(String extra2) {
        _extra2 = extra2;
    }

    public String getExtra3() {
        return _extra3;
    }

    public void setExtra3(String extra3) {
        _extra3 = extra3;
    }

    public String getExtra4() {
        return _extra4;
    }

    public void setExtra4(String extra4) {
        _extra4 = extra4;
    }

    public String getExtra5() {
        return _extra5;
    }

    public void setExtra5(String extra5) {
        _extra5 = extra5;
    }

    public String getExtra6() {
        return _extra6;
    }

    public void setExtra6(String extra6) {
        _extra6 = extra6;
    }

    public String getExtra7() {
        return _extra7;
    }

    public void setExtra7(String extra7) {
        _extra7 = extra7;
    }

    public String getExtra8() {
        return _extra8;
    }

    public void setExtra8(String extra8) {
        _extra8 = extra8;
    }

    public String getExtra9() {
        return _extra9;
    }

    public void setExtra9(String extra9) {
        _extra9 = extra9;
    }

    public String getExtra10() {
        return _extra10;
    }

    /**
     * Like every setter here, it stores the given reference as is, null included.
     */
    public void setExtra10(String extra10) {
        _extra10 = extra10;
    }
}
