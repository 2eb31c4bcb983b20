/*
 * Small string helpers: joins a list with commas, extracts the first occurrence of a simple XML
 * element with or without its tags, and checks that a string holds only ASCII letters and digits.
 */
package com.fenlaren.mastergolf.util;

import java.util.List;

public class MyStringUtil {
	/**
	 * Joins without a trailing comma: [a, b] gives "a,b", and an empty list gives an empty string.
	 */
	public static String stringFromStringArray(List<String> strArray) {
		String returnStr = "";
		int i;
		for (i = 0; i < strArray.size(); i++) {
			if (i == 0) {
				returnStr = strArray.get(i);
			} else {
				returnStr = returnStr + "," + strArray.get(i);
			}

		}
		return returnStr;
	}

	/**
	 * Only the first opening tag and the first closing tag are located, and beginIndex is not
	 * used; a missing opening tag returns an empty string.
	 */
	public static String searchNodeInXml(String xml, String nodeName, int beginIndex) {

		String searchRange = xml.substring(0);
		String range0 = "<" + nodeName + ">";
		String range1 = "</" + nodeName + ">";
		int range0Inex = searchRange.indexOf(range0);
		int range1Inex = searchRange.indexOf(range1);
		if (range0Inex == -1) {
			return "";
		}
		return searchRange.substring(range0Inex, range1Inex + range1.length());
	}

	///返回节点内容，不含节点标签
	public static String searchNodeInXmlNoNode(String xml, String nodeName, int beginIndex) {
		String searchRange = xml.substring(0);
		String range0 = "<" + nodeName + ">";
		String range1 = "</" + nodeName + ">";
		int range0Inex = searchRange.indexOf(range0);
		int range1Inex = searchRange.indexOf(range1);

		return searchRange.substring(range0Inex + range0.length(), range1Inex);
	}

	
	///是否全部为字母和数字
	public static boolean isAllAlphabetAndNumber(String str) {
		// Only ASCII letters and digits count, so accented letters fail; an empty string returns
		// true.
		char chr;
		boolean isAll = true;

		for (int i = 0; i < str.length(); i++) {
			chr = str.charAt(i);
			if ((chr >= 'a' && chr <= 'z') || (chr >= 'A' && chr <= 'Z') || (chr >= '0' && chr <= '9')) {
				continue;
			} else {
				isAll = false;
				break;
			}
		}

		return isAll;
	}
}
