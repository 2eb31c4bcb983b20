// Stand-in for the Umeng share SDK's WeChat handler (com.umeng.socialize.controller.UMWXHandler):
// keeps what the app sets; there is no WeChat here.
package com.umeng.socialize.controller;

public class UMWXHandler {
	private final String appId;
	private final String targetUrl;
	private final boolean circle;
	private String title;
	private boolean compressToast = true;

	UMWXHandler(String appId, String targetUrl, boolean circle) {
		this.appId = appId;
		this.targetUrl = targetUrl;
		this.circle = circle;
	}

	public void setWXTitle(String title) {
		this.title = title;
	}

	public void setCircleTitle(String title) {
		this.title = title;
	}

	public void showCompressToast(boolean show) {
		this.compressToast = show;
	}
}
