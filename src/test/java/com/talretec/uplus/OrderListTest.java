/*
 * Robolectric tests of OrderAllList, whose ViewPager holds one order fragment per tab: all orders
 * at 0, unpaid at 1, in class at 2 and finished at 3, as the first test shows. Each test logs in,
 * may post new orders straight to the test server, then opens the list on a tab through open(),
 * which waits until that tab shows rows or its "亲，暂无记录" page. The helpers find a tab's fragment by
 * the tag the pager's adapter gives it and read rows by asking OrderAdp for fresh views. Server
 * state carries across the steps of a test, so row positions depend on what earlier steps posted
 * or cancelled.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.adapter.OrderAdp;
import com.talretec.uplus.server.UplusServer;
import com.talretec.uplus.util.HttpUtil;
import com.talretec.uplus.view.PullDownView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My orders: the status tabs, paging, paying several together, cancelling, renewing, refreshing after the detail. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {
	/**
	 * The logged-in application; its rid goes into every server post and its connection pool is
	 * swapped in the cancel test.
	 */
	private GlobalApplication gapp;
	/**
	 * Overwritten by every open(), so it always drives the list opened last; the refresh test
	 * pauses and resumes it around the result.
	 */
	private ActivityController<OrderAllList> controller;

	@Before
	public void setUp() {
		gapp = TestUtil.login("13800000001", "123456");
	}

	/** OrderAllList as the Me tab opens it on a tab, with that tab loaded. */
	private OrderAllList open(int tabId) {
		// tabId chooses the tab the list opens on.
		controller = Robolectric.buildActivity(OrderAllList.class, new Intent(gapp, OrderAllList.class).putExtra("tabId", tabId));
		OrderAllList a = controller.setup().get();
		TestUtil.waitFor(() -> loaded(a, tabId));
		return a;
	}

	private static Fragment page(OrderAllList a, int tab) {
		// The pager's fragments are tagged "android:switcher:<pager id>:<position>"; the lookup is
		// null until the pager has created that page.
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.mainVP + ":" + tab);
	}

	private static ListView listView(OrderAllList a, int tab) {
		// Throws if the page or its view does not exist yet, so callers check with loaded() first.
		return ((PullDownView) page(a, tab).getView().findViewById(R.id.orderPDV)).getListView();
	}

	private static OrderAdp adp(OrderAllList a, int tab) {
		ListAdapter ad = listView(a, tab).getAdapter();
		// PullDownView's headers wrap the adapter; unwrapping gives the OrderAdp either way, and
		// null while the tab has no rows.
		return (OrderAdp) (ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad);
	}

	/** The tab shows rows, or its "no record" page */
	private static boolean loaded(OrderAllList a, int tab) {
		// The order of the checks matters: page and view are tested before adp(), which would
		// throw without them. A tab with no rows counts as loaded only once the "亲，暂无记录" page is
		// visible.
		return page(a, tab) != null && page(a, tab).getView() != null && (adp(a, tab) != null
				|| page(a, tab).getView().findViewById(R.id.loadingRL).getVisibility() == View.VISIBLE
						&& "亲，暂无记录".equals(((TextView) page(a, tab).getView().findViewById(R.id.loadingTV)).getText().toString()));
	}

	private static View row(OrderAllList a, int tab, int i) {
		// Builds a new row view with no convertView, so clicks on it reach OrderAdp's listeners
		// even though the view is not on screen.
		return adp(a, tab).getView(i, null, listView(a, tab));
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** "course/state" of every row of a tab */
	private static List<String> rows(OrderAllList a, int tab) {
		List<String> list = new ArrayList<String>();
		// The adapter is checked on every pass, so an unloaded or empty tab gives an empty list.
		for (int i = 0; adp(a, tab) != null && i < adp(a, tab).getCount(); i++) {
			View r = row(a, tab, i);
			list.add(text(r, R.id.courseNameTV) + "/" + text(r, R.id.stateTV));
		}
		return list;
	}

	/** a new unpaid 1-to-1 course: 10 lessons of 语文 on Monday mornings */
	private void newUnpaidCourse() {
		// Posted to the server directly, so an open list does not see the order until it reloads.
		JSONObject reply = JSON.parseObject(UplusServer.post("/order/pay", "rid", gapp.getRid(), "tid", "3", "method", "0",
				"lessonTimeCode", "12", "totalLesson", "10", "sname", "语文", "grade", "初二"));
		assertEquals(0, reply.getIntValue("status"));
	}

	private void newUnpaidClassOrder() {
		// A class order of 12 lessons at 780.00; it appears as the 国画基础班 unpaid row.
		JSONObject reply = JSON.parseObject(UplusServer.post("/order/class", "rid", gapp.getRid(), "cid", "3",
				"totalLesson", "12", "totalFee", "780.00", "message", ""));
		assertEquals(0, reply.getIntValue("status"));
	}

	@Test
	public void eachStatusFallsUnderItsTab() {
		OrderAllList a = open(0);
		assertEquals(List.of("英语一对一/待付款", "物理试听/已申请试听", "数学一对一/上课中", "国画基础班/已结束"), rows(a, 0));
		// The pager also creates the neighbouring tab, so tab 1 loads without being selected.
		TestUtil.waitFor(() -> loaded(a, 1));
		assertEquals(List.of("英语一对一/待付款"), rows(a, 1));
		// Moving to the in-class tab makes the pager create tabs 2 and 3.
		a.findViewById(R.id.header2).performClick();
		TestUtil.waitFor(() -> loaded(a, 2) && loaded(a, 3));
		assertEquals(List.of("数学一对一/上课中"), rows(a, 2));
		assertEquals(List.of("国画基础班/已结束"), rows(a, 3));
	}

	@Test
	public void ordersByStatusArePagedAndRefreshed() {
		// Eleven new orders plus the seed English order make 12 unpaid, two more than one page of
		// 10.
		for (int i = 0; i < 11; i++) {
			newUnpaidCourse();
		}
		OrderAllList a = open(1);
		assertEquals(10, adp(a, 1).getCount());
		// The pay-together bar shows while the unpaid tab has rows.
		assertEquals(View.VISIBLE, page(a, 1).getView().findViewById(R.id.allPayRL).getVisibility());
		((PullDownView.OnPullDownListener) page(a, 1)).onMore();
		TestUtil.waitFor(() -> adp(a, 1).getCount() == 12);
		// The seed order is the oldest, so it ends up last at index 11.
		assertEquals("英语一对一/待付款", rows(a, 1).get(11));

		// two pages away the tab's view goes; coming back it shows page 1 again
		ViewPager pager = a.findViewById(R.id.mainVP);
		// Tab 3 leaves tab 1 more than one page away, so its view is destroyed while its fragment
		// stays findable.
		pager.setCurrentItem(3, false);
		TestUtil.waitFor(() -> loaded(a, 3));
		assertNull(page(a, 1).getView());
		pager.setCurrentItem(1, false);
		TestUtil.waitFor(() -> loaded(a, 1));
		// The recreated view loads page 1 only, so the 12 rows drop back to 10.
		assertEquals(10, adp(a, 1).getCount());

		// pull to refresh sees a new order
		newUnpaidClassOrder();
		// The list has not reloaded since the post, so the newest course order still heads the
		// tab.
		assertEquals("语文一对一/待付款", rows(a, 1).get(0));
		// A refresh installs a new adapter, so the wait compares identity rather than count.
		OrderAdp before = adp(a, 1);
		((PullDownView.OnPullDownListener) page(a, 1)).onRefresh();
		TestUtil.waitFor(() -> adp(a, 1) != before);
		assertEquals("国画基础班/待付款", rows(a, 1).get(0));
	}

	@Test
	public void unpaidOrdersArePaidTogether() {
		newUnpaidClassOrder();
		OrderAllList a = open(1);
		// The new class order comes first and the seed English order second.
		assertEquals(List.of("国画基础班/待付款", "英语一对一/待付款"), rows(a, 1));
		TextView total = page(a, 1).getView().findViewById(R.id.allFeeTV);
		row(a, 1, 0).findViewById(R.id.checkBox).performClick();
		// The total is updated from the check click; waiting covers any delay in showing it.
		TestUtil.waitFor(() -> total.getText().toString().equals("￥780.00"));
		// the course of 20 lessons at 150 + 20 has 5 off each lesson
		row(a, 1, 1).findViewById(R.id.checkBox).performClick();
		// 780.00 for the class plus 3300.00 for the course gives 4080.00.
		TestUtil.waitFor(() -> total.getText().toString().equals("￥4080.00"));
		CheckBox all = page(a, 1).getView().findViewById(R.id.allCB);
		// With every row checked, the select-all box turns checked as well.
		assertTrue(all.isChecked());
		page(a, 1).getView().findViewById(R.id.allPayBtn).performClick();
		Intent[] pay = new Intent[1];
		TestUtil.waitFor(() -> (pay[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
		JSONObject reply = JSON.parseObject(pay[0].getStringExtra("jsonRet"));
		// the total of both orders, less the course's 100.00 activity discount: the live total
		assertEquals("4180.00", reply.getJSONObject("order").getString("totalFee"));
		assertEquals(100.0, reply.getJSONArray("discountList").getJSONObject(0).getDoubleValue("fee"), 0.001);

		// Unchecking select-all clears every row, so the total drops to 0.00 and paying only shows
		// a toast.
		all.performClick();
		assertEquals("￥0.00", total.getText().toString());
		page(a, 1).getView().findViewById(R.id.allPayBtn).performClick();
		assertEquals("亲，请至少选择一个订单", ShadowToast.getTextOfLatestToast());
	}

	private static void cancel(OrderAllList a, int i) {
		row(a, 1, i).findViewById(R.id.actionBtn2).performClick();
		TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.activeBtn).performClick();
	}

	@Test
	public void unpaidOrderIsCancelledFromTheList() {
		// the network drops a cancel of the 英语 course; the new 语文 course, cancelled next, is the one that goes
		newUnpaidCourse();
		OrderAllList a = open(1);
		// Saved so the working pool comes back after the failing cancel.
		HttpClient[] pool = gapp.getHttpConnPool();
		HttpClient down = HttpUtil.getNewHttpClient(gapp);
		// Routes this client through a proxy the test expects to be unreachable, so its requests
		// fail.
		down.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", 1));
		// Both slots hold the failing client, so the cancel fails whichever one is used.
		gapp.setHttpConnPool(new HttpClient[] { down, down });
		// Row 1 is the seed English order; row 0 is the course posted above.
		cancel(a, 1);
		TestUtil.waitFor(() -> "网络不给力，请检查设置".equals(ShadowToast.getTextOfLatestToast()));
		gapp.setHttpConnPool(pool);
		cancel(a, 0);
		TestUtil.waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(List.of("英语一对一/待付款"), rows(a, 1));
		// The failed cancel never reached the server, so ocdid 3 is still unpaid.
		assertEquals(0, PayTest.db("orders", "ocdid", 3).getIntValue("payStatus"));
		// Clears the earlier "取消成功" so the next wait cannot match the old toast.
		ShadowToast.reset();

		// Fetched again because the cancel changed the rows.
		View r = row(a, 1, 0);
		assertEquals("取消课程", text(r, R.id.actionBtn2));
		r.findViewById(R.id.actionBtn2).performClick();
		TestUtil.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.activeBtn).performClick();
		TestUtil.waitFor(() -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, adp(a, 1).getCount());
		// With no rows left the pay-together bar hides.
		assertEquals(View.GONE, page(a, 1).getView().findViewById(R.id.allPayRL).getVisibility());

		OrderAllList all = open(0);
		// Both cancelled orders move to the all tab as 已取消, with the one cancelled last on top.
		assertEquals(List.of("语文一对一/已取消", "英语一对一/已取消"), rows(all, 0).subList(0, 2));
	}

	@Test
	public void runningCourseIsRenewedFromTheList() {
		// Row 0 of the in-class tab is the seed math course, ocdid 1.
		OrderAllList a = open(2);
		View r = row(a, 2, 0);
		assertEquals("续报", text(r, R.id.actionBtn1));
		r.findViewById(R.id.actionBtn1).performClick();
		Intent[] next = new Intent[1];
		TestUtil.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		// 续报 opens the renewal screen with the running order's ocdid.
		assertEquals(1, next[0].getIntExtra("ocdid", 0));

		OrderAdd add = Robolectric.buildActivity(OrderAdd.class, next[0]).setup().get();
		// The renewal form is filled once its loading view is gone.
		TestUtil.waitFor(() -> add.findViewById(R.id.loadingIn).getVisibility() == View.GONE);
		assertEquals("20", ((TextView) add.findViewById(R.id.buyCountTV)).getText().toString());
		assertEquals("￥2700.00", ((TextView) add.findViewById(R.id.totalFeeTV_discount)).getText().toString());
		// A renewal does not ask for a first lesson day.
		assertEquals(View.GONE, add.findViewById(R.id.firstDayLL).getVisibility());
		// a level above the course's 200 lessons, from the count picker, gives 200
		add.findViewById(R.id.buyCountTV).performClick();
		// Feeds the count picker's result of 300 straight back; the form caps it at the course's
		// 200 in both the label and the edit box.
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("buyCount", 300));
		assertEquals("200", ((TextView) add.findViewById(R.id.buyCountTV)).getText().toString());
		assertEquals("200", ((TextView) add.findViewById(R.id.buyCountET)).getText().toString());
		add.findViewById(R.id.submitBtn).performClick();
		Intent[] pay = new Intent[1];
		TestUtil.waitFor(() -> (pay[0] = shadowOf(add).getNextStartedActivity()) != null);
		assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());

		// the renewal is the course's own subject and grade; the course is not offered for renewal again
		JSONObject renewal = JSON.parseObject(UplusServer.post("/me/course/list", "rid", gapp.getRid(), "status", "1",
				"pageSize", "10", "pageIndex", "1")).getJSONArray("orderCourse").getJSONObject(0);
		// The newest unpaid order is the renewal, with the math course's subject and grade and the
		// oid PayActivity received.
		assertEquals("数学", renewal.getString("sname"));
		assertEquals("初二", renewal.getString("grade"));
		assertEquals(JSON.parseObject(pay[0].getStringExtra("jsonRet")).getJSONObject("order").getString("oid"),
				renewal.getString("oid"));
		OrderAllList again = open(2);
		// Once renewed, the running course no longer offers 续报.
		assertEquals(View.GONE, row(again, 2, 0).findViewById(R.id.actionBtn1).getVisibility());
	}

	@Test
	public void listRefreshesWhenTheDetailChangedAnOrder() {
		OrderAllList a = open(1);
		// The row starts the detail for a result, under the request code the list checks on
		// return.
		row(a, 1, 0).findViewById(R.id.itemLL).performClick();
		ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(OrderAllList.REQ_CODE_CHANGE_ORDER_STATUS, started.requestCode);
		Intent toDetail = started.intent;
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, toDetail).setup().get();
		Button cancel = detail.findViewById(R.id.actionBtn2);
		TestUtil.waitFor(() -> "取消课程".equals(cancel.getText().toString()));
		cancel.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.activeBtn).performClick();
		// The status changes only after the server confirms the cancel.
		TestUtil.waitFor(() -> "已取消".equals(((TextView) detail.findViewById(R.id.statusTV)).getText().toString()));
		detail.back(null);
		assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

		// Pausing, delivering the result, then resuming follows the order a real return from the
		// detail goes through.
		controller.pause();
		// Passes on the detail's result code and intent, which carries needRefreshOrderList.
		shadowOf(a).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
		controller.resume();
		// The only unpaid order was cancelled, so the reload must end on the empty page with no
		// adapter.
		TestUtil.waitFor(() -> adp(a, 1) == null && loaded(a, 1));
		assertNull(adp(a, 1));
	}
}
