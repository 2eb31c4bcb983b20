// Stand-in for the Salama framework's ResourceDownloadHandler (com.salama.android.dataservice): the
// interface the app implements to fetch a resource by id into a file.
package com.salama.android.dataservice;

public interface ResourceDownloadHandler {
	boolean downloadByResId(String resId, String dstFilePath);
}
