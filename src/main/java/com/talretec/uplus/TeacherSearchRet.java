/*
 * Shows the teacher and course search results for a grade, subject and keyword passed in the
 * Intent, with pull-to-refresh and paged loading. onCreate reads the extras and the chosen city
 * and location, builds queryMap once, then starts the first request on a SubmitRequestThread. The
 * UplusHandler callbacks fill the list: succ rebuilds the list and adapter from scratch and wires
 * the pull-down control, while succ_pn appends a later page to the existing adapter. onRefresh and
 * onMore only rewrite the paging and sort keys in the shared queryMap before querying again, so
 * every request carries the same city, location and name fields.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.talretec.uplus.adapter.TeachListAdp;
import com.talretec.uplus.model.City;
import com.talretec.uplus.model.MiniClassBean2;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.MobileState;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.view.ClearEditText;
import com.talretec.uplus.view.PullDownView;
import com.talretec.uplus.view.ViewLoadingTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索结果 - 老师
 * 
 */
public class TeacherSearchRet extends BaseActivity implements
		ViewLoadingTools.OnReloadDataListener, PullDownView.OnPullDownListener {
	/** 查询API：按名称查询老师 */
	private static final String URL_QUERY_TEACHERS = Constants.API_URL
			+ "/teacher/list/byname";
	/**
	 * Page size sent to the server; a first result shorter than this is taken to mean there is no
	 * further page.
	 */
	private static final int PAGESIZE = 10;

	private PullDownView teacherPDV; // 下拉刷新控件
	private ListView listView;
	private RelativeLayout loadingRL;
	private ViewLoadingTools viewLoadingTools;	
	private ClearEditText searchCET;
	private TeachListAdp adp = null;
	private TextView titleTV;
	private List<MiniClassBean2> list;

	/**
	 * One-based page number, kept in step with the "pageIndex" entry of queryMap by onRefresh and
	 * onMore.
	 */
	private int pageIndex = 1;

	private UplusHandler mHandler = null;
	private String city = null;
	private String zone = null;
	private String sname = null;
	private String grade = null;
	private String parentSname = "";
	private String filter = "";
	private String order = "";
	private String  keyword = null;
	/**
	 * Shared request parameters, built by initQueryMap and then changed in place for each refresh
	 * or next-page request.
	 */
	private Map<String, String> queryMap = null;
	private LatLng lastLatLng = null;

	/**
	 * True only until the first queryTeacherList call, so the full-screen loading view appears
	 * once and not on later refreshes.
	 */
	private boolean firstLoading = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_search_ret);
		findView();
		initLoadingView();
		initHandler();
		// Location and city must be read before initQueryMap, which copies them into the request
		// parameters.
		lastLatLng = gapp.getLastLatLng();
		City cc = gapp.getChooseCity();
		if (cc != null) {
			this.city = cc.getTitle();
			this.zone = "";
		}
		sname = getIntent().getStringExtra("sname");
		grade = getIntent().getStringExtra("grade");
		keyword = getIntent().getStringExtra("keyword");
		parentSname = getIntent().getStringExtra("parentSname");
	
		// Either extra may be absent, in which case the title shows the text "null".
		titleTV.setText(grade + " - " + sname);			
		LogUtil.i(TAG, "sname=" + sname + ";grade=" + grade + ";---keyword:" + filter);
		searchCET.setText(keyword==null ? "" : keyword);
		setLis();
		// initQueryMap must run before updateQueryKeys, which writes into the map it creates.
		initQueryMap();
		updateQueryKeys(sname, filter, order);
		if (MobileState.checkNetworking(this)) {
			queryTeacherList();
		} else {
			viewLoadingTools.showLoadingDig(
					Constants.LoadingAnimationStyle.LOAD_TYPE_NET_ERROR, "网络不给力，请检查设置");
		}
	}
	
	private void initQueryMap() {
		// When no location is known, lng and lat are sent as "0"; a null keyword or parentSname is
		// sent as "".
		queryMap = new HashMap<String, String>();
		queryMap.put("city", city);
		queryMap.put("zone", zone);
		queryMap.put("sname", sname);
		queryMap.put("grade", grade);
		if (null != lastLatLng) {
			queryMap.put("lng", "" + lastLatLng.longitude);
			queryMap.put("lat", "" + lastLatLng.latitude);
		} else {
			queryMap.put("lng", "0");
			queryMap.put("lat", "0");
		}
		queryMap.put("name", keyword == null ? "" : keyword);
		queryMap.put("parentSname", parentSname == null ? "" : parentSname);
		queryMap.put("pageIndex", "" + pageIndex);
		queryMap.put("pageSize", "" + PAGESIZE);
	}
	
	private void updateQueryKeys(String _sname, String _filters,
			String _orderbys) {
		// An empty or null subject removes the "sname" key entirely rather than sending an empty
		// value.
		if (null != _sname && !_sname.equals("")) {
			queryMap.put("sname", _sname);
		} else {
			queryMap.remove("sname");
		}
		queryMap.put("filter", _filters);
		queryMap.put("order", _orderbys);
	}
	
	private void setLis() {		
		searchCET.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {		
				// Tapping the search box closes this screen, returning to the previous one.
				TeacherSearchRet.this.finish();
			}
		});
	}
	
	private void initHandler() {
		mHandler = new UplusHandler(null, TeacherSearchRet.this) {
			@Override
			public void succ(Message msg) {
				// A fresh list each time, so a refresh replaces the old results rather than adding
				// to them.
				list = new ArrayList<MiniClassBean2>();				
				JSONObject jo;
				try {
					jo = JSONObject.parseObject(msg.obj.toString());
					// Courses are added first and teachers after them, so courses appear at the
					// top; either key may be missing.
					if(jo.containsKey("courses")){
						List<MiniClassBean2> courses = JSONArray.parseArray(jo.getJSONArray("courses").toString(), MiniClassBean2.class);
						if(null != courses && courses.size() > 0){
							list.addAll(courses);
						}
					}
					if(jo.containsKey("teachers")){
						List<MiniClassBean2> teachers = JSONArray.parseArray(jo.getJSONArray("teachers").toString(), MiniClassBean2.class);
						if(null != teachers && teachers.size() > 0){
							list.addAll(teachers);
						}
					}	
				} catch (Exception e1) {
					e1.printStackTrace();
				}								
				
				if (null != list && list.size() > 0) {
					viewLoadingTools.showLoadingDig(
							Constants.LoadingAnimationStyle.LOAD_TYPE_SUCC_FINISH, null);
					adp = new TeachListAdp(
							TeacherSearchRet.this, list, true);
					listView.setAdapter(adp);
							
					teacherPDV.setOnPullDownListener(TeacherSearchRet.this);
					teacherPDV.setShowHeader();
					teacherPDV.setShowFooter();
					teacherPDV.enableAutoFetchMore(true, 1);
					teacherPDV.notifyHeaderRefreshFinish();
					// The count covers courses and teachers together: with 7 results the footer is
					// removed, while with 10 or more it stays to allow loading more.
					if (listView.getAdapter().getCount() < PAGESIZE) {
						teacherPDV.removeFooter();
					} else {
						teacherPDV.setShowFooter();
					}
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int position, long id) {			
							Intent intent = new Intent();
							LogUtil.i(TAG, "position=" + position);
							MiniClassBean2 bean = (MiniClassBean2)listView.getItemAtPosition(position);
							// Type 0 opens the teacher detail with the teacher id; any other type
							// opens the course detail with the course id.
							if(bean.getType() == 0){								
								intent.putExtra("tid", bean == null ? 0 : bean.getTid());
								intent.putExtra("sname", sname);
								intent.putExtra("grade", grade);
								intent.putExtra("avatarRec", bean == null ? "" :bean.getAvatar());
								intent.setClass(TeacherSearchRet.this,
										TeacherDetailActivity.class);
							}else{
								intent.putExtra("cid", bean.getCid());
								intent.putExtra("sname", sname);
								intent.putExtra("grade", grade);
								intent.putExtra("avatarRec", bean  == null ? "" : bean.getAvatar());
								intent.setClass(TeacherSearchRet.this,
										MiniDetailActivity.class);
							}
							TeacherSearchRet.this.startActivity(intent);
						}
					});
				} else {
					// Clearing the adapter hides stale rows from an earlier search; the header
					// stays so the user can pull to retry.
					listView.setAdapter(null);
					viewLoadingTools.showLoadingDig(
							Constants.LoadingAnimationStyle.LOAD_TYPE_NO_REC,
							"亲，没找到老师");
					teacherPDV.setOnPullDownListener(TeacherSearchRet.this);
					teacherPDV.setShowHeader();
					teacherPDV.setHideFooter();
					teacherPDV.notifyHeaderRefreshFinish();
				}
			}

			@Override
			public void succ_pn(Message msg) {
				// Later pages read only the "teachers" array; any "courses" in the response are
				// ignored here.
				String json = msg.obj == null ? "" : msg.obj.toString();
				List<MiniClassBean2> moreList = null;
				try {
					JSONObject jo = JSONObject.parseObject(json);
					if(jo.containsKey("teachers")){
						moreList = JSONArray.parseArray(jo.getJSONArray("teachers").toString(), MiniClassBean2.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (null != moreList && moreList.size() > 0) {
					// Relies on adp having been created by an earlier non-empty succ call.
					adp.addItems(moreList);
					adp.notifyDataSetChanged();
					teacherPDV.notifyGetMoreSucc();
				} else {
					// An empty or unparsable page marks the end of the results.
					teacherPDV.notifyGetLastPageSucc();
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
				// Only a what value of 1 shows the failure toast; other values are silently
				// ignored.
				if (msg.what == 1) {
					ToastUtil.showShort(TeacherSearchRet.this, "查询失败");
				}
			}

			@Override
			public void relogin(Message msg) {
				gotoLogin();
			}

		};
	}

	private void findView() {
		teacherPDV = (PullDownView) findViewById(R.id.teacherPDV);
		listView = teacherPDV.getListView();
		titleTV = (TextView) findViewById(R.id.titleTV);		
		searchCET = (ClearEditText)findViewById(R.id.searchCET);
	}

	/**
	 * 请求老师列表
	 */
	private void queryTeacherList() {
		// 第一次进入显示加载的菊花
		if (firstLoading) {
			// Clears any rows still shown before the first loading view appears.
			if (null != list && list.size() > 0) {
				list.clear();
				if (null != adp) {
					adp.notifyDataSetChanged();
				}
			}
			viewLoadingTools.showLoadingDig(Constants.LoadingAnimationStyle.LOAD_TYPE_FIRST, "加载中...");
			firstLoading = false;		
		}
		// The last constructor argument is 1 for the first page and 4 for later pages; otherwise
		// both requests are identical.
		if (pageIndex == 1) {
			SubmitRequestThread mThread = new SubmitRequestThread(
					this,
					2,
					URL_QUERY_TEACHERS, 
					TAG, 
					mHandler, 
					queryMap,
					1);
			mThread.start();
		} else {
			SubmitRequestThread mThread = new SubmitRequestThread(
					this,
					2,
					URL_QUERY_TEACHERS, 
					TAG, 
					mHandler, 
					queryMap,
					4);
			mThread.start();
		}
	}

	@Override
	public void onRefresh() {	
		// Refresh resets to page 1 while keeping the same subject, filter and order.
		updateQueryKeys(sname, filter, order);
		pageIndex = 1;
		queryMap.put("pageIndex", "" + pageIndex);
		queryTeacherList();
	}

	@Override
	public void onMore() {
		updateQueryKeys(sname, filter, order);
		// Advances the page before the request; for example, after the first page pageIndex
		// becomes 2 and is sent as "2".
		pageIndex++;
		queryMap.put("pageIndex", "" + pageIndex);
		queryTeacherList();
	}
	
	private void initLoadingView() {
		loadingRL = (RelativeLayout) findViewById(R.id.loadingRL);
		viewLoadingTools = new ViewLoadingTools(this, loadingRL);
		viewLoadingTools.setOnReloadDataListener(this);
	}
		
	@Override
	public void onReload() {		
		// Reload from the error view behaves like a pull-down refresh.
		onRefresh();				
	}
}
