/*
 * Reacts only to the push SDK's notification-opened broadcast. It parses the extras JSON and
 * starts MainActivity with a "from" value plus order fields. Extras that fail to parse are treated
 * as an empty object.
 */
package com.talretec.uplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.util.LogUtil;

/**
 * 极光推送：用户点开通知后打开首页。
 * 通知附带的extras JSON中，"type"（1..6）决定首页的from（"MyReceiver"+type），
 * ocdid、reorder、payStatus、lessonStatus原样作为int传给首页（订单类通知用）
 */
public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "MyReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			return;
		}
		String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);
		LogUtil.i(TAG, "notification opened, extras=" + extras);
		JSONObject jo = null;
		try {
			jo = JSONObject.parseObject(extras);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// With missing or unparsable extras every field defaults to 0, so "from" becomes
		// "MyReceiver0" and all four ints are 0.
		if (jo == null) {
			jo = new JSONObject();
		}
		Intent it = new Intent(context, MainActivity.class);
		it.putExtra("from", "MyReceiver" + jo.getIntValue("type"));
		it.putExtra("ocdid", jo.getIntValue("ocdid"));
		it.putExtra("reorder", jo.getIntValue("reorder"));
		it.putExtra("payStatus", jo.getIntValue("payStatus"));
		it.putExtra("lessonStatus", jo.getIntValue("lessonStatus"));
		// NEW_TASK is required when starting an activity from a receiver's Context. CLEAR_TOP
		// clears any activities above an existing MainActivity in the task.
		it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(it);
	}
}
