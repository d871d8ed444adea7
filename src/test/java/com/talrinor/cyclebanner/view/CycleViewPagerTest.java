/*
 * Adds a CycleViewPager fragment to a plain activity and gives it five image views: three ads,
 * padded with a copy of the last in front and of the first at the end. It then checks which index
 * the banner reports. The test expects the pager to start on item 1 and one indicator dot per real
 * ad. Click and selection callbacks should pass the raw pager index, padding items included.
 */
package com.talrinor.cyclebanner.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrinor.cyclebanner.R;
import com.talrinor.cyclebanner.adapter.CycleBannerItemListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The home banner: three ads padded to [c, a, b, c, a], as MainActivity.initBanner sets it up. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CycleViewPagerTest {
	private int clicked = -1, selected = -1;

	@Test
	public void reportsRawPagerIndexOfTappedAndSelectedImage() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		root.setId(View.generateViewId());
		activity.setContentView(root);
		CycleViewPager banner = new CycleViewPager();
		// commitNow attaches the fragment at once, so getView() can be used right after.
		activity.getFragmentManager().beginTransaction().add(root.getId(), banner).commitNow();

		List<ImageView> views = new ArrayList<ImageView>();
		for (int i = 0; i < 5; i++) views.add(new ImageView(activity));
		banner.setCycle(true);
		banner.setAutoRunning(true);
		banner.setIndicatorPointStyle(R.drawable.icon_point, R.drawable.icon_point_pre);
		// Five views with cycling on give three dots: five minus the two padding copies.
		banner.setData(views, 0);
		banner.setIndicatorGravity(Gravity.CENTER_HORIZONTAL);
		banner.setOnCycleBannerItemListener(new CycleBannerItemListener() {
			public void onImageClick(View view, int index) { clicked = index; }
			public void onImageSelected(View view, int index) { selected = index; }
		});
		// Runs what the setup posted to the main looper before the views are inspected.
		shadowOf(Looper.getMainLooper()).idle();

		BaseViewPager pager = (BaseViewPager) banner.getView().findViewById(R.id.viewPager);
		LinearLayout dots = (LinearLayout) banner.getView().findViewById(R.id.layout_viewpager_indicator);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(3, dots.getChildCount());

		views.get(1).performClick();
		assertEquals(1, clicked);
		views.get(0).performClick();
		assertEquals(0, clicked);

		// setCurrentItem without smooth scrolling fires the selection at once with the raw index
		// 3, not the ad's number.
		pager.setCurrentItem(3, false);
		assertEquals(3, selected);
		pager.setCurrentItem(4, false);
		assertEquals(4, selected);
		shadowOf(Looper.getMainLooper()).idle();
		views.get(4).performClick();
		assertEquals(4, clicked);

		banner.hide();
		assertEquals(View.GONE, banner.getView().getVisibility());
	}
}
