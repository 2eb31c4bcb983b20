// Stand-in for com.salama.android.webviewutil.TitleBar of the Salama hybrid web-view framework (not
// served by any registry): the bar over a web page, a RelativeLayout holding the centred title and
// the framework's default left (back) button; it has no default right button.
package com.salama.android.webviewutil;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TitleBar extends RelativeLayout {

    private final TextView _titleView;
    private Button _leftButton;

    public TitleBar(Context context) {
        super(context);
        _titleView = new TextView(context);
        _titleView.setTextColor(Color.WHITE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        _titleView.setLayoutParams(params);
        addView(_titleView);
    }

    public Button getLeftButton() {
        return _leftButton;
    }

    /** None: the framework puts no button on the right. */
    public Button getRightButton() {
        return null;
    }

    void setTitle(String title) {
        _titleView.setText(title);
    }

    void setLeftButton(Button leftButton) {
        _leftButton = leftButton;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        leftButton.setLayoutParams(params);
        addView(leftButton);
    }
}
