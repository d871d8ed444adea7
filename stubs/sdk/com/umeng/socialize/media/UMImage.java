// Stand-in (outside SDK): stands for Umeng Social SDK's UMImage, the picture of a share: a drawable or a web url.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	private final int resId;
	private final String imageUrl;

	public UMImage(Context context, int resId) {
		this.resId = resId;
		this.imageUrl = null;
	}

	public UMImage(Context context, String imageUrl) {
		this.resId = 0;
		this.imageUrl = imageUrl;
	}

	/** 网络图片的地址; 本地图片为 null */
	public String getImageUrl() {
		return imageUrl;
	}
}
