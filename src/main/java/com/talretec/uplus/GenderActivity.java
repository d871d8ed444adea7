/*
 * Lets the user pick 女 or 男 from a spinner and saves the choice to the profile endpoint. The
 * spinner's choice is kept as a display label in input_result, and save sends it converted by
 * changeResult to "0" or "1". On success the handler stores that code in the locally saved user
 * and returns the label to the caller as the "result" extra with RESULT_OK. It then logs the
 * request and closes the screen. Other replies leave the screen open, and back closes it without
 * saving.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.talretec.uplus.model.UserBean;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.WriteLog2Queue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 编辑性别界面。
 * 
 */
public class GenderActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemSelectedListener {
	private static final String URL_USER_DETAIL = Constants.API_URL
			+ "/me/profile";
	private Spinner input_spinner;
	private List<String> list;
	private ArrayAdapter<String> adapter;
	private Button btn_back;
	/**
	 * Holds a spinner label, not the server code; changeResult converts it on the way out.
	 */
	private String input_result = "";
	private UplusHandler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gender_activity);
		((TextView) findViewById(R.id.titleTV)).setText("性别");
		this.initView();
		this.initData();
		this.initHandler();
	}

	private void initHandler() {

		mHandler = new UplusHandler(this, dig) {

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
				// 保存改变的信息
				UserBean user = gapp.getUser_2();
				// The user bean stores the code ("0" or "1"), not the label, so the label is
				// converted first.
				user.setGender(changeResult(input_result));
				gapp.saveUser(user);
				
				Log.i(TAG, "gender = " + gapp.getUser_2().getGender());

				Intent intent = new Intent();
				intent.putExtra("result", input_result);
				// The caller gets the label itself, such as 男, not its code.
				setResult(RESULT_OK, intent);
				new WriteLog2Queue(GenderActivity.this,
						gapp.getUid(),
						URL_USER_DETAIL.replace(Constants.API_URL, ""),
						msg.arg2, new Date().getTime() - msg.arg2).write();
				finish();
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
		list = new ArrayList<String>();
		// List order fixes the positions: 0 is 女 and 1 is 男, which the preselection below relies
		// on.
		list.add("女");
		list.add("男");
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, list);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		input_spinner.setAdapter(adapter);
		input_spinner.setOnItemSelectedListener(this);
		// Any value other than 女, including an unknown label, preselects 男. The extra must be
		// present, since it is dereferenced directly.
		String input = this.getIntent().getStringExtra("input");
		if (input.equals("女")) {
			input_result = "女";
			input_spinner.setSelection(0, true);
		} else {
			input_result = "男";	
			input_spinner.setSelection(1, true);
		}
		
	}

	private void initView() {
		input_spinner = (Spinner) this.findViewById(R.id.spinner);
		btn_back = (Button) findViewById(R.id.backBtn);
		btn_back.setOnClickListener(this);
	}

	public void save(View view) {
		sendData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backBtn:
			this.finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 提交编辑信息到服务端
	 * */
	private void sendData() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid()==null?"":gapp.getRid()));
		params.add(new BasicNameValuePair("gender", changeResult(input_result)));
		SubmitRequestThread mThread = new SubmitRequestThread(this, 1,
				URL_USER_DETAIL, TAG, mHandler, params, 1);
		// A progress dialog is shown while the request runs.
		mThread.showDig(dig, "提交中...");
		mThread.start();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Keeps input_result in step with the spinner, so save always sends the choice on screen.
		input_result = adapter.getItem(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	// 转换性别结果
	public static String changeResult(String resultString) {
		// Converts both ways: 女 gives "0", 男 gives "1", "0" gives 女 and "1" gives 男. Any other
		// string gives "".
		return resultString.equals("女") ? "0" : resultString.equals("男") ? "1"
				: resultString.equals("0") ? "女" : resultString.equals("1") ? "男"
						: "";
	}

}
