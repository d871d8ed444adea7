// Stand-in (outside SDK): stands for the Alipay SDK's PayTask; billing. pay(orderInfo) stands for the Alipay
// payment screen the real call blocks on (the app calls it on a worker thread); it answers at once with
//   resultStatus={6001};memo={用户中途取消};result={}            not paid (the user cancelled), always, unless
//   resultStatus={9000};memo={};result={<orderInfo>}            a test has called setTestPaid(true).
// Nothing else switches it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean testPaid;

	/** 仅测试调用: true 时支付宝回答已支付 */
	public static void setTestPaid(boolean paid) {
		testPaid = paid;
	}

	/**
	 * The activity is ignored here. The real PayTask uses it to show the payment screen.
	 */
	public PayTask(Activity activity) {
	}

	public String pay(String orderInfo) {
		if (testPaid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
