package com.talretec.verticalviewpager;

/**
 * VerticalViewPager 的页面适配器，与 support 库的 PagerAdapter 用法相同
 */
public abstract class PagerAdapter extends android.support.v4.view.PagerAdapter {
}
