// Stand-in (outside SDK): stands for Umeng Social SDK's QZoneShareContent, the share content for QQ zone (QZone).
package com.umeng.socialize.media;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class QZoneShareContent extends BaseShareContent {
	@Override
	public SHARE_MEDIA getTargetPlatform() {
		return SHARE_MEDIA.QZONE;
	}
}
