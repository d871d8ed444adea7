/*
 * Checks SuggestActivity's feedback form. setUp logs in and opens the screen, and send fills the
 * text and phone fields and taps save. A sent suggestion must close the screen and be stored on
 * the server under the user's uid 1, as the only row in the feedback table. Empty text must be
 * refused with a toast, leaving the screen open and the table empty. Both tests need the table
 * empty at their start.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.server.UplusServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Feedback: POST /feedback with the text and the phone; the server replacement keeps it. */
@RunWith(RobolectricTestRunner.class)
public class SuggestActivityTest {
	private SuggestActivity activity;

	@Before
	public void setUp() {
		TestUtil.login("13800000001", "123456");
		activity = Robolectric.buildActivity(SuggestActivity.class).setup().get();
	}

	private void send(String content, String phone) {
		((EditText) activity.findViewById(R.id.et_suggest_content)).setText(content);
		((EditText) activity.findViewById(R.id.et_suggest_phone)).setText(phone);
		activity.findViewById(R.id.saveTV).performClick();
	}

	@Test
	public void feedbackIsSentAndStored() {
		send("希望能按区域筛选老师", "13800000001");
		// Sending is asynchronous; the screen finishes only after the server accepts the feedback.
		TestUtil.waitFor(activity::isFinishing);
		assertEquals("感谢您的建议！", ShadowToast.getTextOfLatestToast());
		JSONArray rows = JSON.parseObject(UplusServer.post("/test/db/feedback")).getJSONArray("rows");
		assertEquals(1, rows.size());
		JSONObject fb = rows.getJSONObject(0);
		assertEquals(1, fb.getIntValue("uid"));
		assertEquals("希望能按区域筛选老师", fb.getString("content"));
		assertEquals("13800000001", fb.getString("phone"));
	}

	@Test
	public void emptyContentIsRefused() {
		send("", "13800000001");
		assertEquals("请输入您宝贵的建议", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// The refusal happens before any request, so the server table stays empty.
		assertEquals(0, JSON.parseObject(UplusServer.post("/test/db/feedback")).getJSONArray("rows").size());
	}
}
