/*
 * Checks booking through TeacherDetailActivity, OrderArrangeTeacherFreeTime, OrderAdd and
 * PayActivity, plus the mini-class path from MiniDetailActivity. Each hop is made by building the
 * next activity from the intent the previous one started, and picker results are fed back by hand
 * with receiveResult. freeTime opens the free-time grid for a teacher, orderForm picks two
 * evenings and a count and continues to OrderAdd, and submitToPay submits and returns
 * PayActivity's jsonRet. The prices follow one rule: 140 a lesson before discount, less 5 from 20
 * lessons, 10 at 40, and 15 at 80 and at 120.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.inputmethodservice.Keyboard;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.server.UplusServer;

import java.time.DayOfWeek;
import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Booking: the teacher's free time, the order form with its count picker and keyboard, the mini-class form. */
@RunWith(RobolectricTestRunner.class)
public class OrderBookingTest {
	private GlobalApplication gapp;

	@Before
	public void setUp() {
		// Every test books as the same logged-in user.
		gapp = TestUtil.login("13800000001", "123456");
	}

	/** The free-time screen as the teacher detail's "book lessons" opens it, for 王丽 (tid 1). */
	private OrderArrangeTeacherFreeTime freeTime() {
		return freeTime(1, "王丽", "数学");
	}

	/**
	 * The detail's book button opens the free-time grid. The grid is ready once buyCountET shows
	 * its starting count of 20.
	 */
	private OrderArrangeTeacherFreeTime freeTime(int tid, String name, String sname) {
		Intent i = new Intent(gapp, TeacherDetailActivity.class).putExtra("tid", tid).putExtra("sname", sname)
				.putExtra("grade", "初二");
		TeacherDetailActivity detail = Robolectric.buildActivity(TeacherDetailActivity.class, i).setup().get();
		TestUtil.waitFor(() -> text(detail, R.id.teacherNameTV).equals(name));
		detail.findViewById(R.id.btn_ask_registerClass).performClick();
		OrderArrangeTeacherFreeTime a = Robolectric
				.buildActivity(OrderArrangeTeacherFreeTime.class, shadowOf(detail).getNextStartedActivity()).setup().get();
		TestUtil.waitFor(() -> text(a, R.id.buyCountET).equals("20"));
		return a;
	}

	/** The order form as the free-time screen opens it, for a count and Monday and Wednesday nights (13,33). */
	private OrderAdd orderForm(int count) {
		OrderArrangeTeacherFreeTime a = freeTime();
		a.findViewById(R.id.nightTV1).performClick();
		a.findViewById(R.id.nightTV3).performClick();
		((EditText) a.findViewById(R.id.buyCountET)).setText(count + "");
		a.findViewById(R.id.sureBtn).performClick();
		TestUtil.waitFor(a::isFinishing);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderAdd.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(OrderAdd.class, next).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Submits the form and returns the reply PayActivity opens with. */
	private static JSONObject submitToPay(OrderAdd add) {
		add.findViewById(R.id.submitBtn).performClick();
		Intent[] pay = new Intent[1];
		// The lambda cannot assign a local variable, so a one-element array carries the intent out
		// of the wait.
		TestUtil.waitFor(() -> (pay[0] = shadowOf(add).getNextStartedActivity()) != null);
		assertEquals(PayActivity.class.getName(), pay[0].getComponent().getClassName());
		return JSON.parseObject(pay[0].getStringExtra("jsonRet"));
	}

	@Test
	public void bookOneToOneCourse() {
		OrderArrangeTeacherFreeTime a = freeTime();
		// free cells answer taps; taken ones (Saturday morning: his class; Saturday afternoon: a booked course) do not
		assertTrue(a.findViewById(R.id.nightTV1).hasOnClickListeners());
		assertFalse(a.findViewById(R.id.morningTV6).hasOnClickListeners());
		assertFalse(a.findViewById(R.id.afternoonTV6).hasOnClickListeners());
		assertEquals(View.VISIBLE, a.findViewById(R.id.addrTV2).getVisibility());
		// A true tag marks the chosen place. With both places offered, addrTV1 starts chosen.
		assertEquals(true, a.findViewById(R.id.addrTV1).getTag()); // both places: 线下中心 starts chosen

		OrderAdd add = orderForm(40);
		assertEquals("王丽", text(add, R.id.nameTV));
		assertEquals("周一、周三 18:00-19:30", text(add, R.id.classTimeTV));
		assertEquals("40", text(add, R.id.buyCountTV));
		// 40 lessons at 140 less 10 each give 40 × 130 = 5200.
		assertEquals("￥5200.00", text(add, R.id.totalFeeTV_discount));

		// another time of the same evenings
		add.findViewById(R.id.changeClassTV).performClick();
		Intent times = shadowOf(add).getNextStartedActivity();
		TimeSelectActivity timePicker = Robolectric.buildActivity(TimeSelectActivity.class, times).setup().get();
		ListView tl = timePicker.findViewById(R.id.mainLV);
		// The same two evenings offer three time slots, and position 1 is the second.
		assertEquals(3, tl.getAdapter().getCount());
		tl.performItemClick(tl.getAdapter().getView(1, null, tl), 1, 1);
		// Robolectric does not deliver results between separately built activities, so the
		// picker's result is handed to OrderAdd here.
		shadowOf(add).receiveResult(times, shadowOf(timePicker).getResultCode(), shadowOf(timePicker).getResultIntent());
		assertEquals("周一、周三 19:30-21:00", text(add, R.id.classTimeTV));

		// the count from the picker: 80 lessons
		add.findViewById(R.id.buyCountTV).performClick();
		Intent pick = shadowOf(add).getNextStartedActivity();
		assertTrue(pick.getBooleanExtra("isPickLessonCount", false));
		// The item extra marks the current count's position: 40 sits at position 1 of the five
		// entries.
		assertEquals(1, pick.getIntExtra("item", -1));
		TimeSelectActivity picker = Robolectric.buildActivity(TimeSelectActivity.class, pick).setup().get();
		ListView lv = picker.findViewById(R.id.mainLV);
		assertEquals(5, lv.getAdapter().getCount());
		View recycled = lv.getAdapter().getView(0, null, lv);
		// A row built for position 0 and passed back as convertView must be rebound to show
		// position 3's count.
		assertEquals("120课时", ((TextView) lv.getAdapter().getView(3, recycled, lv).findViewById(R.id.tv_select_time)).getText().toString());
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("80", text(add, R.id.buyCountTV));
		// 80 lessons at 140 less 15 each give 80 × 125 = 10000.
		assertEquals("￥10000.00", text(add, R.id.totalFeeTV_discount));

		// "自定义课时": typed on the number keyboard
		add.findViewById(R.id.buyCountTV).performClick();
		pick = shadowOf(add).getNextStartedActivity();
		picker = Robolectric.buildActivity(TimeSelectActivity.class, pick).setup().get();
		lv = picker.findViewById(R.id.mainLV);
		// Position 4 is the custom count, which opens the number keyboard in place of a preset.
		lv.performItemClick(lv.getAdapter().getView(4, null, lv), 4, 4);
		shadowOf(add).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals(View.VISIBLE, add.findViewById(R.id.keyBoardView).getVisibility());
		EditText et = add.findViewById(R.id.buyCountET);
		et.setSelection(et.length());
		// With the cursor at the end, two deletes clear "80" and the keys type "30". Done hides
		// the keyboard and applies the count.
		add.keyBoardUtil.onKey(Keyboard.KEYCODE_DELETE, null);
		add.keyBoardUtil.onKey(Keyboard.KEYCODE_DELETE, null);
		add.keyBoardUtil.onKey('3', null);
		add.keyBoardUtil.onKey('0', null);
		add.keyBoardUtil.onKey(Keyboard.KEYCODE_DONE, null);
		assertEquals(View.GONE, add.findViewById(R.id.keyBoardView).getVisibility());
		assertEquals("30", text(add, R.id.buyCountTV));
		// 30 lessons at 140 less 5 each give 30 × 135 = 4050.
		assertEquals("￥4050.00", text(add, R.id.totalFeeTV_discount));

		JSONObject reply = submitToPay(add);
		// The server keeps the undiscounted total, 30 × 140 = 4200, and lists the 150 discount (30
		// × 5) on its own.
		assertEquals("4200.00", reply.getJSONObject("order").getString("totalFee"));
		assertEquals(150.0, reply.getJSONArray("discountList").getJSONObject(0).getDoubleValue("fee"), 0);
		// Status 1 lists the unpaid courses. The new order comes first and keeps the chosen slot
		// and count.
		JSONObject order = JSON.parseObject(UplusServer.post("/me/course/list", "rid", gapp.getRid(), "status", "1",
				"pageSize", "10", "pageIndex", "1")).getJSONArray("orderCourse").getJSONObject(0);
		assertEquals("周一、周三 19:30-21:00", order.getString("lessonTime"));
		assertEquals(30, order.getIntValue("totalLesson"));
	}

	@Test
	public void homeVisitOnlyTeacherStartsOnHomeVisit() {
		// Teacher 4 offers only home visits, so the centre option is hidden and the home visit
		// starts chosen.
		OrderArrangeTeacherFreeTime a = freeTime(4, "赵磊", "全部"); // from a list on the filter 全部
		assertEquals(View.GONE, a.findViewById(R.id.addrTV1).getVisibility());
		assertEquals(true, a.findViewById(R.id.addrTV2).getTag());
		a.findViewById(R.id.nightTV6).performClick();
		a.findViewById(R.id.nightTV7).performClick();
		a.findViewById(R.id.sureBtn).performClick();
		TestUtil.waitFor(a::isFinishing);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OrderAdd.class.getName(), next.getComponent().getClassName());
		JSONObject course = JSON.parseObject(next.getStringExtra("jsonRet")).getJSONObject("orderCourse");
		// Method 1 is the home visit chosen above. The order takes the teacher's own subject, not
		// the list's 全部.
		assertEquals(1, course.getIntValue("method"));
		assertEquals("物理", course.getString("sname")); // his own subject
	}

	@Test
	public void orderMiniClass() {
		// class 1 (初二数学提高班: 16 lessons at 60 + 10), bought from its detail
		Intent i = new Intent(gapp, MiniDetailActivity.class).putExtra("cid", "1").putExtra("sname", "数学")
				.putExtra("grade", "初二");
		MiniDetailActivity detail = Robolectric.buildActivity(MiniDetailActivity.class, i).setup().get();
		TestUtil.waitFor(() -> text(detail, R.id.nameTV).equals("初二数学提高班"));
		detail.findViewById(R.id.btn_register).performClick();
		i = shadowOf(detail).getNextStartedActivity();
		OrderAdd add = Robolectric.buildActivity(OrderAdd.class, i).setup().get();
		assertEquals("16课时", text(add, R.id.classNumTV));
		// The begin day must parse as an ISO date that falls on a Saturday, matching the class's
		// weekly day.
		assertEquals(DayOfWeek.SATURDAY, LocalDate.parse(text(add, R.id.beginDayTV)).getDayOfWeek()); // 每周六
		assertEquals("￥1120.00", text(add, R.id.totalFeeTV_discount));
		// A mini class's count is fixed, so the count control is hidden.
		assertEquals(View.GONE, add.findViewById(R.id.buyCountTV).getVisibility());

		JSONObject reply = submitToPay(add);
		assertEquals("1120.00", reply.getJSONObject("order").getString("totalFee"));
		JSONObject unpaid = JSON.parseObject(UplusServer.post("/me/course/list", "rid", gapp.getRid(), "status", "1",
				"pageSize", "10", "pageIndex", "1")).getJSONArray("orderCourse").getJSONObject(0);
		assertEquals("初二数学提高班", unpaid.getString("courseName"));
	}

	@Test
	public void lessonCountStaysWithinLimits() {
		OrderArrangeTeacherFreeTime a = freeTime();
		EditText count = a.findViewById(R.id.buyCountET);
		count.setText("5");
		a.findViewById(R.id.sureBtn).performClick();
		// On the free-time screen the count must be from 10 to 200, so 5 is refused before the
		// time cells are checked.
		assertEquals("购买课时必须在：10到200之间", ShadowToast.getTextOfLatestToast());
		count.setText("20");
		a.findViewById(R.id.sureBtn).performClick();
		// A valid count passes the range check and then fails because no time cell is chosen.
		assertEquals("您没有选择上课时间 ", ShadowToast.getTextOfLatestToast());
		count.setText(""); // an emptied box counts as 0
		a.findViewById(R.id.sureBtn).performClick();
		assertEquals("购买课时必须在：10到200之间", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.reduceBtn).performClick();
		// Reducing from 0 gives the minimum, 10.
		assertEquals("10", count.getText().toString());
		count.setText("199");
		a.findViewById(R.id.addBtn).performClick();
		assertEquals("200", count.getText().toString());
		// Adding to 199 reaches 200 and shows the maximum toast.
		assertEquals("已经是最大购买数量", ShadowToast.getTextOfLatestToast());

		OrderAdd add = orderForm(10);
		add.findViewById(R.id.reduceBtn).performClick();
		assertEquals("不能低于最小购买课时10", ShadowToast.getTextOfLatestToast());
		assertEquals("10", text(add, R.id.buyCountTV));
		add.findViewById(R.id.addBtn).performClick();
		// On OrderAdd, the minimum cannot be reduced, and adding steps by 2, so 10 becomes 12.
		assertEquals("12", text(add, R.id.buyCountTV));
		// an emptied count steps from 0
		((EditText) add.findViewById(R.id.buyCountET)).setText("");
		add.findViewById(R.id.reduceBtn).performClick();
		assertEquals("不能低于最小购买课时10", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.addBtn).performClick();
		// From an emptied count of 0, reducing is refused and adding gives 0 + 2 = 2.
		assertEquals("2", text(add, R.id.buyCountTV));
	}

	@Test
	public void activityDiscountFollowsTheLessonCount() {
		OrderAdd add = orderForm(18);
		// under 20 lessons: no discount, (120 + 20) x 18
		assertEquals("￥2520.00", text(add, R.id.totalFeeTV_discount));
		assertEquals(View.GONE, add.findViewById(R.id.totalFeeTV).getVisibility());
		// 20 lessons: 5 off each lesson
		add.findViewById(R.id.addBtn).performClick();
		// 20 lessons give 20 × 135 = 2700, and the full 20 × 140 = 2800 is shown beside it.
		assertEquals("￥2700.00", text(add, R.id.totalFeeTV_discount));
		assertEquals("￥2800.00", text(add, R.id.totalFeeTV));
		assertEquals(View.VISIBLE, add.findViewById(R.id.line_discount).getVisibility());
		// 40 and 120 lessons: 10 and 15 off
		((EditText) add.findViewById(R.id.buyCountET)).setText("40");
		assertEquals("￥5200.00", text(add, R.id.totalFeeTV_discount));
		((EditText) add.findViewById(R.id.buyCountET)).setText("120");
		// 120 × (140 − 15) = 15000.
		assertEquals("￥15000.00", text(add, R.id.totalFeeTV_discount));
	}
}
