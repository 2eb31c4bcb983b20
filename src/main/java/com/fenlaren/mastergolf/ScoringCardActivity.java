/*
 * Activity hosting one web controller that shows the local scoringCard.html page under a localized
 * title. onCreate registers it with UserCenterActivity as the current and a running activity when
 * that singleton exists, and onDestroy removes it. If the base onCreate or onStart throws
 * NullPointerException, the app service is initialised again, the log level is set, and the super
 * call is repeated once. Resuming clears the sync service's stop flag.
 */
package com.fenlaren.mastergolf;

import android.content.res.Configuration;
import android.os.Bundle;

import com.fenlaren.mastergolf.ViewService.ScoringCardViewService;
import com.fenlaren.mastergolf.service.SyncDataService;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.salama.android.webviewutil.CommonWebViewController;

public class ScoringCardActivity extends BaseViewControllerActivity
{
	public ScoringCardActivity()
	{
		// The controller is built and attached in the constructor, so it is in place before the
		// base onCreate runs.
		CommonWebViewController scorecard = new CommonWebViewController(ScoringCardViewService.class.getSimpleName());
		scorecard.setLocalPage("scoringCard.html");
		scorecard.setTitle(SalamaAppService.singleton().getTextByKey("ScoringCard.title"));
		setBaseViewController(scorecard);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SSLog.i("ScoringCardActivity", "onCreate()");
		try{
			super.onCreate(savedInstanceState);

			if (UserCenterActivity.singleton() != null) {
				UserCenterActivity.singleton().setCurrentActivity(this);
				UserCenterActivity.singleton().addRunActivity(this);
			}
		} catch (NullPointerException e) {
			
			// Reinitialises the app and retries super.onCreate once; a second NullPointerException
			// is not caught.
			SalamaAppService.singleton().initApp();
			SSLog.setSSLogLevel(3);
			
			super.onCreate(savedInstanceState);
			
			if (UserCenterActivity.singleton() != null) {
				UserCenterActivity.singleton().setCurrentActivity(this);
				UserCenterActivity.singleton().addRunActivity(this);
			}
		}
	}
	
	@Override
	protected void onStart() {
		SSLog.i("ScoringCardActivity", "onStart()");
		try{
			super.onStart();
		} catch(NullPointerException e){

			// Same one-retry recovery as onCreate, for the base onStart.
			SalamaAppService.singleton().initApp();
			SSLog.setSSLogLevel(3);
			
			super.onStart();

		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resuming this screen lets sync tasks run again.
		SyncDataService.singleton().stopSyncTask = false;
	}
	
	@Override
	protected void onDestroy()
	{
		SSLog.i("ScoringCardActivity", "onDestroy()");
		super.onDestroy();
		if (UserCenterActivity.singleton() != null) {
            // Undoes the addRunActivity made in onCreate.
            UserCenterActivity.singleton().removeRunActivity(this);
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		SSLog.i("ScoringCardActivity", "onConfigurationChanged()");
		super.onConfigurationChanged(newConfig);
	}
	
}
