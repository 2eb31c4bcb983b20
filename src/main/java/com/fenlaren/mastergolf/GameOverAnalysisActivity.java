/*
 * Shows the game-over analysis web page for one competition. The constructor builds the web view
 * controller. onCreate copies the compitionId and optional userScoreCalType Intent extras onto it
 * as transition parameters, then registers this activity with UserCenterActivity as both current
 * and running; onDestroy unregisters it. Each resume clears the shared stopSyncTask flag of
 * SyncDataService.
 */
package com.fenlaren.mastergolf;

import android.content.res.Configuration;
import android.os.Bundle;

import com.fenlaren.mastergolf.ViewService.GameOverAnalysisViewService;
import com.fenlaren.mastergolf.service.SyncDataService;
import com.fenlaren.mastergolf.util.StringUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.util.SSLog;
import com.salama.android.webviewutil.BaseViewControllerActivity;
import com.salama.android.webviewutil.CommonWebViewController;

public class GameOverAnalysisActivity extends BaseViewControllerActivity {	
	public GameOverAnalysisActivity() {
		CommonWebViewController vc = new CommonWebViewController(GameOverAnalysisViewService.class.getSimpleName());
		vc.setLocalPage("gameOverAnalysis.html");  
		vc.setTitle(SalamaAppService.singleton().getTextByKey("GameOverAnalysis.title"));  
		super.setBaseViewController(vc); 
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		SSLog.i("GameOverAnalysisActivity","onCreate()");		
		CommonWebViewController vc = (CommonWebViewController)this.getBaseViewController();
        String compitionId = this.getIntent().getStringExtra("compitionId");
        // compitionId is passed even when the extra is absent, in which case the parameter is
        // null.
        vc.setTransitionParam(compitionId, "compitionId"); 
        
        //Get user score calculate type.
        String userScoreCalType = this.getIntent().getStringExtra("userScoreCalType");
        // userScoreCalType is set only when it is non-empty, so an absent or empty extra leaves
        // the parameter unset.
        if(!StringUtil.isNullOrEmpty(userScoreCalType))vc.setTransitionParam(userScoreCalType, "userScoreCalType");
        
		// Both parameters are set before super.onCreate runs.
		super.onCreate(savedInstanceState);	
		
		// Registration is skipped when no UserCenterActivity instance exists; onDestroy makes the
		// same check before removing.
		if(UserCenterActivity.singleton() != null){
			UserCenterActivity.singleton().setCurrentActivity(GameOverAnalysisActivity.this);
			UserCenterActivity.singleton().addRunActivity(GameOverAnalysisActivity.this);				
		}		
	}
	
	//重载onResume
	@Override
	protected void onResume() {
	    super.onResume();  
	    
	    SyncDataService.singleton().stopSyncTask = false;
	}	
	
	@Override
	protected void onDestroy() {
		SSLog.i("GameOverAnalysisActivity","onDestroy()");
		super.onDestroy();				

		if(UserCenterActivity.singleton() != null){			
			UserCenterActivity.singleton().removeRunActivity(GameOverAnalysisActivity.this);				
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		SSLog.i("GameOverAnalysisActivity","onConfigurationChanged()");		
		// Only logs the change; the base class handles it.
		super.onConfigurationChanged(newConfig);
		
	}	
}
