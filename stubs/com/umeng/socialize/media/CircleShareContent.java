// Stand-in for the Umeng share SDK's WeChat Moments content (com.umeng.socialize.media.CircleShareContent): keeps image, title and text.
package com.umeng.socialize.media;

public class CircleShareContent {
	private final UMImage image;
	private String title;
	private String shareContent;

	public CircleShareContent(UMImage image) {
		this.image = image;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareContent(String shareContent) {
		this.shareContent = shareContent;
	}
}
