/*
 * Shows a list of discount tickets in one of three modes (picking, browsing, or history) and, when
 * picking, hands the picked tickets back to the caller. onCreate reads the intent extras and
 * splits the comma-separated ticketIds into selectTicketList. initUIByType then sets the title and
 * buttons, and in picking mode getListFromJson parses ticketJson into list, checking each ticket
 * whose id was passed in. On the back button or back key in picking mode, setResult gathers the
 * checked tickets into a comma-joined id string and a fee total and returns them with RESULT_OK.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.adapter.DiscountTicketAdp;
import com.talretec.uplus.model.DiscountTicketBean;
import com.talretec.uplus.util.DensityUtil;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.StringUtil;
import com.talretec.uplus.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 
 *      优惠券选择界面
 *
 */
public class DisTicketActivity extends BaseActivity {
	
	/**
	 * Filled only by getListFromJson, so it stays null when showCheckBox is false and the list
	 * view then gets no adapter.
	 */
	private List<DiscountTicketBean> list;
	private ListView listView;
	private DiscountTicketAdp messageAdp = null;
	private boolean showCheckBox = false;//是否显示选择框，true:显示 false:不显示
	private String ticketJson = null;//优惠券json数据
	/**
	 * Taken from the "ticketCount" key and passed to the adapter; stays 0 when the key is absent.
	 */
	private int canUseDisTkMaxCount = 0;//可以选择的优惠券最大数量
	private String ticketIds;
	private int ticketType = 0;//0可选择的优惠券 1历史的优惠券
	private Button saveButton = null;
	private TextView ruleTV = null;//优惠规则说明
	
	private static final String URL_TK_RULE = "http://www.tickets.example/mobile/ticket_rule/rule.html";

	/**
	 * Ids preselected by the caller; it must be filled before getListFromJson runs, because that
	 * is where each ticket is checked against it.
	 */
	List<String> selectTicketList = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount_ticket2);
		initActivityTitle("选择优惠券");
		
		findView();
		showCheckBox = getIntent().getBooleanExtra("showCheckBox", false);
		ticketJson = getIntent().getStringExtra("ticketJson");
		ticketType = getIntent().getIntExtra("ticketType", 0);
		try {
			ticketIds = getIntent().getStringExtra("ticketIds");
		} catch (Exception e) {
			ticketIds = "";
		}
		if (ticketIds == null) {
			ticketIds = "";
		}

		// For "a,b" this gives ["a","b"]; for an empty ticketIds split yields one empty string, so
		// selectTicketList holds "" rather than nothing.
		String[] ticketStringArray = ticketIds.split(",");
		
		selectTicketList.clear();
		for (String s : ticketStringArray) {
			selectTicketList.add(s);
		}
		// Relies on findView having run first, since this sets visibility and listeners on
		// saveButton and ruleTV.
		initUIByType(showCheckBox, ticketType);
		if (showCheckBox) {
			getListFromJson(ticketJson);
		}
	}
	
	/**
	 * 根据优惠劵显示类型，设置UI
	 * @param showCheckBox true显示可用优惠券，false正常显示优惠券
	 * @param tkType
	 */
	private void initUIByType(boolean showCheckBox, int tkType) {
		
		// Type 1 takes precedence over showCheckBox, so the history view hides both controls
		// whatever the checkbox flag says.
		if (tkType == 1) {//历史优惠券
			this.initActivityTitle("历史优惠券");
			saveButton.setVisibility(View.GONE);
			ruleTV.setVisibility(View.GONE);
		} else {
			if (showCheckBox) {//选择优惠券
				this.initActivityTitle("选择优惠券");
				saveButton.setVisibility(View.VISIBLE);
				ruleTV.setVisibility(View.GONE);
				
				saveButton.setBackgroundResource(R.drawable.btn_info_style);
				saveButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						seeRule();
					}
				});
			} else {
				this.initActivityTitle("我的优惠券");
				saveButton.setVisibility(View.VISIBLE);
				ruleTV.setVisibility(View.VISIBLE);
				saveButton.setBackgroundResource(R.drawable.btn_ticket_his_style);
				saveButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("ticketType", 1);//历史优惠券
						intent.putExtra("showCheckBox", false);
						// Opens a new instance of this same activity in history mode; no
						// ticketJson is passed to it.
						intent.setClass(DisTicketActivity.this, DisTicketActivity.class);
						startActivity(intent);
						
					}
				});
				
				ruleTV.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						seeRule();
					}
				});
			}
		}
	}
	
	/**
	 * 优惠券说明
	 */
	private void seeRule() {
		Intent intent = new Intent();
		intent.putExtra("title", "优惠规则说明");
		intent.putExtra("url", URL_TK_RULE);
		intent.setClass(this, WebViewActivity.class);
		startActivity(intent);
	}
	
	/**
	 * 优惠劵json转list
	 * @param json
	 */
	private void getListFromJson(String json) {
		// A null or empty JSON string only shows a toast and leaves list null.
		if (json != null && !json.equals("")) {
			try {
				// Any failure while parsing is caught and printed, and initData is then skipped,
				// so no adapter is set.
				JSONObject jo = JSONObject.parseObject(json);
				list = new ArrayList<DiscountTicketBean>();
				if (jo.containsKey("ticketList")) {//现金券
					JSONArray ja=jo.getJSONArray("ticketList");
					List<DiscountTicketBean> cashTicketList = JSONArray.parseArray(ja.toString(), DiscountTicketBean.class);
					if (cashTicketList != null && cashTicketList.size()>0) {
						for (DiscountTicketBean dtb: cashTicketList) {
							// The match is on the exact id string, so a ticket is checked only
							// when its id equals one of the passed ids.
							if (selectTicketList.contains(dtb.getTicketId())) {
								dtb.setChecked(true);
							}
							list.add(dtb);
						}
					}
				}
				
				if (jo.containsKey("ticketCount")) {
					canUseDisTkMaxCount = jo.getInteger("ticketCount");
				}
				initData();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showShort(this, "亲，您没有可使用的优惠券");
		}
	}

	private void initData() {
		// An empty or missing list clears the adapter instead of keeping an old one.
		if(list!=null&&list.size()>0){
			messageAdp = new DiscountTicketAdp(this,list,showCheckBox,canUseDisTkMaxCount);
			listView.setAdapter(messageAdp);
		}else{
			listView.setAdapter(null);
		}
	}
	
	private void findView(){
		listView = (ListView) findViewById(R.id.messageLV);
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.transparent)));
		listView.setDividerHeight(DensityUtil.dip2px(this, 8));
		saveButton = (Button) findViewById(R.id.saveTV);
		ruleTV = (TextView) findViewById(R.id.ruleTV);
	}
	
	@Override
	public void back(View view) {
		if(showCheckBox){
			if (!setResult()) {
				return ;
			}
			finish();
		}
		finish();
	}
	
	/**
	 * 设置返回值
	 */
	private boolean setResult(){
		//优惠券可选
		if(showCheckBox&&list!=null&&list.size()>0){
			double ticketFee = 0;
			// The set drops repeated ids, while the fee adds every checked bean; two checked
			// tickets of 5.0 and 10.0 give ticketFee 15.0. The joined id order follows HashSet
			// iteration and is not fixed.
			Set<String> set = new HashSet<String>();
			for(DiscountTicketBean dtb:list){
				if(dtb.isChecked()){
					set.add(dtb.getTicketId());
					ticketFee += dtb.getTicketFee();
				}
			}
			
			String ticketIds = StringUtil.composeStrWithFlag(set,",");
			LogUtil.i(TAG, "ticketIds="+ticketIds);
			Intent data = new Intent();
			data.putExtra("ticketIds", ticketIds);
			data.putExtra("ticketFee", ticketFee);
			// Set before finish is called in back and onKeyDown, so the caller receives it.
			setResult(RESULT_OK, data);
			return true;
		} else {
			// With no tickets or outside picking mode no result is set, so the caller gets the
			// platform default of RESULT_CANCELED.
			return true;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled the same way as back(View); every other key goes to the base class.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(showCheckBox){
				if (!setResult()) {
					return false;
				}
				finish();
			}
			finish();
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
}
