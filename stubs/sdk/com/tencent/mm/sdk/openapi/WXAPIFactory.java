// Stand-in (outside SDK): stands for the WeChat Open SDK's WXAPIFactory and the IWXAPI it makes; billing.
// sendReq(PayReq) stands for the WeChat app taking the payment: it accepts the request (true) and later, as WeChat
// does, starts the app's <package>.wxapi.WXPayEntryActivity with the answer in the Intent (posted to the main
// looper); handleIntent there turns that Intent into onResp(PayResp). The answer is "not paid" (errCode -2, the
// user cancelled) unless a test has called setTestPaid(true), then errCode 0. Nothing else switches it. Before it
// answers "paid", it sends WeChat's payment notification (out_trade_no from the prepay id "wx"+number, result_code
// SUCCESS) to the merchant server's notify address: system property uplus.wx.notify, by default the server
// replacement on this machine.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {
	private static final String EXTRA_COMMAND = "wxstandin_command_type";
	private static final String EXTRA_ERRCODE = "wxstandin_errcode";
	private static final String EXTRA_PREPAYID = "wxstandin_prepayid";
	private static volatile boolean testPaid;

	/** 仅测试调用: true 时微信支付回答已支付 */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	public static IWXAPI createWXAPI(final Context context, String appId) {
		// context may be an Activity not yet attached (field initializer): touch it only later
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				// This ignores the id and always succeeds, whereas the SDK's registerApp registers
				// the app id with the WeChat app.
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				// Only pay requests are taken here. The SDK's sendReq also sends other request
				// types, such as messages to share.
				if (!(req instanceof PayReq)) {
					return false;
				}
				final Intent answer = new Intent();
				answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				answer.putExtra(EXTRA_COMMAND, req.getType());
				final boolean paid = testPaid;
				answer.putExtra(EXTRA_ERRCODE, paid ? 0 : -2);
				answer.putExtra(EXTRA_PREPAYID, ((PayReq) req).prepayId);
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (paid) {
							notifyMerchant(((PayReq) req).prepayId);
						}
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								context.startActivity(answer);
							}
						});
					}
				}).start();
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_COMMAND)) {
					return false;
				}
				// Every Intent that carries the command extra becomes a PayResp for onResp, and
				// onReq is never called. The SDK's handleIntent also delivers requests from WeChat
				// to onReq.
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -1);
				resp.prepayId = intent.getStringExtra(EXTRA_PREPAYID);
				handler.onResp(resp);
				return true;
			}
		};
	}

	/** WeChat's server tells the merchant's server that the payment is done */
	static void notifyMerchant(String prepayId) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("uplus.wx.notify",
					"http://127.0.0.1:18086/pay/notify/wx")).openConnection();
			c.setRequestMethod("POST");
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(("out_trade_no=" + URLEncoder.encode(prepayId.substring(2), "UTF-8") + "&result_code=SUCCESS")
						.getBytes("UTF-8"));
			}
			c.getResponseCode();
			c.disconnect();
		} catch (IOException e) {
			// not delivered: the merchant's server settles nothing
		}
	}
}
