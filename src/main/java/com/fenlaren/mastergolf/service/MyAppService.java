/*
 * Sets up the app at startup. initApp configures the web layer and logging, then opens one
 * DBDataUtil, creates each local table that does not exist yet, and closes it. After that it
 * installs the image download handler, registers this object and several other singletons by name
 * on the web controller's native service, records launch info through SaveMyAppInfoService, and
 * starts the sync timer. Any Throwable in initApp is logged and not rethrown, so a failure partway
 * through skips the remaining steps. The class is a lazily created singleton, and
 * getCurrentPackageVersion is a static helper that SaveMyAppInfoService reads.
 */
package com.fenlaren.mastergolf.service;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenlaren.mastergolf.R;
import com.fenlaren.mastergolf.data.DB.IapReceiptHistory;
import com.fenlaren.mastergolf.data.DB.LoginUser;
import com.fenlaren.mastergolf.data.DB.MyAppInfo;
import com.fenlaren.mastergolf.data.DB.UserAppShortcut;
import com.fenlaren.mastergolf.data.DB.UserCourseDownloadInfo;
import com.fenlaren.mastergolf.data.DB.UserInfo;
import com.fenlaren.mastergolf.data.Sync.SyncCard;
import com.fenlaren.mastergolf.data.Sync.SyncCardDetail;
import com.fenlaren.mastergolf.data.Sync.SyncCardModifyRecord;
import com.fenlaren.mastergolf.data.Sync.SyncCardModifyRecordDetail;
import com.fenlaren.mastergolf.data.Sync.SyncCompitionNotification;
import com.fenlaren.mastergolf.data.Sync.SyncCompitionRecord;
import com.fenlaren.mastergolf.data.Sync.SyncPolicy;
import com.fenlaren.mastergolf.data.Sync.SyncValidCompitionAppPointTaskRecord;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.datacore.SqliteUtilException;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportApplication;
import com.salama.android.util.SSLog;
import com.salama.android.webcore.WebController;
import com.salama.android.webcore.WebManager;
import com.salama.android.webviewutil.BaseWebViewController;

public class MyAppService {

	/**
	 * Created on the first singleton() call; the null check and assignment have no
	 * synchronization.
	 */
	static private MyAppService _singleton = null;

    /**
     * 端末token
     */
    private String _deviceToken = "";
    
    /**
     * Starts as an empty string, not null, until setDeviceToken is called.
     */
    public String getDeviceToken() {
		return _deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this._deviceToken = deviceToken;
	}

	/** Log Tag */
	private final static String LOG_TAG = "MyAppService";
	
	static public MyAppService singleton() {
		if (_singleton == null) {
			_singleton = new MyAppService();
		}
		return _singleton;
	}
	
	private MyAppService() {
	}
	
	/**
	 * 初期化処理
	 */
	public void initApp() {
		try {
			// MasterGolf用
			WebController.setDebugMode(false);
			// SalamaAppService has to be initialized here, before its data service and DB manager
			// are used below.
			SalamaAppService.singleton().initApp();
			SSLog.setSSLogLevel(3);
			BaseWebViewController.setDefaultFragmentPushAnimSlideIn(R.anim.slide_in_from_right);
			BaseWebViewController.setDefaultFragmentPushAnimSlideOut(R.anim.slide_out_to_left);
	    	
			// One DBDataUtil is shared by every createTable call. The tables must exist before
			// SaveMyAppInfoService.saveAppInfo reads and writes MyAppInfo later in this method.
			DBDataUtil dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
			try {
				// テーブル定義照会
		    	initAllTables(dbDataUtil);
		    	
			} catch (Exception ex) {				
				// Rethrown after the finally block closes the connection, so the outer catch logs
				// it and skips handler setup, service registration, the app info save and the
				// timer.
				throw ex;
			} finally {
				if (dbDataUtil != null) {
					dbDataUtil.close();
				}
			}
			
			// GolfpubImageResourceDownloadHandlerを設定する
			SalamaAppService.singleton().getDataService().setResourceDownloadHandler(
					new GolfpubImageResourceDownloadHandler());
			
			// registerService に nativeService を　添加
			WebManager.getWebController().getNativeService().registerService("myAppService", this);	
			
			// registerServiceを予約
			registerMyServices();
			
		    // 情報保存
			SaveMyAppInfoService.singleton().saveAppInfo();

			// Startup Timer Task
			SyncDataService.singleton().startTimerTask();
			
		} catch (Throwable tr) {
			// Only logged, so callers of initApp get no signal that setup stopped early.
			SSLog.e(LOG_TAG, "initApp()", tr);
		}
	}
	
	/**
	 * テーブル初期化
	 */
	public void initAllTables(DBDataUtil dbDataUtil) throws SqliteUtilException {

		// テーブル定義照会
    	createTable(LoginUser.class, "loginId" ,dbDataUtil);
    	createTable(UserInfo.class, "userId", dbDataUtil);
    	// A comma-separated key list forms a composite primary key, here userId plus shortcutId.
    	createTable(UserAppShortcut.class, "userId,shortcutId", dbDataUtil);
    	createTable(UserCourseDownloadInfo.class, "userId,courseId,osType", dbDataUtil);
    	createTable(IapReceiptHistory.class, "userId,receipt", dbDataUtil);
    	createTable(MyAppInfo.class, "appInfoId", dbDataUtil);
    	
    	createTable(SyncCompitionRecord.class, "recordId", dbDataUtil);
    	createTable(SyncPolicy.class, "policyId", dbDataUtil);
    	createTable(SyncCard.class, "cardId", dbDataUtil);
    	createTable(SyncCardDetail.class, "cardDetailId", dbDataUtil);
    	createTable(SyncCardModifyRecord.class, "recordId", dbDataUtil);
    	createTable(SyncCardModifyRecordDetail.class, "recordDetailId", dbDataUtil);
    	createTable(SyncCompitionNotification.class, "compitionId", dbDataUtil);
    	createTable(SyncValidCompitionAppPointTaskRecord.class, "userId,compitionId", dbDataUtil);
	}

	/** テーブルを作成.存在しない場合ばかり */
	public void  createTable(Class<?> tableCls, String primaryKeys, DBDataUtil dbDataUtil) throws SqliteUtilException {
		// The table name is the class's simple name, so UserInfo.class maps to a table named
		// UserInfo, and renaming a data class points to a different table.
		String tableName = tableCls.getSimpleName();
		// The existence check lets this run on every launch; an existing table is not changed by
		// this code, even if its class has gained fields.
		if (!dbDataUtil.isTableExists(tableName)) {
			dbDataUtil.createTable(tableCls, primaryKeys);
		}
	}

	/**
	 * 各Serviceを予約する
	 */
	public void registerMyServices() {
		// registerService に commonMsgService を　添加
		WebManager.getWebController().getNativeService().registerService(
				"commonMsgService", CommonMsgService.singleton());

		// registerService に commonOptionListService を　添加
		WebManager.getWebController().getNativeService().registerService(
				"commonOptionListService", CommonOptionListService.singleton());

		// registerService に geoLocationService を　添加
		WebManager.getWebController().getNativeService().registerService("geoLocationService", GeoLocationService.singleton());

		// registerService に loginService を　添加
		WebManager.getWebController().getNativeService().registerService("loginService", LoginService.singleton());
		
		// registerService に dataService を　添加
		WebManager.getWebController().getNativeService().registerService(
				"dataService", SalamaAppService.singleton().getDataService());
	}
	
    /**
     * 現在のプログラムのバージョンを取得する
     * @return プログラムのバージョン番号
     */
    public  static String getCurrentPackageVersion(){
    	// Stays null when the package name is not found, so callers receive null in that case.
    	String ret = null;
        try {
        	PackageInfo pkgInfo = ServiceSupportApplication.singleton().getPackageManager().getPackageInfo(
        			ServiceSupportApplication.singleton().getPackageName(), 0);
        	ret = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            SSLog.d("WebController","getCurrentPackageVersion()", e);
        }
        return ret;
    }
}
