/*
 * Base for the app's screens. onCreate fills gapp and creates the loading dialog that subclasses
 * pass to their handlers and request threads. Subclasses must call super.onCreate before touching
 * either.
 */
package com.talretec.uplus;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.view.YsmsLoadingDig;

/**
 * 所有界面的基类
 */
public class BaseActivity extends Activity {
	protected static String TAG = "BaseActivity";
	protected GlobalApplication gapp;
	protected YsmsLoadingDig dig;
	protected TextView titleTV;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gapp = (GlobalApplication) getApplication();
		dig = new YsmsLoadingDig(this);
	}

	/** 设置标题栏文字，在setContentView之后调用 */
	public void initActivityTitle(String title) {
		// The layout must contain a titleTV view, and this must run after setContentView;
		// otherwise findViewById returns null and setText throws.
		titleTV = (TextView) findViewById(R.id.titleTV);
		titleTV.setText(title);
	}

	/** 未登录或登录过期时去登录 */
	public void gotoLogin() {
		ToastUtil.showShort(this, "未登录或账户过期,请登录");
		startActivity(new Intent(this, LoginActivity.class));
	}

	/** 标题栏返回按钮 */
	public void back(View view) {
		finish();
	}
}
