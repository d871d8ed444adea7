/*
 * Wraps a ListView with a pull-down header and a tap-to-load footer. dispatchTouchEvent hands
 * touches to onPullTouch before the list sees them. onPullTouch turns finger travel into header
 * top padding and a header state, and on release fires onRefresh; the caller ends that with
 * notifyHeaderRefreshFinish. The footer fires onMore when tapped, or when an idle scroll ends near
 * the list end. gettingMore then blocks further requests until notifyGetMoreSucc or
 * notifyGetLastPageSucc is called. The header is hidden by a negative top padding equal to its own
 * measured height.
 */
package com.talretec.uplus.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talretec.uplus.R;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、底部加载更多的列表控件（布局中声明，内含一个 ListView）。
 * ListView 里始终只有一个头部 View（下拉刷新的头），所以 onItemClick 的 position - 1 就是数据的下标。
 * 下拉头部松开后回调 onRefresh；点底部或列表滑到底（enableAutoFetchMore）回调 onMore。
 */
public class PullDownView extends LinearLayout implements AbsListView.OnScrollListener {

	/**
	 * Each request must be answered through the matching notify method, or the header stays
	 * refreshing or the footer stays busy.
	 */
	public interface OnPullDownListener {
		/** 下拉刷新 */
		void onRefresh();
		/** 加载更多 */
		void onMore();
	}

	/** 头部状态 */
	private static final int HEAD_DONE = 0;
	/**
	 * HEAD_PULL means the header is partly shown and letting go cancels; HEAD_RELEASE means it is
	 * pulled at least its full height and letting go refreshes.
	 */
	private static final int HEAD_PULL = 1;
	private static final int HEAD_RELEASE = 2;
	private static final int HEAD_REFRESHING = 3;

	/** 手指移动距离与头部拉开距离之比 */
	private static final int RATIO = 2;

	private ListView mListView;
	private View headView;
	private View headContentLayout;
	private ImageView headArrowIV;
	private ProgressBar headProgressBar;
	private TextView headTipsTV;
	private TextView headLastUpdatedTV;
	private View footerView;
	private TextView footerTV;
	private ProgressBar footerLoading;

	private OnPullDownListener mListener;
	/**
	 * The header's top padding runs from -headHeight (hidden) to 0 (fully shown), and above 0
	 * while pulled past its height.
	 */
	private int headHeight;
	private int headState = HEAD_DONE;
	private boolean headEnabled = false;
	/**
	 * True while a drag that began at, or reached, the top of the list is moving the header;
	 * startY is where that drag was counted from.
	 */
	private boolean recording = false;
	private float startY;

	/**
	 * footerAdded tracks whether footerView is in the ListView, and footerShown whether its
	 * contents are visible; getMore needs both.
	 */
	private boolean footerAdded = true;
	private boolean footerShown = false;
	/**
	 * gettingMore is set while onMore is pending and lastPage once the caller reports the end;
	 * either one blocks getMore.
	 */
	private boolean gettingMore = false;
	private boolean lastPage = false;
	private boolean autoFetchMore = false;
	/**
	 * With 1, auto loading starts when the last visible position reaches the last row, counting
	 * header and footer rows.
	 */
	private int autoFetchIndex = 1;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.list_pull_down, this, true);
		mListView = (ListView) findViewById(R.id.list_pull_down_ID);

		headView = inflater.inflate(R.layout.list_pulldown_head, mListView, false);
		headContentLayout = headView.findViewById(R.id.head_contentLayout);
		headArrowIV = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		headTipsTV = (TextView) headView.findViewById(R.id.head_tipsTextView);
		headLastUpdatedTV = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Measured unconstrained before any layout pass, so the natural height is known in time to
		// hide the header.
		headContentLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headHeight = headContentLayout.getMeasuredHeight();
		setHeadPadding(-headHeight);
		// Added with isSelectable false, so the header is not a clickable list item.
		mListView.addHeaderView(headView, null, false);

		footerView = inflater.inflate(R.layout.list_pulldown_footer, mListView, false);
		footerTV = (TextView) footerView.findViewById(R.id.pulldown_footer_text);
		footerLoading = (ProgressBar) footerView.findViewById(R.id.pulldown_footer_loading);
		footerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getMore();
			}
		});
		// The footer is in the list from the start, so footerAdded starts true, but its contents
		// stay hidden until setShowFooter.
		mListView.addFooterView(footerView, null, false);
		setFooterContentVisible(false);

		mListView.setOnScrollListener(this);
	}

	public ListView getListView() {
		return mListView;
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mListener = listener;
	}

	/** 允许下拉刷新 */
	public void setShowHeader() {
		headEnabled = true;
	}

	/** 不允许下拉刷新，头部收起 */
	public void setHideHeader() {
		headEnabled = false;
		// Collapses the header even if a refresh is currently showing.
		changeHeadState(HEAD_DONE);
	}

	/** 显示底部“加载更多”（被 removeFooter 移除过的重新加回） */
	public void setShowFooter() {
		// Re-adds a footer taken out by removeFooter. It also clears the end-of-list and pending
		// flags, so a new list can page again from the start.
		if (!footerAdded) {
			mListView.addFooterView(footerView, null, false);
			footerAdded = true;
		}
		lastPage = false;
		gettingMore = false;
		setFooterContentVisible(true);
		showFooterIdle();
	}

	/** 隐藏底部，不再加载更多 */
	public void setHideFooter() {
		// With footerShown false, taps and idle scrolls are ignored by getMore.
		setFooterContentVisible(false);
	}

	/** 从列表中移除底部 */
	public void removeFooter() {
		if (footerAdded) {
			mListView.removeFooterView(footerView);
			footerAdded = false;
		}
		// footerShown is cleared too, so getMore stays blocked until setShowFooter.
		footerShown = false;
	}

	/**
	 * 列表滑到底时自动加载更多
	 * @param enable 是否开启
	 * @param index 最后可见的一行离列表末尾不超过 index 行时加载
	 */
	public void enableAutoFetchMore(boolean enable, int index) {
		autoFetchMore = enable;
		autoFetchIndex = index;
	}

	/** 下拉刷新结束，头部收起 */
	public void notifyHeaderRefreshFinish() {
		// Stamps the last-updated label with the current month, day and time before collapsing the
		// header.
		headLastUpdatedTV.setText("最近更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date()));
		changeHeadState(HEAD_DONE);
	}

	/** 加载更多成功，可以继续加载 */
	public void notifyGetMoreSucc() {
		gettingMore = false;
		showFooterIdle();
	}

	/** 已加载到最后一页 */
	public void notifyGetLastPageSucc() {
		gettingMore = false;
		lastPage = true;
		// Shows the end text; showFooterIdle leaves this text in place afterwards because lastPage
		// is set.
		footerLoading.setVisibility(View.GONE);
		footerTV.setText("没有更多了");
	}

	private void getMore() {
		// Any failing condition makes the call a no-op: footer absent or hidden, a load pending,
		// the last page reached, or no listener.
		if (!footerAdded || !footerShown || gettingMore || lastPage || mListener == null) {
			return;
		}
		// Marked busy before calling out, so a second tap or idle scroll does nothing until the
		// caller reports back.
		gettingMore = true;
		footerLoading.setVisibility(View.VISIBLE);
		footerTV.setText("加载中...");
		mListener.onMore();
	}

	private void showFooterIdle() {
		if (lastPage) {
			return;
		}
		footerLoading.setVisibility(View.GONE);
		footerTV.setText(R.string.pull_to_refresh_tap_label);
	}

	/** 底部的内容隐藏后，底部 View 高度为 0 */
	private void setFooterContentVisible(boolean visible) {
		footerShown = visible;
		footerTV.setVisibility(visible ? View.VISIBLE : View.GONE);
		// The spinner is always hidden here; only getMore turns it on for a request.
		footerLoading.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Example: with 20 rows plus header and footer, getCount is 22; with autoFetchIndex 1, a
		// load starts when the last visible position reaches 21, the footer row.
		if (scrollState == SCROLL_STATE_IDLE && autoFetchMore
				&& view.getLastVisiblePosition() >= view.getCount() - autoFetchIndex) {
			getMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The header is not tracked while a refresh runs, so the spinner cannot be dragged away;
		// the event always goes on to the list afterwards.
		if (headEnabled && headState != HEAD_REFRESHING) {
			onPullTouch(ev);
		}
		return super.dispatchTouchEvent(ev);
	}

	private void onPullTouch(MotionEvent ev) {
		// The header may be pulled only while position 0, the header itself, is the first visible
		// position.
		boolean atTop = mListView.getFirstVisiblePosition() == 0;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag starting below the top is not recorded here; the MOVE branch starts recording
			// once the list is back at the top and measures from that point.
			recording = atTop;
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!recording && atTop) {
				recording = true;
				startY = ev.getY();
			}
			if (recording) {
				// Example: with a header 80 px high, a 100 px drag gives pull 50, state PULL and
				// padding -30; a 200 px drag gives pull 100, state RELEASE and padding +20.
				int pull = (int) (ev.getY() - startY) / RATIO;
				if (pull <= 0) {
					// Moving back above the starting point hides the header again.
					changeHeadState(HEAD_DONE);
				} else {
					changeHeadState(pull >= headHeight ? HEAD_RELEASE : HEAD_PULL);
					setHeadPadding(pull - headHeight);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			// Only a release past the threshold refreshes; the refreshing state pins the header
			// fully open until notifyHeaderRefreshFinish.
			if (headState == HEAD_RELEASE) {
				changeHeadState(HEAD_REFRESHING);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else if (headState == HEAD_PULL) {
				changeHeadState(HEAD_DONE);
			}
			break;
		}
	}

	/**
	 * Every state sets arrow, spinner and tip together. REFRESHING and DONE also set the padding,
	 * while the pulling states leave that to onPullTouch.
	 */
	private void changeHeadState(int state) {
		headState = state;
		switch (state) {
		case HEAD_PULL:
			headArrowIV.setVisibility(View.VISIBLE);
			headProgressBar.setVisibility(View.GONE);
			headArrowIV.setRotation(0);
			headTipsTV.setText(R.string.pull_to_refresh_pull_label);
			break;
		case HEAD_RELEASE:
			headArrowIV.setVisibility(View.VISIBLE);
			headProgressBar.setVisibility(View.GONE);
			headArrowIV.setRotation(180);
			headTipsTV.setText(R.string.pull_to_refresh_release_label);
			break;
		case HEAD_REFRESHING:
			setHeadPadding(0);
			headArrowIV.setVisibility(View.GONE);
			headProgressBar.setVisibility(View.VISIBLE);
			headTipsTV.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default:
			setHeadPadding(-headHeight);
			headArrowIV.setVisibility(View.VISIBLE);
			headArrowIV.setRotation(0);
			headProgressBar.setVisibility(View.GONE);
			headTipsTV.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	private void setHeadPadding(int top) {
		headView.setPadding(0, top, 0, 0);
	}
}
