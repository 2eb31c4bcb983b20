/*
 * Keeps a rotating list of scoring-card ads for a city. downloadAdInfo makes sure a res directory
 * exists under the web root. Then, on the data service's query queue, it fetches an XML ad list
 * from a web service, deserializes it into the shared list, and starts a download for each picture
 * not yet on disk. getDispAdPictureId walks that list round-robin, returns the current ad's
 * picture id only when its file exists, and advances the index either way. The background task
 * replaces the list field while reads happen on the caller's thread.
 */
package com.fenlaren.mastergolf.service;

import FenriRo.XmlDeserializer;

import com.fenlaren.mastergolf.MyApplication;
import com.fenlaren.mastergolf.data.DB.Advertisement;
import com.salama.android.developer.SalamaAppService;
import com.salama.android.support.ServiceSupportUtil;
import com.salama.android.util.SSLog;
import com.salama.android.webcore.WebManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScoringCardAdManagerService {
	
	static private ScoringCardAdManagerService _singleton = null;

	private List<Advertisement> _adDataList;
	
	/**
	 * Next position in _adDataList. It wraps to 0 and is reset by setDefaultDispIndex.
	 */
	private int _adDispIndex;
	
	/** Log Tag */
	private final static String LOG_TAG = "ScoringCardAdManagerService";
	
	static public ScoringCardAdManagerService singleton() {
		if (_singleton == null) {
			_singleton = new ScoringCardAdManagerService();
		}
		return _singleton;
	}
	
	/**
	 * 都市名から広告情報を取得する
	 */
	public void downloadAdInfo(final String cityName) {
		
		final String adDirPath = WebManager.getWebController()
				.getWebRootDirPath()
				+ File.separator
				+ "res";
		File adDir = new File(adDirPath);
		if (!adDir.exists()) {
			adDir.mkdirs();
		}
		
		// The request and parsing run on the queue, so this method returns before the list is
		// updated.
		SalamaAppService.singleton().getDataService()
				.getQueueForQueryWebService().execute(new Runnable() {
					
					@Override
					public void run() {
						
						String returnXml = null;
						try {
							// Parameter names and values are passed as two lists paired by
							// position; the last value is the city name.
							returnXml = SalamaAppService
									.singleton()
									.getDataService()
									.getWebService()
									.doGet(
											"http://ws.service-host.example/golfWS/cloudDataService.do",
											ServiceSupportUtil
													.newList(new String[] {
															"serviceType",
															"serviceMethod",
															"adType",
															"cityName"}),
											ServiceSupportUtil
													.newList(new String[] {
															"com.being.golf.ws.service.AdPictureService",
															"searchAdPictureByCityName",
															"6",
															cityName}));
						} catch (Throwable tr) {
							SSLog.e(LOG_TAG, "downloadAdInfo()", tr);
						}
						
						try {
							
							// An empty or failed response clears the list, so getDispAdPictureId
							// returns "" until a later fetch succeeds.
							if (returnXml == null || returnXml.length() == 0) {
								_adDataList = null;
								return;
							}
							
							_adDataList = (List<Advertisement>) XmlDeserializer
									.stringToObject(returnXml,
											ArrayList.class, MyApplication
													.singleton());
							
							for(int i = 0; i< _adDataList.size(); i++){
								Advertisement adData = _adDataList.get(i);
								String adFilePath = adDirPath + File.separator
										+ adData.getPictureId();
								File adFile = new File(adFilePath);
								// A picture id whose canonical path resolves outside res, such as
								// one containing "../", is logged and skipped.
								if (!isFileInDir(new File(adDirPath), adFile)) {
									SSLog.e(LOG_TAG, "downloadAdInfo() invalid pictureId:" + adData.getPictureId());
									continue;
								}
								// Only missing files are downloaded; files already present are
								// reused.
								if (!adFile.exists()) {
									SalamaAppService.singleton()
											.getDataService()
											.getResourceDownloadHandler()
											.downloadByResId(
													adData.getPictureId(),
													adFilePath);
								}
							}
						} catch (Throwable tr) {
							SSLog.e(LOG_TAG, "downloadAdInfo()", tr);
						}
					}
				});
	}
	
	public void setDefaultDispIndex() {
		_adDispIndex = 0;
	}
	
	/**
	 * 表示する広告情報を取得する
	 */
	public String getDispAdPictureId() {
		String retPictureId = "";
		// A local copy, so a replacement of the field by the download task does not change the
		// list partway through this method.
		List<Advertisement> adDataList = _adDataList;
		if (adDataList == null || adDataList.size() == 0) {
			return retPictureId;
		}
		// The index can be past the end when a new list is shorter than the old one, so it
		// restarts at 0.
		if (_adDispIndex >= adDataList.size()) {
			_adDispIndex = 0;
		}
		Advertisement adData = adDataList.get(_adDispIndex);
		String adDirPath = WebManager.getWebController().getWebRootDirPath()
				+ File.separator + "res";
		String adFilePath = adDirPath + File.separator + adData.getPictureId();
		File adFile = new File(adFilePath);
		// Returns "" while the file is not downloaded yet but still advances. With 3 ads and index
		// 2, it returns ad 2's id, or "", and the index wraps to 0.
		if (isFileInDir(new File(adDirPath), adFile) && adFile.exists()) {
			retPictureId = adData.getPictureId();
		}
		_adDispIndex++;
		if (_adDispIndex >= adDataList.size()) {
			_adDispIndex = 0;
		}
		return retPictureId;
	}
	
	private static boolean isFileInDir(File dir, File file) {
		try {
			// The trailing separator keeps a sibling such as "res2" from matching the "res"
			// prefix.
			String dirPath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(dirPath);
		} catch (IOException e) {
			return false;
		}
	}
	
}
