/*
 * Exercises the remark list on MainActivity's second tab and the RemarkAdd screen that rates a
 * lesson. setUp logs in, puts the window in touch mode, switches to the tab and waits for the
 * first page to load. The helpers unwrap the HeaderViewListAdapter that PullDownView's list uses,
 * so data row r is list position r + 1, with the footer at the last position. open taps a row,
 * checks that MainActivity started RemarkAdd for result with request code 1001, and builds that
 * screen. Each test pauses the MainActivity controller before opening RemarkAdd and resumes it
 * afterwards, and that resume is what reloads the list from the server.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.talretec.uplus.model.RemarkBean;
import com.talretec.uplus.view.PullDownView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** Rating a lesson: the remark list of MainActivity tab 2, and RemarkAdd with its checks. */
@RunWith(RobolectricTestRunner.class)
public class RemarkTest {
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	private ListView list;

	@Before
	public void setUp() {
		TestUtil.login("13800000001", "123456");
		// a phone's window is in touch mode; outside it a list selects its first row and hides the pull-down header
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		main.findViewById(R.id.navLL2).performClick();
		list = ((PullDownView) main.findViewById(R.id.remarkPDV)).getListView();
		TestUtil.waitFor(() -> rows() > 0);
	}

	private Adapter shown() {
		// Before the first load there is no adapter; once loaded, the wrapped adapter holds only
		// data rows, without the pull-down header and the footer.
		return list.getAdapter() == null ? null : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}

	private int rows() {
		// Returning 0 while nothing is loaded lets waitFor poll rows() from the start without a
		// null check.
		return shown() == null ? 0 : shown().getCount();
	}

	private RemarkBean remark(int row) {
		return (RemarkBean) shown().getItem(row);
	}

	private String rowText(int row, int id) {
		// Asking for the row with no view to recycle inflates a fresh one, so the text reflects
		// the item as it is now.
		return ((TextView) shown().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** Taps data row `row` (the list's position row + 1, after the pull-down header). */
	private void tap(int row) {
		// Both the position and the id passed are row + 1: for example, data row 9 is list
		// position 10.
		list.performItemClick(list.getAdapter().getView(row + 1, null, list), row + 1, row + 1);
	}

	/** Taps data row `row` and opens the RemarkAdd that MainActivity asked for. */
	private RemarkAdd open(int row) {
		tap(row);
		// Pops the pending start-for-result, so a later call sees only what was started after it.
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(RemarkAdd.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1001, started.requestCode);
		return Robolectric.buildActivity(RemarkAdd.class, started.intent).setup().get();
	}

	private static void chip(Activity a, int slot) {
		// Each slot id is an included chip layout, and the click goes to its classNameTV.
		a.findViewById(slot).findViewById(R.id.classNameTV).performClick();
	}

	private static void stars(Activity a, float rating) {
		((RatingBar) a.findViewById(R.id.scoreRB0)).setRating(rating);
	}

	private static void submit(Activity a) {
		a.findViewById(R.id.submitBtn).performClick();
	}

	@Test
	public void rateALessonFromTheListAndTheListRefreshes() {
		// page 1: ten remarks, those waiting for a rating first; a tap on the footer loads page 2
		assertEquals(10, rows());
		assertEquals("0", remark(0).getStatus());
		assertEquals("0", remark(1).getStatus());
		assertEquals("待评价", rowText(0, R.id.stateTV));
		assertEquals("2", remark(9).getStatus());
		assertEquals("时间已过，不能编辑", rowText(9, R.id.stateTV));
		// The last position of the header adapter is the footer; clicking it appends page 2, and
		// 10 rows plus 2 gives the 12 waited for.
		list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
		TestUtil.waitFor(() -> rows() == 12);
		// pull to refresh: page 1 again
		PullDownView pdv = (PullDownView) main.findViewById(R.id.remarkPDV);
		long t = SystemClock.uptimeMillis();
		// A drag from y 10 to y 600 within 100 ms pulls the header far enough to refresh, and the
		// list drops back to page 1's ten rows.
		pdv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pdv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 600, 0));
		pdv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
		TestUtil.waitFor(() -> rows() == 10);

		// a remark whose time is over opens nothing
		tap(9);
		// Row 9 has status 2, and tapping it starts nothing for result.
		assertNull(shadowOf(main).getNextStartedActivityForResult());

		// rate the remark with a question: answer, 4 stars, what was wrong
		RemarkBean pending = remark(1);
		assertEquals("孩子喜欢这位老师的课吗？", pending.getQuestion());
		controller.pause();
		RemarkAdd add = open(1);
		assertEquals(pending.getQuestion(), ((TextView) add.findViewById(R.id.tv_question)).getText().toString());
		chip(add, R.id.inLove3);
		stars(add, 4);
		// Four stars reveal the section that asks what was wrong; at five stars no complaint is
		// required, as the next test shows.
		assertEquals(View.VISIBLE, add.findViewById(R.id.LL_remark_suggest).getVisibility());
		chip(add, R.id.in2);
		submit(add);
		TestUtil.waitFor(add::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

		// back on the list: it refreshes, and the remark now shows as rated
		Adapter before = shown();
		// Delivers RESULT_OK as MainActivity's result from RemarkAdd; the resume that follows
		// reloads the list.
		shadowOf(main).receiveResult(new Intent(main, RemarkAdd.class), Activity.RESULT_OK, null);
		controller.resume();
		// The reload installs a new adapter, so comparing by identity with the saved one tells
		// when the fresh data has arrived.
		TestUtil.waitFor(() -> shown() != before);
		assertEquals("0", remark(0).getStatus());
		assertEquals("1", remark(1).getStatus());
		// The rated remark stays at row 1 with the same cid, now with status 1 and the chosen
		// answer, score and complaint.
		assertEquals(pending.getCid(), remark(1).getCid());
		assertEquals("已评价", rowText(1, R.id.stateTV));
		assertEquals("4.0", rowText(1, R.id.scoreTV));
		assertEquals("一般", rowText(1, R.id.remarkTotalMemoTV));
		assertEquals("孩子喜欢这位老师的课吗？：", rowText(1, R.id.class_remark_tv));
		assertEquals("一般", rowText(1, R.id.remarkContentTV));
		assertEquals("服务质量", remark(1).getImpression());
	}

	@Test
	public void remarkAddRefusesAnIncompleteRating() {
		controller.pause();
		RemarkAdd add = open(1);
		// The checks run in a fixed order, impression first, then the stars, then the complaint,
		// and each failing submit shows only its own toast.
		submit(add);
		assertEquals("请填写家长印象", ShadowToast.getTextOfLatestToast());
		chip(add, R.id.inLove1);
		submit(add);
		assertEquals("请评分", ShadowToast.getTextOfLatestToast());
		stars(add, 3);
		submit(add);
		assertEquals("请选择哪一项不满意", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		// five stars need no complaint, and a complaint picked before is dropped
		chip(add, R.id.in1);
		stars(add, 5);
		submit(add);
		TestUtil.waitFor(add::isFinishing);
		// the server has the rating: the next list shows it rated, with no complaint
		controller.resume();
		// Resuming reloads the list, and this waits until row 1 comes back with status 1.
		TestUtil.waitFor(() -> "1".equals(remark(1).getStatus()));
		assertEquals("5.0", remark(1).getRatio());
		assertEquals("非常喜欢", remark(1).getAnswer());
		assertEquals("", remark(1).getImpression());
	}

	@Test
	public void aRemarkWithoutAQuestionNeedsOnlyTheStars() {
		controller.pause();
		RemarkAdd add = open(0);
		assertEquals(View.GONE, add.findViewById(R.id.ll_question).getVisibility());
		submit(add);
		assertEquals("请评分", ShadowToast.getTextOfLatestToast());
		stars(add, 5);
		submit(add);
		TestUtil.waitFor(add::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aRemarkSentWithNoAnswersNorRatingOpens() {
		// no question: no answers to choose from; not rated yet: no ratio
		remark(0).setAnswers(null);
		remark(0).setRatio(null);
		controller.pause();
		RemarkAdd add = open(0);
		assertEquals(View.GONE, add.findViewById(R.id.ll_question).getVisibility());
		submit(add);
		assertEquals("请评分", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}
}
