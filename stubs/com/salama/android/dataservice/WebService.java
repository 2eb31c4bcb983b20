// Stand-in for the Salama framework's web service (com.salama.android.dataservice): HTTP GET, form
// POST, multipart upload and download to a file over HttpURLConnection. Every URL goes through
// HttpClientUtil.resolveUrl (the ws.server setting).
package com.salama.android.dataservice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.UUID;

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
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + CHARSET);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(encodeParams(paramNames, paramValues).getBytes(CHARSET));
		} finally {
			out.close();
		}
		return readBody(conn);
	}

	/** Multipart POST of the names/values and of the files at filePaths under fileParamNames; the response body. */
	public String doUpload(String url, List<String> paramNames, List<String> paramValues,
			List<String> fileParamNames, List<String> filePaths) throws IOException {
		String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
		HttpURLConnection conn = open(url);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		try {
			for (int i = 0; paramNames != null && i < paramNames.size(); i++) {
				writeAscii(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + paramNames.get(i) + "\"\r\n"
						+ "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n");
				String value = paramValues.get(i);
				out.write((value == null ? "" : value).getBytes(CHARSET));
				writeAscii(out, "\r\n");
			}
			for (int i = 0; fileParamNames != null && i < fileParamNames.size(); i++) {
				File file = new File(filePaths.get(i));
				out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileParamNames.get(i)
						+ "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
				InputStream in = new FileInputStream(file);
				try {
					copy(in, out);
				} finally {
					in.close();
				}
				writeAscii(out, "\r\n");
			}
			writeAscii(out, "--" + boundary + "--\r\n");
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
				OutputStream out = new FileOutputStream(file);
				try {
					copy(in, out);
				} finally {
					out.close();
				}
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
				copy(in, body);
				return body.toString(CHARSET);
			} finally {
				in.close();
			}
		} finally {
			conn.disconnect();
		}
	}

	private static void writeAscii(OutputStream out, String s) throws IOException {
		out.write(s.getBytes(CHARSET));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
	}
}
