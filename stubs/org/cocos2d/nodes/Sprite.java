// Stand-in for cocos2d's Sprite (old cocos2d-android API): a node showing a texture. Its content size is
// the image's size in pixels; the default anchor is the centre (0.5, 0.5). It draws nothing.
package org.cocos2d.nodes;

import android.graphics.Bitmap;

import org.cocos2d.opengl.Texture2D;
import org.cocos2d.types.CCColor3B;

public class Sprite extends CocosNode {
    private final Texture2D _texture;

    public Sprite(Texture2D texture) {
        _texture = texture;
        setContentSize(texture.getWidth(), texture.getHeight());
        setAnchorPoint(0.5f, 0.5f);
    }

    /** An image of the app's assets, by file name, through the shared texture cache. */
    public static Sprite sprite(String file) {
        return new Sprite(TextureManager.sharedTextureManager().addImage(file));
    }

    public static Sprite sprite(Bitmap bitmap) {
        return new Sprite(TextureManager.sharedTextureManager().addImage(bitmap));
    }

    public Texture2D getTexture() {
        return _texture;
    }

    /** Tint multiplied into the texture when drawn; nothing is drawn here. */
    public void setColor(CCColor3B color) {
    }
}
