/*
 * Tests the wallet screens with a seed user logged in through the server replacement, whose wallet
 * starts at 200.00. balance asks the server directly, so tests check what changed there and not
 * only what a screen shows. next, open, row and rows are static helpers for following started
 * activities and reading pulled lists; open also checks the intent targets the class being built.
 * Each screen is reached by tapping from MainActivity's Me tab and building the activity from the
 * intent the previous one started.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talretec.uplus.server.UplusServer;
import com.talretec.uplus.view.DigInputPwd;
import com.talretec.uplus.view.PullDownView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The wallet: its balance and history from the Me tab, withdrawing with the login password, the withdrawal history. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
	private GlobalApplication gapp;

	@Before
	public void setUp() {
		// login also resets the server, so every test starts from the same balance and history.
		gapp = TestUtil.login("13800000001", "123456");
	}

	private String balance() {
		return JSON.parseObject(UplusServer.post("/me/wallet", "rid", gapp.getRid())).getJSONObject("userWallet")
				.getString("accountBalance");
	}

	/** The screen the activity opens next, once it has opened one. */
	static Intent next(Activity a) {
		// A one-element array lets the lambda keep the intent it polled, since a lambda cannot
		// assign a local variable.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the first non-null value must
		// be kept.
		TestUtil.waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		assertEquals(c.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Row i of a pulled list as it shows: the text of the given view in it. */
	static String row(ListView lv, int i, int viewId) {
		// The list wraps its adapter for headers and footers; reading the wrapped adapter makes
		// index 0 the first data row.
		ListAdapter a = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		return ((TextView) a.getView(i, null, lv).findViewById(viewId)).getText().toString();
	}

	static int rows(ListView lv) {
		ListAdapter a = lv.getAdapter();
		// No adapter means no answer yet, counted as 0 rows.
		return a == null ? 0 : ((HeaderViewListAdapter) a).getWrappedAdapter().getCount();
	}

	private MyWalletActivity wallet() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.navLL3).performClick();
		while (shadowOf(main).getNextStartedActivity() != null);
		main.findViewById(R.id.myWalletRL).performClick();
		MyWalletActivity wallet = open(MyWalletActivity.class, next(main));
		TextView money = (TextView) wallet.findViewById(R.id.moneyTV);
		// 200.00 is the seed balance; seeing it means the wallet has loaded.
		TestUtil.waitFor(() -> money.getText().toString().equals("￥200.00"));
		return wallet;
	}

	@Test
	public void balanceAndItsHistoryNewestFirst() {
		MyWalletActivity wallet = wallet();
		wallet.findViewById(R.id.row1).performClick();
		MyWalletActivity_FlowLog log = open(MyWalletActivity_FlowLog.class, next(wallet));
		ListView lv = ((PullDownView) log.findViewById(R.id.pullDownView)).getListView();
		TestUtil.waitFor(() -> rows(lv) == 2);
		assertEquals("退款", row(lv, 0, R.id.titleTV));
		assertEquals("+50.00", row(lv, 0, R.id.changeCountTV));
		// Newest first: after the 50.00 refund the balance was 200.00, after the earlier recharge
		// 150.00.
		assertEquals("可用余额：200.00", row(lv, 0, R.id.leftCountTV));
		assertEquals("充值", row(lv, 1, R.id.titleTV));
		assertEquals("可用余额：150.00", row(lv, 1, R.id.leftCountTV));

		// 14 more changes: pulled, the first page holds 15 rows, "more" brings the oldest
		for (int i = 0; i < 14; i++) {
			// Each withdrawal of 1 adds a history entry; with the 2 seed entries that makes 16,
			// one more than the 15 rows of a first page.
			UplusServer.post("/me/withdraw", "rid", gapp.getRid(), "money", "1");
		}
		log.onRefresh();
		TestUtil.waitFor(() -> rows(lv) == 15);
		// The newest row follows 14 withdrawals of 1: 200 - 14 = 186.00.
		assertEquals("可用余额：186.00", row(lv, 0, R.id.leftCountTV));
		log.onMore();
		TestUtil.waitFor(() -> rows(lv) == 16);
		// Index 15 is the oldest, the recharge that left 150.00.
		assertEquals("可用余额：150.00", row(lv, 15, R.id.leftCountTV));
	}

	private MyWalletActivity_Output withdrawScreen() {
		MyWalletActivity wallet = wallet();
		wallet.findViewById(R.id.outLL).performClick();
		Intent intent = next(wallet);
		// The wallet passes its balance on as the formatted string totalFee.
		assertEquals("200.00", intent.getStringExtra("totalFee"));
		MyWalletActivity_Output out = open(MyWalletActivity_Output.class, intent);
		assertEquals("￥200.00", ((TextView) out.findViewById(R.id.leftMoneyTV)).getText().toString());
		return out;
	}

	/** Types the amount, taps withdraw; returns the password dialog if it opened. */
	private DigInputPwd ask(MyWalletActivity_Output out, String money) {
		((EditText) out.findViewById(R.id.moneyET)).setText(money);
		out.findViewById(R.id.sureBtn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof DigInputPwd ? (DigInputPwd) d : null;
	}

	private void password(DigInputPwd dig, String pwd) {
		((EditText) dig.findViewById(R.id.passwordET)).setText(pwd);
		dig.findViewById(R.id.activeBtn).performClick();
	}

	@Test
	public void withdrawalNeedsAnAmountWithinTheBalanceAndTheLoginPassword() {
		MyWalletActivity_Output out = withdrawScreen();
		// Empty and 200.01 are refused with a toast before any password dialog; the toast quotes
		// the balance.
		assertNull(ask(out, ""));
		assertEquals("金额不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(ask(out, "200.01"));
		assertEquals("提现金额不能大于200.00", ShadowToast.getTextOfLatestToast());

		// Exactly the balance, 200, is allowed and opens the dialog.
		DigInputPwd dig = ask(out, "200");
		assertTrue(dig.isShowing());
		password(dig, "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// A wrong login password keeps the dialog open, starts no screen and leaves the server
		// balance at 200.00.
		password(dig, "654321");
		assertEquals("登录密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(dig.isShowing());
		assertNull(shadowOf(out).getNextStartedActivity());
		assertEquals("200.00", balance());
	}

	@Test
	public void withdrawalLowersTheBalanceAndIsListed() {
		MyWalletActivity_Output out = withdrawScreen();
		// 50.5 is stored as 50.50, so the balance becomes 200.00 - 50.50 = 149.50.
		DigInputPwd dig = ask(out, "50.5");
		password(dig, "123456");
		assertTrue(!dig.isShowing());
		Intent intent = next(out);
		assertTrue(out.isFinishing());
		assertEquals("149.50", balance());

		MyWalletGetCrash_SuccActivity succ = open(MyWalletGetCrash_SuccActivity.class, intent);
		assertEquals(1, intent.getIntExtra("payType", 0));
		String memo = ((TextView) succ.findViewById(R.id.succMemoTV)).getText().toString();
		assertTrue(memo, memo.endsWith("提现金额将在7~15个工作日内汇入您的支付宝账户zhang***@mail.example。"));
		succ.findViewById(R.id.btn_free_backtomain).performClick();
		assertTrue(succ.isFinishing());

		// saveTV opens the withdrawal history, which must list just this withdrawal.
		out.findViewById(R.id.saveTV).performClick();
		MyWalletActivity_OutputLog history = open(MyWalletActivity_OutputLog.class, next(out));
		ListView lv = ((PullDownView) history.findViewById(R.id.pullDownView)).getListView();
		TestUtil.waitFor(() -> rows(lv) == 1);
		assertEquals("50.50", row(lv, 0, R.id.changeCountTV));

		// Built without an intent, the flow log lists the withdrawal first, ahead of the two seed
		// entries.
		MyWalletActivity_FlowLog log = Robolectric.buildActivity(MyWalletActivity_FlowLog.class).setup().get();
		ListView flow = ((PullDownView) log.findViewById(R.id.pullDownView)).getListView();
		TestUtil.waitFor(() -> rows(flow) == 3);
		assertEquals("提现", row(flow, 0, R.id.titleTV));
		assertEquals("-50.50", row(flow, 0, R.id.changeCountTV));
		assertEquals("可用余额：149.50", row(flow, 0, R.id.leftCountTV));
	}
}
