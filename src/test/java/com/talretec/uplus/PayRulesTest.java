/*
 * Checks the pricing rules the pay screens share, with no server involved. PayActivity is built
 * straight from a jsonRet extra and then receives picker answers through Robolectric's result
 * hook. CouponPayActivity is driven through its field and its confirm button, and the money
 * field's filter is checked on raw typed input. Each test builds its own activity, so no state
 * passes between tests.
 */
package com.talretec.uplus;

import static com.talretec.uplus.PayTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rules paying rests on: the amount due, the wallet part's checks, the money input. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

	@Test
	public void amountDueIsTheTotalLessDiscountsCouponsAndWalletNeverBelowZero() {
		// A total of 100.00 with discounts of 6 and 4 gives 90.00 due and 10.00 saved; the empty
		// ticketList is what makes the coupon row read that no coupon is available.
		String jsonRet = "{\"order\":{\"oid\":\"U1\",\"totalFee\":\"100.00\",\"deadLineTime\":\"2030-01-01 10:00:00\"},"
				+ "\"payMap\":{\"userWallet\":50,\"ticketCount\":1,\"ticketList\":[]},"
				+ "\"discountList\":[{\"name\":\"多买优惠\",\"fee\":6},{\"name\":\"新人\",\"fee\":4}]}";
		PayActivity pay = Robolectric.buildActivity(PayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PayActivity.class).putExtra("jsonRet", jsonRet)).setup().get();
		assertEquals("￥90.00", text(pay, R.id.totalFeeDiscount));
		assertEquals("（省10.00）", text(pay, R.id.discountFee));
		assertEquals("无可用优惠券", text(pay, R.id.tv_discount));

		// With a coupon of 5 and a wallet part of 20, the amount due is 100 − 10 − 5 − 20 = 65.00,
		// while the saving counts only 10 + 5 = 15.00.
		result(pay, R.id.rl_discount, new Intent().putExtra("ticketIds", "T1").putExtra("ticketFee", 5.0));
		result(pay, R.id.rl_pay_coupon, new Intent().putExtra("result", 20.0));
		assertEquals("已抵用5.00元", text(pay, R.id.tv_discount));
		assertEquals("已使用20.00元", text(pay, R.id.tv_pay_coupon));
		assertEquals("￥65.00", text(pay, R.id.totalFeeDiscount)); // the wallet part is not a saving
		assertEquals("（省15.00）", text(pay, R.id.discountFee));

		// Taking 99.5 from the wallet gives 100 − 10 − 5 − 99.5 = −14.50, which is shown as 0.00.
		result(pay, R.id.rl_pay_coupon, new Intent().putExtra("result", 99.5));
		assertEquals("￥0.00", text(pay, R.id.totalFeeDiscount));
		result(pay, R.id.rl_discount, new Intent());
		assertEquals("（省10.00）", text(pay, R.id.discountFee)); // no coupon picked any more
	}

	/** Taps the row that opens a picker and hands back the picker's answer */
	private static void result(PayActivity pay, int row, Intent answer) {
		// Robolectric does not route results between separately built activities, so the started
		// intent is taken and answered by hand with RESULT_OK.
		pay.findViewById(row).performClick();
		shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivity(), Activity.RESULT_OK, answer);
	}

	@Test
	public void walletPartMustBeAPositiveAmountWithinTheBalance() {
		CouponPayActivity a = Robolectric.buildActivity(CouponPayActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), CouponPayActivity.class).putExtra("userWallet", 30.5)).setup().get();
		assertEquals("￥30.50", text(a, R.id.tv_total_coupon));
		EditText et = a.findViewById(R.id.et_use_coupon);
		// Empty text and zero, written either way, are refused with the same toast and do not
		// close the screen.
		for (String refused : new String[] { "", "0", "0.00" }) {
			et.setText(refused);
			a.findViewById(R.id.btn_confirm).performClick();
			assertEquals("请输入正确的金额", ShadowToast.getTextOfLatestToast());
		}
		// One cent over the 30.5 balance is refused and the screen stays open; the exact balance
		// closes it and returns 30.5 under "result".
		et.setText("30.51");
		a.findViewById(R.id.btn_confirm).performClick();
		assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		et.setText("30.5");
		a.findViewById(R.id.btn_confirm).performClick();
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(30.5, shadowOf(a).getResultIntent().getDoubleExtra("result", 0), 0.001);
	}

	/** TextWatcher_InputMoney, on the wallet part's field */
	@Test
	public void moneyInputKeepsOneDotTwoDecimalsAndNoLeadingZero() {
		EditText et = Robolectric.buildActivity(CouponPayActivity.class).setup().get().findViewById(R.id.et_use_coupon);
		// Each pair is the typed text and what the field holds after the watcher: digits past two
		// decimals are cut, a leading dot gets a zero, a second dot is dropped, leading zeros go,
		// and a zero before the dot is kept.
		String[][] cases = { { "12.345", "12.34" }, { ".5", "0.5" }, { "1.2.3", "1.23" }, { "007", "7" }, { "0.08", "0.08" },
				{ "100", "100" } };
		for (String[] c : cases) {
			et.setText(c[0]);
			assertEquals(c[0], c[1], et.getText().toString());
		}
	}
}
