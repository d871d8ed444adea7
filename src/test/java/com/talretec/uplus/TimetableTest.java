/*
 * Tests the course table on MainActivity's first tab against the server replacement. start opens
 * the tab and keeps all week pages attached; waitForTable waits for the loading image to go, which
 * every step that loads a window needs before cells are read. lessons asks the server directly for
 * the same five-week window, and assertDrawn compares it cell by cell with the table, found
 * through "page,row,column" tags. MONDAY is this week's Monday, computed once when the class
 * loads.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talretec.verticalviewpager.VerticalViewPager;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My timetable (MainActivity tab 1): the window it asks for and draws, today, a lesson's details, paging, back to today. */
@RunWith(RobolectricTestRunner.class)
public class TimetableTest {
	/**
	 * previousOrSame keeps today if it is a Monday; on a Wednesday it gives the date two days
	 * back.
	 */
	private static final LocalDate MONDAY = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
	private MainActivity main;
	private View tab1;

	private MainActivity start() {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.navLL1).performClick();
		// tab1 is the course table's parent, so both the login prompt and the table's views are
		// searched from it.
		tab1 = (View) main.findViewById(R.id.courseTableLL).getParent();
		// keep all five week pages attached, so that every drawn row can be read
		pager().setOffscreenPageLimit(2);
		return main;
	}

	private void waitForTable() {
		TestUtil.waitFor(() -> tab1.findViewById(R.id.loadingIV).getVisibility() == View.GONE);
	}

	private VerticalViewPager pager() {
		return (VerticalViewPager) main.findViewById(R.id.classTableVVP);
	}

	/** The TextView of page p, row r, column c (tagged "p,r,c" by the adapter). */
	private TextView cell(int page, int row, int column) {
		// findViewWithTag returns null when the page is not attached, so the next call on the cell
		// fails.
		return (TextView) pager().findViewWithTag(page + "," + row + "," + column);
	}

	private String rowDate(int page, int row) {
		// The date text sits in the row view that holds the cell, not in the cell.
		return text((View) cell(page, row, 0).getParent(), R.id.dateTV);
	}

	/** What the server has for the 35 days drawn around the week of monday. */
	static JSONArray lessons(LocalDate monday) throws Exception {
		// weekCount=5 matches the five pages drawn; first is the Monday the window centres on, as
		// LocalDate prints it.
		URL url = new URL("http://127.0.0.1:18086/me/course/table?uid=1&weekCount=5&first=" + monday);
		try (InputStream in = url.openStream()) {
			return JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("courseTable");
		}
	}

	/** Every lesson of the window is in its row (day) and column (lessonTimeId), and nothing else is. */
	private void assertDrawn(LocalDate monday) throws Exception {
		JSONArray lessons = lessons(monday);
		assertTrue(lessons.size() > 0);
		// The window starts 14 days before monday, so page 2 holds monday's week and page p, row r
		// is day first + 7p + r.
		LocalDate first = monday.minusDays(14);
		int drawn = 0;
		for (int page = 0; page < 5; page++) {
			for (int row = 0; row < 7; row++) {
				LocalDate day = first.plusDays(page * 7 + row);
				for (int col = 0; col < 7; col++) {
					String expected = "";
					for (Object o : lessons) {
						JSONObject l = (JSONObject) o;
						// Column col holds lessonTimeId col + 1; if two lessons share a cell the
						// later one in the array becomes expected.
						if (l.getString("day").equals(day.toString()) && l.getIntValue("lessonTimeId") == col + 1) {
							expected = l.getString("shortSname");
						}
					}
					assertEquals(day + " column " + (col + 1), expected, cell(page, row, col).getText().toString());
					drawn += expected.isEmpty() ? 0 : 1;
				}
			}
		}
		// Comparing the count of filled cells with the lesson count catches lessons drawn outside
		// the window or sharing a cell.
		assertEquals(lessons.size(), drawn);
	}

	@Test
	public void loggedOutShowsTheLoginPrompt() {
		TestUtil.server();
		start();
		assertEquals(View.VISIBLE, tab1.findViewById(R.id.loginRL_tab1).getVisibility());
		assertEquals(View.GONE, tab1.findViewById(R.id.courseTableLL).getVisibility());
	}

	@Test
	public void drawsFiveWeeksAroundThisWeekWithTodayAndTheLessonDetails() throws Exception {
		TestUtil.login("13800000001", "123456");
		start();
		waitForTable();
		// Of pages 0 to 4, page 2 is the current week.
		assertEquals(2, pager().getCurrentItem());
		// the window: 35 days from two weeks before this Monday, each lesson in its cell
		assertEquals(MONDAY.minusDays(14).toString().substring(5), rowDate(0, 0));
		assertEquals(MONDAY.plusDays(20).toString().substring(5), rowDate(4, 6));
		assertDrawn(MONDAY);
		// today is marked in the middle page
		int todayRow = LocalDate.now().getDayOfWeek().getValue() - 1;
		assertEquals("今天", rowDate(2, todayRow));

		// tap a lesson: the panel flips to its subject, course, day and time, address and teacher
		JSONObject lesson = lessons(MONDAY).getJSONObject(0);
		// Days from the window start: a lesson 16 days after it is on page 16 / 7 = 2, row 16 % 7
		// = 2.
		int index = (int) (LocalDate.parse(lesson.getString("day")).toEpochDay() - MONDAY.minusDays(14).toEpochDay());
		cell(index / 7, index % 7, lesson.getIntValue("lessonTimeId") - 1).performClick();
		View panel = tab1.findViewById(R.id.bottomRL);
		assertEquals(View.VISIBLE, panel.getVisibility());
		// 1200 ms of looper time lets the panel's flip finish before its texts are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
		assertEquals(lesson.getString("sname"), text(panel, R.id.classTypeTV));
		assertEquals(lesson.getString("courseName"), text(panel, R.id.classTypeTV2));
		// The weekday character is picked with getValue() - 1, so Monday gives 一 and Sunday gives
		// 日.
		assertEquals(lesson.getString("day") + " " + "周" + "一二三四五六日".charAt(LocalDate.parse(lesson.getString("day")).getDayOfWeek().getValue() - 1)
				+ " " + lesson.getString("lessonTime"), text(panel, R.id.teacher_timeTV));
		assertEquals(lesson.getString("address"), text(panel, R.id.addrTV));
		assertEquals(lesson.getString("teacherName"), text(panel, R.id.teacherNameTV));
	}

	@Test
	public void pagingToTheEdgesLoadsTheNextWindowAndBackToTodayReturns() throws Exception {
		TestUtil.login("13800000001", "123456");
		start();
		waitForTable();
		// Reaching the last page loads the window centred two weeks later and moves back to page
		// 2.
		pager().setCurrentItem(4);
		waitForTable();
		assertEquals(2, pager().getCurrentItem());
		assertDrawn(MONDAY.plusDays(14));

		// From page 2 of the later window, page 0 loads the window around MONDAY; a second move to
		// page 0 loads the one around MONDAY minus 14 days.
		pager().setCurrentItem(0);
		waitForTable();
		pager().setCurrentItem(0);
		waitForTable();
		assertDrawn(MONDAY.minusDays(14));

		// Back to today reloads the window around this week, with today marked again.
		tab1.findViewById(R.id.gobackTodayTV).performClick();
		waitForTable();
		assertDrawn(MONDAY);
		assertEquals("今天", rowDate(2, LocalDate.now().getDayOfWeek().getValue() - 1));
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
