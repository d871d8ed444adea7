/*
 * Checks how MiniClassList handles the three kinds of distance filter. setUp fixes a location and
 * a chosen city on the application. open builds the list and waits for its first page. choose taps
 * a kind and then a distance in the condition pop-up. assertRefused checks the toast, which screen
 * opened if any, and that no loading panel is left. rowsWithin waits for the reloaded list and
 * checks every row's distance. Nearby needs a location fix; from home needs a login and a home;
 * from school needs a login and a school.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.talretec.uplus.model.City;
import com.talretec.uplus.model.MiniClassBean2;
import com.talretec.uplus.view.PullDownView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The distance filter (附近/离家/离校) of MiniClassList: what it refuses, and what the server keeps when it applies. */
@RunWith(RobolectricTestRunner.class)
public class MiniClassListDistanceTest {
	/**
	 * These are positions, not values. NEARBY, HOME and SCHOOL index the pop-up's first list, and
	 * KM2 and KM5 index its second list.
	 */
	private static final int NEARBY = 0, HOME = 1, SCHOOL = 2, KM2 = 1, KM5 = 2;
	private GlobalApplication gapp;
	private ActivityController<MiniClassList> controller;
	private MiniClassList activity;
	private ListView lv;

	@Before
	public void setUp() {
		TestUtil.server();
		gapp = (GlobalApplication) RuntimeEnvironment.getApplication();
		// Work queued on the main looper during application start is run before the location and
		// city are set.
		shadowOf(Looper.getMainLooper()).idle();
		gapp.setLastLatLng(new LatLng(30.6302, 120.5650));
		City city = new City();
		city.setTitle("桐乡");
		city.setProvince("浙江");
		gapp.setChooseCity(city);
	}

	private void open() {
		Intent intent = new Intent(gapp, MiniClassList.class).putExtra("bigType", 1).putExtra("sname", "数学")
				.putExtra("grade", "初二");
		controller = Robolectric.buildActivity(MiniClassList.class, intent).setup();
		activity = controller.get();
		lv = ((PullDownView) activity.findViewById(R.id.teacherPDV)).getListView();
		// The first page arrives asynchronously. The extra two seconds of looper time let posts
		// queued after it run before a test interacts with the list.
		TestUtil.waitFor(() -> lv.getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** Chooses e.g. 离家 + 5km in PopQueryWin1; returns the list's adapter before the choice. */
	private ListAdapter choose(int kind, int distance) {
		activity.findViewById(R.id.conditionLL1).performClick();
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((ListView) w.getContentView().findViewById(R.id.listView)).performItemClick(null, kind, kind);
		// The adapter is captured after the kind is tapped but before the distance is tapped,
		// because only the distance tap reloads. rowsWithin then waits until the adapter differs
		// from this one.
		ListAdapter before = lv.getAdapter();
		((ListView) w.getContentView().findViewById(R.id.listView2)).performItemClick(null, distance, distance);
		return before;
	}

	private Intent assertRefused(String toast, Class<?> opened) {
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		// A refusal may open another screen (LoginActivity, MapActivity or SchoolActivity) or
		// none, so opened is null when nothing must start.
		Intent next = shadowOf(activity).getNextStartedActivity();
		if (opened == null) {
			assertNull(next);
		} else {
			assertEquals(opened.getName(), next.getComponent().getClassName());
		}
		// A refused choice must not leave the loading panel showing.
		assertEquals(View.GONE, activity.findViewById(R.id.loadingRL).getVisibility());
		return next;
	}

	/** The rows after the server answered the distance choice: all within km of the point the server measured from. */
	private int rowsWithin(ListAdapter before, double km) {
		TestUtil.waitFor(() -> lv.getAdapter() != before);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		int n = 0;
		// The loop runs from the first row after the headers up to the footer, and counts the rows
		// it checks in n.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++, n++) {
			String d = ((MiniClassBean2) lv.getItemAtPosition(i)).getDistance();
			// A distance is a string in either km or m. For example, "1.5km" gives 1.5, and "800m"
			// gives 800 / 1000 = 0.8.
			double v = d.endsWith("km") ? Double.parseDouble(d.replace("km", "")) : Double.parseDouble(d.replace("m", "")) / 1000;
			assertTrue(d, v <= km);
		}
		return n;
	}

	@Test
	public void nearbyNeedsALocationFix() {
		// Without a last location, the nearby choice is refused with a toast and starts nothing.
		gapp.setLastLatLng(null);
		open();
		choose(NEARBY, KM2);
		assertRefused("定位失败，请使用其他查询条件", null);
	}

	@Test
	public void fromHomeNeedsALogin() {
		open();
		choose(HOME, KM5);
		assertRefused("未登录或账户过期,请登录", LoginActivity.class);
		assertTrue(ShadowToast.showedToast("请先登录，获取您的家庭位置"));
		// the refused choice is not kept: back from logging in, the same choice applies
		assertEquals("距离", ((TextView) activity.findViewById(R.id.conditionTV1)).getText().toString());
		TestUtil.login("13800000001", "123456");
		controller.pause().resume();
		// For this account, all 10 rows of the first page lie within 5 km of its home.
		assertEquals(10, rowsWithin(choose(HOME, KM5), 5));
		assertEquals("离家5km", ((TextView) activity.findViewById(R.id.conditionTV1)).getText().toString());
	}

	@Test
	public void fromHomeNeedsAHome() {
		TestUtil.login("13800000002", "654321");
		open();
		choose(HOME, KM5);
		// The home picker is opened with a from extra that names the list, so it knows where it
		// was opened from.
		assertEquals("MiniClassList", assertRefused("请选择您的家庭位置", MapActivity.class).getStringExtra("from"));
	}

	@Test
	public void fromSchoolNeedsALogin() {
		open();
		choose(SCHOOL, KM5);
		assertRefused("未登录或账户过期,请登录", LoginActivity.class);
		assertTrue(ShadowToast.showedToast("请先登录，填写您的学校"));
	}

	@Test
	public void fromSchoolNeedsASchool() {
		TestUtil.login("13800000002", "654321");
		open();
		choose(SCHOOL, KM5);
		assertRefused("请选择您就读的学校", SchoolActivity.class);
	}

	@Test
	public void homeAndSchoolOfALoggedInUserApply() {
		TestUtil.login("13800000001", "123456");
		open();
		assertEquals(10, rowsWithin(choose(HOME, KM5), 5));
		// Choices can follow one another on the same screen. Switching from home within 5 km to
		// school within 2 km leaves three rows.
		assertEquals(3, rowsWithin(choose(SCHOOL, KM2), 2));
	}
}
