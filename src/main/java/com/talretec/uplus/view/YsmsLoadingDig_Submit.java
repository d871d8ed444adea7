/*
 * A text-free circular loading dialog in its own style that ignores touches outside it.
 */
package com.talretec.uplus.view;

import android.app.Dialog;
import android.content.Context;

import com.talretec.uplus.R;

/**
 * 提交时的圆形加载对话框（无文字）
 */
public class YsmsLoadingDig_Submit extends Dialog {

	public YsmsLoadingDig_Submit(Context context) {
		super(context, R.style.dialog_submit);
		setContentView(R.layout.dialog_circle_loading);
		setCanceledOnTouchOutside(false);
	}
}
