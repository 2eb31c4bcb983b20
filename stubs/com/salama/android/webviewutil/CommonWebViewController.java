// Stand-in for com.salama.android.webviewutil.CommonWebViewController of the Salama hybrid web-view
// framework (not served by any registry): the page controller the app creates; adds page pushes
// with the default slide animations, modal presentation in a new BaseViewControllerActivity, an
// alert, a busy spinner over the page and a hideable title bar.
package com.salama.android.webviewutil;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.salama.android.webcore.BaseViewController;

import java.util.List;

public class CommonWebViewController extends BaseWebViewController {

    private RelativeLayout _spinnerLayout;

    public CommonWebViewController() {
    }

    public CommonWebViewController(String viewServiceClassName) {
        super(viewServiceClassName);
    }

    public void pushPageView(BaseViewController viewController, boolean animated) {
        if (animated) {
            pushView(viewController, getDefaultFragmentPushAnimSlideIn(), getDefaultFragmentPushAnimSlideOut());
        } else {
            pushView(viewController);
        }
    }

    public void presentPageView(final BaseViewController viewController, boolean animated) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BaseViewControllerActivity.presentViewController(getActivity(), viewController);
            }
        });
    }

    /** Closes the activity this controller was presented in. */
    public void dismissSelf(boolean animated) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    getActivity().finish();
                }
            }
        });
    }

    /** Buttons in order: positive, negative, neutral. */
    public void showAlert(String title, String message, List<String> buttonTitles,
            DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        if (buttonTitles != null) {
            if (buttonTitles.size() > 0) {
                builder.setPositiveButton(buttonTitles.get(0), listener);
            }
            if (buttonTitles.size() > 1) {
                builder.setNegativeButton(buttonTitles.get(1), listener);
            }
            if (buttonTitles.size() > 2) {
                builder.setNeutralButton(buttonTitles.get(2), listener);
            }
        }
        builder.show();
    }

    /** Covers the page with a busy spinner that takes the touches. */
    public void startWaitingSpinnerAnimating(int style) {
        if (_spinnerLayout != null || getContentLayout() == null) {
            return;
        }
        _spinnerLayout = new RelativeLayout(getActivity());
        _spinnerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _spinnerLayout.setClickable(true);
        ProgressBar spinner = new ProgressBar(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        spinner.setLayoutParams(params);
        _spinnerLayout.addView(spinner);
        getContentLayout().addView(_spinnerLayout);
    }

    public void stopWaitingSpinnerAnimating() {
        if (_spinnerLayout != null) {
            ((ViewGroup) _spinnerLayout.getParent()).removeView(_spinnerLayout);
            _spinnerLayout = null;
        }
    }

    public void setNavigationBarHidden(boolean hidden) {
        if (getTitleBarLayout() != null) {
            getTitleBarLayout().setVisibility(hidden ? View.GONE : View.VISIBLE);
        }
    }
}
