// Stand-in for cocos2d's CCSize (old cocos2d-android API): a plain width/height pair.
package org.cocos2d.types;

public class CCSize {
    public float width;
    public float height;

    public CCSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    public static CCSize make(float width, float height) {
        return new CCSize(width, height);
    }
}
