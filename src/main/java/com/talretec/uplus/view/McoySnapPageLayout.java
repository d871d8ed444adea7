/*
 * Declares only the page contract: a root view and whether it rests at its top or bottom edge.
 */
package com.talretec.uplus.view;

import android.view.View;

/**
 * 上下两页切换的详情布局；这里只有页面接口
 */
public class McoySnapPageLayout {

	/** 一页：根 View，以及是否已滑到顶部/底部 */
	public interface McoySnapPage {
		View getRootView();

		boolean isAtTop();

		boolean isAtBottom();
	}
}
