// Stand-in for cocos2d's CCGLSurfaceView (old cocos2d-android API): the view the Director shows its scene in.
// A plain View that draws nothing and needs no GL; its size is the Director's winSize, and its touch events
// go to the running touch-enabled layers on the UI thread.
package org.cocos2d.opengl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import org.cocos2d.layers.Layer;

public class CCGLSurfaceView extends View {

    public CCGLSurfaceView(Context context) {
        super(context);
    }

    public CCGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Always true, so the view keeps getting the rest of the gesture. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Layer.dispatchTouchEvent(event);
        return true;
    }
}
