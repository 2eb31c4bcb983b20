package com.fenlaren.mastergolf.data.View;

import java.io.Serializable;

/**
 * One choice of a picker list: the value sent back and the name shown.
 */
public class OptionData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String _value = "";
    private String _name = "";

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        _value = value;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        _name = name;
    }
}
