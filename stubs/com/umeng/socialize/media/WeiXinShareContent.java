// Stand-in for the Umeng share SDK's WeChat content (com.umeng.socialize.media.WeiXinShareContent): takes image, title and
// text; nothing is shared here.
package com.umeng.socialize.media;

public class WeiXinShareContent {

	public WeiXinShareContent(UMImage image) {
	}

	public void setTitle(String title) {
	}

	public void setShareContent(String shareContent) {
	}
}
