/*
 * Checks browsing MiniClassList for one subject and grade against the seeded server. setUp fixes
 * touch mode, the location and the city, opens the list and waits for its first page. Helpers read
 * the rows between header and footer, fetch the footer view, convert distance strings to km, and
 * open the pop-up under a condition bar. The tests cover paging, pull to refresh and opening rows,
 * then each of the three pop-ups: distance, subject, and gender with place and time.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.talretec.uplus.model.City;
import com.talretec.uplus.model.MiniClassBean2;
import com.talretec.uplus.view.PullDownView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Browsing a subject's teachers and classes in 桐乡 (初二 数学: 3 teachers and 10 classes in the seed). */
@RunWith(RobolectricTestRunner.class)
public class MiniClassListTest {
	private MiniClassList activity;
	private PullDownView pdv;
	private ListView lv;

	@Before
	public void setUp() {
		TestUtil.server();
		// as on a phone in hand: out of touch mode the list selects its first row, and a relayout (a row's picture
		// arriving) then hides the collapsed header, so the pull would not start at the top
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		GlobalApplication gapp = (GlobalApplication) RuntimeEnvironment.getApplication();
		// Work queued on the main looper during application start is run before the location and
		// city are set.
		shadowOf(Looper.getMainLooper()).idle();
		gapp.setLastLatLng(new LatLng(30.6302, 120.5650));
		City city = new City();
		city.setTitle("桐乡");
		city.setProvince("浙江");
		city.setGrade("初二");
		gapp.setChooseCity(city);
		Intent intent = new Intent(gapp, MiniClassList.class).putExtra("bigType", 1).putExtra("sname", "数学")
				.putExtra("grade", "初二").putExtra("parentSname", "数学");
		activity = Robolectric.buildActivity(MiniClassList.class, intent).setup().get();
		pdv = (PullDownView) activity.findViewById(R.id.teacherPDV);
		lv = pdv.getListView();
		// Passing null waits for the first adapter to appear.
		awaitPage1(null);
	}

	/** Waits for a new first page and for the list to show. */
	private void awaitPage1(ListAdapter before) {
		// Every reload installs a new adapter, so a change of adapter marks a new first page. The
		// two seconds of looper time let delayed posts, such as row pictures, settle.
		TestUtil.waitFor(() -> lv.getAdapter() != before);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	private List<MiniClassBean2> rows() {
		List<MiniClassBean2> out = new ArrayList<MiniClassBean2>();
		// Only the rows between the header and the footer are collected.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			out.add((MiniClassBean2) lv.getItemAtPosition(i));
		}
		return out;
	}

	private View more() {
		ListAdapter a = lv.getAdapter();
		// The adapter's last position is the "more" footer.
		return a.getView(a.getCount() - 1, null, lv);
	}

	private TextView footer() {
		return (TextView) more().findViewById(R.id.pulldown_footer_text);
	}

	private static double km(MiniClassBean2 row) {
		String d = row.getDistance();
		// For example, "800m" gives 800 / 1000 = 0.8, and "1.5km" gives 1.5.
		return d.endsWith("km") ? Double.parseDouble(d.replace("km", "")) : Double.parseDouble(d.replace("m", "")) / 1000;
	}

	/** Opens the pop-up under a condition bar and returns its content. */
	private View popup(int conditionLL) {
		activity.findViewById(conditionLL).performClick();
		// The pop-up is read back from the application's shadow as the latest PopupWindow, and it
		// must already be showing.
		PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(w.isShowing());
		return w.getContentView();
	}

	@Test
	public void pagesRefreshAndOpenRows() {
		assertEquals(View.VISIBLE, pdv.getVisibility());
		List<MiniClassBean2> page1 = rows();
		assertEquals(10, page1.size());
		assertEquals("初二数学培优班", page1.get(0).getClassName());
		for (int i = 1; i < page1.size(); i++) {
			// Rows come back in order of distance, nearest first.
			assertTrue(km(page1.get(i - 1)) <= km(page1.get(i)));
		}

		// pull to refresh: page 1 again
		ListAdapter before = lv.getAdapter();
		long t = SystemClock.uptimeMillis();
		// Down at y 10, then a jump to y 600 within 50 ms, then up. This is one long drag that
		// starts at the top. The header switches to the refreshing label at once, before the
		// reload lands.
		pdv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pdv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
		pdv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
		assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_label),
				((TextView) pdv.findViewById(R.id.head_tipsTextView)).getText().toString());
		awaitPage1(before);
		assertEquals(10, rows().size());

		// more: the last three rows, then the end of the list
		more().performClick();
		// The footer shows the loading text until the page arrives. Page 2 holds the last three
		// rows, giving 13 in total.
		TestUtil.waitFor(() -> !footer().getText().toString().equals("加载中..."));
		assertEquals(13, rows().size());
		more().performClick();
		// A further "more" finds nothing, so the footer reads "no more" and the count stays at 13.
		TestUtil.waitFor(() -> footer().getText().toString().equals("没有更多了"));
		assertEquals(13, rows().size());

		// Rows of type 0 are teachers. The first one is found by value, then its index is moved
		// past the headers to give a list position.
		int teacher = rows().indexOf(rows().stream().filter(r -> r.getType() == 0).findFirst().get());
		lv.performItemClick(null, teacher + lv.getHeaderViewsCount(), 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(TeacherDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(rows().get(teacher).getTid(), detail.getIntExtra("tid", 0));
		assertEquals("数学", detail.getStringExtra("sname"));
		// The first row opens MiniDetailActivity, and the cid is passed as the string "10".
		lv.performItemClick(null, lv.getHeaderViewsCount(), 0);
		Intent mini = shadowOf(activity).getNextStartedActivity();
		assertEquals(MiniDetailActivity.class.getName(), mini.getComponent().getClassName());
		assertEquals("10", mini.getStringExtra("cid"));
	}

	@Test
	public void distancePopupKeepsTheNearRowsOnly() {
		View win = popup(R.id.conditionLL1);
		((ListView) win.findViewById(R.id.listView)).performItemClick(null, 0, 0);
		ListAdapter before = lv.getAdapter();
		((ListView) win.findViewById(R.id.listView2)).performItemClick(null, 1, 1);
		awaitPage1(before);
		assertEquals("附近2km", ((TextView) activity.findViewById(R.id.conditionTV1)).getText().toString());
		List<MiniClassBean2> rows = rows();
		// Within 2 km, four rows are left, and each one is checked against the limit.
		assertEquals(4, rows.size());
		for (MiniClassBean2 r : rows) {
			assertTrue(km(r) <= 2);
		}
	}

	@Test
	public void subjectPopupChangesTheSubject() {
		View win = popup(R.id.conditionLL2);
		ListView subjects = (ListView) win.findViewById(R.id.listView2);
		int english = 0;
		// The English position is found by the item's text. The loop assumes the subject is in the
		// list.
		while (!subjects.getAdapter().getItem(english).toString().equals("英语")) {
			english++;
		}
		ListAdapter before = lv.getAdapter();
		subjects.performItemClick(null, english, english);
		awaitPage1(before);
		assertEquals("英语", ((TextView) activity.findViewById(R.id.conditionTV2)).getText().toString());
		List<String> names = new ArrayList<String>();
		for (MiniClassBean2 r : rows()) {
			names.add(r.getClassName());
		}
		// Only the two English classes remain, in this order.
		assertEquals(Arrays.asList("中考英语冲刺班", "英语一对一"), names);

		// opened with no subject, the list holds all the grade's, and the pop-up picks one the same way
		activity = Robolectric.buildActivity(MiniClassList.class,
				new Intent(activity, MiniClassList.class).putExtra("grade", "初二")).setup().get();
		lv = ((PullDownView) activity.findViewById(R.id.teacherPDV)).getListView();
		awaitPage1(null);
		subjects = (ListView) popup(R.id.conditionLL2).findViewById(R.id.listView2);
		before = lv.getAdapter();
		subjects.performItemClick(null, english, english);
		awaitPage1(before);
		assertEquals("英语", ((TextView) activity.findViewById(R.id.conditionTV2)).getText().toString());
		assertEquals(2, rows().size());
	}

	@Test
	public void morePopupFiltersByGenderPlaceAndTime() {
		View win = popup(R.id.conditionLL3);
		win.findViewById(R.id.sexTV2).performClick(); // 女; 线下中心 is preselected
		win.findViewById(R.id.morningTV6).performClick(); // 周六上午
		ListAdapter before = lv.getAdapter();
		win.findViewById(R.id.sureBtn).performClick();
		awaitPage1(before);
		assertEquals("3", ((TextView) activity.findViewById(R.id.queryCountTV)).getText().toString());
		List<String> names = new ArrayList<String>();
		for (MiniClassBean2 r : rows()) {
			names.add(r.getClassName() + "/" + r.getTeacherName());
		}
		assertEquals(Arrays.asList("初二数学提高班/王丽", "数学一对一/王丽", "初二数学乌镇班/王丽"), names);
	}
}
