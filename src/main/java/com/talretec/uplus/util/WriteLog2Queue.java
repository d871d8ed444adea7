/*
 * Captures one request's uid, address, cost time, request time and network type at construction.
 * write() joins them into a comma-separated line, such as "5,/api/x,120,300,wifi", and offers it
 * to the application's web-log queue.
 */
package com.talretec.uplus.util;

import android.app.Activity;

import com.talretec.uplus.GlobalApplication;

import java.util.HashMap;
import java.util.Map;

public class WriteLog2Queue {
	private Map<String, Object> map = null;
	private Activity act;
	//uid、http地址、响应时间、请求时间、网络类型
	public WriteLog2Queue(Activity _act, int uid, String addr, long costTime, long reqTime){
		map = new HashMap<String, Object>();
		map.put("uid", uid);
		map.put("addr", addr);
		map.put("costTime", costTime);
		map.put("reqTime", reqTime);
		map.put("netType", MobileState.getNetworkTypeName(_act));
		act = _act;
	}
	
	public void write(){
		StringBuffer contentSb = new StringBuffer("");
		// The constructor always fills every key, so these defaults are never reached on the first
		// write.
		contentSb.append(map.containsKey("uid") ? map.get("uid") : 0);
		contentSb.append(",");
		contentSb.append(map.containsKey("addr") ? map.get("addr").toString() : "");
		contentSb.append(",");
		contentSb.append(map.containsKey("costTime") ? map.get("costTime") : 0);
		contentSb.append(",");
		contentSb.append(map.containsKey("reqTime") ?  map.get("reqTime") : 0);
		contentSb.append(",");
		contentSb.append(map.containsKey("netType") ?  map.get("netType") : "wifi");
		
		LogUtil.i("WriteLog2Queue", "写入的log内容："+contentSb.toString());
		
		// A failed cast or offer is only printed, and that line is dropped.
		try {
			((GlobalApplication)this.act.getApplication()).getWebLogQueue().offer(contentSb.toString());
		}catch (Exception e) {
			e.printStackTrace();
		}
		// The map is cleared after one write, so a second call throws NullPointerException outside
		// the try.
		map = null;
		
	}
}
