/*
 * Lets the user withdraw part of the balance passed in the totalFee extra. A click on the confirm
 * button checks the typed amount against that balance and then opens a password dialog. A correct
 * password calls submit, which posts rid and money on a SubmitRequestThread. The reply reaches
 * succ2, which reads the withdrawal account, opens MyWalletGetCrash_SuccActivity, queues a timing
 * log entry and finishes this screen.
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
import com.talretec.uplus.util.StringUtil;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.TextWatcher_InputMoney;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;
import com.talretec.uplus.view.DigInputPwd;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class MyWalletActivity_Output extends BaseActivity {
	/**
	 * WriteLog2Queue records this URL with the API_URL prefix removed, leaving /me/withdraw.
	 */
	private static final String URL_SUBMIT_REQUEST = Constants.API_URL + "/me/withdraw";
	
	
	private UplusHandler mHandler = null;
	
	/**收入统计总计金额的字符串*/
	private String totalFee = null;
	
	
	/**
	 * The amount is read twice: once for the limit check and again when the password is confirmed,
	 * so an edit in between changes what is sent.
	 */
	private EditText moneyET;

	/**剩余金额*/
	private TextView leftMoneyTV = null;
	
	/**确认按钮*/
	private Button sureButton;
	
	/**右上角的切换为保存按钮π*/
	private TextView saveTV = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_wallet_out);
		
		initActivityTitle("余额提现");
		
		// findView must run before setLis, which attaches listeners to the views it looks up.
		findView();
		
		iniHandler();
		setLis();
		
		// A missing or empty extra becomes "0.0", so every positive amount then fails inLimit.
		totalFee =getIntent().getStringExtra("totalFee");
		if(totalFee==null || totalFee.equals("")){
			totalFee = "0.0";
		}
		
		leftMoneyTV.setText("￥"+totalFee);
		
		//密码确认
		createDialog();
		userPassword = gapp.getUser_2().getPassword();
	}
	
	
	private void iniHandler(){
		mHandler = new UplusHandler(this, dig) {
			@Override
			public void succ_pn(Message msg) {
			}
			
			@Override
			public void succ3(Message msg) {
			}
			
			@Override
			public void succ2(Message msg) {
				// These defaults are used when the reply has no withdrawAccount or parsing throws,
				// so the next screen still opens with payType 1.
				String account="";
				int payType = 1;
				try {
					JSONObject jObject=JSONObject.parseObject(msg.obj.toString());
					if(jObject.containsKey("withdrawAccount")){
						JSONObject accountObject = jObject.getJSONObject("withdrawAccount");
						account = accountObject.getString("account");
						payType = accountObject.getInteger("payType");
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				// These extra keys are the ones MyWalletGetCrash_SuccActivity reads in onCreate.
				Intent intent =new Intent();
				intent.putExtra("account", account);
				intent.putExtra("payType", payType);
				intent.setClass(MyWalletActivity_Output.this, MyWalletGetCrash_SuccActivity.class);
				startActivity(intent);
				
				//放到队列里面去记录
				new WriteLog2Queue(MyWalletActivity_Output.this,
						gapp.getUid(), URL_SUBMIT_REQUEST.replace(Constants.API_URL, ""), 
						msg.arg2,new Date().getTime()-msg.arg2).write();
				
				// Finishing after the start removes this form from the back stack.
				MyWalletActivity_Output.this.finish();
			}
			
			@Override
			public void succ(Message msg) {
			}

			@Override
			public void relogin(Message msg) {
			}

			@Override
			public void otherBis(Message msg) {
				if(msg. what ==1){
					ToastUtil.showShort(MyWalletActivity_Output.this, "亲，余额无法获取");
				}
			}
		};
	}
	
	private void findView(){
		moneyET = (EditText)findViewById(R.id.moneyET);
		moneyET.addTextChangedListener(new TextWatcher_InputMoney(this,moneyET));
		
		leftMoneyTV = (TextView)findViewById(R.id.leftMoneyTV);
		
		sureButton = (Button)findViewById(R.id.sureBtn);
		
		saveTV = (TextView)findViewById(R.id.saveTV);
		saveTV.setText("提现记录");
	}
	
	private void setLis(){
		//点击提交按钮
		sureButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The empty check comes first, so the failure toast of inLimit only means the
				// amount was out of range or unparsable.
				if(StringUtil.isNull(moneyET.getText().toString())){
					ToastUtil.showShort(MyWalletActivity_Output.this, "金额不能为空");
				}else{//金额不为空
					if(inLimit(moneyET.getText().toString(), totalFee)){
						pwdDig.show();
					}else{
						ToastUtil.showShort(MyWalletActivity_Output.this, "提现金额不能大于" + totalFee);
					}
				}
			}
		});
	}
	
	/**判断提交的金额是否在限额之内*/
	private boolean inLimit(String getCount,String leftCount){
		// The result is true only when both strings parse and the amount is not above the balance.
		// For example, "50" against "120.5" and "120.5" against "120.5" both give true, while
		// "abc" throws, the exception is caught, and the result is false.
		boolean b = false;
		if(!getCount.equals("") && leftCount!=null && !leftCount.equals("")){
			try {
				if (Double.valueOf(getCount) <= Double.valueOf(leftCount)) {
					b = true;
				}
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return b;
	}
	
	/**提交信息*/
	private void submit(String _crashCount){
		// money is sent exactly as typed, with no rounding here.
		List<BasicNameValuePair> params=new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid()));
		params.add(new BasicNameValuePair("money", _crashCount));
		// The last argument is 2, and succ2 is the only success callback with a body in
		// iniHandler.
		SubmitRequestThread mThread = new SubmitRequestThread(this,
				1, URL_SUBMIT_REQUEST, TAG,
				mHandler, params,2);
		dig.show();
		mThread.start();
	}
	
	
	//---------------------------------------------------------------------
	public void save(View view){
		Intent intent =new Intent();
		intent.setClass(this, MyWalletActivity_OutputLog.class);
		startActivity(intent);
	}
	//-----------------------------密码确认相关------------------------------------------
	private DigInputPwd pwdDig = null;
	/**当前用户的登录密码*/
	private String userPassword = null;
	/**创建输入密码的对话框*/
	private void createDialog(){
		pwdDig = new DigInputPwd(this);
		pwdDig.setShowPropertys("输入密码", "确  定");
		pwdDig.setOnPositiveListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if ((pwdDig.getPassword()).equals("")) {
					ToastUtil.showShort(MyWalletActivity_Output.this, "密码不能为空");
				} else {
					if(userPassword==null || pwdDig.getPassword().equals(userPassword)){
						pwdDig.dismiss();
						// The dialog is dismissed before submit shows the progress dialog.
						submit(moneyET.getText().toString());
					}else{
						ToastUtil.showShort(MyWalletActivity_Output.this, "登录密码错误");
					}
				}
			}
		});
	}
}
