/*
 * Checks the notice list, reached the way the main screen reaches it. open logs in as a seed
 * account, calls MainActivity.seeMsg and builds MessageListActivity from the intent that call
 * starts. list, shown and content read the ListView inside the PullDownView; they allow for its
 * single header and its footer, so item index 0 is always list position 1. The tests cover paging
 * and pull to refresh, an order notice opening its order, and an account with no notices.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talretec.uplus.model.MessageBean;
import com.talretec.uplus.view.PullDownView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Notices: GET /notice/list, newest first, paged, pull to refresh; an order notice opens the order. */
@RunWith(RobolectricTestRunner.class)
public class MessageListActivityTest {

	/** Logs in and opens the notices from the main screen's "消息". */
	private static MessageListActivity open(String phone, String password) {
		TestUtil.login(phone, password);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// seeMsg is called directly with the icon view, the same way the icon's click handler
		// would call it.
		main.seeMsg(main.findViewById(R.id.newMsgIV));
		Intent it = shadowOf(main).getNextStartedActivity();
		assertEquals(MessageListActivity.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(MessageListActivity.class, it).setup().get();
	}

	private static ListView list(MessageListActivity a) {
		return ((PullDownView) a.findViewById(R.id.messagePDV)).getListView();
	}

	/** Notices shown (the list has one header, and a footer while there may be more). */
	private static int shown(MessageListActivity a) {
		ListView lv = list(a);
		// Before the first load the adapter is null, so this returns 0, which lets waitFor poll it
		// safely. Example: 10 notices plus a header and a footer give getCount 12, and this
		// returns 10.
		return lv.getAdapter() == null ? 0 : lv.getCount() - lv.getHeaderViewsCount() - lv.getFooterViewsCount();
	}

	private static String content(MessageListActivity a, int i) {
		return ((MessageBean) list(a).getItemAtPosition(i + 1)).getContent();
	}

	@Test
	public void pagesNewestFirstAndPullRefreshes() {
		MessageListActivity a = open("13800000003", "abc123");
		TestUtil.waitFor(() -> shown(a) > 0);
		// A first page holds 10 notices, and the newest notice is at index 0.
		assertEquals(10, shown(a));
		assertEquals("第11周的美术课周六上午9点开始。", content(a, 0));
		assertEquals(View.GONE, a.findViewById(R.id.loadingRL).getVisibility());

		ListView lv = list(a);
		// The adapter's last position is the footer; clicking the view returned for it loads the
		// next page.
		View footer = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		footer.performClick(); // page 2
		// Page 2 adds only one notice, giving 11 in total, with the oldest at index 10.
		TestUtil.waitFor(() -> shown(a) == 11);
		assertEquals("第1周的美术课周六上午9点开始。", content(a, 10));
		footer.performClick(); // page 3 is empty
		// An empty page 3 changes the footer text to "no more" without adding rows; the test waits
		// on that text.
		TestUtil.waitFor(() -> "没有更多了".equals(((TextView) footer.findViewById(R.id.pulldown_footer_text)).getText().toString()));

		PullDownView pdv = (PullDownView) a.findViewById(R.id.messagePDV);
		long t = SystemClock.uptimeMillis();
		// The drag starts at y 10, moves in 40 px steps to 640, and lifts at 700 ms. The refresh
		// replaces the three pages with page 1, so the count falls back from 11 to 10.
		pdv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 40; y <= 640; y += 40) { // a drag: the list scrolls to its header, then the header opens
			pdv.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pdv.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 640, 0));
		TestUtil.waitFor(() -> shown(a) == 10);
		assertEquals("第11周的美术课周六上午9点开始。", content(a, 0));
	}

	@Test
	public void orderNoticeOpensTheOrder() {
		MessageListActivity a = open("13800000001", "123456");
		TestUtil.waitFor(() -> shown(a) > 0);
		assertEquals(3, shown(a));
		ListView lv = list(a);
		// Position 1 is the first notice after the header.
		assertEquals("订单待支付", ((MessageBean) lv.getItemAtPosition(1)).getTitle());
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("订单待支付", ((TextView) row.findViewById(R.id.message_title)).getText().toString());

		// The item click is handled by position, so the same row view can be reused for both
		// clicks.
		lv.performItemClick(row, 2, 0); // 系统通知, bizType 0: nothing opens
		assertNull(shadowOf(a).getNextStartedActivity());
		lv.performItemClick(row, 1, 0);
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), it.getComponent().getClassName());
		// The order notice opens OrderDetailActivity with ocdid 3 and reorder 1 as extras.
		assertEquals(3, it.getIntExtra("ocdid", 0));
		assertEquals(1, it.getIntExtra("reorder", 0));
	}

	@Test
	public void noNoticesShowsTheEmptyState() {
		MessageListActivity a = open("13800000002", "654321");
		// For an account with no notices, the loading panel stays visible with the empty text in
		// place of a spinner, and the list shows nothing.
		TestUtil.waitFor(() -> "亲，没有消息".equals(((TextView) a.findViewById(R.id.loadingTV)).getText().toString()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.loadingRL).getVisibility());
		assertEquals(0, shown(a));
	}
}
