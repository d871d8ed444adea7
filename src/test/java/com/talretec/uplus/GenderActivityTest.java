/*
 * Opens GenderActivity with seed user 2's current label, switches the spinner and saves. The
 * choice is then checked in three places: the result intent, the user held by the app, and the
 * profile the server returns.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;

import com.alibaba.fastjson.JSON;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** GenderActivity for seed user 2 (女): the spinner's choice is saved in the app and on the server. */
@RunWith(RobolectricTestRunner.class)
public class GenderActivityTest {

	@Test
	public void savesTheChosenGenderAndReturnsItsLabel() throws Exception {
		GlobalApplication gapp = TestUtil.login("13800000002", "654321");
		Intent intent = new Intent(gapp, GenderActivity.class).putExtra("input", "女");
		GenderActivity screen = Robolectric.buildActivity(GenderActivity.class, intent).setup().get();
		Spinner spinner = (Spinner) screen.findViewById(R.id.spinner);
		assertEquals("女", spinner.getSelectedItem());

		// Position 1 is expected to hold 男; the selection is applied asynchronously, hence the
		// wait before saving.
		spinner.setSelection(1);
		TestUtil.waitFor(() -> spinner.getSelectedItem().equals("男"));
		screen.findViewById(R.id.saveTV).performClick();
		TestUtil.waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals("男", shadowOf(screen).getResultIntent().getStringExtra("result"));
		// The app stores the gender as the code "1", while the result intent carries the label.
		assertEquals("1", gapp.getUser_2().getGender());
		// The profile is read straight from the local test server, so the test proves the change
		// reached the server and not only the app.
		try (InputStream in = new URL("http://127.0.0.1:18086/me/profile?uid=2").openStream()) {
			String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			assertEquals(1, JSON.parseObject(reply).getJSONObject("user").getIntValue("gender"));
		}
	}
}
