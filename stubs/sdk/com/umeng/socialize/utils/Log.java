// Stand-in (outside SDK): stands for Umeng Social SDK's log helper: writes to android.util.Log only while LOG is true.
package com.umeng.socialize.utils;

public class Log {
	public static boolean LOG = false;

	public static void i(String tag, String msg) {
		if (LOG) {
			android.util.Log.i(tag, msg);
		}
	}
}
