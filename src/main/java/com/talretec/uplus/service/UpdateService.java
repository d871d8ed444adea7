/*
 * Downloads an APK from the "downloadUrl" extra into the app's external files directory on a
 * background thread, shows progress in an ongoing custom notification, then asks the system
 * installer to open the file and stops. onStartCommand runs initNotification before it starts the
 * thread, because download and the failure branch both reuse the shared notificationManager,
 * contentView and builder fields to repost the same notification. download reports success as a
 * boolean. Only on true is the notification cancelled and install called.
 */
package com.talretec.uplus.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.StrictMode;
import android.widget.RemoteViews;

import com.talretec.uplus.R;
import com.talretec.uplus.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载新版本安装包，通知栏显示进度，下载完成后请求系统安装，然后停止
 */
public class UpdateService extends Service {

	private static final String TAG = "UpdateService";
	private static final String CHANNEL_ID = "update";
	/**
	 * Every post uses this one ID, so each progress update and the failure text replace the same
	 * notification, and cancel removes it.
	 */
	private static final int NOTIFY_ID = 1001;

	private NotificationManager notificationManager;
	private RemoteViews contentView;
	private Notification.Builder builder;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or a missing or empty URL, stops the service at once without posting any
		// notification.
		final String downloadUrl = intent == null ? null : intent.getStringExtra("downloadUrl");
		if (downloadUrl == null || downloadUrl.equals("")) {
			stopSelf();
			return START_NOT_STICKY;
		}
		initNotification();
		new Thread() {
			@Override
			public void run() {
				File apk = new File(getExternalFilesDir(null), "uplus.apk");
				if (download(downloadUrl, apk)) {
					// The notification is cancelled before the installer is started, so the
					// progress entry is gone once installation begins.
					notificationManager.cancel(NOTIFY_ID);
					install(apk);
				} else {
					contentView.setTextViewText(R.id.n_text, "下载失败，请稍候再试");
					notificationManager.notify(NOTIFY_ID, builder.build());
				}
				// Both paths reach this line, so the service stops after install is requested or
				// after the failure text is posted; the failure notification stays visible.
				stopSelf();
			}
		}.start();
		// If the process is killed during the download, the system does not restart the service,
		// so the download is not resumed.
		return START_NOT_STICKY;
	}

	private void initNotification() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		contentView = new RemoteViews(getPackageName(), R.layout.notification_version);
		contentView.setTextViewText(R.id.n_title, getString(R.string.app_name) + " 正在下载新版本");
		contentView.setTextViewText(R.id.n_text, "0%");
		contentView.setProgressBar(R.id.n_progress, 100, 0, false);
		// Notification channels exist only from Android O. IMPORTANCE_LOW keeps the frequent
		// progress reposts silent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
					"版本更新", NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContent(contentView)
				.setOngoing(true);
		notificationManager.notify(NOTIFY_ID, builder.build());
	}

	/**
	 * 下载到文件，每增加1%刷新一次通知
	 */
	private boolean download(String downloadUrl, File apk) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
				return false;
			// getContentLength returns -1 when the server sends no length; percent then stays 0
			// and the notification shows 0% until the download ends.
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			// Without append mode, any earlier uplus.apk is overwritten.
			OutputStream out = new FileOutputStream(apk);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int lastPercent = 0;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					// The multiplication is done in long. Example: total 5,000,000 and done 60,000
					// gives 6,000,000 / 5,000,000 = 1, so the first repost is at 1%. There are at
					// most 100 reposts.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent > lastPercent) {
						lastPercent = percent;
						contentView.setTextViewText(R.id.n_text, percent + "%");
						contentView.setProgressBar(R.id.n_progress, 100, percent, false);
						notificationManager.notify(NOTIFY_ID, builder.build());
					}
				}
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			LogUtil.e(TAG, "download failed: " + e);
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	/**
	 * 用file Uri请求系统安装；安装器读的是本应用的外部文件目录，
	 * 临时放宽VmPolicy以免targetSdk 24起的FileUriExposedException
	 */
	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// A Service context has no activity task, so NEW_TASK is required to start the installer
		// activity from here.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		StrictMode.VmPolicy oldPolicy = StrictMode.getVmPolicy();
		// The empty policy is active only for the startActivity call; the finally block restores
		// the previous policy even if the start throws.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
		try {
			startActivity(intent);
		} finally {
			StrictMode.setVmPolicy(oldPolicy);
		}
	}
}
