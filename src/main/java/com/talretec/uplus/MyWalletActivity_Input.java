/*
 * Collects a recharge amount, asks the server to create a recharge order, then opens
 * PayActivityInput with that order. A TextWatcher_InputMoney is attached to the amount field in
 * findView. sure rejects an empty entry and otherwise calls getMoney, which shows the progress
 * dialog and posts rid and amount. succ reads the order object from the reply and forwards its
 * oid, deadLineTime and totalFee as intent extras.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.model.OrderBean;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.StringUtil;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.TextWatcher_InputMoney;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 充值
 *
 * @ClassName: MyWalletActivity_Input
 */
public class MyWalletActivity_Input extends BaseActivity {
    private static final String URL = Constants.API_URL + "/me/recharge/page";
    private UplusHandler mHandler = null;
    private EditText moneyET = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet_in);
        initActivityTitle("充值");
        findView();
        iniHandler();
    }

    private void iniHandler() {
        mHandler = new UplusHandler(this, dig) {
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
            public void succ(Message msg) {
                // Logs the raw reply before parsing.
                LogUtil.i(MyWalletActivity_Input.TAG, "msg content=" + msg.obj);
                if (msg.obj != null) {
                    try {
                        JSONObject jo = JSONObject.parseObject(msg.obj.toString());
                        // The order is read from the reply's order key and converted into an
                        // OrderBean.
                        OrderBean order = jo.getObject("order", OrderBean.class);
                        Intent intent = new Intent(MyWalletActivity_Input.this, PayActivityInput.class);
                        intent.putExtra("oid", order.getOid());
                        intent.putExtra("deadLineTime", order.getDeadLineTime());
                        intent.putExtra("totalFee", order.getTotalFee());
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Written after every successful reply, whether or not the payment screen was
                // opened.
                new WriteLog2Queue(MyWalletActivity_Input.this, gapp.getUid(), URL.replace(Constants.API_URL, ""), msg.arg2,
                        new Date().getTime() - msg.arg2).write();
            }

            @Override
            public void relogin(Message msg) {
            }

            @Override
            public void otherBis(Message msg) {
                if (msg.what == 1) {
                    // Only what == 1 shows this toast, the same text the wallet screens use.
                    ToastUtil.showShort(MyWalletActivity_Input.this, "亲，余额无法获取");
                }
            }
        };
    }

    private void findView() {
        moneyET = (EditText) findViewById(R.id.editText);
        // TextWatcher_InputMoney receives both this activity and the field it watches.
        moneyET.addTextChangedListener(new TextWatcher_InputMoney(this, moneyET));
    }

    /**
     * Public with a View parameter, matching Android's signature for a layout onClick method.
     */
    public void sure(View view) {
        // Emptiness is decided by StringUtil.isNull on the raw text; any non-empty entry goes
        // straight to the request.
        if (StringUtil.isNull(moneyET.getText().toString())) {
            ToastUtil.showShort(this, "充值金额不能为空");
        } else {
            getMoney(moneyET.getText().toString());
        }
    }

    private void getMoney(String amount) {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("rid", gapp.getRid()));
        // The amount is sent exactly as typed, as a string.
        params.add(new BasicNameValuePair("amount", amount));
        SubmitRequestThread mThread = new SubmitRequestThread(this, 1, URL, TAG, mHandler, params, 1);
        // The progress dialog is shown before the thread starts, and dig is also passed to the
        // handler.
        dig.show();
        mThread.start();
    }
}
