/*
 * Drives sign-up through Robolectric, starting from LoginActivity so that RegisterActivity's
 * result can be handed back to the screen that opened it. setUp clicks the login screen's register
 * link and builds RegisterActivity from the intent that click started. fillForm asks for an SMS
 * code with the form's button, waits for the success toast and then reads the code back through
 * smsCode, which lists the server's sms table. The main test checks that registering stores and
 * logs in the new user, and that UserBaseInfoActivity will not close until a name is set. It also
 * checks that this screen rereads the profile when resumed, and a second test checks the refusals
 * for a wrong code and an already registered phone.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.model.UserBean;
import com.talretec.uplus.server.UplusServer;
import com.talretec.uplus.util.MD5Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Sign-up: code by SMS, /register logs the new user in, then the student's name, school and grade. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	/**
	 * Phone used for the new account, kept apart from the already registered phone that
	 * wrongCodeOrRegisteredPhoneIsRefused uses.
	 */
	private static final String PHONE = "13900000009";
	private LoginActivity login;
	/**
	 * The intent LoginActivity started for RegisterActivity, kept so the registration result can
	 * be delivered back against the same request.
	 */
	private Intent opened;
	private RegisterActivity activity;
	private GlobalApplication gapp;

	@Before
	public void setUp() {
		// Runs before any activity is built, because the tests both read the server's tables and
		// post to it directly.
		TestUtil.server();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_register_tv).performClick();
		// Pops the intent the register link started, so RegisterActivity is built exactly as the
		// login screen asked for it.
		opened = shadowOf(login).getNextStartedActivity();
		activity = Robolectric.buildActivity(RegisterActivity.class, opened).setup().get();
		gapp = (GlobalApplication) activity.getApplication();
	}

	/** The code the server replacement last "sent" to the phone. */
	static String smsCode(String phone) {
		String code = null;
		// Scans every row of the sms table and keeps overwriting code, so when one phone was sent
		// several codes the last row wins; the result is null if the phone has no row at all.
		for (Object o : JSON.parseObject(UplusServer.post("/test/db/sms")).getJSONArray("rows")) {
			if (((JSONObject) o).getString("phone").equals(phone)) {
				code = ((JSONObject) o).getString("code");
			}
		}
		return code;
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Asks for a code for the phone and fills the form; returns the code sent. */
	private String fillForm(String phone) {
		type(activity, R.id.register_username, phone);
		activity.findViewById(R.id.btn_get_verifycode).performClick();
		// The code request is asynchronous; reading the sms table before this toast could return
		// null or an earlier code.
		TestUtil.waitFor(() -> "验证码下发成功".equals(ShadowToast.getTextOfLatestToast()));
		type(activity, R.id.register_password, "abc123");
		return smsCode(phone);
	}

	@Test
	public void registerLogsInThenAsksForTheStudentsInfo() {
		String code = fillForm(PHONE);
		// Right after a code is sent the button is disabled while it counts down.
		assertFalse(activity.findViewById(R.id.btn_get_verifycode).isEnabled()); // counting down
		type(activity, R.id.register_verifycode, code);
		type(activity, R.id.register_invitationcode, "UPZX01");
		// register is called directly with a null view, the same entry point the button uses.
		activity.register(null);
		TestUtil.waitFor(activity::isFinishing);
		// Passes RegisterActivity's result code and data to LoginActivity through the saved
		// request intent, and the login screen must then finish itself.
		shadowOf(login).receiveResult(opened, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		assertTrue(login.isFinishing()); // not left under the student's info
		UserBean saved = gapp.getUser_2();
		assertTrue(gapp.getUid() > 3);
		assertEquals(gapp.getRid(), saved.getRid());
		assertEquals(PHONE, saved.getLoginName());
		assertEquals("abc123", saved.getPassword());
		// Logging in afresh with the MD5 of the typed password returns status 0, so the server
		// stored the password the form sent.
		assertEquals(0, JSON.parseObject(UplusServer.post("/login/in", "rid", "", "loginName", PHONE,
				"password", MD5Util.md5("abc123"))).getIntValue("status"));

		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserBaseInfoActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<UserBaseInfoActivity> c = Robolectric.buildActivity(UserBaseInfoActivity.class, next).setup();
		UserBaseInfoActivity info = c.get();
		// Waits until the screen's /me/profile request shows in the web log queue, so the empty
		// name checked next comes from a loaded profile and not from a request still in flight.
		TestUtil.waitFor(() -> gapp.getWebLogQueue().stream().anyMatch(l -> l.contains("/me/profile")));
		assertEquals("填写学生信息", ((TextView) info.findViewById(R.id.titleTV)).getText().toString());
		assertEquals("", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
		// With no name set, both the back control and the BACK key only raise a toast; the toast
		// count goes up by exactly one and the screen stays open.
		info.back(null);
		assertEquals("亲，您没填写名字哦", ShadowToast.getTextOfLatestToast());
		int toasts = ShadowToast.shownToastCount();
		info.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertFalse(info.isFinishing());

		info.findViewById(R.id.my_name_RL).performClick();
		Intent name = shadowOf(info).getNextStartedActivity();
		assertEquals(EditTextActivity.class.getName(), name.getComponent().getClassName());
		// The name row opens EditTextActivity with the extra activityCode set to 3.
		assertEquals(3, name.getIntExtra("activityCode", 0));
		info.findViewById(R.id.my_school_RL).performClick();
		assertEquals(SchoolActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		info.findViewById(R.id.my_grade_RL).performClick();
		assertEquals(GradeActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());

		// what EditTextActivity, SchoolActivity and GradeActivity post before the screen comes back
		UplusServer.post("/me/profile", "rid", gapp.getRid(), "realName", "赵小新");
		UplusServer.post("/me/profile", "rid", gapp.getRid(), "userSchool", "桐乡市城南中学", "userSchoolId", "3");
		UplusServer.post("/me/profile", "rid", gapp.getRid(), "userGrade", "初一");
		// Pausing and resuming makes the screen fetch the profile again, which is how the values
		// posted above reach it.
		c.pause().resume();
		// The reload is asynchronous, so this waits for the name field to fill before any of the
		// three fields are compared.
		TestUtil.waitFor(() -> ((TextView) info.findViewById(R.id.tv_name)).getText().length() > 0);
		assertEquals("赵小新", ((TextView) info.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("桐乡市城南中学", ((TextView) info.findViewById(R.id.tv_school)).getText().toString());
		assertEquals("初一", ((TextView) info.findViewById(R.id.tv_grade)).getText().toString());
		info.back(null);
		assertTrue(info.isFinishing());
	}

	@Test
	public void insuranceLinkOpensTheNote() {
		activity.findViewById(R.id.tv_insureContent).performClick();
		Intent it = shadowOf(activity).getNextStartedActivity();
		assertEquals(InsureContentActivity.class.getName(), it.getComponent().getClassName());
		InsureContentActivity note = Robolectric.buildActivity(InsureContentActivity.class, it).setup().get();
		assertEquals(note.getString(R.string.readme_tv2), ((TextView) note.findViewById(R.id.titleTV)).getText().toString());
		note.findViewById(R.id.backBtn).performClick();
		assertTrue(note.isFinishing());
	}

	@Test
	public void wrongCodeOrRegisteredPhoneIsRefused() {
		String code = fillForm(PHONE);
		// Picks a code that is certain to differ from the one sent: 111111 unless that was the
		// sent code, in which case 222222.
		type(activity, R.id.register_verifycode, code.equals("111111") ? "222222" : "111111");
		activity.register(null);
		TestUtil.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

		// a registered phone, with the code sent to it (the button is still counting down)
		type(activity, R.id.register_username, "13800000001");
		UplusServer.post("/mcode", "phone", "13800000001", "type", "mcode", "mode", "deployed");
		type(activity, R.id.register_verifycode, smsCode("13800000001"));
		activity.register(null);
		// The registered phone is refused even though its code is right, and nothing is logged in:
		// the screen stays open and uid stays 0.
		TestUtil.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.isFinishing());
		assertEquals(0, gapp.getUid());
	}
}
