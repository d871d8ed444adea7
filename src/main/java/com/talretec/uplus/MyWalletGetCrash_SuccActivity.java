/*
 * Shows the result after a withdrawal request, with a hint built from the account and payType
 * extras. payType 1 names the account, payType 3 names a fixed account type, and any other value
 * gives a generic instruction. The screen also offers a back button and a link that dials the
 * service number.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/**提现申请提交成功*/
public class MyWalletGetCrash_SuccActivity extends BaseActivity implements View.OnClickListener{
	private Button btn_free_backtomain;
	
	private TextView succMemeoTV;//成功提交之后的提示信息
	
	private TextView callUsTV; //联系我们
	
	private String account = null;
	private int payType = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_get_crash_succ);
		
		initActivityTitle("提现状态");
		
		initView();
		
		account = getIntent().getStringExtra("account");
		// A missing extra counts as payType 1.
		payType = getIntent().getIntExtra("payType",1);
		
		if(payType==1){
			// The account is wrapped in a red font tag that Html.fromHtml renders.
			account = "支付宝账户<font color='red'>" + account +"</font>。";
			succMemeoTV.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;提示：提现金额将在7~15个工作日内汇入您的" + account));
		}else if(payType==3){
			account ="微信账户。";
			succMemeoTV.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;提示：提现金额将在7~15个工作日内汇入您的" + account));
		}else{
			succMemeoTV.setText(Html.fromHtml("&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;提示：请联系您缴费的线下培训机构进行提现"));
		}
		
	}
	private void initView() {
		btn_free_backtomain = (Button) findViewById(R.id.btn_free_backtomain);
		btn_free_backtomain.setOnClickListener(this);
		
		succMemeoTV = (TextView)findViewById(R.id.succMemoTV);
		
		callUsTV = (TextView)findViewById(R.id.callUsTV);
		callUsTV.setText(Html.fromHtml("<u>联系我们</u>"));
		callUsTV.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_free_backtomain:
			back(v);
			break;
		case R.id.callUsTV:
			Intent intent =new Intent();
			// ACTION_CALL dials at once instead of opening the dialer, and it needs the CALL_PHONE
			// permission.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + getResources().getString(R.string.serviceTel)));
			startActivity(intent);
		default:
			break;
		}
	}
}
