/*
 * A ScrollView subclass with no added behaviour; its only constructor takes an AttributeSet, the
 * form used when inflating from XML.
 */
package com.talretec.uplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class McoyScrollView extends ScrollView {
	
	public McoyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
   
}
