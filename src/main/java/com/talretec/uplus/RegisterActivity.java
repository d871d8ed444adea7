/*
 * Registers an account by phone number with an SMS code. getVerifycode checks the number, starts
 * the button countdown and requests a code. register validates the phone, code and password
 * length, then posts them with the password's MD5 and the invitation code. Success stores the user
 * exactly as login does, opens the student info screen and returns RESULT_OK, so the login screen
 * below closes too. Failures show the server's "msg".
 */
package com.talretec.uplus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.util.MD5Util;
import com.talretec.uplus.util.MyCounterTimer;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.Validation;
import com.talretec.uplus.util.WriteLog2Queue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 注册：手机号、短信验证码、密码、邀请码。注册成功即为登录状态，然后填写学生信息
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/** 申请验证码 */
	private static final String URL_USER_VERIFYCODE = Constants.API_URL + "/mcode";
	/** 注册 */
	private static final String URL_REGISTER = Constants.API_URL + "/register";
	/**
	 * These two values are sent unchanged as "type" and "mode" with every code request.
	 */
	private String register_type = "mcode";
	private String register_mode = "deployed";

	private EditText usernameET, verifycodeET, passwordET, invitationcodeET;
	private Button btn_clock;
	/** 提交时的手机号和密码，注册成功后按登录的方式保存 */
	private String phone = "", password = "";
	private UplusHandler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		initActivityTitle("注册");
		usernameET = (EditText) findViewById(R.id.register_username);
		verifycodeET = (EditText) findViewById(R.id.register_verifycode);
		passwordET = (EditText) findViewById(R.id.register_password);
		invitationcodeET = (EditText) findViewById(R.id.register_invitationcode);
		btn_clock = (Button) findViewById(R.id.btn_get_verifycode);
		btn_clock.setOnClickListener(this);
		((TextView) findViewById(R.id.tv_insureContent)).setOnClickListener(this);
		initHandler();
	}

	private void initHandler() {
		// 验证码请求用2，回到succ2；注册请求用1，回到succ
		mHandler = new UplusHandler(this, dig) {
			@Override
			public void succ(Message msg) {
				// 与登录相同
				LoginActivity.saveLoggedInUser(gapp, (String) msg.obj, phone, password);
				new WriteLog2Queue(RegisterActivity.this, gapp.getUid(), URL_REGISTER.replace(Constants.API_URL, ""),
						msg.arg2, new Date().getTime() - msg.arg2).write();
				ToastUtil.showShort(RegisterActivity.this, "注册成功");
				// 注册后填写学生信息
				startActivity(new Intent(RegisterActivity.this, UserBaseInfoActivity.class));
				// LoginActivity finishes on this RESULT_OK, so leaving the student info screen
				// does not land back on login.
				setResult(RESULT_OK);
				finish();
			}

			@Override
			public void succ2(Message msg) {
				ToastUtil.showLong(RegisterActivity.this, "验证码下发成功");
				new WriteLog2Queue(RegisterActivity.this, gapp.getUid(), URL_USER_VERIFYCODE.replace(Constants.API_URL, ""),
						msg.arg2, new Date().getTime() - msg.arg2).write();
			}

			@Override
			public void succ3(Message msg) {
			}

			@Override
			public void succ_pn(Message msg) {
			}

			@Override
			public void relogin(Message msg) {
			}

			@Override
			public void otherBis(Message msg) {
				// 服务端的"msg"说明失败原因（验证码错误、手机号已注册等）
				if (msg.obj != null) {
					String m = JSONObject.parseObject((String) msg.obj).getString("msg");
					ToastUtil.showShort(RegisterActivity.this, m != null && m.length() > 0 ? m : "注册失败");
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		// The register button is not handled here; it reaches register through android:onClick.
		switch (v.getId()) {
		case R.id.btn_get_verifycode:// 获取验证码
			getVerifycode();
			break;
		case R.id.tv_insureContent:// 保险说明
			startActivity(new Intent(this, InsureContentActivity.class));
			break;
		}
	}

	private void getVerifycode() {
		String _phone = usernameET.getText().toString().trim();
		if (!Validation.isMobileNO(_phone)) {
			ToastUtil.showShort(this, "请输入正确的手机号");
			return;
		}
		// The countdown starts as soon as the number validates, before any reply arrives.
		new MyCounterTimer(btn_clock).start();
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("phone", _phone));
		params.add(new BasicNameValuePair("type", register_type));
		params.add(new BasicNameValuePair("mode", register_mode));
		// No loading dialog is passed, so this request shows no "提交中..." dialog.
		SubmitRequestThread mThread = new SubmitRequestThread(this, 1, URL_USER_VERIFYCODE, TAG, mHandler, params, 2);
		mThread.start();
	}

	/**
	 * 注册按钮（android:onClick）
	 */
	public void register(View view) {
		// phone and password are stored in the fields even if validation below fails; succ reads
		// whatever was last submitted.
		phone = usernameET.getText().toString().trim();
		password = passwordET.getText().toString();
		String vcode = verifycodeET.getText().toString().trim();
		if (!Validation.isMobileNO(phone)) {
			ToastUtil.showShort(this, "请输入正确的手机号");
		} else if (vcode.length() == 0) {
			ToastUtil.showShort(this, "验证码不能为空");
		} else if (password.trim().length() < 6 || password.trim().length() > 16) {
			ToastUtil.showShort(this, "请输入6位至16位的密码");
		} else {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("phone", phone));
			params.add(new BasicNameValuePair("vcode", vcode));
			// 与登录相同，只发送密码的MD5
			params.add(new BasicNameValuePair("password", MD5Util.md5(password)));
			// The invitation code is optional; a blank field is sent as an empty string.
			params.add(new BasicNameValuePair("invitationCode", invitationcodeET.getText().toString().trim()));
			SubmitRequestThread mThread = new SubmitRequestThread(this, 1, URL_REGISTER, TAG, mHandler, params, 1);
			mThread.showDig(dig, "提交中...");
			mThread.start();
		}
	}
}
