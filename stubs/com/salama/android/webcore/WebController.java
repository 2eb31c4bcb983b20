// Stand-in for the Salama framework's WebController (com.salama.android.webcore): the writable web
// root <app files>/www and temp dir <app files>/temp, and the native-service registry.
package com.salama.android.webcore;

import java.io.File;

import com.salama.android.support.ServiceSupportApplication;

public class WebController {

	private final NativeService _nativeService = new NativeService();

	/** The app turns debugging off; nothing here has a debug mode. */
	public static void setDebugMode(boolean debugMode) {
	}

	public NativeService getNativeService() {
		return _nativeService;
	}

	/** <app files>/www, no trailing separator; made when missing. */
	public String getWebRootDirPath() {
		return appDir("www");
	}

	/** <app files>/temp, no trailing separator; made when missing. */
	public String getTempPath() {
		return appDir("temp");
	}

	private static String appDir(String name) {
		File dir = new File(ServiceSupportApplication.singleton().getFilesDir(), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
