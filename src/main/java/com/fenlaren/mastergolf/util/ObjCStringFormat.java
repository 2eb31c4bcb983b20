package com.fenlaren.mastergolf.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * 实现iOS中NSString的stringWithFormat格式化，主要是模拟NSString中对于参数的替换机制
 */

public class ObjCStringFormat {
	/**
	 * 实现iOS中NSString的一些函数，主要用于替换iOS中的占位符。
	 * 
	 * 其中包括：%d, %i, %x, %X, %o, %D, %U, %O, %u, %f, %F, %e, %E, %g, %G, %c, %C,
	 * %s, %@, %S, %P, %a, %A, %%
	 */
	public static String stringWithFormat(String fmt, Object... args) {
		if (fmt != null) {
			StringWriter stringWriter = new StringWriter();
			PrintWriter printWriter = new PrintWriter(stringWriter);
			char c1, c2;
			int i = 0, j = 0;
			int placeholderLength;
			// The loop stops one character early so that charAt(i + 1) stays in range. The last
			// character is printed after the loop only if no placeholder consumed it.
			int searchMaxCount = fmt.length() - 1;
			while (i < searchMaxCount) {
				c1 = fmt.charAt(i);
				c2 = fmt.charAt(i + 1);
				if (c1 == '%') {
					if (c2 == '%') {
						printWriter.print(c1);
						i += 2;
						continue;
					} else if (c2 == '@') {
						// Every placeholder except %% consumes the next argument in order.
						printWriter.print(args[j]);
						i += 2;
					} else {
						int start = i;
						int end = searchSpecifier(fmt, start);
						placeholderLength = end - start + 1;
						// Conversions and length modifiers Java's Formatter lacks are mapped to its equivalents.
						String placeFormat = toJavaFormat(fmt.substring(start, end + 1));
						printWriter.printf(placeFormat, args[j]);
						i += placeholderLength;
					}
					++j;
				} else {
					printWriter.print(c1);
					i++;
				}
			}
			if (i == fmt.length() - 1) {
				printWriter.print(fmt.charAt(fmt.length() - 1));
			}
			return stringWriter.toString();
		}
		return null;
	}

	/**
	 * Maps one Objective-C placeholder to a placeholder that Java's Formatter accepts.
	 */
	private static String toJavaFormat(String placeholder) {
		int last = placeholder.length() - 1;
		String body = placeholder.substring(0, last).replaceAll("[hlqLzjt]", "");
		char conversion = placeholder.charAt(last);
		switch (conversion) {
		case 'i':
		case 'u':
		case 'D':
		case 'U':
			conversion = 'd';
			break;
		case 'O':
			conversion = 'o';
			break;
		case 'F':
			conversion = 'f';
			break;
		case 'P':
			conversion = 'h';
			break;
		default:
			break;
		}
		return body + conversion;
	}

	/**
	 * Returns the index of the first conversion letter at or after fromIndex, or -1 if there is
	 * none.
	 */
	private static int searchSpecifier(String format, int fromIndex) {
		for (int i = fromIndex; i < format.length(); i++) {
			char c = format.charAt(i);
			if (c == 'd' || c == 'D' || c == 'u' || c == 'U' || c == 'x' || c == 'X' || c == 'o' || c == 'O' || c == 'f' || c == 'F' || c == 'e'
					|| c == 'E' || c == 'g' || c == 'G' || c == 'c' || c == 'C' || c == 's' || c == 'S' || c == 'P' || c == 'a' || c == 'A'
					|| c == 'i')
				return i;
		}
		return -1;
	}
}
