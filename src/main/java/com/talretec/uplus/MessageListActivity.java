/*
 * Shows the current user's notices page by page in a PullDownView, loaded from the notice list
 * endpoint. getMsg fills params with the current pageIndex and starts a SubmitRequestThread,
 * passing 1 as the last argument for page 1 and 4 for later pages. The handler's succ replaces the
 * list and rebuilds the adapter through initData, while succ_pn appends a further page to that
 * adapter. Pull-down refresh and reload reset pageIndex to 1, and pull-up increments it. Tapping a
 * notice with bizType 1 opens its order detail.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talrinor.adapter.AdapterItem;
import com.talrinor.adapter.abs.CommonAdapter;
import com.talretec.uplus.listitem.MessageItem;
import com.talretec.uplus.model.MessageBean;
import com.talretec.uplus.util.DensityUtil;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.WriteLog2Queue;
import com.talretec.uplus.view.PullDownView;
import com.talretec.uplus.view.ViewLoadingTools;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageListActivity extends BaseActivity implements ViewLoadingTools.OnReloadDataListener, PullDownView.OnPullDownListener {
	private static final String URL_GET_MSG = Constants.API_URL + "/notice/list";
	/**
	 * Sent as the page size and also used to decide if more pages can exist: a first page shorter
	 * than this has its footer removed.
	 */
	private static final int PAGESIZE = 10;
	private PullDownView messagePDV;
	private ListView listView;
	private List<MessageBean> list;
	private CommonAdapter<MessageBean> messageAdp = null;
	/**
	 * One-based; 1 marks a fresh load, anything higher a "load more" request.
	 */
	private int pageIndex = 1;
	private RelativeLayout loadingRL;
	private ViewLoadingTools viewLoadingTools;
	private UplusHandler mHandler = null;
	Map<String, String> params = new HashMap<String, String>();
	/**
	 * Only the first getMsg call clears the list and shows the full loading animation; refreshes
	 * and later pages skip it.
	 */
	private boolean firstLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		initActivityTitle("消息");
		findView();
		initLoadingView();
		initHandler();
		getMsg();
	}

	private void initLoadingView() {
		loadingRL = (RelativeLayout) findViewById(R.id.loadingRL);
		viewLoadingTools = new ViewLoadingTools(MessageListActivity.this, loadingRL);
		viewLoadingTools.setOnReloadDataListener(this);
	}

	private void initHandler() {
		// No dialog is passed; progress is shown through viewLoadingTools instead.
		mHandler = new UplusHandler(this, null) {

			@Override
			public void succ(Message msg) {

				// The loading view is switched to finished first, so a parse failure below can
				// still replace it with the empty-state view.
				viewLoadingTools.showLoadingDig(Constants.LoadingAnimationStyle.LOAD_TYPE_SUCC_FINISH, "");
				if (msg.obj != null) {
					try {
						JSONObject jObject = JSONObject.parseObject(msg.obj.toString());
						// If the reply has no "notices" key, the list and adapter are left as they
						// were.
						if (jObject.containsKey("notices")) {
							list = JSONArray.parseArray(jObject.getJSONArray("notices").toString(), MessageBean.class);
							initData();
						}
					} catch (Exception e) {
						e.printStackTrace();
						listView.setAdapter(null);
						viewLoadingTools.showLoadingDig(Constants.LoadingAnimationStyle.LOAD_TYPE_NO_REC, "亲，没有消息");
						messagePDV.setOnPullDownListener(MessageListActivity.this);
						messagePDV.setShowHeader();
						messagePDV.setHideFooter();
						messagePDV.notifyHeaderRefreshFinish();

					}
				}
				// Logged whenever succ runs, whether or not the reply body was present or parsed.
				new WriteLog2Queue(MessageListActivity.this, gapp.getUid(), URL_GET_MSG.replace(Constants.API_URL, ""), msg.arg2, new Date().getTime() - msg.arg2).write();
			}

			@Override
			public void succ_pn(Message msg) {
				if (msg.obj != null) {
					try {
						JSONObject jObject = JSONObject.parseObject(msg.obj.toString());
						if (jObject.containsKey("notices")) {
							List<MessageBean> moreList = JSONArray.parseArray(jObject.getJSONArray("notices").toString(), MessageBean.class);
							// An empty or missing page is treated as reaching the end rather than
							// as an error.
							if (moreList != null && moreList.size() > 0) {
								messageAdp.addItems(moreList);
								messageAdp.notifyDataSetChanged();
								messagePDV.notifyGetMoreSucc();
							} else {
								messagePDV.notifyGetLastPageSucc();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						listView.setAdapter(null);
						viewLoadingTools.showLoadingDig(Constants.LoadingAnimationStyle.LOAD_TYPE_NO_REC, "亲，没有消息");
						messagePDV.setOnPullDownListener(MessageListActivity.this);
						messagePDV.setShowHeader();
						messagePDV.setHideFooter();
						messagePDV.notifyGetMoreSucc();
					}

				}

			}

			@Override
			public void succ2(Message msg) {
			}

			@Override
			public void succ3(Message msg) {
			}

			@Override
			public void otherBis(Message msg) {
			}

			@Override
			public void relogin(Message msg) {
				gotoLogin();
			}
		};
	}

	/**
	 * Builds a fresh adapter over list on every first-page reply, so a refresh discards previously
	 * appended pages.
	 */
	private void initData() {
		if (list != null && list.size() > 0) {
			messageAdp = new CommonAdapter<MessageBean>(list) {
				@Override
				public AdapterItem<MessageBean> getItemView() {
					return new MessageItem();
				}
			};

			listView.setAdapter(messageAdp);
			messagePDV.setOnPullDownListener(this);
			messagePDV.setShowHeader();
			messagePDV.setShowFooter();
			messagePDV.enableAutoFetchMore(true, 1);
			messagePDV.notifyHeaderRefreshFinish();
			messagePDV.notifyGetMoreSucc();
			// Example: 7 notices returned for page 1 gives a count under 10, so the footer is
			// removed; exactly 10 keeps it.
			if (listView.getAdapter().getCount() < PAGESIZE) {
				messagePDV.removeFooter();
			} else {
				messagePDV.setShowFooter();
			}

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					MessageBean mb = (MessageBean) listView.getItemAtPosition(position);
					// bizType 为 1 时打开对应的订单详情
					if (mb.getBizType() == 1 && mb.getBizId() != null) {
						try {
							Intent intent = new Intent();
							// bizId is a string; a non-numeric value makes Integer.valueOf throw,
							// which is caught below so the tap does nothing.
							intent.putExtra("ocdid", Integer.valueOf(mb.getBizId()));
							intent.putExtra("reorder", 1);
							intent.setClass(MessageListActivity.this, OrderDetailActivity.class);
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});

		} else {
			// Empty first page: adapter removed and the no-messages view shown, with refresh still
			// available through the header.
			listView.setAdapter(null);
			viewLoadingTools.showLoadingDig(Constants.LoadingAnimationStyle.LOAD_TYPE_NO_REC, "亲，没有消息");
			messagePDV.setOnPullDownListener(this);
			messagePDV.setShowHeader();
			messagePDV.setHideFooter();
			messagePDV.notifyHeaderRefreshFinish();
		}
	}

	private void findView() {
		messagePDV = (PullDownView) findViewById(R.id.messagePDV);
		listView = messagePDV.getListView();
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.dive_line_gray_color)));
		// Divider is half a density-independent pixel, converted to pixels for this screen.
		listView.setDividerHeight(DensityUtil.dip2px(MessageListActivity.this, 0.5f));
	}

	@Override
	public void onRefresh() {// 下拉事件
		// Restarts from page 1, so the reply goes through the full rebuild in initData.
		pageIndex = 1;
		getMsg();
	}

	@Override
	public void onMore() {// 上拉事件
		// Example: after a refresh pageIndex is 1; one pull-up makes it 2 and sends a load-more
		// request.
		pageIndex += 1;
		getMsg();

	}

	private void getMsg() {
		if (firstLoading) {
			if (list != null && list.size() > 0) {
				list.clear();
				if (messageAdp != null) {
					messageAdp.notifyDataSetChanged();
				}
			}
			viewLoadingTools.showLoadingDig(Constants.LoadingAnimationStyle.LOAD_TYPE_FIRST, "加载中...");
			firstLoading = false;
		}

		// The same map is reused; all four keys are rewritten on every call, so only pageIndex
		// varies between requests.
		params.put("type", "0");
		params.put("uid", gapp.getUid() + "");
		params.put("pageSize", PAGESIZE + "");
		params.put("pageIndex", pageIndex + "");

		// The last constructor argument differs, 1 for the first page and 4 for later pages; the
		// other arguments are identical.
		if (pageIndex == 1) {// 第一页
			SubmitRequestThread mThread = new SubmitRequestThread(MessageListActivity.this, 2, URL_GET_MSG, TAG, mHandler, params, 1);
			mThread.start();

		} else {// 分页加载更多
			SubmitRequestThread mThread = new SubmitRequestThread(MessageListActivity.this, 2, URL_GET_MSG, TAG, mHandler, params, 4);
			mThread.start();
		}

	}

	@Override
	public void onReload() {
		// Reload triggered from the loading view behaves like a pull-down refresh.
		pageIndex = 1;
		getMsg();
	}
}
