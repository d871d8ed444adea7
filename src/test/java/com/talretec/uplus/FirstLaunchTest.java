/*
 * Walks a first launch from the launcher guide through grade and city choice to the main screen,
 * building each screen from the intent the previous one started. The first launch is complete once
 * the chosen city has been written to the baseInfo preferences under city_sp. The test then clears
 * the in-memory city and launches again, so the only thing carried over is that stored value, and
 * the guide must lead straight to the main screen.
 */
package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.model.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FirstLaunchTest {

	/** Starts the activity that the manifest names as the launcher. */
	static Activity launch() throws Exception {
		// Resolving the launcher through the package manager makes the test follow whatever the
		// manifest declares, rather than a fixed class.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, main).setup().get();
	}

	@Test
	public void guideGradeCityThenMainScreenAndNextLaunchGoesStraightToMain() throws Exception {
		TestUtil.server();
		Activity guide = launch();
		// On a first launch the resolved launcher is expected to be the guide.
		assertTrue(guide instanceof FunGuide);
		View go = guide.findViewById(R.id.goBtn);
		// The go button is hidden on the first page and becomes visible once the pager reaches
		// page 1.
		assertEquals(View.GONE, go.getVisibility());
		((ViewPager) guide.findViewById(com.talrinor.cyclebanner.R.id.viewPager)).setCurrentItem(1);
		assertEquals(View.VISIBLE, go.getVisibility());
		go.performClick();
		Intent toGrade = shadowOf(guide).getNextStartedActivity();
		assertEquals(GradeActivity.class.getName(), toGrade.getComponent().getClassName());
		assertTrue(toGrade.getBooleanExtra("firstBoot", false));
		assertTrue(guide.isFinishing());

		Activity grade = Robolectric.buildActivity(GradeActivity.class, toGrade).setup().get();
		// The label of tile in11 is selected; save passes it on as the grade 高二 in the city
		// intent.
		grade.findViewById(R.id.in11).findViewById(R.id.classNameTV).performClick();
		grade.findViewById(R.id.saveTV).performClick();
		Intent toCity = shadowOf(grade).getNextStartedActivity();
		assertEquals(ChangeCityActivity.class.getName(), toCity.getComponent().getClassName());
		assertTrue(toCity.getBooleanExtra("firstBoot", false));
		assertEquals("高二", toCity.getStringExtra("grade"));

		Activity city = Robolectric.buildActivity(ChangeCityActivity.class, toCity).setup().get();
		GridView hot = (GridView) city.findViewById(R.id.gridview);
		// The hot-city grid is filled asynchronously, so the test waits for its adapter before
		// tapping anything.
		TestUtil.waitFor(() -> hot.getAdapter() != null);
		// 标题栏的返回：首次启动时不让离开
		((ViewGroup) city.findViewById(R.id.titleTV).getParent()).getChildAt(0).performClick();
		assertEquals("亲，您还没选择要进入的城市", ShadowToast.getTextOfLatestToast());
		assertFalse(city.isFinishing());

		// Position 1 of the hot grid is expected to be 杭州; picking it stores the city together
		// with the grade carried in the intent, then starts the main screen.
		hot.performItemClick(null, 1, 1);
		City saved = JSONObject.parseObject(city.getSharedPreferences("baseInfo", Context.MODE_PRIVATE)
				.getString("city_sp", null), City.class);
		assertEquals("杭州", saved.getTitle());
		assertEquals("高二", saved.getGrade());
		assertEquals(MainActivity.class.getName(), shadowOf(city).getNextStartedActivity().getComponent().getClassName());
		assertTrue(city.isFinishing());

		// 下次启动：进程只剩保存的 city_sp
		GlobalApplication gapp = (GlobalApplication) city.getApplication();
		// Clearing the in-memory city and running initChooseCity again leaves only the stored
		// city_sp, as a fresh process would see it.
		gapp.setChooseCity(null);
		gapp.initChooseCity();
		Activity next = launch();
		((ViewPager) next.findViewById(com.talrinor.cyclebanner.R.id.viewPager)).setCurrentItem(1);
		next.findViewById(R.id.goBtn).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
	}
}
