// Stand-in for the Salama framework's SalamaAppService (com.salama.android.developer): the app-wide
// facade of the data service, the text table (assets www/text.properties) and the writable web root
// that initApp fills from assets www/.
package com.salama.android.developer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.UUID;

import android.content.res.AssetManager;

import com.salama.android.dataservice.DataService;
import com.salama.android.dataservice.WebService;
import com.salama.android.developer.natives.file.FileService;
import com.salama.android.support.ServiceSupportApplication;
import com.salama.android.util.SSLog;
import com.salama.android.webcore.WebManager;

public class SalamaAppService {

	private static final String LOG_TAG = "SalamaAppService";
	private static final String WEB_ASSETS_DIR = "www";
	private static final String TEXT_TABLE = "text.properties";

	private static final SalamaAppService _singleton = new SalamaAppService();

	private final DataService _dataService = new DataService();
	private volatile Properties _textTable = null;

	public static SalamaAppService singleton() {
		return _singleton;
	}

	private SalamaAppService() {
	}

	/** Copies assets www/ over the web root and reloads the text table; may be called again. */
	public synchronized void initApp() {
		AssetManager assets = ServiceSupportApplication.singleton().getAssets();
		try {
			copyAssetDir(assets, WEB_ASSETS_DIR, new File(WebManager.getWebController().getWebRootDirPath()));
		} catch (IOException e) {
			SSLog.e(LOG_TAG, "initApp()", e);
		}
		_textTable = loadTextTable();
	}

	private static void copyAssetDir(AssetManager assets, String assetPath, File dstDir) throws IOException {
		dstDir.mkdirs();
		String[] names = assets.list(assetPath);
		if (names == null) {
			return;
		}
		for (String name : names) {
			String childPath = assetPath + "/" + name;
			File dst = new File(dstDir, name);
			String[] children = assets.list(childPath);
			if (children != null && children.length > 0) {
				copyAssetDir(assets, childPath, dst);
				continue;
			}
			InputStream in;
			try {
				in = assets.open(childPath);
			} catch (IOException emptyDir) {
				dst.mkdirs();
				continue;
			}
			try {
				// Robolectric lists a subfolder's files as "club/x.png": their folder is made here.
				dst.getParentFile().mkdirs();
				FileService.writeTo(in, dst);
			} finally {
				in.close();
			}
		}
	}

	private static Properties loadTextTable() {
		Properties table = new Properties();
		ServiceSupportApplication app = ServiceSupportApplication.singleton();
		if (app == null) {
			return table;
		}
		try {
			InputStream in = app.getAssets().open(WEB_ASSETS_DIR + "/" + TEXT_TABLE);
			try {
				table.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			SSLog.i(LOG_TAG, "no text table " + WEB_ASSETS_DIR + "/" + TEXT_TABLE);
		}
		return table;
	}

	/** The text of key from the text table; the key itself when the table has none. */
	public String getTextByKey(String key) {
		Properties table = _textTable;
		if (table == null) {
			table = loadTextTable();
			if (ServiceSupportApplication.singleton() != null) {
				_textTable = table;
			}
		}
		return table.getProperty(key, key);
	}

	public String getUDID() {
		return SalamaApplication.getUDID();
	}

	public String generateNewDataId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public DataService getDataService() {
		return _dataService;
	}

	public WebService getWebService() {
		return _dataService.getWebService();
	}
}
