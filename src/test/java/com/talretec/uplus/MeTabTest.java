/*
 * Checks the Me tab of MainActivity, both logged out and after a log-in made through the real
 * log-in screen. setUp starts the test server, builds MainActivity and switches to the tab through
 * navLL3, so every test begins logged out on that tab. tap empties the queue of started intents
 * before clicking, so the intent it returns is the one that click caused; opened reduces that
 * intent to the started class name.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talretec.uplus.view.DialogCallUs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The Me tab (tab 3): log-in and register, or the user's name; each row opens its screen; call us. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
	/**
	 * The controller is kept so a test can pause and resume MainActivity, which is what makes the
	 * tab re-read the login state.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ShadowActivity shadow;

	@Before
	public void setUp() {
		TestUtil.server();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		shadow = shadowOf(activity);
		activity.findViewById(R.id.navLL3).performClick();
	}

	/**
	 * Without the drain loop, an intent queued by an earlier click would be returned instead, and
	 * the wrong screen would be checked.
	 */
	private Intent tap(int id) {
		while (shadow.getNextStartedActivity() != null);
		activity.findViewById(id).performClick();
		return shadow.getNextStartedActivity();
	}

	private String opened(int id) {
		return tap(id).getComponent().getClassName();
	}

	@Test
	public void loggedOutOffersLogInAndRegisterThenShowsTheNameAndRowsOpenTheirScreens() {
		assertEquals(View.VISIBLE, activity.findViewById(R.id.view_user_unlogin).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.view_user_login).getVisibility());
		assertEquals(RegisterActivity.class.getName(), opened(R.id.btn_unlogin_register));
		// Logged out, the wallet row opens LoginActivity instead of the wallet. The same row opens
		// MyWalletActivity once a user is logged in.
		assertEquals(LoginActivity.class.getName(), opened(R.id.myWalletRL)); // the wallet needs a user
		Intent login = tap(R.id.btn_unlogin_login);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

		LoginActivity loginScreen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		((EditText) loginScreen.findViewById(R.id.login_account_input)).setText("13800000001");
		((EditText) loginScreen.findViewById(R.id.login_psw_input)).setText("123456");
		loginScreen.findViewById(R.id.login_btn).performClick();
		TestUtil.waitFor(loginScreen::isFinishing);
		// The log-in finishes on another activity, so only the pause and resume make the tab
		// switch views and show the nickname.
		controller.pause().resume();

		assertEquals(View.GONE, activity.findViewById(R.id.view_user_unlogin).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.view_user_login).getVisibility());
		assertEquals("张小明", ((TextView) activity.findViewById(R.id.nickTV)).getText().toString());

		assertEquals(UserDetailActivity.class.getName(), opened(R.id.RL_detail));
		int[] orderRows = { R.id.RL_course, R.id.orderRL1, R.id.orderRL2, R.id.orderRL3 };
		// The course row and the three order rows all open OrderAllList, and the loop index
		// doubles as the expected tabId: 0 for RL_course through 3 for orderRL3.
		for (int tab = 0; tab < orderRows.length; tab++) {
			Intent orders = tap(orderRows[tab]);
			assertEquals(OrderAllList.class.getName(), orders.getComponent().getClassName());
			assertEquals(tab, orders.getIntExtra("tabId", -1));
		}
		assertEquals(MyWalletActivity.class.getName(), opened(R.id.myWalletRL));
		assertEquals(SuggestActivity.class.getName(), opened(R.id.RL_suggest_1));
	}

	@Test
	public void callUsShowsTheServiceNumberAndDialsIt() {
		activity.findViewById(R.id.RL_call).performClick();
		// The call row shows a DialogCallUs, which is fetched here as the latest dialog
		// Robolectric saw.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof DialogCallUs);
		String tel = activity.getString(R.string.serviceTel);
		assertEquals(tel, ((TextView) dialog.findViewById(R.id.messageTV)).getText().toString());

		// Confirming dials straight away with ACTION_CALL on a tel: URI built from the serviceTel
		// string, then dismisses the dialog.
		dialog.findViewById(R.id.activeBtn).performClick();
		Intent call = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + tel, call.getDataString());
		assertFalse(dialog.isShowing());
	}
}
