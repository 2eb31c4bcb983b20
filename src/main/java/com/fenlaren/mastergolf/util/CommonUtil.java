package com.fenlaren.mastergolf.util;

import android.app.ActivityManager;
import android.content.Context;

import com.salama.android.developer.SalamaApplication;

import java.util.List;

public class CommonUtil {
	
	/**
	 * True when the top activity of the most recent task belongs to this app's package. Assumes
	 * getRunningTasks returns at least one entry.
	 */
	public static boolean isAppRunningForeground() {
		ActivityManager am = (ActivityManager) SalamaApplication.singleton().getSystemService(Context.ACTIVITY_SERVICE);  
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		return (SalamaApplication.singleton().getPackageName().equals(list.get(0).topActivity.getPackageName()));
	}
}
