/*
 * Two static helpers: null or whitespace-only strings count as empty, and the connection check
 * delegates to MobileState.checkNetworking.
 */
package com.talretec.uplus.util;

import android.content.Context;

/**
 * 极光推送用到的小工具
 */
public class JPushUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	//网络是否连通
	public static boolean isConnected(Context context) {
		return MobileState.checkNetworking(context);
	}
}
