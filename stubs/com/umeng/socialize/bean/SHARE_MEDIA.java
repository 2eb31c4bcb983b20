// Stand-in for the Umeng share SDK's platform list (com.umeng.socialize.bean.SHARE_MEDIA).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, SINA, SMS, EMAIL, QQ, QZONE, TENCENT, DOUBAN, FACEBOOK, GENERIC,
	GOOGLEPLUS, INSTAGRAM, LAIWANG, LAIWANG_DYNAMIC, RENREN, TWITTER, YIXIN, YIXIN_CIRCLE
}
