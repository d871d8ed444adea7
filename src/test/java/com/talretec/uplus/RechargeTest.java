/*
 * Recharges user 1's wallet, which starts at 200.00. The amount is typed on
 * MyWalletActivity_Input, PayActivityInput is opened from the intent it starts, and tapping a
 * channel row pays at once. The outcome is set by the static setTestPaid switches, which tearDown
 * resets after each test. The balance and the wallet log are read from the server through
 * PayTest's db and balance.
 */
package com.talretec.uplus;

import static com.talretec.uplus.PayTest.balance;
import static com.talretec.uplus.PayTest.db;
import static com.talretec.uplus.PayTest.idle;
import static com.talretec.uplus.PayTest.text;
import static com.talretec.uplus.WalletTest.next;
import static com.talretec.uplus.WalletTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.alipay.sdk.app.PayTask;
import com.talretec.uplus.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Recharging the wallet from MyWalletActivity_Input: the amount, then Alipay or WeChat, unpaid and paid. */
@RunWith(RobolectricTestRunner.class)
public class RechargeTest {
	private MyWalletActivity_Input input;

	@Before
	public void setUp() {
		TestUtil.login("13800000001", "123456");
		input = Robolectric.buildActivity(MyWalletActivity_Input.class).setup().get();
	}

	@After
	public void tearDown() {
		PayTask.setTestPaid(false);
		WXAPIFactory.setTestPaid(false);
	}

	/**
	 * Checks that the price reads as the amount with .00 appended, so callers must pass whole
	 * amounts such as "100".
	 */
	private PayActivityInput amount(String amount) {
		((EditText) input.findViewById(R.id.editText)).setText(amount);
		input.findViewById(R.id.sureBtn).performClick();
		PayActivityInput pay = open(PayActivityInput.class, next(input));
		assertEquals("￥" + amount + ".00", text(pay, R.id.tv_pay_price));
		return pay;
	}

	@Test
	public void anEmptyAmountIsRefused() {
		input.findViewById(R.id.sureBtn).performClick();
		assertEquals("充值金额不能为空", ShadowToast.getTextOfLatestToast());
		// Idling for a second gives any late start a chance to appear before the test asserts that
		// none happened.
		idle(1000);
		assertNull(shadowOf(input).getNextStartedActivity());
	}

	@Test
	public void alipayUnpaidLeavesTheBalancePaidRaisesItAndLeadsBackToTheWallet() {
		PayActivityInput pay = amount("100");
		pay.findViewById(R.id.rl_pay_alipay).performClick();
		// Unpaid Alipay still records the payment with payType 1 under R20001, but it opens
		// nothing and leaves the balance at 200.00.
		TestUtil.waitFor(() -> "1".equals(db("payments", "oid", "R20001").getString("payType")));
		idle(1500);
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertEquals("200.00", balance(1));

		PayTask.setTestPaid(true);
		pay.findViewById(R.id.rl_pay_alipay).performClick();
		Intent done = next(pay);
		assertEquals("PayActivityInput", done.getStringExtra("from"));
		// Once paid, the balance is 200 + 100 = 300.00, and the wallet log row at that balance
		// shows +100.00.
		assertEquals("300.00", balance(1));
		assertEquals("+100.00", db("walletLog", "balance", "300.00").getString("amount"));

		PayFinishActivity finish = open(PayFinishActivity.class, done);
		// A recharge's success page has no red packet button, and finishing it returns to the
		// wallet with CLEAR_TOP.
		assertNull(finish.findViewById(R.id.btn_redpacket));
		finish.findViewById(R.id.btn_pay_finish).performClick();
		Intent wallet = next(finish);
		assertEquals(MyWalletActivity.class.getName(), wallet.getComponent().getClassName());
		assertTrue((wallet.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void weChatUnpaidFailsPaidRaisesTheBalanceOnWeChatsNotice() {
		PayActivityInput pay = amount("80");
		pay.findViewById(R.id.rl_pay_weixinpay).performClick();
		WXPayEntryActivity answer = open(WXPayEntryActivity.class, next(pay));
		// Unpaid WeChat shows the failure toast and closes the answer screen, leaving the balance
		// unchanged.
		assertEquals("支付失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertTrue(answer.isFinishing());
		assertEquals("200.00", balance(1));

		WXAPIFactory.setTestPaid(true);
		// Once paid, the balance is 200 + 80 = 280.00, and the answer screen stays open to lead
		// back to the wallet.
		pay.findViewById(R.id.rl_pay_weixinpay).performClick();
		answer = open(WXPayEntryActivity.class, next(pay));
		assertFalse(answer.isFinishing());
		assertEquals("280.00", balance(1)); // on WeChat's own notice, sent before the answer
		answer.findViewById(R.id.btn_pay_finish).performClick();
		assertEquals(MyWalletActivity.class.getName(), next(answer).getComponent().getClassName());
	}
}
