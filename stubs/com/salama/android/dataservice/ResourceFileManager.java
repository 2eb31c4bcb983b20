// Stand-in for the Salama framework's resource file manager (com.salama.android.dataservice): where a
// downloaded resource lives, <web root>/res/<resId>.
package com.salama.android.dataservice;

import java.io.File;

import com.salama.android.webcore.WebManager;

public class ResourceFileManager {

	public String getResourceFilePath(String resId) {
		return WebManager.getWebController().getWebRootDirPath() + File.separator + "res" + File.separator + resId;
	}
}
