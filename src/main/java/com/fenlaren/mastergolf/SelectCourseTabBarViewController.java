/*
 * Sets up the three-tab course selection screen: the constructor registers the page activities in
 * tab order, and `onCreate` prepares the tab bar before handing over to the superclass. Selecting
 * the first tab while it carries a positive badge posts a notification asking for every course
 * that needs updating to be downloaded.
 */
package com.fenlaren.mastergolf;

import android.os.Bundle;

import com.salama.android.developer.SalamaAppService;
import com.umeng.analytics.MobclickAgent;

/**
 * 选择球场页面控制器
 */
public class SelectCourseTabBarViewController extends MyTabBarController {

    /**
     * Set by the constructor, so it stays null until the controller has been built once, and the
     * most recently built instance wins.
     */
    private static SelectCourseTabBarViewController _singleton = null;

    public static SelectCourseTabBarViewController singleton() {
        return _singleton;
    }

    public SelectCourseTabBarViewController() {
        // The position in this list is the tab index, and it must match the index each page
        // activity passes to `setTabIndex` and the order of `createTab` calls.
        this.getTabContentList().add(SelectCourseTabPage0Activity.class);
        this.getTabContentList().add(SelectCourseTabPage1Activity.class);
        this.getTabContentList().add(SelectCourseTabPage2Activity.class);

        _singleton = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The default icon and the tab bar view are set up before the superclass's `onCreate`
        // runs.
        defaultResId = R.drawable.tab0_2x;
        this.createTabBarView();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void createTabItem() {
        // Three tabs are created in the same order as the content list, each with a normal icon, a
        // selected icon and a localized title.
        this.createTab(R.drawable.tab0_2x, R.drawable.tab0on_2x, SalamaAppService.singleton().getTextByKey("course.tabbar.item0.title"));
        this.createTab(R.drawable.tab1_2x, R.drawable.tab1on_2x, SalamaAppService.singleton().getTextByKey("course.tabbar.item1.title"));
        this.createTab(R.drawable.tab2_2x, R.drawable.tab2on_2x, SalamaAppService.singleton().getTextByKey("course.tabbar.item2.title"));
    }

    @Override
    protected void tabItemSelected(int selectedIndex) {
        //点击下载列表时，如有待更新项，则通知下载所有需更新的球场
        if (selectedIndex == 0) {
            try {
                // A badge of 3 on tab 0 passes the check below, while a missing entry (null) or 0
                // does nothing; a failed cast or lookup is swallowed by the empty catch.
                Integer badgeNumber = (Integer)badgeList.get(selectedIndex);
                if (badgeNumber != null && badgeNumber.intValue() > 0) {
                    // The notification is posted only when the tab bar also reports tab 0 as the
                    // selected tab.
                    if (super.getSelectedTabIndex() == 0) { //选中的是课程下载列表
                        SalamaAppService.singleton().getDataService().postNotification("downloadAllNeedUpdateCourse", null);
                    }
                }
            } catch (Throwable e) {}
        }
    }
}
