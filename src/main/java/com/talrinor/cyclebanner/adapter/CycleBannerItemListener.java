/*
 * Callbacks for a banner image being clicked or selected, with its index.
 */
package com.talrinor.cyclebanner.adapter;

import android.view.View;

public interface CycleBannerItemListener {

	void onImageClick(View view, int index);
	
	void onImageSelected(View view, int selected);
	
}
