/*
 * Hosts a banner ViewPager with indicator dots. In cycle mode, the views given to setData already
 * carry a copy of the last image in front and a copy of the first at the end. The page callbacks
 * map those copies to the real page and, once scrolling stops, jump there without animation. A
 * runnable on the handler moves one page forward each interval while auto running is on, skipping
 * ticks during or just after a drag. onCreateView must run before setIndicatorGravity,
 * setAutoRunning, hide or setData, which use the views and handler it creates.
 */
package com.talrinor.cyclebanner.view;

import android.app.Fragment;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrinor.cyclebanner.R;
import com.talrinor.cyclebanner.adapter.CycleBannerItemListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片轮播 banner（布局中的 fragment）。
 * 循环时调用方传入的图片首尾各多一张：[最后一张, 第 1 张 … 最后一张, 第 1 张]，停在首尾多出的那张时
 * 无动画地跳到对应的真实页。点击和选中回调给出的是 ViewPager 的原始下标（含首尾多出的那两张），
 * 调用方用同样补齐的数据列表取值。
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	/** 自动轮播间隔 */
	private static final int WHEEL_TIME = 5000;

	private View contentView;
	private BaseViewPager viewPager;
	private LinearLayout indicatorLayout;
	/**
	 * One dot per real image; the padded copies get none.
	 */
	private ImageView[] indicators = new ImageView[0];
	private List<ImageView> imageViews = new ArrayList<ImageView>();
	private CycleViewPagerHandler handler;
	private CycleBannerItemListener mImageCycleViewListener;

	private boolean isCycle = false;
	private boolean isWheel = false;
	/**
	 * isScrolling is true from the start of a drag until the pager is idle again; releaseTime is
	 * the uptime in milliseconds when it last went idle.
	 */
	private boolean isScrolling = false;
	private long releaseTime = 0;
	/**
	 * Pager index the banner should rest on; after a copy is selected, it holds the matching real
	 * index that the idle callback jumps to.
	 */
	private int currentPosition = 0;
	private int pointOffRes = R.drawable.icon_point;
	private int pointOnRes = R.drawable.icon_point_pre;

	private final Runnable wheelRunnable = new Runnable() {
		@Override
		public void run() {
			if (getActivity() == null || !isWheel) {
				return;
			}
			// Advances only in padded cycle mode, outside a drag, and after more than 4500 ms of
			// idle, so a tick just after a manual swipe is skipped; the runnable reposts itself on
			// every tick until removed.
			if (isPadded() && !isScrolling
					&& SystemClock.uptimeMillis() - releaseTime > WHEEL_TIME - 500) {
				// Landing on the end copy is allowed; when the pager goes idle it jumps to the
				// first real page.
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
			}
			handler.postDelayed(this, WHEEL_TIME);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.view_cycle_viewpager_content, container, false);
		viewPager = (BaseViewPager) contentView.findViewById(R.id.viewPager);
		indicatorLayout = (LinearLayout) contentView.findViewById(R.id.layout_viewpager_indicator);
		handler = new CycleViewPagerHandler(getActivity());
		return contentView;
	}

	@Override
	public void onDestroy() {
		// Removes pending ticks, so the runnable does not run after the fragment is destroyed.
		handler.removeCallbacks(wheelRunnable);
		super.onDestroy();
	}

	/** 是否循环（调用方已在首尾各补一张） */
	public void setCycle(boolean cycle) {
		isCycle = cycle;
	}

	/** 指示点的未选中、选中图片，在 setData 之前设置 */
	public void setIndicatorPointStyle(int offRes, int onRes) {
		pointOffRes = offRes;
		pointOnRes = onRes;
	}

	public void setIndicatorGravity(int gravity) {
		indicatorLayout.setGravity(gravity);
	}

	public void setOnCycleBannerItemListener(CycleBannerItemListener listener) {
		mImageCycleViewListener = listener;
	}

	/** 自动轮播（只在循环时翻页） */
	public void setAutoRunning(boolean autoRunning) {
		isWheel = autoRunning;
		// Clearing first keeps a single chain of ticks, however often this is called.
		handler.removeCallbacks(wheelRunnable);
		if (isWheel) {
			handler.postDelayed(wheelRunnable, WHEEL_TIME);
		}
	}

	/** 没有图片时隐藏 banner */
	public void hide() {
		contentView.setVisibility(View.GONE);
	}

	/**
	 * @param views 图片（循环时首尾已补齐）
	 * @param showPosition 先显示第几张真实图片
	 */
	public void setData(List<ImageView> views, int showPosition) {
		contentView.setVisibility(View.VISIBLE);
		imageViews.clear();
		imageViews.addAll(views);

		// Example: five real images padded to seven views give five dots.
		int count = isPadded() ? imageViews.size() - 2 : imageViews.size();
		indicatorLayout.removeAllViews();
		indicators = new ImageView[count];
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		for (int i = 0; i < count; i++) {
			View v = inflater.inflate(R.layout.view_cycle_viewpager_indicator, indicatorLayout, false);
			indicators[i] = (ImageView) v.findViewById(R.id.image_indicator);
			indicatorLayout.addView(v);
		}

		// Shifts past the leading copy: showPosition 0 becomes pager index 1.
		currentPosition = isPadded() ? showPosition + 1 : showPosition;
		viewPager.setAdapter(new ViewPagerAdapter());
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(currentPosition, false);
		setIndicator(currentPosition);
	}

	/** 循环且首尾已补齐 */
	private boolean isPadded() {
		// With two views or fewer, cycle mode counts as unpadded.
		return isCycle && imageViews.size() > 2;
	}

	/** 原始下标对应的指示点亮起 */
	private void setIndicator(int position) {
		// Turns a pager index into a dot index by dropping the leading copy.
		int selected = isPadded() ? position - 1 : position;
		for (int i = 0; i < indicators.length; i++) {
			indicators[i].setImageResource(i == selected ? pointOnRes : pointOffRes);
		}
	}

	@Override
	public void onPageSelected(int position) {
		int max = imageViews.size() - 1;
		currentPosition = position;
		if (isPadded()) {
			// Example with views [E, A, B, C, D, E, A], max 6: selecting 0 maps to 5, the real E,
			// and selecting 6 maps to 1, the real A.
			if (position == 0) {
				currentPosition = max - 1;
			} else if (position == max) {
				currentPosition = 1;
			}
		}
		setIndicator(currentPosition);
		if (mImageCycleViewListener != null) {
			// The listener gets the raw pager index and the view at it, copies included.
			mImageCycleViewListener.onImageSelected(imageViews.get(position), position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			isScrolling = true;
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			// Restarts the auto-run delay from this moment.
			releaseTime = SystemClock.uptimeMillis();
			// 停在首尾补齐的那张时跳到对应的真实页
			if (viewPager.getCurrentItem() != currentPosition) {
				viewPager.setCurrentItem(currentPosition, false);
			}
			isScrolling = false;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	private class ViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// The same ImageView objects are reused; each instantiate replaces the click listener,
			// which reports the raw pager index.
			final ImageView v = imageViews.get(position);
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (mImageCycleViewListener != null) {
						mImageCycleViewListener.onImageClick(v, position);
					}
				}
			});
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
