/*
 * Logs the user in with an account and password. onClick validates the input and posts the rid,
 * the login name and the MD5 of the password. On success, succ stores the user through
 * saveLoggedInUser (which RegisterActivity also calls), logs the request and closes the screen.
 * Failures show the server's "msg" when it has one. The register screen is opened for a result, so
 * a successful registration closes this screen too.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.model.UserBean;
import com.talretec.uplus.util.MD5Util;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private static final String URL_LOGIN = Constants.API_URL + "/login/in";
	private EditText accountET;
	private EditText pswET;
	/**
	 * Both fields are captured on every click, so succ stores the values that were actually
	 * submitted rather than the current text.
	 */
	private String loginName;
	private String password;
	private UplusHandler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		initActivityTitle("登录");
		accountET = (EditText) findViewById(R.id.login_account_input);
		pswET = (EditText) findViewById(R.id.login_psw_input);
		((Button) findViewById(R.id.login_btn)).setOnClickListener(this);
		findViewById(R.id.login_register_tv).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// onActivityResult does not check this request code; any RESULT_OK closes the
				// login screen.
				startActivityForResult(new Intent(LoginActivity.this, RegisterActivity.class), 1);
			}
		});
		initHandler();
	}

	private void initHandler() {
		mHandler = new UplusHandler(this, dig) {
			@Override
			public void succ(Message msg) {
				saveLoggedInUser(gapp, (String) msg.obj, loginName, password);
				new WriteLog2Queue(LoginActivity.this, gapp.getUid(), URL_LOGIN.replace(Constants.API_URL, ""),
						msg.arg2, new Date().getTime() - msg.arg2).write();
				ToastUtil.showShort(LoginActivity.this, "登录成功");
				finish();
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

			@Override
			public void relogin(Message msg) {
			}

			@Override
			public void otherBis(Message msg) {
				String text = "登录失败，请检查账号和密码";
				// A null obj, or a reply whose "msg" is missing or empty, keeps the default text.
				if (msg.obj != null) {
					String m = JSONObject.parseObject((String) msg.obj).getString("msg");
					if (m != null && m.length() > 0) {
						text = m;
					}
				}
				ToastUtil.showShort(LoginActivity.this, text);
			}
		};
	}

	/**
	 * 登录或注册成功后保存用户，与自动登录留下的状态相同：user取自"user"（没有时只有uid），rid取自顶层，
	 * 保存明文密码，并设置推送的别名
	 */
	static void saveLoggedInUser(GlobalApplication gapp, String reply, String loginName, String password) {
		JSONObject jo = JSONObject.parseObject(reply);
		UserBean user;
		// Without "user", only uid is filled from the top level. For example,
		// {"status":0,"uid":5,...} yields a UserBean whose uid is 5 and whose other fields are
		// empty apart from those set below.
		if (jo.containsKey("user")) {
			user = JSONObject.parseObject(jo.getJSONObject("user").toString(), UserBean.class);
		} else {
			user = new UserBean();
			user.setUid(jo.getInteger("uid"));
		}
		// rid is always taken from the top level, overwriting any rid parsed inside "user".
		user.setRid(jo.getString("rid"));
		user.setLoginName(loginName);
		user.setPassword(password);
		// The user is saved first, then the push alias is set.
		gapp.saveUser(user);
		gapp.setAlias(); //为用户设置推送的别名
	}

	/** 注册成功后登录页不再留在下面 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the account is trimmed; the password is used exactly as typed, so spaces count.
		loginName = accountET.getText().toString().trim();
		password = pswET.getText().toString();
		if (loginName.length() == 0) {
			ToastUtil.showShort(this, "请输入账号");
		} else if (password.length() == 0) {
			ToastUtil.showShort(this, "请输入密码");
		} else {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("rid", gapp.getRid() == null ? "" : gapp.getRid()));
			params.add(new BasicNameValuePair("loginName", loginName));
			// Only MD5Util.md5 of the password goes to the server. The raw text stays in the
			// password field for saveLoggedInUser.
			params.add(new BasicNameValuePair("password", MD5Util.md5(password)));
			SubmitRequestThread mThread = new SubmitRequestThread(this, 1, URL_LOGIN, TAG, mHandler, params, 1);
			mThread.showDig(dig, "正在登录...");
			mThread.start();
		}
	}
}
