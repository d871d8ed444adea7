/*
 * Shows the state of a refund request from a JSON string passed as "jsonRet", reading its
 * "orderRefund" object into an OrderRefund. The "fromSubmitPage" extra decides which of two
 * buttons stays visible. It also decides whether leaving this screen returns RESULT_OK, which
 * tells the refund form to close as well.
 */
package com.talretec.uplus;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.model.OrderRefund;
import com.talretec.uplus.util.LogUtil;

/**
 * 退款申请的提示信息，注意有两个入口
 */
public class OrderBackFeeResultActivity extends BaseActivity {	

	private TextView cntTV1,cntTV2,cntTV3,cntTV4,cntTV5;
	private TextView stateTV;
	private TextView remindTV;
	private Button backBtn,saveBtn;
	
	private String jsonRet = null;
	/**
	 * Defaults to false when the screen is opened from anywhere that does not set the extra.
	 */
	private boolean fromSubmitPage = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_get_fee_back_result);
		initActivityTitle("退款申请");
		findView();
		jsonRet = getIntent().getStringExtra("jsonRet");
		fromSubmitPage = getIntent().getBooleanExtra("fromSubmitPage", false);
		// A null or empty string leaves the views at their layout defaults, and parse errors are
		// printed and ignored.
		if (jsonRet!=null && (!jsonRet.equals(""))) {
			LogUtil.i(TAG, "jsonRet="+jsonRet);
			try {
				JSONObject jo = JSONObject.parseObject(jsonRet);
				if(jo.containsKey("orderRefund")){
				OrderRefund bean = JSONObject.parseObject(jo.getString("orderRefund"), OrderRefund.class);
				initData(bean);
				}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		// When opened right after submitting, only the save button shows; otherwise only the back
		// button shows.
		if(fromSubmitPage)
		{
			backBtn.setVisibility(View.GONE);
		}
		else
		{
			saveBtn.setVisibility(View.GONE);
		}
	}

	private void findView(){
		stateTV = (TextView)findViewById(R.id.stateTV);
		cntTV1=(TextView)findViewById(R.id.cntTV1);
		cntTV2=(TextView)findViewById(R.id.cntTV2);
		cntTV3=(TextView)findViewById(R.id.cntTV3);
		cntTV4=(TextView)findViewById(R.id.cntTV4);
		cntTV5=(TextView)findViewById(R.id.cntTV5);
		remindTV=(TextView)findViewById(R.id.remindTV);
		backBtn=(Button)findViewById(R.id.backBtn);
		saveBtn=(Button)findViewById(R.id.saveTV);

	}
	
	public void save(View view){
	
		setResult(RESULT_OK);
		finish();
	}

	private void initData(OrderRefund bean){
		if(bean!=null){
			cntTV1.setText(bean.getOrid());
			cntTV2.setText("￥"+bean.getTotalFee());
			cntTV4.setText(bean.getRefundDate());
			cntTV5.setText(bean.getFinishTime() == null ? "" : bean.getFinishTime());

			// Audit status 3 shows refunded to balance, 2 shows cancelled, and any other value
			// shows under review. The reminder text stays visible only in that last case.
			if(bean.getAuditStatus() == 3){
				stateTV.setText("已退款至余额");
				cntTV3.setText("已退款至余额");
				remindTV.setVisibility(View.GONE);
			}
			else if (bean.getAuditStatus() == 2) {
				stateTV.setText("退课被取消");
				cntTV3.setText("退课被取消");
				remindTV.setVisibility(View.GONE);
			}
			else {
				stateTV.setText("退课审核中");
				cntTV3.setText("退课审核中");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	// RESULT_OK is set only when the screen was opened from the submit page, so the refund
        	// form closes too. Otherwise the screen finishes with no result set.
        	if(fromSubmitPage){
        		setResult(RESULT_OK);
        	}
        	finish();
			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}
		return bRet;
	}
}
