// Stand-in for the Umeng share SDK's WeChat Moments content (com.umeng.socialize.media.CircleShareContent): takes image, title and
// text; nothing is shared here.
package com.umeng.socialize.media;

public class CircleShareContent {

	public CircleShareContent(UMImage image) {
	}

	public void setTitle(String title) {
	}

	public void setShareContent(String shareContent) {
	}
}
