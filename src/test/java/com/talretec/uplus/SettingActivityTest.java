/*
 * Covers SettingActivity's rows. setUp runs the server and sets a chosen city with a grade on the
 * shared GlobalApplication. The tests follow the city row through ChangeCityActivity and back,
 * measure and clear the two image caches, read the version and pass it to AboutUsActivity, and log
 * out. Logging out is confirmed in a DialogCallUs dialog and must clear the session in the app, in
 * the stored user, on the server and on the Me tab.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.talretec.uplus.model.City;
import com.talretec.uplus.model.UserBean;
import com.talretec.uplus.server.UplusServer;
import com.talretec.uplus.view.DialogCallUs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Settings: city, cache, version, about us, and log-out. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	private GlobalApplication gapp;

	@Before
	public void setUp() {
		TestUtil.server();
		gapp = (GlobalApplication) RuntimeEnvironment.getApplication();
		gapp.setChooseCity(city("桐乡"));
	}

	private static City city(String title) {
		City c = new City();
		c.setTitle(title);
		c.setGrade("初二");
		return c;
	}

	private static String text(SettingActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Writes a file of the given number of zero bytes, named after that number, and creates the
	 * directory first if needed.
	 */
	private static void write(File dir, int bytes) throws IOException {
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "img" + bytes))) {
			out.write(new byte[bytes]);
		}
	}

	@Test
	public void cityRowOpensChangeCityAndTheNewCityShowsOnReturn() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.setting(null); // the Me tab's "设置"
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), it.getComponent().getClassName());
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class, it).setup();
		SettingActivity a = c.get();
		assertEquals("桐乡", text(a, R.id.cityTV));
		a.findViewById(R.id.cityRL).performClick();
		it = shadowOf(a).getNextStartedActivity();
		assertEquals(ChangeCityActivity.class.getName(), it.getComponent().getClassName());
		// SettingActivity is stopped while ChangeCityActivity is in front; restarting it
		// afterwards is what makes it show the newly chosen city.
		c.pause().stop();
		ChangeCityActivity change = Robolectric.buildActivity(ChangeCityActivity.class, it).setup().get();
		GridView hot = (GridView) change.findViewById(R.id.gridview);
		TestUtil.waitFor(() -> hot.getAdapter() != null);
		assertEquals("杭州", ((City) hot.getAdapter().getItem(1)).getTitle());
		// Clicks position 1 of the hot-city grid with no view, and that pick alone finishes
		// ChangeCityActivity.
		hot.performItemClick(null, 1, 0);
		assertTrue(change.isFinishing());
		c.restart().start().resume();
		assertEquals("杭州", text(a, R.id.cityTV));
	}

	@Test
	public void clearCacheEmptiesTheImageCaches() throws IOException {
		File cache = StorageUtils.getCacheDirectory(RuntimeEnvironment.getApplication());
		File images = new File(Environment.getExternalStorageDirectory() + "/uplus/images/");
		write(cache, 1500000);
		write(images, 1000000);
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Worked size: 1,500,000 + 1,000,000 = 2,500,000 bytes shows as 2.5M, so the sum is
		// divided by 1,000,000 and shown to one decimal place, which holds only if both
		// directories started empty.
		assertEquals("2.5M", text(a, R.id.cacheSizeTV));
		a.findViewById(R.id.RL_clear_cache).performClick();
		TestUtil.waitFor(() -> "缓存已清空".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0.0M", text(a, R.id.cacheSizeTV));
		assertFalse(new File(cache, "img1500000").exists());
		assertFalse(new File(images, "img1000000").exists());
	}

	@Test
	public void versionShowsAndAboutUsGetsIt() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("1.0.0_beta", text(a, R.id.versionInfoTV));
		a.findViewById(R.id.RL_about_us).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(AboutUsActivity.class.getName(), it.getComponent().getClassName());
		// Settings shows the version with its suffix, 1.0.0_beta, while AboutUsActivity receives
		// only 1.0.0.
		assertEquals("1.0.0", it.getStringExtra("version"));
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, it).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.tv_aboutus_version)).getText().toString().contains("1.0.0"));
	}

	@Test
	public void logOutButtonIsHiddenWhenLoggedOut() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// No user is logged in here, so the log-out button is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.logoutBtn).getVisibility());
	}

	@Test
	public void logOutEndsTheSessionAndClearsTheAlias() {
		TestUtil.login("13800000001", "123456");
		String rid = gapp.getRid();
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		View logout = a.findViewById(R.id.logoutBtn);
		assertEquals(View.VISIBLE, logout.getVisibility());
		logout.performClick();
		Dialog dig = ShadowDialog.getLatestDialog();
		assertTrue(dig instanceof DialogCallUs && dig.isShowing());
		assertEquals("您确定要退出吗？", ((TextView) dig.findViewById(R.id.messageTV)).getText().toString());
		// The dialog's active button confirms, and the screen finishes once log-out is done.
		dig.findViewById(R.id.activeBtn).performClick();
		TestUtil.waitFor(a::isFinishing);
		// Waits for the JPush log line that sets an alias, with "alias= " followed by a space,
		// which shows the alias was cleared.
		TestUtil.waitFor(() -> ShadowLog.getLogsForTag("JPush").stream().anyMatch(l -> l.msg.startsWith("setAliasAndTags alias= ")));

		assertEquals("", gapp.getRid());
		assertEquals(0, gapp.getUid());
		// The request headers fall back to uid "0", the stored user loses rid, password and uid,
		// and the server answers the old rid with 401.
		assertEquals("0", gapp.getHeaderMap().get("uid"));
		UserBean saved = gapp.getUser_2();
		assertEquals("", saved.getRid());
		assertEquals("", saved.getPassword());
		assertEquals(0, saved.getUid());
		assertEquals(401, JSON.parseObject(UplusServer.post("/me/profile", "rid", rid, "nickname", "x")).getIntValue("status"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.navLL3).performClick(); // the Me tab
		// Runs the main looper's pending work so that the Me tab has switched before its views are
		// checked.
		shadowOf(main.getMainLooper()).idle();
		assertEquals(View.VISIBLE, main.findViewById(R.id.view_user_unlogin).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.view_user_login).getVisibility());
	}
}
