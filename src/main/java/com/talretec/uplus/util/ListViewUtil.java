/*
 * Measures every adapter item and sets the ListView's layout height to their sum plus dividers, so
 * a ListView inside a ScrollView shows all rows without its own scrolling. Call it again after the
 * adapter's data changes. The view must already have layout params.
 */
package com.talretec.uplus.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView嵌在ScrollView中时，按全部子项的高度设置ListView的高度
 */
public class ListViewUtil {

	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		// Before the first layout the width is 0, so items are measured with an unspecified width,
		// and wrapped text may measure shorter than it will draw.
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Dividers sit only between rows: 3 items of 40px with a 2px divider give 120 + 4 = 124. A
		// null or empty adapter sets the height to 0.
		params.height = totalHeight + (count > 1 ? listView.getDividerHeight() * (count - 1) : 0);
		listView.setLayoutParams(params);
	}
}
