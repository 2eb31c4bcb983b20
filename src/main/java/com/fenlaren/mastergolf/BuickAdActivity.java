/*
 * Hosts a BuickAdViewController that loads a remote, non-local page passed in the launching
 * intent. Back presses step through the web view's history before closing the activity.
 */
package com.fenlaren.mastergolf;

import android.os.Bundle;

import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.BaseViewControllerActivity;

public class BuickAdActivity extends BaseViewControllerActivity
{

    /**
     * constructor
     */
    public BuickAdActivity()
    {
        BuickAdViewController view = new BuickAdViewController();
        view.setLocal(false);
        view.setNeedPush(true);
        setBaseViewController(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SSLog.i("BuickAdActivity", "onCreate()");
        super.onCreate(savedInstanceState);
        // If the "pageUrl" extra is absent this is null and is passed on as is. It is set only
        // after super.onCreate, once the base activity has set up the controller.
        String pageUrl = getIntent().getStringExtra("pageUrl");
        ((BuickAdViewController)getBaseViewController()).setOpenPage(pageUrl);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        SSLog.i("BuickAdActivity", "onDestroy()");
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // Back goes back one page while web history exists, and finishes the activity only from
        // the first page.
        if(((BuickAdViewController)this.getBaseViewController()).getWebView().canGoBack()) {
            ((BuickAdViewController)this.getBaseViewController()).getWebView().goBack();            
        } else {
            this.finish();
        }
    }
   


}
