/*
 * Provides a cocos2d GL surface that recognises pinch gestures and hands them to one optional
 * listener. Each touch goes to a ScaleGestureDetector first, and reaches the superclass's touch
 * handling only while no scale gesture is in progress. The three detector callbacks forward to the
 * listener set by setOnScaleGestureListener; with none set, they return false or do nothing.
 */
package com.fenlaren.mastergolf.MapView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ScaleGestureDetector.OnScaleGestureListener;

import com.salama.android.util.SSLog;

import org.cocos2d.opengl.CCGLSurfaceView;

public class PinchGLSurfaceView extends CCGLSurfaceView implements OnScaleGestureListener {
    
    public PinchGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        _scaleGestureDetector = new ScaleGestureDetector(getContext(), this);
    }

    public PinchGLSurfaceView(Context context) {
        super(context);
        _scaleGestureDetector = new ScaleGestureDetector(getContext(), this);
    }

    public void setOnScaleGestureListener(OnScaleGestureListener onScaleGestureListener) {
        _onScaleGestureListener = onScaleGestureListener;
    }
    
    public void removeOnScaleGestureListener() {
        _onScaleGestureListener = null;
    }
        
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector must see every event, including those during a pinch, to track when the
        // gesture starts and ends.
        boolean handled = _scaleGestureDetector.onTouchEvent(event);
        if(SSLog.getSSLogLevel() == 0) {
            SSLog.d(LOG_TAG, "onTouchEvent()"
                    + " pointerCount:" + event.getPointerCount()
                    + " handled:" + handled
                    + " scaleGesture.isInProgress:" + _scaleGestureDetector.isInProgress());
        }
        // During a pinch the event is withheld from super, so single-touch handling does not also
        // react, and the detector's result is returned.
        if (_scaleGestureDetector.isInProgress()) {
        }
        else {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }
    
    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return (_onScaleGestureListener != null) ? _onScaleGestureListener.onScale(detector) : false;
     }

    @Override
     public boolean onScaleBegin(ScaleGestureDetector detector) {
         // Returning false with no listener set makes the detector skip the gesture, so
         // isInProgress stays false and touches keep going to super.
         return (_onScaleGestureListener != null) ? _onScaleGestureListener.onScaleBegin(detector) : false;
     }

     @Override
     public void onScaleEnd(ScaleGestureDetector detector) {
         if (_onScaleGestureListener != null) {
             _onScaleGestureListener.onScaleEnd(detector);
         }
     }

    // ------------------------------------------------------------
    // implementation
    // ------------------------------------------------------------
    
    private static final String LOG_TAG = "PinchGLSurfaceView";
    
    private ScaleGestureDetector _scaleGestureDetector = null;
    private OnScaleGestureListener _onScaleGestureListener = null;
  
}
