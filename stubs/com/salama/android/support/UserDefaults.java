// Stand-in for the Salama framework's UserDefaults (com.salama.android.support): a persistent
// key/value store, here on the application's SharedPreferences.
package com.salama.android.support;

import android.content.Context;
import android.content.SharedPreferences;

public class UserDefaults {

	private static final String PREFERENCES_NAME = "UserDefaults";
	private static final UserDefaults _standard = new UserDefaults();

	public static UserDefaults standardUserDefaults() {
		return _standard;
	}

	private SharedPreferences preferences() {
		return ServiceSupportApplication.singleton().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public boolean boolForKey(String key) {
		return preferences().getBoolean(key, false);
	}

	public void setBool(boolean value, String key) {
		preferences().edit().putBoolean(key, value).commit();
	}
}
