/*
 * Provides a cocos2d node that draws black text over a background sprite stretched to fit it;
 * setString changes the text and stretches the background again.
 */
package com.fenlaren.mastergolf.MapView.ccnode;

import com.fenlaren.mastergolf.MapView.util.BitmapUtil;
import com.fenlaren.mastergolf.R;

import org.cocos2d.nodes.CocosNode;
import org.cocos2d.nodes.Label;
import org.cocos2d.nodes.Sprite;
import org.cocos2d.types.CCColor3B;

public class BGLabel extends CocosNode {
    
    public BGLabel(String text, String fontName, float fontSize) {
        setContentSize(0.0f, 0.0f);
        _bg = Sprite.sprite(BitmapUtil.getBitmapOfResourceId(R.drawable.label_bg));
        _bg.setAnchorPoint(0.5f, 0.5f);
        addChild(_bg);
        _label = Label.label(text, fontName, fontSize);
        _label.setColor(new CCColor3B(0, 0, 0));
        // Anchored at its bottom centre, so the text rises from the shared centre point into the
        // upper half of the background.
        _label.setAnchorPoint(0.5f, 0.0f);
        addChild(_label);
        refreshSize();
    }
    
    public void setString(String text) {
        _label.setString(text);
        refreshSize();
    }
    
    private void refreshSize() {
        // The background becomes 1.2 times the label's width and twice its height. For example, a
        // 50×20 label over a 100×40 image gives scales 0.6 and 1.0, so the background is 60×40 and
        // centred on the label's bottom edge.
        _bg.setScaleX(_label.getWidth() / _bg.getWidth() * 1.2f);
        _bg.setScaleY(_label.getHeight() / _bg.getHeight() * 2.0f);
        _label.setPosition(
                getBoundingBox().size.width / 2f,
                getBoundingBox().size.height / 2f);
        _bg.setPosition(
                getBoundingBox().size.width / 2f,
                getBoundingBox().size.height / 2f);
    }
    
    // ------------------------------------------------------------
    // implementation
    // ------------------------------------------------------------
    
    private Sprite _bg;
    private Label _label;
    
}
