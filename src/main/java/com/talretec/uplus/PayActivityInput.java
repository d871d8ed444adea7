/*
 * Lets the user pay an order through Alipay or WeChat Pay, with the order id, deadline and total
 * taken from intent extras. A click stores the channel in payType and posts rid, oid and payType
 * to the recharge-param endpoint on a SubmitRequestThread. Replies come back through the shared
 * mHandler: succ stores paramString and starts the chosen channel, and succ2 parses an Alipay
 * result string and reports a 9000 status to the pay-finished endpoint. succ3 logs that endpoint's
 * timing and opens PayFinishActivity.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.talretec.uplus.model.ReqBean;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PayActivityInput extends BaseActivity implements View.OnClickListener {

    private static final String URL_PAY_FINISH = Constants.API_URL + "/pay/finished";

	private RelativeLayout rl_pay_alipay;
	private RelativeLayout rl_pay_weixinpay;
	private TextView tv_pay_price;
	private String oid;
	private String totalFee;
	private String deadLineTime;
	private UplusHandler mHandler = null;

	/**
	 * Payment channel: 0 until a click, 1 for Alipay, 3 for WeChat; sent with the param request
	 * and read again in succ to pick the channel.
	 */
	private int payType = 0;
	private static final String URL_PAY_PARAM = Constants.API_URL + "/me/recharge/param";
	/**
	 * Channel-specific payment parameters from the latest param reply; a later reply overwrites
	 * them.
	 */
	private String paramString;

	/**
	 * These three fields are filled by succ2 and sent as-is by payFinish.
	 */
	private String resultStatus;
	private String resultString;
	private String memo;

	PayReq req;
	/**
	 * Created with a null app id while the activity instance is built; weixinpay registers the app
	 * id just before each send.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_input);
		oid = getIntent().getStringExtra("oid");
		deadLineTime =getIntent().getStringExtra("deadLineTime");
		totalFee =getIntent().getStringExtra("totalFee");
		initView();
		initHandler();
	}

	private void initHandler() {
		mHandler = new UplusHandler(this, null) {
			
			@Override
			public void succ_pn(Message msg) {

			}
			
			@Override
			public void succ3(Message msg) {
                Intent intent = new Intent(PayActivityInput.this, PayFinishActivity.class);
               intent.putExtra("from","PayActivityInput");
                startActivity(intent);
                // Logs the endpoint path (the URL without its API_URL prefix) with msg.arg2 and
                // the current time minus msg.arg2.
                new WriteLog2Queue(PayActivityInput.this, PayActivityInput.this.gapp.getUid(), URL_PAY_FINISH.replace(Constants.API_URL, ""),
                        msg.arg2, new Date().getTime() - msg.arg2).write();	
			}
			
			@Override
			public void succ2(Message msg) {
			    Log.i(TAG, msg.obj.toString());
			    
			    // Expects three ';'-separated parts and strips braces from each. For example
			    // "resultStatus={9000};memo={};result={ok}" gives "9000", "" and "ok", and the
			    // third part drops its first seven characters ("result=").
			    String[] objList = msg.obj.toString().split(";");
			    String obj0 = objList[0].split("=")[1].replace("{","").replace("}", "");
	            String obj1 = objList[1].split("=")[1].replace("{","").replace("}", "");
			    String obj2 = objList[2].substring(7).replace("{","").replace("}", "");
			    
			    resultStatus = obj0;
				memo = obj1;
				resultString = obj2;
				
				Log.i(TAG,"obj0 = " + obj0);
                Log.i(TAG,"obj1 = " + obj1);
                Log.i(TAG,"obj2 = " + obj2);
				
				// Only status 9000 is reported to the server; any other status is stored and then
				// ignored.
				if (resultStatus.equals("9000")) {
                    payFinish();
                }
			}
			
			@Override
			public void succ(Message msg) {
				try {					
					JSONObject jo = new JSONObject(msg.obj.toString());
					Log.i(TAG, "msg.obj = " +msg.obj.toString());
					// Status 102 closes the screen before paramString is read. If parsing fails,
					// or paramString is missing, no channel is called.
					if (jo.getString("status").equals("102")) {
						ToastUtil.showShort(PayActivityInput.this, "订单已过期，无法进行支付，请重新下单");
						PayActivityInput.this.finish();	
						return;
					}
			    	paramString = jo.getString("paramString");
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(PayActivityInput.this, "支付出错");
					return;
				}
				
				// Any payType other than 1 or 3 starts no channel, but the timing log below is
				// still written.
				if (payType == 1) {
					alipay();
				} else if(payType == 3) {
					LogUtil.i(TAG, "weixin paramString = " + paramString);
			    	weixinpay();
			    }
				// alipay only starts a thread, so this log is written before the payment itself
				// finishes.
				new WriteLog2Queue(PayActivityInput.this, PayActivityInput.this.gapp.getUid(), URL_PAY_PARAM.replace(Constants.API_URL, ""),
                        msg.arg2, new Date().getTime() - msg.arg2).write();
			}
			
			@Override
			public void relogin(Message msg) {
				
			}
			
			@Override
			public void otherBis(Message msg) {
				
			}
		};
		
	}
	
    // Message code for the Alipay result, handled by succ2
    private static final int SDK_PAY_FLAG = 988;
    
	/**
	 * Sends the stored Alipay result with rid (empty when null) and oid; the reply arrives on
	 * mHandler.
	 */
	protected void payFinish() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("rid", gapp.getRid() == null ? "" : gapp.getRid()));
        params.add(new BasicNameValuePair("oid", oid));
        params.add(new BasicNameValuePair("resultStatus", resultStatus));
        params.add(new BasicNameValuePair("result",resultString));
        params.add(new BasicNameValuePair("memo",memo));
        SubmitRequestThread mThread = new SubmitRequestThread(this, 1, URL_PAY_FINISH, TAG, mHandler,
                params, 3);
        mThread.start();
    }

    protected void weixinpay() {

    	// Only a non-empty paramString builds req; without one nothing is sent.
    	if (paramString != null && !paramString.equals("")) {
    		
    		// Copies partner, prepay, nonce, timestamp and sign from the server JSON into the
    		// WeChat request; packageValue is a fixed literal.
    		ReqBean reqBean = JSON.parseObject(paramString, ReqBean.class);

					req = new PayReq();
					req.appId = "YOUR_WEIXIN_APP_ID"; 
					req.partnerId = reqBean.getPartnerid();
				    req.prepayId = reqBean.getPrepayid(); 
					req.packageValue = "Sign=WXPay";
				    req.nonceStr =  reqBean.getNoncestr();
					req.timeStamp =  reqBean.getTimestamp();
					req.sign = reqBean.getSign();
				
		} else {
			ToastUtil.showLong(this, "支付出错");
			return;
		}
		
		LogUtil.i(TAG, "req.sign = " + req.sign);
		msgApi.registerApp("YOUR_WEIXIN_APP_ID");
		// false means the request could not be handed to WeChat; the payment outcome itself is not
		// received here.
		Boolean pay = msgApi.sendReq(req);
		if (pay == false) {
			ToastUtil.showLong(this, "支付出错");
		} else {
            // Records this screen as the WeChat payment origin and clears the share JSON; if using
            // gapp throws, gapp is fetched again from getApplication and both writes are repeated.
            try {
	        	gapp.setWxPayFrom("PayActivityInput");
                gapp.setShareMapJson("");
        	} catch (Exception e) {
        		gapp = (GlobalApplication) getApplication();
	        	gapp.setWxPayFrom("PayActivityInput");
                gapp.setShareMapJson("");
        	}
		}
		
		LogUtil.i(TAG, "msgApi.sendReq(req) = " + pay);
	}

	protected void alipay() {
    	
    	// PayTask.pay blocks until the user finishes, so it runs off the UI thread, and its result
    	// is posted back to mHandler with what set to SDK_PAY_FLAG.
    	Runnable payRunnable = new Runnable() {

    		@Override
    		public void run() {

    			PayTask alipay = new PayTask(PayActivityInput.this);

    			String result = alipay.pay(paramString);

    			Message msg = new Message();
    			msg.what = SDK_PAY_FLAG;
    			msg.obj = result;
    			mHandler.sendMessage(msg);
    		}
    	};

    	Thread payThread = new Thread(payRunnable);
    	payThread.start();
	}

	private void initView() {
		rl_pay_alipay = (RelativeLayout) findViewById(R.id.rl_pay_alipay);
		rl_pay_weixinpay = (RelativeLayout) findViewById(R.id.rl_pay_weixinpay);
		tv_pay_price = (TextView) findViewById(R.id.tv_pay_price);
		
		rl_pay_alipay.setOnClickListener(this);
		rl_pay_weixinpay.setOnClickListener(this);
		
		TextView tv_deadLineTime = (TextView) findViewById(R.id.tv_pay_time);
		tv_deadLineTime.setText(deadLineTime);
		// A missing totalFee extra shows as "￥null".
		tv_pay_price.setText("￥" + totalFee);
	}

	@Override
	public void onClick(View v) {
		// payType must be set before getOrderInfo because the request sends it and succ reads it
		// when the reply arrives.
		switch (v.getId()) {
		case R.id.rl_pay_alipay:
			payType = 1;
			getOrderInfo();
			break;
		case R.id.rl_pay_weixinpay:
			payType = 3;
			getOrderInfo();
			break;
		}
	}

	private void getOrderInfo() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("rid", gapp.getRid() == null ? "" : gapp.getRid()));
        params.add(new BasicNameValuePair("oid", oid));
        params.add(new BasicNameValuePair("payType", payType + ""));
        SubmitRequestThread mThread = new SubmitRequestThread(this, 1, URL_PAY_PARAM, TAG, mHandler,
                params, 1);
        mThread.start();
	
	}
}
