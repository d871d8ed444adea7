/*
 * Books free trial lessons through a teacher's detail screen. trialForm opens the detail, waits
 * for the teacher's data, taps the trial button and returns the intent the detail started. submit
 * builds the form from such an intent and taps confirm. setUp's intent is reused, so a second
 * booking for the same user and teacher is refused by the server. Outcomes are read from started
 * intents, toasts, and a direct post for the user's course list.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.talretec.uplus.model.MethodBean;
import com.talretec.uplus.server.UplusServer;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Booking a free trial lesson from a teacher's detail (陈刚, tid 2) for the logged-in user 1. */
@RunWith(RobolectricTestRunner.class)
public class FreeSubmitActivityTest {
	private GlobalApplication gapp;
	private Intent trial;

	@Before
	public void setUp() {
		// The application is kept so that later posts can pass the logged-in rid.
		gapp = TestUtil.login("13800000001", "123456");
		trial = trialForm(2, "陈刚", "英语");
	}

	/** The trial form as the teacher's detail, opened from a list filtered on sname, starts it. */
	private Intent trialForm(int tid, String name, String sname) {
		Intent intent = new Intent(gapp, TeacherDetailActivity.class).putExtra("tid", tid).putExtra("sname", sname)
				.putExtra("grade", "初二");
		TeacherDetailActivity detail = Robolectric.buildActivity(TeacherDetailActivity.class, intent).setup().get();
		// The detail loads asynchronously; waiting for the expected name ensures the trial button
		// acts on loaded data rather than an empty screen.
		TestUtil.waitFor(() -> ((TextView) detail.findViewById(R.id.teacherNameTV)).getText().toString().equals(name));
		detail.findViewById(R.id.btn_ask_freeClass).performClick();
		Intent form = shadowOf(detail).getNextStartedActivity();
		assertEquals(FreeSubmitActivity.class.getName(), form.getComponent().getClassName());
		return form;
	}

	/** Opens the trial form for the intent and taps 确定 on it. */
	private FreeSubmitActivity submit(Intent intent) {
		FreeSubmitActivity form = Robolectric.buildActivity(FreeSubmitActivity.class, intent).setup().get();
		form.findViewById(R.id.btn_free_submit).performClick();
		return form;
	}

	@Test
	public void bookingOpensTheSuccessScreenAndASecondIsRefused() {
		FreeSubmitActivity form = Robolectric.buildActivity(FreeSubmitActivity.class, trial).setup().get();
		// The course title is the subject followed by 试听; the offline-centre way of teaching makes
		// the address row visible.
		assertEquals("英语试听", ((TextView) form.findViewById(R.id.tv_courseName)).getText().toString());
		assertEquals("线下中心", ((TextView) form.findViewById(R.id.tv0)).getText().toString());
		assertEquals(View.VISIBLE, form.findViewById(R.id.addrTV).getVisibility());
		form.findViewById(R.id.btn_free_submit).performClick();
		// Booking is asynchronous: peek waits without consuming the intent, so
		// getNextStartedActivity then returns it for the checks.
		TestUtil.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		Intent succ = shadowOf(form).getNextStartedActivity();
		assertEquals(FreeSuccActivity.class.getName(), succ.getComponent().getClassName());
		assertEquals("英语", succ.getStringExtra("sname"));
		assertEquals("初二", succ.getStringExtra("grade"));
		FreeSuccActivity done = Robolectric.buildActivity(FreeSuccActivity.class, succ).setup().get();
		done.findViewById(R.id.btn_free_backtomain).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());

		// The same intent as the first booking is used, so the server already holds a trial for
		// this user and teacher and refuses it.
		FreeSubmitActivity again = submit(trial);
		// The refusal comes back from the server, so the test waits for any toast before comparing
		// its text.
		TestUtil.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("您已试听该老师的课程，不能再进行试听", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void aTrialWithoutAWayOfTeachingIsRefused() {
		// An empty methodList replaces the one the detail put in the intent; the expected result
		// is the generic failure toast and no started screen.
		FreeSubmitActivity form = submit(new Intent(trial).putExtra("methodList", new ArrayList<MethodBean>()));
		TestUtil.waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("申请免费试听失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(form).getNextStartedActivity());
	}

	@Test
	public void aTrialFromAnInterestListIsRecordedWithTheTeachersSubject() {
		// 美术's list starts on the filter 全部; 孙婷 teaches 素描 and 国画
		FreeSubmitActivity form = submit(trialForm(5, "孙婷", "全部"));
		TestUtil.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		// The user's courses are asked for directly (status 0, first page of 20), so the check
		// covers what the server stored rather than what the screen showed.
		String courses = UplusServer.post("/me/course/list", "rid", gapp.getRid(), "status", "0", "pageSize", "20", "pageIndex", "1");
		assertTrue(courses.contains("素描试听"));
		assertFalse(courses.contains("全部"));
	}
}
