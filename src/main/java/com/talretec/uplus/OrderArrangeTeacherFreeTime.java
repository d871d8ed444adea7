/*
 * Lets a user choose a teacher's free lesson slots, a lesson place and a lesson count, then
 * submits an order and opens OrderAdd with the result. onCreate reads the teacher and student
 * extras and fills the teacher id into the free-time URL. Every onResume fetches the free time
 * again. The handler's succ parses the "free" JSON object, tags the time cells with
 * TeachTime_DayBean objects, sets the defaults and attaches the listeners. Selection state lives
 * in view tags: a Boolean on the place and type headers, and the bean's check status on each time
 * cell. The confirm button reads those tags to build the request, and succ2 forwards the server
 * reply to OrderAdd and finishes this screen.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.model.TeachTimeBean;
import com.talretec.uplus.model.TeachTime_DayBean;
import com.talretec.uplus.util.Json2BeanUtil;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

/**
 * 报名选课班老师空闲时间选择
 */
public class OrderArrangeTeacherFreeTime extends BaseActivity {
	
	/** 地址列表 **/
	private TextView addrTV1, addrTV2;
	
	/** 不同的上课方式时间列表 */
	private TextView studyTypeTV1, studyTypeTV2, studyTypeTV3, 
		morningType2TV, afternoonType2TV, nightType2TV,
		morningType3TV, afternoonType3TV, nightType3TV;
	
	/**
	 * The two place views, in the order addrTV1 then addrTV2. setListener attaches the place click
	 * handler by looping over this array.
	 */
	private TextView[] addrTVs = null ;
	/**
	 * The three lesson-type headers. Each carries a Boolean tag that marks the selected type, and
	 * getTeachTimeIds reads these tags to decide which grid to collect.
	 */
	private TextView[] stdTypeTVs = null ;
	
	/**
	 * The weekly grid for type 1 has seven cells per row, one per entry of that type's time list.
	 * Each cell's tag holds the TeachTime_DayBean it shows.
	 */
	private TextView[] morningTVs = null ;
	private TextView[] afternoonTVs = null ;
	private TextView[] nightTVs = null ;
	
	/** 确定按钮 **/
	private Button sureBtn = null ;
	
	/**
	 * The lesson-count box is read by the plus, minus and confirm handlers. An empty box counts as
	 * 0 in all three.
	 */
	private EditText buyCountET  ;
	
	private Button addBtn,reduceBtn ;
	
	/**
	 * One time grid per lesson type. After a type header is clicked, only that type's grid is
	 * visible.
	 */
	private LinearLayout timeLL1, timeLL2, timeLL3 ;
	
	/**
	 * Receives the results of both request threads: free-time loading in succ and order submission
	 * in succ2.
	 */
	UplusHandler mHandler = null ;

	/**=== url variable=== **/
	private String URL_SUMIT_REG_INFO = Constants.API_URL + "/order/course" ;

	/** 批量购买的课时数 **/
	private int maxLesson = 40 ;
	/**
	 * The defaults 2, 20 and 40 hold only until a reply with "free" arrives. getBuyLessonLimit
	 * with indexes 0, 1 and 2 then replaces minLesson, showBuyCount and maxLesson.
	 */
	private int minLesson = 2 ;
	private int showBuyCount = 20 ;
	/** 调用序约类型班，默认将表中所有课时，如果不为null，则默认下拉框中使用 **/
	private String buyLessonNumberItems = null ;
	
	private String teacherName = null;
	private String teacherLogo = null;
	private String sname = null;
	private String grade = null;
	
	/**
	 * Raw reply text of the free-time request. It is set to "" when the message carries no object.
	 */
	private String teachTimeJsonRet = null ;
	
	/** 第三个页面传递过来的老师信息和预约信息 **/
	private int tid = 0 ;
	/** 上课时间数据集 */
	private Map<String, Boolean> addrsMap = null ;
	/**
	 * setTeachTypeVisible and the default selection treat entries 0, 1 and 2 as types 1, 2 and 3
	 * by position. initTimeGridDatas instead dispatches on each entry's getTeachType.
	 */
	private List<TeachTimeBean> teachTimeList = null ;
	
	private TextView closeTV = null ;
	
	/**
	 * The $tid placeholder is replaced in onCreate. Without extras it stays unreplaced, but tid
	 * then stays 0 and onResume never sends the request.
	 */
	private String URL_GET_TEACHER_FREE_TIME = Constants.API_URL + "/teacher/free/$tid";
	
	/**
	 * Created on the first query and reused afterwards. sname and grade are overwritten on each
	 * call.
	 */
	private Map<String, String> queryMap = null ;
	
	/**
	 * Set by relogin so that the next onResume clears the cell colours left from before the login.
	 */
	private boolean isBackFromLogin = false ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// findView must run before any handler callback, because succ and the listeners use the
		// views it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_search_pop_win4);
		findView();
		initHandler();
		
		Intent i = getIntent();
		// Without extras, tid stays 0, so no free-time request is made and the screen keeps its
		// layout defaults.
		if (i.getExtras() != null) {
			tid = i.getExtras().getInt("tid");
			sname = i.getExtras().getString("sname");
			grade = i.getExtras().getString("grade");
			teacherName = i.getExtras().getString("teacherName");
			teacherLogo = i.getExtras().getString("teacherLogo");
			// For example, a tid of 15 turns ".../teacher/free/$tid" into ".../teacher/free/15".
			URL_GET_TEACHER_FREE_TIME = URL_GET_TEACHER_FREE_TIME.replace("$tid", tid+"");
		}
	}

	@Override
	public void onResume() {
		// Each resume reloads the free time, so returning from another screen rebuilds the grid
		// from a fresh reply.
		super.onResume() ;
		
		//从登录页面返回时清除所有单元格的选中颜色
		if (isBackFromLogin) {
			// Resets every cell to the unchecked look before the reload re-tags the cells with new
			// beans.
			initGrideTVsTextColor() ;
		}
		
		//加载老师的空闲时间
		if (tid > 0) {
			// Only a positive tid triggers a load. That happens on the first resume and again on
			// every later one.
			queryTeachTimeList() ;
		}
		
	}
	
	private void initHandler()
	{
		// The handler is built with the shared progress dialog dig, which both request threads
		// also show.
		mHandler = new UplusHandler(this, dig){
			@Override
			public void succ(Message msg) {
				// A null object becomes "". Nothing is then parsed, but the request is still
				// logged.
				teachTimeJsonRet = (msg.obj == null) ? "" : msg.obj.toString() ;
				
				LogUtil.i(TAG, " teacher free time json:" + teachTimeJsonRet);
				if (teachTimeJsonRet != null && !teachTimeJsonRet.equals("")) {
					JSONObject jo = JSONObject.parseObject(teachTimeJsonRet);
					// Without a "free" key, the views keep their previous state, and the counter
					// and confirm listeners are not attached by this reply.
					if(jo.containsKey("free")) {
						addrsMap =  Json2BeanUtil.getSupportAddrs(jo.getJSONObject("free").toString());
						teachTimeList = Json2BeanUtil.getTeachTimeList(jo.getJSONObject("free").toString());
						// The three limits come from the same object: index 0 is the minimum,
						// index 1 is the count shown first, and index 2 is the maximum.
						minLesson =  Json2BeanUtil.getBuyLessonLimit(jo.getJSONObject("free").toString(), 0);
						showBuyCount = Json2BeanUtil.getBuyLessonLimit(jo.getJSONObject("free").toString(), 1);
						maxLesson = Json2BeanUtil.getBuyLessonLimit(jo.getJSONObject("free").toString(), 2);
						// Optional. It is kept as raw text and handed unchanged to OrderAdd as
						// buyLessonNumberItems.
						if (jo.getJSONObject("free").containsKey("lessonsArray")) {
							buyLessonNumberItems = jo.getJSONObject("free").getString("lessonsArray");
						}
						if (addrsMap != null) {
							initAddr(addrsMap);
						}
						// When the list is empty or null, no cells are tagged and no default type
						// is chosen. setAddDelBtn and setListener below still run.
						if (teachTimeList != null && teachTimeList.size() > 0) {
							/** 控制每种上课方式的可选择性 **/
							setTeachTypeVisible(teachTimeList) ;
							// A reload tags the cells with unchecked beans, so their colours start
							// unchecked too.
							initGrideTVsTextColor() ;
							// Must run before setListener, which attaches time-cell click handlers
							// only to cells whose tag is already a free bean.
							initTimeGridDatas(teachTimeList);
							
							/** 选中第一个可选项 **/
							if (teachTimeList.size() == 1) {
								// Missing beans are passed as null, and initPopwinDefaultStatus
								// counts a null bean as a type not shown. For example, a list of
								// two beans leaves type 3 out.
								initPopwinDefaultStatus(teachTimeList.get(0), null, null)  ;
							} else if (teachTimeList.size() == 2) {
								initPopwinDefaultStatus(teachTimeList.get(0), teachTimeList.get(1), null);
							} else {
								initPopwinDefaultStatus(teachTimeList.get(0), teachTimeList.get(1), teachTimeList.get(2));
							}
						}
						// Called on every load that has "free". Each call replaces the plus and
						// minus handlers with equivalent ones.
						setAddDelBtn();
						// Re-attaching after each reload binds the handlers to the freshly tagged
						// cells.
						setListener();
					}
				}
				
				//日志处理
				new WriteLog2Queue(OrderArrangeTeacherFreeTime.this, gapp.getUid(), URL_GET_TEACHER_FREE_TIME.replace(Constants.API_URL, ""), msg.arg2, (new Date().getTime()-msg.arg2)).write();
			}
			
			@Override
			public void succ2(Message msg) {
				// A reply without an object leaves the user on this screen. Only the log entry
				// below is written.
				if (msg.obj != null) {
					//进入到OrderAdd,带上参数，然后进行其他类型批量报名逻辑处理
					Intent i = new Intent();
					i.putExtra("jsonRet", msg.obj.toString());
					i.putExtra("teacherName", teacherName);
					i.putExtra("teacherLogo", teacherLogo);
					i.putExtra("sname", sname);
					i.putExtra("grade", grade);
					
					// showBuyCount here is the value the confirm handler just read from the box
					// and validated against the limits.
					i.putExtra("buyCount", showBuyCount);
					i.putExtra("maxBuyCount", maxLesson); //课时上限
					i.putExtra("minBuyCount", minLesson); //课时下限
					i.putExtra("buyLessonNumberItems", buyLessonNumberItems);
					
					i.setClass(OrderArrangeTeacherFreeTime.this, OrderAdd.class);
					startActivity(i);
					// Finishing removes this screen, so going back from OrderAdd does not return
					// to it.
					OrderArrangeTeacherFreeTime.this.finish();
				}
				
				//日志处理
				new WriteLog2Queue(OrderArrangeTeacherFreeTime.this, gapp.getUid(), URL_SUMIT_REG_INFO.replace(Constants.API_URL, ""), msg.arg2, (new Date().getTime()-msg.arg2)).write();
			}
			
			@Override
			public void succ3(Message msg) {
			}
			
			@Override
			public void succ_pn(Message msg) {
			}
			
			@Override
			public void relogin(Message msg) {
				// The flag makes the next onResume clear the checked colours before the reload.
				isBackFromLogin = true ;
				gotoLogin();
			}
			
			@Override
			public void otherBis(Message msg) {
			}
		};
	}
	
	/**
	 * Looks up every view once and builds the arrays that the grid, type and place code index
	 * into.
	 */
	private void findView() {
		closeTV = (TextView) findViewById(R.id.closeTV);
		
		addrTV1 = (TextView) findViewById(R.id.addrTV1);
		addrTV2 = (TextView) findViewById(R.id.addrTV2);
		
		studyTypeTV1 = (TextView) findViewById(R.id.studyTypeTV1);
		studyTypeTV2 = (TextView) findViewById(R.id.studyTypeTV2);
		studyTypeTV3 = (TextView) findViewById(R.id.studyTypeTV3);
		
		timeLL1 = (LinearLayout) findViewById(R.id.timeLL1);
		timeLL2 = (LinearLayout) findViewById(R.id.timeLL2);
		timeLL3 = (LinearLayout) findViewById(R.id.timeLL3);
		
		morningType2TV = (TextView) findViewById(R.id.morningType2TV);
		afternoonType2TV = (TextView) findViewById(R.id.afternoonType2TV);
		nightType2TV = (TextView) findViewById(R.id.nightType2TV);
		
		morningType3TV = (TextView) findViewById(R.id.morningType3TV);
		afternoonType3TV = (TextView) findViewById(R.id.afternoonType3TV);
		nightType3TV = (TextView) findViewById(R.id.nightType3TV);
		
		sureBtn = (Button) findViewById(R.id.sureBtn);
		
		morningTVs = new TextView[7] ;
		afternoonTVs = new TextView[7] ;
		nightTVs = new TextView[7] ;
		
		// Cell i of each row is found as the row's first id plus i. For example, i = 3 looks up
		// R.id.morningTV1 + 3. The seven ids of each row must therefore be consecutive in R.
		int morningR = R.id.morningTV1 ;
		int afternoonR = R.id.afternoonTV1 ;
		int nightR = R.id.nightTV1 ;
		for (int i = 0; i < 7; i++) {
			morningTVs[i] = (TextView) findViewById(morningR + i);
			afternoonTVs[i] = (TextView) findViewById(afternoonR + i);
			nightTVs[i] = (TextView) findViewById(nightR + i);
		}
		
		/** 地点处理 */
		addrTVs = new TextView[2] ; 
		addrTVs[0] = addrTV1 ;
		addrTVs[1] = addrTV2 ;
		
		/** 上课类型处理 */
		stdTypeTVs = new TextView[3] ; 
		stdTypeTVs[0] = studyTypeTV1 ;
		stdTypeTVs[1] = studyTypeTV2 ;
		stdTypeTVs[2] = studyTypeTV3 ;
		
		/** ======================批量购买课时数量区域======================== **/
		buyCountET = (EditText) findViewById(R.id.buyCountET) ;
		addBtn = (Button) findViewById(R.id.addBtn) ;
		reduceBtn = (Button) findViewById(R.id.reduceBtn) ;
	}
	
	/**
	 * Both handlers change showBuyCount only when a step of 2 stays inside the limits. A clamped
	 * value goes only into the box, and the confirm handler reads the box again anyway.
	 */
	private void setAddDelBtn() {
		addBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count moves in steps of 2. Past the maximum it is clamped: with a maximum of
				// 40 and 39 in the box, 41 exceeds the limit and the box shows 40. An empty box
				// counts as 0.
				int count = buyCountET.length() == 0 ? 0 : Integer.valueOf(buyCountET.getText().toString());
				if (count + 2 <= maxLesson) {
					showBuyCount = count;
					showBuyCount = showBuyCount + 2;
					buyCountET.setText(showBuyCount + "");
				} else {
					ToastUtil.showLong(OrderArrangeTeacherFreeTime.this, "已经是最大购买数量");
					buyCountET.setText(maxLesson + "");
				}
			}
		}) ;
		
		reduceBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Going below the minimum sets the box to minLesson. For example, with a minimum
				// of 2 and 3 in the box, 1 is too low and the box shows 2. An empty box counts as 0.
				int count = buyCountET.length() == 0 ? 0 : Integer.valueOf(buyCountET.getText().toString());
				if (count - 2 >= minLesson) {
					showBuyCount = count;
					showBuyCount = showBuyCount - 2;
					buyCountET.setText(showBuyCount + "");
				} else {
					ToastUtil.showShort(OrderArrangeTeacherFreeTime.this, "不能低于最小购买课时" + minLesson);
					buyCountET.setText(minLesson + "");
				}
			}
		}) ;
	}
	
	/**
	 * 根据空闲时间的数据集来初始化界面值
	 * 
	 * @param _teachTimeList
	 */
	private void initTimeGridDatas(List<TeachTimeBean> _teachTimeList) {
		// Each bean fills the grid chosen by its getTeachType: type 1 fills the seven-day grid,
		// type 2 fills the type 2 row, and any other value fills the type 3 row.
		if (_teachTimeList != null && _teachTimeList.size() != 0) {
			List<Map<Integer, TeachTime_DayBean>> list ;
			for (TeachTimeBean tt : _teachTimeList) {
				if (tt.getTeachType() == 1) {
					if (tt.isSupport()) {
						list = tt.getTimeList() ;
						if (list != null && list.size() > 0) {
							// List entry i fills column i of the three row arrays. Each entry's
							// map uses key 1 for morning, 2 for afternoon and 3 for night.
							for (int i = 0; i < list.size(); i++) {
								Map<Integer, TeachTime_DayBean> map = list.get(i);
								
								// The bean goes into the tag so that the click handler and
								// getTeachTimeIds can read and flip its check status later.
								morningTVs[i].setTag(map.get(1));
								// A free slot gets the normal cell background. A busy slot gets
								// grey text on white, and setListener attaches no click handler to
								// it.
								if (map.get(1).isFree()) {
									//可以预约
									morningTVs[i].setBackgroundResource(R.drawable.bg_freetime_normal);
								} else {
									//教师在该时间不可用
									morningTVs[i].setTextColor(getResources().getColor(R.color.freetime_unuse_gray_color));
									morningTVs[i].setBackgroundColor(Color.WHITE);
								}
								
								afternoonTVs[i].setTag(map.get(2));
								if (map.get(2).isFree()) {
									//可以预约
									afternoonTVs[i].setBackgroundResource(R.drawable.bg_freetime_normal);
								} else {
									//教师在该时间不可用
									afternoonTVs[i].setTextColor(getResources().getColor(R.color.freetime_unuse_gray_color));
									afternoonTVs[i].setBackgroundColor(Color.WHITE);
								}
								
								nightTVs[i].setTag(map.get(3));
								if (map.get(3).isFree()) {
									//可以预约
									nightTVs[i].setBackgroundResource(R.drawable.bg_freetime_normal);
								} else {
									//教师在该时间不可用
									nightTVs[i].setTextColor(getResources().getColor(R.color.freetime_unuse_gray_color));
									nightTVs[i].setBackgroundColor(Color.WHITE);
								}
								
							}
						}
					} 
					
				} else if (tt.getTeachType() == 2) {
					if (tt.isSupport()) {
						// Only the first map of the list is used for type 2, giving one row of
						// three slots. A failure here is printed and the loop goes on with the
						// next bean.
						try {
							list = tt.getTimeList() ;
							if (list != null && list.size() > 0) {
								Map<Integer, TeachTime_DayBean> map = list.get(0);
								
								morningType2TV.setTag(map.get(1));
								if (map.get(1).isFree()) {
									//可以预约
									morningType2TV.setBackgroundResource(R.drawable.bg_freetime_normal);
								} else {
									//教师在该时间不可用
									morningType2TV.setTextColor(getResources().getColor(R.color.freetime_unuse_gray_color));
									morningType2TV.setBackgroundColor(Color.WHITE);
								}
								
								afternoonType2TV.setTag(map.get(2));
								if (map.get(2).isFree()) {
									//可以预约
									afternoonType2TV.setBackgroundResource(R.drawable.bg_freetime_normal);
								} else {
									//教师在该时间不可用
									afternoonType2TV.setTextColor(getResources().getColor(R.color.freetime_unuse_gray_color));
									afternoonType2TV.setBackgroundColor(Color.WHITE);
								}
								
								nightType2TV.setTag(map.get(3));
								if (map.get(3).isFree()) {
									//可以预约
									nightType2TV.setBackgroundResource(R.drawable.bg_freetime_normal);
								} else {
									//教师在该时间不可用
									nightType2TV.setTextColor(getResources().getColor(R.color.freetime_unuse_gray_color));
									nightType2TV.setBackgroundColor(Color.WHITE);
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						// When type 2 is not supported, its three cells are greyed out, and their
						// tags stay as they were.
						morningType2TV.setTextColor(getResources().getColor(R.color.freetime_unuse_gray_color));
						morningType2TV.setBackgroundColor(Color.WHITE);
						
						afternoonType2TV.setTextColor(getResources().getColor(R.color.freetime_unuse_gray_color));
						afternoonType2TV.setBackgroundColor(Color.WHITE);
						
						nightType2TV.setTextColor(getResources().getColor(R.color.freetime_unuse_gray_color));
						nightType2TV.setBackgroundColor(Color.WHITE);
					}
					
				} else {
					if (tt.isSupport()) {
						// Type 3 is filled the same way as type 2, from the first map of its list
						// only.
						try {
							list = tt.getTimeList() ;
							if (list != null && list.size() > 0) {
								Map<Integer, TeachTime_DayBean> map = list.get(0);
								
								morningType3TV.setTag(map.get(1));
								if (map.get(1).isFree()) {
									//可以预约
									morningType3TV.setBackgroundResource(R.drawable.bg_freetime_normal);
								} else {
									//教师在该时间不可用
									morningType3TV.setTextColor(getResources().getColor(R.color.freetime_unuse_gray_color));
									morningType3TV.setBackgroundColor(Color.WHITE);
								}
								
								afternoonType3TV.setTag(map.get(2));
								if (map.get(2).isFree()) {
									//可以预约
									afternoonType3TV.setBackgroundResource(R.drawable.bg_freetime_normal);
								} else {
									//教师在该时间不可用
									afternoonType3TV.setTextColor(getResources().getColor(R.color.freetime_unuse_gray_color));
									afternoonType3TV.setBackgroundColor(Color.WHITE);
								}
								
								nightType3TV.setTag(map.get(3));
								if (map.get(3).isFree()) {
									//可以预约
									nightType3TV.setBackgroundResource(R.drawable.bg_freetime_normal);
								} else {
									//教师在该时间不可用
									nightType3TV.setTextColor(getResources().getColor(R.color.freetime_unuse_gray_color));
									nightType3TV.setBackgroundColor(Color.WHITE);
								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					} else {
						morningType3TV.setTextColor(getResources().getColor(R.color.freetime_unuse_gray_color));
						morningType3TV.setBackgroundColor(Color.WHITE);
						
						afternoonType3TV.setTextColor(getResources().getColor(R.color.freetime_unuse_gray_color));
						afternoonType3TV.setBackgroundColor(Color.WHITE);
						
						nightType3TV.setTextColor(getResources().getColor(R.color.freetime_unuse_gray_color));
						nightType3TV.setBackgroundColor(Color.WHITE);
					}
				}
			}
		}
	}
	
	/**
	 * 控制三种上课方式是否显示
	 * 
	 * @param _teachTimeList
	 */
	private void setTeachTypeVisible(List<TeachTimeBean> _teachTimeList) {
		// The method needs at least three beans. With fewer, the header visibility and the type
		// tags are left as they are.
		if (_teachTimeList != null && _teachTimeList.size() >= 3) {
			TeachTimeBean tt1 = _teachTimeList.get(0) ;
			TeachTimeBean tt2 = _teachTimeList.get(1) ;
			TeachTimeBean tt3 = _teachTimeList.get(2) ;
			
			// A type counts as offered only when the bean is both shown and supported. An
			// unoffered type hides both its header and its grid.
			if (tt1.isShow() && tt1.isSupport()) {
				studyTypeTV1.setVisibility(View.VISIBLE);
				timeLL1.setVisibility(View.VISIBLE);
			} else {
				studyTypeTV1.setVisibility(View.GONE);
				timeLL1.setVisibility(View.GONE);
			}
			
			if (tt2.isShow() && tt2.isSupport()) {
				studyTypeTV2.setVisibility(View.VISIBLE);
				// Only the first offered type's grid is opened. For example, if type 1 is not
				// offered and types 2 and 3 are, headers 2 and 3 are visible, timeLL2 is shown and
				// timeLL3 stays hidden.
				if (timeLL1.getVisibility() == View.GONE) {
					timeLL2.setVisibility(View.VISIBLE);
				} else {
					timeLL2.setVisibility(View.GONE);
				}
			} else {
				studyTypeTV2.setVisibility(View.GONE);
				timeLL2.setVisibility(View.GONE);
			}
			
			if (tt3.isShow() && tt3.isSupport()) {
				studyTypeTV3.setVisibility(View.VISIBLE);
				if (timeLL1.getVisibility() == View.GONE && timeLL2.getVisibility() == View.GONE) {
					timeLL3.setVisibility(View.VISIBLE);
				} else {
					timeLL3.setVisibility(View.GONE);
				}
			} else {
				studyTypeTV3.setVisibility(View.GONE);
				timeLL3.setVisibility(View.GONE);
			}
			
			//先将所有上课类型的tag标志设置成false
			for (int i = 0; i < stdTypeTVs.length; i++) {
				stdTypeTVs[i].setTag(false);
			}
			setStudyTypeDefaultCheckedByShowFlag(
							(tt1.isShow() && tt1.isSupport()), 
							(tt2.isShow() && tt2.isSupport()), 
							(tt3.isShow() && tt3.isSupport())) ;
		}
	}
	
	/**
	 * 设置在显示的时候，默认可以显示的所属的checked状态为true
	 * 
	 * @param show1
	 * @param show2
	 * @param show3
	 */
	private void setStudyTypeDefaultCheckedByShowFlag(boolean show1, boolean show2, boolean show3) {
		// The first true flag wins, in the order 1, 2, 3. When all three are false, type 3 is
		// still tagged and highlighted.
		if (show1) {
			studyTypeTV1.setTag(true);
			//默认选中第一个显示项
			refreshUIbyTag(studyTypeTV1, true);
		} else if (show2) {
			studyTypeTV2.setTag(true);
			//默认选中第一个显示项
			refreshUIbyTag(studyTypeTV2, true);
		} else {
			studyTypeTV3.setTag(true);
			//默认选中第一个显示项
			refreshUIbyTag(studyTypeTV3, true);
		}
	}
	
	/**
	 * Each place view is shown only when its key maps to true. The default place is then chosen
	 * from this visibility in initPopwinDefaultStatus.
	 */
	private void initAddr(Map<String, Boolean> _addrsMap) {
		if (_addrsMap != null) {
			if (_addrsMap.get("线下中心")) {
				addrTV1.setText("线下中心");
				addrTV1.setVisibility(View.VISIBLE) ;
			} else {
				addrTV1.setVisibility(View.GONE);
			}
			if (_addrsMap.get("上门服务")) {
				addrTV2.setText("上门服务");
				addrTV2.setVisibility(View.VISIBLE) ;
			} else {
				addrTV2.setVisibility(View.GONE);
			}
			
		}
	}
	
	/**
	 * 根据选中状态刷新时间单元格的字体颜色和背景
	 * 
	 * @param _textView
	 * @param isChecked
	 */
	private void refreshTeachTime(TextView _textView, boolean isChecked) {
		// Styles time cells: red text on the pressed background when checked, normal text on the
		// normal background otherwise. A null view is ignored, which lets callers pass unfound
		// cells.
		if (_textView != null) {
			if (isChecked) {
				_textView.setTextColor(getResources().getColor(R.color.red));
				_textView.setBackgroundResource(R.drawable.bg_freetime_pressed);
			} else {
				_textView.setTextColor(getResources().getColor(R.color.teacher_list_normal_day_time_color));
				_textView.setBackgroundResource(R.drawable.bg_freetime_normal);
			}
		}
	}

	/**
	 * Styles place and type headers only. It does not change the tag, so each caller sets the tag
	 * next to the call.
	 */
	private void refreshUIbyTag(TextView _textView, boolean isChecked)
	{
		if (isChecked) {
			_textView.setTextColor(getResources().getColor(R.color.red));
			_textView.setBackgroundResource(R.drawable.bg_index_popwin_textbox_pressed);
		} else {
			_textView.setTextColor(getResources().getColor(R.color.teacher_list_normal_text_color));
			// A transparent colour removes the selected background.
			_textView.setBackgroundColor(Color.TRANSPARENT);
		}
	}
	
	/**
	 * 上课地点键值
	 * 
	 * @return
	 */
	public int getTeachPlaceId()
	{
		// Reads the place from the second view's tag: true gives 1, and false gives 0 for the
		// first place.
		return Boolean.valueOf(addrTV2.getTag().toString()) ? 1 : 0 ;
	}
	
	/**
	 * 监听返回键退出页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen with the fade animation and returns false. Every other key goes
		// to the superclass.
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 按下的如果是BACK
			finish();
			
			this.overridePendingTransition(R.anim.fade, R.anim.hold);
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	/**
	 * 获得所有的预约上课时间的编制
	 * 
	 * @return
	 */
	public String getTeachTimeIds() {
		// Collects the keys of checked cells from the first type whose tag is true. The keys are
		// joined with commas in scan order. For example, checked cells with keys K1 and then K2
		// give "K1" after the first and "K1,K2" after the second.
		String _time = "";
		LogUtil.i(TAG, "stype1 tag=" + studyTypeTV1.getTag() + ";type2 tag2:" + studyTypeTV2.getTag() + "type3 tag:" + studyTypeTV3.getTag());
		if (Boolean.valueOf(studyTypeTV1.getTag().toString())) {
			// Scans day by day, and within each day morning, afternoon, then night. Cells with no
			// bean count as unchecked.
			for (int i = 0; i < 7; i++) {
				boolean moring, afternoon, night;
				TeachTime_DayBean morningTt = (TeachTime_DayBean) morningTVs[i].getTag(); 
				moring = (morningTt == null) ? false : morningTt.isCheckStatus() ;
				
				TeachTime_DayBean afterTt = (TeachTime_DayBean) afternoonTVs[i].getTag(); 
				afternoon = (afterTt == null) ? false : afterTt.isCheckStatus() ;
				
				TeachTime_DayBean nightTt = (TeachTime_DayBean) nightTVs[i].getTag(); 
				night = (nightTt == null) ? false : nightTt.isCheckStatus() ;
				
				if (moring) {
					// A comma is added only when something is already collected, so the result
					// never starts with a comma.
					_time = (_time.equals("")) ? "" : _time + ",";
					_time = _time + morningTt.getTimeKey();
				}
				if (afternoon) {
					_time = (_time.equals("")) ? "" : _time + ",";
					_time = _time + afterTt.getTimeKey();
				}
				if (night) {
					_time = (_time.equals("")) ? "" : _time + ",";
					_time = _time + nightTt.getTimeKey();
				}
			}
		} else if (Boolean.valueOf(studyTypeTV2.getTag().toString())) {
			boolean moring, afternoon, night;
			TeachTime_DayBean morningTt = (TeachTime_DayBean) morningType2TV.getTag(); 
			moring = (morningTt == null) ? false : morningTt.isCheckStatus() ;
			
			TeachTime_DayBean afterTt = (TeachTime_DayBean) afternoonType2TV.getTag(); 
			afternoon = (afterTt == null) ? false : afterTt.isCheckStatus() ;
			
			TeachTime_DayBean nightTt = (TeachTime_DayBean) nightType2TV.getTag(); 
			night = (nightTt == null) ? false : nightTt.isCheckStatus() ;
			
			if (moring) {
				_time = (_time.equals("")) ? "" : _time + ",";
				_time = _time + morningTt.getTimeKey();
			}
			if (afternoon) {
				_time = (_time.equals("")) ? "" : _time + ",";
				_time = _time + afterTt.getTimeKey();
			}
			if (night) {
				_time = (_time.equals("")) ? "" : _time + ",";
				_time = _time + nightTt.getTimeKey();
			}
		} else if (Boolean.valueOf(studyTypeTV3.getTag().toString())) {
			boolean moring, afternoon, night;
			TeachTime_DayBean morningTt = (TeachTime_DayBean) morningType3TV.getTag(); 
			moring = (morningTt == null) ? false : morningTt.isCheckStatus() ;
			
			TeachTime_DayBean afterTt = (TeachTime_DayBean) afternoonType3TV.getTag(); 
			afternoon = (afterTt == null) ? false : afterTt.isCheckStatus() ;
			
			TeachTime_DayBean nightTt = (TeachTime_DayBean) nightType3TV.getTag(); 
			night = (nightTt == null) ? false : nightTt.isCheckStatus() ;
			
			if (moring) {
				_time = (_time.equals("")) ? "" : _time + ",";
				_time = _time + morningTt.getTimeKey();
			}
			if (afternoon) {
				_time = (_time.equals("")) ? "" : _time + ",";
				_time = _time + afterTt.getTimeKey();
			}
			if (night) {
				_time = (_time.equals("")) ? "" : _time + ",";
				_time = _time + nightTt.getTimeKey();
			}
		} else {
			// With no type tagged true, the result is "", and the confirm handler reports that no
			// time was chosen.
			return "";
		}
		
		LogUtil.i("PopWin_RegCourse", "上课时间编码：time=" + _time);
		return _time;
	}
	
	/**
	 * 初始化地址、购买课时数和上课类型的默认状态
	 * 
	 * @param tt1
	 * @param tt2
	 * @param tt3
	 */
	private void initPopwinDefaultStatus(TeachTimeBean tt1, TeachTimeBean tt2, TeachTimeBean tt3)
	{
		//默认选中：线下中心；老师不提供时选中上门服务
		boolean center = addrTV1.getVisibility() != View.GONE;
		addrTV1.setTag(center);
		addrTV2.setTag(!center);
		refreshUIbyTag(center ? addrTV1 : addrTV2, true) ;
		
		//默认加载数值到页面上
		buyCountET.setText(showBuyCount + "");
		
		//课时类型单元格默认初始化
		boolean show1 = (tt1 == null) ? false : (tt1.isShow() && tt1.isSupport()) ;
		boolean show2 = (tt2 == null) ? false : (tt2.isShow() && tt2.isSupport()) ;
		boolean show3 = (tt3 == null) ? false : (tt3.isShow() && tt3.isSupport()) ;
		
		//初始化上课类型选中状态
		studyTypeTV1.setTag(false);
		studyTypeTV2.setTag(false);
		studyTypeTV3.setTag(false);
		
		setStudyTypeDefaultCheckedByShowFlag(show1, show2, show3);
	}
	
	private void setListener() {
		//地址选择
		for (int i = 0; i < addrTVs.length; i++) {
			// The clicked place is tagged true and highlighted, and the other is cleared. The two
			// tags therefore stay mutually exclusive, as getTeachPlaceId expects.
			addrTVs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					refreshUIbyTag((TextView) view, true);
					((TextView) view).setTag(true);
					if (view.getId() == R.id.addrTV1) {
						refreshUIbyTag(addrTV2, false);
						addrTV2.setTag(false);
					} else {
						refreshUIbyTag(addrTV1, false);
						addrTV1.setTag(false);
					}
				}
			});
		}
		
		//上课类型点击事件
		studyTypeTV1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				studyTypeTV1.setTag(true);
				refreshUIbyTag(studyTypeTV1, true);
				timeLL1.setVisibility(View.VISIBLE);
				
				studyTypeTV2.setTag(false);
				refreshUIbyTag(studyTypeTV2, false);
				timeLL2.setVisibility(View.GONE);
				
				studyTypeTV3.setTag(false);
				refreshUIbyTag(studyTypeTV3, false);
				timeLL3.setVisibility(View.GONE);
				
				LogUtil.i(TAG, "type1 tag:" + stdTypeTVs[0].getTag() + "---type2 tag:" + stdTypeTVs[1].getTag() + "---type3 tag:" + stdTypeTVs[2].getTag());
			}
		});
		
		studyTypeTV2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				studyTypeTV1.setTag(false);
				refreshUIbyTag(studyTypeTV1, false);
				timeLL1.setVisibility(View.GONE);
				
				studyTypeTV2.setTag(true);
				refreshUIbyTag(studyTypeTV2, true) ;
				timeLL2.setVisibility(View.VISIBLE);
				
				studyTypeTV3.setTag(false);
				refreshUIbyTag(studyTypeTV3, false);
				timeLL3.setVisibility(View.GONE);
				
				
				LogUtil.i(TAG, "type1 tag=" + stdTypeTVs[0].getTag() + "---type2 tag:" + stdTypeTVs[1].getTag() + "---type3 tag:" + stdTypeTVs[2].getTag());
			}
		});
		
		studyTypeTV3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				studyTypeTV1.setTag(false);
				refreshUIbyTag(studyTypeTV1, false);
				timeLL1.setVisibility(View.GONE);
				
				studyTypeTV2.setTag(false);
				refreshUIbyTag(studyTypeTV2, false);
				timeLL2.setVisibility(View.GONE);
				
				studyTypeTV3.setTag(true);
				refreshUIbyTag(studyTypeTV3, true) ;
				timeLL3.setVisibility(View.VISIBLE);
				
				LogUtil.i(TAG, "type1 tag=" + stdTypeTVs[0].getTag() + "---type2 tag:" + stdTypeTVs[1].getTag() + "---type3 tag:" + stdTypeTVs[2].getTag());
			}
		}) ;
		
		LogUtil.i(TAG, "stype1 tag=" + stdTypeTVs[0].getTag() + ";type2 tag2:" + stdTypeTVs[1].getTag() + "type3 tag:" + stdTypeTVs[2].getTag());
		
		//时间区域值设置监听
		for (int i = 0; i < morningTVs.length; i++) {
			// Only cells tagged with a free bean get a handler. Busy cells and cells that were
			// never tagged stay without one.
			TeachTime_DayBean tt1 = (TeachTime_DayBean) morningTVs[i].getTag(); 
			if (tt1 != null && tt1.isFree()) {
				morningTVs[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						// Flips the check status stored in the cell's bean and restyles the cell
						// to match. The same bean object is then put back as the tag.
						TeachTime_DayBean ttdb = (TeachTime_DayBean) view.getTag();
						boolean isChecked = ttdb.isCheckStatus();
						isChecked = isChecked ? false : true ;
						
						refreshTeachTime((TextView) view, isChecked) ;
					
						ttdb.setCheckStatus(isChecked);
						LogUtil.i("RegCourseWin", "单元格选中状态已经被修改了");
						
						((TextView) view).setTag(ttdb) ;
					}
				});
			}
			
			TeachTime_DayBean tt2 = (TeachTime_DayBean) afternoonTVs[i].getTag(); 
			if (tt2 != null && tt2.isFree()) {
				afternoonTVs[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						TeachTime_DayBean ttdb = (TeachTime_DayBean) view.getTag();
						boolean isChecked = ttdb.isCheckStatus();
						isChecked = isChecked ? false : true ;
						
						refreshTeachTime((TextView) view, isChecked) ;
					
						ttdb.setCheckStatus(isChecked);
						LogUtil.i("RegCourseWin", "单元格选中状态已经被修改了");
						
						((TextView) view).setTag(ttdb) ;
					}
				});
			}
			
			TeachTime_DayBean tt3 = (TeachTime_DayBean) nightTVs[i].getTag();
			if (tt3 != null && tt3.isFree()) {
				nightTVs[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						TeachTime_DayBean ttdb = (TeachTime_DayBean) view.getTag();
						boolean isChecked = ttdb.isCheckStatus();
						isChecked = isChecked ? false : true ;
						
						refreshTeachTime((TextView) view, isChecked) ;
					
						ttdb.setCheckStatus(isChecked);
						LogUtil.i("RegCourseWin", "单元格选中状态已经被修改了");
						
						((TextView) view).setTag(ttdb) ;
					}
				});
			}
		}
		
		// The type 2 and type 3 rows get the same toggle handler, again only on free cells.
		TextView[] txArray = {morningType2TV, afternoonType2TV, nightType2TV, 
				morningType3TV, afternoonType3TV, nightType3TV} ;
		
		for (TextView tv : txArray) {
			TeachTime_DayBean ttdb = (TeachTime_DayBean) tv.getTag();
			if (ttdb != null && ttdb.isFree()) {
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						TeachTime_DayBean ttdb = (TeachTime_DayBean) view.getTag();
						boolean isChecked = ttdb.isCheckStatus();
						isChecked = isChecked ? false : true ;
						
						refreshTeachTime((TextView) view, isChecked) ;
					
						ttdb.setCheckStatus(isChecked);
						LogUtil.i("RegCourseWin", "单元格选中状态已经被修改了");
						
						((TextView) view).setTag(ttdb) ;
					}
				});
			}
		}
		
		
		//确定按钮监听
		sureBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The typed count is checked against the server limits only here. An empty box
				// counts as 0, so it gets the limit message.
				showBuyCount = buyCountET.length() == 0 ? 0 : Integer.valueOf(buyCountET.getText().toString());
				// Both limits are inclusive. For example, with limits 2 and 40, a count of 40 is
				// submitted and 41 shows the range message.
				if ((showBuyCount >= minLesson) && (showBuyCount <= maxLesson))
				{
					// Both calls of getTeachTimeIds read the same tags with nothing in between, so
					// the string submitted is the one checked here.
					if(getTeachTimeIds().equals("")) {
						ToastUtil.showShort(OrderArrangeTeacherFreeTime.this, "您没有选择上课时间 ");
					} else {
						dig.show();
						submitRegInfo(getTeachPlaceId(), showBuyCount, getTeachTimeIds()) ;
					}
				}else {
					ToastUtil.showShort(OrderArrangeTeacherFreeTime.this, "购买课时必须在：" + minLesson + "到" + maxLesson + "之间");
				}
			}
		}) ;
		
		//关闭按钮监听
		closeTV.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				OrderArrangeTeacherFreeTime.this.finish();
				OrderArrangeTeacherFreeTime.this.overridePendingTransition(R.anim.fade, R.anim.hold);
			}
		}) ;
	}
	
	/**
	 * 查看老师的可授课空课时间
	 */
	private void queryTeachTimeList() {
		// The map is created on the first call and reused, and sname and grade are written fresh
		// each time.
		if (queryMap == null) {
			queryMap = new HashMap<String, String>() ;
		}
		queryMap.put("sname", sname);
		queryMap.put("grade", grade);
		
		// Sends the query map to the teacher's free-time URL. The reply arrives in the handler's
		// succ, which logs this URL.
		SubmitRequestThread thread1 =new SubmitRequestThread(this, 2, URL_GET_TEACHER_FREE_TIME, TAG, mHandler, queryMap, 1);
			thread1.showDig(dig, "加载中");
		thread1.start();
	}
	
	/**
	 * 提交参数，生成订单数据，然后跳转到购买页面进行下一步操作
	 * 
	 * @param method 上课地点的编号
	 * @param bugCount 批量购买课时数量
	 * @param lessionTime 上课时间的编码
	 */
	private void submitRegInfo(int method, int bugCount, String lessionTime) {
		// The place id (0 or 1), the comma-joined time keys and the lesson count go with the
		// teacher id, student name, grade and the application's rid. The reply arrives in succ2.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("method", method + "")) ; //上课地点
		params.add(new BasicNameValuePair("lessonTimeCode", lessionTime));//上课时间编码
		params.add(new BasicNameValuePair("totalLesson", bugCount + "")); //批量选择的课时数
		
		params.add(new BasicNameValuePair("tid", tid+""));
		params.add(new BasicNameValuePair("sname", sname));
		params.add(new BasicNameValuePair("grade",grade));
		params.add(new BasicNameValuePair("rid",gapp.getRid()));
		SubmitRequestThread thread2 = new SubmitRequestThread(this, 1, URL_SUMIT_REG_INFO, TAG, mHandler, params, 2);
			thread2.showDig(dig, "提交中");
		thread2.start();
	}
	
	/** 清除所有单元格选中状态 **/
	private void initGrideTVsTextColor()
	{
		// The three row arrays are built together in findView with seven cells each, so one index
		// walks all of them.
		if (morningTVs != null) {
			for (int i = 0; i < morningTVs.length; i++) {
				refreshTeachTime(morningTVs[i], false);
				refreshTeachTime(afternoonTVs[i], false);
				refreshTeachTime(nightTVs[i], false);
			}
		}
		
		// The type 2 and 3 cells are reset as well. refreshTeachTime skips any that are null.
		TextView[] txArray = {morningType2TV, afternoonType2TV, nightType2TV, 
				morningType3TV, afternoonType3TV, nightType3TV} ;
		for (TextView tv : txArray) {
			refreshTeachTime(tv, false);
		}
	}
}
