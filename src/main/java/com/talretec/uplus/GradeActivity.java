/*
 * Lets the user pick a school grade from fifteen fixed entries, highlighting one at a time.
 * onCreate builds the views, labels them, picks the starting highlight from the "input" extra,
 * wires the item click listeners and creates the response handler, in that order because each step
 * reads what the previous one filled. The chosen label is kept in input_result and its index in
 * lastClassId, and the item listeners update both together. Saving either hands the grade on to
 * ChangeCityActivity during first boot or posts it to the profile endpoint. On success the handler
 * caches the grade on the user and returns it as the activity result; when the screen is opened
 * from the index, a tap itself stores the grade on the chosen city and closes.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretec.uplus.model.City;
import com.talretec.uplus.model.UserBean;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.WriteLog2Queue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GradeActivity extends BaseActivity implements View.OnClickListener{
	private UplusHandler mHandler = null;
	
	/**
	 * Profile endpoint that sendData posts to; the success log records it with the API base
	 * removed.
	 */
	private static final String URL_USER_DETAIL = Constants.API_URL + "/me/profile";

	private Button btn_back, btn_save;
	
	/**
	 * Fifteen item containers in in1..in15 order; index i here matches index i in classTVList and
	 * the click tag.
	 */
	private RelativeLayout allClassRL[];
	
	/**
	 * Set by initData to the highlighted grade, then changed when an item is tapped.
	 */
	private String input_result = "初一";//用于记录当前点击的那个。
	
	private int lastClassId = 0;//用于记录上次点击的tag，达到重绘背景色的效果。
	
	private ArrayList<TextView> classTVList;//用于存储每一年级对应的textview
	private boolean firstBoot = false;//是否是第一次登录的标识
	private boolean fromIndex = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_select_class_pop_win2);
		gapp = (GlobalApplication) getApplication();
		
		initView();
		initClassName();
		initData();
		refreshUIbyClassId(lastClassId);
		setPopTextItemClickLis();
		initHandler();
		// Read after the listeners are wired, but still before any tap can occur, so the listeners
		// always see the final values.
		firstBoot = getIntent().getBooleanExtra("firstBoot", false);
		fromIndex = getIntent().getBooleanExtra("fromIndex", false);
		if(fromIndex){
			btn_save.setVisibility(View.GONE);
		}
	}
 
	/**
	 * 初始化原始年级 
	 */
	private void initData() {
		String grade_text = getIntent().getStringExtra("input");
		// A missing, empty or "初一" input highlights index 6 (初一); other labels map through the
		// table below, e.g. "高二" -> 10, and a label not in the table leaves lastClassId at 0.
		if(grade_text != null && !grade_text.equals("") && !grade_text.equals("初一")){
			if(grade_text.equals("一年级")){
				lastClassId = 0;
			}else if(grade_text.equals("二年级")){
				lastClassId = 1;
			}else if(grade_text.equals("三年级")){
				lastClassId = 2;
			}else if(grade_text.equals("四年级")){
				lastClassId = 3;
			}else if(grade_text.equals("五年级")){
				lastClassId = 4;
			}else if(grade_text.equals("六年级")){
				lastClassId = 5;
			}else if(grade_text.equals("初二")){
				lastClassId = 7;
			}else if(grade_text.equals("初三")){
				lastClassId = 8;
			}else if(grade_text.equals("高一")){
				lastClassId = 9;
			}else if(grade_text.equals("高二")){
				lastClassId = 10;
			}else if(grade_text.equals("高三")){
				lastClassId = 11;
			}else if(grade_text.equals("小班")){
				lastClassId = 12;
			}else if(grade_text.equals("中班")){
				lastClassId = 13;
			}else if(grade_text.equals("大班")){
				lastClassId = 14;
			}
		}else{
			lastClassId = 6;
		}
		// Reads the label back from the view so input_result matches the highlighted item;
		// classTVList must already be filled by initClassName.
		input_result = classTVList.get(lastClassId).getText().toString();
	}

	private void initHandler() {
		// Receives the result of the profile request started in sendData; only succ and relogin
		// act, and the other outcomes are ignored.
		mHandler = new UplusHandler(this,dig) {
			@Override
			public void succ(Message msg) {
				
				//缓存用户设置信息
				UserBean user = gapp.getUser_2();
				// Caches the new grade on the locally stored user before returning it to the
				// caller.
				user.setUserGrade(input_result);
				gapp.saveUser(user);
				
				Log.i(TAG, "grade = "+gapp.getUser_2().getUserGrade());
				
				Intent intent = new Intent();
				intent.putExtra("result", input_result);
				setResult(RESULT_OK, intent);
				// Writes a log entry with the endpoint path (API base stripped), msg.arg2 and the
				// current time minus msg.arg2, then closes the screen.
				new WriteLog2Queue(GradeActivity.this,gapp.getUid(),URL_USER_DETAIL.replace(Constants.API_URL, ""),msg.arg2,new Date().getTime()-msg.arg2).write();
				finish();
			}
			@Override
			public void otherBis(Message msg) {
			}
			@Override
			public void succ3(Message msg) {
			}
			@Override
			public void succ2(Message msg) {
			}
			@Override
			public void relogin(Message msg) {
				gotoLogin();
			}
			@Override
			public void succ_pn(Message msg) {
			}
		};		
	}

	/**
	 * 初始化控件 
	 */
	private void initView() {
		RelativeLayout rl1 = (RelativeLayout) findViewById(R.id.in1);
		RelativeLayout rl2 = (RelativeLayout) findViewById(R.id.in2);
		RelativeLayout rl3 = (RelativeLayout) findViewById(R.id.in3);
		RelativeLayout rl4 = (RelativeLayout) findViewById(R.id.in4);
		RelativeLayout rl5 = (RelativeLayout) findViewById(R.id.in5);
		RelativeLayout rl6 = (RelativeLayout) findViewById(R.id.in6);
		RelativeLayout rl7 = (RelativeLayout) findViewById(R.id.in7);
		RelativeLayout rl8 = (RelativeLayout) findViewById(R.id.in8);
		RelativeLayout rl9 = (RelativeLayout) findViewById(R.id.in9);
		RelativeLayout rl10 = (RelativeLayout) findViewById(R.id.in10);
		RelativeLayout rl11 = (RelativeLayout) findViewById(R.id.in11);
		RelativeLayout rl12 = (RelativeLayout) findViewById(R.id.in12);
		RelativeLayout rl13 = (RelativeLayout) findViewById(R.id.in13);
		RelativeLayout rl14 = (RelativeLayout) findViewById(R.id.in14);
		RelativeLayout rl15 = (RelativeLayout) findViewById(R.id.in15);
		// Array order fixes each item's index: rl1 is index 0, rl7 (初一) is index 6, rl15 is index
		// 14.
		allClassRL = new RelativeLayout[] {  rl1,  rl2,  rl3,  rl4,  rl5,
				rl6,  rl7,  rl8,  rl9,  rl10,
				rl11,  rl12,  rl13,  rl14,  rl15 };
		btn_back = (Button)findViewById(R.id.backBtn);
		btn_back.setOnClickListener(this);
		// btn_save gets no listener in this class; it is only hidden when the screen is opened
		// from the index.
		btn_save = (Button)findViewById(R.id.saveTV);
		
		initActivityTitle("选择年级");
	}
	
	/**
	 * 依次给每一个项目添加点击事件 
	 */
	private void setPopTextItemClickLis() {
		if(classTVList==null || classTVList.size()==0){
			return;
		}
		// Tags equal list positions, so the tap handler can recover the index for lastClassId and
		// refreshUIbyClassId.
		int tag = 0;//tag、下标都是从0开始的
		for(TextView tv : classTVList){
			tv.setTag(tag);
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					input_result = ((TextView)v).getText().toString();
					lastClassId = Integer.valueOf(v.getTag().toString());
					refreshUIbyClassId(lastClassId);
					//从首页进入时，直接保存所选年级并关闭
					if(fromIndex){
						// From the index screen the pick is applied to the chosen city right away
						// and the screen closes without a server call; if no city is chosen it
						// just closes.
						City c = gapp.getChooseCity();
						if(c != null){
							c.setGrade(input_result);
							gapp.setChooseCity(c);
						}
						finish();
					}
				}
			});
			tag++;
		}
	}
	
	/**
	 * 根据用户点击的tag的值重新绘制UI 
	 */
	private void refreshUIbyClassId(int _classId) {
		if(classTVList==null || classTVList.size()==0){
			return;
		}
		// Out-of-range ids fall back to the first item, e.g. -1 or 15 highlight index 0.
		if(_classId < 0 || _classId >= 15){
			_classId = 0;
		}
		// Repaints every item so only the selected one keeps the red pressed style.
		for(int i = 0; i < classTVList.size(); i++){
			if(i==_classId){
				classTVList.get(i).setTextColor(getResources().getColor(R.color.red));
				classTVList.get(i).setBackgroundResource(R.drawable.bg_index_popwin_textbox_pressed);
			}else{
				classTVList.get(i).setTextColor(getResources().getColor(R.color.index_pop_win_black_text));
				classTVList.get(i).setBackgroundResource(R.drawable.bg_index_popwin_textbox_normal);
			}
		}
	}

	/**
	 * 取出每一个年级对应的TextView，设置年级名称后存入列表。
	 */
	private void initClassName(){
		classTVList = new ArrayList<TextView>();
		// Index 0 keeps the text from the layout; indices 1 to 14 get the labels that initData's
		// table matches.
		for(int i =0; i<15; i++){
			TextView tv = (TextView) allClassRL[i].findViewById(R.id.classNameTV);
			if(i == 1){
				tv.setText("二年级");
			} else if(i == 2){
				tv.setText("三年级");
			} else if(i == 3){
				tv.setText("四年级");
			} else if(i == 4){
				tv.setText("五年级");
			} else if(i == 5){
				tv.setText("六年级");
			} else if(i == 6){
				tv.setText("初一");
			} else if(i == 7){
				tv.setText("初二");
			} else if(i == 8){
				tv.setText("初三");
			} else if(i == 9){
				tv.setText("高一");
			} else if(i == 10){
				tv.setText("高二");
			} else if(i == 11){
				tv.setText("高三");
			} else if(i == 12){
				tv.setText("小班");
			} else if(i == 13){
				tv.setText("中班");
			} else if(i == 14){
				tv.setText("大班");
			}
			classTVList.add(tv);
		}
	}

	private void save(){
		// During first boot the grade is not posted but passed to ChangeCityActivity, defaulting
		// to 初一 when empty; CLEAR_TOP removes activities above an existing instance.
		if(firstBoot){
			Intent i = new Intent();
			i.putExtra("firstBoot", true);
			String inputGr = (input_result==null || input_result.equals(""))?"初一":input_result; 
			i.putExtra("grade", inputGr);
			i.setClass(this, ChangeCityActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
		}else{
			sendData();
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			// On first boot, back takes the same path as save, so setup still moves on to city
			// selection with the current grade.
			if(firstBoot){
				Intent i = new Intent();
				i.putExtra("firstBoot", true);
				String inputGr = (input_result==null || input_result.equals(""))?"初一":input_result; 
				i.putExtra("grade", inputGr);
				i.setClass(this, ChangeCityActivity.class);
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				finish();
			}else{
				finish();
			}
			break;
		default:
			break;
		}
		
	}
	/**
	 * Public overload taking a View so it can serve as a click handler; it delegates to save().
	 */
	public void save(View view){
		save();
	}
	
	// 向服务器发送用户数据
	private void sendData(){ 
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// A null rid is sent as an empty string; the response goes to mHandler, whose succ stores
		// the grade.
		params.add(new BasicNameValuePair("rid", gapp.getRid()==null?"":gapp.getRid()));
		params.add(new BasicNameValuePair("userGrade", input_result));
		SubmitRequestThread mThread = new SubmitRequestThread(this,1,URL_USER_DETAIL, TAG, mHandler, params,1);
		mThread.start();
	}
}
