/*
 * Shows one of two drawables depending on the view's state. The LayerDrawable holds a single
 * layer, and on each state change onStateChange puts layer0 there when the state set contains
 * stateOfLayer0 and layer1 otherwise. isStateful returning true makes the owning view pass its
 * state changes in, and layer0 shows until the first change.
 */
package com.fenlaren.mastergolf.MapView.view;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

public class TwoStateDrawable extends LayerDrawable {
    private Drawable _layer0;
    private Drawable _layer1;
    private int _stateOfLayer0;

    public TwoStateDrawable(Drawable layer0, Drawable layer1, int stateOfLayer0) {
        super(new Drawable[] {layer0});

        _layer0 = layer0;
        _layer1 = layer1;
        _stateOfLayer0 = stateOfLayer0;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int id = super.getId(0);

        boolean isHitState0 = false;

        for (int testState : state) {
            if (testState == _stateOfLayer0) {
                isHitState0 = true;

                break;
            }
        }

        if (isHitState0) {
            super.setDrawableByLayerId(id, _layer0);
        } else {
            super.setDrawableByLayerId(id, _layer1);
        }

        return super.onStateChange(state);
    }

    @Override
    public boolean isStateful() {
        return true;
    }
}
