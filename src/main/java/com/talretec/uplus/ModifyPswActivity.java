/*
 * Lets a signed-in user change the account password using an SMS verification code. Tapping the
 * code button starts a countdown on that button and posts the stored login name as the phone to
 * the mcode endpoint. Saving checks the two fields, then posts rid, the code and the MD5 of the
 * new password to the password endpoint. Both requests run on a SubmitRequestThread and answer
 * through one UplusHandler: succ2 toasts and logs against the code URL, while succ saves the new
 * password locally and closes the screen. initHandler runs in onCreate, so the handler exists
 * before any click can start a request.
 */
package com.talretec.uplus;

import android.os.Bundle;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.talretec.uplus.model.UserBean;
import com.talretec.uplus.util.MD5Util;
import com.talretec.uplus.util.MyCounterTimer;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 修改账户密码
 * @ClassName: ModifyPswActivity
 */
public class ModifyPswActivity extends BaseActivity implements View.OnClickListener {

    /** 填写验证申请码页面 */
    private String register_type = "mcode";
    /**
     * Sent with register_type as the type and mode fields of the verification-code request;
     * neither value changes at runtime.
     */
    private String register_mode = "deployed";
    /** 找回密码，申请验证码 */
    private static final String URL_USER_VERIFYCODE = Constants.API_URL + "/mcode";
    /**
     * The code and new-password inputs; findbackPsw reads both, and the eye icon toggles masking
     * on the password field.
     */
    private EditText findbackPsw_verifycode_et, findbackPsw_psw_et;
    /**
     * Snapshots of the field text taken in findbackPsw; succ later saves password_from_et, so it
     * holds the value that was actually submitted.
     */
    private String vcode_from_et = "", password_from_et = "";

    /**
     * True while the password field masks its text; every tap on see_forbidden_img flips it
     * together with the icon and the transformation method.
     */
    private boolean see_forbidden = true;
    /** 找回密码 */
    private static final String URL_USER_FORGET = Constants.API_URL + "/me/password";
    private Button btn_clock, btn_back;
    private ImageView see_forbidden_img;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_psw);
        gapp = (GlobalApplication) this.getApplication();
        initActivityTitle("修改密码");
        init();
        initHandler();
    }

    /**
     * Null until initHandler runs in onCreate; both request methods hand this handler to their
     * thread.
     */
    private UplusHandler mHandler = null;

    private void initHandler() {
        // One handler serves both requests; the callbacks left empty ignore those outcomes.
        mHandler = new UplusHandler(ModifyPswActivity.this, dig) {
            @Override
            public void succ_pn(Message msg) {
            }

            @Override
            public void succ3(Message msg) {
            }

            @Override
            public void succ2(Message msg) {
                ToastUtil.showLong(ModifyPswActivity.this, "验证码下发成功");
                // Records the code request's path, passing msg.arg2 and the current time minus
                // msg.arg2.
                new WriteLog2Queue(ModifyPswActivity.this, gapp.getUid(), URL_USER_VERIFYCODE.replace(Constants.API_URL, ""),
                        msg.arg2, new Date().getTime() - msg.arg2).write();
            }

            @Override
            public void succ(Message msg) {
                ToastUtil.showShort(ModifyPswActivity.this, "修改成功");
                // Only a message with what == 0 updates the stored user, writes the log and closes
                // the screen; any other what value shows only the toast.
                if (msg.what == 0) {
                    UserBean user = gapp.getUser_2();
                    // Stores the plain text the user typed, while the request sent only its MD5
                    // hash.
                    user.setPassword(password_from_et);
                    gapp.saveUser(user);
                    new WriteLog2Queue(ModifyPswActivity.this, gapp.getUid(), URL_USER_FORGET.replace(Constants.API_URL, ""),
                            msg.arg2, new Date().getTime() - msg.arg2).write();
                    ModifyPswActivity.this.finish();
                }
            }

            @Override
            public void relogin(Message msg) {
                // A relogin reply sends the user to the login screen instead of showing a result.
                gotoLogin();
            }

            @Override
            public void otherBis(Message msg) {
            }
        };
    }

    private void init() {
        findbackPsw_verifycode_et = (EditText) this.findViewById(R.id.findbackPsw_verifycode);
        findbackPsw_psw_et = (EditText) this.findViewById(R.id.findbackPsw_psw_input);
        btn_clock = (Button) this.findViewById(R.id.findbackPsw_get_verifycode);
        btn_back = (Button) this.findViewById(R.id.backBtn);
        see_forbidden_img = (ImageView) findViewById(R.id.see_forbidden_img);
        btn_clock.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        see_forbidden_img.setOnClickListener(this);
    }

    /**
     * Public with a single View parameter, the signature Android requires for a method named in a
     * layout's onClick attribute.
     */
    public void save(View view) {
        findbackPsw();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:// 返回
                finish();
                break;
            case R.id.findbackPsw_get_verifycode:// 获取验证码
                getVerifycode();
                break;
            case R.id.see_forbidden_img:
                // Example: the first tap finds see_forbidden true, shows the text and sets it
                // false; the second tap masks the text again.
                if (see_forbidden) {
                    // 显示密码
                    see_forbidden = false;
                    see_forbidden_img.setImageResource(R.drawable.et_see);
                    findbackPsw_psw_et.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    // 隐藏密码
                    see_forbidden = true;
                    see_forbidden_img.setImageResource(R.drawable.et_see_forbidden);
                    findbackPsw_psw_et.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
        }
    }

    private void getVerifycode() {
        // The countdown runs on btn_clock itself, started before the request is sent.
        MyCounterTimer timeCount = new MyCounterTimer(btn_clock);
        timeCount.start();
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        UserBean user = gapp.getUser_2();
        // The phone number comes from the stored user's login name, so this screen has no phone
        // input.
        params.add(new BasicNameValuePair("phone", user.getLoginName()));
        params.add(new BasicNameValuePair("type", register_type));
        params.add(new BasicNameValuePair("mode", register_mode));
        // Passes 2 as the last argument here and 1 for the password request, keeping the two
        // requests apart.
        SubmitRequestThread mThread = new SubmitRequestThread(this, 1, URL_USER_VERIFYCODE, TAG, mHandler, params, 2);
        mThread.start();
    }

    private void findbackPsw() {
        if (findbackPsw_psw_et == null || findbackPsw_verifycode_et == null) {
            ToastUtil.showShort(this, "找回密码失败");
        }
        vcode_from_et = findbackPsw_verifycode_et.getText().toString();
        password_from_et = findbackPsw_psw_et.getText().toString();
        // Checks run in order and stop at the first failure: an empty code, then an empty
        // password, then the length rule.
        if (vcode_from_et.trim().length() == 0) {
            ToastUtil.showShort(this, "验证码不能为空");
        } else if (password_from_et.trim().length() == 0) {
            ToastUtil.showShort(this, "密码不能为空");
        } else if (password_from_et.trim().length() < 6 || password_from_et.trim().length() > 16) {
            ToastUtil.showShort(this, "请输入6位至16位的密码");
        } else {
            getFindbackPswResult();
        }
    }

    /**
     * @Description获取找回密码返回结果
     * @return void
     */
    private void getFindbackPswResult() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("rid", gapp.getRid()));
        params.add(new BasicNameValuePair("vcode", vcode_from_et));
        // The hash covers the untrimmed text, the same string that succ later saves.
        params.add(new BasicNameValuePair("password", MD5Util.md5(password_from_et)));
        SubmitRequestThread mThread = new SubmitRequestThread(this, 1, URL_USER_FORGET, TAG, mHandler, params, 1);
        mThread.start();
    }

}
