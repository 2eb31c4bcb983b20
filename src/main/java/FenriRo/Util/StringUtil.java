package FenriRo.Util;

public class StringUtil {

	/**
	 * Index of the first char from offset that is one of chars, or -1.
	 */
	public static int IndexOfAny(String value, char[] chars, int offset) {
		if (value == null || value.length() == 0) {
			return -1;
		}
		// A negative offset makes charAt throw. An offset past the end returns -1.
		for (int i = offset; i < value.length(); i++) {
			char c = value.charAt(i);
			boolean find = false;
			for (int j = 0; j < chars.length; j++) {
				if (chars[j] == c) {
					find = true;
					break;
				}
			}
			if (find) {
				return i;
			}
		}
		return -1;
	}

}
