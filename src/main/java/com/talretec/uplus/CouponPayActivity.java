/*
 * Lets the user enter an amount to pay out of a wallet balance passed in the launching intent,
 * checks it against that balance, and hands it back to the caller as the activity result.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.TextWatcher_InputMoney;
import com.talretec.uplus.util.ToastUtil;

import java.text.DecimalFormat;

public class CouponPayActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_total_coupon;
	private EditText et_use_coupon;
	private Button btn_confirm;
	/**
	 * The pattern always prints two decimals and at least one integer digit, so 5 shows as 5.00
	 * and 0.5 as 0.50.
	 */
	private DecimalFormat df = new DecimalFormat("######0.00");
	private double userWallet = 0; // 余额

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_couponpay);
		
		// Defaults to 0 when the extra is absent, and then any positive amount is refused as over
		// the balance.
		userWallet = this.getIntent().getDoubleExtra("userWallet", 0);
		
		initView();
		initData();
	}
	
	private void initData() {
		tv_total_coupon.setText("￥"+df.format(userWallet));
	}

	private void initView() {
		tv_total_coupon = (TextView)findViewById(R.id.tv_total_coupon);
		et_use_coupon = (EditText)findViewById(R.id.et_use_coupon);
		et_use_coupon.addTextChangedListener(new TextWatcher_InputMoney(this, et_use_coupon));
		btn_confirm = (Button)findViewById(R.id.btn_confirm);
		btn_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_confirm:
			getPayNum();
			break;
		}
	}

	/**
	 * Parses the typed text, refuses unparsable or zero input and amounts above the balance, and
	 * otherwise returns the amount as a double extra named result with RESULT_OK before finishing.
	 */
	private void getPayNum() {
		double payNum = 0;
		String usePayNum = et_use_coupon.getText().toString();
		// An empty field also throws here, so it gets the same message as malformed text.
		try {
			payNum = Double.parseDouble(usePayNum);
		} catch (Exception e) {
			ToastUtil.showShort(this, "请输入正确的金额");
			return;
		}
		// An exact comparison, so inputs such as 0 or 0.00 are refused here.
		if (payNum == 0) {
			ToastUtil.showShort(this, "请输入正确的金额");
			return;
		}
		// An amount equal to the balance is allowed: with a balance of 10.00, an input of 10
		// passes and 10.01 is refused.
		if (payNum > userWallet) {
			ToastUtil.showShort(this, "余额不足");
			return;
		}
		
		LogUtil.i(TAG, "payNum = "+payNum);
		Intent data = new Intent();
		data.putExtra("result", payNum);
		this.setResult(RESULT_OK, data);
		this.finish();
	}
}
