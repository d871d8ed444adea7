// Stand-in (outside SDK): stands for Umeng Social SDK's UMSsoHandler, the base of the platform handlers:
// addToSocialSDK puts the handler's platform into the share panel. The app keys are only kept (no sign-in here).
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	protected final String appId;
	protected final String appKey;

	protected UMSsoHandler(String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	protected abstract SHARE_MEDIA getPlatform();

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().addPlatform(getPlatform());
	}
}
