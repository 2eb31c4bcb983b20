// Stand-in for the Salama framework's SSLog (com.salama.android.util): android.util.Log behind a level
// the app sets; a message is logged when its android.util.Log priority is at least that level.
package com.salama.android.util;

import android.util.Log;

public class SSLog {

	private static volatile int _level = Log.VERBOSE;

	public static int getSSLogLevel() {
		return _level;
	}

	public static void setSSLogLevel(int level) {
		_level = level;
	}

	public static void d(String tag, String msg) {
		if (_level <= Log.DEBUG) Log.d(tag, msg);
	}

	public static void d(String tag, String msg, Throwable tr) {
		if (_level <= Log.DEBUG) Log.d(tag, msg, tr);
	}

	public static void i(String tag, String msg) {
		if (_level <= Log.INFO) Log.i(tag, msg);
	}

	public static void i(String tag, String msg, Throwable tr) {
		if (_level <= Log.INFO) Log.i(tag, msg, tr);
	}

	public static void e(String tag, String msg) {
		if (_level <= Log.ERROR) Log.e(tag, msg);
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (_level <= Log.ERROR) Log.e(tag, msg, tr);
	}
}
