/*
 * Runs one HTTP request on its own thread and reports the outcome to an UplusHandler. The
 * constructor stores the request settings and the application object. Callers may call
 * setAnimLastMoreTime before start to change the minimum delay. run copies the application's
 * headers, calls HttpUtil, times the call, and then in finally maps the response "status" to the
 * message what, with the response as obj and the elapsed milliseconds as arg2.
 */
package com.talretec.uplus.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Message;
import android.view.View;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.GlobalApplication;
import com.talretec.uplus.UplusHandler;
import com.talretec.uplus.view.YsmsLoadingDig;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicHeaderElement;

/**
 * 提交请求的线程
 *
 */
public class SubmitRequestThread extends Thread {
	private GlobalApplication gapp = null;
	private String url;
	/**
	 * A type that does not match requestMethod fails the cast in run, and the thread then sends
	 * the -4 message.
	 */
	private Object params;	//post请求时为List<NameValuePair>；
							//get请求时为Map<String, String>，其中value为String.
	private UplusHandler mHandler;
	private String logTag;
	private int requestMethod;		//1为post请求，其他为get请求
	private Context mCnt;
	/**
	 * This is the delay in milliseconds applied when the request finishes in under 700 ms; 0 means
	 * 500 ms is used.
	 */
	private int animLastMoreTime = 0;
	/**
	 * It selects the message code that a status of 0 is remapped to in run.
	 */
	private int pageThreadId = 1;	//界面线程启动时指定的线程类型
	
	public SubmitRequestThread(Context _mCnt, int _requestMethod, String _url, String _logTag, 
			UplusHandler _uplusHandler, Object _params, int _pageThreadId) {
		this.requestMethod = _requestMethod;
		this.url = _url;
		this.logTag = _logTag;
		this.mHandler = _uplusHandler;
		this.params = _params;
		this.mCnt = _mCnt;
		// The context's application must be a GlobalApplication, or construction throws.
		this.gapp = (GlobalApplication) mCnt.getApplicationContext();
		this.pageThreadId = _pageThreadId;
		
	}
	
	public void showDig(Dialog loadingDig, String showText) {
		if (loadingDig != null) {
			// A YsmsLoadingDig has its text updated before it is shown. Other dialogs are shown as
			// they are, and showText is ignored.
			if (loadingDig instanceof YsmsLoadingDig) {
				((YsmsLoadingDig) loadingDig).updateText(showText);
				((YsmsLoadingDig) loadingDig).show();
				
			} else {
				loadingDig.show();
			}
		}
	}
	
	public void setAnimLastMoreTime(int _animLastMoreTime) {
		animLastMoreTime = _animLastMoreTime;
	}
	
	public void showLoadingAnimPage(View loadingIn) {
		if (loadingIn != null) {
			ViewUtil.startLoadingAnim(loadingIn);
		}
	}
	
	public void run() {
		String res = null;
		long threadExecuteTime = 0;
		try {
			List<BasicHeaderElement> elList = new ArrayList<BasicHeaderElement>();
			// The headers are read from the shared application map when run starts, so changes
			// made before start are included.
			if (gapp.getHeaderMap() != null) {
				Map<String, String> headerMap = gapp.getHeaderMap();
				for (Map.Entry<String, String> entry : headerMap.entrySet()) {
					elList.add(new BasicHeaderElement(entry.getKey(), entry.getValue()));
				}
			}
			threadExecuteTime = System.currentTimeMillis();
			if (requestMethod == 1) {
				LogUtil.webLog(logTag, url, params);
				res = HttpUtil.post(url, params == null ? null : (List<NameValuePair>) params, elList, mCnt, pageThreadId);
				LogUtil.webLog(logTag, url, res);
				
			} else {
				LogUtil.webLog(logTag, url, params);
				res = HttpUtil.get(url, params == null ? null : (Map<String, String>) params, elList, mCnt, pageThreadId);
				LogUtil.webLog(logTag, url, res);
			}
			// The elapsed time covers only the HTTP call, not the header copying.
			threadExecuteTime = System.currentTimeMillis() - threadExecuteTime;
			LogUtil.i(logTag, "pageThreadId=" + pageThreadId + "的线程执行时间为：" + threadExecuteTime + "ms");
			
		} catch (Exception e) {
			e.printStackTrace();
			
		}finally{
			// The finally block also runs after an exception, so a failed request without a
			// response sends -4.
			if (res != null && !res.equals("")) {
				try {
					JSONObject jo = JSONObject.parseObject(res);
					// A parsed response that has no "status" sends no message at all.
					if (jo.containsKey("status")) {
						Message msg = new Message();
						msg.what = jo.getInteger("status");
						// With status 0, pageThreadId 2 gives 988, 3 gives 989, and 4 or 5 gives
						// 990 with the id in arg1. Any other id keeps 0, and a nonzero status
						// passes through unchanged.
						if (msg.what == 0 && pageThreadId != 1) {
							if (pageThreadId == 2) {
								msg.what = 988;
							} else if (pageThreadId == 3) {
								msg.what = 989;
							} else if (pageThreadId == 4 || pageThreadId == 5) {
								msg.arg1 = pageThreadId;
								msg.what = 990;
							} else {
								msg.what = 0;
							}
						}
						// For example, a 300 ms call with animLastMoreTime at 0 sleeps 500 ms
						// before sending. arg2 still reports 300, because the sleep is not
						// counted.
						if (threadExecuteTime < 700) {
							try {
								Thread.sleep(animLastMoreTime == 0 ? 500 : animLastMoreTime);
								LogUtil.i("RequestThread", "exeute time too short, i sleep 500ms");
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						msg.arg2 = (int) threadExecuteTime;
						msg.obj = res;
						mHandler.sendMessage(msg);
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A response that cannot be parsed as JSON sends -7.
					mHandler.sendEmptyMessage(-7);
				}
			} else {
				mHandler.sendEmptyMessage(-4);
			}
		}
	}
}
