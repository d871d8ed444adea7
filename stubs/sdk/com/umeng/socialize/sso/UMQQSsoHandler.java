// Stand-in (outside SDK): stands for Umeng Social SDK's UMQQSsoHandler, which adds QQ to the share panel.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {
	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(appId, appKey);
	}

	@Override
	protected SHARE_MEDIA getPlatform() {
		return SHARE_MEDIA.QQ;
	}
}
