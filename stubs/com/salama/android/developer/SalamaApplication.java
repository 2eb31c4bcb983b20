// Stand-in for the Salama framework's SalamaApplication (com.salama.android.developer): the
// Application the app extends, with the device id that stays the same across launches.
package com.salama.android.developer;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

import com.salama.android.support.ServiceSupportApplication;

public class SalamaApplication extends ServiceSupportApplication {

	private static final String PREFERENCES_NAME = "SalamaApplication";
	private static final String KEY_UDID = "udid";

	/** A random id made at the first call and kept in the app's preferences. */
	public static synchronized String getUDID() {
		SharedPreferences pref = ServiceSupportApplication.singleton().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		String udid = pref.getString(KEY_UDID, null);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			pref.edit().putString(KEY_UDID, udid).commit();
		}
		return udid;
	}
}
