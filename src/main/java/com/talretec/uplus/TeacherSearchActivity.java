/*
 * Runs a keyword search for teachers and courses, filtered by the grade and subject passed in the
 * intent, and shows past keywords while no search is running. onCreate must read the intent extras
 * before initWin and initQueryMap use them, and must create the handler before any request goes
 * out. go, onRefresh and onMore each write the keyword, subject and page into the shared queryMap
 * and then call queryTeacherList. A background request reports back through mHandler: succ
 * rebuilds the list from page 1, and succ_pn appends later pages to the existing adapter. Past
 * keywords are kept as one comma-joined string in SharedPreferences.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.talretec.uplus.adapter.TeachListAdp;
import com.talretec.uplus.adapter.TeacherSchHisAdp;
import com.talretec.uplus.model.City;
import com.talretec.uplus.model.CitySpinnerBean;
import com.talretec.uplus.model.MiniClassBean2;
import com.talretec.uplus.model.Subject;
import com.talretec.uplus.sqlite.DaoSQL;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;
import com.talretec.uplus.view.ClearEditText;
import com.talretec.uplus.view.PopQueryWin2;
import com.talretec.uplus.view.PullDownView;
import com.talretec.uplus.view.ViewLoadingTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TeacherSearchActivity extends BaseActivity implements ViewLoadingTools.OnReloadDataListener,PullDownView.OnPullDownListener{
	private PullDownView teacherPDV;
	private ListView listView;
	private ListView hisLV = null;
	private TeacherSchHisAdp hisAdp = null;
	private Button goBtn;
	private RelativeLayout hisRL;
	/**
	 * Holds at most ten stored keywords, followed by one blank entry; tapping that last row clears
	 * the history.
	 */
	private List<String> hisList = null;
	private SharedPreferences sp = null;
	/**
	 * Comma-joined past keywords, newest first, mirrored from the "searchedKeyword" preference;
	 * null when there is no history.
	 */
	private String searchedKeyword = null;
	private static final String URL_QUERY_TEACHERS = Constants.API_URL
			+ "/teacher/list/byname";
	private String grade = null;
	private String sname = null;
	private TextView titleTV = null;
	private ImageView conditionIV4 = null;
	private RelativeLayout loadingRL;
	private ViewLoadingTools viewLoadingTools;
	private PopQueryWin2 win = null;
	/**
	 * 1 loads the subject choices from the local database by province and grade; any other value
	 * parses them from childSubjects and adds an extra first choice.
	 */
	private int bigType = 1;// 学段或科目
	private String childSubjects = null;//子分类科目
	private String parentSname = "";
	
	private TeachListAdp adp = null;
	private List<MiniClassBean2> list;
	/**
	 * Page currently requested; it is reset to 1 for a new search or refresh and raised by onMore.
	 */
	private int pageIndex = 1;
	private static final int PAGESIZE = 10;
	private String city = null;
	private String zone = null;
	private Map<String, String> queryMap = null;
	private LatLng lastLatLng = null;
	
	private Animation rotateUp;
	private ClearEditText searchCET;

	/**
	 * True until queryTeacherList has shown the full loading view once; go sets it again for each
	 * new search.
	 */
	private boolean firstLoading = true;

	private UplusHandler mHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.teacher_search);
		findView();
		initLoadingView();
		sname = getIntent().getStringExtra("sname");
		grade = getIntent().getStringExtra("grade");
		// sname can change later in the popup's dismiss listener, which rewrites this title in the
		// same form.
		titleTV.setText(grade + " - " + sname);
		bigType = getIntent().getIntExtra("bigType", 1);
		childSubjects = getIntent().getStringExtra("childSubjects");
		parentSname = getIntent().getStringExtra("parentSname");
		initWin();
		setListener();
		initHandler();
		// Needs hisLV and hisRL from findView, so it must run after that call.
		initSearchHistoryListView();
		lastLatLng = gapp.getLastLatLng();
		City cc = gapp.getChooseCity();
		if (cc != null) {
			city = cc.getTitle();
			zone = "";
		}
		// Runs last because it copies city, zone, lastLatLng, sname, grade and parentSname, all
		// set above.
		initQueryMap();
	}

	private void initSearchHistoryListView() {
		if(sp==null){
			sp = getSharedPreferences("baseInfo", MODE_PRIVATE);
		}
		// The stored string is read again on every call, so clicking the search box shows any
		// keywords saved since the last look.
		searchedKeyword = sp.getString("searchedKeyword", null);
		if(searchedKeyword==null){
			initHisData(null);
		}else{
			initHisData(searchedKeyword.split(","));
		}
		// Showing history hides both the result list and the loading view; a later query switches
		// them back.
		hisRL.setVisibility(View.VISIBLE);
		teacherPDV.setVisibility(View.GONE);
		loadingRL.setVisibility(View.GONE);
	}

	private void setListener() {
		titleTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				win.showAsDropDown(v);
				if(rotateUp!=null){
					// The arrow turns to its down image and plays the rotate animation when the
					// popup opens; the dismiss listener sets the up image again.
					conditionIV4.setImageResource( R.drawable.ic_arrow_white_down);
					conditionIV4.clearAnimation();
					conditionIV4.startAnimation(rotateUp);
				}
			}
		});
		conditionIV4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				win.showAsDropDown(titleTV);
				if(rotateUp!=null){
					conditionIV4.setImageResource( R.drawable.ic_arrow_white_down);
					conditionIV4.clearAnimation();
					conditionIV4.startAnimation(rotateUp);
				}
			}
		});
		searchCET.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				initSearchHistoryListView();
			}
		});
	}

	private void initWin() {
		List<CitySpinnerBean> subjects = new ArrayList<CitySpinnerBean>();
		List<Subject> sqlDataList = null;
		if(bigType==1){
			DaoSQL daoSQL = new DaoSQL(this, "config.db", 2);
			// With no chosen city, a fixed province name is used for the lookup.
			sqlDataList = daoSQL.getSubjectsByProvGrade(gapp.getChooseCity()==null?"浙江":gapp.getChooseCity().getProvince(),grade);
			daoSQL.closeDataBase();
			if (sqlDataList != null && sqlDataList.size() > 0) {
				for (Subject sb : sqlDataList) {
					subjects.add(new CitySpinnerBean("", sb.getSname()));
				}
				LogUtil.i(TAG, "load subjects from sqlite succ");
			}
			// An empty or failed database lookup falls back to a fixed list of eleven subject
			// names.
			if (subjects.size() == 0) {
				subjects.add(new CitySpinnerBean("", "数学"));
				subjects.add(new CitySpinnerBean("", "英语"));
				subjects.add(new CitySpinnerBean("", "语文"));
				subjects.add(new CitySpinnerBean("", "物理"));
				subjects.add(new CitySpinnerBean("", "化学"));
				subjects.add(new CitySpinnerBean("", "生物"));
				subjects.add(new CitySpinnerBean("", "政治"));
				subjects.add(new CitySpinnerBean("", "历史"));
				subjects.add(new CitySpinnerBean("", "地理"));
				subjects.add(new CitySpinnerBean("", "科学"));
				subjects.add(new CitySpinnerBean("", "社会"));
			}
		}else{
			if (childSubjects != null && !childSubjects.equals("")) {
				sqlDataList = JSONArray.parseArray(childSubjects, Subject.class);
			}
			if (sqlDataList != null && sqlDataList.size() > 0) {
				for (Subject sb : sqlDataList) {
					subjects.add(new CitySpinnerBean("", sb.getSname()));
				}
				LogUtil.i(TAG, "load subjects from sqlite succ");
			}
			// The extra entry sits at index 0 of the popup list, even when childSubjects is empty
			// or absent.
			subjects.add(0,new CitySpinnerBean("", "全部"));
		}
		win = new PopQueryWin2(this, subjects);
		win.setOnDissmissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				LogUtil.i(TAG,
						"query1=" + win.getPriceQuerys());
				// A new choice is kept only if it is non-empty and differs from the current
				// subject; it does not send a new query, but the next go, refresh or load-more
				// sends it through updateQueryKeys.
				if (!win.getPriceQuerys().equals("")
						&& !win.getPriceQuerys().equals(sname)) {
					sname = win.getPriceQuerys();
					titleTV.setText(grade + " - " + sname);
				}
				if (rotateUp != null) {
					conditionIV4.setImageResource(R.drawable.ic_arrow_white_up);
					conditionIV4.clearAnimation();
					conditionIV4.startAnimation(rotateUp);
				}
			}
		});
	}

	private void initHisData(String[] _schWords) {
		if(_schWords==null||_schWords.length==0){
			hisList = new ArrayList<String>();
			hisList.add("");
			hisAdp = new TeacherSchHisAdp(this, hisList);
			hisLV.setAdapter(hisAdp);
		}else{
			hisList = new ArrayList<String>();
			// Only the first ten keywords are shown; for example, twelve stored keywords give ten
			// rows plus the blank row, eleven in all.
			if(_schWords.length<10){
				for(String s:_schWords){
					hisList.add(s);
				}
			}else{
				for(int i=0;i<10;i++){
					hisList.add(_schWords[i]);
				}
			}
			hisList.add("");
			hisAdp = new TeacherSchHisAdp(this, hisList);
			hisLV.setAdapter(hisAdp);
		}
		hisLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The blank row is always last in the list, so its position is size minus one.
				if(position==hisList.size()-1){
					//清空记录
					SharedPreferences.Editor editor = sp.edit();
					// Writing null through the editor removes the key, so the next read returns
					// the null default.
					editor.putString("searchedKeyword", null);
					editor.commit();
					searchedKeyword = null;
					hisList.clear();
					hisList.add("");
					hisAdp.notifyDataSetChanged();
				}else{
					// Filling the box first matters, because go reads its keyword from searchCET.
					searchCET.setText(hisList.get(position));
					go(view);
				}
			}});
	}

	private void findView() {
		hisRL = (RelativeLayout)findViewById(R.id.hisRL);
		hisLV = (ListView)findViewById(R.id.hisLV);
		searchCET = (ClearEditText)findViewById(R.id.searchCET);
		titleTV = (TextView) findViewById(R.id.titleTV);
		conditionIV4 = (ImageView) findViewById(R.id.conditionIV4);
		rotateUp = AnimationUtils.loadAnimation(this,
				R.anim.teacher_list_arrow_rotate_up);
		// setFillAfter(true) keeps the arrow in its rotated position after the animation ends.
		rotateUp.setFillBefore(false);
		rotateUp.setFillAfter(true);
		teacherPDV = (PullDownView)findViewById(R.id.teacherPDV);
		// Results go into the ListView held inside the pull-down view, not into a layout view of
		// its own.
		listView = teacherPDV.getListView();
		goBtn = (Button)findViewById(R.id.goBtn);
	}
	
	private void initLoadingView() {
		loadingRL = (RelativeLayout) findViewById(R.id.loadingRL);
		viewLoadingTools = new ViewLoadingTools(this, loadingRL);
		viewLoadingTools.setOnReloadDataListener(this);
	}

	public void go(View view){
		String keyword = searchCET.getText().toString().trim();
		// The keyword is trimmed first, so input made only of spaces also stops here and sends
		// nothing.
		if(keyword.equals("")){
			ToastUtil.showShort(this, "关键字不能为空");
		}else{
			// Setting firstLoading makes queryTeacherList clear the previous results and show the
			// full loading view for this new search, which starts again from page 1.
			firstLoading = true;
			pageIndex = 1;
			queryMap.put("pageIndex", pageIndex + "");// 分页标记
			updateQueryKeys(sname,keyword);
			queryTeacherList();
			// The keyword is saved only after the request has started.
			updateSearchKeyToPref(keyword);
			// Moving focus to the button takes it away from the edit box.
			goBtn.requestFocus();
		}
	}

	private void updateSearchKeyToPref(String key) {
		if(key==null||key.equals("")){
		}else{
			// A new keyword is put at the front; a repeated one is left in its old place. For
			// example, "a,b" plus "c" gives "c,a,b", while "a,b" plus "b" stays "a,b".
			if(searchedKeyword==null){
				searchedKeyword = key;
			}else if(!Arrays.asList(searchedKeyword.split(",")).contains(key)){
				searchedKeyword = key+","+searchedKeyword;
			}
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("searchedKeyword", searchedKeyword);
			editor.commit();
		}
	}

	private void initQueryMap() {
		queryMap = new HashMap<String, String>();
		// city and zone stay null here when no city was chosen in onCreate.
		queryMap.put("city", city);
		queryMap.put("zone", zone);
		queryMap.put("sname", sname);
		queryMap.put("grade", grade);
		// Without a last known position, the request sends "0" for both lng and lat.
		if (lastLatLng != null) {
			queryMap.put("lng", lastLatLng.longitude + "");
			queryMap.put("lat", lastLatLng.latitude + "");
		} else {
			queryMap.put("lng", "0");
			queryMap.put("lat", "0");
		}
		queryMap.put("name", "");// 名称 模糊查询
		queryMap.put("parentSname", parentSname==null?"":parentSname);// 父科目
		queryMap.put("filter", "");// 筛选条件
		queryMap.put("order", "");// 排序条件
		queryMap.put("pageIndex", pageIndex + "");// 分页标记
		queryMap.put("pageSize", PAGESIZE + "");// 每页条数
	}
	
	private void updateQueryKeys(String _sname,String keyword){
		queryMap.put("sname", _sname==null?"":_sname);
		queryMap.put("name", keyword==null?"":keyword);
	}

	@Override
	public void onReload() {
		onRefresh();
	}

	@Override
	public void onRefresh() {
		// The keyword is read from the box as it is now, untrimmed, so it can differ from the last
		// search that went through go.
		updateQueryKeys(sname,searchCET.getText().toString());
		pageIndex = 1;
		queryMap.put("pageIndex", pageIndex + "");// 分页标记
		queryTeacherList();
	}

	@Override
	public void onMore() {
		updateQueryKeys(sname,searchCET.getText().toString());
		// For example, after page 1 has loaded, the first load-more asks for page 2 with the same
		// page size of 10.
		pageIndex++;
		queryMap.put("pageIndex", pageIndex + "");// 分页标记
		queryTeacherList();
	}

	private void queryTeacherList() {
		// Only the first query of a search hides the list and clears the old rows; refresh and
		// load-more keep them shown until the response arrives.
		if (firstLoading) {
			loadingRL.setVisibility(View.VISIBLE);
			teacherPDV.setVisibility(View.GONE);
			hisRL.setVisibility(View.GONE);
			if (list != null && list.size() > 0) {
				list.clear();
				if (adp != null) {
					adp.notifyDataSetChanged();
				}
			}
			viewLoadingTools.showLoadingDig(
					Constants.LoadingAnimationStyle.LOAD_TYPE_FIRST, "加载中...");
			firstLoading = false;
		}
		// Page 1 and later pages go to the same URL with the same queryMap; only the last
		// constructor argument differs (1 or 4).
		if (pageIndex == 1) {
			SubmitRequestThread mThread = new SubmitRequestThread(this,
					2, URL_QUERY_TEACHERS, TAG, mHandler, queryMap,
					1);
			mThread.start();
		} else {
			SubmitRequestThread mThread = new SubmitRequestThread(this,
					2, URL_QUERY_TEACHERS, TAG, mHandler, queryMap,
					4);
			mThread.start();
		}
	}

	private void initHandler() {
		mHandler = new UplusHandler(null, this) {

			@Override
			public void succ(Message msg) {
				// Every page-1 response rebuilds the list and the adapter, so a refresh replaces
				// rows instead of adding to them.
				list = new ArrayList<MiniClassBean2>();
	            try {
	            	JSONObject jo = JSONObject.parseObject(msg.obj.toString());
	            	// Courses come before teachers in the combined list; if parsing fails partway,
	            	// whatever was added before the error is still shown.
	            	if(jo.containsKey("courses")){
		            	List<MiniClassBean2> courses = JSONArray.parseArray(jo.getJSONArray("courses").toString(), MiniClassBean2.class);
		        		if (courses != null && courses.size() > 0) {
		            		list.addAll(courses);
		            	}
	            	}
	            	if(jo.containsKey("teachers")){
		            	List<MiniClassBean2> teachers = JSONArray.parseArray(jo.getJSONArray("teachers").toString(), MiniClassBean2.class);
		        		if (teachers != null && teachers.size() > 0) {
		            		list.addAll(teachers);
		            	}
	            	}
	            }catch(Exception e){
	            	e.printStackTrace();
	            }
	            
	            if (list != null && list.size() > 0) {
					viewLoadingTools.showLoadingDig(
							Constants.LoadingAnimationStyle.LOAD_TYPE_SUCC_FINISH, null);
					teacherPDV.setVisibility(View.VISIBLE);
					adp = new TeachListAdp(TeacherSearchActivity.this, list, true);
					listView.setAdapter(adp);
					teacherPDV.setOnPullDownListener(TeacherSearchActivity.this);
					teacherPDV.setShowHeader();
					teacherPDV.setShowFooter();
					teacherPDV.enableAutoFetchMore(true, 1);
					teacherPDV.notifyHeaderRefreshFinish();
					// The count covers courses and teachers together; for example, 7 rows is below
					// PAGESIZE 10, so the footer is removed because there is no further page to
					// fetch.
					if (listView.getAdapter().getCount() < PAGESIZE) {
						teacherPDV.removeFooter();
					} else {
						teacherPDV.setShowFooter();
					}
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							Intent intent = new Intent();
							LogUtil.i(TeacherSearchActivity.TAG, "position=" + position);
							MiniClassBean2 bean = (MiniClassBean2) listView
									.getItemAtPosition(position);
							// Type 0 rows open the teacher detail with tid; any other type opens
							// the class detail with cid.
							if(bean.getType()==0){
								intent.putExtra("tid", bean == null ? 0 : bean.getTid());
								intent.putExtra("sname", sname);
								intent.putExtra("grade", grade);
								intent.putExtra("avatarRec", bean == null ? "" : bean.getAvatar());
								intent.setClass(TeacherSearchActivity.this,
										TeacherDetailActivity.class);
							}else{
								intent.putExtra("cid", bean.getCid());
								intent.putExtra("sname", sname);
								intent.putExtra("grade", grade);
								intent.putExtra("avatarRec", bean == null ? "" : bean.getAvatar());
								intent.setClass(TeacherSearchActivity.this,
										MiniDetailActivity.class);
							}
							TeacherSearchActivity.this.startActivity(intent);
						}
					});
				} else {
					// Clearing the adapter keeps rows from an earlier search from showing next to
					// the no-record message.
					listView.setAdapter(null);
					viewLoadingTools.showLoadingDig(
							Constants.LoadingAnimationStyle.LOAD_TYPE_NO_REC, "亲，没找到老师");
					teacherPDV.setOnPullDownListener(TeacherSearchActivity.this);
					teacherPDV.setShowHeader();
					teacherPDV.setHideFooter();
					teacherPDV.notifyHeaderRefreshFinish();
				}
				// The logged path is the URL with API_URL removed, which is
				// "/teacher/list/byname".
				WriteLog2Queue wq = new WriteLog2Queue(TeacherSearchActivity.this,gapp.getUid(),URL_QUERY_TEACHERS.replace(Constants.API_URL, ""),msg.arg2,new Date().getTime()-msg.arg2);
				wq.write();
			}

			@Override
			public void succ_pn(Message msg) {
				String json = msg.obj == null ? "" : msg.obj.toString();
				List<MiniClassBean2> moreList = null;
				try {
	            	JSONObject jo = JSONObject.parseObject(json);
	            	// Later pages read only the "teachers" array; any "courses" array in those
	            	// responses is not read.
	            	if(jo.containsKey("teachers")){
	            		moreList = JSONArray.parseArray(jo.getJSONArray("teachers").toString(), MiniClassBean2.class);
	            	}
	            }catch(Exception e){
	            	e.printStackTrace();
	            }
				if (moreList != null && moreList.size() > 0) {
					// Needs adp from an earlier page-1 response that had rows, because this
					// appends to that adapter.
					adp.addItems(moreList);
					adp.notifyDataSetChanged();
					teacherPDV.notifyGetMoreSucc();
				} else {
					// An empty or unparseable page ends paging; pageIndex keeps its raised value.
					teacherPDV.notifyGetLastPageSucc();
				}
			}

			@Override
			public void otherBis(Message msg) {
				// The failure toast appears only when what equals 1; other values are ignored.
				if (msg.what == 1) {
					ToastUtil.showShort(TeacherSearchActivity.this, "查询失败");
				}
			}

			@Override
			public void relogin(Message msg) {
				gotoLogin();
			}

			@Override
			public void succ2(Message msg) {
			}

			@Override
			public void succ3(Message msg) {
			}

		};
	}
}
