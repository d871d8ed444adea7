// Stand-in (outside SDK): stands for Umeng Social SDK's QQShareContent, the share content for QQ.
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QQShareContent extends BaseShareContent {
	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.QQ;
	}
}
