/*
 * Lets the user pick a school. On create it requests the school list for the chosen city's zone
 * and a grade, then fills a ListView from the JSON reply. When a row is tapped, it posts that
 * school's name, id and coordinates to the profile endpoint. The tapped name is kept in schoolName
 * so that the success callback can write it into the stored user and close the screen. Both
 * requests go through SubmitRequestThread with mHandler, and the success callbacks queue a timing
 * log entry for their endpoint.
 */
package com.talretec.uplus;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.adapter.SchoolAdapter;
import com.talretec.uplus.model.UserBean;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class SchoolActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TextView title;
    private ListView lv_school;
    private RelativeLayout loadingIn;
    private UplusHandler mHandler = null;
    /**
     * Each row is a map with the keys name, userSchoolId, schoolLng and schoolLat. succ builds
     * these maps and onItemClick reads them back through getItemAtPosition, so the key names must
     * match in both places.
     */
    private List<HashMap<String, String>> schoolList = new ArrayList<HashMap<String, String>>();
    private static final String URL_USER_DETAIL = Constants.API_URL + "/me/profile";
    private static final String URL_SCHOOL_LIST = Constants.API_URL + "/school/list";

    private View line_school;
    private View line_school2;

    /**
     * Set in onItemClick before the profile request is sent, and read in succ2 once the server has
     * accepted the change.
     */
    private String schoolName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school);
        gapp = (GlobalApplication) getApplication();
        // findView must come first, because the handler is built with loadingIn, which is null
        // until findView runs. initHandler must precede initData, because the request thread is
        // given mHandler.
        findView();
        initHandler();
        initData();
    }

    private void initHandler() {
        mHandler = new UplusHandler(this, dig,loadingIn) {

            @Override
            public void succ_pn(Message msg) {
            }

            public void succ3(Message msg) {
            }
            public void succ2(Message msg) {
                // The cached user is updated with the name remembered at tap time rather than with
                // any value from the reply.
                UserBean user = gapp.getUser_2();
                user.setUserSchool(schoolName);
                gapp.saveUser(user);
                // The log entry gets the endpoint's relative path: API_URL plus "/me/profile"
                // becomes "/me/profile". It also gets msg.arg2 and the current time minus
                // msg.arg2.
                new WriteLog2Queue(SchoolActivity.this, gapp.getUid(), URL_USER_DETAIL.replace(Constants.API_URL, ""), msg.arg2, new Date().getTime() - msg.arg2).write();
                Log.i(TAG, "school = "+gapp.getUser_2().getUserSchool());
                finish();
            }

            @Override
            public void succ(Message msg) {
                LogUtil.i(TAG, msg.obj.toString());
                // The reply is parsed with fastjson. If the schoolList key is missing, the list
                // stays unchanged and the empty-list branch below handles it.
                JSONObject jo = JSONObject.parseObject(msg.obj.toString());
                if (jo.containsKey("schoolList")) {
                    JSONArray joArray = jo.getJSONArray("schoolList");
                    for (int i = 0; i < joArray.size(); i++) {
                        JSONObject jo_school = joArray.getJSONObject(i);
                        HashMap<String, String> schoolItem = new HashMap<String, String>();
                        LogUtil.i(TAG, "mapContent = "+jo_school.toString());
                        // The server fields sid, lng and lat are stored as userSchoolId, schoolLng
                        // and schoolLat; these are the key names that sendData reads.
                        schoolItem.put("name",jo_school.getString("name"));
                        schoolItem.put("userSchoolId", jo_school.getString("sid"));
                        schoolItem.put("schoolLng", jo_school.getString("lng"));
                        schoolItem.put("schoolLat", jo_school.getString("lat"));
                        schoolList.add(schoolItem);
                    }
                }
                // With no schools, a toast says the area is not yet available and both divider
                // views are hidden. The adapter and the log entry are then skipped.
                if (schoolList.size() == 0) {
                    ToastUtil.showShort(SchoolActivity.this, "该地区暂时未开通哦");
                    line_school.setVisibility(View.GONE);
                    line_school2.setVisibility(View.GONE);
                    return;
                }
                line_school.setVisibility(View.VISIBLE);
                line_school2.setVisibility(View.VISIBLE);

                // The adapter binds the "name" key to R.id.lv_school in each schoolitem row and is
                // also given the user's saved school name.
                SchoolAdapter adapter = new SchoolAdapter(SchoolActivity.this, schoolList, R.layout.schoolitem,
                        new String[] { "name" },
                        new int[] { R.id.lv_school },
                        gapp.getUser_2().getUserSchool());
                lv_school.setAdapter(adapter);
                lv_school.setSelector(R.drawable.bg_listview_item_style);
                lv_school.setOnItemClickListener(SchoolActivity.this);
                new WriteLog2Queue(SchoolActivity.this, gapp.getUid(), URL_SCHOOL_LIST.replace(Constants.API_URL, ""), msg.arg2, new Date().getTime() - msg.arg2).write();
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

    private void initData() {
        Map<String, String> params = new HashMap<String, String>();
        try {
            // If the chosen city is missing or any getter throws, zone is sent as an empty string
            // instead of the request being abandoned.
            params.put("zone", gapp.getChooseCity().getTitle());
        } catch (Exception e) {
            params.put("zone", "");
        }
        try {
            // The user's own grade is used when it is non-null and non-empty; otherwise the chosen
            // city's grade is used. For example, a user grade of "" and a city grade of "3" send
            // "3". Any exception sends "".
            params.put("grade", (gapp.getUser_2().getUserGrade() == null || gapp.getUser_2().getUserGrade().equals("")) ? gapp.getChooseCity().getGrade() : gapp.getUser_2().getUserGrade());
        } catch (Exception e) {
            params.put("grade", "");
        }
        SubmitRequestThread mThread = new SubmitRequestThread(SchoolActivity.this, 2, URL_SCHOOL_LIST, TAG, mHandler, params,1);
        mThread.showLoadingAnimPage(loadingIn);
        mThread.start();
    }


    private void findView() {
        lv_school = (ListView) findViewById(R.id.lv_school);
        loadingIn = (RelativeLayout) findViewById(R.id.loadingIn);
        loadingIn.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.titleTV);
        title.setText("学校");
        line_school = findViewById(R.id.line_school);
        line_school2 = findViewById(R.id.line_school2);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ListView listView = (ListView) parent;
        // The row item is the same HashMap that succ placed in schoolList.
        HashMap<String, String> map = (HashMap<String, String>) listView.getItemAtPosition(position);
        schoolName = map.get("name");
        sendData(map);
    }

    private void sendData(HashMap<String, String> map) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // A missing rid is sent as an empty string.
        params.add(new BasicNameValuePair("rid", gapp.getRid() == null ? "" : gapp.getRid()));
        LogUtil.i(TAG, "map = " + map.get("userSchoolId"));
        params.add(new BasicNameValuePair("userSchool", map.get("name")));
        params.add(new BasicNameValuePair("userSchoolId", map.get("userSchoolId")));
        params.add(new BasicNameValuePair("schoolLng", map.get("schoolLng")));
        params.add(new BasicNameValuePair("schoolLat", map.get("schoolLat")));
        SubmitRequestThread mThread = new SubmitRequestThread(SchoolActivity.this, 1, URL_USER_DETAIL, TAG, mHandler, params, 2);
        mThread.showDig(dig,"提交中...");
        mThread.start();
    }

}
