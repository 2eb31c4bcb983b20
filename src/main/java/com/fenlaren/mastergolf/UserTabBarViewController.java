/*
 * Sets up the four-tab personal center. The constructor registers the page activities in tab order
 * and records the instance statically. `onCreate` stores the `registerFlag` intent extra, builds
 * the tab bar before the superclass's `onCreate`, and then selects the tab named by an optional
 * `tabIndex` extra.
 */
package com.fenlaren.mastergolf;

import android.content.Intent;
import android.os.Bundle;

import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人中心界面控制器
 */
public class UserTabBarViewController extends MyTabBarController {
    /**
     * Set by the constructor; null until the first instance is built, after which it points to the
     * latest one.
     */
    private static UserTabBarViewController _singleton = null;
    
    public static UserTabBarViewController singleton() {
        return _singleton;
    }

    /**
     * Holds the `registerFlag` extra from the launching intent; it is null when the intent has no
     * such extra.
     */
    private String registerFlg ;
    
    
    public String getRegisterFlg() {
		return registerFlg;
	}

	public void setRegisterFlg(String registerFlg) {
		this.registerFlg = registerFlg;
	}

	public UserTabBarViewController() {
        // The order of these entries is the tab order, and it must match each page's `setTabIndex`
        // and the order of `createTab` calls.
        this.getTabContentList().add(UserTabPage0Activity.class);
        this.getTabContentList().add(UserTabPage1Activity.class);
        this.getTabContentList().add(UserTabPage2Activity.class);
        this.getTabContentList().add(UserTabPage3Activity.class);
        
        _singleton = this;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	defaultResId = R.drawable.user_tab0_2x;
    	
    	Intent intent = this.getIntent();
    	String registerFlg = intent.getStringExtra("registerFlag");
    	// Since the constructor already set `_singleton` to this object, the flag is stored on the
    	// current instance.
    	_singleton.setRegisterFlg(registerFlg);
    	
        this.createTabBarView();
        super.onCreate(savedInstanceState);
        
        intent = this.getIntent();
        // `tabIndex` arrives as a string and is read only after the superclass has created the
        // tabs. For example, "2" selects the third tab; a missing or empty value keeps the default
        // tab.
        String tabIndex = intent.getStringExtra("tabIndex");
        if (!StringUtil.isNullOrEmpty(tabIndex)) {
            this.selectTab(Integer.parseInt(tabIndex));
        }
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
        // Four tabs are created, each with a normal icon, a selected icon and a localized title,
        // in content-list order.
        this.createTab(R.drawable.user_tab0_2x, R.drawable.user_tab0on_2x, SalamaAppService.singleton().getTextByKey("user.tabbar.item0.title"));
        this.createTab(R.drawable.user_tab1_2x, R.drawable.user_tab1on_2x, SalamaAppService.singleton().getTextByKey("user.tabbar.item1.title"));
        this.createTab(R.drawable.user_tab2_2x, R.drawable.user_tab2on_2x, SalamaAppService.singleton().getTextByKey("user.tabbar.item2.title"));
        this.createTab(R.drawable.user_tab3_2x, R.drawable.user_tab3on_2x, SalamaAppService.singleton().getTextByKey("user.tabbar.item3.title"));
    }
}
