/*
 * A plain ViewPager subclass that adds nothing beyond the constructor used for layout inflation.
 */
package com.talrinor.cyclebanner.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 布局中使用的 ViewPager（banner 与首页页卡）
 */
public class BaseViewPager extends ViewPager {

	public BaseViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
