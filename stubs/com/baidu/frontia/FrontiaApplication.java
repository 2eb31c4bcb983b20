// Stand-in for the Baidu Frontia SDK (com.baidu.frontia.FrontiaApplication): its init does nothing here.
package com.baidu.frontia;

import android.content.Context;

public class FrontiaApplication {

	public static void initFrontiaApplication(Context context) {
	}
}
