/*
 * Builds one banner page per data item and a matching row of indicator dots for a ViewPager. Pages
 * are inflated once in the constructor and kept in mListViews. instantiateItem adds the stored
 * page for a position to the container, and destroyItem removes it, so the page view itself is the
 * key that isViewFromObject compares. The dots are appended to the given root, which must be a
 * LinearLayout, and each starts with the off drawable.
 */
package com.talretec.uplus.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talretec.uplus.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 左右滑动提示切换图片
 * 
 * 
 */
public class BannerViewPagerAdapter extends PagerAdapter {
	private List<View> mListViews;
	private List<Object> dataList;
	private View pointRoot;

	public BannerViewPagerAdapter(Context mCnt, View _pointRoot,
			List<Object> _dataList) {
		this.dataList = _dataList;
		// dataList only sets how many pages and dots are made; its items are not read here.
		mListViews = new ArrayList<View>(dataList.size());
		LayoutInflater inflater = LayoutInflater.from(mCnt);
		for (int i = 0; i < dataList.size(); i++) {
			View tab = inflater.inflate(R.layout.item_viewpager_banner, null);
			mListViews.add(tab);
		}
		pointRoot = _pointRoot;
		LinearLayout.LayoutParams pointLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		pointLayoutParams.leftMargin = 10;
		// One dot per item, each 10 pixels from its left neighbour, added in page order so dot i
		// matches page i.
		for (int i = 0; i < dataList.size(); i++) {
			// 导航点
			ImageView pointView = new ImageView(mCnt);
			pointView.setBackgroundResource(R.drawable.p_off);

			((LinearLayout) pointRoot).addView(pointView, pointLayoutParams);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(mListViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mListViews.get(position);
		ImageView imageView = (ImageView) view
				.findViewById(R.id.bannerImageView);
		container.addView(view, 0);
		return mListViews.get(position);
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		// An identity check is enough because instantiateItem returns the page view itself as the
		// key.
		return arg0 == arg1;
	}
}
