/*
 * Click listener that moves the ViewPager to the page index fixed at construction, for example
 * when a title text is tapped.
 */
package com.talretec.uplus.listener;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ViewPagerTitleTextClickListener implements View.OnClickListener {
	private int index = 0;
	private ViewPager viewPager;
	public ViewPagerTitleTextClickListener(int pos,ViewPager _vp) {
		this.index = pos;
		this.viewPager = _vp;
	}
	
	 
	
	@Override
	public void onClick(View v) {
		viewPager.setCurrentItem(index);
	}
	
	 
}
