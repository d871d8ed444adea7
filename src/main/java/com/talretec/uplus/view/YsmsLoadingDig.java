/*
 * A dialog without a title bar, holding a loading layout whose message updateText can replace at
 * any time.
 */
package com.talretec.uplus.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.talretec.uplus.R;

/**
 * 请求时显示的加载对话框
 */
public class YsmsLoadingDig extends Dialog {
	private TextView textTV;

	public YsmsLoadingDig(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_loading);
		// Touches outside the dialog do not dismiss it; cancelling with back is left at the Dialog
		// default.
		setCanceledOnTouchOutside(false);
		textTV = (TextView) findViewById(R.id.tv_dialog_loading);
	}

	public void updateText(String text) {
		textTV.setText(text);
	}
}
