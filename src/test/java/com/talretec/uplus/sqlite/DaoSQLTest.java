/*
 * Checks that DaoSQL keeps its data across instances: each test writes through one DaoSQL on
 * config.db (version 2), closes it, and reads back through a fresh one. Subjects come back
 * filtered by province and grade in insertion order, and a later insert replaces the earlier set.
 * For a user never written, the last time defaults to 0 and the unread flag to false.
 */
package com.talretec.uplus.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.talretec.uplus.model.Subject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** DaoSQL keeps the subjects of each province and grade, the unread-message flag and the last time. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DaoSQLTest {

	private static Subject subject(String province, String grade, String sname) {
		Subject s = new Subject();
		s.setProvince(province);
		s.setGrade(grade);
		s.setSname(sname);
		return s;
	}

	private static List<String> snames(List<Subject> list) {
		List<String> names = new ArrayList<String>();
		for (Subject s : list)
			names.add(s.getSname());
		return names;
	}

	@Test
	public void subjectsAreReadBackByProvinceAndGrade() {
		// Robolectric gives each test its own application directory, so config.db starts empty
		// here.
		DaoSQL dao = new DaoSQL(RuntimeEnvironment.getApplication(), "config.db", 2);
		dao.insertWebSubject(Arrays.asList(subject("浙江", "初一", "数学"), subject("浙江", "高一", "物理"),
				subject("江苏", "初一", "语文"), subject("浙江", "初一", "英语")));
		dao.closeDataBase();

		DaoSQL again = new DaoSQL(RuntimeEnvironment.getApplication(), "config.db", 2);
		// Only the 浙江/初一 rows match, in the order inserted: 数学 then 英语. 物理 is skipped for its
		// grade and 语文 for its province.
		assertEquals(Arrays.asList("数学", "英语"), snames(again.getSubjectsByProvGrade("浙江", "初一")));
		assertEquals(Arrays.asList("语文"), snames(again.getSubjectsByProvGrade("江苏", "初一")));
		assertTrue(again.getSubjectsByProvGrade("江苏", "高一").isEmpty());

		// the next download replaces the stored subjects
		again.insertWebSubject(Arrays.asList(subject("浙江", "初一", "科学")));
		assertEquals(Arrays.asList("科学"), snames(again.getSubjectsByProvGrade("浙江", "初一")));
		again.closeDataBase();
	}

	@Test
	public void unreadFlagAndLastTimeAreKeptPerUser() {
		DaoSQL dao = new DaoSQL(RuntimeEnvironment.getApplication(), "config.db", 2);
		assertEquals(0L, dao.getLastTimeByUid(7));
		assertFalse(dao.haveUnreadMsg(7));

		dao.updateLastTime(7, 1428000000000L);
		// The test expects any count above zero to set the unread flag. A later count of 0 clears
		// it without touching the stored time.
		dao.updateSysNewMsg(7, 3);
		dao.closeDataBase();

		DaoSQL again = new DaoSQL(RuntimeEnvironment.getApplication(), "config.db", 2);
		assertEquals(1428000000000L, again.getLastTimeByUid(7));
		assertTrue(again.haveUnreadMsg(7));
		assertEquals(0L, again.getLastTimeByUid(8));
		assertFalse(again.haveUnreadMsg(8));

		// seeing the messages clears the flag and keeps the time
		again.updateSysNewMsg(7, 0);
		assertFalse(again.haveUnreadMsg(7));
		assertEquals(1428000000000L, again.getLastTimeByUid(7));
		again.closeDataBase();
	}
}
