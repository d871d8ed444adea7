/*
 * Robolectric tests that log in a seed user, open OrderDetailActivity for seed orders by ocdid and
 * check what the screen shows and does: status, times and lesson counts, the timetable those times
 * feed, the paged lesson records with their offline reload, the action buttons for each order
 * state, cancelling a trial, and the red packet share. Every test opens its screen through
 * detail(), which blocks until the asynchronous load has filled the status, so assertions never
 * race the reply. The test server's state is shared: a payment posted or a trial cancelled in one
 * step is what the next detail() of that test reads back.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.server.UplusServer;
import com.talretec.uplus.view.PullDownView;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.media.BaseShareContent;

import java.time.DayOfWeek;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** One order's detail: what it shows and offers, cancelling a trial, the lesson records and the red packet. */
@RunWith(RobolectricTestRunner.class)
public class OrderDetailTest {
	/**
	 * The logged-in application: its rid identifies the user to the server, and every intent is
	 * built on it as the context.
	 */
	private GlobalApplication gapp;

	@Before
	public void setUp() {
		// Runs before each test, so every test and every helper works as this logged-in user.
		gapp = TestUtil.login("13800000001", "123456");
	}

	/** The detail of a seed order (1 course in class, 2 finished class, 3 unpaid, 4 trial), loaded. */
	private OrderDetailActivity detail(int ocdid, int reorder) {
		// ocdid picks the order; reorder is passed as given, and the renewal step shows the screen
		// overriding it once the order is renewed.
		Intent i = new Intent(gapp, OrderDetailActivity.class).putExtra("ocdid", ocdid).putExtra("reorder", reorder);
		// setup() runs create, start and resume, so the load has started but may not have finished
		// when this returns.
		OrderDetailActivity a = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
		// statusTV stays empty until the server reply is shown, so its text is the sign the detail
		// has loaded.
		TestUtil.waitFor(() -> text(a, R.id.statusTV).length() > 0);
		return a;
	}

	/**
	 * Casts blindly, so an id that is not a TextView fails with a ClassCastException rather than a
	 * false assertion.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int visibility(Activity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	@Test
	public void detailShowsTheOrderAndItsLessonRecords() throws Exception {
		OrderDetailActivity a = detail(1, 0);
		assertEquals("上课中", text(a, R.id.statusTV));
		assertEquals(View.VISIBLE, visibility(a, R.id.main2LL));
		assertEquals("王丽", text(a, R.id.teacherNameTV));
		// Saturday afternoon's first period is taken by the 国画 class paid earlier
		assertEquals("周六 15:30-17:00，周日 08:00-09:30", text(a, R.id.courseTimeTV));
		// one lesson, one date and time: the timetable starts on the first lesson, a weekend day, at the order's times
		LocalDate firstDay = LocalDate.parse(text(a, R.id.firstDayTV));
		// ISO day numbers put Saturday at 6 and Sunday at 7, so this passes only for a weekend
		// first lesson.
		assertTrue(firstDay.getDayOfWeek().getValue() >= 6);
		String firstInTable = null;
		// with(MONDAY) moves back to the Monday of the first lesson's week and plusWeeks(2) goes
		// two weeks on; a Sunday first day goes back six days, then fourteen forward.
		for (Object o : TimetableTest.lessons(firstDay.with(DayOfWeek.MONDAY).plusWeeks(2))) {
			JSONObject l = (JSONObject) o;
			if (l.getString("courseName").equals("数学一对一")) {
				// Keeps only the first matching day, which equals the earliest day only if the
				// timetable lists lessons in date order.
				firstInTable = firstInTable == null ? l.getString("day") : firstInTable;
				boolean saturday = LocalDate.parse(l.getString("day")).getDayOfWeek() == DayOfWeek.SATURDAY;
				// Each timetable lesson must match the order's slots: Saturday at 15:30-17:00, any
				// other day at 08:00-09:30.
				assertEquals(saturday ? "15:30-17:00" : "08:00-09:30", l.getString("lessonTime"));
			}
		}
		assertEquals(firstDay.toString(), firstInTable);
		// The three counts: 20 in all, and 8 and 12, which together make the 20.
		assertEquals("20", text(a, R.id.countTV1));
		assertEquals("8", text(a, R.id.countTV2));
		assertEquals("12", text(a, R.id.countTV3));
		View last = a.findViewById(R.id.lastCourseHisIn);
		assertEquals(View.VISIBLE, last.getVisibility());
		assertEquals("1节", ((TextView) last.findViewById(R.id.countTV)).getText().toString());
		// The record reads "date time", so the split gives the ISO date at index 0 and the period
		// at index 1.
		String[] record = ((TextView) last.findViewById(R.id.courseTimeTV)).getText().toString().split(" ");
		boolean saturday = LocalDate.parse(record[0]).getDayOfWeek() == DayOfWeek.SATURDAY;
		assertEquals(saturday ? "15:30-17:00" : "08:00-09:30", record[1]);

		// The history header opens the full record list for the same order, carrying its ocdid.
		a.findViewById(R.id.historyHeaderRL).performClick();
		Intent records = shadowOf(a).getNextStartedActivity();
		assertEquals(CourseHistoryActivity.class.getName(), records.getComponent().getClassName());
		assertEquals(1, records.getIntExtra("ocdid", 0));

		// the finished class has 12 records: 10 a page
		CourseHistoryActivity h = Robolectric.buildActivity(CourseHistoryActivity.class,
				new Intent(gapp, CourseHistoryActivity.class).putExtra("ocdid", 2)).setup().get();
		// PullDownView adds header views, so the adapter is a HeaderViewListAdapter and counts
		// come from the wrapped adapter alone.
		ListView lv = ((PullDownView) h.findViewById(R.id.historyPDV)).getListView();
		TestUtil.waitFor(() -> lv.getAdapter() != null);
		HeaderViewListAdapter ad = (HeaderViewListAdapter) lv.getAdapter();
		assertEquals(10, ad.getWrappedAdapter().getCount());
		// Asks for page 2; waiting for the count to leave 10 and then expecting 12 means the
		// second page held the remaining 2 records.
		h.onMore();
		TestUtil.waitFor(() -> ad.getWrappedAdapter().getCount() != 10);
		assertEquals(12, ad.getWrappedAdapter().getCount());
		View first = ad.getWrappedAdapter().getView(0, null, lv), oldest = ad.getWrappedAdapter().getView(11, null, lv);
		assertEquals("国画基础班", ((TextView) first.findViewById(R.id.courseNameTV)).getText().toString());
		// Comparing the time strings as text, the first row must sort after the last, so the
		// newest record comes first.
		assertTrue(((TextView) first.findViewById(R.id.courseTimeTV)).getText().toString()
				.compareTo(((TextView) oldest.findViewById(R.id.courseTimeTV)).getText().toString()) > 0);

		// opened without network, then 重新加载 once it is back
		ConnectivityManager cm = (ConnectivityManager) gapp.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saved so the network can be restored after the offline open.
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the screen is created offline and shows its reload option instead
		// of records.
		shadowOf(cm).setActiveNetworkInfo(null);
		CourseHistoryActivity offline = Robolectric.buildActivity(CourseHistoryActivity.class,
				new Intent(gapp, CourseHistoryActivity.class).putExtra("ocdid", 2)).setup().get();
		// Restored before the click, so the reload request goes out with a network.
		shadowOf(cm).setActiveNetworkInfo(online);
		offline.findViewById(R.id.reloadingTV).performClick();
		ListView again = ((PullDownView) offline.findViewById(R.id.historyPDV)).getListView();
		TestUtil.waitFor(() -> again.getAdapter() != null);
		assertEquals(10, ((HeaderViewListAdapter) again.getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void detailOffersRenewRefundOrCancel() {
		OrderDetailActivity running = detail(1, 0);
		assertEquals("续报", text(running, R.id.actionBtn1));
		assertEquals("退课", text(running, R.id.actionBtn2));
		assertEquals(View.VISIBLE, visibility(running, R.id.actionBtn2));

		OrderDetailActivity unpaid = detail(3, 0);
		assertEquals("去支付", text(unpaid, R.id.actionBtn1));
		assertEquals("取消课程", text(unpaid, R.id.actionBtn2));
		// Only the unpaid order shows its total fee.
		assertEquals("￥3300.00", text(unpaid, R.id.totalFeeTV));
		assertEquals(View.VISIBLE, visibility(unpaid, R.id.totalFeeTV));

		// A finished class hides the whole action row.
		assertEquals(View.GONE, visibility(detail(2, 0), R.id.actionRL));
		assertEquals("取消试听", text(detail(4, 0), R.id.actionBtn1));

		// once renewed, only the refund is offered, whatever reorder the caller passed (a notice passes 1)
		UplusServer.post("/order/pay", "rid", gapp.getRid(), "ocdid", "1", "totalLesson", "20");
		OrderDetailActivity renewed = detail(1, 1);
		// After renewal the refund moves to the first button and the second is hidden, even though
		// reorder is 1.
		assertEquals("退课", text(renewed, R.id.actionBtn1));
		assertEquals(View.GONE, visibility(renewed, R.id.actionBtn2));
	}

	@Test
	public void trialLessonIsCancelled() {
		OrderDetailActivity a = detail(4, 0);
		assertEquals("已申请试听", text(a, R.id.statusTV));
		assertEquals(View.VISIBLE, visibility(a, R.id.main3LL));
		// Opens a confirm dialog; nothing is sent until activeBtn is pressed.
		a.findViewById(R.id.actionBtn1).performClick();
		assertEquals("您确定要取消试听？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.messageTV)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.activeBtn).performClick();
		// The cancel request is asynchronous, so the status change is awaited rather than asserted
		// at once.
		TestUtil.waitFor(() -> text(a, R.id.statusTV).equals("试听已取消"));
		assertEquals("看看其他老师", text(a, R.id.actionBtn1));
		// Finishing with RESULT_OK and needRefreshOrderList is what lets the order list reload on
		// return.
		a.back(null);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("needRefreshOrderList", false));

		// A new screen reads the order from the server again, so this shows the cancel was stored.
		OrderDetailActivity again = detail(4, 0);
		assertEquals("试听已取消", text(again, R.id.statusTV));
		// a cancelled trial offers to sign up with its teacher
		assertEquals("报名", text(again, R.id.actionBtn1));
		again.findViewById(R.id.actionBtn1).performClick();
		Intent teacher = shadowOf(again).getNextStartedActivity();
		assertEquals(TeacherDetailActivity.class.getName(), teacher.getComponent().getClassName());
		assertEquals(4, teacher.getIntExtra("tid", 0));
	}

	@Test
	public void redPacketIsShared() {
		// An unpaid order does not offer the red packet.
		assertEquals(View.GONE, visibility(detail(3, 0), R.id.img_redpacket));
		OrderDetailActivity a = detail(1, 0);
		assertEquals(View.VISIBLE, visibility(a, R.id.img_redpacket));
		a.findViewById(R.id.img_redpacket).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		// The share is read back from the social service under the descriptor the app shares with.
		BaseShareContent shared = UMServiceFactory.getUMSocialService("com.umeng.share").getSharedContent();
		assertNotNull(shared);
		assertEquals("送你一个学习红包", shared.getTitle());
		assertEquals("优加家教新用户首单立减20元", shared.getShareContent());
		assertEquals("http://127.0.0.1:18086/share/UPZX01", shared.getTargetUrl());
		assertEquals("http://127.0.0.1:18086/img/redpacket.png", shared.getShareMedia().getImageUrl());
	}
}
