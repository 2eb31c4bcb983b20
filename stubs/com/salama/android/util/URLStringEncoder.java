// Stand-in for the Salama framework's URLStringEncoder (com.salama.android.util): encodes a whole
// string (such as a URL) for use as one query value.
package com.salama.android.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLStringEncoder {

	public static String encodeURLString(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
