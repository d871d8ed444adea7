// Stand-in (outside SDK): stands for Umeng Social SDK's UMSocialService (share controller). setShareMedia keeps one
// content per platform; openShare stands for the share panel and the user's choice in it: the content of the first
// platform still in the panel (in the order the handlers were added) that has content is shared, kept, and success
// is reported with the toast "分享成功". A test reads what was shared with getSharedContent() (title, text, link,
// picture, platform); nothing leaves the machine.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {
	private final Map<SHARE_MEDIA, BaseShareContent> contents = new HashMap<SHARE_MEDIA, BaseShareContent>();
	private BaseShareContent shared;

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareMedia(BaseShareContent content) {
		contents.put(content.getTargetPlatform(), content);
	}

	public void openShare(Activity activity, boolean forceStaticShare) {
		for (SHARE_MEDIA platform : getConfig().getPlatforms()) {
			BaseShareContent content = contents.get(platform);
			if (content != null) {
				shared = content;
				Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show();
				return;
			}
		}
	}

	/** 最近一次分享出去的内容; 还没分享过为 null */
	public BaseShareContent getSharedContent() {
		return shared;
	}
}
