/*
 * Shows the course orders for one order status as a paged pull-down list, loading ten rows per
 * page through background request threads whose replies come back to one handler on the main
 * thread. Refresh, reload and first display fetch page one and rebuild the adapter; scrolling for
 * more bumps pageIndex and appends rows. For status 1 a pay-all bar lets checked rows be priced
 * together and sent to payment. Cancelling goes through a confirm dialog and then a background
 * post, and paying fetches a pay page and then opens PayActivity. initHandler must run before any
 * request, since every thread posts its result to mHandler.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.adapter.OrderAdp;
import com.talretec.uplus.model.OrderBean;
import com.talretec.uplus.model.OrderCourseBean;
import com.talretec.uplus.util.DensityUtil;
import com.talretec.uplus.util.HttpUtil;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.MobileState;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;
import com.talretec.uplus.view.DialogCancelOrder;
import com.talretec.uplus.view.PullDownView;
import com.talretec.uplus.view.ViewLoadingTools;
import com.talretec.uplus.view.YsmsLoadingDig_Submit;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicHeaderElement;
import org.apache.http.message.BasicNameValuePair;

/**
 * Status-tab fragment holding the loaded rows, the adapter and the current page; it serves as the
 * pull-down, reload and click listener for its own views.
 */
public class OrderSubFragment extends Fragment implements PullDownView.OnPullDownListener,ViewLoadingTools.OnReloadDataListener,View.OnClickListener {
	private static final String TAG = "OrderSubFragment";
	/**
	 * Order status sent with every list request; it also decides whether the pay-all bar is used
	 * and whether onResume refreshes.
	 */
	private int orderStatus = 0;
	private PullDownView orderPDV = null;
	private ListView listView = null;
	/**
	 * Rows from the latest page-one response; getSelectedItemIds reads the checked flags from this
	 * list.
	 */
	private List<OrderCourseBean> orderCourseList = null;
	private GlobalApplication gapp = null;
	private UplusHandler mHandler = null;
	YsmsLoadingDig_Submit dig = null;
	private String URL_GET_ORDER = Constants.API_URL + "/me/course/list";
	private String URL_GET_ORDERID = Constants.API_URL + "/pay/page";
	/**
	 * "${ocdid}" is a placeholder that cancelOrder substitutes into a copy just before posting.
	 */
	private String URL_CANCEL_ORDER = Constants.API_URL + "/order/course/cancel/${ocdid}";
	private static final String URL_GET_PRICE = Constants.API_URL
			+ "/pay/calcfee";
	/**
	 * Page sent as pageIndex, 1-based; page 1 rebuilds the list and higher pages append.
	 */
	private int pageIndex = 1;
	private OrderAdp adp = null;
	private static final int PAGESIZE = 10;
	/**
	 * True only until the first submitOrder call on this instance, which shows the first-load
	 * animation once.
	 */
	private boolean firstLoading = true;
	private DialogCancelOrder cancelDig = null;
	/**
	 * Single cached instance, replaced whenever a different status is requested.
	 */
	private static OrderSubFragment order = null;
	ViewLoadingTools viewLoadingTools = null;
	private RelativeLayout loadingRL = null;
	/**
	 * What codes that otherBis dispatches on; they are public so other classes can post them to
	 * this fragment's handler.
	 */
	public static final int MSG_WHAT_CANCEL_ORDER_REQ = 0x0BB9;
	public static final int MSG_WHAT_CANCEL_ORDER_FAIL = 0x0BBA;
	private int ocdid = 0;
	public static final int MSG_WHAT_OCDID = 0x0BBB;
	public static final int MSG_WHAT_RE_BUY = 0x0BBC;
    public static final int MSG_WHAT_CHECKBOX = 0x0BBD;
    public static final int MSG_WHAT_GET_PRICE = 0x0BBE;

	private RelativeLayout allPayRelativeLayout;
	private Button allPayButton;
	private CheckBox allCheckBox;
	private TextView sumUnpayFeeTextView;

	/**
	 * Reuses the cached fragment only when its status matches, e.g. asking for 1 twice returns the
	 * same object, but asking for 2 next replaces the cache with a new instance.
	 */
	public static OrderSubFragment getIntance(int _orderStatus) {
		if (order == null) {
			order = new OrderSubFragment();
			order.orderStatus = _orderStatus;
			return order;
		} else {
			if (order.orderStatus == _orderStatus) {
				return order;
			} else {
				order = new OrderSubFragment();
				order.orderStatus = _orderStatus;
				return order;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		gapp = (GlobalApplication) getActivity().getApplicationContext();
		dig = new YsmsLoadingDig_Submit(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The shared refresh flag reloads only tabs 0, 1 and 2; other statuses ignore it.
		if(OrderAllList.needRefreshOrderList
				&& (orderStatus == 0 || orderStatus == 1 || orderStatus == 2)) {
			LogUtil.i(TAG, "订单列表 onResume ，且需要刷新自己" );
			onRefresh();
		}
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		// Clearing the static flag on pause means only the tab that resumes first after the flag
		// is set refreshes from it.
		if(OrderAllList.needRefreshOrderList) {
			LogUtil.i(TAG, "订单列表 onPause ，刷新标志已被修改为false" );
			OrderAllList.needRefreshOrderList = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.order_fragment_item_view,
				container, false);
		orderPDV = (PullDownView) view.findViewById(R.id.orderPDV);
		listView = orderPDV.getListView();
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		// Rows are spaced by a transparent 5dp gap converted to pixels for the screen density.
		listView.setDividerHeight(DensityUtil.dip2px(getActivity(), 5));

		allPayRelativeLayout = (RelativeLayout) view.findViewById(R.id.allPayRL);
		sumUnpayFeeTextView = (TextView) view.findViewById(R.id.allFeeTV);
		allPayButton = (Button) view.findViewById(R.id.allPayBtn);
		allCheckBox = (CheckBox) view.findViewById(R.id.allCB);
		allPayButton.setOnClickListener(this);

		loadingRL = (RelativeLayout) view.findViewById(R.id.loadingRL);
		viewLoadingTools = new ViewLoadingTools(getActivity(), loadingRL);
		viewLoadingTools.setOnReloadDataListener(this);

		// Built before the first request because submitOrder passes mHandler to its thread.
		initHandler();

		// 执行加载网络操作
		if (MobileState.checkNetworking(getActivity())) {
			pageIndex = 1;
			submitOrder();
		} else {
			viewLoadingTools.showLoadingDig(Constants.LoadingAnimationStyle.LOAD_TYPE_NET_ERROR,
					"网络不给力，请检查设置");
		}

		return view;
	}

	private void initHandler() {
		// Main-thread handler: each callback below turns a server reply into list, payment or
		// price updates, and the adapter is given this handler too.
		mHandler = new UplusHandler(getActivity(), dig) {

			@Override
			public void succ(Message msg) {
				if (msg.obj != null && !msg.obj.equals("")) {
					try {
						JSONObject jo = JSONObject.parseObject(msg.obj
								.toString());
						Log.i(TAG, "jo = " + jo);
						// A reply without an orderCourse key leaves the list and views untouched.
						if (jo.containsKey("orderCourse")) {
							orderCourseList = JSONArray.parseArray(jo.getJSONArray(
									"orderCourse").toString(),
									OrderCourseBean.class);
							if (orderCourseList != null
									&& orderCourseList.size() > 0) {
								viewLoadingTools.showLoadingDig(
										Constants.LoadingAnimationStyle.LOAD_TYPE_SUCC_FINISH, null);

								// Only status 1 gets the adapter variant wired to the fee label,
								// select-all box and pay bar; other tabs hide the bar.
								if(orderStatus !=  1){
									allPayRelativeLayout.setVisibility(View.GONE);
									adp = new OrderAdp(getActivity(),
											orderCourseList, this);
								}
								else{
									allPayRelativeLayout.setVisibility(View.VISIBLE);
									adp = new OrderAdp(getActivity(),
											orderCourseList, this,sumUnpayFeeTextView,allCheckBox,allPayRelativeLayout);
								}
								
								listView.setAdapter(adp);
								orderPDV.setOnPullDownListener(OrderSubFragment.this);
								orderPDV.setShowHeader();
								orderPDV.setShowFooter();
								orderPDV.enableAutoFetchMore(true, 1);

								orderPDV.notifyHeaderRefreshFinish();
								// A short first page means no more pages: with 7 rows against
								// PAGESIZE 10 the footer is removed, while 10 rows keep it for
								// fetching more.
								if (listView.getAdapter().getCount() < PAGESIZE) {
									orderPDV.removeFooter();
								} else {
									orderPDV.setShowFooter();
								}
							} else {
								listView.setAdapter(null);
								viewLoadingTools.showLoadingDig(Constants.LoadingAnimationStyle.LOAD_TYPE_NO_REC,
										"亲，暂无记录");
								orderPDV.setOnPullDownListener(OrderSubFragment.this);
								orderPDV.setShowHeader();
								orderPDV.setHideFooter();
								orderPDV.notifyHeaderRefreshFinish();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Logs the request path relative to API_URL, with msg.arg2 as the start value
					// and its difference from the current time as the duration; only replies with
					// a non-empty body are logged.
					new WriteLog2Queue(getActivity(), gapp.getUid(),
							URL_GET_ORDER.replace(Constants.API_URL, ""), msg.arg2,
							new Date().getTime() - msg.arg2).write();
				}
			}

			@Override
			public void succ2(Message msg) {
				ToastUtil.showShort(getActivity(), "取消成功");
				// arg1 carries the cancelled ocdid; 0 skips removing a row while still toasting
				// and logging.
				if(msg.arg1 != 0){
					LogUtil.i(TAG, "取消订单成功的订单id--- ocdid=" + msg.arg1);
					adp.removeOrderFromList(msg.arg1);
					
				}

				new WriteLog2Queue(getActivity(), gapp.getUid(),
						URL_CANCEL_ORDER
								.replace(Constants.API_URL, ""), msg.arg2,
						new Date().getTime() - msg.arg2).write();

			}

			@Override
			public void succ3(Message msg) {
				if(msg.obj!=null){
					JSONObject jo = JSONObject.parseObject(msg.obj.toString());
					// The pay-page reply must hold an order object; its oid, deadline and total
					// fee go to PayActivity together with the raw JSON.
					OrderBean jo_order = jo.getObject("order",
							OrderBean.class);
					String oid = jo_order.getOid();

					Intent intent = new Intent(getActivity(),
							PayActivity.class);
					intent.putExtra("jsonRet", msg.obj.toString());
					intent.putExtra("oid", oid);
					intent.putExtra("deadLineTime", jo_order.getDeadLineTime());
					intent.putExtra("totalFee", jo_order.getTotalFee());
					startActivity(intent);

				}
				new WriteLog2Queue(getActivity(), gapp.getUid(),
						URL_GET_ORDERID
								.replace(Constants.API_URL, ""), msg.arg2,
						new Date().getTime() - msg.arg2).write();
			}

			@Override
			public void succ_pn(Message msg) {
				List<OrderCourseBean> moreList = null;
				// A null body becomes an empty string, and any parse failure is caught below,
				// leaving moreList null.
				String json = (msg.obj==null?"":msg.obj.toString());

				try {
					JSONObject jo = JSONObject
							.parseObject(json);
					if (jo.containsKey("orderCourse")) {
						moreList = JSONArray.parseArray(
								jo.getJSONArray(
										"orderCourse").toString(),
								OrderCourseBean.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Appends to the adapter built by succ; an empty or failed page is reported as the
				// last page so paging stops.
				if (moreList != null && moreList.size() > 0) {
					adp.addItems(moreList);
					adp.notifyDataSetChanged();
					orderPDV.notifyGetMoreSucc();
				} else {
					orderPDV.notifyGetLastPageSucc();
				}
			}

			@Override
			public void otherBis(Message msg) {
				if (msg.what == MSG_WHAT_CANCEL_ORDER_REQ) {
					LogUtil.i(TAG, "取消订单成功的订单id--- ocdid=" + msg.arg1);
					showCancelDig(msg.arg1);
				} else if (msg.what == MSG_WHAT_CANCEL_ORDER_FAIL) {
					ToastUtil.showShort(getActivity(), "取消失败");
				} else if (msg.what == MSG_WHAT_OCDID) {
					ocdid = msg.arg1;
					getOrder(ocdid + "");

				} else if (msg.what == MSG_WHAT_RE_BUY) {
					LogUtil.i(TAG, "续费id, ocdid=" + msg.arg1);
					Intent intent = new Intent();
					intent.putExtra("ocdid", msg.arg1);
					intent.setClass(getActivity(), OrderAdd.class);
					// The re-buy constant doubles as the request code for OrderAdd.
					startActivityForResult(intent, MSG_WHAT_RE_BUY);

				}else if(msg.what == MSG_WHAT_CHECKBOX){
					// The checked ids arrive as a comma-joined string in the message bundle and
					// are priced through getPrice.
					String ocdids = msg.getData().getString("ocdids");
					getPrice(ocdids);
				}else if(msg.what == MSG_WHAT_GET_PRICE){
					String json = msg.obj==null?"":msg.obj.toString();
					
					// Fees default to "0.00" when the reply lacks them or fails to parse; only the
					// discounted fee is shown.
					String totalFee = "0.00";
					String discountedFee = "0.00";
					try {
						JSONObject jo = JSONObject.parseObject(json);
						if (jo.containsKey("totalFee")) {
							totalFee = jo.getString("totalFee");
						}
						if (jo.containsKey("discountedFee")) {
							discountedFee = jo.getString("discountedFee");
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					sumUnpayFeeTextView.setText("￥"+discountedFee);
				}

			}

			@Override
			public void relogin(Message msg) {
				ToastUtil.showShort(getActivity(), "未登录或账户过期,请登录");
				Intent intent = new Intent();
				intent.setClass(getActivity(),
						LoginActivity.class);
				startActivity(intent);
			}

		};
		 LogUtil.i(TAG, "mHandler ID="+mHandler.toString());

	}

	protected void getPrice(final String ocdids) {
		// No checked ids shows a zero total without any network call.
		if(ocdids.length() == 0){
			sumUnpayFeeTextView.setText("￥0.00");
		}
		else{
			dig.show();
			// The post runs off the main thread, and each outcome reaches the UI only as a message
			// to mHandler.
			new Thread() {
				@Override
				public void run() {

					String result = null;
					try {
						List<BasicHeaderElement> header = new ArrayList<BasicHeaderElement>();
						// Every entry of the application's header map is copied into the request
						// headers.
						if (gapp.getHeaderMap() != null) {
							Map<String, String> map = gapp.getHeaderMap();
							for (Map.Entry<String, String> entry : map
									.entrySet()) { // header
								header.add(new BasicHeaderElement(entry.getKey(), entry
										.getValue()));
							}
						}

						List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
						
						params.add(new BasicNameValuePair("rid", gapp.getRid()));
						params.add(new BasicNameValuePair("ocdids", ocdids));

						result = HttpUtil.post(URL_GET_PRICE, params, header,getActivity());
						LogUtil.webLog(TAG, URL_GET_PRICE, params);
						LogUtil.webLog(TAG, URL_GET_PRICE, result);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (result != null && !result.equals("")) {
							try {
								JSONObject jo = JSONObject.parseObject(result);
								if (jo.containsKey("status")) {
									Message msg = new Message();
									// Status 0 is renamed to MSG_WHAT_GET_PRICE so otherBis shows
									// the fee; any other status is posted unchanged as the what
									// code.
									msg.what = jo.getInteger("status");
									if (msg.what == 0) {
										msg.what = MSG_WHAT_GET_PRICE;
										
									}
									msg.obj = result;
									mHandler.sendMessage(msg);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// An unparseable reply is posted as -7, and a null or empty one as
								// -4 below.
								mHandler.sendEmptyMessage(-7);
							}
						} else {
							mHandler.sendEmptyMessage(-4);
						}
					}

				}
			}.start();
		}
		
	}

	/**
	 * Fetches the pay page for one or more comma-joined ocdids with a loading dialog; the thread
	 * is given type 3.
	 */
	protected void getOrder(String _ocdids) {

		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid()));
		params.add(new BasicNameValuePair("ocdids", _ocdids));
		SubmitRequestThread mThread = new SubmitRequestThread(getActivity(), 1,
				URL_GET_ORDERID, TAG, mHandler, params, 3);
		mThread.showDig(dig, "加载中，请稍候");
		mThread.start();
	}
	
	/**
	 * Joins the ocdids of checked rows with commas, e.g. checked rows 12 and 30 give "12,30"; it
	 * returns "" when nothing is loaded or checked.
	 */
	private String getSelectedItemIds(){
		String ocdids = "";
		if (this.orderCourseList == null
				|| this.orderCourseList.size() == 0) {
			return "";
		}
		
		for (OrderCourseBean ob : this.orderCourseList) {
			if(ob.isChecked()){
				if (ocdids.equals("")) {
					ocdids += ob.getOcdid();
				} else {
					ocdids += "," + ob.getOcdid();
				}
			}
		}
		LogUtil.i(TAG, "ocdids="+ocdids);
		return ocdids;
	}

	private void submitOrder() {
		if (firstLoading) {
			// Before the first load any old rows are cleared so the loading state does not sit
			// over stale data.
			if (orderCourseList != null && orderCourseList.size() > 0) {
				orderCourseList.clear();
				if (adp != null)
					adp.notifyDataSetChanged();
			}
			viewLoadingTools.showLoadingDig(Constants.LoadingAnimationStyle.LOAD_TYPE_FIRST,"加载中...");
			firstLoading = false;
		}
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid()));
		params.add(new BasicNameValuePair("status", orderStatus + ""));
		params.add(new BasicNameValuePair("pageSize", PAGESIZE + ""));
		params.add(new BasicNameValuePair("pageIndex", pageIndex + ""));
		// The thread gets type 1 for page one and type 4 for later pages, so the reply is handled
		// as a full load or as an appended page.
		if (pageIndex == 1) {
			SubmitRequestThread mThread = new SubmitRequestThread(getActivity(), 1,
					URL_GET_ORDER, TAG, mHandler, params, 1);
			mThread.start();
		} else {
			SubmitRequestThread mThread = new SubmitRequestThread(getActivity(), 1,
					URL_GET_ORDER, TAG, mHandler, params, 4);
			mThread.start();
		}

	}

	private void cancelOrder(final int ocdid) {
		LogUtil.i(TAG, "ocdid=" + ocdid);
		// The cancel post runs on its own thread; the result is translated into a message for
		// mHandler.
		new Thread() {
			@Override
			public void run() {
				String result = null;
				try {
					List<BasicHeaderElement> header = new ArrayList<BasicHeaderElement>();
					if (gapp.getHeaderMap() != null) {
						Map<String, String> map = gapp.getHeaderMap();
						for (Map.Entry<String, String> entry : map.entrySet()) { // header
							header.add(new BasicHeaderElement(entry.getKey(), entry
									.getValue()));
						}
					}

					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("rid", gapp.getRid()));
					params.add(new BasicNameValuePair("ocdid", ocdid + ""));
					// The placeholder is substituted into a copy, so the field keeps "${ocdid}"
					// for the next cancel, even when this post throws or another runs at once.
					String url = URL_CANCEL_ORDER.replace("${ocdid}",
							ocdid + "");
					result = HttpUtil.post(url, params, header,getActivity());
					LogUtil.webLog(TAG, url, params);
                    LogUtil.webLog(TAG, url, result);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (result != null && !result.equals("")) {
						try {
							JSONObject jo = JSONObject.parseObject(result);
							if (jo.containsKey("status")) {
								Message msg = new Message();
								msg.what = jo.getInteger("status");
								// Status 0 becomes what 988 carrying the ocdid in arg1, status 1
								// becomes the cancel-fail code, and other statuses pass through
								// unchanged.
								if (msg.what == 0) {// 意思是 取消成功
									msg.what = 988;
									msg.arg1 = ocdid;
								} else if (msg.what == 1) {// 意思是 取消失败
									msg.what = MSG_WHAT_CANCEL_ORDER_FAIL;
								}
								msg.obj = result;

								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// An unparseable reply is posted as -7, and a null or empty one as -4
							// below.
							mHandler.sendEmptyMessage(-7);
						}
					} else {
						mHandler.sendEmptyMessage(-4);
					}
				}
			}
		}.start();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh restarts at page one, which rebuilds the adapter in succ.
		pageIndex = 1;
		submitOrder();
	}

	@Override
	public void onMore() {
		// Advances before requesting, so after page one the next fetch asks for page 2.
		pageIndex++;
		submitOrder();
	}

	private void showCancelDig(final int _ocdid) {
		// The dialog and its dismiss-only negative action are created once and reused.
		if (cancelDig == null) {
			cancelDig = new DialogCancelOrder(getActivity());
			cancelDig.setShowPropertys("取消课程", "您确定要取消课程？", "确定", "返回");
			cancelDig.setOnNegativeListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelDig.dismiss();
				}
			});

		}
		// The positive action is rebound on every call so it cancels the ocdid of the row that
		// opened the dialog.
		cancelDig.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				cancelOrder(_ocdid);
				cancelDig.dismiss();
			}
		});
		cancelDig.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.allPayBtn:
			// Needs at least one checked row; otherwise it shows a toast and no request is made.
			if(getSelectedItemIds().equals("")){
				ToastUtil.showShort(getActivity(), "亲，请至少选择一个订单");
			}else {
				getOrder(getSelectedItemIds());
			}
			
			break;
		default:
			break;
		}

	}

	@Override
	public void onReload() {
		// The reload action on the error or empty view starts again from page one.
		pageIndex = 1;
		submitOrder();
	}
}
