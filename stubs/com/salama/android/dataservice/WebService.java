// Stand-in for the Salama framework's web service (com.salama.android.dataservice): HTTP GET, form
// POST, multipart upload and download to a file over HttpURLConnection. Every URL goes through
// HttpClientUtil.resolveUrl (the ws.server setting).
package com.salama.android.dataservice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

import com.salama.android.developer.natives.file.FileService;
import com.salama.android.util.http.HttpClientUtil;

public class WebService {

	private static final String CHARSET = "UTF-8";
	private static final int CONNECT_TIMEOUT_MS = 15000;
	private static final int READ_TIMEOUT_MS = 60000;

	/** GET url?names=values; the response body. */
	public String doGet(String url, List<String> paramNames, List<String> paramValues) throws IOException {
		HttpURLConnection conn = open(withQuery(url, paramNames, paramValues));
		return readBody(conn);
	}

	/** POST of the names/values as a form; the response body. */
	public String doPost(String url, List<String> paramNames, List<String> paramValues) throws IOException {
		HttpURLConnection conn = openPost(url, "application/x-www-form-urlencoded; charset=" + CHARSET);
		OutputStream out = conn.getOutputStream();
		try {
			write(out, encodeParams(paramNames, paramValues));
		} finally {
			out.close();
		}
		return readBody(conn);
	}

	/** Multipart POST of the names/values and of the files at filePaths under fileParamNames; the response body. */
	public String doUpload(String url, List<String> paramNames, List<String> paramValues,
			List<String> fileParamNames, List<String> filePaths) throws IOException {
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = openPost(url, "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		try {
			for (int i = 0; paramNames != null && i < paramNames.size(); i++) {
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + paramNames.get(i) + "\"\r\n"
						+ "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n");
				String value = paramValues.get(i);
				write(out, value == null ? "" : value);
				write(out, "\r\n");
			}
			for (int i = 0; fileParamNames != null && i < fileParamNames.size(); i++) {
				File file = new File(filePaths.get(i));
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileParamNames.get(i)
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
				InputStream in = new FileInputStream(file);
				try {
					FileService.copy(in, out);
				} finally {
					in.close();
				}
				write(out, "\r\n");
			}
			write(out, "--" + boundary + "--\r\n");
		} finally {
			out.close();
		}
		return readBody(conn);
	}

	/** GET url?names=values into savePath (parent directories made); false when the server answers an error. */
	public boolean doDownloadToSave(String url, List<String> paramNames, List<String> paramValues, String savePath) throws IOException {
		HttpURLConnection conn = open(withQuery(url, paramNames, paramValues));
		try {
			if (conn.getResponseCode() / 100 != 2) {
				return false;
			}
			File file = new File(savePath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			InputStream in = conn.getInputStream();
			try {
				FileService.writeTo(in, file);
			} catch (IOException e) {
				file.delete();
				throw e;
			} finally {
				in.close();
			}
			return true;
		} finally {
			conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(HttpClientUtil.resolveUrl(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT_MS);
		conn.setReadTimeout(READ_TIMEOUT_MS);
		return conn;
	}

	private static HttpURLConnection openPost(String url, String contentType) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", contentType);
		return conn;
	}

	private static String withQuery(String url, List<String> paramNames, List<String> paramValues) throws IOException {
		if (paramNames == null || paramNames.isEmpty()) {
			return url;
		}
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + encodeParams(paramNames, paramValues);
	}

	private static String encodeParams(List<String> paramNames, List<String> paramValues) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; paramNames != null && i < paramNames.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			String value = paramValues.get(i);
			sb.append(URLEncoder.encode(paramNames.get(i), CHARSET)).append('=')
					.append(URLEncoder.encode(value == null ? "" : value, CHARSET));
		}
		return sb.toString();
	}

	private static String readBody(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code + " from " + conn.getURL());
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				FileService.copy(in, body);
				return body.toString(CHARSET);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static void write(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(CHARSET));
	}
}
