// Stand-in for cocos2d's texture type (old cocos2d-android API), as returned by TextureManager.addImage.
// It keeps the image's size in pixels; nothing is uploaded to GL.
package org.cocos2d.opengl;

public class Texture2D {
    private final int _width;
    private final int _height;

    public Texture2D(int width, int height) {
        _width = width;
        _height = height;
    }

    public int getWidth() {
        return _width;
    }

    public int getHeight() {
        return _height;
    }
}
