/*
 * Asks the server for the newest version and offers to download it. checkUpdate optionally shows a
 * progress dialog, builds the handler, then on a background thread sends a GET with the
 * application's header map and fixed filter/type parameters. The reply reaches the handler as a
 * Message whose what is the JSON "status". When UplusHandler routes it to succ, the returned
 * version name is compared with the installed one, and either a notice dialog is shown, whose
 * positive button starts UpdateService with the download URL, or, if isShowDig is set, an "already
 * latest" toast appears.
 */
package com.talretec.uplus.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.talretec.uplus.Constants;
import com.talretec.uplus.GlobalApplication;
import com.talretec.uplus.UplusHandler;
import com.talretec.uplus.model.VersionBean;
import com.talretec.uplus.service.UpdateService;
import com.talretec.uplus.view.DialogCallUs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicHeaderElement;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	private static final String TAG = "UpdateManager";

	private Context mContext;

	private static final String URL_VERSION = Constants.API_URL+"/version";

	private static final int MSG_WHAT_HAS_NEW = 1000; // 有新版本

	private static final int MSG_WHAT_NO_NEW = 1001; // 无新版本


	/**
	 * Created only by showDialog, so it stays null when isShowDig is false; it is handed to each
	 * new handler.
	 */
	private ProgressDialog dialog;
	private ProgressDialog mypDialog;

	private DialogCallUs callUsDig = null;//dialog

	// gapp
	private GlobalApplication gapp = null;
	/**
	 * Controls both the progress dialog and the "already latest" toast; the failure toast in succ
	 * shows regardless.
	 */
	private boolean isShowDig = false;//是否要显示“进度框”和信息
	private String downloadUrl = null;// 下载包地址
	private String updateContent = null;// 更新提示内容
	/**
	 * Read when the notice dialog is built, after the response arrives, so this and the
	 * outside-touch flag must be set before that point.
	 */
	private boolean mShowNegativeBtn = true;// 默认显示“x以后再说” 按钮
	private boolean mCanceledOutSideTouch = true;//默认点击外部消失

	public UpdateManager(Context context, boolean isShowDig) {
		this.mContext = context;
		this.isShowDig = isShowDig;
		// The cast throws ClassCastException unless the application object is a GlobalApplication.
		this.gapp = (GlobalApplication) context.getApplicationContext();
		this.mypDialog = new ProgressDialog(context);
	}
	
	public void setNegativeBtnVisiblity(boolean _showNegative){
		//设置是否显示“xx以后再说” 按钮
		mShowNegativeBtn = _showNegative;
	}
	
	public void setCanceledOutSideTouch(boolean _cancelOutSide){
		//设置是否点击外部可以消失
		mCanceledOutSideTouch = _cancelOutSide;
	}

	/**
	 * Rebuilt on every checkUpdate call.
	 */
	private UplusHandler mHandler;

	/**
	 * 在主线程中使用 handle 更新 UI；在checkUpdate里建，这时mContext和进度框dialog都已就绪，失败时也能提示并关掉进度框
	 */
	private UplusHandler newHandler() { return new UplusHandler(mContext, dialog) {

		@Override
		public void succ2(Message msg) {

		}

		@Override
		public void succ3(Message msg) {

		}

		@Override		
		public void succ(Message msg) {
			// Only non-null when isShowDig was true for this check.
			if (dialog != null) {
				dialog.dismiss();
			}
			String versionString;
			try {
				// The "version" field is read as text and parsed by fastjson into a VersionBean; a
				// missing field, bad JSON or a null bean all fall into the catch and show the
				// failure toast.
				JSONObject jsonObject = new JSONObject(msg.obj.toString());
				versionString = jsonObject.getString("version");
				VersionBean version = JSON.parseObject(versionString, VersionBean.class);
				String current_version = getVersionName(mContext);
				// Compares segment by segment, so server "1.2.10" against installed "1.2.9" counts
				// as newer.
				if (hasNewApp(version.getVersionName(), current_version)) {
					downloadUrl = version.getUrl();
					updateContent = version.getUpdateContent();
					showNoticeDialog(updateContent, downloadUrl);
				} else {
					if (isShowDig) {
						Toast.makeText(mContext, "已经是最新版", Toast.LENGTH_SHORT)
							.show();
						
					}
				}
			} catch (Exception e) {
				ToastUtil.showLong(mContext, "更新失败，请稍候再试......");
			}
			
		}

		@Override		public void succ_pn(Message msg) {
		}


		@Override
		public void relogin(Message msg) {

		}

		@Override
		public void otherBis(Message msg) {

		}

	}; }

	/**
	 * 后台检查更新
	 */
	public void checkUpdate() {
		// Must run before newHandler, because the handler is built with the current dialog
		// reference and would otherwise hold null or an older dialog.
		if(this.isShowDig){
			showDialog();
		}
		mHandler = newHandler();
		
		// The request runs off the calling thread; its results reach the UI only through messages
		// on mHandler.
		new Thread() {
			
			@Override
			public void run() {
				String returnstr = null;
				try {
					List<BasicHeaderElement> header = new ArrayList<BasicHeaderElement>();
					// Every entry of the application's header map is sent as a header element; a
					// null map sends none.
					if(gapp.getHeaderMap()!=null) {
						Map<String, String> mapHeader = gapp.getHeaderMap();
						for(Map.Entry<String, String> entry : mapHeader.entrySet()){
							header.add(new BasicHeaderElement(entry.getKey(), entry.getValue()));
						}
					}

					// 请求参数
					Map<String, String> rawParams = new HashMap<String, String>();
					rawParams.put("filter", "newest");
					rawParams.put("type", "0");
					
					returnstr = HttpUtil.get(URL_VERSION, rawParams, header, mContext);
					LogUtil.webLog(TAG, URL_VERSION, returnstr);
				} catch (Exception e) { // 网络错误
					e.printStackTrace();
				} finally {
					// Runs even after a network exception. A null or empty reply sends -4, invalid
					// JSON sends -7, and valid JSON without "status" sends no message at all.
					if (returnstr != null && !returnstr.equals("")) {
						try {
							JSONObject jsonObject = new JSONObject(returnstr);
							if(jsonObject.has("status")){
								Message msg = new Message();
								msg.what = jsonObject.getInt("status");
								msg.obj = returnstr;
								mHandler.sendMessage(msg);
							}
						
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(-7);//JSON解析失败
						}
					} else {
						mHandler.sendEmptyMessage(-4);
					}

				}
			}
		}.start();
	}

	private void showDialog() {
		// Before Honeycomb the default style is used; from Honeycomb on, the Holo light panel
		// theme is used. Both are indeterminate and can be cancelled with back.
		if (MobileState.getAndroidSDKVersion() < Build.VERSION_CODES.HONEYCOMB) {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("正在检查更新...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.show();
		} else {
			dialog = new ProgressDialog(mContext,
					android.R.style.Theme_Holo_Light_Panel);
			dialog.setMessage("正在检查更新...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(true);
			dialog.show();
		}
	}

	/**
	 * 显示更新提示框
	 * 
	 * @param updateContent
	 *            更新提示内容
	 */
	private void showNoticeDialog(String updateContent, final String downloadUrl) {
		// A new dialog is built for each offer; the listeners close over this instance.
		callUsDig = new DialogCallUs(mContext);
		callUsDig.setShowPropertys("版本更新", updateContent, "立即更新", "以后再说");
		callUsDig.showNegativeBtn(mShowNegativeBtn);//根据设置显示“x 以后再说”按钮
		callUsDig.setCanceledOnTouchOutside(mCanceledOutSideTouch);//根据设置确定是否点击外部让对话框消失
		callUsDig.setCancelable(false);//该方法是针对当前弹出的这个对话框的，按返回键时让对话框消失
		
		callUsDig.setOnPositiveListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// 启动后台下载服务
				Intent intent = new Intent(mContext, UpdateService.class);
				// The final downloadUrl parameter is captured by the listener.
				intent.putExtra("downloadUrl", downloadUrl);// 下载包地址
				mContext.startService(intent);
				callUsDig.dismiss();
			}
		});
		callUsDig.setOnNegativeListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				callUsDig.dismiss();
			}
		});
		callUsDig.show();
	}

	/**
	 * 获得当前包的versionCode
	 * 
	 * @param context
	 * @return int 版本号
	 */
	private int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			// 获得包管理器
			PackageManager pm = context.getPackageManager();
			// 获得包的对象信息
			PackageInfo packageInfo = pm.getPackageInfo("com.talretec.uplus", 0);
			// 获取当前包的versionCode
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * 获得当前包的versionName
	 * 
	 * @param context
	 * @return String 版本名称
	 */
	private String getVersionName(Context context) {
		// If the package is not found this stays "", which later fails Integer.valueOf inside
		// hasNewApp and so offers no update. The hard-coded package name is queried, not the
		// context's own.
		String versionName = "";
		try {
			// 获得包管理器
			PackageManager pm = context.getPackageManager();
			// 获得包的对象信息
			PackageInfo packageInfo = pm.getPackageInfo("com.talretec.uplus", 0);
			// 获取当前包的versionName
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	
	/**
	 * 判断网络连接是否可用
	 * 
	 * @return boolean 是否连接网络
	 */
	public boolean getNetStat() {
		// False when there is no active network; otherwise it is that network's isAvailable().
		boolean netSataus = false;
		ConnectivityManager cwjManager = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cwjManager.getActiveNetworkInfo() != null) {
			netSataus = cwjManager.getActiveNetworkInfo().isAvailable();
		}
		return netSataus;
	}

	private boolean hasNewApp(String newVersionName, String currVersionName) {
		boolean hasNew = false;
		if (newVersionName != null) {
			LogUtil.i(TAG, "newVersionName=" + newVersionName);
		}
		if (currVersionName != null) {
			LogUtil.i(TAG, "currVersionName=" + currVersionName);
		}
		if ((newVersionName != null) && (currVersionName != null)) {
			try {
				// 按点分开，逐段比较数字，缺少的段当作0
				String[] newV = newVersionName.split("\\.");
				String[] currV = currVersionName.split("\\.");
				// A missing segment counts as 0, so "1.2" equals "1.2.0" and returns false, while
				// "2.0" against "1.9.9" stops at 2 > 1 and returns true. Any non-numeric segment
				// such as "1.2-beta" throws and leaves false.
				for (int i = 0; i < newV.length || i < currV.length; i++) {
					int n = i < newV.length ? Integer.valueOf(newV[i]) : 0;
					int c = i < currV.length ? Integer.valueOf(currV[i]) : 0;
					if (n != c) {
						hasNew = n > c;
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return hasNew;
	}

}
