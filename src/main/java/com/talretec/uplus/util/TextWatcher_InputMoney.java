/*
 * afterTextChanged applies at most one correction per call. Each edit to the Editable calls back
 * here again, so the rules repeat until none applies.
 */
package com.talretec.uplus.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 金额输入：只留一个小数点，小数点后最多两位，以"."开头时补"0"，去掉整数部分多余的前导0
 */
public class TextWatcher_InputMoney implements TextWatcher {
	public TextWatcher_InputMoney(Context context, EditText editText) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	//每次只改一处，改动会再次回调这里，直到金额格式正确
	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		int dot = str.indexOf('.');
		// An extra dot is removed: "1.2.3" becomes "1.23".
		if (dot >= 0 && str.indexOf('.', dot + 1) > 0) {
			int dot2 = str.indexOf('.', dot + 1);
			s.delete(dot2, dot2 + 1);
		} else if (dot >= 0 && str.length() - dot - 1 > 2) {
			// Digits beyond two decimals are cut: "1.234" becomes "1.23".
			s.delete(dot + 3, s.length());
		} else if (dot == 0) {
			// A leading dot gets a zero: ".5" becomes "0.5".
			s.insert(0, "0");
		} else if (str.length() > 1 && str.charAt(0) == '0' && str.charAt(1) != '.') {
			s.delete(0, 1);
		}
	}
}
