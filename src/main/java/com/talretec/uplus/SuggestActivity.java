/*
 * Runs a feedback form. save checks that the content is non-empty, then posts rid, content and
 * phone to the feedback endpoint through SubmitRequestThread. On success it shows a thank-you
 * toast, queues a timing log entry and closes. otherBis closes the screen without a toast, and
 * relogin goes to the login screen.
 */
package com.talretec.uplus;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SuggestActivity extends BaseActivity implements View.OnClickListener {
    private Button btn_back;
    private EditText et_suggest;
    private EditText et_phone;
    private TextView tv_title;
    private String suggest_content;
    private String suggest_phone ;
    private UplusHandler mHandler = null;
    
    private static final String URL_FEEDBACK = Constants.API_URL + "/feedback";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        initView();
        initHandler();
    }
    private void initHandler() {
        mHandler = new UplusHandler(this, dig) {

            @Override
            public void succ_pn(Message msg) {
            }

            public void succ3(Message msg) {
            }
            public void succ2(Message msg){
            }
            
            @Override
            public void succ(Message msg) {
                ToastUtil.showShort(SuggestActivity.this, "感谢您的建议！");
                new WriteLog2Queue(SuggestActivity.this, gapp.getUid(), URL_FEEDBACK.replace(Constants.API_URL, ""), msg.arg2, new Date().getTime() - msg.arg2).write();
                finish();
            }

            @Override
            public void relogin(Message msg) {
                gotoLogin();
            }

            @Override
            public void otherBis(Message msg) {
                // Any other business result also closes the screen, but without the thank-you
                // toast.
                finish();
            }
        };
    }
    private void initView() {
        et_suggest=(EditText)findViewById(R.id.et_suggest_content);
        et_phone=(EditText)findViewById(R.id.et_suggest_phone);
        btn_back=(Button)findViewById(R.id.backBtn);
        tv_title=(TextView)findViewById(R.id.titleTV);
        tv_title.setText("意见反馈");
        btn_back.setOnClickListener(this);
    }
    /**
     * Takes a View, the signature Android uses for onClick handlers declared in layouts.
     */
    public void save(View view){
        sendData();
    }
    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.backBtn:
                finish();
                break;
        }
    }
    private void sendData(){
        suggest_content = et_suggest.getText().toString();
        suggest_phone = et_phone.getText().toString();
        // Only the content is required; the phone field may be left empty and is sent as typed.
        if (suggest_content == null || suggest_content.length() == 0) {
            ToastUtil.showShort(this, "请输入您宝贵的建议");
            return;
        }
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        // A missing rid is sent as an empty string so the parameter is always present.
        params.add(new BasicNameValuePair("rid", gapp.getRid() == null ? "" : gapp.getRid()));
        params.add(new BasicNameValuePair("content", suggest_content));
        params.add(new BasicNameValuePair("phone", suggest_phone));
        SubmitRequestThread mThread = new SubmitRequestThread(SuggestActivity.this, 1, URL_FEEDBACK, TAG, mHandler, params,1);
        mThread.start();
    }
}
