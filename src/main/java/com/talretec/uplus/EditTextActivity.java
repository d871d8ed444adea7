/*
 * Edits one text field of the user profile, chosen by the "activityCode" extra, and submits it to
 * the profile API. initView sets the hint and title for that code, and initData fills the field
 * from the "input" extra. save validates the text, then sendData posts it together with rid on a
 * SubmitRequestThread. When the handler's succ callback fires, the value is written into the
 * stored user and returned to the caller under "result" with RESULT_OK, and the screen closes.
 * relogin sends the user to the login screen.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talretec.uplus.model.UserBean;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.Validation;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class EditTextActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_back;
	private EditText et_input;
	private TextView tv_title;
	private UplusHandler mHandler = null;
	
	private static final String URL_USER_DETAIL = Constants.API_URL+"/me/profile";

	/**
	 * Codes 2 (nickname), 3 (real name), 5 (school) and 7 (class) get a title, a hint and local
	 * saving. sendData also maps 6 and 8, and any other code sends only rid.
	 */
	private int activityCode; // 即结果码，决定编辑哪一项
	/**
	 * Set in save and read again in succ, so the value stored locally is the same one that was
	 * submitted.
	 */
	private String input_result = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_activity);
		initView();
		initHandler();
		initData();
	}
	private void initHandler() {
		mHandler = new UplusHandler(this,dig) {
			
			@Override
			public void succ_pn(Message msg) {
								
			}
			
			@Override
			public void succ3(Message msg) {
				
			}
			
			@Override
			public void succ2(Message msg) {

			}
			
			@Override
			public void succ(Message msg) {
				// Only codes 2, 3, 5 and 7 change the local user; for other codes the user is
				// saved back unchanged.
				UserBean user = gapp.getUser_2();
				switch (activityCode) {
				case 2:
					user.setNickname(input_result);
					break;
				case 3:
					user.setRealName(input_result);
					break;
				case 5:
					user.setUserSchool(input_result);
					break;
				case 7:
					user.setUserClass(input_result);
					break;

				default:
					break;
				}
				gapp.saveUser(user);
				
				Intent intent = new Intent();
				intent.putExtra("result", input_result);
				setResult(RESULT_OK, intent);
				finish();
				
				Log.i(TAG, "realName = "+gapp.getUser_2().getRealName());
				Log.i(TAG, "school = "+gapp.getUser_2().getUserSchool());
				Log.i(TAG, "class = "+gapp.getUser_2().getUserClass());
				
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
	private void initData() {
		Intent intent = getIntent();
		String et = intent.getStringExtra("input");
		activityCode = intent.getIntExtra("activityCode", -1);
		if (activityCode == 3 && Validation.isMobileNO(et)) {
			et = ""; // 真实姓名尚未填写时，不要设置成电话号码
		}
		et_input.setText(et);
		// Places the cursor after the prefilled text.
		et_input.setSelection(et_input.length());
	}

	private void initView() {
		// 初始化Views
		activityCode = getIntent().getIntExtra("activityCode", -1); // 通过意图传递结果码
		btn_back = (Button) findViewById(R.id.backBtn);
		et_input = (EditText) findViewById(R.id.et_input); // EditText region
		tv_title = (TextView) findViewById(R.id.titleTV);
		// Add Listener
		btn_back.setOnClickListener(this);

		// 根据不同结果码，标题设置不同内容
		switch (activityCode) {
		case 2:
			et_input.setHint("请输入您的昵称");
			tv_title.setText("昵称");
			break;
		case 3:
			et_input.setHint("请输入您的真实姓名");
			tv_title.setText("真实姓名");
			break;
		case 5:
			et_input.setHint("请输入您的学校");
			tv_title.setText("学校");
			break;
		case 7:
			et_input.setHint("请输入您的班级");
			tv_title.setText("班级");
			break;
		default:
			break;

		}
	}

	// 校验并提交修改的内容
	public void save(View view) {
		input_result = et_input.getText().toString();
		// Only an empty string is rejected here, so whitespace-only text passes; the name-format
		// check applies to code 3 alone.
		if (input_result.length() == 0) {
			ToastUtil.showShort(this, "内容不能为空哦`(*∩_∩*)′");
		} else if (activityCode==3&&!Validation.isChineseName(input_result)){
			ToastUtil.showShort(this, "亲，名字格式不正确");
		}else{
			sendData();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			finish();
			break;
		default:
			break;
		}
	}
	
	private void sendData() {
		// 发送数据并提交
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// A null rid is sent as an empty string rather than left out.
		params.add(new BasicNameValuePair("rid", gapp.getRid() == null ? "" : gapp.getRid()));
		switch (activityCode) {
			case 2:
				params.add(new BasicNameValuePair("nickname", input_result));
				break;

			case 3:
				params.add(new BasicNameValuePair("realName", input_result));
				break;
				
			case 5:
				params.add(new BasicNameValuePair("userSchool", input_result));
				break;
				
			case 6:
				params.add(new BasicNameValuePair("userGrade", input_result));
				break;
			case 7:
				params.add(new BasicNameValuePair("userClass", input_result));
				break;
			case 8:
				params.add(new BasicNameValuePair("addFamily", input_result));
				break;
			default:
				break;
		}
		// The reply is delivered to mHandler, so initHandler must have run before any save; the
		// dialog shows while the request runs.
		SubmitRequestThread mThread = new SubmitRequestThread(EditTextActivity.this,1, URL_USER_DETAIL, TAG, mHandler, params, 1);
		mThread.showDig(dig, "提交中...");
		mThread.start();
	}
}
