/*
 * Drives the settings screen: it shows the app version, the current cache size and the chosen
 * city, opens the city-change and about screens, clears caches and logs out. Cache size is the
 * recursive sum of two directories. Clearing deletes both directories on a background thread and
 * then posts message 988 to mHandler. Logout posts the rid; on success the handler clears rid and
 * uid in the application and in the stored user, then posts message 989 through setAlias. The
 * JPush alias callback and succ3 share the retry counter.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.talretec.uplus.model.UserBean;
import com.talretec.uplus.util.JPushUtil;
import com.talretec.uplus.util.MobileState;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;
import com.talretec.uplus.view.DialogCallUs;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout RL_clear_cache;
    RelativeLayout RL_about_us;
    RelativeLayout cityRL;
    TextView cityTV;
    private String version_info;
    /**
     * Incremented on every alias result. succ3 requests the alias again while the counter is at
     * most 3 and resets it to 0 once it exceeds 3.
     */
    private int retry = 0;
    private UplusHandler mHandler = null;
    private DialogCallUs callUsDig = null;
    private TextView versionInfoTV = null;
    private TextView cacheSizeTV = null;
    private Button btn_logout;

    private static final String URL_LOGIN_OUT = Constants.API_URL + "/login/out";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        gapp = (GlobalApplication) getApplication();
        initView();
        initActivityTitle("设置");
        initHandler();
        // The version name is passed to the about screen, and the label shows it with "_beta"
        // appended.
        version_info = MobileState.getAppVersionName(this, "com.talretec.uplus");
        versionInfoTV.setText(MobileState.getAppVersionName(this, "com.talretec.uplus")+"_"+"beta");
        DecimalFormat df = new DecimalFormat("#.##");
        // Shows megabytes with at most two decimals: 1,234,567 bytes gives 1.234567, which is
        // shown as "1.23M".
        cacheSizeTV.setText(df.format(getSdcarMemoerySize()) + "M");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume so that a city picked in ChangeCityActivity shows when the
        // user returns.
        if (gapp != null && gapp.getChooseCity() != null) {
            cityTV.setText(gapp.getChooseCity().getTitle());
        }
    }

    /**
     * 获取缓存目录与图片缓存目录占用的大小
     *
     * @return 大小（M）
     */
    private  double getSdcarMemoerySize() {
        double size = 0;
        // Each directory has its own try, so a failure on one still keeps the other's size.
        try {
            File cacheDir = StorageUtils.getCacheDirectory(this);
            if (cacheDir.exists()) {
                size = getTotalSizeOfFilesInDir(cacheDir);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            File imageCache = new File(Environment.getExternalStorageDirectory() + "/uplus/images/");
            if (imageCache.exists()) {
                size += getTotalSizeOfFilesInDir(imageCache);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Converts bytes to decimal megabytes by dividing by 1000 twice, not 1024.
        return size / 1000.0 / 1000.0;
    }
    /**
     * 递归求取目录下文件的总大小
     *
     * @param f
     * @return 字节数
     */
    private long getTotalSizeOfFilesInDir(final File f) {
        // A file returns its length and a directory returns the sum of its children. A null
        // listFiles result counts as 0 bytes.
        if (f.isFile())
            return f.length();
        final File[] children = f.listFiles();
        long total = 0;
        if (children != null)
            for (final File child : children)
                total += getTotalSizeOfFilesInDir(child);
        return total;
    }

    private void initHandler() {
        mHandler = new UplusHandler(this, dig) {

            @Override
            public void succ_pn(Message msg) {
            }

            @Override
            public void succ3(Message msg){
                // While retry is 3 or less, asks JPush to set an empty alias with null tags; the
                // outcome arrives in mAliasCallback.
                if(retry>3){
                    retry =0;
                }else{
                    JPushInterface.setAliasAndTags(getApplicationContext(), "", null, mAliasCallback);
                }
            }
            @Override
            public void succ2(Message msg) {
                ToastUtil.showShort(SettingActivity.this, "缓存已清空");
                // The label is set straight to "0.0M" instead of being recomputed from disk.
                cacheSizeTV.setText("0.0M");
            }

            @Override
            public void succ(Message msg) {
                // The log entry is written before the session is cleared, so it records the user
                // who logged out. The try block lets logout finish even if the stored user cannot
                // be updated.
                new WriteLog2Queue(SettingActivity.this, gapp.getUid(), URL_LOGIN_OUT.replace(Constants.API_URL, ""), msg.arg2, new Date().getTime() - msg.arg2).write();
                // Clears the in-memory session; an empty rid is also what makes initView hide the
                // logout button.
                gapp.setRid("");
                gapp.setUid(0);
                try {
                    UserBean user = gapp.getUser_2();
                    user.setRid("");
                    user.setUid(0);
                    user.setPassword("");
                    gapp.saveUser(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                setAlias();
                finish();
            }

            @Override
            public void relogin(Message msg) {
                gotoLogin();
            }

            @Override
            public void otherBis(Message msg) {

            }
        };
    }
    protected void setAlias(){
        // Posts code 989; the timeout branch of mAliasCallback posts the same code a minute later
        // with the alias as the message object.
        mHandler.sendMessage(mHandler.obtainMessage(989));
    }
    
    private final TagAliasCallback mAliasCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            String logs;
            // Counts every result, whether it is a success or a failure.
            retry ++;
            switch (code) {
            case 0:
                logs = "Set alias success";
                Log.i(TAG, logs);
                break;
            // On error code 6002 it schedules another attempt after 60,000 ms, but only if the
            // network is connected; otherwise it just logs.
            case 6002:
                logs = "Failed to set alias due to timeout.Try again after 60s.";
                Log.i(TAG, logs);
                if (JPushUtil.isConnected(getApplicationContext())) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(989, alias), 1000 * 60);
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


    private void initView() {
        RL_clear_cache = (RelativeLayout) findViewById(R.id.RL_clear_cache);
        RL_about_us = (RelativeLayout) findViewById(R.id.RL_about_us);
        btn_logout = (Button) findViewById(R.id.logoutBtn);
        // With no stored rid there is no session to end, so the logout button is hidden.
        if (gapp.getRid() == null || gapp.getRid().equals("")) {
            btn_logout.setVisibility(View.GONE);
        }
        RL_clear_cache.setOnClickListener(this);
        RL_about_us.setOnClickListener(this);

        versionInfoTV = (TextView) findViewById(R.id.versionInfoTV);
        cacheSizeTV = (TextView) findViewById(R.id.cacheSizeTV);

        cityRL = (RelativeLayout) findViewById(R.id.cityRL);
        cityTV = (TextView) findViewById(R.id.cityTV);

        cityRL.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cityRL:
                Intent intent = new Intent();
                intent.setClass(this, ChangeCityActivity.class);
                startActivity(intent);
                break;
            case R.id.RL_clear_cache:
                ClearCache();
                break;
            case R.id.RL_about_us:
                AboutUs();
                break;
            default:
                break;
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. It stops and
     * returns false at the first child that cannot be deleted, and any exception also yields
     * false.
     */
    private boolean deleteDir(File dir) {
        try {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
            return dir.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void showDialog() {
        callUsDig = new DialogCallUs(this);
        callUsDig.setShowPropertys("退出登录", "您确定要退出吗？", "确定", "取消");
        callUsDig.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
                callUsDig.dismiss();

            }
        });
        callUsDig.setOnNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callUsDig.dismiss();
            }
        });
        callUsDig.show();
    }

    private void AboutUs() {
        Intent intent = new Intent(this,AboutUsActivity.class);
        intent.putExtra("version", version_info);
        startActivity(intent);
    }

    private void ClearCache() {
        // The dialog is shown before the worker thread starts; the handler was built with the same
        // dig.
        dig.show();
        new Thread() {
            public void run() {
                try {
                    // The return values of deleteDir are ignored, so 988 is posted after both
                    // attempts whether or not they succeeded, unless an exception is thrown first.
                    deleteDir(StorageUtils.getCacheDirectory(SettingActivity.this));
                    deleteDir(new File(Environment.getExternalStorageDirectory() + "/uplus/images/"));
                    mHandler.sendEmptyMessage(988);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Takes a View, the signature Android uses for onClick handlers declared in layouts. It only
     * asks for confirmation; the private overload sends the request.
     */
    public void logout(View view) {
        showDialog();
    }

    private void logout() {
        List<BasicNameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("rid", gapp.getRid()));
        // Unlike the other requests in this code, no loading dialog is shown for logout.
        SubmitRequestThread mThread = new SubmitRequestThread(this, 1, URL_LOGIN_OUT, TAG, mHandler, params,1);
        mThread.start();
    }

}
