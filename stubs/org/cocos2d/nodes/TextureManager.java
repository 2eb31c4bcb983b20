// Stand-in for cocos2d's TextureManager (old cocos2d-android API): the shared texture cache. Images named by
// file are read from the app's assets (the view's context) and cached by name with their pixel size; nothing
// is uploaded to GL.
package org.cocos2d.nodes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.cocos2d.opengl.Texture2D;

public class TextureManager {
    private static final TextureManager _shared = new TextureManager();

    private final Map<String, Texture2D> _texturesByName = new HashMap<String, Texture2D>();

    public static TextureManager sharedTextureManager() {
        return _shared;
    }

    public synchronized Texture2D addImage(Bitmap bitmap) {
        return new Texture2D(bitmap.getWidth(), bitmap.getHeight());
    }

    /** An asset image by file name; read once until removeAllTextures. A missing or unreadable file throws. */
    public synchronized Texture2D addImage(String fileName) {
        Texture2D texture = _texturesByName.get(fileName);
        if (texture == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            try (InputStream in = Director.sharedDirector().getOpenGLView().getContext().getAssets().open(fileName)) {
                BitmapFactory.decodeStream(in, null, opts);
            } catch (IOException e) {
                throw new IllegalArgumentException("cannot read image " + fileName, e);
            }
            if (opts.outWidth <= 0 || opts.outHeight <= 0) {
                throw new IllegalArgumentException("not an image: " + fileName);
            }
            texture = new Texture2D(opts.outWidth, opts.outHeight);
            _texturesByName.put(fileName, texture);
        }
        return texture;
    }

    public synchronized void removeAllTextures() {
        _texturesByName.clear();
    }
}
