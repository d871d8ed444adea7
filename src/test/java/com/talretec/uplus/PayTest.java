/*
 * Drives the real pay flow against the local test server. A logged-in user opens a seed order's
 * detail, taps pay, adjusts the coupon and wallet parts through their picker screens, and confirms
 * with a channel whose outcome is set by the setTestPaid switches on PayTask and WXAPIFactory.
 * Outcomes are read back from the server's tables through db, which RechargeTest and RefundTest
 * also reuse along with balance, text and idle. Seed order 3 costs 20 × (150 + 20) = 3400.00
 * before its 100.00 discount.
 */
package com.talretec.uplus;

import static com.talretec.uplus.WalletTest.next;
import static com.talretec.uplus.WalletTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.talretec.uplus.server.UplusServer;
import com.talretec.uplus.util.HttpUtil;
import com.talretec.uplus.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Paying an order from its detail (seed order 3: 20 lessons at 150+20, activity discount 5 a lesson): unpaid and paid
 * with Alipay and with WeChat, the wallet and coupons covering it all, an expired order; the success page.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private GlobalApplication gapp;

	@After
	public void tearDown() {
		// Both switches are static and outlive the test, so a paid state left here would make the
		// next test's first attempt succeed.
		PayTask.setTestPaid(false);
		WXAPIFactory.setTestPaid(false);
	}

	/** A row of the server's data */
	static JSONObject db(String table, String key, Object value) {
		String rows;
		// Reads the whole table as JSON from the test server's row dump; a failed read fails the
		// test instead of returning anything.
		try (InputStream in = new URL("http://127.0.0.1:18086/test/db/" + table).openStream()) {
			rows = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
		for (Object o : JSON.parseObject(rows).getJSONArray("rows")) {
			// Both sides go through String.valueOf, so an int key such as 3 matches a stored "3"
			// and the other way round; when nothing matches, the method returns null.
			if (String.valueOf(((JSONObject) o).get(key)).equals(String.valueOf(value))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	static String balance(int uid) {
		// Formats to two decimals so the result compares with strings such as "200.00".
		return String.format("%.2f", db("users", "uid", uid).getDoubleValue("balance"));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Runs the main looper for a while: long enough for a request and a channel's answer to arrive. */
	static void idle(long ms) {
		// Runs pending main-looper tasks every 50 ms until the time is up, so answers posted by
		// background requests are delivered before the test checks that nothing happened.
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private PayActivity payFromDetail(int ocdid) {
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent(gapp, OrderDetailActivity.class).putExtra("ocdid", ocdid)).setup().get();
		Button pay = detail.findViewById(R.id.actionBtn1);
		// The button reads 去支付 only once the detail has loaded an unpaid order; clicking earlier
		// would not start the pay screen.
		TestUtil.waitFor(() -> "去支付".equals(pay.getText().toString()));
		pay.performClick();
		return open(PayActivity.class, next(detail));
	}

	/** The wallet part through CouponPayActivity, as the user types it */
	private void useWallet(PayActivity pay, String amount) {
		pay.findViewById(R.id.rl_pay_coupon).performClick();
		Intent intent = next(pay);
		CouponPayActivity coupon = open(CouponPayActivity.class, intent);
		((EditText) coupon.findViewById(R.id.et_use_coupon)).setText(amount);
		coupon.findViewById(R.id.btn_confirm).performClick();
		// The picker's own result code and intent go back to PayActivity together with the request
		// intent, because Robolectric does not deliver them itself.
		shadowOf(pay).receiveResult(intent, shadowOf(coupon).getResultCode(), shadowOf(coupon).getResultIntent());
	}

	/** The first coupon of the picker, through DisTicketActivity */
	private void useFirstCoupon(PayActivity pay) {
		pay.findViewById(R.id.rl_discount).performClick();
		Intent intent = next(pay);
		DisTicketActivity tickets = open(DisTicketActivity.class, intent);
		ListView lv = tickets.findViewById(R.id.messageLV);
		// Builds row 0 of the adapter directly and taps its body; back(null) then closes the
		// picker with the selection as its result.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.bodyRL).performClick();
		tickets.back(null);
		shadowOf(pay).receiveResult(intent, shadowOf(tickets).getResultCode(), shadowOf(tickets).getResultIntent());
	}

	@Test
	public void alipayUnpaidStaysAndSettlesNothingPaidSettlesAndShowsTheSuccessPage() {
		gapp = TestUtil.login("13800000001", "123456");
		PayActivity pay = payFromDetail(3);
		// 3400.00 is the full price, and 3300.00 is that price less 20 lessons × 5.
		assertEquals("￥3400.00", text(pay, R.id.tv_pay_price));
		assertEquals("共有2张优惠券可用", text(pay, R.id.tv_discount));
		assertEquals("共有余额200.00元", text(pay, R.id.tv_pay_coupon));
		assertEquals("￥3300.00", text(pay, R.id.totalFeeDiscount));
		assertEquals("（省100.00）", text(pay, R.id.discountFee));

		// the network drops the request: the screen stays, and says so
		HttpClient[] pool = gapp.getHttpConnPool();
		// Both pool slots get a client proxied to port 1 on localhost, so every request fails to
		// connect; the old pool is put back once the toast shows.
		HttpClient down = HttpUtil.getNewHttpClient(gapp);
		down.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost("127.0.0.1", 1));
		gapp.setHttpConnPool(new HttpClient[] { down, down });
		pay.findViewById(R.id.btn_confirmPay).performClick();
		TestUtil.waitFor(() -> "网络不给力，请检查设置".equals(ShadowToast.getTextOfLatestToast()));
		gapp.setHttpConnPool(pool);
		assertFalse(pay.isFinishing());

		pay.findViewById(R.id.btn_confirmPay).performClick();
		// A payment row with payType 1 shows the Alipay request reached the server; idle then
		// leaves time for a late answer before the test asserts that no page opened and nothing
		// settled.
		TestUtil.waitFor(() -> "1".equals(db("payments", "oid", "U10003").getString("payType")));
		idle(1500);
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertFalse(pay.isFinishing());
		assertEquals(0, db("orders", "ocdid", 3).getIntValue("payStatus"));
		assertEquals(0, db("payments", "oid", "U10003").getIntValue("status"));

		// With the switch on, the same button settles the order, and the balance stays at 200.00
		// because no wallet part was used.
		PayTask.setTestPaid(true);
		pay.findViewById(R.id.btn_confirmPay).performClick();
		Intent done = next(pay);
		assertEquals(1, db("orders", "ocdid", 3).getIntValue("payStatus"));
		assertEquals(1, db("payments", "oid", "U10003").getIntValue("status"));
		assertEquals("200.00", balance(1));

		// the success page: a red packet to share, then the orders tab
		PayFinishActivity finish = open(PayFinishActivity.class, done);
		assertEquals("支付成功", text(finish, R.id.titleTV));
		// Sharing the red packet is answered as successful, and the shared title is read back from
		// the share service.
		finish.findViewById(R.id.btn_redpacket).performClick();
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertEquals("送你一个学习红包",
				UMServiceFactory.getUMSocialService("com.umeng.share").getSharedContent().getTitle());
		// Leaving goes to MainActivity with CLEAR_TOP and a from extra that names the success
		// page.
		finish.findViewById(R.id.btn_pay_finish).performClick();
		Intent back = next(finish);
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertEquals("PayFinishActivity", back.getStringExtra("from"));
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void weChatWithACouponAndPartOfTheWalletSettlesOnlyWhenPaidAndNotified() {
		gapp = TestUtil.login("13800000001", "123456");
		PayActivity pay = payFromDetail(3);
		// With a coupon of 20 and a wallet part of 50, the amount due is 3300 − 20 − 50 = 3230.00
		// and the saving is 100 + 20 = 120.00, since the wallet part is not a saving.
		useFirstCoupon(pay);
		useWallet(pay, "50");
		assertEquals("已抵用20.00元", text(pay, R.id.tv_discount));
		assertEquals("已使用50.00元", text(pay, R.id.tv_pay_coupon));
		assertEquals("￥3230.00", text(pay, R.id.totalFeeDiscount));
		assertEquals("（省120.00）", text(pay, R.id.discountFee));
		pay.findViewById(R.id.rl_pay_weixinpay).performClick();

		pay.findViewById(R.id.btn_confirmPay).performClick();
		// When unpaid, WeChat's answer screen shows the failure toast and closes; the order and
		// the balance are untouched, so the wallet part is taken only on success.
		WXPayEntryActivity answer = open(WXPayEntryActivity.class, next(pay));
		assertEquals("支付失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(answer.isFinishing());
		assertEquals(0, db("orders", "ocdid", 3).getIntValue("payStatus"));
		assertEquals("200.00", balance(1));

		WXAPIFactory.setTestPaid(true);
		pay.findViewById(R.id.btn_confirmPay).performClick();
		answer = open(WXPayEntryActivity.class, next(pay));
		assertFalse(answer.isFinishing());
		assertEquals("支付成功", text(answer, R.id.titleTV));
		// settled on WeChat's own notice of the payment, sent before the answer
		assertEquals(1, db("orders", "ocdid", 3).getIntValue("payStatus"));
		// The balance is 200 − 50 = 150.00, and the picked ticket is marked as used by this order.
		assertEquals("150.00", balance(1));
		assertEquals("U10003", db("tickets", "ticketId", "T1001").getString("usedOid"));

		answer.findViewById(R.id.btn_pay_finish).performClick();
		assertEquals("PayFinishActivity", next(answer).getStringExtra("from"));
	}

	@Test
	public void walletAndCouponCoveringItAllShowTheSuccessPageWithoutAChannel() {
		gapp = TestUtil.login("13800000001", "123456");
		// an earlier recharge of 3200 paid with WeChat
		String oid = JSON.parseObject(UplusServer.post("/me/recharge/page", "rid", gapp.getRid(), "amount", "3200"))
				.getJSONObject("order").getString("oid");
		// Creates a 3200 recharge, sets payType 3 and posts WeChat's success notice for it, so the
		// balance goes from 200 to 3400 without any screen.
		UplusServer.post("/me/recharge/param", "rid", gapp.getRid(), "oid", oid, "payType", "3");
		UplusServer.post("/pay/notify/wx", "out_trade_no", oid, "result_code", "SUCCESS");
		assertEquals("3400.00", balance(1));

		PayActivity pay = payFromDetail(3);
		useFirstCoupon(pay);
		// The user types 3400, though only 3300 − 20 = 3280 is owed; the balance ends at 3400 −
		// 3280 = 120.00, so only the owed part is taken.
		useWallet(pay, "3400");
		assertEquals("￥0.00", text(pay, R.id.totalFeeDiscount));
		// With nothing due, confirming goes straight to PayFinishActivity and settles the order
		// without opening a channel.
		pay.findViewById(R.id.btn_confirmPay).performClick();
		Intent done = next(pay);
		assertEquals(PayFinishActivity.class.getName(), done.getComponent().getClassName());
		assertEquals(1, db("orders", "ocdid", 3).getIntValue("payStatus"));
		assertEquals("120.00", balance(1));
		assertEquals("U10003", db("tickets", "ticketId", "T1001").getString("usedOid"));
	}

	@Test
	public void anExpiredOrderCannotBePaid() {
		gapp = TestUtil.login("13800000003", "abc123");
		// Seed order 5 belongs to user 3 and is past its deadline: the server refuses it, the
		// screen closes with the toast, and the order keeps payStatus 3.
		PayActivity pay = payFromDetail(5);
		pay.findViewById(R.id.btn_confirmPay).performClick();
		TestUtil.waitFor(pay::isFinishing);
		assertEquals("订单已过期，无法进行支付，请重新下单", ShadowToast.getTextOfLatestToast());
		assertEquals(3, db("orders", "ocdid", 5).getIntValue("payStatus"));
	}
}
