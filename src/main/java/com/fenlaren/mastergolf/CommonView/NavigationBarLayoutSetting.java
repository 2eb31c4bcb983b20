/*
 * Holds fixed styling for the navigation bar: a background colour, a white title colour and two
 * text sizes. The bar height and side margins are kept in dip and converted to pixels on every
 * getter call through ResourceScaleManager.pixFromDIP.
 */
package com.fenlaren.mastergolf.CommonView;

import android.graphics.Color;

import com.fenlaren.mastergolf.Common.ResourceScaleManager;

public class NavigationBarLayoutSetting {
    
    public static int getBackGroundColor() {
        return Color.rgb(
                /*red*/   119,
                /*green*/ 133,
                /*blue*/  44);
    }
    
    /**
     * Passed to TextView.setTextSize, which reads a plain number as sp.
     */
    public static int getTitleFontSize() {
        return TitleFontSize;
    }
    
    /**
     * Used by every left and right button factory, the image ones included.
     */
    public static int getRightButtonTextSize() {
        return RightButtonTextSize;
    }
    
    public static int getTitleColor() {
        return Color.WHITE;
    }
    
    public static int getBarHeight() {
        return ResourceScaleManager.pixFromDIP(DipBarHeight);
    }
    
    public static int getLeftMargin() {
        return ResourceScaleManager.pixFromDIP(DipLeftMargin);
    }
    
    public static int getRightMargin() {
        return ResourceScaleManager.pixFromDIP(DipRightMargin);
    }
    
    // ------------------------------------------------------------
    // implementation
    // ------------------------------------------------------------
    
    private static final int DipBarHeight = 44;
    private static final int DipLeftMargin = 10;
    private static final int DipRightMargin = 10;
    private static final int TitleFontSize = 22;
    private static final int RightButtonTextSize = 20;
    
}
