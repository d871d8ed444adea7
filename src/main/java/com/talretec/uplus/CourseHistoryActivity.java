/*
 * Shows a paged list of lesson records for one ocdid and the logged-in user, loaded from the
 * lesson-list endpoint. onCreate builds the query parameters once. After that, getHistory changes
 * only pageIndex in that map and starts a SubmitRequestThread whose reply goes to the UplusHandler
 * built in initHandler. getHistory is called from onCreate, pull-to-refresh, load-more and the
 * error view's reload. A first-page reply replaces the list and the adapter in succ, while later
 * pages are appended in succ_pn, so pageIndex, list and adp are shared between the request path
 * and the callbacks.
 */
package com.talretec.uplus;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.adapter.CourseHistoryAdp;
import com.talretec.uplus.model.CourseHistoryBean;
import com.talretec.uplus.util.DensityUtil;
import com.talretec.uplus.util.MobileState;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;
import com.talretec.uplus.view.PullDownView;
import com.talretec.uplus.view.ViewLoadingTools;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CourseHistoryActivity extends BaseActivity implements
		PullDownView.OnPullDownListener, ViewLoadingTools.OnReloadDataListener {

	/**
	 * Sent as the page size and also used as the row count below which no further page is offered.
	 */
	private static final int PAGESIZE = 10;
	private static final String URL = Constants.API_URL + "/me/lesson/list";
	private CourseHistoryAdp adp = null;
	private List<CourseHistoryBean> list;
	private ListView listView;
	private PullDownView historyPDV;
	/* 当前请求页码 */
	private int pageIndex = 1;
	/* 消息 */
	private UplusHandler mHandler = null;

	/**
	 * Built once in onCreate and reused for every request; afterwards only pageIndex is rewritten.
	 */
	private Map<String, String> queryMap = null;
	/** 初始加载 */
	private RelativeLayout loadingRL;
	private ViewLoadingTools viewLoadingTools;
	/** 是否第一次执行 */
	private boolean firstLoading = true;

	/**
	 * Both stay 0 if the intent extra or the application value is 0, and both are sent as strings.
	 */
	private int ocdid = 0;
	private int uid = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_history_list);
		// 初始化公共组件
		initActivityTitle("课时记录");
		// 控件初始化
		findView();
		initLoadingView();
		// Must run before any request, because the request thread is handed mHandler.
		initHandler();
		gapp = ((GlobalApplication) getApplication());
		ocdid = this.getIntent().getIntExtra("ocdid", 0);
		uid = gapp.getUid();
		queryMap = new HashMap<String, String>();
		queryMap.put("ocdid", ocdid + "");
		queryMap.put("uid", uid + "");
		queryMap.put("pageSize", PAGESIZE + "");
		queryMap.put("pageIndex", pageIndex + "");
		// Without network no request is made and the error view is shown instead; its reload
		// sends the parameters built above.
		if (MobileState.checkNetworking(this)) {
			getHistory();
		} else {
			viewLoadingTools.showLoadingDig(
					Constants.LoadingAnimationStyle.LOAD_TYPE_NET_ERROR,
					"网络不给力，请检查设置");
		}
	}

	private void initHandler() {

		mHandler = new UplusHandler(null, this) {

			@Override
			public void succ(Message msg) {
				// Any parse failure, including an empty payload, is caught and printed, and list
				// keeps its previous value.
				String jsonstr = msg.obj == null ? "" : msg.obj.toString();
				try {
					JSONObject jo = JSONObject.parseObject(jsonstr);
					if (jo.containsKey("lessonList")) {
						list = JSONArray.parseArray(jo.getJSONArray("lessonList")
								.toString(), CourseHistoryBean.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				Log.i(TAG, "listsize:" + (list == null ? 0 : list.size()));
				if (list != null && list.size() > 0) {
					viewLoadingTools
							.showLoadingDig(
									Constants.LoadingAnimationStyle.LOAD_TYPE_SUCC_FINISH,
									null);
					// A fresh adapter replaces any earlier one, so each first-page reply resets
					// the rows shown.
					adp = new CourseHistoryAdp(CourseHistoryActivity.this, list);
					listView.setAdapter(adp);

					historyPDV.setOnPullDownListener(CourseHistoryActivity.this);
					historyPDV.setShowHeader();
					historyPDV.setShowFooter();
					historyPDV.enableAutoFetchMore(true, 1);
					historyPDV.notifyHeaderRefreshFinish();
					// A page shorter than PAGESIZE means nothing more to fetch: 7 rows removes the
					// footer, while 10 keeps it for load-more.
					if (listView.getAdapter().getCount() < PAGESIZE) {
						historyPDV.removeFooter();
					} else {
						historyPDV.setShowFooter();
					}

				} else {
					// Empties the list behind the no-record view, but the header stays enabled so
					// the user can still pull to refresh.
					listView.setAdapter(null);
					viewLoadingTools
							.showLoadingDig(
									Constants.LoadingAnimationStyle.LOAD_TYPE_NO_REC,
									"亲，没找到老师");
					historyPDV.setOnPullDownListener(CourseHistoryActivity.this);
					historyPDV.setShowHeader();
					historyPDV.setHideFooter();
					historyPDV.notifyHeaderRefreshFinish();
				}

				// Logs the request path relative to API_URL, together with msg.arg2 and the
				// current time minus that value.
				new WriteLog2Queue(CourseHistoryActivity.this, gapp.getUid(), URL.replace(
						Constants.API_URL, ""), msg.arg2,
						(new Date().getTime() - msg.arg2)).write();
			}

			@Override
			public void succ_pn(Message msg) {
				String jsonstr = msg.obj == null ? "" : msg.obj.toString();
				List<CourseHistoryBean> moreList = null;
				try {
					JSONObject jo = JSONObject.parseObject(jsonstr);
					if (jo.containsKey("lessonList")) {
						moreList =  JSONArray.parseArray(jo.getJSONArray("lessonList").toString(),CourseHistoryBean.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty or unparsable extra page is treated as the last page, and pageIndex
				// keeps its incremented value.
				if (moreList != null && moreList.size() > 0) {
					adp.addItems(moreList);
					adp.notifyDataSetChanged();
					historyPDV.notifyGetMoreSucc();
				} else {
					historyPDV.notifyGetLastPageSucc();
				}
			}

			@Override
			public void otherBis(Message msg) {
				// Only what == 1 shows a failure toast; other codes are ignored.
				if (msg.what == 1) {
					ToastUtil.showShort(CourseHistoryActivity.this, "查询失败");
				}
			}

			@Override
			public void succ2(Message msg) {

			}

			@Override
			public void relogin(Message msg) {
				CourseHistoryActivity.this.gotoLogin();
			}

			@Override
			public void succ3(Message msg) {

			}
		};

	}

	private void findView() {
		titleTV = (TextView) findViewById(R.id.titleTV);
		historyPDV = (PullDownView) findViewById(R.id.historyPDV);
		listView = historyPDV.getListView();
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT)); // 设置子项分割线透明
		listView.setDividerHeight(DensityUtil.dip2px(this, 8));
	}

	/**
	 * 查询课时记录 <br>
	 */
	private void getHistory() {
		// 第一次请求
		if (firstLoading) {
			// listadp 清空
			if (list!=null && list.size() > 0) {
				list.clear();
				if (adp != null)
					adp.notifyDataSetChanged();
			}
			// Reached only on the first call, because firstLoading is cleared right after; later
			// refreshes and pages load without the full-screen loading view.
			viewLoadingTools.showLoadingDig(
					Constants.LoadingAnimationStyle.LOAD_TYPE_FIRST, "加载中...");
			firstLoading = false;
		}
		// 请求查询：第一页用类型 1，翻页用类型 4
		queryMap.put("pageIndex", pageIndex + "");
		// The shared map carries the pageIndex written just above. For example, the third onMore
		// after a first load sends pageIndex 4 with request type 4.
		SubmitRequestThread thread = new SubmitRequestThread(this,
				2, URL, TAG, mHandler, queryMap,
				pageIndex == 1 ? 1 : 4);
		thread.start();
	}

	@Override
	public void onRefresh() {
		// Going back to page 1 makes getHistory send request type 1 again.
		pageIndex = 1;
		getHistory();
	}

	@Override
	public void onMore() {
		// Incremented before the request, so it already names the page being fetched.
		pageIndex += 1;
		getHistory();
	}

	private void initLoadingView() {
		this.loadingRL = (RelativeLayout) findViewById(R.id.loadingRL);
		this.viewLoadingTools = new ViewLoadingTools(CourseHistoryActivity.this,
				loadingRL);
		// Lets the error view's retry call onReload, which restarts from page 1.
		this.viewLoadingTools.setOnReloadDataListener(this);
	}

	@Override
	public void onReload() {
		// 重新加载回调函数
		pageIndex = 1;
		getHistory();
	}

}
