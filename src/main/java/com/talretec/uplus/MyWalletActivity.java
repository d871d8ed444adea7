/*
 * Shows the wallet balance and opens the recharge, withdrawal, transaction-log and ticket screens.
 * onResume posts rid to the wallet endpoint each time the screen comes to the front, so the
 * balance is reloaded after returning from any of those screens. succ parses userWallet, keeps its
 * accountBalance in totalFee and draws it into moneyTV. totalFee is the only state shared with the
 * click listeners: the withdrawal button forwards it as an extra. Setup in onCreate runs findView,
 * then iniHandler, then setLis, so views and handler exist before the first onResume request.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.model.UserWallet;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.TextViewFontUtil;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 我的钱包
 *
 * @ClassName: MyWalletActivity
 */
public class MyWalletActivity extends BaseActivity {
    private static final String URL = Constants.API_URL + "/me/wallet";
    private LinearLayout inLL, outLL;
    private LinearLayout row1;
	private RelativeLayout ticketRL;
    TextView moneyTV;
    private UplusHandler mHandler = null;
    /**
     * Null until a reply with userWallet is parsed; a later reply without that key leaves the
     * previous value in place.
     */
    private String totalFee = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        initActivityTitle("我的钱包");
        findView();
        iniHandler();
        setLis();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading here rather than in onCreate refreshes the balance every time the activity
        // resumes, including after a recharge or withdrawal screen closes.
        getMoney();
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
                // A null reply skips parsing, and any parse exception is caught and printed,
                // leaving moneyTV and totalFee unchanged.
                if (msg.obj != null) {
                    try {
                        JSONObject jo = JSONObject.parseObject(msg.obj.toString());
                        if (jo.containsKey("userWallet")) {
                            UserWallet wall = JSONObject.parseObject(jo.getJSONObject("userWallet").toJSONString(),
                                    UserWallet.class);
                            if (wall != null) {
                                totalFee = wall.getAccountBalance();
                                // The balance string is rendered into moneyTV through
                                // TextViewFontUtil with 16 as the last argument.
                                TextViewFontUtil.setNumToString(MyWalletActivity.this, totalFee, moneyTV, 16);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Written after every successful reply, whether or not a balance was parsed.
                new WriteLog2Queue(MyWalletActivity.this, gapp.getUid(), URL.replace(Constants.API_URL, ""), msg.arg2,
                        new Date().getTime() - msg.arg2).write();
            }

            @Override
            public void relogin(Message msg) {
            }

            @Override
            public void otherBis(Message msg) {
                // Only what == 1 produces the balance-unavailable toast; other business replies
                // are ignored.
                if (msg.what == 1) {
                    ToastUtil.showShort(MyWalletActivity.this, "亲，余额无法获取");
                }
            }
        };
    }

    private void findView() {
        moneyTV = (TextView) findViewById(R.id.moneyTV);
        inLL = (LinearLayout) findViewById(R.id.inLL);
        outLL = (LinearLayout) findViewById(R.id.outLL);
        row1 = (LinearLayout) findViewById(R.id.row1);
        ticketRL = (RelativeLayout) findViewById(R.id.ticketRL);
    }

    private void setLis() {
        inLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyWalletActivity.this, MyWalletActivity_Input.class);
                startActivity(intent);
            }
        });
        outLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The extra is whatever totalFee holds when tapped, so it is null if the balance
                // has not loaded yet.
                intent.putExtra("totalFee", totalFee);
                intent.setClass(MyWalletActivity.this, MyWalletActivity_Output.class);
                startActivity(intent);
            }
        });
        row1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MyWalletActivity.this, MyWalletActivity_FlowLog.class);
                startActivity(intent);
            }
        });
		ticketRL.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// Opens the ticket list with showCheckBox set to false.
				intent.putExtra("showCheckBox",false);
				intent.setClass(MyWalletActivity.this, MyWallet_DisTicketActivity.class);
				startActivity(intent);
			}
			
		});
    }

    private void getMoney() {
        List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("rid", gapp.getRid()));
        // rid is the only parameter, read from the application each time.
        SubmitRequestThread mThread = new SubmitRequestThread(this, 1, URL, TAG, mHandler, params, 1);
        mThread.start();
    }
}
