// Stand-in (outside SDK): stands for Umeng Social SDK's SHARE_MEDIA, the share platforms (only those the app names).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA, TENCENT, RENREN, DOUBAN
}
