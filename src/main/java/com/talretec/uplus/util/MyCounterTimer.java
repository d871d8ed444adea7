/*
 * Counts down 60 s in 1 s ticks on a Button: each tick disables it and shows the whole seconds
 * left, and onFinish restores the text captured at construction and enables it.
 */
package com.talretec.uplus.util;

import android.os.CountDownTimer;
import android.widget.Button;

/**
 * 获取验证码按钮的倒计时：60秒内按钮不可点并显示剩余秒数，结束后恢复原文字
 */
public class MyCounterTimer extends CountDownTimer {
	private static final long TOTAL = 60 * 1000;
	private static final long INTERVAL = 1000;
	private Button button;
	private CharSequence text;	//按钮原来的文字

	public MyCounterTimer(Button button) {
		super(TOTAL, INTERVAL);
		this.button = button;
		// The text is captured once here, so any text set on the button after construction is
		// replaced on finish.
		this.text = button.getText();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		button.setEnabled(false);
		// Integer division rounds down: 59,400 ms left shows 59.
		button.setText(millisUntilFinished / 1000 + "秒后重新获取");
	}

	@Override
	public void onFinish() {
		button.setText(text);
		button.setEnabled(true);
	}
}
