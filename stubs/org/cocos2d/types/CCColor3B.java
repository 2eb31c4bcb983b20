// Stand-in for cocos2d's CCColor3B (old cocos2d-android API): an RGB colour, 0-255 per channel.
package org.cocos2d.types;

public class CCColor3B {
    public int r;
    public int g;
    public int b;

    public CCColor3B(int r, int g, int b) {
        this.r = r;
        this.g = g;
        this.b = b;
    }
}
