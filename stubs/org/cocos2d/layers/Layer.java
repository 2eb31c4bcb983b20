// Stand-in for cocos2d's Layer (old cocos2d-android API): a node at (0,0) whose space is the view's pixels
// with y up. While it runs with touches enabled, the view's touch events are handed to its ccTouches*
// methods on the UI thread (see CCGLSurfaceView).
package org.cocos2d.layers;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CocosNode;

public class Layer extends CocosNode {
    // Running layers with touches enabled, in the order they were enabled; replaced on every change.
    private static List<Layer> _touchLayers = new ArrayList<Layer>();

    private boolean _isTouchEnabled = false;

    public void setIsTouchEnabled(boolean enabled) {
        if (_isTouchEnabled != enabled) {
            _isTouchEnabled = enabled;
            if (isRunning()) {
                register(enabled);
            }
        }
    }

    @Override
    public void onEnter() {
        super.onEnter();
        if (_isTouchEnabled) {
            register(true);
        }
    }

    @Override
    public void onExit() {
        if (_isTouchEnabled) {
            register(false);
        }
        super.onExit();
    }

    private void register(boolean add) {
        synchronized (Layer.class) {
            List<Layer> layers = new ArrayList<Layer>(_touchLayers);
            layers.remove(this);
            if (add) {
                layers.add(this);
            }
            _touchLayers = layers;
        }
    }

    /**
     * Hands the view's event to every running touch-enabled layer (DOWN: began, MOVE: moved, UP: ended,
     * CANCEL: cancelled). What the handlers return does not stop the event.
     */
    public static void dispatchTouchEvent(MotionEvent event) {
        for (Layer layer : _touchLayers) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    layer.ccTouchesBegan(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    layer.ccTouchesMoved(event);
                    break;
                case MotionEvent.ACTION_UP:
                    layer.ccTouchesEnded(event);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    layer.ccTouchesCancelled(event);
                    break;
                default:
                    break;
            }
        }
    }

    public boolean ccTouchesBegan(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesMoved(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesEnded(MotionEvent event) {
        return false;
    }

    public boolean ccTouchesCancelled(MotionEvent event) {
        return false;
    }
}
