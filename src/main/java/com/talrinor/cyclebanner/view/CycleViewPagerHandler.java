/*
 * A Handler on the constructing thread's looper that only keeps the given Context.
 */
package com.talrinor.cyclebanner.view;

import android.content.Context;
import android.os.Handler;

public class CycleViewPagerHandler extends Handler{

	Context context;

	public CycleViewPagerHandler(Context context) {
		this.context = context;
	}
}
