// Stand-in for com.salama.android.webcore.BaseViewController of the Salama hybrid web-view framework
// (not served by any registry): a support-v4 Fragment that lives in its activity's fragment back
// stack. Pushed controllers are added on top of the current one (which is hidden, not destroyed),
// and each push is one back-stack entry; the activity's root controller is entry 1.
package com.salama.android.webcore;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

public class BaseViewController extends Fragment {

    private static final Handler _uiHandler = new Handler(Looper.getMainLooper());

    private final Map<String, String> _transitionParams = new HashMap<String, String>();
    private int _viewContainerId;
    private int _backStackEntryId = -1;

    public int getViewContainerId() {
        return _viewContainerId;
    }

    public void setViewContainerId(int viewContainerId) {
        _viewContainerId = viewContainerId;
    }

    public int getBackStackEntryId() {
        return _backStackEntryId;
    }

    public void setBackStackEntryId(int backStackEntryId) {
        _backStackEntryId = backStackEntryId;
    }

    /** Value first, then name. */
    public void setTransitionParam(String value, String name) {
        _transitionParams.put(name, value);
    }

    public String getTransitionParamByName(String name) {
        return _transitionParams.get(name);
    }

    /** A null controller (as GolfMatchScene.show answers after its map-not-found alert) pushes nothing. */
    public void pushView(BaseViewController viewController) {
        pushView(viewController, 0, 0);
    }

    protected void pushView(final BaseViewController viewController, final int animIn, final int animOut) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity == null || viewController == null) {
                    return;
                }
                FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                if (animIn != 0 || animOut != 0) {
                    transaction.setCustomAnimations(animIn, animOut);
                }
                viewController.setViewContainerId(getViewContainerId());
                transaction.hide(BaseViewController.this);
                transaction.add(getViewContainerId(), viewController);
                transaction.addToBackStack(null);
                viewController.setBackStackEntryId(transaction.commit());
            }
        });
    }

    /** Pops this controller and all above it; the root controller closes its activity instead. */
    public void popSelf() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                FragmentManager fm = activity.getSupportFragmentManager();
                if (fm.getBackStackEntryCount() == 0 || fm.getBackStackEntryAt(0).getId() == getBackStackEntryId()) {
                    activity.finish();
                } else {
                    fm.popBackStack(getBackStackEntryId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
        });
    }

    public void popToRoot() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                FragmentManager fm = activity.getSupportFragmentManager();
                if (fm.getBackStackEntryCount() > 1) {
                    fm.popBackStack(fm.getBackStackEntryAt(0).getId(), 0);
                }
            }
        });
    }

    protected static void runOnUiThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            _uiHandler.post(task);
        }
    }
}
