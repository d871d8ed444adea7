/*
 * Checks the password change screen against the test server, with the screen opened from the
 * profile's change-password row. submit fills the code and the new password and taps save. logIn
 * tries a fresh log-in and waits for either success or the wrong-password toast. The tests cover a
 * full change with a real SMS code, the client-side checks, and a session ended on the server
 * while the screen still holds it.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.talretec.uplus.server.UplusServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Changing the password with an SMS code, the screen's checks, and a session ended elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class ModifyPswActivityTest {
	private static final String PHONE = "13800000001";
	private GlobalApplication gapp;
	private ModifyPswActivity activity;

	@Before
	public void setUp() {
		// The login helper returns the application, whose stored user and rid the tests read
		// later.
		gapp = TestUtil.login(PHONE, "123456");
		UserDetailActivity profile = Robolectric.buildActivity(UserDetailActivity.class).setup().get();
		profile.findViewById(R.id.my_pswModify_RL).performClick();
		Intent it = shadowOf(profile).getNextStartedActivity();
		assertEquals(ModifyPswActivity.class.getName(), it.getComponent().getClassName());
		activity = Robolectric.buildActivity(ModifyPswActivity.class, it).setup().get();
	}

	private void submit(String code, String password) {
		((EditText) activity.findViewById(R.id.findbackPsw_verifycode)).setText(code);
		((EditText) activity.findViewById(R.id.findbackPsw_psw_input)).setText(password);
		activity.findViewById(R.id.saveTV).performClick();
	}

	private void logIn(String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_account_input)).setText(PHONE);
		((EditText) login.findViewById(R.id.login_psw_input)).setText(password);
		login.findViewById(R.id.login_btn).performClick();
		// A log-in can end either way, so the wait accepts the activity finishing or the
		// wrong-password toast.
		TestUtil.waitFor(() -> login.isFinishing() || "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void newPasswordWithTheSmsCode() {
		Button getCode = (Button) activity.findViewById(R.id.findbackPsw_get_verifycode);
		getCode.performClick();
		TestUtil.waitFor(() -> "验证码下发成功".equals(ShadowToast.getTextOfLatestToast()));
		// After a code is sent, the button is disabled and shows a countdown.
		assertFalse(getCode.isEnabled());
		assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));

		// RegisterTest.smsCode gives the code the server issued to this phone.
		submit(RegisterTest.smsCode(PHONE), "qwe123");
		TestUtil.waitFor(activity::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// The application's stored user takes the new password as soon as the change succeeds.
		assertEquals("qwe123", gapp.getUser_2().getPassword());

		logIn("123456");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		logIn("qwe123");
		// The old password fails and the new one logs in as uid 1.
		assertEquals(1, gapp.getUid());
		assertEquals("qwe123", gapp.getUser_2().getPassword());
	}

	@Test
	public void emptyInputAndPasswordsNotSixToSixteenAreRefused() {
		submit("", "qwe123");
		assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
		// A password of only spaces counts as empty.
		submit("123456", "  ");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// A code is asked for straight from the server, so that the last submit has a valid one to
		// succeed with.
		UplusServer.post("/mcode", "phone", PHONE, "type", "mcode", "mode", "deployed");
		String code = RegisterTest.smsCode(PHONE);
		submit(code, "abcde");
		assertEquals("请输入6位至16位的密码", ShadowToast.getTextOfLatestToast());
		submit(code, "abcdefghijklmnopq");
		assertEquals("请输入6位至16位的密码", ShadowToast.getTextOfLatestToast());
		// The password is checked after trimming. "  abcde  " has 9 characters but only 5 once
		// trimmed, so it is refused like "abcde". The 17-letter password is over the limit, and
		// the 16-letter one below is accepted.
		submit(code, "  abcde  ");
		assertEquals("请输入6位至16位的密码", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		submit(code, "abcdefghijklmnop");
		TestUtil.waitFor(activity::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void ridEndedByLogOutGoesToLogIn() {
		// Ending the rid on the server directly means the next request from this screen carries a
		// session the server no longer knows.
		UplusServer.post("/login/out", "rid", gapp.getRid()); // ended elsewhere; this screen still holds it
		submit("123456", "qwe123");
		TestUtil.waitFor(() -> "未登录或账户过期,请登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(LoginActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
