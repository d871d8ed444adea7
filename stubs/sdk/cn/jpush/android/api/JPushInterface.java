// Stand-in (outside SDK): stands for JPush's JPushInterface (old API), the push service client.
// init only logs (in debug mode); setAliasAndTags answers code 0 asynchronously on the
// main looper. There is no push server: a test delivers a "notification opened" broadcast to the app with
// openNotification(context, extrasJson), as the push service does when the user taps a notification
// (action ACTION_NOTIFICATION_OPENED, category = the app's package, the notification's extras JSON in EXTRA_EXTRA).
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Set;

public class JPushInterface {
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	/** 通知附带的自定义字段(JSON) */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static final String TAG = "JPush";
	private static boolean debug;

	public static void setDebugMode(boolean enable) {
		debug = enable;
	}

	/**
	 * The real SDK's init starts the push service and registers the device. Here nothing
	 * registers, so notifications only arrive through openNotification.
	 */
	public static void init(Context context) {
		if (debug) {
			Log.d(TAG, "init " + context.getPackageName());
		}
	}

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		if (debug) {
			Log.d(TAG, "setAliasAndTags alias=" + alias + " tags=" + tags);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, alias, tags);
			}
		});
	}

	/** 测试用: 模拟用户点开一条通知, 把广播发给本应用 */
	public static void openNotification(Context context, String extrasJson) {
		Intent intent = new Intent(ACTION_NOTIFICATION_OPENED);
		intent.addCategory(context.getPackageName());
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_EXTRA, extrasJson);
		context.sendBroadcast(intent);
	}
}
