/*
 * Builds PopQueryWin3 on a plain activity, clicks cells in its pop-up content by id, and reads
 * back the filter string and count. The test expects conditions joined with &&, places with |, and
 * time cell codes with commas. The first place is selected from the start, and nothing changes
 * until 确定 is pressed.
 */
package com.talretec.uplus.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.talretec.uplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The filter string that the "more" pop-up builds on 确定 (the time cells are found by adding to an id). */
@RunWith(RobolectricTestRunner.class)
public class PopQueryWin3Test {
	private PopQueryWin3 win;
	private View content;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		win = new PopQueryWin3(activity);
		content = win.getPopWin().getContentView();
	}

	private void tap(int... ids) {
		for (int id : ids) {
			content.findViewById(id).performClick();
		}
	}

	@Test
	public void nothingIsFilteredBeforeTheFirstConfirm() {
		assertEquals("", win.getQueryString());
		assertEquals(0, win.getQueryCount());
	}

	@Test
	public void genderPlacesAndTimesAreJoinedWithTheFirstPlacePreselected() {
		tap(R.id.sexTV1, R.id.addrTV3, R.id.nightTV3, R.id.morningTV1, R.id.afternoonTV7, R.id.sureBtn);
		// Three conditions give a count of 3. The preselected 线下中心 comes before the tapped 老师家.
		assertEquals("gender:男&&address:线下中心|老师家&&time:11,33,72", win.getQueryString());
		assertEquals(3, win.getQueryCount());
	}

	@Test
	public void bothGendersAndATappedAgainCellFilterNothing() {
		tap(R.id.sexTV1, R.id.sexTV2, R.id.addrTV1, R.id.morningTV2, R.id.morningTV2, R.id.sureBtn);
		assertEquals("", win.getQueryString());
	}

	@Test
	public void closingWithoutConfirmKeepsTheLastFilter() {
		tap(R.id.sexTV2, R.id.sureBtn);
		// spaceTV closes the pop-up without confirming, so this gender change is dropped.
		tap(R.id.sexTV2, R.id.sexTV1, R.id.spaceTV);
		assertEquals("gender:女&&address:线下中心", win.getQueryString());
	}
}
