package com.talretec.uplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.talretec.uplus.model.City;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FunGuideTest {

	/** Starts the activity that the manifest names as the launcher. */
	static Activity launch() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, main).setup().get();
	}

	@Test
	public void firstLaunchShowsTheGuideThenOpensGradeChoice() throws Exception {
		Activity guide = launch();
		assertTrue(guide instanceof FunGuide);
		View go = guide.findViewById(R.id.goBtn);
		assertEquals(View.GONE, go.getVisibility());
		((ViewPager) guide.findViewById(com.talrinor.cyclebanner.R.id.viewPager)).setCurrentItem(1);
		assertEquals(View.VISIBLE, go.getVisibility());

		go.performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(GradeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("firstBoot", false));
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterLaunchOpensTheMainScreen() throws Exception {
		City city = new City();
		city.setTitle("桐乡");
		city.setGrade("初二");
		((GlobalApplication) RuntimeEnvironment.getApplication()).setChooseCity(city);
		Activity guide = launch();
		((FunGuide) guide).start(null);
		assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}
}
