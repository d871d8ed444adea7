/*
 * Supplies order-tab fragments and their titles to a pager by index. The fragment and title lists
 * are parallel, so titles must have at least as many entries as fragments, or getPageTitle cannot
 * answer for the extra pages.
 */
package com.talretec.uplus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 我的订单各tab的fragment，标题显示在PagerTabStrip上
 */
public class OrderFragmentPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> fragments;
	private ArrayList<String> titles;

	public OrderFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> _fragments,
			ArrayList<String> _titles) {
		super(fm);
		this.fragments = _fragments;
		this.titles = _titles;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles.get(position);
	}
}
