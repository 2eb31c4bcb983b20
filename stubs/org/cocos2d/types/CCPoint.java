// Stand-in for cocos2d's CCPoint (old cocos2d-android API): a plain mutable 2D point. Draws nothing.
package org.cocos2d.types;

public class CCPoint {
    public float x;
    public float y;

    public CCPoint() {
    }

    public CCPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /** Takes doubles so that callers may pass float or double values. */
    public static CCPoint make(double x, double y) {
        return new CCPoint((float) x, (float) y);
    }
}
