/*
 * Keeps the four bottom navigation tabs in step with the home pager. On each page selection it
 * walks all four tabs, giving the selected one its pressed icon and text colour and the rest their
 * normal ones. The static arrays and navs are parallel by tab index.
 */
package com.talretec.uplus.listener;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretec.uplus.R;

/**
 * 首页翻页时高亮底部导航对应的tab(图标和文字颜色)
 */
public class IndexViewPageChangeListener implements ViewPager.OnPageChangeListener {

	/**
	 * Entry i of each array belongs to tab i, so all four arrays and navs must keep the same order
	 * and length.
	 */
	private static final int[] ICON_IDS = { R.id.icon0, R.id.icon1, R.id.icon2, R.id.icon3 };
	private static final int[] TEXT_IDS = { R.id.text0, R.id.text1, R.id.text2, R.id.text3 };
	private static final int[] ICON_NORMAL = { R.drawable.ic_index_tab0_normal,
			R.drawable.ic_index_tab1_normal, R.drawable.ic_index_tab2_normal,
			R.drawable.ic_index_tab3_normal };
	private static final int[] ICON_PRESSED = { R.drawable.ic_index_tab0_pressed,
			R.drawable.ic_index_tab1_pressed, R.drawable.ic_index_tab2_pressed,
			R.drawable.ic_index_tab3_pressed };

	private Context mCnt;
	private View[] navs;

	public IndexViewPageChangeListener(Context _cnt, LinearLayout navLL0,
			LinearLayout navLL1, RelativeLayout navLL2, RelativeLayout navLL3) {
		this.mCnt = _cnt;
		this.navs = new View[] { navLL0, navLL1, navLL2, navLL3 };
		// 翻页器从第0页开始
		onPageSelected(0);
	}

	@Override
	public void onPageSelected(int position) {
		int normalColor = mCnt.getResources().getColor(R.color.index_nav_menu_text_normal_color);
		int pressedColor = mCnt.getResources().getColor(R.color.index_nav_menu_text_pressed_color);
		// Every tab is repainted, not only the old and new ones, so the listener needs no memory
		// of the previous page. A position outside 0 to 3 leaves all tabs normal.
		for (int i = 0; i < navs.length; i++) {
			boolean selected = i == position;
			((ImageView) navs[i].findViewById(ICON_IDS[i]))
					.setImageResource(selected ? ICON_PRESSED[i] : ICON_NORMAL[i]);
			((TextView) navs[i].findViewById(TEXT_IDS[i]))
					.setTextColor(selected ? pressedColor : normalColor);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
