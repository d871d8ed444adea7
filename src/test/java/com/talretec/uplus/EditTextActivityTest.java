/*
 * Exercises EditTextActivity's local checks for each profile code, building each screen from an
 * intent that carries the code and the starting text. The save helper clears toasts, types the
 * text and saves, so a null result means no local check fired. The dig helper reads the activity's
 * progress dialog to show whether a request started.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** EditTextActivity's checks before it posts, for each code the profile sends (2 nickname, 3 real name, 7 class). */
@RunWith(RobolectricTestRunner.class)
public class EditTextActivityTest {

	@Before
	public void setUp() {
		TestUtil.login("13800000001", "123456");
	}

	/**
	 * The screen is run through setup, so the starting text and title are already applied when it
	 * is returned.
	 */
	private EditTextActivity open(int code, String input) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTextActivity.class).putExtra("input", input)
				.putExtra("activityCode", code);
		return Robolectric.buildActivity(EditTextActivity.class, intent).setup().get();
	}

	/** Types the text and saves; returns the toast shown at once, or null when the text went to the server. */
	private String save(EditTextActivity screen, String text) {
		// Resetting first makes a null result mean that this save raised no toast, rather than
		// returning a toast left over from an earlier save.
		ShadowToast.reset();
		((EditText) screen.findViewById(R.id.et_input)).setText(text);
		screen.findViewById(R.id.saveTV).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Whether the "提交中..." dialog of a request is showing. */
	private boolean dig(EditTextActivity screen) {
		return screen.dig.isShowing();
	}

	@Test
	public void eachCodeHasItsTitleAndRefusesEmptyText() {
		String[] titles = { "昵称", "真实姓名", "班级" };
		int[] codes = { 2, 3, 7 };
		// titles and codes are paired by index, for example code 3 with 真实姓名.
		for (int i = 0; i < codes.length; i++) {
			EditTextActivity screen = open(codes[i], "原来的");
			assertEquals(titles[i], ((TextView) screen.findViewById(R.id.titleTV)).getText().toString());
			assertEquals("内容不能为空哦`(*∩_∩*)′", save(screen, ""));
			assertFalse(dig(screen));
		}
	}

	@Test
	public void realNameMustBeChinese() {
		EditTextActivity screen = open(3, "张小明");
		assertEquals("亲，名字格式不正确", save(screen, "Tom"));
		// A single Chinese character is refused as well as Latin letters, so a real name needs at
		// least two characters.
		assertEquals("亲，名字格式不正确", save(screen, "张"));
		assertFalse(dig(screen));
		// A null toast means the text passed the local checks; waiting for the screen to finish
		// shows that the post completed.
		assertNull(save(screen, "张明明"));
		TestUtil.waitFor(screen::isFinishing);
	}

	@Test
	public void realNameStillAPhoneNumberStartsEmpty() {
		// When the starting text is a phone number instead of a name, the field starts empty
		// rather than showing it.
		EditTextActivity screen = open(3, "13800000001");
		assertEquals("", ((EditText) screen.findViewById(R.id.et_input)).getText().toString());
	}
}
