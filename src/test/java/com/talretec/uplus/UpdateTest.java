/*
 * Tests the version check and the update download against the server replacement, whose newest
 * version is 1.0.0. appVersion rewrites the version name Robolectric reports for the app's
 * package, so the same server answer gives an update offer or a "latest version" toast depending
 * on it. A check runs on its own when MainActivity starts; manualCheck and check start one by hand
 * and wait for its progress dialog to close before reading the latest dialog or toast. The
 * download test follows the offer through UpdateService to the install intent.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talretec.uplus.service.UpdateService;
import com.talretec.uplus.util.UpdateManager;
import com.talretec.uplus.view.DialogCallUs;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	private Application app;

	@Before
	public void setUp() {
		// Each test begins with fresh server data.
		TestUtil.server();
		app = RuntimeEnvironment.getApplication();
	}

	/** 本应用的版本号（服务端最新版是 1.0.0） */
	private void appVersion(String versionName) {
		// The package info is changed in place, so the app reads this versionName when it next
		// asks the package manager.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
	}

	/** 我的 - 版本升级：等“正在检查更新...”消失 */
	private void manualCheck(MainActivity main) {
		main.findViewById(R.id.navLL3).performClick();
		main.findViewById(R.id.RL_version).performClick();
		// The tap must show a ProgressDialog at once; waiting on that object, not on the latest
		// dialog, keeps a dialog opened later from being taken for it.
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		TestUtil.waitFor(() -> !progress.isShowing());
	}

	@Test
	public void newerVersionOffersTheUpdateWhichDownloadsAndInstalls() throws Exception {
		appVersion("0.9.9");
		Robolectric.buildActivity(MainActivity.class).setup();
		// Cleared so the next started service read is the one the update button starts.
		shadowOf(app).clearStartedServices(); // WriteLogService, started by MainActivity.onCreate
		// With 0.9.9 the check on start finds 1.0.0 and offers the update; the hidden negative
		// button leaves only the active button.
		TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() instanceof DialogCallUs);
		Dialog dig = ShadowDialog.getLatestDialog();
		assertEquals("版本更新", ((TextView) dig.findViewById(R.id.titleTV)).getText().toString());
		assertEquals("1. 新增小班课程\n2. 修复已知问题", ((TextView) dig.findViewById(R.id.messageTV)).getText().toString());
		assertEquals(View.GONE, dig.findViewById(R.id.negativeBtn).getVisibility());

		// The active button closes the dialog and starts UpdateService with the apk's download
		// URL.
		dig.findViewById(R.id.activeBtn).performClick();
		assertFalse(dig.isShowing());
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), service.getComponent().getClassName());
		assertEquals(Constants.API_URL + "/download/uplus-1.0.0.apk", service.getStringExtra("downloadUrl"));

		// The service is built and started by hand, since Robolectric only records started
		// services; the test then waits for the install activity it starts.
		Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
		TestUtil.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file is opened as a zip whose version.txt must start with 1.0.0 and a
		// newline, showing the file on disk is the one served.
		try (ZipFile apk = new ZipFile(new File(install.getData().getPath()));
				InputStream in = apk.getInputStream(apk.getEntry("version.txt"))) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).startsWith("1.0.0\n"));
		}
	}

	@Test
	public void manualCheckWithNoNewerSaysSo() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		manualCheck(main);
		assertEquals("已经是最新版", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog() instanceof DialogCallUs);
	}

	@Test
	public void failedManualCheckLeavesNoDialog() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// 网络不通：请求经一个没有人听的本机端口
		((GlobalApplication) app).getHttpConnPool()[0].getParams()
				.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", 1));
		manualCheck(main);
		assertEquals("网络不给力，请检查设置", ShadowToast.getTextOfLatestToast());
	}

	/** 手动检查一次，返回结果：提示更新的对话框，或提示的文字 */
	private String check(Activity activity, String appVersion) {
		appVersion(appVersion);
		// Reset so a toast from the previous check is not read as this check's answer.
		ShadowToast.reset();
		new UpdateManager(activity, true).checkUpdate();
		Dialog progress = ShadowDialog.getLatestDialog();
		TestUtil.waitFor(() -> !progress.isShowing());
		// Once the progress dialog closes, the latest dialog is a DialogCallUs only if an update
		// was offered; otherwise the toast holds the answer.
		Dialog last = ShadowDialog.getLatestDialog();
		if (last instanceof DialogCallUs) {
			// Dismissed so the next check starts with no offer showing.
			last.dismiss();
			return "版本更新";
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** 版本号按点分段，逐段按数字比较（服务端最新版 1.0.0） */
	@Test
	public void versionsCompareSegmentBySegment() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		assertEquals("版本更新", check(activity, "0.9.9"));
		assertEquals("已经是最新版", check(activity, "1.0.0"));
		// A version newer than the server's gives no offer either.
		assertEquals("已经是最新版", check(activity, "1.0.1"));
		assertEquals("已经是最新版", check(activity, "1.0")); // 1.0 = 1.0.0
		assertEquals("版本更新", check(activity, "0.10.1")); // 10 > 9 but 0 < 1
	}
}
