// Stand-in for the Umeng share SDK's WeChat handler (com.umeng.socialize.controller.UMWXHandler):
// takes what the app sets; there is no WeChat here.
package com.umeng.socialize.controller;

public class UMWXHandler {

	UMWXHandler() {
	}

	public void setWXTitle(String title) {
	}

	public void setCircleTitle(String title) {
	}

	public void showCompressToast(boolean show) {
	}
}
