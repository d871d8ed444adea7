/*
 * Robolectric tests for the MainActivity badges. Each test logs in, starts the activity and waits
 * until a last time is stored locally, then reads the badge TextViews and the new-message dot.
 * Server state is changed with UplusServer posts. resumeAndWait then pauses and resumes the
 * activity and polls until the stored time changes, so assertions run only after the counts are
 * refreshed.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.talretec.uplus.server.UplusServer;
import com.talretec.uplus.sqlite.DaoSQL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The badges: unread notices since the stored last time, unpaid and in-class orders, remarks waiting for a rating. */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private DaoSQL dao;

	private void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// A DaoSQL on config.db, version 2, used to read the stored last time and the unread flag
		// for uid 1.
		dao = new DaoSQL(main, "config.db", 2);
	}

	/** Resumes MainActivity again and waits for the counts it asks for (the stored last time moves on). */
	private void resumeAndWait() {
		long last = dao.getLastTimeByUid(1);
		controller.pause().resume();
		// The wait ends only once the stored time differs from the value read before the resume.
		TestUtil.waitFor(() -> dao.getLastTimeByUid(1) != last);
	}

	private void tab(int id) {
		main.findViewById(id).performClick();
	}

	/** The badge text, or null when it is hidden. */
	private String badge(int id) {
		TextView tv = (TextView) main.findViewById(id);
		// A hidden or gone badge both read as null.
		return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : null;
	}

	private boolean dot() {
		return main.findViewById(R.id.newMsgIV).getVisibility() == View.VISIBLE;
	}

	@Test
	public void countsSinceTheLastTimeSetTheBadges() {
		TestUtil.login("13800000001", "123456");
		start();
		// A stored last time above 0 marks the first round of counts as done.
		TestUtil.waitFor(() -> dao.getLastTimeByUid(1) > 0);
		assertEquals("2", badge(R.id.count2));
		assertEquals("2", badge(R.id.count3));
		assertTrue(dao.haveUnreadMsg(1));
		assertTrue(dot());
		// The unpaid and in-class badges are read after clicking navLL3.
		tab(R.id.navLL3);
		assertEquals("1", badge(R.id.unpayCountTV));
		assertEquals("1", badge(R.id.ingCountTV));
		assertTrue(dot());
	}

	@Test
	public void badgesFollowTheServerAndTheStoredUnreadFlag() {
		GlobalApplication gapp = TestUtil.login("13800000001", "123456");
		start();
		TestUtil.waitFor(() -> dao.getLastTimeByUid(1) > 0);

		// no new notice since the stored time: the dot still shows the notices not yet seen
		UplusServer.post("/comment/11", "rid", gapp.getRid(), "qid", "1", "answer", "喜欢", "impression", "", "ratio", "5.0");
		// After one comment is posted, count2 drops from 2 to 1.
		resumeAndWait();
		assertEquals("1", badge(R.id.count2));
		assertTrue(dot());

		// the notices seen: no dot; every remark rated: no remark badge
		main.seeMsg(main.findViewById(R.id.newMsgIV));
		UplusServer.post("/comment/12", "rid", gapp.getRid(), "qid", "", "answer", "", "impression", "", "ratio", "5.0");
		resumeAndWait();
		// After seeMsg the stored flag reads false and the dot is hidden, while count3 keeps its
		// earlier 2.
		assertFalse(dao.haveUnreadMsg(1));
		assertFalse(dot());
		assertNull(badge(R.id.count2));
		assertEquals("2", badge(R.id.count3));
	}
}
