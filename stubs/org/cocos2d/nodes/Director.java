// Stand-in for cocos2d's Director (old cocos2d-android API): the process-wide holder of the view and the scene
// stack. winSize is the attached view's size in pixels. A scene enters (onEnter) once the view has a size, and
// the scene it replaces exits (onExit) first. Nothing is drawn and no GL thread runs.
package org.cocos2d.nodes;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.types.CCSize;

public class Director {
    private static final Director _shared = new Director();

    private final List<Scene> _scenes = new ArrayList<Scene>();
    private View _view;
    private final View.OnLayoutChangeListener _layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
            enterRunningScene();
        }
    };

    public static Director sharedDirector() {
        return _shared;
    }

    public void setLandscape(boolean landscape) {
    }

    public void setDisplayFPS(boolean displayFPS) {
    }

    public void setAnimationInterval(double interval) {
    }

    /** Shows the scenes in this view from now on; the running scene enters if it hasn't yet. */
    public void attachInView(View view) {
        if (_view != null) {
            _view.removeOnLayoutChangeListener(_layoutListener);
        }
        _view = view;
        _view.addOnLayoutChangeListener(_layoutListener);
        enterRunningScene();
    }

    public View getOpenGLView() {
        return _view;
    }

    /** The attached view's size in pixels (0x0 before it is laid out). */
    public CCSize winSize() {
        return _view == null ? CCSize.make(0, 0) : CCSize.make(_view.getWidth(), _view.getHeight());
    }

    /** The scene on top of the stack, null when the stack is empty. */
    public Scene runningScene() {
        return _scenes.isEmpty() ? null : _scenes.get(_scenes.size() - 1);
    }

    public void pushScene(Scene scene) {
        exitRunningScene();
        _scenes.add(scene);
        enterRunningScene();
    }

    public void replaceScene(Scene scene) {
        exitRunningScene();
        if (!_scenes.isEmpty()) {
            _scenes.remove(_scenes.size() - 1);
        }
        _scenes.add(scene);
        enterRunningScene();
    }

    public void popScene() {
        exitRunningScene();
        if (!_scenes.isEmpty()) {
            _scenes.remove(_scenes.size() - 1);
        }
        enterRunningScene();
    }

    private void exitRunningScene() {
        Scene scene = runningScene();
        if (scene != null && scene.isRunning()) {
            scene.onExit();
        }
    }

    private void enterRunningScene() {
        Scene scene = runningScene();
        if (scene != null && !scene.isRunning() && _view != null && _view.getWidth() > 0 && _view.getHeight() > 0) {
            scene.onEnter();
        }
    }
}
