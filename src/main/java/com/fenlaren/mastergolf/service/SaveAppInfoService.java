/*
 * Keeps one MyAppInfo row, keyed by appInfoId 0, that holds the installed version, the start count
 * for that version, the last start time and ten extra fields. saveAppInfo reads the row,
 * increments or resets the count, carries the extras over and writes the row back by primary key.
 * updateLocationCityInfoToExtra1And2 rewrites only the first two extras. Each method opens its own
 * DBDataUtil and closes it in a finally block. Errors are logged, not thrown, except in the
 * private loader, whose exceptions saveAppInfo catches.
 */
package com.fenlaren.mastergolf.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.fenlaren.mastergolf.data.DB.MyAppInfo;
import com.salama.android.datacore.DBDataUtil;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.util.SSLog;

public class SaveAppInfoService {
		
		static private SaveAppInfoService _singleton = null;
		
		/** Log Tag */
		private final static String LOG_TAG = "SaveAppInfoService";
		
		static public SaveAppInfoService singleton() {
			if (_singleton == null) {
				_singleton = new SaveAppInfoService();
			}
			return _singleton;
		}
		

	    /**
	     * insert or update app info
	     */
	    public void saveAppInfo(Context context){

	    	
	    	// context must be non-null; its package manager supplies the versionName read below.
	    	PackageManager pm = context.getPackageManager();
	    	DBDataUtil dbDataUtil = null;
	    	
	        try {
	            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
	            String version = pi.versionName;
	            
	            MyAppInfo appInfoData = new MyAppInfo();
	            // If the lookup throws, nothing is written and the stored row is kept.
	            MyAppInfo tmpData  = loadAppInfo();
	            
	        	// The fixed id 0 makes insertOrUpdateDataByPK replace the same row on each save
	        	// instead of adding a new one.
	        	appInfoData.setAppInfoId(0);
	    		// Overwritten on every save, so it holds only the most recent start.
	    		appInfoData.setStartTime(System.currentTimeMillis());
	            
	            if(tmpData != null){
	            	// Same version: the count goes up, so a stored 4 becomes 5. A different
	            	// version restarts the count at 1.
	            	if (version.equals(tmpData.getVersion())) {
	            		appInfoData.setVersion(version);
	            		appInfoData.setStartCount((tmpData.getStartCount()+1));
	            	}else{
	            		appInfoData.setVersion(version);
	            		appInfoData.setStartCount(1);
	            	}
	            	// The extras are copied so a save keeps stored city data and other extras
	            	// instead of blanking them.
	            	appInfoData.setExtra1(tmpData.getExtra1());
	            	appInfoData.setExtra2(tmpData.getExtra2());
	            	appInfoData.setExtra3(tmpData.getExtra3());
	            	appInfoData.setExtra4(tmpData.getExtra4());
	            	appInfoData.setExtra5(tmpData.getExtra5());
	            	appInfoData.setExtra6(tmpData.getExtra6());
	            	appInfoData.setExtra7(tmpData.getExtra7());
	            	appInfoData.setExtra8(tmpData.getExtra8());
	            	appInfoData.setExtra9(tmpData.getExtra9());
	            	appInfoData.setExtra10(tmpData.getExtra10());
	        	
		        	// Opened only after loading, so loadAppInfo's own connection is already closed
		        	// by now.
		        	dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
	            }else{
	           		appInfoData.setVersion(version);
            		appInfoData.setStartCount(1);
            		
            		MyAppInfo appInfo = new MyAppInfo();
            		
            		dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
	            }
	        	// 読み込んだレコードを更新する
		    	dbDataUtil.insertOrUpdateDataByPK("MyAppInfo", appInfoData);
		    	
	        } catch (Throwable tr) {
	            SSLog.e(LOG_TAG, "saveAppInfo()", tr);
	        } finally {
	        	// dbDataUtil is still null if the failure came before a connection was opened, and
	        	// then there is nothing to close.
	        	if (dbDataUtil != null) {
	        		dbDataUtil.close();
	        	}
	        }
	    }

	    /**
	     * find app info
	     */
	    public MyAppInfo findAppInfo(){

	    	DBDataUtil dbDataUtil = null;
	    	// This object with id 0 is only the key probe. If the lookup throws, null is returned.
	    	MyAppInfo appInfoData = new MyAppInfo();
	    	MyAppInfo returnData = new MyAppInfo();
	    	appInfoData.setAppInfoId(0);
	    	
	        try {
	        		        	dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
		            			// The lookup result replaces the blank object created above.
		            			returnData =  (MyAppInfo)dbDataUtil.findDataByPK("MyAppInfo", appInfoData);
	        } catch (Throwable tr) {
	            SSLog.e(LOG_TAG, "findAppInfo()", tr);
	            returnData = null;
	        } finally {
	        	if (dbDataUtil != null) {
	        		dbDataUtil.close();
	        	}
	        }
	        return returnData;
	    }
	    
	    /**
	     * Does the same id-0 lookup as findAppInfo, but lets exceptions reach the caller.
	     */
	    private MyAppInfo loadAppInfo() throws Throwable {
	    	DBDataUtil dbDataUtil = null;
	    	MyAppInfo appInfoData = new MyAppInfo();
	    	appInfoData.setAppInfoId(0);
	    	try {
	    		dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
	    		return (MyAppInfo)dbDataUtil.findDataByPK("MyAppInfo", appInfoData);
	    	} finally {
	    		if (dbDataUtil != null) {
	    			dbDataUtil.close();
	    		}
	    	}
	    }

	    /**
	     * update location city info
	     */
	    public void updateLocationCityInfoToExtra1And2(
	    		String cityCd ,
	    		String cityName){

	    	DBDataUtil dbDataUtil = null;
	    
	    	// If findAppInfo returns null, nothing is written, so city data is stored only once a
	    	// row can be read.
	    	MyAppInfo tmpData  = findAppInfo();
	    	if(tmpData != null){
	    		tmpData.setExtra1(cityCd);	// 位置情報Extra1
	    		// Extra2 holds the city name, next to the city code in Extra1.
	    		tmpData.setExtra2(cityName);
	    	    try {
	    			dbDataUtil = SalamaAppService.singleton().getDataService().getDbManager().createNewDBDataUtil();
	    	    	dbDataUtil.insertOrUpdateDataByPK("MyAppInfo", tmpData);
	    	    	
	    	    } catch (Throwable tr) {
	    	    	SSLog.e(LOG_TAG, "updateLocationCityInfoToExtra1And2()", tr);
	    	    } finally {
	    	    	if (dbDataUtil != null) {
	    	    		dbDataUtil.close();
	    	    	}

	    	    }
	    	}
	    }
}
