/*
 * Drives the match-factor flow from end to end. A logged-in user opens a teacher's detail and taps
 * its match row, which starts the factor screen for a result. The test checks that a half-filled
 * form is refused, then submits a full one and hands the OK result back to the detail, which
 * reloads and shows a percentage. The two activities share only the GlobalApplication returned by
 * the login helper, whose match flag the submit sets.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Filling in the match factors from a teacher's detail (王丽, tid 1), which then shows how well they match. */
@RunWith(RobolectricTestRunner.class)
public class MatchFactorActivityTest {

	@Test
	public void allFiveGroupsAreStoredAndTheDetailShowsTheMatch() {
		GlobalApplication gapp = TestUtil.login("13800000001", "123456");
		Intent intent = new Intent(gapp, TeacherDetailActivity.class).putExtra("tid", 1).putExtra("sname", "数学")
				.putExtra("grade", "初二");
		TeacherDetailActivity detail = Robolectric.buildActivity(TeacherDetailActivity.class, intent).setup().get();
		TextView matchTV = (TextView) detail.findViewById(R.id.matchTV);
		// The detail loads asynchronously, so the test waits for the prompt text, which the detail
		// shows only while the user has no stored factors.
		TestUtil.waitFor(() -> matchTV.getText().toString().equals("填写匹配因子，查看您与老师的匹配度"));

		detail.findViewById(R.id.matchLL).performClick();
		// The factor screen is started for a result. Its request intent is kept here because it is
		// used twice: to build the factor activity, and at the end to deliver the result back to
		// the detail.
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(MatchFactorActivity.class.getName(), started.intent.getComponent().getClassName());
		MatchFactorActivity factors = Robolectric.buildActivity(MatchFactorActivity.class, started.intent).setup().get();

		// 提高成绩, 调皮贪玩, 薄弱 - two groups are still missing
		for (int id : new int[] { R.id.tv0, R.id.tv2, R.id.tv5 }) {
			// These three taps answer three of the five groups, which is what makes the first
			// submit below incomplete.
			factors.findViewById(id).performClick();
		}
		factors.findViewById(R.id.btn_submit).performClick();
		assertEquals("请填完全部选项后再点击提交", ShadowToast.getTextOfLatestToast());
		// A refused submit only shows a toast and must leave the screen open.
		assertFalse(factors.isFinishing());

		// 风趣幽默, 平和安静
		factors.findViewById(R.id.tv8).performClick();
		factors.findViewById(R.id.tv10).performClick();
		factors.findViewById(R.id.btn_submit).performClick();
		// The full submit posts to the server and finishes only once the reply arrives, so the
		// test polls rather than asserting straight away.
		TestUtil.waitFor(factors::isFinishing);
		assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(gapp.isMatch());
		assertEquals(Activity.RESULT_OK, shadowOf(factors).getResultCode());

		// 王丽: 提高成绩, 调皮贪玩, 中等, 风趣幽默, 外向风趣 - three of five are the same
		shadowOf(detail).receiveResult(started.intent, Activity.RESULT_OK, null);
		// Three of the five answers equal the teacher's, so 3 / 5 gives the 60% shown once the OK
		// result makes the detail reload.
		TestUtil.waitFor(() -> matchTV.getText().toString().equals("匹配度 60%"));
	}
}
