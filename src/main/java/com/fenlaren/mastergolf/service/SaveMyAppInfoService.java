/*
 * Maintains the same id-0 MyAppInfo row but passes SqliteUtilException up to callers instead of
 * logging it. MyAppService.initApp calls saveAppInfo at startup, after the tables are created.
 * Each read and write opens and closes its own DBDataUtil, so one save uses two separate
 * connections rather than one transaction.
 */
package com.fenlaren.mastergolf.service;

import com.fenlaren.mastergolf.data.DB.MyAppInfo;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.datacore.SqliteUtilException;
import com.salama.android.developer.SalamaAppService;

public class SaveMyAppInfoService {


	static private SaveMyAppInfoService _singleton = null;

	static public SaveMyAppInfoService singleton() {
		if (_singleton == null) {
			_singleton = new SaveMyAppInfoService();
		}
		return _singleton;
	}

	private SaveMyAppInfoService() {
	}

	/**
	 * 更新Localアプリ情報
	 * @throws SqliteUtilException 
	 */
	public void saveAppInfo() throws SqliteUtilException {
		
		// Comes from the package manager and is null when the package lookup fails.
		String version = MyAppService.getCurrentPackageVersion();
		MyAppInfo data = this.findAppInfo();
		if (data == null) {
			data = new MyAppInfo();
			data.setStartCount(1);
		} else if (version.equals(data.getVersion())) {
			data.setStartCount(data.getStartCount() + 1);
		} else {
			data.setStartCount(1);
		}
		// The current version is written in all three branches.
		data.setVersion(version);
		this.updateAppInfo(data);
	}

	/**
	 * 更新City情報
	 * 
	 * @throws SqliteUtilException
	 *             SQLite Exception
	 */
	public void updateLocationCityInfoToExtra1And2(String cityCd,
			String cityName) throws SqliteUtilException {
		MyAppInfo data = this.findAppInfo();
		// With no row found, nothing is stored.
		if (data != null) {
			data.setExtra1(cityCd); // 位置情報Extra1
			data.setExtra2(cityName);
			this.updateAppInfo(data);
		}
	}
	
	/**
	 * MyAppInfoの取得
	 */
	public MyAppInfo findAppInfo() throws SqliteUtilException {
		DBDataUtil dbDataUtil = null;
		MyAppInfo ret = null;
		try {
			dbDataUtil = SalamaAppService.singleton().getDataService()
					.getDbManager().createNewDBDataUtil();
			ret = new MyAppInfo();
            ret.setAppInfoId(0);
			// The id-0 probe object is replaced by the lookup result.
			ret = (MyAppInfo) dbDataUtil.findDataByPK("MyAppInfo", ret);
		} finally {
			if (dbDataUtil != null) {
				dbDataUtil.close();
			}
		}
		return ret;
	}
	
	/**
	 * MyAppInfoの更新
	 */
	private void updateAppInfo(MyAppInfo data) throws SqliteUtilException {
		DBDataUtil dbDataUtil = null;
		try {
			dbDataUtil = SalamaAppService.singleton().getDataService()
					.getDbManager().createNewDBDataUtil();
			dbDataUtil.insertOrUpdateDataByPK("MyAppInfo",
					data);
		} finally {
			if (dbDataUtil != null) {
				dbDataUtil.close();
			}
		}
	}
}
