/*
 * loadDrawable checks an in-memory map from URL to soft reference under a lock. On a miss it
 * starts a new thread that fetches the image with loadImageFromUrl, caches it if it is non-null,
 * and posts the callback to the main looper. display wraps this for an ImageView and uses the
 * view's tag to drop results for a URL the view no longer shows.
 */
package com.talretec.uplus.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载网络图片：已缓存的直接返回；否则后台下载，下载完在主线程回调（失败时回调null）
 */
public class AsyncImageLoader {
	/**
	 * Soft references let the garbage collector reclaim images under memory pressure; a cleared
	 * entry counts as a miss and is downloaded again. Download threads write this map, so every
	 * access synchronizes on it.
	 */
	private final Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final Handler handler = new Handler(Looper.getMainLooper());

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	/**
	 * @return 缓存中的图片，没有时返回null并开始下载
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		synchronized (imageCache) {
			SoftReference<Drawable> ref = imageCache.get(imageUrl);
			if (ref != null && ref.get() != null) {
				return ref.get();
			}
		}
		new Thread() {
			@Override
			public void run() {
				final Drawable drawable = loadImageFromUrl(imageUrl);
				// A failed load (null) is not cached, so the next request retries. Concurrent
				// requests for the same uncached URL each start their own download.
				if (drawable != null) {
					synchronized (imageCache) {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCallback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	/** 把网络图片显示到 iv 上（url 为空时不动）；iv 的 tag 记着最后要显示的 url，早到的旧图不会盖掉它 */
	public static void display(final ImageView iv, String url) {
		if (url == null || url.equals("")) {
			return;
		}
		iv.setTag(url);
		Drawable cacheImage = new AsyncImageLoader().loadDrawable(url, new ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// If display was called again on this view with another URL, the tag no longer
				// matches and this result is dropped. A recycled list row is one such case.
				if (imageDrawable != null && imageUrl.equals(iv.getTag())) {
					iv.setImageDrawable(imageDrawable);
				}
			}
		});
		if (cacheImage != null) {
			iv.setImageDrawable(cacheImage);
		}
	}

	private static Drawable loadImageFromUrl(String url) {
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			return Drawable.createFromStream(in, "src");
		} catch (Exception e) {
			LogUtil.e("AsyncImageLoader", url + " : " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
