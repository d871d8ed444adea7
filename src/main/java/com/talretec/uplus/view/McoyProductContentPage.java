/*
 * Wraps a page view and its ScrollView as a McoySnapPageLayout.McoySnapPage. It returns the root
 * view and reports whether the scroll view is at its top.
 */
package com.talretec.uplus.view;

import android.content.Context;
import android.view.View;
import android.widget.ScrollView;

public class McoyProductContentPage implements McoySnapPageLayout.McoySnapPage {
	private Context context;

	private View rootView = null;

	private ScrollView product_rl;

	public McoyProductContentPage(Context context, View _view,
			ScrollView product_rl) {
		this.context = context;
		this.rootView = _view;
		this.product_rl = product_rl;
	}

	@Override
	public View getRootView() {
		return rootView;
	}

	@Override
	public boolean isAtTop() {
		// Top means a vertical scroll offset of exactly 0; any positive offset returns false.
		int scrollY = product_rl.getScrollY();
		if (0 == scrollY) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isAtBottom() {
		// Reports false whatever the scroll position.
		return false;
	}
}
