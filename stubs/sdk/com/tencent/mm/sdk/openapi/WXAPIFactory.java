// Stand-in (outside SDK): stands for the WeChat Open SDK's WXAPIFactory and the IWXAPI it makes; billing.
// sendReq(PayReq) stands for the WeChat app taking the payment: it accepts the request (true) and later, as WeChat
// does, starts the app's <package>.wxapi.WXPayEntryActivity with the answer in the Intent (posted to the main
// looper); handleIntent there turns that Intent into onResp(PayResp). The answer is "not paid" (errCode -2, the
// user cancelled) unless a test has called setTestPaid(true), then errCode 0. Nothing else switches it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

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
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					return false;
				}
				final Intent answer = new Intent();
				answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				answer.putExtra(EXTRA_COMMAND, req.getType());
				answer.putExtra(EXTRA_ERRCODE, testPaid ? 0 : -2);
				answer.putExtra(EXTRA_PREPAYID, ((PayReq) req).prepayId);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						context.startActivity(answer);
					}
				});
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(EXTRA_COMMAND)) {
					return false;
				}
				PayResp resp = new PayResp();
				resp.errCode = intent.getIntExtra(EXTRA_ERRCODE, -1);
				resp.prepayId = intent.getStringExtra(EXTRA_PREPAYID);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
