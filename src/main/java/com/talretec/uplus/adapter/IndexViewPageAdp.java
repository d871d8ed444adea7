/*
 * Pages a ViewPager through a fixed list of prebuilt views. instantiateItem adds the view at a
 * position to the container and returns that same view as the page key, which isViewFromObject
 * matches by identity and destroyItem later removes.
 */
package com.talretec.uplus.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 首页底部4个tab对应的页面
 */
public class IndexViewPageAdp extends PagerAdapter {

	private List<View> views;

	public IndexViewPageAdp(List<View> _views) {
		this.views = _views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
