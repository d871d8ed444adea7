// Stand-in (outside SDK): stands for Umeng Social SDK's WXCallbackActivity, the screen WeChat opens to hand a
// share or sign-in result back. The share stand-in never goes through WeChat, so it has nothing to handle and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This stub finishes at once and never reads the intent, unlike Umeng's activity, which
		// first hands WeChat's reply to its handler.
		finish();
	}
}
