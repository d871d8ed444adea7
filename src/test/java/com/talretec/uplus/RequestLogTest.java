/*
 * Checks the request log path. Building MainActivity asks for WriteLogService; Robolectric only
 * records that request, so the test builds the service itself from the recorded intent. A line
 * queued through WriteLog2Queue.write must then appear in web_log.txt under the app's files
 * directory. Destroying the activity must stop the service.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.talretec.uplus.service.WriteLogService;
import com.talretec.uplus.util.WriteLog2Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The request log: MainActivity runs WriteLogService, and the lines WriteLog2Queue queues reach its file. */
@RunWith(RobolectricTestRunner.class)
public class RequestLogTest {

	@Test
	public void queuedLineReachesTheLogFile() throws Exception {
		TestUtil.server();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		ShadowApplication app = shadowOf(activity.getApplication());
		Intent started = app.getNextStartedService();
		assertEquals(WriteLogService.class.getName(), started.getComponent().getClassName());
		// The host runs the service the activity asked for.
		ServiceController<WriteLogService> service = Robolectric.buildService(WriteLogService.class, started).create();

		// The constructor's fields are written as one comma-joined line with a trailing comma: 1,
		// "/homepage", 35 and the long become "1,/homepage,35,1700000000000,".
		new WriteLog2Queue(activity, 1, "/homepage", 35, 1700000000000L).write();
		File log = new File(activity.getFilesDir(), "web_log.txt");
		// The line reaches the file asynchronously, so this polls until the file exists and
		// contains it.
		TestUtil.waitFor(() -> log.exists() && read(log).contains("1,/homepage,35,1700000000000,"));

		controller.pause().stop().destroy();
		// The activity's destroy asks for WriteLogService to stop; the service object built above
		// is then destroyed by hand.
		assertEquals(WriteLogService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
		service.destroy();
	}

	/**
	 * Any read error returns an empty string, so a file that is not written yet just makes the
	 * waitFor condition false.
	 */
	private static String read(File f) {
		try {
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return "";
		}
	}
}
