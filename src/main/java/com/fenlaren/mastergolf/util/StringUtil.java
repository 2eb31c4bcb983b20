/*
 * Splits strings on delimiter characters and tests for blank strings.
 */
package com.fenlaren.mastergolf.util;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class StringUtil {
	public static String[] splitString(String strValue, String splitStr) {
		String returnValueArr[];
		StringTokenizer tokennizer;
		List<String> valueList;

		// Each character of splitStr is a separate delimiter and empty tokens are dropped, so
		// "a,,b" split on "," gives [a, b].
		tokennizer = new StringTokenizer(strValue, splitStr);
		valueList = new ArrayList<String>();

		while (tokennizer.hasMoreTokens()) {
			valueList.add(tokennizer.nextToken());
		}

		returnValueArr = new String[valueList.size()];
		valueList.toArray(returnValueArr);

		return returnValueArr;
	}

	/**
	 * A string of only whitespace counts as empty, since it is judged after trim.
	 */
	public static boolean isNullOrEmpty(String strValue) {
		if (strValue == null || strValue.trim().length() == 0) {
			return true;
		}

		return false;
	}
}
