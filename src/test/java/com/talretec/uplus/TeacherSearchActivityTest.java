/*
 * Drives the teacher search screen the way a user reaches it: each test opens MiniClassList with
 * grade and subject extras, calls its gotoSearch, and builds TeacherSearchActivity from the intent
 * that list started, so the search gets the list's extras. setUp resets the server replacement and
 * sets the city and last location in the shared GlobalApplication before any screen reads them.
 * search types a keyword, taps go and waits until the result list gets a new adapter, which is how
 * the tests know an answer arrived. rows and history then read the result list and the keyword
 * history back as plain values.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.model.LatLng;
import com.talretec.uplus.model.City;
import com.talretec.uplus.model.MiniClassBean2;
import com.talretec.uplus.view.PullDownView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Searching teachers and classes by name, from MiniClassList's search (桐乡, 初二 数学). */
@RunWith(RobolectricTestRunner.class)
public class TeacherSearchActivityTest {
	private GlobalApplication gapp;
	private TeacherSearchActivity activity;
	/**
	 * lv is the list inside the results PullDownView and hisLV the keyword history list; both are
	 * set by open and stay null until it runs.
	 */
	private ListView lv, hisLV;

	@Before
	public void setUp() {
		// Starts the server replacement and resets its data, so results do not depend on what an
		// earlier test changed there.
		TestUtil.server();
		gapp = (GlobalApplication) RuntimeEnvironment.getApplication();
		// Runs what the application posted to the main looper at startup before the test sets its
		// own location and city.
		shadowOf(Looper.getMainLooper()).idle();
		gapp.setLastLatLng(new LatLng(30.6302, 120.5650));
		City city = new City();
		city.setTitle("桐乡");
		city.setProvince("浙江");
		gapp.setChooseCity(city);
	}

	private void open() {
		open(new Intent(gapp, MiniClassList.class).putExtra("bigType", 1).putExtra("sname", "数学")
				.putExtra("grade", "初二").putExtra("parentSname", "数学"));
	}

	/**
	 * getNextStartedActivity gives null if gotoSearch started nothing, and building the search
	 * activity would then fail.
	 */
	private void open(Intent intent) {
		MiniClassList list = Robolectric.buildActivity(MiniClassList.class, intent).setup().get();
		list.gotoSearch(null);
		activity = Robolectric.buildActivity(TeacherSearchActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		lv = ((PullDownView) activity.findViewById(R.id.teacherPDV)).getListView();
		hisLV = (ListView) activity.findViewById(R.id.hisLV);
	}

	private void search(String keyword) {
		((EditText) activity.findViewById(R.id.searchCET)).setText(keyword);
		// The adapter before the tap is kept because a finished search sets a new one; waiting for
		// a different reference, not a row count, also works when two searches return the same
		// number of rows.
		ListAdapter before = lv.getAdapter();
		activity.findViewById(R.id.goBtn).performClick();
		TestUtil.waitFor(() -> lv.getAdapter() != before);
	}

	private List<MiniClassBean2> rows() {
		List<MiniClassBean2> out = new ArrayList<MiniClassBean2>();
		// Header and footer views are skipped so only result beans are cast; for example 1 header,
		// 5 results and 1 footer give a count of 7 and read positions 1 to 5.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			out.add((MiniClassBean2) lv.getItemAtPosition(i));
		}
		return out;
	}

	private List<String> history() {
		List<String> out = new ArrayList<String>();
		// Items come back in adapter order; as the tests show, the last one is always an empty
		// string, the row that clears the history.
		for (int i = 0; i < hisLV.getAdapter().getCount(); i++) {
			out.add((String) hisLV.getAdapter().getItem(i));
		}
		return out;
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void findsClassesThenTeachersAndOpensThem() {
		open();
		assertEquals("初二 - 数学", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
		assertEquals(View.VISIBLE, visibility(R.id.hisRL));
		// A reset server and no saved keywords leave only that empty row.
		assertEquals(Arrays.asList(""), history());

		// Go with an empty field does not search; it only shows a toast.
		activity.findViewById(R.id.goBtn).performClick();
		assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());

		search("王");
		assertEquals(View.VISIBLE, visibility(R.id.teacherPDV));
		assertEquals(View.GONE, visibility(R.id.hisRL));
		List<String> found = new ArrayList<String>();
		for (MiniClassBean2 r : rows()) {
			found.add(r.getType() + " " + r.getClassName());
		}
		// Class rows (type 1) come before the one-to-one teacher row (type 0); no footer means
		// five results give no "more" paging.
		assertEquals(Arrays.asList("1 初二数学培优班", "1 初二数学提高班", "1 初二数学几何专题班", "1 初二数学乌镇班", "0 数学一对一"), found);
		assertEquals(0, lv.getFooterViewsCount());

		// Position header + 4 is the fifth row, the type 0 teacher row, which opens
		// TeacherDetailActivity with tid and that row's avatar; header + 1 is a class row, which
		// opens MiniDetailActivity with cid as a string.
		lv.performItemClick(null, lv.getHeaderViewsCount() + 4, 0);
		Intent teacher = shadowOf(activity).getNextStartedActivity();
		assertEquals(TeacherDetailActivity.class.getName(), teacher.getComponent().getClassName());
		assertEquals(1, teacher.getIntExtra("tid", 0));
		assertEquals(rows().get(4).getAvatar(), teacher.getStringExtra("avatarRec"));
		lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 0);
		Intent mini = shadowOf(activity).getNextStartedActivity();
		assertEquals(MiniDetailActivity.class.getName(), mini.getComponent().getClassName());
		assertEquals("1", mini.getStringExtra("cid"));
	}

	@Test
	public void theListStaysAfterMore() {
		open();
		search("数学");
		assertEquals(10, rows().size());
		ListAdapter a = lv.getAdapter();
		// The footer is the adapter's last view; clicking it asks for the next page, and when the
		// server has none its text changes while the 10 first-page rows stay.
		TextView footer = (TextView) a.getView(a.getCount() - 1, null, lv).findViewById(R.id.pulldown_footer_text);
		a.getView(a.getCount() - 1, null, lv).performClick();
		TestUtil.waitFor(() -> footer.getText().toString().equals("没有更多了"));
		assertEquals(View.VISIBLE, visibility(R.id.teacherPDV));
		assertEquals(10, rows().size());

		// a new keyword starts again from page 1
		search("王");
		assertEquals(5, rows().size());
	}

	@Test
	public void subjectPopupSetsTheSubjectOfASearchOpenedWithNone() {
		// With only a grade the title has no subject yet; tapping it opens a subject popup, and
		// the loop finds the index of 英语 in its adapter, running past the end if it is missing.
		open(new Intent(gapp, MiniClassList.class).putExtra("grade", "初二"));
		activity.findViewById(R.id.titleTV).performClick();
		PopupWindow w = shadowOf(gapp).getLatestPopupWindow();
		ListView subjects = (ListView) w.getContentView().findViewById(R.id.listView2);
		int english = 0;
		while (!subjects.getAdapter().getItem(english).toString().equals("英语")) {
			english++;
		}
		subjects.performItemClick(null, english, english);
		assertEquals("初二 - 英语", ((TextView) activity.findViewById(R.id.titleTV)).getText().toString());
	}

	@Test
	public void historyIsKeptShownAndCleared() {
		open();
		search("王");
		search("数学");
		// New keywords are put in front and a repeated one is not moved: 王 gives [王], 数学 gives
		// [数学, 王], and 王 again leaves [数学, 王].
		search("王");
		// Tapping the search field brings the history panel back and hides the results.
		activity.findViewById(R.id.searchCET).performClick();
		assertEquals(View.VISIBLE, visibility(R.id.hisRL));
		assertEquals(View.GONE, visibility(R.id.teacherPDV));
		assertEquals(Arrays.asList("数学", "王", ""), history());

		// a history row searches again
		ListAdapter before = lv.getAdapter();
		// Row 1 is 王; tapping it fills the field and searches again, giving the same 5 rows.
		hisLV.performItemClick(null, 1, 1);
		TestUtil.waitFor(() -> lv.getAdapter() != before);
		assertEquals("王", ((EditText) activity.findViewById(R.id.searchCET)).getText().toString());
		assertEquals(5, rows().size());

		// the last row clears the history, which stays cleared with the next search
		activity.findViewById(R.id.searchCET).performClick();
		// Row 2 is the trailing empty row; tapping it empties the history and removes
		// searchedKeyword from the baseInfo preferences.
		hisLV.performItemClick(null, 2, 2);
		assertEquals(Arrays.asList(""), history());
		assertNull(gapp.getSharedPreferences("baseInfo", Context.MODE_PRIVATE).getString("searchedKeyword", null));
		search("王丽");
		search("王"); // contained in 王丽, yet a keyword of its own
		activity.findViewById(R.id.searchCET).performClick();
		assertEquals(Arrays.asList("王", "王丽", ""), history());
	}

	@Test
	public void atMostTenKeywordsAreShown() {
		// Twelve keywords are saved comma separated under searchedKeyword; only the first ten
		// show, followed by the empty row.
		gapp.getSharedPreferences("baseInfo", Context.MODE_PRIVATE).edit()
				.putString("searchedKeyword", "k1,k2,k3,k4,k5,k6,k7,k8,k9,k10,k11,k12").commit();
		open();
		assertEquals(Arrays.asList("k1", "k2", "k3", "k4", "k5", "k6", "k7", "k8", "k9", "k10", ""), history());
	}
}
