/*
 * Shows a student's name, school and grade and lets the user edit them, refusing to leave while
 * the name is blank. onCreate builds the views and the handler, and every onResume starts a
 * request thread for the profile endpoint. The handler's succ callback parses the reply, fills the
 * three text views and queues a log entry. Tapping a row opens an editor screen, and the reload on
 * resume picks up what was changed there.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.model.UserBean;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;

import java.util.Date;

/**
 * 完善个人信息
 *
 */
public class UserBaseInfoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Also used, with the API_URL prefix removed, as the path written into the log entry.
	 */
	private static final String URL_USER_DETAIL = Constants.API_URL + "/me/profile";// 个人详情
	
	
	
	private RelativeLayout my_name_RL,my_school_RL,my_grade_RL;
	private TextView tv_name,tv_school,tv_grade;
	/**
	 * Created in initHandler during onCreate, so it is set before the first onResume calls
	 * loadData.
	 */
	private UplusHandler mHandler = null;
	/* (non-Javadoc)
	 * @see com.talretec.uplus.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_baseinfo);
		initView();
		initActivityTitle("填写学生信息");
		initHandler();
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume is what refreshes the fields after the school and name editors
		// close, because those editors are started without a result.
		loadData();
	}
	
	private void loadData(){
		// 获取用户信息
		SubmitRequestThread mThread = new SubmitRequestThread(this, 2, URL_USER_DETAIL, TAG,
				mHandler, null, 1);
		mThread.start();
	}

	private void initHandler() {
		// dig comes from BaseActivity and is handed to the handler; of the callbacks, only succ
		// and relogin do anything here.
		mHandler = new UplusHandler(this, dig) {
			@Override
			public void succ(Message msg) {
				setData(msg);
				// The entry holds the uid, the endpoint path without the API base, msg.arg2, and
				// the current time in milliseconds minus msg.arg2.
				new WriteLog2Queue(UserBaseInfoActivity.this, gapp.getUid(), URL_USER_DETAIL
						.replace(Constants.API_URL, ""), msg.arg2, new Date().getTime()
						- msg.arg2).write();
			}

			@Override
			public void otherBis(Message msg) {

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

			@Override
			public void succ_pn(Message msg) {

			}
		};
	}
	
	private void setData(Message msg) {
		try {
			// Any exception, such as a null msg.obj or text that is not JSON, is only printed, and
			// the views keep what they showed.
			JSONObject jo = JSONObject.parseObject(msg.obj.toString());
			// A reply without a "user" object leaves all three fields unchanged.
			if(jo.containsKey("user")){
				UserBean user = JSONObject.parseObject(jo.getJSONObject("user").toJSONString(), UserBean.class);
				if (user != null) {
					// A null or empty real name is shown as "", which is also the value back() and
					// onKeyDown test for.
					tv_name.setText(user.getRealName() == null || user.getRealName().equals("") ? "" : user.getRealName());
					tv_school.setText(user.getUserSchool());
					tv_grade.setText(user.getUserGrade());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void initView() {
		my_name_RL = (RelativeLayout) findViewById(R.id.my_name_RL);
		my_school_RL = (RelativeLayout) findViewById(R.id.my_school_RL);
		my_grade_RL = (RelativeLayout) findViewById(R.id.my_grade_RL);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_grade = (TextView) findViewById(R.id.tv_grade);
		my_name_RL.setOnClickListener(this);
		my_school_RL.setOnClickListener(this);
		my_grade_RL.setOnClickListener(this);
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_name_RL:
			// Code 3 travels only as the "activityCode" extra, because setInput uses startActivity
			// rather than startActivityForResult.
			setInput(tv_name.getText().toString(), 3);
			break;
		case R.id.my_school_RL:
			setSchool();
			break;
		case R.id.my_grade_RL:
			// The current grade text, for example 初三, is passed as "input" to GradeActivity, which
			// is started for result with request code 6.
			setGrade(tv_grade.getText().toString());
			break;
		default:
			break;
		}
	}
	
	private void setSchool() {
		Intent intent = new Intent(UserBaseInfoActivity.this, SchoolActivity.class);
		startActivity(intent);
	}
	
	
	/**
	 * @param grade
	 *            原来的年级 例如 初三 取在editText显示
	 */
	private void setGrade(String grade) {
		Intent intent = new Intent(UserBaseInfoActivity.this, GradeActivity.class);
		intent.putExtra("input", grade);
		startActivityForResult(intent, 6);
	}
	

	/**
	 * @param string
	 *            原来昵称 取在editText显示
	 */
	private void setInput(String string, int requestCode) {
		Intent intent = new Intent(UserBaseInfoActivity.this, EditTextActivity.class);
		intent.putExtra("input", string);
		intent.putExtra("activityCode", requestCode);
		startActivity(intent);
	}
	
	@Override
	public void back(View view) {
		// The title bar's back action finishes only once a name is shown; otherwise it just shows
		// a toast.
		if(tv_name.getText().toString().equals("")){
			ToastUtil.showShort(UserBaseInfoActivity.this, "亲，您没填写名字哦");
		}else{
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is always consumed (the method returns true), so the default back handling
		// never runs and the activity closes only through finish() when the name is filled.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 屏蔽硬件的返回键
			if(tv_name.getText().toString().equals("")){
				ToastUtil.showShort(UserBaseInfoActivity.this, "亲，您没填写名字哦");
			}else{
				finish();
			}
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}
