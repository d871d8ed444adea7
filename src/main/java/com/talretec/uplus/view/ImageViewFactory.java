/*
 * Builds stretched ImageViews for banner pages, either from a bundled drawable or from a URL
 * passed to the shared ImageLoader.
 */
package com.talretec.uplus.view;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 为 banner 生成 ImageView
 */
public class ImageViewFactory {

	/** 本地图片资源（不依赖 ImageLoader，引导页在它初始化前使用） */
	public static ImageView getImageViewDrawabelSource(Context context, int resId) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setImageResource(resId);
		return imageView;
	}

	/** 网络图片，ImageLoader 已初始化时由它加载 */
	public static ImageView getImageView(Context context, String url) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// When the loader is not yet initialised, no load starts and the caller gets a blank view
		// with the same scale type.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage(url, imageView);
		}
		return imageView;
	}
}
