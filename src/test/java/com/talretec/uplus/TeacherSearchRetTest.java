/*
 * Opens TeacherSearchRet directly with subject, grade and keyword extras instead of going through
 * the class list, and checks the name search against the server replacement. open sets the chosen
 * city in the shared application on every call, so one test can open the screen twice with
 * different keywords. Rows are read as type, teacher name and class name together, so one string
 * comparison checks all three and their order.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talretec.uplus.model.City;
import com.talretec.uplus.model.MiniClassBean2;
import com.talretec.uplus.view.PullDownView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TeacherSearchRet opened with its extras (初三 数学) in 桐乡: the name search against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class TeacherSearchRetTest {

	private TeacherSearchRet open(String keyword) {
		GlobalApplication gapp = (GlobalApplication) RuntimeEnvironment.getApplication();
		City city = new City();
		city.setTitle("桐乡");
		gapp.setChooseCity(city);
		Intent intent = new Intent(gapp, TeacherSearchRet.class).putExtra("sname", "数学").putExtra("grade", "初三")
				.putExtra("keyword", keyword);
		return Robolectric.buildActivity(TeacherSearchRet.class, intent).setup().get();
	}

	@Test
	public void findsTheNamedTeachersClassesAndTeacher() {
		TestUtil.server();
		TeacherSearchRet screen = open("何静");
		assertEquals("初三 - 数学", ((TextView) screen.findViewById(R.id.titleTV)).getText().toString());
		ListView lv = ((PullDownView) screen.findViewById(R.id.teacherPDV)).getListView();
		// The list has no adapter until the server answers, so any adapter means results have
		// arrived.
		TestUtil.waitFor(() -> lv.getAdapter() != null);
		List<String> rows = new ArrayList<String>();
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount() - lv.getFooterViewsCount(); i++) {
			MiniClassBean2 row = (MiniClassBean2) lv.getItemAtPosition(i);
			rows.add(row.getType() + " " + row.getTeacherName() + " " + row.getClassName());
		}
		// The teacher's class rows (type 1) come first and the one-to-one row (type 0) last.
		assertEquals(Arrays.asList("1 何静 初二数学计算强化班", "1 何静 初二数学周末答疑班", "1 何静 初二数学错题精讲班", "0 何静 数学一对一"),
				rows);

		// A keyword that matches no teacher gives no rows; the screen reports it in loadingTV
		// instead, which is what the wait reads.
		TeacherSearchRet none = open("钱多多");
		TextView loading = (TextView) none.findViewById(R.id.loadingTV);
		TestUtil.waitFor(() -> loading.getText().toString().equals("亲，没找到老师"));
	}
}
