// Stand-in for com.salama.android.webviewutil.EasyTabBarController of the Salama hybrid web-view
// framework (not served by any registry): an activity that runs the tab page activities of
// getTabContentList() as embedded child activities (made and driven through the public
// Instrumentation calls, with this activity as their parent) above the tab bar view the subclass
// sets, showing the one of the selected index. A tab page's finish() finishes the tab bar.
package com.salama.android.webviewutil;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyTabBarController extends Activity {

    private final List<Class<?>> _tabContentList = new ArrayList<Class<?>>();
    private final Map<Integer, Activity> _tabActivities = new HashMap<Integer, Activity>();
    private final Instrumentation _instrumentation = new Instrumentation();
    private int _selectedTabIndex;
    private int _tabBarHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private View _tabBarView;
    private FrameLayout _tabBarLayout;
    private FrameLayout _contentLayout;
    private boolean _resumed;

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
        Activity previous = _tabActivities.get(_selectedTabIndex);
        _selectedTabIndex = index;
        Activity page = _tabActivities.get(index);
        if (page == null) {
            page = startTabActivity(index);
        }
        if (previous != null && previous != page && _resumed) {
            _instrumentation.callActivityOnPause(previous);
        }
        View pageView = page.getWindow().getDecorView();
        for (int i = 0; i < _contentLayout.getChildCount(); i++) {
            _contentLayout.getChildAt(i).setVisibility(View.GONE);
        }
        if (pageView.getParent() == null) {
            _contentLayout.addView(pageView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        pageView.setVisibility(View.VISIBLE);
        if (previous != page && _resumed) {
            _instrumentation.callActivityOnResume(page);
        }
    }

    private Activity startTabActivity(int index) {
        Class<?> pageClass = _tabContentList.get(index);
        Intent intent = new Intent(this, pageClass);
        try {
            ActivityInfo info = getPackageManager().getActivityInfo(new ComponentName(this, pageClass), 0);
            Activity page = _instrumentation.newActivity(pageClass, getBaseContext(), null, getApplication(),
                    intent, info, getTitle(), this, "tab" + index, null);
            _tabActivities.put(index, page);
            if (page instanceof BaseViewControllerActivity) {
                ((BaseViewControllerActivity) page)._tabBar = this;
            }
            _instrumentation.callActivityOnCreate(page, null);
            _instrumentation.callActivityOnStart(page);
            return page;
        } catch (Exception e) {
            throw new RuntimeException("can't start tab " + pageClass.getName(), e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        _resumed = true;
        Activity page = _tabActivities.get(_selectedTabIndex);
        if (page != null) {
            _instrumentation.callActivityOnResume(page);
        }
    }

    @Override
    protected void onPause() {
        Activity page = _tabActivities.get(_selectedTabIndex);
        if (page != null && _resumed) {
            _instrumentation.callActivityOnPause(page);
        }
        _resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        for (Activity page : _tabActivities.values()) {
            _instrumentation.callActivityOnStop(page);
            _instrumentation.callActivityOnDestroy(page);
        }
        _tabActivities.clear();
        super.onDestroy();
    }
}
