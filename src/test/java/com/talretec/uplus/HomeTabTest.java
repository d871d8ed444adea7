/*
 * Tests MainActivity's home tab with a city and grade set on the application before the activity
 * is built. setUp waits until the art list has an adapter and drains any intents started while
 * loading, so each tap returns only the intent it started. Taps are checked through the started
 * intent's extras. Changes of grade, city or login are applied by pausing and resuming the
 * controller, which makes the tab reload. tiles finds school-subject tiles in the middle-school
 * block by their text.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.talretec.uplus.model.City;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The home tab: GET /homepage for the chosen city and grade fills the banner and both subject blocks. */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ShadowActivity shadow;

	@Before
	public void setUp() {
		TestUtil.server();
		City city = new City();
		city.setTitle("桐乡");
		city.setGrade("初二");
		GlobalApplication gapp = (GlobalApplication) RuntimeEnvironment.getApplication();
		gapp.setChooseCity(city);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		shadow = shadowOf(activity);
		// The art list's adapter is used as the sign that the homepage reply has been applied.
		TestUtil.waitFor(() -> ((ListView) activity.findViewById(R.id.artListView)).getAdapter() != null);
		while (shadow.getNextStartedActivity() != null);
	}

	/** The school-subject tiles shown with this name. */
	private ArrayList<View> tiles(String sname) {
		ArrayList<View> found = new ArrayList<View>();
		activity.findViewById(R.id.middleSchSubLL).findViewsWithText(found, sname, View.FIND_VIEWS_WITH_TEXT);
		return found;
	}

	/**
	 * Returns the activity the click started, or null if it started none.
	 */
	private Intent tap(View v) {
		v.performClick();
		return shadow.getNextStartedActivity();
	}

	@Test
	public void bannerTapOpensTheAdPage() {
		ViewPager pager = (ViewPager) activity.getFragmentManager().findFragmentById(R.id.banner).getView()
				.findViewById(com.talrinor.cyclebanner.R.id.viewPager);
		assertEquals(4, pager.getAdapter().getCount()); // two ads for 桐乡, padded for cycling
		View shown = null;
		// The page on screen is the child whose left edge equals the pager's scroll offset;
		// tapping it must open the first ad.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
				shown = pager.getChildAt(i);
			}
		}
		Intent web = tap(shown);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(Constants.API_URL + "/ad/1", web.getStringExtra("url"));
		assertEquals("秋季一对一报名开启", web.getStringExtra("title"));
	}

	@Test
	public void subjectTapsOpenTheClassListWithTheirBigType() {
		ViewGroup tiles = (ViewGroup) activity.findViewById(R.id.middleSchSubLL);
		// For a middle-school grade the subjects are tiles in middleSchSubLL rather than pages of
		// the pager.
		assertEquals(View.VISIBLE, tiles.getVisibility()); // 浙江 初中: 5 school subjects
		Intent school = tap(tiles.findViewById(R.id.subjIn1));
		assertEquals(MiniClassList.class.getName(), school.getComponent().getClassName());
		assertEquals(1, school.getIntExtra("bigType", 0));
		assertEquals("数学", school.getStringExtra("sname"));
		assertEquals("初二", school.getStringExtra("grade"));
		// childSubjects carries the sub-subjects of the tapped subject as one string.
		assertTrue(school.getStringExtra("childSubjects").contains("奥数"));

		ListView arts = (ListView) activity.findViewById(R.id.artListView);
		View row = arts.getAdapter().getView(0, null, arts);
		// The interest row's left half opens its subject with parentSname equal to sname.
		Intent interest = tap(row.findViewById(R.id.artLeftRL));
		assertEquals(MiniClassList.class.getName(), interest.getComponent().getClassName());
		assertEquals(2, interest.getIntExtra("bigType", 0));
		assertEquals(interest.getStringExtra("sname"), interest.getStringExtra("parentSname"));
		assertEquals("初二", interest.getStringExtra("grade"));
	}

	@Test
	public void gradeLabelOpensGradeChoiceAndTheTabReloadsForTheNewGrade() {
		TextView label = (TextView) activity.findViewById(R.id.changeCityTV);
		assertEquals("初二", label.getText().toString());
		Intent pick = tap(label);
		assertEquals(GradeActivity.class.getName(), pick.getComponent().getClassName());
		// Without a logged-in user the label opens grade choice with fromIndex true, so the choice
		// goes back to the home tab instead of being saved to a user.
		assertTrue(pick.getBooleanExtra("fromIndex", false));
		assertEquals("初二", pick.getStringExtra("input"));

		GradeActivity grades = Robolectric.buildActivity(GradeActivity.class, pick).setup().get();
		View senior1 = null;
		// Grade cells are found among the touchable views by their text.
		for (View v : grades.findViewById(android.R.id.content).getTouchables()) {
			if (v instanceof TextView && "高一".equals(((TextView) v).getText().toString())) {
				senior1 = v;
			}
		}
		senior1.performClick();
		// In fromIndex mode tapping a grade finishes the screen at once, with no separate save
		// step.
		assertTrue(grades.isFinishing());

		// Pause and resume make the tab re-read the chosen grade and request the homepage again.
		controller.pause().resume();
		ViewPager pages = (ViewPager) activity.findViewById(R.id.normalSubVP);
		TestUtil.waitFor(() -> pages.getAdapter() != null);
		assertEquals("高一", label.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.middleSchSubLL).getVisibility());
		assertEquals(2, pages.getAdapter().getCount()); // 浙江 高中: 9 school subjects, 8 a page
		ArrayList<View> chinese = new ArrayList<View>();
		pages.findViewsWithText(chinese, "语文", View.FIND_VIEWS_WITH_TEXT);
		// The matched text view sits inside its tile, and the tile's parent view is what handles
		// the click.
		Intent school = tap((View) chinese.get(0).getParent());
		assertEquals(MiniClassList.class.getName(), school.getComponent().getClassName());
		assertEquals(1, school.getIntExtra("bigType", 0));
		assertEquals("语文", school.getStringExtra("sname"));
		assertEquals("高一", school.getStringExtra("grade"));
	}

	@Test
	public void anotherCityReloadsTheTabForThatCity() {
		// 社会 is expected for 浙江 middle school and must disappear once the city is 上海.
		assertEquals(1, tiles("社会").size()); // 浙江 初中
		City city = new City(); // as ChangeCityActivity chooses 上海, keeping the grade
		city.setTitle("上海");
		city.setProvince("上海");
		city.setGrade("初二");
		((GlobalApplication) activity.getApplication()).setChooseCity(city);
		controller.pause().resume();
		// 化学 appearing once signals that the reload for 上海 has finished.
		TestUtil.waitFor(() -> tiles("化学").size() == 1); // 上海 初中
		assertEquals(0, tiles("社会").size());
		assertEquals("初二", ((TextView) activity.findViewById(R.id.changeCityTV)).getText().toString());
	}

	@Test
	public void loggedInGradeLabelSavesTheUsersGrade() {
		GlobalApplication gapp = TestUtil.login("13800000001", "123456");
		// Logging in after setup and resuming puts the label into the user's mode.
		controller.pause().resume();
		Intent pick = tap(activity.findViewById(R.id.changeCityTV));
		assertEquals(GradeActivity.class.getName(), pick.getComponent().getClassName());
		assertFalse(pick.getBooleanExtra("fromIndex", false)); // the profile's mode: saved to the user
		GradeActivity grades = Robolectric.buildActivity(GradeActivity.class, pick).setup().get();
		for (View v : grades.findViewById(android.R.id.content).getTouchables()) {
			if (v instanceof TextView && "初三".equals(((TextView) v).getText().toString())) {
				v.performClick();
			}
		}
		// In the profile mode a tap only selects the grade; save posts it, and the screen finishes
		// once the reply arrives.
		assertFalse(grades.isFinishing());
		grades.save(null);
		TestUtil.waitFor(grades::isFinishing);
		assertEquals("初三", gapp.getUser_2().getUserGrade());

		controller.pause().resume();
		assertEquals("初三", ((TextView) activity.findViewById(R.id.changeCityTV)).getText().toString());
		View math = activity.findViewById(R.id.middleSchSubLL).findViewById(R.id.subjIn1);
		// Each try taps the math tile again and reads its grade, because the tab's reload for 初三
		// may still be in flight.
		TestUtil.waitFor(() -> "初三".equals(tap(math).getStringExtra("grade")));
	}
}
