/*
 * Opens the app-point purchase screen as a web page. The constructor builds a
 * CommonWebViewController keyed by the simple name of AppPointPurchaseViewService, with a title
 * looked up by text key and the local page appPointPurchase.html. The lifecycle overrides only log
 * and then defer to the base activity.
 */
package com.fenlaren.mastergolf;

import android.os.Bundle;

import com.fenlaren.mastergolf.ViewService.AppPointPurchaseViewService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.salama.android.webviewutil.CommonWebViewController;

public class AppPointPurchaseActivity extends BaseViewControllerActivity
{

    /**
     * constructor
     */
    public AppPointPurchaseActivity()
    {
        CommonWebViewController vc = 
                new CommonWebViewController(AppPointPurchaseViewService.class.getSimpleName() );
        vc.setTitle(SalamaAppService.singleton().getTextByKey("AppPointPurchase.title"));
        vc.setLocalPage("appPointPurchase.html");
        // The controller is set in the constructor, so it is already in place when the base
        // class's onCreate runs.
        setBaseViewController(vc);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        SSLog.i("AppPointPurchaseActivity", "onCreate()");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy()
    {
        SSLog.i("AppPointPurchaseActivity", "onDestroy()");
        super.onDestroy();
    }
   
}
