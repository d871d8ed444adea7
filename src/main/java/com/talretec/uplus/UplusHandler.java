/*
 * Created on the UI thread, it binds to that thread's Looper and turns the result code in msg.what
 * into one callback. Code 0 goes to succ; 988, 989 and 990 go to succ2, succ3 and succ_pn; 401
 * goes to relogin; anything else goes to otherBis. Before dispatching, it always closes the dialog
 * and stops the loading view.
 */
package com.talretec.uplus;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.ViewUtil;

/**
 * 请求结果的分发：接口返回的status（或线程换算后的值）作为msg.what
 */
public abstract class UplusHandler extends Handler {
	/** 服务端“未登录或登录过期，请重新登录”的状态 */
	public static final int STATUS_RELOGIN = 401;

	private Context cnt;
	private Dialog dig;
	private View loadingIn;

	public UplusHandler(Context cnt, Dialog dig) {
		this(cnt, dig, null);
	}

	/**
	 * Same as the first constructor with the arguments in the other order.
	 */
	public UplusHandler(Dialog dig, Context cnt) {
		this(cnt, dig, null);
	}

	public UplusHandler(Context cnt, Dialog dig, View loadingIn) {
		this.cnt = cnt;
		this.dig = dig;
		this.loadingIn = loadingIn;
	}

	@Override
	public void handleMessage(Message msg) {
		if (dig != null && dig.isShowing()) {
			dig.dismiss();
		}
		if (loadingIn != null) {
			ViewUtil.stopLoadingAnim(loadingIn);
		}
		// Codes -4 and -7 get a toast here and then still reach otherBis with that code. This is
		// why the subclasses' otherBis only toast for code 1.
		if (cnt != null && msg.what == -4) {
			ToastUtil.showShort(cnt, "网络不给力，请检查设置");
		} else if (cnt != null && msg.what == -7) {
			ToastUtil.showShort(cnt, "数据解析失败");
		}
		switch (msg.what) {
		case 0:
			succ(msg);
			break;
		case 988:
			succ2(msg);
			break;
		case 989:
			succ3(msg);
			break;
		case 990:
			succ_pn(msg);
			break;
		case STATUS_RELOGIN:
			relogin(msg);
			break;
		default:
			otherBis(msg);
			break;
		}
	}

	public abstract void succ(Message msg);

	public abstract void succ2(Message msg);

	public abstract void succ3(Message msg);

	public abstract void succ_pn(Message msg);

	public abstract void relogin(Message msg);

	public abstract void otherBis(Message msg);
}
