/*
 * Checks SchoolActivity, which lists the schools of the city set on GlobalApplication. setUp logs
 * in, and open sets a City that has only a title, builds the screen and waits for its loading view
 * to hide. One test expects two schools in one city, the first in red with its mark icon showing
 * and the second in dark grey with the icon hidden. The other expects a city with no schools to
 * show a toast, set no adapter and hide the divider.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talretec.uplus.model.City;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The school list of the chosen city and the user's grade: the current school marked, an area with none. */
@RunWith(RobolectricTestRunner.class)
public class SchoolActivityTest {
	private GlobalApplication gapp;

	@Before
	public void setUp() {
		gapp = TestUtil.login("13800000001", "123456");
	}

	private SchoolActivity open(String zone) {
		City city = new City();
		city.setTitle(zone);
		gapp.setChooseCity(city);
		SchoolActivity screen = Robolectric.buildActivity(SchoolActivity.class).setup().get();
		// The list loads asynchronously, and hiding loadingIn marks the end of the load, whether
		// or not any schools came back.
		TestUtil.waitFor(() -> screen.findViewById(R.id.loadingIn).getVisibility() == View.GONE);
		return screen;
	}

	@Test
	public void currentSchoolIsMarked() {
		ListView list = (ListView) open("桐乡").findViewById(R.id.lv_school);
		String[] names = { "桐乡市第三中学", "桐乡市城南中学" };
		// Opaque ARGB colours: red for the marked row and dark grey for the others.
		int[] colours = { 0xffff0000, 0xff333333 };
		int[] marks = { View.VISIBLE, View.GONE };
		assertEquals(2, list.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			TextView name = (TextView) row.findViewById(R.id.tv_school);
			assertEquals(names[i], name.getText().toString());
			assertEquals(colours[i], name.getCurrentTextColor());
			assertEquals(marks[i], row.findViewById(R.id.ic_school).getVisibility());
		}
	}

	@Test
	public void areaWithNoSchoolsSaysSo() {
		SchoolActivity screen = open("上海");
		assertEquals("该地区暂时未开通哦", ShadowToast.getTextOfLatestToast());
		assertNull(((ListView) screen.findViewById(R.id.lv_school)).getAdapter());
		assertEquals(View.GONE, screen.findViewById(R.id.line_school).getVisibility());
	}
}
