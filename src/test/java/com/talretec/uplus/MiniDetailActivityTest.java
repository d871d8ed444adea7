/*
 * Checks that a mini class's detail shows the class loaded from the server, and that buying it
 * opens OrderAdd with the extras for mini-class mode. The test logs in, opens the detail for cid
 * "1" and waits for the name. It then checks price, teacher and seats, taps buy, and inspects the
 * started intent together with the course object in its jsonRet.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.model.OrderCourseBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A mini class's detail (初二数学提高班, cid 1, as MiniClassList opens it), and "buy" into the order form in mini-class mode. */
@RunWith(RobolectricTestRunner.class)
public class MiniDetailActivityTest {

	@Test
	public void showsTheClassAndBuyOpensTheOrderForm() {
		GlobalApplication gapp = TestUtil.login("13800000001", "123456");
		Intent intent = new Intent(gapp, MiniDetailActivity.class).putExtra("cid", "1").putExtra("sname", "数学")
				.putExtra("grade", "初二");
		// The detail fills its views only after the server answers, so nameTV is polled before
		// anything else is read.
		MiniDetailActivity detail = Robolectric.buildActivity(MiniDetailActivity.class, intent).setup().get();
		TextView nameTV = (TextView) detail.findViewById(R.id.nameTV);
		TestUtil.waitFor(() -> nameTV.getText().toString().equals("初二数学提高班"));
		// 16 lessons at 60 + 10 each give 16 × 70 = 1120.
		assertEquals("￥1120.00（共16课时）", ((TextView) detail.findViewById(R.id.priceTV)).getText().toString());
		assertEquals("王丽", ((TextView) detail.findViewById(R.id.teacherNameTV)).getText().toString());
		assertEquals("5/8人", ((TextView) detail.findViewById(R.id.studentTV)).getText().toString());

		detail.findViewById(R.id.btn_register).performClick();
		Intent order = shadowOf(detail).getNextStartedActivity();
		assertEquals(OrderAdd.class.getName(), order.getComponent().getClassName());
		// The from extra puts OrderAdd in mini-class mode. Because the buy, minimum and maximum
		// counts are all 16, the count cannot change.
		assertEquals("MiniDetailActivity", order.getStringExtra("from"));
		assertEquals("1", order.getStringExtra("cid"));
		assertEquals(16, order.getIntExtra("buyCount", 0));
		assertEquals(16, order.getIntExtra("minBuyCount", 0));
		assertEquals(16, order.getIntExtra("maxBuyCount", 0));
		// The default passed here is true, so the assertion fails if the extra is missing.
		assertFalse(order.getBooleanExtra("famous", true));
		// the part of jsonRet OrderAdd reads
		OrderCourseBean course = JSONObject.parseObject(order.getStringExtra("jsonRet")).getObject("orderCourse", OrderCourseBean.class);
		assertEquals("王丽", course.getTeacherName());
		assertEquals("初二数学提高班", course.getCourseName());
		assertEquals("每周六 09:00-11:00", course.getLessonTime());
		assertEquals("桐乡市庆丰中路100号优加学习中心", course.getAddress());
		assertEquals("60.00", course.getLessonPrice());
		assertEquals("10.00", course.getServicePrice());
		assertEquals("1120.00", course.getTotalFee());
		assertEquals(16, course.getTotalLesson());
		// Only the length of the first-lesson date is fixed, at ten characters.
		assertEquals(10, course.getFirstLesson().length());
	}
}
