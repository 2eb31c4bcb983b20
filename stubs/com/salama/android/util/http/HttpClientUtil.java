// Stand-in for the Salama framework's HttpClientUtil (com.salama.android.util.http): static GET,
// download to a file and multipart POST (done by the data service's WebService), and resolveUrl,
// which sends every http(s) URL to the origin of the system property ws.server when it is set.
package com.salama.android.util.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import com.salama.android.dataservice.WebService;

public class HttpClientUtil {

	private static final String WS_SERVER_PROPERTY = "ws.server";

	private static final WebService _webService = new WebService();

	/** With ws.server set (e.g. http://127.0.0.1:18080), an http(s) URL keeps its path and query on that origin. */
	public static String resolveUrl(String url) {
		String server = System.getProperty(WS_SERVER_PROPERTY);
		if (server == null || server.length() == 0 || url == null) {
			return url;
		}
		int schemeEnd = url.indexOf("://");
		String scheme = schemeEnd < 0 ? "" : url.substring(0, schemeEnd).toLowerCase();
		if (!scheme.equals("http") && !scheme.equals("https")) {
			return url;
		}
		int pathStart = schemeEnd + 3;
		while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
			pathStart++;
		}
		while (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		String rest = url.substring(pathStart);
		return server + (rest.startsWith("/") || rest.length() == 0 ? rest : "/" + rest);
	}

	public static String doGet(String url, List<String> paramNames, List<String> paramValues) throws IOException {
		return _webService.doGet(url, paramNames, paramValues);
	}

	/** Downloads the (already encoded) url into savePath; true on success. */
	public static boolean doGetMethodDownloadWithEncodedUrl(String url, String savePath) throws IOException {
		return _webService.doDownloadToSave(url, null, null, savePath);
	}

	/** Multipart POST of the names/values and files; the response body. */
	public static String doPost(String url, List<String> paramNames, List<String> paramValues,
			List<MultiPartFile> files) throws IOException {
		List<String> fileParamNames = new ArrayList<String>();
		List<String> filePaths = new ArrayList<String>();
		for (int i = 0; files != null && i < files.size(); i++) {
			fileParamNames.add(files.get(i).getName());
			filePaths.add(files.get(i).getFile().getPath());
		}
		return _webService.doUpload(url, paramNames, paramValues, fileParamNames, filePaths);
	}
}
