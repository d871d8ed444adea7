/*
 * Holds app-wide state for one process: the logged-in user's rid and uid, the pairing flag, the
 * chosen city, the last known location and a map of request headers. onCreate builds the header
 * map and restores city, pairing flag and user from the "baseInfo" preferences. It then starts a
 * one-shot network location request and, when a saved user has full credentials, logs in again on
 * a background thread. A successful login saves the returned user and posts a handler message that
 * registers a push alias built from uid. Methods that read preferences rely on onCreate having set
 * mGapp first, and those that write the uid header rely on it having built headerMap.
 */
package com.talretec.uplus;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.model.LatLng;
import com.talretec.uplus.model.City;
import com.talretec.uplus.model.UserBean;
import com.talretec.uplus.util.CrashHandler;
import com.talretec.uplus.util.DensityUtil;
import com.talretec.uplus.util.HttpUtil;
import com.talretec.uplus.util.JPushUtil;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.MD5Util;
import com.talretec.uplus.util.MobileState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.client.HttpClient;
import org.apache.http.message.BasicHeaderElement;
import org.apache.http.message.BasicNameValuePair;

//全局参数控制类，存储参数的全局变量

public class GlobalApplication extends Application implements AMapLocationListener {
	 private static final String TAG = "GlobalApplication"; 
	 
     /**
      * Cleared to null, with uid reset to 0, when the background login gets a non-zero status.
      */
     private String   rid ;                    //用户的rid值
     /**
      * Mirrored into the "uid" header by saveUser, auto login and a failed login, but not by
      * setUid.
      */
     private int     uid=0;                     //用户id
     private boolean isMatch =false;          // 标记与否
     
	 private UplusHandler mHandler = null;
	 /**
	  * Raised on every alias callback; succ resets it and gives up once it passes 3.
	  */
	 private int retry=0;
	 
	 /**
	  * Assigned in onCreate; every preference access goes through it, so those methods fail if
	  * called before onCreate.
	  */
	 static GlobalApplication mGapp = null;   //保持为单例 
	 
	 private City chooseCity =null; //当前选择的城市数据
	 private LatLng lastLatLng=null;  //记录用户最后一次位置
     	 
     //可用的http连接池
     private HttpClient[] httpConnPool=null;
     
     public HttpClient[] getHttpConnPool() {
		return httpConnPool;
	}
	public void setHttpConnPool(HttpClient[] httpClientPool) {
		this.httpConnPool = httpClientPool;
	}
	
	//设置配对成功标识
	public boolean isMatch(){
		return isMatch;
	}

	/**
	 * Writes the flag to "baseInfo" under "is_match" with commit, so it is on disk before the
	 * method returns.
	 */
	public void setMatch(boolean isMatch) {
		this.isMatch = isMatch;
		
		SharedPreferences sp = mGapp.getSharedPreferences("baseInfo",Context.MODE_PRIVATE);
    	Editor editor = sp.edit();
    	editor.putBoolean("is_match", this.isMatch);
    	editor.commit();
	}
	
	
	/**
	 * 获取配对标记，从preference读取
	 */
	private void getIsMatch() {
		this.isMatch = mGapp.getSharedPreferences("baseInfo",Context.MODE_PRIVATE).getBoolean("is_match", false);
	}
	
	
	
	
	private void initJpush() {
		 // Only ExceptionInInitializerError is caught here; other throwables from the push library
		 // reach onCreate.
		 try{        
			    JPushInterface.setDebugMode(true); 	// 设置开启日志,发布时请关闭日志
	            JPushInterface.init(mGapp);     		          
		     }catch(java.lang.ExceptionInInitializerError e){
		    	e.printStackTrace();
		     }
	}
     
    
	public LatLng getLastLatLng() {
		return lastLatLng;
	}
	/**
	 * A null location updates only the field, and the "lngLat" header keeps its previous value.
	 * The header is longitude first, so latitude 30.25 and longitude 120.17 become "120.17_30.25".
	 */
	public void setLastLatLng(LatLng _lastLatLng) {
		this.lastLatLng = _lastLatLng;
		if(null != lastLatLng){
			headerMap.put("lngLat", lastLatLng.longitude + "_" + lastLatLng.latitude);
		}
	}
	
	/**
	 * 获取城市信息
	 */
	public City initChooseCity(){
		// Loads lazily: the stored JSON is parsed only while the field is null, and a parse
		// failure leaves it null.
		if(chooseCity == null){
			String city_sp = mGapp.getSharedPreferences("baseInfo",Context.MODE_PRIVATE).getString("city_sp", null);
			
			if(city_sp != null){
				try {
					this.chooseCity = JSONObject.parseObject(city_sp, City.class);
					LogUtil.i("gApp", "get city bean from pref succ");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		return chooseCity;
	}

	//设置当前城市
	public void setChooseCity(City chooseCity) {
		this.chooseCity = chooseCity;
		
		// Null clears only the field; the stored JSON stays, so a later initChooseCity call
		// restores the old city.
		if(this.chooseCity != null){
			SharedPreferences sp = mGapp.getSharedPreferences("baseInfo",Context.MODE_PRIVATE);
	    	Editor editor = sp.edit();
	    	editor.putString("city_sp", JSONObject.toJSONString(chooseCity));
	    	editor.commit();
	    	LogUtil.i("gApp", "城市数据保存完毕");
		}
	}
	//获取城市信息
	public City getChooseCity(){
		return this.chooseCity;
	}


	public int getUid() {
		return uid;
	}
	/**
	 * Does not touch the "uid" header, unlike saveUser and the login paths.
	 */
	public void setUid(int uid) {
		this.uid = uid;
	}
     

	
	/**
	 * Built once in onCreate and copied into request headers by the login thread; the getter and
	 * setter hand out this same map, so changes made through it go out on later logins.
	 */
	private Map<String, String> headerMap;	
	public Map<String, String> getHeaderMap() {
		return headerMap;
	}
	public void setHeaderMap(Map<String, String> headerMap) {
		this.headerMap = headerMap;
	}
	
	

	@Override  
	public void onCreate() {  
		super.onCreate();      
	    CrashHandler catchHandler = CrashHandler.getInstance();
       // 注册crashHandler
       catchHandler.init(getApplicationContext());
		    
		// Must come before initHandler and every helper below, since they read preferences and
		// context through mGapp.
		mGapp=this;
		initHandler();    
		
		// lastLatLng is normally still null at this point, so the fixed fallback coordinates are
		// sent until the first location fix arrives.
		if(headerMap == null){
			headerMap=new HashMap<String,String>();
			headerMap.put("uid",uid +"");
			
			headerMap.put("machineCode", MobileState.getIMEI(mGapp));
			headerMap.put("screenSize", DensityUtil.getScreenSize(mGapp));            //屏幕分辨率
			headerMap.put("packageName", MobileState.getPackageName(mGapp,"com.talretec.uplus"));         //包名
			headerMap.put("appVersion", MobileState.getAppVersionName(mGapp,"com.talretec.uplus"));           //app版本
			headerMap.put("deviceType", MobileState.getPhoneMODEL());
			headerMap.put("osVersion", MobileState.getSDKVersionRelase());
			
	        // Sent unchanged as the downloadChannel header.
	        String tid = "360";
	        headerMap.put("downloadChannel", tid);                    //下载渠道
	        headerMap.put("Connection", "keepalive");
	        headerMap.put("Cache-Control", "max-age");
	        
	        //经纬度
	        if (null != lastLatLng) {
				headerMap.put("lngLat", lastLatLng.longitude + "_" + lastLatLng.latitude);
			} else {
				headerMap.put("lngLat", "120.000000" + "_" + "30.000000");
			}       
		}		     
		  	
		//加载初始化选择城市
		initChooseCity();
		
		//初始化极光推送
		initJpush();
		
		getIsMatch();
			
		// Location is requested before the login starts, so a fix may update "lngLat" before the
		// login thread copies the headers, though nothing waits for it.
		initGaodeLoc();
		
		
		//创建两个发送数据用的httpClient
		 httpConnPool = new HttpClient[2];
		 // Two clients are created for sending data; nothing in this class chooses between them.
		 httpConnPool[0]=HttpUtil.getNewHttpClient(mGapp);
		 httpConnPool[1]=HttpUtil.getNewHttpClient(mGapp);
		 
		 // The saved-user login that follows runs last because it needs headerMap for the uid
		 // header and mHandler for setAlias.
		 LogUtil.i(TAG, "httpConnPool addr: conn1="+httpConnPool[0].toString()+";conn2="+httpConnPool[1].toString());
		 
	     //读取保存的用户信息并自动登录
		 initPrefandAutoLogin();
	}
	
		 
	

	/**
	 * 获取用户的rid
	 * @return
	 */
	public String getRid() {
		return rid;
	}
	/**
	 * 设置用户的rid
	 * @param rid
	 */
	public void setRid(String rid) {
		this.rid = rid;
	}
	
	
	//未登录时读取保存的用户并自动登录
	private void initPrefandAutoLogin(){
		// Skips auto login when a rid is already in memory; otherwise the saved user must have
		// rid, login name and password all present.
		if(rid == null || rid.equals("")) {
			UserBean user = getUser_2();
			if(user != null){
            	if(user.getRid() != null && user.getLoginName() != null && user.getPassword() != null){
            		// rid and uid are restored from the saved user before the request, so the
            		// login call sends the stored rid.
            		rid = user.getRid();
	        	    uid = user.getUid();
	        	    headerMap.put("uid", uid + "");
	        	    antoLogin(user.getLoginName(), user.getPassword());
            	}
            }
		}
	}
	        
	/**
     * 自动登录
     */
    private boolean antoLogin(String _loginName , String _password){
    	// Returns true at once; the outcome is applied later by the thread. The password is
    	// MD5-hashed for the request, and the response is handled in finally, so a failed request,
    	// which leaves result empty, changes no state.
    	LogUtil.i("gApp", "自动登录begin");
    	final String loginName = _loginName;
    	final String password = _password;
    	new Thread() {
			@Override
			public void run() {
				String result = "";
				try {
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("rid", rid == null ? "" : rid));
					params.add(new BasicNameValuePair("loginName",loginName));
					params.add(new BasicNameValuePair("password",MD5Util.md5(password)));				
					
					List<BasicHeaderElement> header = new ArrayList<BasicHeaderElement>();
					if(headerMap != null){
						for (Map.Entry<String, String> entry : headerMap.entrySet()) {     
							header.add(new BasicHeaderElement(entry.getKey(), entry.getValue()));
						} 
					}
					result = HttpUtil.post(Constants.API_URL+"/login/in",params,header, mGapp);//传入字符串参数
					
					LogUtil.webLog(TAG, "/login/in", params);
					LogUtil.webLog(TAG, "/login/in", result);
					
				} catch (Exception e) {
				    e.printStackTrace();
				}finally {
					if(result != null && !result.equals("")){
						try {
							JSONObject jo = JSONObject.parseObject(result);
							// Status 0 means success. The user then comes from the "user" object
							// with the top-level rid added, or, when that object is absent, from
							// the top-level rid and uid alone.
							if(jo.containsKey("status") && jo.getInteger("status") == 0){
								UserBean user;
								if(jo.containsKey("user")){
									user = JSONObject.parseObject(jo.getJSONObject("user").toString(), UserBean.class);
									if(user != null){
										user.setRid(jo.getString("rid"));
									}
								}else{
									user = new UserBean();
									try{
										if(jo.containsKey("rid")){
											user.setRid(jo.getString("rid"));
										}
										if(jo.containsKey("uid")){
											user.setUid(jo.getInteger("uid"));
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								//保存传入的密码
								user.setPassword(password);
								// The password is kept as it was passed in, so the next start can
								// hash it again for auto login. saveUser also updates rid, uid and
								// the uid header before setAlias runs.
								saveUser(user);
								setAlias(); //为用户设置推送的别名
								LogUtil.i("gApp", "自动登录 finished");
							}else{
								// Any non-zero status drops the session, so later requests send
								// uid 0 in the header.
								rid = null;
								uid = 0;
								headerMap.put("uid",uid + "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
		    
    	return true;
    }
    
    /**
	 * 获取登录用户数据
	 * @return
	 */
	public UserBean getUser_2(){
		UserBean user = null;
		// Parse errors from malformed stored JSON are not caught here and reach the caller.
		String user_sp = mGapp.getSharedPreferences("baseInfo",Context.MODE_PRIVATE).getString("user_sp", null);
		if(user_sp != null){
			user = JSONObject.parseObject(user_sp, UserBean.class);
		}
		return user;
	}
	
	/**
	 * 保存用户数据
	 */
	public void saveUser(final UserBean user){
		// A null user is ignored; otherwise the in-memory ids, the uid header and the "user_sp"
		// preference are updated together.
		if(user != null) {
			this.rid = user.getRid();
			this.uid = user.getUid();
			headerMap.put("uid",uid + "");
			
			SharedPreferences sp=mGapp.getSharedPreferences("baseInfo", Context.MODE_PRIVATE);
	    	Editor editor=sp.edit();
	    	editor.putString("user_sp", JSONObject.toJSONString(user));
	    	editor.commit();
		}
	}
    
	@Override
	public void onTerminate() {
		super.onTerminate();
	}
	
	
	//高德定位相关
	private LocationManagerProxy mLocationManagerProxy;
	@Override
	public void onLocationChanged(Location location) {
	}
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}
	@Override
	public void onProviderEnabled(String provider) {
		
	}
	@Override
	public void onProviderDisabled(String provider) {
		
	}
	
	
    //高德定位相关
	@Override
	public void onLocationChanged(AMapLocation location) {
		// Error code 0 marks a good fix. LatLng is built latitude first, and setLastLatLng writes
		// the header longitude first.
		if(location != null &&location.getAMapException().getErrorCode() == 0){
				
		    setLastLatLng(new LatLng(location.getLatitude(), location.getLongitude()));
		    LogUtil.i("gApp", "当前位置定位成功");
			
		}else{
			LogUtil.e(TAG, "gaode Location error:"+(location == null ? "null" : location.getAMapException().getErrorCode()));
		    }
		// Updates are removed after the first callback, success or error, so only one fix is taken
		// per start.
		mLocationManagerProxy.removeUpdates(GlobalApplication.this);
	}
		    
	private void initGaodeLoc(){
		//创建定位对象
		mLocationManagerProxy = LocationManagerProxy.getInstance(GlobalApplication.this);
		/*
		 * setGpsEnable: true表示混合定位中包含gps定位，false表示纯网络定位
		 * requestLocationData: 第一个参数是定位provider，第二个参数是时间间隔(毫秒)，第三个参数距离间隔单位是米，第四个参数是定位监听者
		 */
		mLocationManagerProxy.setGpsEnable(false);
		// Registers this class as the listener, so fixes arrive in
		// onLocationChanged(AMapLocation).
		mLocationManagerProxy.requestLocationData(
					LocationProviderProxy.AMapNetwork, 2000, 15, this);
	}
	   
	    
	    private void initHandler(){
	    	mHandler =new UplusHandler(this, null) {
				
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
				public void otherBis(Message msg) {
					
				}

				@Override
				public void relogin(Message msg) {
					
				}

				// Stops and resets retry once more than three alias results have come back;
				// otherwise it registers the alias with the push service, with no tags.
				@Override
				public void succ(Message msg) {
					//设置别名
						if (retry > 3) {
							retry = 0;
							return;
						} else {
							String deviceId ;
							// channel is fixed to "beta", so the alias is always "P_" plus uid,
							// for example P_42 for uid 42.
							String channel = "beta";
							if ("beta".equals(channel)) {
								deviceId = "P_"+uid;
							} else {
								deviceId = "T_"+uid;
							}
							JPushInterface.setAliasAndTags(getApplicationContext(), deviceId, null, mAliasCallback);
						}
				}
	    	};
	    }
	    
	    // 极光推送设置别名回调
	    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {
	    	@Override
	    	public void gotResult(int code, String alias, Set<String> tags) {
	    		// Every result raises retry, success included, so the limit in succ counts all
	    		// results since the last reset.
	    		retry++;
	    		String logs ;
	    		switch (code) {	    		
		    		case 0:
		    			logs = "Set alias success";
		    			Log.i(TAG, logs);
		    			break;		    		
		    		case 6002:
		    			logs = "Failed to set alias due to timeout.Try again after 60s.";
		    			Log.i(TAG, logs);
		    			if (JPushUtil.isConnected(getApplicationContext())) {
		                    // On timeout code 6002 with a network, it queues message 0 carrying
		                    // the alias after 60 seconds, the same message id setAlias sends;
		                    // without a network no retry is queued.
		                    mHandler.sendMessageDelayed(mHandler.obtainMessage(0, alias), 1000 * 60);
		                } else {
		                    Log.i(TAG, "No network");
		                }
		                break;		    		
		    		default:
		    			logs = "Failed with errorCode = " + code;
		    			Log.e(TAG, logs);
	    		}
	    	}	    	
	    };
    
    protected void setAlias() {
			// Called from the login thread after saveUser; it only posts message 0, so mHandler
			// must already exist from initHandler.
			mHandler.sendMessage(mHandler.obtainMessage(0));
	}
    
    private String shareMapJson;

	public String getShareMapJson() {
		return shareMapJson;
	}
	public void setShareMapJson(String shareMapJson) {
		this.shareMapJson = shareMapJson;
	}	
	
	
	//微信支付来源
	private String wxPayFrom="";	
	/**
	 * Starts as an empty string, never null, until a caller sets it.
	 */
	public String getWxPayFrom() {
		return wxPayFrom;
	}
	public void setWxPayFrom(String wxPayFrom) {
		this.wxPayFrom = wxPayFrom;
	}
	
	//webLog信息队列
	private Queue<String> webLogQueue  = new LinkedBlockingQueue<String>(20);   //最多保存20条数据
	
	
	/**
	 * The queue is bounded at 20, so once it is full offer returns false and add throws
	 * IllegalStateException; callers must drop or remove entries themselves.
	 */
	public Queue<String> getWebLogQueue() {
		return webLogQueue;
	}

	public void setWebLogQueue(Queue<String> webLogQueue) {
		this.webLogQueue = webLogQueue;
	}
    
}
