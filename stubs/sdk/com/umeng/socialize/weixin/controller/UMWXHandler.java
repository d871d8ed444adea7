// Stand-in (outside SDK): stands for Umeng Social SDK's UMWXHandler, which adds WeChat friends, or WeChat moments
// after setToCircle(true), to the share panel.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
	private boolean toCircle;

	public UMWXHandler(Context context, String appId, String appSecret) {
		// The context argument is dropped here, unlike Umeng's handler, which uses it to reach the
		// WeChat app.
		super(appId, appSecret);
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	@Override
	protected SHARE_MEDIA getPlatform() {
		return toCircle ? SHARE_MEDIA.WEIXIN_CIRCLE : SHARE_MEDIA.WEIXIN;
	}
}
