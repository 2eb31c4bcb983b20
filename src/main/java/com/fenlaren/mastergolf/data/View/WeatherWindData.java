package com.fenlaren.mastergolf.data.View;

import java.io.Serializable;

/**
 * Wind of the weather forecast at a course: direction in degrees and speed, as text.
 */
public class WeatherWindData implements Serializable {
    private static final long serialVersionUID = 1L;
    private String _degree = null;
    private String _speed = null;

    public String getDegree() {
        return _degree;
    }

    public void setDegree(String degree) {
        _degree = degree;
    }

    public String getSpeed() {
        return _speed;
    }

    public void setSpeed(String speed) {
        _speed = speed;
    }
}
