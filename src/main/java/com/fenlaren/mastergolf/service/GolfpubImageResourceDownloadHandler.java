/*
 * Downloads a resource for the data service by appending resId to a fixed image host URL and
 * saving the response to dstFileName, returning the download call's result.
 */
package com.fenlaren.mastergolf.service;

import com.fenlaren.mastergolf.util.ObjCStringFormat;
import com.salama.android.dataservice.ResourceDownloadHandler;
import com.salama.android.util.SSLog;
import com.salama.android.util.http.HttpClientUtil;

public class GolfpubImageResourceDownloadHandler implements ResourceDownloadHandler{
	
	private static final String LOG_TAG = "GolfpubImageResourceDownloadHandler";
	
	@Override
	public boolean downloadByResId(String resId, String dstFileName) {
		// Stays false if the download call throws; the error is logged and not rethrown.
		boolean result = false;
		String url = ObjCStringFormat.stringWithFormat("http://app-images.oss.example/%@", resId);
		try{
			result = HttpClientUtil.doGetMethodDownloadWithEncodedUrl(
					url, dstFileName);
		}catch(Throwable e){
			SSLog.e(LOG_TAG, "downloadByResId()", e);
		}
		return result;
	}
}
