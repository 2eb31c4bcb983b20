// Stand-in for the Salama framework's ServiceSupportUtil (com.salama.android.support): list helper.
package com.salama.android.support;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ServiceSupportUtil {

	public static List<String> newList(String... items) {
		return new ArrayList<String>(Arrays.asList(items));
	}
}
