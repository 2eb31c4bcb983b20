// Stand-in for cocos2d's rectangle type (old cocos2d-android API), as returned by
// CocosNode.getBoundingBox(): an origin and a size.
package org.cocos2d.types;

public class CCRect {
    public final CCPoint origin;
    public final CCSize size;

    public CCRect(float x, float y, float width, float height) {
        origin = new CCPoint(x, y);
        size = new CCSize(width, height);
    }
}
