// Stand-in for com.salama.android.webviewutil.EasyTabBarController of the Salama hybrid web-view
// framework (not served by any registry): an activity group that runs the tab page activities of
// getTabContentList() as embedded activities above the tab bar view the subclass sets, showing the
// one of the selected index.
package com.salama.android.webviewutil;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class EasyTabBarController extends ActivityGroup {

    private final List<Class<?>> _tabContentList = new ArrayList<Class<?>>();
    private int _selectedTabIndex;
    private int _tabBarHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private View _tabBarView;
    private FrameLayout _tabBarLayout;
    private FrameLayout _contentLayout;

    public List<Class<?>> getTabContentList() {
        return _tabContentList;
    }

    public void setTabBarHeight(int tabBarHeight) {
        _tabBarHeight = tabBarHeight;
    }

    public void setTabBarView(View tabBarView) {
        _tabBarView = tabBarView;
    }

    public int getSelectedTabIndex() {
        return _selectedTabIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        _contentLayout = new FrameLayout(this);
        root.addView(_contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        _tabBarLayout = new FrameLayout(this);
        if (_tabBarView != null) {
            _tabBarLayout.addView(_tabBarView);
        }
        root.addView(_tabBarLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, _tabBarHeight));
        setContentView(root);
        if (!_tabContentList.isEmpty()) {
            setSelectedTabIndex(_selectedTabIndex);
        }
    }

    /** Shows the tab page activity of the index, starting it the first time. */
    public void setSelectedTabIndex(int index) {
        _selectedTabIndex = index;
        Intent intent = new Intent(this, _tabContentList.get(index));
        Window window = getLocalActivityManager().startActivity("tab" + index, intent);
        View pageView = window.getDecorView();
        for (int i = 0; i < _contentLayout.getChildCount(); i++) {
            _contentLayout.getChildAt(i).setVisibility(View.GONE);
        }
        if (pageView.getParent() != _contentLayout) {
            if (pageView.getParent() != null) {
                ((ViewGroup) pageView.getParent()).removeView(pageView);
            }
            _contentLayout.addView(pageView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        pageView.setVisibility(View.VISIBLE);
    }

    public void setTabBarHidden(final boolean hidden) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_tabBarLayout != null) {
                    _tabBarLayout.setVisibility(hidden ? View.GONE : View.VISIBLE);
                }
            }
        });
    }
}
