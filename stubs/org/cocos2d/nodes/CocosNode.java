// Stand-in for cocos2d's CocosNode (old cocos2d-android API). It keeps the node tree (children in z order,
// tags), position in the parent's space, anchor point, scale, content size and the bounding box in
// parent space, and runs onEnter/onExit down the tree. It draws nothing and needs no GL.
package org.cocos2d.nodes;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.types.CCPoint;
import org.cocos2d.types.CCRect;

public class CocosNode {
    private static final int TAG_NONE = -1;

    private float _x;
    private float _y;
    private float _anchorX;
    private float _anchorY;
    private float _scaleX = 1f;
    private float _scaleY = 1f;
    private float _contentWidth;
    private float _contentHeight;
    private int _zOrder;
    private int _tag = TAG_NONE;
    private boolean _running;
    // Replaced on every change, so a walk over the children never sees the list change under it.
    private List<CocosNode> _children = new ArrayList<CocosNode>();

    public static CocosNode node() {
        return new CocosNode();
    }

    // ---- position, anchor, scale, size

    public void setPosition(float x, float y) {
        _x = x;
        _y = y;
    }

    public void setPosition(CCPoint p) {
        setPosition(p.x, p.y);
    }

    public float getPositionX() {
        return _x;
    }

    public float getPositionY() {
        return _y;
    }

    public void setAnchorPoint(float x, float y) {
        _anchorX = x;
        _anchorY = y;
    }

    public float getAnchorPointX() {
        return _anchorX;
    }

    public float getAnchorPointY() {
        return _anchorY;
    }

    public void setScale(float s) {
        _scaleX = s;
        _scaleY = s;
    }

    public float scale() {
        return _scaleX;
    }

    public void setScaleX(float s) {
        _scaleX = s;
    }

    public void setScaleY(float s) {
        _scaleY = s;
    }

    public float getScaleX() {
        return _scaleX;
    }

    public float getScaleY() {
        return _scaleY;
    }

    public void setContentSize(float width, float height) {
        _contentWidth = width;
        _contentHeight = height;
    }

    /** Unscaled width of the content. */
    public float getWidth() {
        return _contentWidth;
    }

    /** Unscaled height of the content. */
    public float getHeight() {
        return _contentHeight;
    }

    /** Axis-aligned box in the parent's space: size = content size x scale, origin = position - anchor x size. */
    public CCRect getBoundingBox() {
        float w = _contentWidth * _scaleX;
        float h = _contentHeight * _scaleY;
        return new CCRect(_x - _anchorX * w, _y - _anchorY * h, w, h);
    }

    /** Nothing is drawn, so visibility is not kept. */
    public void setVisible(boolean visible) {
    }

    // ---- node tree

    public void addChild(CocosNode child) {
        addChild(child, child._zOrder, child._tag);
    }

    public void addChild(CocosNode child, int z) {
        addChild(child, z, child._tag);
    }

    /** Children stay sorted by z; among equal z, in the order they were added. */
    public void addChild(CocosNode child, int z, int tag) {
        child._zOrder = z;
        child._tag = tag;
        List<CocosNode> children = new ArrayList<CocosNode>(_children);
        int i = 0;
        while (i < children.size() && children.get(i)._zOrder <= z) {
            i++;
        }
        children.add(i, child);
        _children = children;
        if (_running) {
            child.onEnter();
        }
    }

    public CocosNode getChild(int tag) {
        for (CocosNode child : _children) {
            if (child._tag == tag) {
                return child;
            }
        }
        return null;
    }

    public void removeChild(int tag, boolean cleanup) {
        CocosNode child = getChild(tag);
        if (child != null) {
            removeChild(child, cleanup);
        }
    }

    public void removeChild(CocosNode child, boolean cleanup) {
        if (!_children.contains(child)) {
            return;
        }
        List<CocosNode> children = new ArrayList<CocosNode>(_children);
        children.remove(child);
        _children = children;
        detach(child, cleanup);
    }

    public void removeAllChildren(boolean cleanup) {
        List<CocosNode> children = _children;
        _children = new ArrayList<CocosNode>();
        for (CocosNode child : children) {
            detach(child, cleanup);
        }
    }

    private void detach(CocosNode child, boolean cleanup) {
        if (child._running) {
            child.onExit();
        }
        if (cleanup) {
            child.cleanup();
        }
    }

    /** Nothing is scheduled in this stand-in, so cleaning up only walks the children. */
    public void cleanup() {
        for (CocosNode child : _children) {
            child.cleanup();
        }
    }

    // ---- scene life cycle and drawing

    public void onEnter() {
        _running = true;
        for (CocosNode child : _children) {
            child.onEnter();
        }
    }

    public void onExit() {
        for (CocosNode child : _children) {
            child.onExit();
        }
        _running = false;
    }

    protected boolean isRunning() {
        return _running;
    }

    /** Nothing is drawn. */
    public void draw(GL10 gl) {
    }
}
