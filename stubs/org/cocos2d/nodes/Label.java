// Stand-in for cocos2d's Label (old cocos2d-android API): a node showing a line of text. Its content size is
// the size of the text measured with the given font and size; the default anchor is the centre. It draws
// nothing.
package org.cocos2d.nodes;

import android.graphics.Paint;
import android.graphics.Typeface;

import org.cocos2d.types.CCColor3B;

public class Label extends CocosNode {
    private final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    protected Label(String text, String fontName, float fontSize) {
        _paint.setTextSize(fontSize);
        _paint.setTypeface(fontName == null || fontName.length() == 0
                ? Typeface.DEFAULT : Typeface.create(fontName, Typeface.NORMAL));
        setAnchorPoint(0.5f, 0.5f);
        setString(text);
    }

    public static Label label(String text, String fontName, float fontSize) {
        return new Label(text, fontName, fontSize);
    }

    /** Changes the text; the content size becomes the new text's size. */
    public void setString(String text) {
        Paint.FontMetrics fm = _paint.getFontMetrics();
        setContentSize((float) Math.ceil(_paint.measureText(text)), (float) Math.ceil(fm.descent - fm.ascent));
    }

    /** Text colour; nothing is drawn here. */
    public void setColor(CCColor3B color) {
    }
}
