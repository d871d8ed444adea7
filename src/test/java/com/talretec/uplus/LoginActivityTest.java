/*
 * Drives LoginActivity through its two fields and its button, with the test server started in
 * setUp. The login helper fills both fields and taps the button. Success is judged by what the
 * application holds afterwards; failure is judged by toasts and by no rid or user being stored.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.talretec.uplus.model.UserBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	private LoginActivity activity;
	private GlobalApplication gapp;

	@Before
	public void setUp() {
		TestUtil.server();
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		gapp = (GlobalApplication) activity.getApplication();
	}

	private void login(String name, String password) {
		((EditText) activity.findViewById(R.id.login_account_input)).setText(name);
		((EditText) activity.findViewById(R.id.login_psw_input)).setText(password);
		activity.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void rightPasswordLogsInAndSavesTheUser() {
		login("13800000001", "123456");
		// Log-in is asynchronous, and the screen finishing marks that it succeeded.
		TestUtil.waitFor(activity::isFinishing);
		UserBean saved = gapp.getUser_2();
		assertEquals(1, gapp.getUid());
		assertEquals(gapp.getRid(), saved.getRid());
		assertTrue(saved.getRid().length() > 0);
		assertEquals("123456", saved.getPassword());
		assertEquals("13800000001", saved.getLoginName());
		// The uid header is set from the logged-in user.
		assertEquals("1", gapp.getHeaderMap().get("uid"));
	}

	@Test
	public void wrongPasswordIsRefused() {
		login("13800000001", "000000");
		TestUtil.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A refused log-in leaves neither a rid nor a user in the application.
		assertNull(gapp.getRid());
		assertNull(gapp.getUser_2());
	}

	@Test
	public void emptyFieldIsRefused() {
		login("13800000001", "");
		// Empty fields are refused before any request, so the toast can be read without waiting;
		// the password and account checks are each hit in turn.
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		login("", "123456");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
	}
}
