/*
 * Application subclass that, after the base setup, starts the resource scale manager and then the
 * Frontia application support, before any activity is created.
 */
package com.fenlaren.mastergolf;

import com.baidu.frontia.FrontiaApplication;
import com.fenlaren.mastergolf.Common.ResourceScaleManager;
import com.salama.android.developer.SalamaApplication;

public class MyApplication extends SalamaApplication {
	@Override
	public void onCreate() {
		super.onCreate();
		ResourceScaleManager.init(this);
		
		FrontiaApplication.initFrontiaApplication(this);
	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		
	}
}
