/*
 * Robolectric tests for the city picker, run against the test server started in setUp; open builds
 * the activity and waits for the pinyin list's adapter. They cover the hot-city grid and pinyin
 * list, choosing the located city, refusing one that is not served, and the 24-hour cache of three
 * lists in the baseInfo preferences. They also cover filtering and the letter side bar. The
 * uplus.city and uplus.district system properties set the located place and are cleared after each
 * test.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.talretec.uplus.model.City;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeCityActivityTest {
	private ChangeCityActivity activity;

	@Before
	public void setUp() {
		TestUtil.server();
	}

	@After
	public void tearDown() {
		// Cleared so a location set by one test does not carry into the next.
		System.clearProperty("uplus.city");
		System.clearProperty("uplus.district");
	}

	/** 打开选城市页，等城市列表出来 */
	private void open() {
		activity = Robolectric.buildActivity(ChangeCityActivity.class).setup().get();
		TestUtil.waitFor(() -> list().getAdapter() != null);
	}

	private GridView grid() {
		return (GridView) activity.findViewById(R.id.gridview);
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.country_lvcountry);
	}

	private City row(int position) {
		return (City) list().getAdapter().getItem(position);
	}

	private SharedPreferences prefs() {
		return activity.getSharedPreferences("baseInfo", Context.MODE_PRIVATE);
	}

	@Test
	public void listsComeFromTheServerAndTheLocatedCityIsChosen() {
		open();
		// The server lists give four hot cities with 桐乡 first, and ten pinyin rows.
		assertEquals(4, grid().getAdapter().getCount());
		assertEquals("桐乡", ((City) grid().getAdapter().getItem(0)).getTitle());
		assertEquals(10, list().getAdapter().getCount());
		// Row 0 belongs to group H and row 9 is 桐乡.
		assertEquals("H", row(0).getFirstPinyin());
		assertEquals("桐乡", row(9).getTitle());

		TextView located = (TextView) activity.findViewById(R.id.gpsCityBtn);
		// The located city arrives later than the lists, so the test waits for non-empty text.
		TestUtil.waitFor(() -> located.getText().length() > 0);
		assertEquals("桐乡", located.getText().toString());
		activity.findViewById(R.id.gpsLL).performClick();
		// Choosing it stores the city, with grade 初一, on the application and closes the page.
		assertEquals("桐乡", activity.gapp.getChooseCity().getTitle());
		assertEquals("初一", activity.gapp.getChooseCity().getGrade());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void locatedCityThatIsNotServedIsRefused() {
		System.setProperty("uplus.city", "北京市");
		System.setProperty("uplus.district", "朝阳区");
		open();
		TextView located = (TextView) activity.findViewById(R.id.gpsCityBtn);
		TestUtil.waitFor(() -> located.getText().length() > 0);
		activity.findViewById(R.id.gpsLL).performClick();
		// A located city outside the served list only shows a toast, and the page stays open.
		assertEquals("亲，当前城市未开通，请选择已开通地市！", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void cityListsAreCachedFor24Hours() throws Exception {
		open();
		// lastGetConfTime marks when the lists were fetched; the served JSON for the three keys is
		// kept for comparison later.
		long fetched = prefs().getLong("lastGetConfTime", 0);
		assertTrue(fetched > 0);
		String[] keys = { "hot_sp", "pinyin_sp", "price_sp" };
		String[] served = new String[3];
		for (int i = 0; i < 3; i++) {
			served[i] = prefs().getString(keys[i], null);
		}
		// 缓存里只留两个热门城市，看下一次的表格从哪来
		String two = JSONArray.toJSONString(JSONArray.parseArray(prefs().getString("hot_sp", null)).subList(0, 2));
		// Cuts the cached hot list to two entries, so a grid of two proves the cache was used.
		prefs().edit().putString("hot_sp", two).commit();

		open();
		// A fresh cache opens without the loading dialog.
		assertFalse(activity.dig.isShowing());
		// Waits a second and drains pending work, so any fetch that did start would have finished
		// before the checks.
		Thread.sleep(1000);
		TestUtil.waitFor(() -> true);
		assertEquals(2, grid().getAdapter().getCount());
		// The fetch time is unchanged, so no new fetch happened.
		assertEquals(fetched, prefs().getLong("lastGetConfTime", 0));

		// One millisecond past 24 hours (86,400,000 ms), which makes the cache stale.
		long dayBefore = fetched - 86400001L;
		prefs().edit().putLong("lastGetConfTime", dayBefore).commit();
		// 过期的缓存与服务端的列表一样长，只是城市改了名、价格的年级变了：一样要换成服务端的
		for (int i = 0; i < 3; i++) {
			prefs().edit().putString(keys[i], served[i].replace("桐乡", "乌镇").replace("初一", "预初")).commit();
		}
		activity = Robolectric.buildActivity(ChangeCityActivity.class).setup().get();
		// A stale cache shows the loading dialog while the lists are fetched again.
		assertTrue(activity.dig.isShowing());
		TestUtil.waitFor(() -> prefs().getLong("lastGetConfTime", 0) > dayBefore);
		assertEquals(4, grid().getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			// Each key must hold the served JSON exactly, so stale content is replaced even when
			// its length matches.
			assertEquals(keys[i], served[i], prefs().getString(keys[i], null));
		}
	}

	@Test
	public void listOfOneCityShows() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("baseInfo", Context.MODE_PRIVATE);
		// One group holding one city, stamped now, so the list is built from this cache alone.
		prefs.edit().putString("pinyin_sp", "[{\"T\":[{\"title\":\"桐乡\",\"province\":\"浙江\"}]}]")
				.putLong("lastGetConfTime", System.currentTimeMillis()).commit();
		open();
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("桐乡", row(0).getTitle());
	}

	@Test
	public void filterMatchesAndNoCityHidesAgain() {
		open();
		EditText filter = (EditText) activity.findViewById(R.id.filter_edit);
		View noCity = activity.findViewById(R.id.no_cityTV);
		filter.setText("H");
		// H matches three rows; a term with no match empties the list and shows no_cityTV, and a
		// later match hides it again.
		assertEquals(3, list().getAdapter().getCount());
		filter.setText("北");
		assertEquals(0, list().getAdapter().getCount());
		assertEquals(View.VISIBLE, noCity.getVisibility());
		filter.setText("杭");
		assertEquals(1, list().getAdapter().getCount());
		assertEquals("杭州", row(0).getTitle());
		assertEquals(View.GONE, noCity.getVisibility());
	}

	@Test
	public void sideBarLetterMovesTheList() {
		open();
		View bar = activity.findViewById(R.id.sidrbar);
		// The middle of the slot for N, the 14th of 26 equal slots, in the same mapping SideBar
		// uses.
		float y = bar.getHeight() * ('N' - 'A' + 0.5f) / 26;
		long now = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		assertEquals("N", ((TextView) activity.findViewById(R.id.dialog)).getText().toString());
		TestUtil.waitFor(() -> true);
		// The touch scrolls the list so that position 4 is the first one visible.
		assertEquals(4, list().getFirstVisiblePosition());
	}
}
