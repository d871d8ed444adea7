/*
 * Html.ImageGetter that returns a UrlDrawable placeholder at once for each image source.
 * AsyncImageLoader fills the placeholder from its cache or, after a download, in a main-thread
 * callback. The TextView's text is then set again so the layout measures the new bounds. Each
 * instance owns one loader, so repeated sources through the same getter can hit its cache.
 */
package com.talretec.uplus.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

/**
 * Html中的图片异步加载：先返回空的占位图，图片下载后按屏幕密度放大（不超过TextView宽度）并刷新TextView
 */
public class ImgGetterAsyncLoader implements Html.ImageGetter {
	private Context mContext;
	private TextView mTextView;
	private AsyncImageLoader loader = new AsyncImageLoader();

	public ImgGetterAsyncLoader(Context context, TextView textView) {
		this.mContext = context;
		this.mTextView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		// A new Drawable has empty bounds, so the placeholder takes no space until setDrawable
		// sizes it.
		final UrlDrawable urlDrawable = new UrlDrawable();
		Drawable cached = loader.loadDrawable(source, new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null) {
					urlDrawable.setDrawable(imageDrawable);
					//重新设置文字，让TextView按图片的新尺寸排版
					mTextView.setText(mTextView.getText());
				}
			}
		});
		if (cached != null) {
			urlDrawable.setDrawable(cached);
		}
		return urlDrawable;
	}

	//占位图，图片下载后画出图片
	private class UrlDrawable extends Drawable {
		private Drawable drawable;

		/**
		 * The image is scaled by screen density and capped at the TextView's content width,
		 * keeping the aspect ratio. Example: 100x50 at density 2 gives 200x100; with 150px of
		 * content width, height becomes 100*150/200 = 75 and width 150. Before layout the width is
		 * 0, so no cap applies.
		 */
		void setDrawable(Drawable d) {
			float density = mContext.getResources().getDisplayMetrics().density;
			int width = (int) (d.getIntrinsicWidth() * density);
			int height = (int) (d.getIntrinsicHeight() * density);
			int maxWidth = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
			if (maxWidth > 0 && width > maxWidth) {
				height = height * maxWidth / width;
				width = maxWidth;
			}
			d.setBounds(0, 0, width, height);
			// The placeholder's own bounds are set as well, because the text layout sizes the
			// image from the drawable returned by getDrawable.
			setBounds(0, 0, width, height);
			drawable = d;
		}

		@Override
		public void draw(Canvas canvas) {
			if (drawable != null) {
				drawable.draw(canvas);
			}
		}

		@Override
		public void setAlpha(int alpha) {
		}

		@Override
		public void setColorFilter(ColorFilter colorFilter) {
		}

		@Override
		public int getOpacity() {
			// Translucent because the placeholder draws nothing until an image arrives.
			return PixelFormat.TRANSLUCENT;
		}
	}
}
