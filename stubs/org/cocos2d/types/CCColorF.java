// Stand-in for cocos2d's CCColorF (old cocos2d-android API): an RGBA colour in floats, not clamped.
package org.cocos2d.types;

public class CCColorF {
    public float r;
    public float g;
    public float b;
    public float a;

    public CCColorF(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
