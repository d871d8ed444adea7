/*
 * Requests a refund of user 1's seed order 1 and then follows its state. The detail opens
 * OrderBackFeeActivity, and submitting opens OrderBackFeeResultActivity; results are handed back
 * by hand from the result screen to the form and then to the detail. The server's refunds and
 * orders tables confirm the request, and a freshly opened detail then offers the refund's state.
 * Each lesson left refunds 120 − 5 = 115, without the 20 service fee.
 */
package com.talretec.uplus;

import static com.talretec.uplus.PayTest.db;
import static com.talretec.uplus.PayTest.text;
import static com.talretec.uplus.WalletTest.next;
import static com.talretec.uplus.WalletTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Asking for a refund of seed order 1 (20 lessons at 120+20, discount 5 a lesson) from its detail, then its state. */
@RunWith(RobolectricTestRunner.class)
public class RefundTest {

	private OrderDetailActivity detail(GlobalApplication gapp, String action) {
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				new Intent(gapp, OrderDetailActivity.class).putExtra("ocdid", 1)).setup().get();
		// The action may sit on either button, and its text appears only once the order has
		// loaded.
		TestUtil.waitFor(() -> text(detail, R.id.actionBtn2).equals(action) || text(detail, R.id.actionBtn1).equals(action));
		return detail;
	}

	@Test
	public void theQuoteTheRequestAndTheRefundState() {
		GlobalApplication gapp = TestUtil.login("13800000001", "123456");
		OrderDetailActivity detail = detail(gapp, "退课");
		detail.findViewById(R.id.actionBtn2).performClick();
		Intent toForm = next(detail);
		OrderBackFeeActivity form = open(OrderBackFeeActivity.class, toForm);
		String left = text(form, R.id.leftCountTV);
		// The count drops its 节 suffix and must be between 1 and 19; for example, 12 lessons left
		// gives 12 × 115 = 1380.00.
		int remain = Integer.parseInt(left.replace("节", ""));
		assertTrue(remain > 0 && remain < 20);
		String refund = String.format("%.2f", remain * 115.0);
		assertEquals("120.00元/课时", text(form, R.id.priceTV));
		assertEquals("20.00元/课时", text(form, R.id.serviceFeeTV));
		assertEquals("￥" + refund, text(form, R.id.backFeeTV));
		assertEquals("退至余额", text(form, R.id.backTypeTV1));
		assertEquals("可退 ￥" + refund, text(form, R.id.backCountTV1));
		// Only the balance refund is offered, and tapping the fee row makes feeSrcRL visible.
		assertEquals(View.GONE, form.findViewById(R.id.backType2).getVisibility());
		form.findViewById(R.id.backFeeRL).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.feeSrcRL).getVisibility());

		// Tapping reasonTV2 picks 时间安排不过来 as the reason, which submit then sends.
		form.findViewById(R.id.reasonTV2).performClick();
		form.submit(null);
		Intent toResult = next(form);
		JSONObject refundRow = db("refunds", "ocdid", 1);
		assertEquals("时间安排不过来", refundRow.getString("refundReason"));
		assertEquals(refund, refundRow.getString("totalFee"));
		// The order moves to lessonStatus 3 while the balance stays at 200.00.
		assertEquals(3, db("orders", "ocdid", 1).getIntValue("lessonStatus"));
		assertEquals("200.00", PayTest.balance(1));

		OrderBackFeeResultActivity result = open(OrderBackFeeResultActivity.class, toResult);
		assertEquals("退课审核中", text(result, R.id.stateTV));
		assertEquals("￥" + refund, text(result, R.id.cntTV2));
		assertEquals(View.GONE, result.findViewById(R.id.backBtn).getVisibility());
		result.findViewById(R.id.saveTV).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(result).getResultCode());
		// Each screen's result is passed back by hand: the form finishes on RESULT_OK, and the
		// form's result makes the detail show 退课中.
		shadowOf(form).receiveResult(toResult, Activity.RESULT_OK, null);
		assertTrue(form.isFinishing());
		shadowOf(detail).receiveResult(toForm, shadowOf(form).getResultCode(), null);
		assertEquals("退课中", text(detail, R.id.statusTV));

		// later the detail offers the refund's state
		OrderDetailActivity again = detail(gapp, "退课状态");
		Button state = again.findViewById(R.id.actionBtn1);
		state.performClick();
		OrderBackFeeResultActivity seen = open(OrderBackFeeResultActivity.class, next(again));
		assertEquals("退课审核中", text(seen, R.id.stateTV));
		// Opened from the detail, the state page shows the refund row's orid and hides saveTV.
		assertEquals(refundRow.getString("orid"), text(seen, R.id.cntTV1));
		assertEquals(View.GONE, seen.findViewById(R.id.saveTV).getVisibility());
	}
}
