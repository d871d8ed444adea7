/*
 * Shows the payment screen for one order and takes it through Alipay or WeChat Pay. onCreate
 * parses the order, wallet balance, coupons and automatic discounts from the "jsonRet" extra, then
 * fills the views and builds the handler. Coupon and balance choices come back through
 * onActivityResult, and each one reruns setPrice. Confirming posts the order id, pay type, wallet
 * amount and ticket ids to pay/param, and the handler passes the returned paramString to the
 * chosen SDK. A parsed result with status 9000 is reported to pay/finished, and succ3, which logs
 * against that endpoint, opens PayFinishActivity with the shareMap JSON.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.talretec.uplus.adapter.DiscountAdp;
import com.talretec.uplus.model.DiscountBean;
import com.talretec.uplus.model.DiscountTicketBean;
import com.talretec.uplus.model.OrderBean;
import com.talretec.uplus.model.PayMapBean;
import com.talretec.uplus.model.ReqBean;
import com.talretec.uplus.util.ListViewUtil;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.utils.Log;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class PayActivity extends BaseActivity implements View.OnClickListener{
	
	private Button btn_confirmPay;
	/**
	 * Built in initHandler, which runs after the views exist; both request threads and the Alipay
	 * thread post to it.
	 */
	private UplusHandler mHandler = null;
	private int payType = 1;// 支付类型 1:支付宝 3:微信
	private String resultString,memo,resultStatus;
	
	private RelativeLayout rl_pay_alipay;//支付宝支付
	private RelativeLayout rl_pay_weixinpay;//微信支付
	private TextView tv_pay_price;
	private TextView tv_deadLineTime, tv_pay_coupon, totalFeeDiscount, discountFee;
	private String deadLineTime;//到期时间
	private String totalFee;//总价
	private ImageView icon_select_alipay;
	private ImageView icon_select_weixinpay;
	private String paramString;//信息
	PayReq req;
	/**
	 * Registered with the app id only in weixinpay, just before sendReq.
	 */
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);  
	private RelativeLayout rl_discount;
	private RelativeLayout rl_pay_coupon;
	private TextView tv_discount;
	private List<DiscountTicketBean> dtbList;// 优惠券
	private int allTicketCount;
	private String oid;
	private DiscountAdp discountAdp;
	private List<DiscountBean> dbList;
	private ListView lv_reason;
	private String jsonRet;
	private double dbList_totalDiscount = 0;// 无优惠券优惠的价格
	private String ticketJson;// 当前用户所有优惠券
	private String ticketIds = "";// 已选择的优惠券，为空则未选择
	private static final int REQUEST_COUPON_PAY = 1001;// 余额支付
	private static final int REQUEST_TICKET_PAY = 1002;// 优惠券
	private double ticketFee;// 多张优惠券优惠的价格
	private int ticketCount;
	/**
	 * Formats every amount shown with exactly two decimals, so 5.5 is shown as "5.50".
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	private double totalFeeAfterDiscount;
	/**
	 * Wallet balance from payMap; it is shown to the user and passed to CouponPayActivity as the
	 * upper amount to choose from.
	 */
	private double userWallet;
	private static final String URL_PAY_PARAM = Constants.API_URL + "/pay/param";
	private static final String URL_PAY_FINISH = Constants.API_URL + "/pay/finished";
	/**
	 * Starts empty, and a reply that lacks shareMap leaves the previous value in place.
	 */
	private String shareMapJson = "";
	/**
	 * Wallet amount chosen in CouponPayActivity; 0 means the balance is not used. It lowers the
	 * price to pay, but setPrice does not add it to the amount saved.
	 */
	private double couponPayNum;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay);
		
		jsonRet = getIntent().getStringExtra("jsonRet");
		
		// Any parse failure is only printed, so fields not yet set keep their defaults and the
		// screen is still built from them.
		try {
			if (jsonRet != null && !jsonRet.equals("")) {
				JSONObject jo = JSONObject.parseObject(jsonRet);
				
				if (jo.containsKey("payMap")) {
					// payMap is read twice: once as a bean for the balance and tickets, and once
					// as raw JSON for DisTicketActivity.
					PayMapBean payMap = JSONObject.parseObject(jo.getJSONObject("payMap").toString(), PayMapBean.class);
					userWallet = payMap.getUserWallet();
					ticketJson = jo.getJSONObject("payMap").toString();
					dtbList = payMap.getTicketList();
					// A payMap without a ticket list counts as zero tickets, which initData shows
					// as "无可用优惠券".
					if (dtbList == null) {
						allTicketCount = 0;
					} else {
						allTicketCount = dtbList.size();
					}
				}
				
				if (jo.containsKey("order")) {
					OrderBean order = jo.getObject("order", OrderBean.class);
					totalFee = order.getTotalFee();
					oid = order.getOid();
					deadLineTime = order.getDeadLineTime();
				}
				
				if (jo.containsKey("discountList")) {
					dbList = JSONArray.parseArray(jo.getJSONArray("discountList").toString(), DiscountBean.class);
					
					// 计算已经优惠的钱
					for (DiscountBean db : dbList) {
						// Automatic discounts are summed once here; for example, fees 3.5 and 2
						// give 5.5, which setPrice then adds to the coupon amount.
						dbList_totalDiscount += db.getFee();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// initView must come first, because initData writes into the views it looks up.
		initView();
		
		initData();

		initHandler();
	}
	
	private void initData() {
		
		tv_deadLineTime.setText(deadLineTime);
		tv_pay_price.setText("￥" + totalFee);
		
		// Resets the choice to Alipay, which matches the icon the layout is assumed to show as
		// selected at start.
		payType = 1;
		
		if (dbList != null && dbList.size() > 0) {
			lv_reason.setVisibility(View.VISIBLE);
			discountAdp = new DiscountAdp(this, dbList);
			lv_reason.setAdapter(discountAdp);
			// The list is sized to all its rows so the whole discount list shows inside the page.
			ListViewUtil.setListViewHeightBasedOnChildren(lv_reason);
		} else {
			lv_reason.setVisibility(View.GONE);
		}
		
		if (allTicketCount == 0) {
			tv_discount.setText("无可用优惠券");
		} else {
			tv_discount.setText("共有" + allTicketCount + "张优惠券可用");
		}
		
		tv_pay_coupon.setText("共有余额" + df.format(userWallet) + "元");
		
		// Shows the first price using only automatic discounts, because no ticket or wallet amount
		// is chosen yet.
		setPrice();
	}
	
	private void initHandler() {
		mHandler = new UplusHandler(this, null) {
			@Override
            public void succ_pn(android.os.Message msg) {
            }
            
            @Override
            public void succ3(android.os.Message msg) {
            	
            	toPayFinish();
            	
            	// The endpoint is logged as a path, with the API_URL prefix removed.
            	new WriteLog2Queue(PayActivity.this, gapp.getUid(), 
		          		 URL_PAY_FINISH.replace(Constants.API_URL, ""), msg.arg2, new Date().getTime() - msg.arg2).write();
            }

            @Override
            public void succ2(android.os.Message msg) {
            	Log.i(TAG, msg.obj.toString());
            	// Splits on ";" into at least three segments; if fewer are present, the index
            	// lookups throw.
            	String[] objList = msg.obj.toString().split(";");
            	// For a segment such as "resultStatus={9000}", splitting on "=" gives "{9000}",
            	// and removing the braces leaves "9000".
            	String obj0 = objList[0].split("=")[1].replace("{", "").replace("}", "");
            	String obj1 = objList[1].split("=")[1].replace("{", "").replace("}", "");
            	// The third segment has its first seven characters dropped rather than being split
            	// on "=", so an "=" inside the value is kept.
            	String obj2 = objList[2].substring(7).replace("{", "").replace("}", "");
            	resultStatus = obj0;
            	memo = obj1;
            	resultString = obj2;
            	Log.i(TAG, "obj0 = " + obj0);
            	Log.i(TAG, "obj1 = " + obj1);
            	Log.i(TAG, "obj2 = " + obj2);
            	
            	// Only status 9000 leads to payFinish; any other status stops after the fields are
            	// stored.
            	if (resultStatus.equals("9000")) {
            		payFinish();
    			}
            }

            @Override
            public void succ(android.os.Message msg) {
            	// Closes the progress dialog before any branch, including the error return.
            	if (dig.isShowing()) {
					dig.dismiss();
				}
            	
            	try {
            		org.json.JSONObject jo = new org.json.JSONObject(msg.obj.toString());
            		
            		// shareMap is optional here: when it is missing, the error is caught on its
            		// own and handling goes on with the status.
            		try {
            			shareMapJson = jo.getString("shareMap");
            		} catch (Exception e) {
            			e.printStackTrace();
            		}
            		
            		Log.i(TAG, "msg.obj = " + msg.obj.toString());
            		
            		// Status 102 closes the screen, and 1000 goes straight to the finish screen;
            		// any other status goes on to read paramString and start payment.
            		if (jo.getString("status").equals("102")) {
						ToastUtil.showShort(PayActivity.this, "订单已过期，无法进行支付，请重新下单");
						PayActivity.this.finish();
						return;
            		} else if (jo.getString("status").equals("1000")) {
						toPayFinish();
						return;
					}
            		
					paramString = jo.getString("paramString");
				} catch (JSONException e) {
					e.printStackTrace();
					ToastUtil.showShort(PayActivity.this, "支付出错");
					return;
				}
            	
            	// A reply without paramString has stopped above, so no SDK starts with an
            	// earlier or null one.
            	if (payType == 1) {
            		alipay();
				} else if (payType == 3) {
					LogUtil.i(TAG, "weixin paramString = " + paramString);
					weixinpay();
				}
            	
            	// Logged only after an SDK has been started, so early returns are not logged.
            	new WriteLog2Queue(PayActivity.this, gapp.getUid(), 
			          		 URL_PAY_PARAM.replace(Constants.API_URL, ""), msg.arg2, new Date().getTime() - msg.arg2).write();
            }

            @Override
            public void relogin(android.os.Message msg) {
            }

            @Override
            public void otherBis(android.os.Message msg) {
            	if (dig.isShowing()) {
					dig.dismiss();
				}
            	// -4 and -7 carry no reply; UplusHandler has already shown their toast.
            	if (msg.obj == null) {
            		return;
            	}
            	
            	try {
            		org.json.JSONObject jo = new org.json.JSONObject(msg.obj.toString());
            		Log.i(TAG, "msg.obj = " + msg.obj.toString());
            		
            		// shareMap is read only for 1000, whose finish screen shows it, so a reply
            		// without it still gets the expiry notice.
            		if (jo.getString("status").equals("102")) {
						ToastUtil.showShort(PayActivity.this, "订单已过期，无法进行支付，请重新下单");
						PayActivity.this.finish();
					} else if (jo.getString("status").equals("1000")) {
						// Unlike in succ, a missing shareMap here throws and skips toPayFinish.
						shareMapJson = jo.getString("shareMap");
						toPayFinish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
            }
        };
	}
	
	/**
	 * 进入支付完成界面
	 */
	protected void toPayFinish() {
		
		try {
			// If the call on gapp throws, gapp is fetched again from the Application and the same
			// two values are set.
			gapp.setWxPayFrom("PayActivity");
			gapp.setShareMapJson(shareMapJson);
		} catch (Exception e) {
			gapp = (GlobalApplication) getApplication();
			gapp.setWxPayFrom("PayActivity");
			gapp.setShareMapJson(shareMapJson);
		}
		
		Intent intent = new Intent(PayActivity.this, PayFinishActivity.class);
		// shareMapJson goes both to the application object and into the intent, so
		// PayFinishActivity can read it from either.
		intent.putExtra("shareMapJson", shareMapJson);
		startActivity(intent);
	}

	/**
	 * 通知服务器支付完成，请求成功后跳转到支付完成界面
	 */
	protected void payFinish() {
		// Sends the resultStatus, memo and result fields stored by succ2, so it is only meaningful
		// after succ2 has parsed a result.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid() == null ? "" : gapp.getRid()));
		params.add(new BasicNameValuePair("oid", oid));
		params.add(new BasicNameValuePair("resultStatus", resultStatus));
		params.add(new BasicNameValuePair("result", resultString));
		params.add(new BasicNameValuePair("memo", memo));
		SubmitRequestThread mThread = new SubmitRequestThread(this,
				1, URL_PAY_FINISH, TAG, mHandler, params, 3);
		mThread.start();	
	}
	
	protected void weixinpay() {
		
		// With an empty paramString no request is built and nothing is sent.
		if (!(paramString == null || paramString.equals(""))) {
			
			// paramString is expected to be a JSON object whose fields match ReqBean.
			ReqBean reqBean = JSON.parseObject(paramString, ReqBean.class);
			
			req = new PayReq();
			req.appId			= "YOUR_WX_APP_ID";
			req.partnerId		= reqBean.getPartnerid();
			req.prepayId		= reqBean.getPrepayid();
			// The package value is fixed here rather than taken from the server reply.
			req.packageValue	= "Sign=WXPay";
			req.nonceStr		= reqBean.getNoncestr();
			req.timeStamp		= reqBean.getTimestamp();
			req.sign			= reqBean.getSign();
				
		} else {
			ToastUtil.showLong(this, "支付出错");
			return;
		}
		
		LogUtil.i(TAG, "req.sign = " + req.sign);
		msgApi.registerApp("YOUR_WX_APP_ID");  		
		//调用微信sdk跳转进行支付  
		Boolean pay = msgApi.sendReq(req);  
		// sendReq returning false means the WeChat screen was not opened, so the user sees the
		// error toast.
		if(!pay){
			ToastUtil.showLong(this, "支付出错");
		} else {
			
			try {
				// Stores the same values as toPayFinish before WeChat takes over, since the finish
				// screen is not opened from this method.
				gapp.setWxPayFrom("PayActivity");
				gapp.setShareMapJson(shareMapJson);
			} catch (Exception e) {
				gapp = (GlobalApplication) getApplication();
				gapp.setWxPayFrom("PayActivity");
				gapp.setShareMapJson(shareMapJson);
			}
		}  
		LogUtil.i(TAG, "msgApi.sendReq(req) = " + pay);
	}

	protected void alipay() {
		// PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread, and the
		// result string is posted to mHandler as what 988.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(PayActivity.this);
				String result = alipay.pay(paramString);
				
				Message msg = new Message();
				msg.what = 988;
				msg.obj = result;
				mHandler.sendMessage(msg);
			};
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	/** 初始化视图*/
	private void initView() {
		
		rl_pay_alipay = (RelativeLayout) findViewById(R.id.rl_pay_alipay);
		rl_pay_weixinpay = (RelativeLayout) findViewById(R.id.rl_pay_weixinpay);
		tv_pay_price = (TextView) findViewById(R.id.tv_pay_price);
		rl_pay_alipay.setOnClickListener(this);
		rl_pay_weixinpay.setOnClickListener(this);
		
		tv_deadLineTime = (TextView) findViewById(R.id.tv_pay_time);
		icon_select_alipay = (ImageView) findViewById(R.id.icon_select_alipay);
		icon_select_weixinpay = (ImageView) findViewById(R.id.icon_select_weixinpay);
		btn_confirmPay = (Button) findViewById(R.id.btn_confirmPay);
		btn_confirmPay.setOnClickListener(this);
		
		rl_discount = (RelativeLayout) findViewById(R.id.rl_discount);
		rl_pay_coupon = (RelativeLayout) findViewById(R.id.rl_pay_coupon);
		rl_discount.setOnClickListener(this);
		rl_pay_coupon.setOnClickListener(this);
		
		tv_discount = (TextView) findViewById(R.id.tv_discount);
		tv_pay_coupon = (TextView) findViewById(R.id.tv_pay_coupon);
		totalFeeDiscount = (TextView) findViewById(R.id.totalFeeDiscount);
		discountFee = (TextView) findViewById(R.id.discountFee);
		
		lv_reason = (ListView) findViewById(R.id.lv_reason);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_pay_alipay:
			payType = 1;
			// Only the two icons change here; the chosen payType is sent when confirm is pressed.
			setIconBackground(payType);
			break;
			
		case R.id.rl_pay_weixinpay:
			payType = 3;
			setIconBackground(payType);
			break;
			
		case R.id.btn_confirmPay:
			// Each press starts a new pay/param request using the current pay type, wallet amount
			// and ticket ids.
			getOrderInfo();
			break;
			
		case R.id.rl_discount:
			selectTicket();
			break;
			
		case R.id.rl_pay_coupon:
			setCouponPay();
			break;
		}
	}
	
	// 设置是否使用余额
	private void setCouponPay() {
		Intent intent = new Intent(this, CouponPayActivity.class);
		intent.putExtra("userWallet", userWallet);
		// CouponPayActivity returns the chosen amount as the double extra "result".
		startActivityForResult(intent, REQUEST_COUPON_PAY);
	}

	// 选择优惠券
	private void selectTicket() {
		Intent intent = new Intent(this, DisTicketActivity.class);
		intent.putExtra("ticketJson", ticketJson);
		intent.putExtra("showCheckBox", true);
		// Passes the current selection so DisTicketActivity can show which tickets are already
		// checked.
		intent.putExtra("ticketIds", ticketIds);
		startActivityForResult(intent, REQUEST_TICKET_PAY);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		LogUtil.i(TAG, "requestCode = " + requestCode);
		LogUtil.i(TAG, "resultCode = " + resultCode);
		
		switch (requestCode) {
		case REQUEST_COUPON_PAY:
			
			// A cancelled result keeps the previous couponPayNum and label.
			if (resultCode == RESULT_OK) {
				
				couponPayNum = data.getDoubleExtra("result", 0);
				
				LogUtil.i(TAG, "couponPayNum = " + couponPayNum);
				
				// Choosing 0 shows the balance again instead of "已使用0.00元".
				if (couponPayNum == 0) {
					tv_pay_coupon.setText("共有余额" + df.format(userWallet) + "元");
				} else {
					tv_pay_coupon.setText("已使用" + df.format(couponPayNum) + "元");
				}
	 		
		 		setPrice();
			}
			break;

		case REQUEST_TICKET_PAY:
			
			// Only an OK result with non-empty ticketIds keeps a selection; a cancel or an empty
			// choice falls through and clears any earlier selection.
			if (resultCode == RESULT_OK && data.getStringExtra("ticketIds") != null && !data.getStringExtra("ticketIds").equals("")) {
				ticketIds = data.getStringExtra("ticketIds");
				ticketFee = data.getDoubleExtra("ticketFee", 0);
				tv_discount.setText("已抵用" + df.format(ticketFee) + "元");
	 		
		 		setPrice();
				break;
			}
			
			// 未选择优惠券时重置
			ticketIds = "";
			// Clearing ticketFee makes setPrice count only the automatic discounts again.
			ticketFee = 0;
			if (allTicketCount == 0) {
				tv_discount.setText("无可用优惠券");
			} else {
				tv_discount.setText("共有" + allTicketCount + "张优惠券可用");
			}
			setPrice();
			break;
		}
		
	}
	
	/**
	 * 设置价格
	 */
	private void setPrice() {
		
		// Example: totalFee "100", automatic discounts 10, tickets 5 and wallet 20 give 65.00 to
		// pay and "（省15.00）".
		double totalDiscount = dbList_totalDiscount + ticketFee;
		
		double totalFeeDouble = 0;
		try {
			// A null or non-numeric totalFee leaves the price at 0, so the label shows ￥0.00.
			totalFeeDouble = Double.parseDouble(totalFee);
		} catch (Exception e) {
		}
		
		totalFeeAfterDiscount = totalFeeDouble - totalDiscount - couponPayNum;
		
		// Discounts larger than the price are shown as ￥0.00 instead of a negative amount.
		if (totalFeeAfterDiscount <= 0) {
			totalFeeDiscount.setText("￥0.00");
		} else {
			totalFeeDiscount.setText("￥" + df.format(totalFeeAfterDiscount));
		}
		discountFee.setText("（省" + df.format(totalDiscount) + "）");
	}
	
	private void setIconBackground(int payType) {
		// icon_select_pay2 marks the chosen method, and any payType other than 1 or 3 leaves both
		// icons unchanged.
		if (payType == 1) {
			icon_select_alipay.setBackgroundResource(R.drawable.icon_select_pay2);
			icon_select_weixinpay.setBackgroundResource(R.drawable.icon_select_pay1);
		} else if (payType == 3) {
			icon_select_alipay.setBackgroundResource(R.drawable.icon_select_pay1);
			icon_select_weixinpay.setBackgroundResource(R.drawable.icon_select_pay2);
		}
	}

	
	/** 获取订单信息*/
	private void getOrderInfo()	{
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid() == null ? "" : gapp.getRid()));
		params.add(new BasicNameValuePair("oid", oid));
		params.add(new BasicNameValuePair("payType", payType + ""));
		// The double is sent in Java's string form, so 20 becomes "20.0", and 0 becomes "0.0" when
		// no wallet amount is used.
		params.add(new BasicNameValuePair("userWalletFee", couponPayNum + ""));
		// An empty string means no ticket is chosen.
		params.add(new BasicNameValuePair("ticketIds", ticketIds));
		SubmitRequestThread mThread = new SubmitRequestThread(this,
				1, URL_PAY_PARAM, TAG, mHandler, params, 1);
		mThread.start();
	}
	
	
}
