/*
 * onCreate starts one writer thread that blocks on the application's shared queue and appends each
 * taken line, plus a newline, to web_log.txt in getFilesDir(). onDestroy interrupts that thread,
 * which makes take throw and ends it. Lines still queued at that point stay in the queue.
 */
package com.talretec.uplus.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.talretec.uplus.GlobalApplication;
import com.talretec.uplus.util.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;

/**
 * 服务运行期间，后台线程从gapp.getWebLogQueue()取出WriteLog2Queue写入的请求日志行，
 * 追加到应用files目录下的日志文件
 */
public class WriteLogService extends Service {

	private static final String TAG = "WriteLogService";
	private static final String LOG_FILE_NAME = "web_log.txt";

	private Thread writeThread = null;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		final BlockingQueue<String> queue = (BlockingQueue<String>) ((GlobalApplication) getApplication())
				.getWebLogQueue();
		final File logFile = new File(getFilesDir(), LOG_FILE_NAME);
		writeThread = new Thread() {
			@Override
			public void run() {
				try {
					while (!isInterrupted()) {
						String line = queue.take();
						try {
							// The file is opened in append mode and closed for each line, so every
							// line is on disk right after it is written. An IOException loses only
							// that line, and the loop continues.
							FileWriter writer = new FileWriter(logFile, true);
							try {
								writer.write(line + "\n");
							} finally {
								writer.close();
							}
						} catch (IOException e) {
							LogUtil.e(TAG, "write log failed: " + e);
						}
					}
				} catch (InterruptedException e) {
					// onDestroy 结束线程
				}
			}
		};
		writeThread.start();
	}

	@Override
	public void onDestroy() {
		writeThread.interrupt();
		super.onDestroy();
	}
}
