/*
 * Shows a paged list of class and teacher entries from a server endpoint, narrowed by three
 * drop-down popups for distance, subject and extra filters. onCreate reads the chosen city, the
 * last known location and the intent extras, builds the popups and queryMap, then sends the first
 * request. Each popup's dismiss listener changes one shared field (order, sname or filter), sets
 * firstLoading and calls onRefresh. onRefresh copies those fields into queryMap, resets to page 1
 * and requests again, while onMore moves to the next page. The handler's succ rebuilds the adapter
 * from a response's "courses" array, and succ_pn appends the next page to the existing adapter.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.model.LatLng;
import com.talretec.uplus.adapter.MiniClassAdp;
import com.talretec.uplus.model.City;
import com.talretec.uplus.model.CitySpinnerBean;
import com.talretec.uplus.model.MiniClassBean2;
import com.talretec.uplus.model.Subject;
import com.talretec.uplus.model.UserBean;
import com.talretec.uplus.sqlite.DaoSQL;
import com.talretec.uplus.util.DensityUtil;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;
import com.talretec.uplus.view.PopQueryWin1;
import com.talretec.uplus.view.PopQueryWin2;
import com.talretec.uplus.view.PopQueryWin3;
import com.talretec.uplus.view.PullDownView;
import com.talretec.uplus.view.ViewLoadingTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MiniClassList extends BaseActivity implements PullDownView.OnPullDownListener,ViewLoadingTools.OnReloadDataListener {
    
    /**
     * The same endpoint serves the first page and later pages; its path, with Constants.API_URL
     * removed, is also written to the request log in succ.
     */
    private static final String URL_QUERY_TEACHERS = Constants.API_URL + "/teacher/course/list";
    
    /**
     * Rebuilt in succ each time a first page returns rows; succ_pn appends to whichever instance
     * is current.
     */
    private MiniClassAdp adp=null; 
    private UplusHandler mHandler=null; 
    
	/**
	 * Holds the rows of the last first-page response; queryMiniClassList empties it before a fresh
	 * load.
	 */
	private List<MiniClassBean2> list;
	
	/**
	 * Sent to the server as pageSize and compared with the adapter count to decide whether another
	 * page can exist.
	 */
	private final static int PAGESIZE=10;
    /**
     * One-based page number: onRefresh resets it to 1 and onMore increments it before the request.
     */
    private int pageIndex=1; 
    
    private PullDownView teacherPDV;
    private ListView listView;
    
    private RelativeLayout loadingRL;
    private ViewLoadingTools viewLoadingTools;
    
    
    //第一个筛选条件─距离
    private LinearLayout conditionLL1,conditionLL2,conditionLL3;
    private TextView conditionTV1,conditionTV2,conditionTV3,queryCountTV;
    private ImageView conditionIV1,conditionIV2,conditionIV3,conditionIV4;
    private Animation rotateUp, rotateDown;//箭头转动翻转动画
    private PopQueryWin1 win1=null;
    private PopQueryWin2 win4=null;
    private PopQueryWin3 win3=null;
    
    /**
     * city and zone both receive the chosen city's title in onCreate; sname and grade come from
     * the intent, and sname then changes through the subject popup.
     */
    private String city=null,zone=null,sname=null,grade=null;
    /**
     * 1 loads subjects from the local database in initWin4; 2 takes them from the childSubjects
     * JSON and forces sname to "全部".
     */
    private int bigType=1;
    private String childSubjects=null;
    /**
     * Captured once in onCreate, so a location fix obtained later is not seen here; null sends lng
     * and lat as "0" and blocks the "附近" distance choices.
     */
    private LatLng lastLatLng=null;
    
    /**
     * filter comes from win3 and order from win1 as "distance:<label>"; an empty string means no
     * constraint.
     */
    private String filter="",order="";
    /**
     * Request parameters, built once by initQueryMap and modified in place before every request.
     */
    private Map<String,String> queryMap=null; 
    
    private SharedPreferences sp=null;
    
    private List<CitySpinnerBean> priceList=null;
    
    //标识要重新发送查询请求，即第1页
    private boolean firstLoading=true;
    
    /**
     * Refreshed in onResume, so a login made on another screen is seen by sendQueryToServer once
     * the user comes back.
     */
    private int uid=0;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.art_class_list);
        // Must run before initWin4, which writes conditionTV2, and before setLis, which attaches
        // listeners to the views it looks up.
        findView();
        
        initActivityTitle("小班列表");
        // The loading view and the handler have to exist before queryMiniClassList runs at the end
        // of onCreate.
        initLoadingView();
        initHandler();
        
        lastLatLng=gapp.getLastLatLng();
        
        City cc=gapp.getChooseCity();
        if(cc!=null){
        	city=cc.getTitle();
        	zone=cc.getTitle();
        }
        
        // Must come before initWin4 and initQueryMap, which read bigType, grade, childSubjects,
        // sname and parentSname.
        getIntentParams();
        
        initWin1();
        initWin3();
        initWin4(bigType);
        
        setLis();
        
        //发送查询请求
        initQueryMap();
        // initQueryMap has to run first because updateQueryKeys writes into queryMap; an empty
        // sname removes the key here.
        updateQueryKeys(sname,filter,order);
        
        // firstLoading starts as true, so this first call shows the loading view.
        queryMiniClassList();
    }
    
    /**
     * For example, an intent with bigType 2 and sname "数学" still ends with sname "全部".
     */
    private void getIntentParams(){
	    bigType=getIntent().getIntExtra("bigType", 1);
	    sname=getIntent().getStringExtra("sname");
	    grade=getIntent().getStringExtra("grade");
	    if(bigType==2){
	    	sname="全部";
	    }
	    
	    childSubjects=getIntent().getStringExtra("childSubjects");
	    parentSname=getIntent().getStringExtra("parentSname");
	    LogUtil.i(TAG, "parentSname="+parentSname);
    }
    
    public void onResume(){ 
	    super.onResume();
	    // Read on every resume rather than once, so the distance checks use the current login
	    // state.
	    uid = gapp.getUid();
	}

    
    /**
     * HashMap accepts null values, so city, grade and the other keys may be stored as null.
     * Without a location, lng and lat are sent as "0".
     */
    private void initQueryMap(){
        queryMap=new HashMap<String,String>();
        queryMap.put("city", city);//city
        queryMap.put("zone", zone);
        queryMap.put("sname", sname);
        queryMap.put("grade", grade);
        queryMap.put("parentSname", parentSname);
        if(lastLatLng!=null){
        	queryMap.put("lng", lastLatLng.longitude+"");//lon
            queryMap.put("lat", lastLatLng.latitude+"");//lat
        }else{
        	queryMap.put("lng", "0");//lon
            queryMap.put("lat", "0");//lat
        }
        
        queryMap.put("filter", filter);
        queryMap.put("order", order);
        
        queryMap.put("pageIndex", pageIndex+"");
        queryMap.put("pageSize", PAGESIZE+"");
    }
    
    
    /**
     * For example, _sname "" removes the sname key so that no subject is sent; filter and order
     * are always overwritten, even with empty strings.
     */
    private void updateQueryKeys(String _sname,String _filters,String _orderbys){
    	if(_sname!=null&&!_sname.equals("")){
    		queryMap.put("sname", _sname);
    	}else{
    		queryMap.remove("sname");
    	}
    	
		queryMap.put("filter", _filters);
		queryMap.put("order", _orderbys);
    }
    
    
    /**
     * Builds the distance popup from three reference points, each with a code and a label.
     */
    private void initWin1() {
        //区域分配
        List<CitySpinnerBean> list = new ArrayList<CitySpinnerBean>();
        list.add(new CitySpinnerBean("01", "附近"));
        list.add(new CitySpinnerBean("02", "离家"));
        list.add(new CitySpinnerBean("03", "离校"));
        
        List<CitySpinnerBean> disData2=new ArrayList<CitySpinnerBean>();
        disData2.add(new CitySpinnerBean("","不限"));
        disData2.add(new CitySpinnerBean("2","2km"));
        disData2.add(new CitySpinnerBean("5","5km"));
        disData2.add(new CitySpinnerBean("10","10km"));
		win1 = new PopQueryWin1(this,
				list);

		win1.setOnDissmissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				LogUtil.i(TAG, "查询条件1 用户选择的条件为：order="
						+ win1.getDistanceQuerys());
				// The selection is applied only when the popup returns a non-empty label that
				// differs from the one already shown; the arrow and the text colour are reset on
				// every dismiss.
				if(!win1.getDistanceQuerys().equals("")&&
						!conditionTV1.getText().toString().equals(win1.getDistanceQuerys())){
					
					// Stripping "km" yields the keys matched in sendQueryToServer, e.g. a
					// selection "附近5km" gives order "distance:附近5". The order and the label are
					// kept only when the choice can be applied.
					String newOrder="distance:"+win1.getDistanceQuerys().replace("km", "");
					if(sendQueryToServer(newOrder)){
						order=newOrder;
						conditionTV1.setText(win1.getDistanceQuerys());
						firstLoading=true;
						onRefresh();
					}
				}
				
				if (rotateDown != null) {
					conditionIV1.startAnimation(rotateDown);
				}
				conditionTV1.setTextColor(getResources().getColor(R.color.black_33));
				
				LogUtil.i(TAG, "order="+order);
			}
		});
	}
    
    /**
     * Sends nothing itself: it returns whether an order can be applied now, showing a toast and
     * possibly opening a login, map or school screen when a prerequisite is missing. Example:
     * "distance:离家5" with uid 0 shows a toast, calls gotoLogin and returns false. Empty orders and
     * the "不限" choices always return true.
     */
    private boolean sendQueryToServer(String _order){
    	boolean ok=true;
    	LogUtil.i(TAG, "_order="+_order);
    	if(_order==null||_order.equals("")){
    		
    	}else if(_order.contains("附近不限")||_order.contains("离家不限")||_order.contains("离校不限")){
    		
    	}else if(_order.contains("附近2")||
    			_order.contains("附近5")||_order.contains("附近10")){
    		// A "附近" radius needs the location captured at creation.
    		if(lastLatLng==null){
    			//提示发送失败，定位失败
    			ToastUtil.showShort(this, "定位失败，请使用其他查询条件");
    			ok=false;
    		}
    	}else if(_order.contains("离家2")||
    			_order.contains("离家5")||_order.contains("离家10")){
    		// A "离家" radius needs a logged-in user with a stored home position.
    		if(uid==0){
    			ToastUtil.showShort(this, "请先登录，获取您的家庭位置");
    			gotoLogin();
    			ok=false;
    		}else{
    			UserBean user=gapp.getUser_2();
    			
    			// A family latitude that is null, empty or "0" counts as unset, so the user is
    			// sent to MapActivity to choose it.
    			if(user==null||user.getFamilyLat()==null||
    					user.getFamilyLat().equals("")||user.getFamilyLat().equals("0")){
    				try{
        				ToastUtil.showShort(this, "请选择您的家庭位置");
        				Intent intent=new Intent();
        				intent.putExtra("from", "MiniClassList");
        				intent.setClass(this, MapActivity.class);
        		        startActivity(intent);
    				}catch(Exception e){
    					ToastUtil.showShort(this, "无法定位您的家庭位置，请稍后再试");
        			}
    				ok=false;
    			}
    		}
    	}else if(_order.contains("离校2")||
    			_order.contains("离校5")||_order.contains("离校10")){
    		// A "离校" radius needs a logged-in user whose school is filled in; otherwise
    		// SchoolActivity is opened.
    		if(uid==0){
    			ToastUtil.showShort(this, "请先登录，填写您的学校");
    			gotoLogin();
    			ok=false;
    		}else{
    			UserBean user=gapp.getUser_2();
    			
    			if(user==null||user.getUserSchool()==null||
    					user.getUserSchool().equals("")){
    				ToastUtil.showShort(this, "请选择您就读的学校");
    				Intent intent=new Intent();
    		        intent.setClass(this, SchoolActivity.class);
    		        startActivity(intent);
    				ok=false;
    			}
    		}
    	}
    	return ok;
    }
    
    /**
     * Builds the extra-filter popup; on dismiss it updates the count badge and, when the query
     * string changed, reloads from page 1.
     */
    private void initWin3() {
		win3 = new PopQueryWin3(this);

		win3.setOnDissmissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				int queryConditonCount = win3.getQueryCount();
				// The badge shows the number of chosen conditions and is hidden when that number
				// is zero.
				if (queryConditonCount > 0) {
					queryCountTV.setText(queryConditonCount+"");
					queryCountTV.setVisibility(View.VISIBLE);
				} else {
					queryCountTV.setVisibility(View.GONE);
				}
				
				// filter is stored before the check, so a new filter stays recorded even when the
				// current order blocks the refresh.
				if(!filter.equals(win3.getQueryString())){
					filter=win3.getQueryString();
					firstLoading=true;
					if(sendQueryToServer(order))
						onRefresh();
				}
				if (rotateDown != null) {
					conditionIV3.startAnimation(rotateDown);
				}
				
				LogUtil.i(TAG, "选择后的过滤条件 filter="+filter);
				conditionTV3.setTextColor(getResources().getColor(R.color.black_33));
			}
		});
	}
    
	private String parentSname="";

	/**
	 * Builds the subject popup. For bigType 1, subjects come from the local database by province
	 * and grade, with province "浙江" used when no city is chosen. For any other bigType they come
	 * from the childSubjects JSON, and "全部" is always put first.
	 */
	private void initWin4(int _bigType) {
    	conditionTV2.setText(sname);
    	List<CitySpinnerBean> subjects=new ArrayList<CitySpinnerBean>();
    	
    	List<Subject> sqlDataList=null;
    	if(_bigType==1){
    		// The database is opened only for this lookup and closed right after it.
    		DaoSQL daoSQL = new DaoSQL(this, "config.db", 2);
    		sqlDataList = daoSQL.getSubjectsByProvGrade(
    				gapp.getChooseCity()==null?"浙江":gapp.getChooseCity().getProvince(),grade);
        	daoSQL.closeDataBase();
        	
        	
        	
        	if(sqlDataList!=null&&sqlDataList.size()>0){
        		for(Subject sb:sqlDataList){
        			subjects.add(new CitySpinnerBean("", sb.getSname()));
        		}
        		LogUtil.i(TAG, "load subjects from sqlite succ");
        	}
        	
        	// When the database yields no subjects, a fixed list of eleven subjects is used
        	// instead.
        	if(subjects.size()==0){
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
    		if(childSubjects==null||childSubjects.equals("")){
    			
    		}else{
    			// A null or empty childSubjects leaves sqlDataList null, so the list ends up
    			// holding only "全部".
    			sqlDataList=JSONArray.parseArray(childSubjects, Subject.class);
    		}
    		
    		if(sqlDataList!=null&&sqlDataList.size()>0){
        		for(Subject sb:sqlDataList){
        			subjects.add(new CitySpinnerBean("", sb.getSname()));
        		}
        		LogUtil.i(TAG, "load subjects from sqlite succ");
        	}
    		
    		subjects.add(0,new CitySpinnerBean("", "全部"));
    	}
    	
		win4 = new PopQueryWin2(this,
				subjects);

		win4.setOnDissmissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				LogUtil.i(TAG, "query1="+win4.getPriceQuerys());
				// The new subject and its label are applied before the order check, so they stay
				// even if the refresh is blocked.
				if(!win4.getPriceQuerys().equals("")&&
						!win4.getPriceQuerys().equals(sname)){
					
					sname=win4.getPriceQuerys();
					
					conditionTV2.setText(sname);
					firstLoading=true;
					if(sendQueryToServer(order))
						onRefresh();
				}
				
				if (rotateDown != null) {
					conditionIV2.startAnimation(rotateDown);
				}
				conditionTV2.setTextColor(getResources().getColor(R.color.black_33));
				LogUtil.i(TAG, "order="+order);
			}
		});
	}
    
	/**
	 * Each header opens its popup below itself, starts the arrow animation and turns its label red
	 * while the popup is showing.
	 */
	private void setLis(){
    	conditionLL1.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				win1.showAsDropDown(v);
				if (rotateUp != null) {
					conditionIV1.startAnimation(rotateUp);
				}
				// isShowing is read right after showAsDropDown to choose the label colour.
				if(win1.isShowing()){
					conditionTV1.setTextColor(getResources().getColor(R.color.red));
				}else{
					conditionTV1.setTextColor(getResources().getColor(R.color.black_33));
				}
				
			}
		});
		
    	conditionLL2.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				win4.showAsDropDown(v);
				if (rotateUp != null) {
					conditionIV2.startAnimation(rotateUp);
				}
				if(win4.isShowing()){
					conditionTV2.setTextColor(getResources().getColor(R.color.red));
				}else{
					conditionTV2.setTextColor(getResources().getColor(R.color.black_33));
				}
			}
		});
		
    	conditionLL3.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				win3.showAsDropDown(v);
				if (rotateUp != null) {
					conditionIV3.startAnimation(rotateUp);
				}
				if(win3.isShowing()){
					conditionTV3.setTextColor(getResources().getColor(R.color.red));
				}else{
					conditionTV3.setTextColor(getResources().getColor(R.color.black_33));
				}
			}
		});
    }
    
    /**
     * The anonymous handler gets server responses: succ for the first page, succ_pn for more rows,
     * otherBis for failures and relogin when a new login is needed.
     */
    private void initHandler(){
    	 mHandler=new UplusHandler(null,this){

             @Override
             public void succ(Message msg) {
                 try{
                     // Parse errors are caught and printed, so a bad response leaves list as it
                     // was.
                     JSONObject jo=JSONObject.parseObject(msg.obj.toString());
                     if(jo.containsKey("courses")){
                     	list=JSONArray.parseArray(jo.getJSONArray("courses").toString(), MiniClassBean2.class);
                     }
                 }catch(Exception e){
                     e.printStackTrace();
                 }
                 
                 if(list!=null&&list.size()>0){
                	 Log.i(TAG, "listsize:"+list.size());
                 	adp=new MiniClassAdp(MiniClassList.this, list,grade,sname);
                 	listView.setAdapter(adp);
                 	teacherPDV.setOnPullDownListener(MiniClassList.this);
                 	teacherPDV.setShowHeader();
                 	teacherPDV.setShowFooter();
                 	// Rows are present: pull-down listening, header, footer and auto fetch are
                 	// enabled each time.
                 	teacherPDV.enableAutoFetchMore(true, 1);
                 
                 	teacherPDV.notifyHeaderRefreshFinish();
                 	teacherPDV.notifyGetMoreSucc();
                 
                 	// For example, 7 rows is fewer than 10, so there is no further page and the
                 	// footer is removed.
                 	if(listView.getAdapter().getCount()<PAGESIZE){
                 		teacherPDV.removeFooter();
                 	}else{
                 		teacherPDV.setShowFooter();
                 	}
                     
                     // While the loading overlay is up, the list stays hidden for 150 ms per row
                     // (10 rows give 1500 ms) and is then shown as the overlay finishes.
                     teacherPDV.setVisibility(View.GONE);
                 
                     listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
    
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                        		int position, long id) {
                            Intent intent=new Intent();
                            
                            LogUtil.i(TAG, "position="+position);
                            MiniClassBean2 bean =(MiniClassBean2)listView.getItemAtPosition(position);
                            // Type 0 opens the teacher detail with tid; any other type opens the
                            // class detail with cid. Both pass the current sname and grade.
                            if(bean.getType()==0){
                            	intent.putExtra("tid", bean==null?0:bean.getTid());
                            	intent.putExtra("sname", sname);
                            	intent.putExtra("grade", grade);
                            	intent.setClass(MiniClassList.this, TeacherDetailActivity.class);
                        	}else{
                        		intent.putExtra("cid", bean.getCid());
                        		intent.putExtra("sname", sname);
                            	intent.putExtra("grade", grade);
                        		intent.setClass(MiniClassList.this, MiniDetailActivity.class);
                        	}
                            
                            startActivity(intent);
                        }
                     });
                 
                     if(loadingRL.getVisibility()==View.VISIBLE){
                    	 postDelayed(new Runnable(){
 							@Override
 							public void run() {
 								viewLoadingTools.showLoadingDig(Constants.LoadingAnimationStyle.LOAD_TYPE_SUCC_FINISH,null);
 								teacherPDV.setVisibility(View.VISIBLE);
 							}
                    	 },150*list.size());
                     }else{
                    	 teacherPDV.setVisibility(View.VISIBLE);
                     }
                 }else{
                	 // No rows: the adapter is cleared, the no-record view is shown and the footer
                	 // is hidden so no further page is fetched.
                	 listView.setAdapter(null);
                	 
                     viewLoadingTools.showLoadingDig(Constants.LoadingAnimationStyle.LOAD_TYPE_NO_REC,
							"亲，没找到老师");
                     
                     teacherPDV.setOnPullDownListener(MiniClassList.this);
                 	teacherPDV.setShowHeader();
                 	teacherPDV.setHideFooter();
                 
                 	teacherPDV.notifyHeaderRefreshFinish();
                 }
                 // Logs the request path with msg.arg2 and the current time minus msg.arg2.
                 new WriteLog2Queue(MiniClassList.this, gapp.getUid(),
     					URL_QUERY_TEACHERS.replace(Constants.API_URL, ""), msg.arg2, new Date().getTime()
     							- msg.arg2).write();
             }

			@Override
			public void succ2(Message msg) {
			}

			@Override
			public void succ3(Message msg) {
			}

			@Override
			public void succ_pn(Message msg) {
				// A null body becomes an empty string; any parse exception is caught, which leaves
				// moreList null.
				String json=msg.obj==null?"":msg.obj.toString();
				
				List<MiniClassBean2> moreList=null;
				try{
                    JSONObject jo=JSONObject.parseObject(json);
                    
                    if(jo.containsKey("courses")){
                    	moreList=JSONArray.parseArray(jo.getJSONArray("courses").toString(), MiniClassBean2.class);
                    }
                    
                }catch(Exception e){
                    e.printStackTrace();
                    
                }
				
				// An empty or failed page is reported as the last page; pageIndex keeps the value
				// onMore already gave it.
				if(moreList!=null&&moreList.size()>0){
					adp.addItems(moreList);
					adp.notifyDataSetChanged();
					teacherPDV.notifyGetMoreSucc();
				}else{
					teacherPDV.notifyGetLastPageSucc();
				}
			}

			@Override
			public void otherBis(Message msg) {
				// Only what == 1 shows the failure toast; other codes are ignored.
				if (msg.what == 1) {// 查询失败
					ToastUtil.showShort(MiniClassList.this, "查询失败");
				}
			}

			@Override
			public void relogin(Message msg) {
				gotoLogin();
			}

         };
    }

    
    /**
     * Takes the ListView from the PullDownView, gives it a transparent 4 dp divider, and loads the
     * arrow animations that the popups use.
     */
    private void findView(){
    	teacherPDV = (PullDownView) findViewById(R.id.teacherPDV);
        listView=teacherPDV.getListView();
        listView.setSelector(R.drawable.bg_listview_item_style);
        listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
		listView.setDividerHeight(DensityUtil.dip2px(this, 4));
		
        conditionLL1 = (LinearLayout) findViewById(R.id.conditionLL1);
        conditionLL2 = (LinearLayout) findViewById(R.id.conditionLL2);
        conditionLL3 = (LinearLayout) findViewById(R.id.conditionLL3);
        
        conditionTV1 = (TextView) findViewById(R.id.conditionTV1);
        conditionTV2 = (TextView) findViewById(R.id.conditionTV2);
        conditionTV3 = (TextView) findViewById(R.id.conditionTV3);
        queryCountTV = (TextView) findViewById(R.id.queryCountTV);
        
        conditionIV1 = (ImageView) findViewById(R.id.conditionIV1);
        conditionIV2 = (ImageView) findViewById(R.id.conditionIV2);
        conditionIV3 = (ImageView) findViewById(R.id.conditionIV3);
        conditionIV4 = (ImageView) findViewById(R.id.conditionIV4);
        
        rotateUp = AnimationUtils.loadAnimation(this,
				R.anim.teacher_list_arrow_rotate_up);
		rotateDown = AnimationUtils.loadAnimation(this,
				R.anim.teacher_list_arrow_rotate_down);
    }

    /**
     * The loading overlay's reload action calls onReload, which refreshes from page 1.
     */
    private void initLoadingView(){
        loadingRL=(RelativeLayout)findViewById(R.id.loadingRL);
        viewLoadingTools=new ViewLoadingTools(this,loadingRL);
        viewLoadingTools.setLoadingAnimationStyle(1);
        viewLoadingTools.setOnReloadDataListener(this);
    }
    
    /**
     * Sends queryMap as it is, so callers must set pageIndex and the filter keys first. The
     * request's last constructor argument is 1 for the first page and 4 for later pages.
     */
    private void queryMiniClassList(){
    	if(firstLoading){
    		// Empties the old rows and notifies the adapter, so stale results vanish while the new
    		// first page loads.
    		if(list!=null&&list.size()>0){
        		list.clear();
        		if(adp!=null){
        			adp.notifyDataSetChanged();
        		}
        	}
    		
    		viewLoadingTools.showLoadingDig(Constants.LoadingAnimationStyle.LOAD_TYPE_FIRST,"加载中...");
        	firstLoading=false;
    	}
    	
    	if(pageIndex==1){
	    	SubmitRequestThread mThread = new SubmitRequestThread(this,
	 				2, URL_QUERY_TEACHERS, TAG, mHandler, queryMap, 1);
	 		mThread.start();
    	}else{
    		SubmitRequestThread mThread = new SubmitRequestThread(this,
	 				2, URL_QUERY_TEACHERS, TAG, mHandler, queryMap, 4);
	 		mThread.start();
    	}
    }
    
    @Override
	public void onRefresh() {
    	updateQueryKeys(sname,filter,order);
    	pageIndex=1;
    	queryMap.put("pageIndex", pageIndex+"");
		queryMiniClassList();
	}

	@Override
	public void onMore() {
		updateQueryKeys(sname,filter,order);
		pageIndex++;
		queryMap.put("pageIndex", pageIndex+"");
		queryMiniClassList();
	}

	/**
	 * Passes the current grade, subject, bigType, child subjects and parent subject on to
	 * TeacherSearchActivity.
	 */
	public void gotoSearch(View view){
		Intent intent=new Intent();
		
		intent.putExtra("grade", grade);
        intent.putExtra("sname", sname);
        intent.putExtra("bigType", bigType);
        intent.putExtra("childSubjects", childSubjects);
        intent.putExtra("parentSname", parentSname);
        
        intent.setClass(this, TeacherSearchActivity.class);
        startActivity(intent);
        
	}

	@Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
    	super.onActivityResult(requestCode, resultCode, data); 
    	
         if(resultCode == RESULT_OK && requestCode == 0){
        	 queryMiniClassList();
         }
         
    }

	@Override
	public void onReload() {
		onRefresh();
	}
}
