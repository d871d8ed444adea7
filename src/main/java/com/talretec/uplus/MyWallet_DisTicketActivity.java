/*
 * Shows the user's discount tickets in one of three modes chosen by the launching Intent: current
 * tickets fetched page by page from URL_MY, history tickets (ticketType 1), or a picker
 * (showCheckBox) that lists tickets from the caller's ticketJson without any request. Network
 * replies arrive through mHandler. succ replaces list and rebuilds the adapter through initData,
 * while succ_pn appends items to the existing adapter. The picker pre-checks tickets whose ids
 * appear in the incoming ticketIds. On back or the back key it returns the checked ids and their
 * summed fee via setResult.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talrinor.adapter.AdapterItem;
import com.talrinor.adapter.abs.CommonAdapter;
import com.talretec.uplus.listitem.DisTicketItem;
import com.talretec.uplus.model.DiscountTicketBean;
import com.talretec.uplus.util.DensityUtil;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;
import com.talretec.uplus.view.PullDownView;
import com.talretec.uplus.view.ViewLoadingTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * @Title:我的优惠券
 * @description: 我的优惠券，我的历史优惠券
 */
public class MyWallet_DisTicketActivity extends BaseActivity implements
		ViewLoadingTools.OnReloadDataListener, PullDownView.OnPullDownListener {
	private static final String URL_TK_RULE="http://www.tickets.example/mobile/ticket_rule/rule.html";
	// 定义下拉控件
	private PullDownView messagePDV;
	private ListView listView;
	// 定义一个适配器
	private CommonAdapter<DiscountTicketBean> messageAdp = null;
	// 定义一个List
	private List<DiscountTicketBean> list;
	// 定义第一次进来下标为1
	private int pageIndex = 1;
	/**
	 * Rows requested per page; initData compares the first page's row count with it to decide
	 * whether the footer stays.
	 */
	private static final int PAGESIZE = 10;

	// 定义一个加载视图
	private RelativeLayout loadingRL;
	// 定义一个通用的加载工具类
	private ViewLoadingTools viewLoadingTools;

	// 定义一个handler
	private UplusHandler mHandler = null;
	// 已选优惠券id，逗号分隔
	private String ticketIds;
	// 定义是否第一次加载
	private boolean firstLoading = true;
	private static final String URL_MY = Constants.API_URL + "/me/ticket/list";

	/**
	 * Picker mode from the Intent: hides the pull header, loads from ticketJson instead of the
	 * server, and enables result reporting in setResult.
	 */
	private boolean showCheckBox = false;
	private String ticketJson = null;
	/**
	 * Read from ticketCount in ticketJson and handed to every DisTicketItem; it stays 0 when the
	 * key is absent or outside picker mode.
	 */
	private int canUseDisTkMaxCount = 0;

	/**
	 * Sent as the request's type parameter; 1 selects the history layout in initUIByType, and the
	 * history button opens this activity with it.
	 */
	private int ticketType = 0;

	private Button saveButton = null;
	private TextView ruleTV=null;
	/**
	 * Ids preselected by the caller; getListFromJson checks each ticket whose id is in it.
	 */
	List<String> selectTicketList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_ticket);
		findView();
		initLoadingView();
		initHandler();
		showCheckBox = getIntent().getBooleanExtra("showCheckBox", false);

		if (showCheckBox) {
			messagePDV.setHideHeader();
		} else {
			messagePDV.setShowHeader();
		}
		ticketJson = getIntent().getStringExtra("ticketJson");
		ticketType = getIntent().getIntExtra("ticketType", 0);
		try {
			ticketIds = getIntent().getStringExtra("ticketIds");
		} catch (Exception e) {
			ticketIds = "";
		}
		// A missing extra yields null, which would make split throw, so it becomes an empty
		// string.
		if (ticketIds == null) {
			ticketIds = "";
		}
		// For example "a,b" gives [a, b], while an empty string gives a single empty entry.
		String[] ticketStringArray = ticketIds.split(",");
		selectTicketList.clear();
		for (String s : ticketStringArray) {
			selectTicketList.add(s);
		}
		// Must follow findView, since it configures saveButton and ruleTV.
		initUIByType(showCheckBox,ticketType);

		if (showCheckBox) {
			getListFromJson(ticketJson);
		} else {
			getMsg();
		}

	}
	
	/**
	 * Type 1 takes precedence over showCheckBox: history hides both buttons in either mode. In the
	 * picker the save button opens the rule page. In the current-ticket list it opens another
	 * instance of this activity in history mode.
	 */
	private void initUIByType(boolean showCheckBox,int tkType) {
		if(tkType==1){
			initActivityTitle("历史优惠券");
			saveButton.setVisibility(View.GONE);
			ruleTV.setVisibility(View.GONE);
		}else{
			if (showCheckBox) {
				initActivityTitle("选择优惠券");
				saveButton.setVisibility(View.VISIBLE);
				ruleTV.setVisibility(View.GONE);
				saveButton.setBackgroundResource(R.drawable.btn_info_style);
				saveButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						seeRule();
					}
				});
			} else {
				initActivityTitle("我的优惠券");
				saveButton.setVisibility(View.VISIBLE);
				ruleTV.setVisibility(View.VISIBLE);
				saveButton
						.setBackgroundResource(R.drawable.btn_ticket_his_style);
				saveButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("ticketType", 1);
						intent.putExtra("showCheckBox", false);
						intent.setClass(MyWallet_DisTicketActivity.this,
								MyWallet_DisTicketActivity.class);
						startActivity(intent);
					}
				});
				ruleTV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						seeRule();
					}
				});
			}
			
		}
	}
	
	private void seeRule(){
		Intent intent = new Intent();
		intent.putExtra("title", "优惠券规则");
		intent.putExtra("url", URL_TK_RULE);
		intent.setClass(this, WebViewActivity.class);
		startActivity(intent);
	}

	/**
	 * Null or empty JSON only shows a toast and never calls initData. A parse error is printed and
	 * nothing is shown either.
	 */
	private void getListFromJson(String json) {
		if (json != null && !json.equals("")) {
			try {
				JSONObject jo = JSONObject.parseObject(json);
				list = new ArrayList<DiscountTicketBean>();
				if (jo.containsKey("ticketList")) {
					List<DiscountTicketBean> cashTicketList = JSONArray
							.parseArray(jo.getJSONArray("ticketList")
									.toString(), DiscountTicketBean.class);
					if (cashTicketList != null && cashTicketList.size() > 0) {
						for (DiscountTicketBean dtb : cashTicketList) {
							if (selectTicketList.contains(dtb.getTicketId())) {
								dtb.setChecked(true);
							}
							list.add(dtb);
						}
					}
				}
				// getInteger returns a boxed value, so a present but null ticketCount fails on
				// unboxing and lands in the catch.
				if (jo.containsKey("ticketCount")) {
					canUseDisTkMaxCount = jo.getInteger("ticketCount");
				}
				initData();
			} catch (Exception e) {
				e.printStackTrace();

			}
		} else {
			ToastUtil.showShort(this, "亲，您没有可使用的优惠券");
		}

	}

	private void initLoadingView() {
		loadingRL = (RelativeLayout) findViewById(R.id.loadingRL);
		viewLoadingTools = new ViewLoadingTools(this, loadingRL);
		viewLoadingTools.setOnReloadDataListener(this);
	}

	private void initHandler() {
		mHandler = new UplusHandler(MyWallet_DisTicketActivity.this, null) {
			@Override
			public void succ(Message msg) {
				// The overlay is cleared first; the no-ticket branches then replace it with their
				// own message.
				viewLoadingTools.showLoadingDig(
						Constants.LoadingAnimationStyle.LOAD_TYPE_SUCC_FINISH,
						"");
					if (msg.obj != null) {

						try {
							JSONObject jObject = JSONObject.parseObject(msg.obj
									.toString());

							// A reply without list counts as no tickets, but the pull listener is
							// still attached so the user can refresh.
							if (jObject.containsKey("list")) {
								list = JSONArray.parseArray(jObject
										.getJSONArray("list").toString(),
										DiscountTicketBean.class);
								initData();
							} else {
								listView.setAdapter(null);
								messagePDV
										.setOnPullDownListener(MyWallet_DisTicketActivity.this);

								messagePDV.removeFooter();
								messagePDV.notifyHeaderRefreshFinish();
								viewLoadingTools
										.showLoadingDig(
												Constants.LoadingAnimationStyle.LOAD_TYPE_NO_REC,
												"亲，没有优惠券");
							}

						} catch (Exception e) {
							e.printStackTrace();
							listView.setAdapter(null);
							viewLoadingTools
									.showLoadingDig(
											Constants.LoadingAnimationStyle.LOAD_TYPE_NO_REC,
											"亲，没有优惠券");
							messagePDV
									.setOnPullDownListener(MyWallet_DisTicketActivity.this);

							messagePDV.setShowHeader();
							messagePDV.setHideFooter();
							messagePDV.notifyHeaderRefreshFinish();

						}
					}
				// Runs for every reply, even null or unparsable ones, logging the path relative to
				// Constants.API_URL, msg.arg2, and the current time in milliseconds minus
				// msg.arg2.
				WriteLog2Queue wlq = new WriteLog2Queue(
						MyWallet_DisTicketActivity.this, gapp.getUid(),
						URL_MY.replace(Constants.API_URL, ""), msg.arg2,
						(new Date().getTime() - msg.arg2));
				wlq.write();
			}

			@Override
			public void succ2(Message msg) {

			}

			@Override
			public void succ3(Message msg) {

			}

			@Override
			public void succ_pn(Message msg) {
				// An empty or missing list marks the last page. pageIndex was already advanced by
				// onMore and is not rolled back here.
				if (msg.obj != null) {
					try {
						JSONObject jObject = JSONObject.parseObject(msg.obj
								.toString());

						if (jObject.containsKey("list")) {
							List<DiscountTicketBean> moreList = JSONArray
									.parseArray(
											jObject.getJSONArray("list")
													.toString(),
											DiscountTicketBean.class);

							if (moreList != null && moreList.size() > 0) {

								messageAdp.addItems(moreList);
								messageAdp.notifyDataSetChanged();
								messagePDV.notifyGetMoreSucc();

							} else {
								messagePDV.notifyGetLastPageSucc();

							}
						} else {
							messagePDV.notifyGetLastPageSucc();
						}
					} catch (Exception e) {
						e.printStackTrace();
						listView.setAdapter(null);
						viewLoadingTools.showLoadingDig(
								Constants.LoadingAnimationStyle.LOAD_TYPE_NO_REC,
								"亲，没有消息");
						messagePDV
								.setOnPullDownListener(MyWallet_DisTicketActivity.this);

						messagePDV.setShowHeader();
						messagePDV.setHideFooter();
						messagePDV.notifyGetMoreSucc();

					}
				}
			}

			@Override
			public void relogin(Message msg) {
				gotoLogin();
			}

			@Override
			public void otherBis(Message msg) {

			}

		};

	}

	/**
	 * Rows are DisTicketItem views built from the same list, so setResult reads isChecked from the
	 * very bean objects the rows show.
	 */
	private void initData() {

		if (list != null && list.size() > 0) {
			messageAdp = new CommonAdapter<DiscountTicketBean>(list) {

				@Override
				public AdapterItem<DiscountTicketBean> getItemView() {
					return new DisTicketItem(list, showCheckBox,
							canUseDisTkMaxCount, MyWallet_DisTicketActivity.this);
				}
			};
			listView.setAdapter(messageAdp);

			messagePDV.setOnPullDownListener(this);
			// The picker keeps the caller's list: its header stays hidden and it has no pages.
			if (!showCheckBox) {
				messagePDV.setShowHeader();
			}
			messagePDV.setShowFooter();
			messagePDV.enableAutoFetchMore(true, 1);
			messagePDV.notifyHeaderRefreshFinish();
			messagePDV.notifyGetMoreSucc();

			// Fewer rows than PAGESIZE means there is no next page, and the picker has none. For
			// example, 7 < 10 removes the footer.
			if (showCheckBox || listView.getAdapter().getCount() < PAGESIZE) {
				messagePDV.removeFooter();
			} else {
				messagePDV.setShowFooter();
			}

		} else {
			// Null or empty list: shows the no-tickets state and hides the footer, keeping the
			// listener for a later pull refresh.
			listView.setAdapter(null);
			viewLoadingTools.showLoadingDig(
					Constants.LoadingAnimationStyle.LOAD_TYPE_NO_REC,
					"亲，您没有可用的优惠券");
			messagePDV.setOnPullDownListener(this);
			if (!showCheckBox) {
				messagePDV.setShowHeader();
			}
			messagePDV.setHideFooter();
			messagePDV.notifyHeaderRefreshFinish();

		}
	}

	@Override
	public void onReload() {
		// A retry from the loading view restarts at page 1.
		onRefresh();

	}

	private void findView() {
		messagePDV = (PullDownView) findViewById(R.id.messagePDV);
		listView = messagePDV.getListView();
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.transparent)));
		listView.setDividerHeight(DensityUtil.dip2px(this, 8));
		saveButton = (Button) findViewById(R.id.saveTV);
		ruleTV=(TextView)findViewById(R.id.ruleTV);

	}

	/*
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Resetting to 1 makes getMsg use its first-page request, so the reply rebuilds the list.
		pageIndex = 1;
		getMsg();
	}

	/*
	 * 上拉获取更多信息
	 */
	@Override
	public void onMore() {
		// Advanced before the request, for example from 1 to 2 for the second page.
		pageIndex++;
		getMsg();

	}

	private void getMsg() {
		// Only the very first call clears existing rows and shows the full loading overlay.
		if (firstLoading) {
			if (list != null && list.size() > 0) {
				// 有数据
				list.clear();
				if (messageAdp != null) {
					messageAdp.notifyDataSetChanged();
				}
			}
			viewLoadingTools.showLoadingDig(
					Constants.LoadingAnimationStyle.LOAD_TYPE_FIRST, "加载中...");
			firstLoading = false;
		}
		SubmitRequestThread mThread = null;
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid()));
		 params.add(new BasicNameValuePair("type",ticketType+""));
		params.add(new BasicNameValuePair("pageSize", PAGESIZE + ""));
		params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));

		// The two requests differ only in their last argument, which separates the first page from
		// later ones.
		if (pageIndex == 1) {
			mThread = new SubmitRequestThread(this, 1, URL_MY, TAG, mHandler,
					params, 1);
			mThread.start();
		} else {
			mThread = new SubmitRequestThread(this, 1, URL_MY, TAG, mHandler,
					params, 4);
			mThread.start();
		}

	}

	@Override
	public void back(View view) {
		// Picker mode reports the selection before closing; other modes just finish.
		if (showCheckBox) {
			if (!setResult()) {
				return;
			}
			finish();
		}

		finish();
	}

	/**
	 * Calls Activity's setResult(int, Intent) with the checked ids and fees. A checked ticket with
	 * an empty id still adds its fee. Example: checked A (5.0) and B (10.0) build "A,B,", trimmed
	 * to "A,B", with 15.0. Outside picker mode or with no list, no result is set here.
	 */
	private boolean setResult() {

		if (showCheckBox && list != null && list.size() > 0) {
			String ticketIds = "";
			double ticketFee = 0.00;
			for (DiscountTicketBean dtb : list) {
				if (dtb.isChecked()) {
					if (dtb.getTicketId() != null
							&& !dtb.getTicketId().equals("")) {
						ticketIds = ticketIds + dtb.getTicketId() + ",";
					}

					ticketFee += dtb.getTicketFee();
				}
			}
			if (ticketIds.endsWith(",")) {
				ticketIds = ticketIds.substring(0, ticketIds.length() - 1);
			}
			Intent data = new Intent();
			data.putExtra("ticketIds", ticketIds);
			data.putExtra("ticketFee", ticketFee);
			setResult(RESULT_OK, data);
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves like back(View) and is consumed; other keys go to the framework.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (showCheckBox) {
				if (!setResult()) {
					return false;
				}
				finish();
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
