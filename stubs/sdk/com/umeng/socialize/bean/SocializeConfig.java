// Stand-in (outside SDK): stands for Umeng Social SDK's SocializeConfig: the platforms the share panel offers,
// in the order they were added (each platform handler's addToSocialSDK adds its own).
package com.umeng.socialize.bean;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class SocializeConfig {
	private static final Set<SHARE_MEDIA> platforms = new LinkedHashSet<SHARE_MEDIA>();
	private static final SocializeConfig config = new SocializeConfig();

	private SocializeConfig() {
	}

	public static SocializeConfig getSocializeConfig() {
		return config;
	}

	public void addPlatform(SHARE_MEDIA platform) {
		platforms.add(platform);
	}

	public void removePlatform(SHARE_MEDIA... removed) {
		platforms.removeAll(Arrays.asList(removed));
	}

	public Set<SHARE_MEDIA> getPlatforms() {
		return platforms;
	}
}
