// Stand-in for com.salama.android.webviewutil.BaseViewControllerActivity of the Salama hybrid
// web-view framework (not served by any registry): a support FragmentActivity that shows its root
// controller (set in the subclass constructor, or handed over by presentViewController) in one
// container as back-stack entry 1; Back pops pushed controllers and closes the activity at the
// root. onDestroyListener is told when the activity is destroyed. As a tab page its finish() reaches
// its tab bar, as a child activity's finish reaches its parent on the device.
package com.salama.android.webviewutil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.salama.android.support.ServiceSupportApplication;
import com.salama.android.webcore.BaseViewController;

import java.util.HashMap;
import java.util.Map;

public class BaseViewControllerActivity extends FragmentActivity {

    public interface OnDestroyListener {
        void onDestroy();
    }

    private static final String EXTRA_PRESENTED_ID = "com.salama.android.webviewutil.presentedId";
    private static final Map<Integer, BaseViewController> _presented = new HashMap<Integer, BaseViewController>();
    private static int _lastPresentedId;

    public OnDestroyListener onDestroyListener;

    private BaseViewController _baseViewController;

    /** The tab bar hosting this activity as a tab page (set by EasyTabBarController), or null. */
    EasyTabBarController _tabBar;

    /** Starts a new BaseViewControllerActivity with viewController as its root. */
    public static void presentViewController(Activity fromActivity, BaseViewController viewController) {
        int presentedId;
        synchronized (_presented) {
            presentedId = ++_lastPresentedId;
            _presented.put(presentedId, viewController);
        }
        Intent intent = new Intent(fromActivity, BaseViewControllerActivity.class);
        intent.putExtra(EXTRA_PRESENTED_ID, presentedId);
        fromActivity.startActivity(intent);
    }

    public BaseViewController getBaseViewController() {
        return _baseViewController;
    }

    public void setBaseViewController(BaseViewController baseViewController) {
        _baseViewController = baseViewController;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The controllers are made in code, so fragments saved by an earlier instance are not restored.
        super.onCreate(null);
        if (_baseViewController == null && getIntent().hasExtra(EXTRA_PRESENTED_ID)) {
            synchronized (_presented) {
                _baseViewController = _presented.remove(getIntent().getIntExtra(EXTRA_PRESENTED_ID, 0));
            }
        }
        FrameLayout container = new FrameLayout(this);
        container.setId(ServiceSupportApplication.singleton().newViewId());
        setContentView(container);
        if (_baseViewController != null) {
            _baseViewController.setViewContainerId(container.getId());
            _baseViewController.setBackStackEntryId(getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), _baseViewController).addToBackStack(null).commit());
        }
    }

    @Override
    public void onBackPressed() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            super.onBackPressed();
        } else {
            finish();
        }
    }

    /** A tab page's finish is its tab bar's, as Activity.finish() of a child activity asks its parent. */
    @Override
    public void finish() {
        if (_tabBar != null) {
            _tabBar.finishFromChild(this);
        } else {
            super.finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (onDestroyListener != null) {
            onDestroyListener.onDestroy();
        }
    }
}
