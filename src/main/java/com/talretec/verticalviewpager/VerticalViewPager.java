/*
 * Makes a ViewPager page vertically. Touches are remapped so vertical drags look horizontal to
 * ViewPager, and each page is shifted back horizontally and down vertically by its position.
 */
package com.talretec.verticalviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 上下翻页的 ViewPager：触摸的 x、y 互换后交给 ViewPager，页面由 PageTransformer 摆到竖直方向
 */
public class VerticalViewPager extends ViewPager {

	public VerticalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPageTransformer(true, new VerticalPageTransformer());
		setOverScrollMode(OVER_SCROLL_NEVER);
	}

	private static class VerticalPageTransformer implements ViewPager.PageTransformer {
		@Override
		public void transformPage(View view, float position) {
			// 抵消横向位移，按位置竖直排开
			view.setTranslationX(view.getWidth() * -position);
			// Example: a page at position 1 is shifted left by its width, cancelling the pager's
			// horizontal offset, and down by one height.
			view.setTranslationY(view.getHeight() * position);
		}
	}

	/** 把触摸点的 x、y 按宽高比例互换 */
	private MotionEvent swapXY(MotionEvent ev) {
		float width = getWidth();
		float height = getHeight();
		// Example: in a 400x800 view, a touch at (100, 400) becomes (200, 200); the vertical
		// fraction becomes the horizontal one and the reverse.
		float newX = ev.getY() / height * width;
		float newY = ev.getX() / width * height;
		ev.setLocation(newX, newY);
		return ev;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
		// Applying the mapping twice gives back the original point, so the event reaches child
		// views with its real coordinates.
		swapXY(ev);
		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return super.onTouchEvent(swapXY(ev));
	}
}
