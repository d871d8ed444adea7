/*
 * Drives the coupon screens for the logged-in seed user. The wallet's coupon entry opens the
 * current list, that screen's save button opens the history list, and the rules link opens a web
 * page. A second test gives a picker a JSON coupon list directly. It checks that the ticketCount
 * limit applies within one ticketType, that a used coupon cannot be picked, and what the back
 * action returns. Screens are reached through the intents that next reads, and rows come from
 * calling the adapter's getView directly.
 */
package com.talretec.uplus;

import static com.talretec.uplus.PayTest.text;
import static com.talretec.uplus.WalletTest.next;
import static com.talretec.uplus.WalletTest.open;
import static com.talretec.uplus.WalletTest.row;
import static com.talretec.uplus.WalletTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talretec.uplus.view.PullDownView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My coupons from the wallet, their history and rules; and the limit on coupons picked for one payment. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

	@Test
	public void currentAndPastCouponsAndTheRules() {
		TestUtil.login("13800000001", "123456");
		MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
		wallet.findViewById(R.id.ticketRL).performClick();
		MyWallet_DisTicketActivity mine = open(MyWallet_DisTicketActivity.class, next(wallet));
		assertEquals("我的优惠券", text(mine, R.id.titleTV));
		// The link is clicked only at the end, after the history screen has been checked, so
		// next(mine) then returns the intent started by this click, since the history intent has
		// already been taken.
		View rule = mine.findViewById(R.id.ruleTV); // before the rows, which have their own ruleTV
		ListView lv = ((PullDownView) mine.findViewById(R.id.messagePDV)).getListView();
		// The list is filled asynchronously, so the test polls until exactly two rows exist before
		// reading their titles.
		TestUtil.waitFor(() -> rows(lv) == 2);
		assertEquals("新用户立减券", row(lv, 0, R.id.titleTV));
		assertEquals("课时抵用券", row(lv, 1, R.id.titleTV));

		mine.findViewById(R.id.saveTV).performClick();
		MyWallet_DisTicketActivity past = open(MyWallet_DisTicketActivity.class, next(mine));
		assertEquals("历史优惠券", text(past, R.id.titleTV));
		// The same activity class serves the history list, and in that mode it hides the rules
		// link.
		assertEquals(View.GONE, past.findViewById(R.id.ruleTV).getVisibility());
		ListView pastLv = ((PullDownView) past.findViewById(R.id.messagePDV)).getListView();
		TestUtil.waitFor(() -> rows(pastLv) == 1);
		assertEquals("暑期优惠券", row(pastLv, 0, R.id.titleTV));
		assertEquals("已过期", row(pastLv, 0, R.id.stateTV));

		rule.performClick();
		Intent rules = next(mine);
		assertEquals(WebViewActivity.class.getName(), rules.getComponent().getClassName());
		assertEquals("优惠券规则", rules.getStringExtra("title"));
	}

	@Test
	public void atMostTicketCountLimitedCouponsCanBePicked() {
		// ticketCount 1 lets one coupon of type 0 be picked: A and B are both type 0, C is type 1,
		// and D has status 1.
		String json = "{\"ticketCount\":1,\"ticketList\":["
				+ "{\"ticketId\":\"A\",\"ticketName\":\"a\",\"ticketFee\":20,\"ticketType\":0,\"status\":0},"
				+ "{\"ticketId\":\"B\",\"ticketName\":\"b\",\"ticketFee\":10,\"ticketType\":0,\"status\":0},"
				+ "{\"ticketId\":\"C\",\"ticketName\":\"c\",\"ticketFee\":5,\"ticketType\":1,\"status\":0},"
				+ "{\"ticketId\":\"D\",\"ticketName\":\"d\",\"ticketFee\":30,\"ticketType\":1,\"status\":1}]}";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisTicketActivity.class).putExtra("ticketJson", json)
				.putExtra("showCheckBox", true).putExtra("ticketIds", "");
		DisTicketActivity picker = Robolectric.buildActivity(DisTicketActivity.class, intent).setup().get();
		ListView lv = picker.findViewById(R.id.messageLV);
		// Tapping A selects it; tapping B then reaches the limit of 1, and the toast asserted
		// below is shown instead of a selection.
		tap(lv, 0);
		tap(lv, 1);
		assertEquals("不能再选啦；优惠券最多使用1张", ShadowToast.getTextOfLatestToast());
		// C is type 1, so it is picked despite the limit having been reached for type 0.
		tap(lv, 2); // another kind of coupon is not counted
		// a used coupon cannot be picked, also in a row that showed coupon A before
		View recycled = lv.getAdapter().getView(0, null, lv);
		// Row 0's view is passed as convertView for D, so the click is refused because of D's own
		// status and not the handler left from A.
		lv.getAdapter().getView(3, recycled, lv).findViewById(R.id.bodyRL).performClick();
		// The expected sum is 20 from A plus 5 from C, giving 25; B was refused and D could not be
		// picked.
		picker.back(null);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		assertEquals(25.0, result.getDoubleExtra("ticketFee", 0), 0.001);
		// The order of the ids is not asserted, so the string is split on commas and each id is
		// checked for membership.
		List<String> ids = Arrays.asList(result.getStringExtra("ticketIds").split(","));
		assertEquals(2, ids.size());
		assertTrue(ids.contains("A") && ids.contains("C"));
	}

	/**
	 * Every call builds a fresh row view for position i, so picks made by earlier taps must
	 * persist outside the views for the later assertions to pass.
	 */
	private static void tap(ListView lv, int i) {
		lv.getAdapter().getView(i, null, lv).findViewById(R.id.bodyRL).performClick();
	}
}
