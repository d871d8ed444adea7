/*
 * Static reads of connectivity, telephony, package and build information. Lookup failures become
 * "" or false rather than exceptions.
 */
package com.talretec.uplus.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * 手机状态：网络、设备信息、应用版本
 */
public class MobileState {

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	//当前网络类型名，如WIFI、MOBILE；无网络时为""
	public static String getNetworkTypeName(Activity act) {
		NetworkInfo info = getActiveNetworkInfo(act);
		return info == null ? "" : info.getTypeName();
	}

	//是否有可用的网络连接
	@SuppressWarnings("deprecation")
	public static boolean checkNetworking(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// isConnected is checked as well, because an active network can still be connecting.
		return info != null && info.isConnected();
	}

	//设备号；无权限读取时为""
	@SuppressWarnings("deprecation")
	public static String getIMEI(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = tm == null ? null : tm.getDeviceId();
			return id == null ? "" : id;
		} catch (SecurityException e) {
			return "";
		}
	}

	//已安装应用的包名，未安装时为""
	public static String getPackageName(Context context, String packageName) {
		try {
			// When the package is installed this returns the same name that was passed in, so ""
			// means the package is not installed.
			return context.getPackageManager().getPackageInfo(packageName, 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getAppVersionName(Context context, String packageName) {
		try {
			String name = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
			// An app without a versionName gives null here, which is returned as "".
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getPhoneMODEL() {
		return Build.MODEL;
	}

	public static String getSDKVersionRelase() {
		return Build.VERSION.RELEASE;
	}

	@SuppressWarnings("deprecation")
	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service or no active network gives null, and callers treat null as having no
		// network.
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
