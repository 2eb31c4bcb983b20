// Stand-in for the Umeng share SDK's WeChat content (com.umeng.socialize.media.WeiXinShareContent): keeps image, title and text.
package com.umeng.socialize.media;

public class WeiXinShareContent {
	private final UMImage image;
	private String title;
	private String shareContent;

	public WeiXinShareContent(UMImage image) {
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
}
