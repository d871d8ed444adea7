/*
 * Places a PullDownView and the include_loading_view overlay in one FrameLayout and drives both
 * through their public calls. ViewLoadingTools switches the overlay between loading, finished,
 * empty and network-error states, and calls the reload listener when the reload text is tapped.
 * The list test pulls the header with synthetic touch events and taps the footer. It also lets the
 * list rest at its end to trigger an auto-fetch, and checks that the last-page state stops fetches
 * until the footer is added again.
 */
package com.talretec.uplus.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretec.uplus.Constants.LoadingAnimationStyle;
import com.talretec.uplus.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** A list screen's loading overlay and pull-down list, as MainActivity's remark tab drives them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PullDownViewLoadingTest {
	private Activity activity;
	private PullDownView pdv;
	private RelativeLayout loadingRL;
	private ViewLoadingTools tools;
	/**
	 * The listeners bump these counters, so each assertion can tell how many callbacks have fired
	 * so far.
	 */
	private int refreshes, mores, reloads;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		pdv = new PullDownView(activity, null);
		root.addView(pdv);
		// attachToRoot is false, so inflate returns the RelativeLayout itself, which is then added
		// above the list.
		loadingRL = (RelativeLayout) LayoutInflater.from(activity).inflate(R.layout.include_loading_view, root, false);
		root.addView(loadingRL);
		activity.setContentView(root);
		tools = new ViewLoadingTools(activity, loadingRL);
		tools.setOnReloadDataListener(() -> reloads++);
		pdv.setOnPullDownListener(new PullDownView.OnPullDownListener() {
			public void onRefresh() { refreshes++; }
			public void onMore() { mores++; }
		});
	}

	private String text(int id) {
		return ((TextView) loadingRL.findViewById(id)).getText().toString();
	}

	private int visibility(int id) {
		return loadingRL.findViewById(id).getVisibility();
	}

	@Test
	public void loadingStatesAndReloadOnTap() {
		tools.showLoadingDig(LoadingAnimationStyle.LOAD_TYPE_FIRST, "加载中...");
		assertEquals(View.VISIBLE, loadingRL.getVisibility());
		assertEquals("加载中...", text(R.id.loadingTV));
		assertEquals(View.GONE, visibility(R.id.reloadingTV));
		// Only the loading state is expected to start the frame animation on loadingIV.
		assertTrue(((AnimationDrawable) ((ImageView) loadingRL.findViewById(R.id.loadingIV)).getDrawable()).isRunning());

		tools.showLoadingDig(LoadingAnimationStyle.LOAD_TYPE_SUCC_FINISH, null);
		assertEquals(View.GONE, loadingRL.getVisibility());

		tools.showLoadingDig(LoadingAnimationStyle.LOAD_TYPE_NO_REC, "亲，暂无评价哦");
		assertEquals(View.VISIBLE, loadingRL.getVisibility());
		assertEquals("亲，暂无评价哦", text(R.id.loadingTV));
		assertEquals(View.GONE, visibility(R.id.reloadingTV));

		tools.showLoadingDig(LoadingAnimationStyle.LOAD_TYPE_NET_ERROR, "网络不给力，请检查设置");
		// Setting the same state twice leaves it as it was: the single tap below still counts
		// exactly one reload.
		tools.showLoadingDig(LoadingAnimationStyle.LOAD_TYPE_NET_ERROR, "网络不给力，请检查设置");
		assertEquals("网络不给力，请检查设置", text(R.id.loadingTV));
		assertEquals(View.VISIBLE, visibility(R.id.reloadingTV));
		loadingRL.findViewById(R.id.reloadingTV).performClick();
		assertEquals(1, reloads);
		assertEquals("加载中...", text(R.id.loadingTV));
		assertEquals(View.GONE, visibility(R.id.reloadingTV));
	}

	@Test
	public void pullRefreshesAndFooterFetchesMore() {
		ListView lv = pdv.getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 3; i++) rows.add("row" + i);
		lv.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		pdv.setShowHeader();
		pdv.setShowFooter();
		pdv.enableAutoFetchMore(true, 1);
		pdv.notifyHeaderRefreshFinish();
		assertEquals(1, lv.getHeaderViewsCount());
		// Position 0 is the header, so the first data row sits at position 1.
		assertEquals("row0", lv.getItemAtPosition(1));

		HeaderViewListAdapter adp = (HeaderViewListAdapter) lv.getAdapter();
		// Position 0 of the wrapping HeaderViewListAdapter is the header view, which holds the tip
		// text.
		TextView tips = (TextView) adp.getView(0, null, lv).findViewById(R.id.head_tipsTextView);
		long t = SystemClock.uptimeMillis();
		// The finger moves from y 10 to y 500, 490 pixels down. That is far enough for the release
		// tip, and lifting there starts exactly one refresh.
		pdv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pdv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 500, 0));
		assertEquals(activity.getString(R.string.pull_to_refresh_release_label), tips.getText().toString());
		pdv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 500, 0));
		assertEquals(1, refreshes);
		assertEquals(activity.getString(R.string.pull_to_refresh_refreshing_label), tips.getText().toString());
		pdv.notifyHeaderRefreshFinish();
		assertEquals(activity.getString(R.string.pull_to_refresh_pull_label), tips.getText().toString());

		// tap on the footer; a second tap while loading does nothing
		View footer = adp.getView(adp.getCount() - 1, null, lv);
		// The last adapter position is the footer view. The first tap starts a fetch.
		footer.performClick();
		// This tap comes while that fetch is still running, so mores stays at 1 until
		// notifyGetMoreSucc.
		footer.performClick();
		assertEquals(1, mores);
		pdv.notifyGetMoreSucc();

		// auto-fetch once the list rests at its end (three rows: the footer is on screen)
		shadowOf(Looper.getMainLooper()).idle();
		// Idling the main looper lets the list lay out first. With three short rows, the footer is
		// the last visible position.
		assertEquals(adp.getCount() - 1, lv.getLastVisiblePosition());
		// An idle scroll state with the footer on screen and auto-fetch on triggers onMore without
		// a tap.
		pdv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(2, mores);

		// After the last page, the footer shows 没有更多了 and taps on it no longer fetch.
		pdv.notifyGetLastPageSucc();
		assertEquals("没有更多了", ((TextView) footer.findViewById(R.id.pulldown_footer_text)).getText().toString());
		footer.performClick();
		assertEquals(2, mores);

		// Removing and re-adding the footer leaves the last-page state, so the next tap fetches
		// again. The header count is unaffected.
		pdv.removeFooter();
		assertEquals(0, lv.getFooterViewsCount());
		pdv.setShowFooter();
		footer.performClick();
		assertEquals(3, mores);
		assertEquals(1, lv.getHeaderViewsCount());
	}
}
