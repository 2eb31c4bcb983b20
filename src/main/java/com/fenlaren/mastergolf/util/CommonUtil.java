/*
 * Reports whether this app counts as in the foreground. It scans the activity manager's running
 * processes for one whose name equals the package name and whose importance is
 * IMPORTANCE_FOREGROUND. It returns false when the list is null or no entry matches.
 */
package com.fenlaren.mastergolf.util;

import android.app.ActivityManager;
import android.content.Context;

import com.salama.android.developer.SalamaApplication;

import java.util.List;

public class CommonUtil {
	
	/**
	 * True when this app's process is currently running with foreground importance.
	 */
	public static boolean isAppRunningForeground() {
		ActivityManager am = (ActivityManager) SalamaApplication.singleton().getSystemService(Context.ACTIVITY_SERVICE);  
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list == null) {
			return false;
		}
		String packageName = SalamaApplication.singleton().getPackageName();
		for (ActivityManager.RunningAppProcessInfo info : list) {
			// Only a process named exactly after the package can match, so processes with other
			// names are never counted.
			if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& packageName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}
}
