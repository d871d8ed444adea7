/*
 * Shows the refund form for one course order. onCreate reads "ocdid" and a JSON string from the
 * launching intent. It fills the teacher, course and fee views from the string's "orderCourse"
 * object and labels up to two refund options from its "refundSelection" array. The user taps one
 * of three reason labels and a refund option, and submit posts rid, ocdid, the reason text and
 * refundType on a SubmitRequestThread. The handler's succ2 opens OrderBackFeeResultActivity with
 * the response; when that screen returns RESULT_OK, this one also returns RESULT_OK and closes.
 * The click listeners and the submit path share mSelectReason and refundType.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.model.FeeBackTypeBean;
import com.talretec.uplus.model.OrderCourseBean;
import com.talretec.uplus.util.AsyncImageLoader;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class OrderBackFeeActivity extends BaseActivity{
	/**
	 * When logging, the API_URL prefix is cut off again, so the log records only the path part.
	 */
	private static final String URL_SUBMIT_FEE_BACK = Constants.API_URL + "/order/course/refund";
	private TextView reasonTV1,reasonTV2,reasonTV3;
	/**
	 * Each label's index in this array is also its tag and its reason index, so the order here
	 * decides which reason string submit sends.
	 */
	private TextView[] backFeeReasonTVs;
	/**
	 * Built in initHandler and handed to every SubmitRequestThread, so initHandler must run before
	 * any submit.
	 */
	UplusHandler mHandler = null;
	//teacher information
	private ImageView teacherIV;
	private TextView teacherNameTV;
	private TextView courseNameTV;
	private TextView courseTimeTV;
	private TextView courseAddrTV;
	//remain information
	private TextView leftCountTV;
	private TextView priceTV;
	private TextView serviceTV;
	private TextView backFeeTV;
	
	private RelativeLayout feeSrcRL,backFeeRL;
	private TextView feeSrcTV;
	private ImageView arrowDownIV;
	
	//back type
	private RadioButton typeRB1,typeRB2;
	private TextView backTypeTV1,backTypeTV2;
	private TextView backFeeTV1,backFeeTV2;
	private LinearLayout backType2;
	
	// 选择的是哪种原因
	private int mSelectReason = 0;
	/**
	 * Stays 0 when the intent has no "ocdid"; then no order data is parsed, and a submit posts
	 * ocdid=0.
	 */
	private int ocdid = 0;
	/**
	 * Starts at 0. initBackTypeUI sets it to the first option's type, and the radio-button clicks
	 * overwrite it.
	 */
	private int refundType = 0;
	
	private OrderCourseBean orderBean = null;
	
	private List<FeeBackTypeBean> backTypes = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.order_get_fee_back);
		initActivityTitle("退款申请");
		findView();
		initHandler();
		ocdid = getIntent().getIntExtra("ocdid", 0);
		// Order details are read only for a positive ocdid; otherwise the views keep their layout
		// defaults.
		if(ocdid>0){
			getRemainCourse(getIntent().getStringExtra("jsonRet"));
		}
		
		// Runs after getRemainCourse, so the option tags set by initBackTypeUI are already in
		// place when a radio button is clicked.
		setListener();
	}
	private void initHandler(){
		 mHandler = new UplusHandler(OrderBackFeeActivity.this, dig) {
				@Override
				public void succ(Message msg) {				
				}
				@Override
				public void succ2(Message msg) {
					//返回json字符串，退课状态页面里面显示，返回时直接关闭
					Intent intent = new Intent();
					// msg.obj is the server response; the result screen parses it for an
					// "orderRefund" object.
					intent.putExtra("jsonRet", msg.obj.toString());
					intent.putExtra("fromSubmitPage", true);
					intent.setClass(OrderBackFeeActivity.this, OrderBackFeeResultActivity.class);	
					startActivityForResult(intent, 0);	
					
					// The log entry holds the endpoint path, msg.arg2, and the current time minus
					// msg.arg2.
					new WriteLog2Queue(OrderBackFeeActivity.this, gapp.getUid(), URL_SUBMIT_FEE_BACK.replace(Constants.API_URL, ""),msg.arg2, (new Date().getTime()-msg.arg2)).write();			
				}
				@Override
				public void succ3(Message msg) {
				}

				@Override
				public void succ_pn(Message msg) {
				}

				@Override
				public void relogin(Message msg) {
				}

				@Override
				public void otherBis(Message msg) {
				}
			};

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked. RESULT_OK comes from the result screen's save button,
		// or from its back key when it was opened from here, and it closes both screens in turn.
		if(resultCode == RESULT_OK){
			LogUtil.i(TAG, "on Activity result is working");			
			setResult(RESULT_OK);
			finish();
		}
		
	}
	private void initUIByBean(OrderCourseBean ocb){
		if(ocb!=null){
			LogUtil.i(TAG, "teacher name:" + ocb.getTeacherName());			
		    teacherNameTV.setText(ocb.getTeacherName());
			// Joins grade and subject name, with null parts as empty. Type 0 adds the one-to-one
			// label and any other type adds the small-class label. For example, grade "G", sname
			// "S" and type 1 give "GS小班".
			courseNameTV.setText((ocb.getGrade()==null? "" : ocb.getGrade())+ (ocb.getSname()==null?"":ocb.getSname()) +  (ocb.getType()==0 ? "一对一" : "小班"));
			courseTimeTV.setText(ocb.getLessonTime());
			courseAddrTV.setText(ocb.getAddress());
			priceTV.setText(ocb.getLessonPrice()+"元/课时");
			serviceTV.setText(ocb.getServicePrice()+"元/课时");
			leftCountTV.setText(ocb.getRemainLesson()+"节");
			backFeeTV.setText("￥"+ocb.getTotalFee());
			feeSrcTV.setText(ocb.getCalcString());
			try{
			if(ocb.getTeacherAvatar()!=null && (!ocb.getTeacherAvatar().equals(""))){
				AsyncImageLoader loader = new AsyncImageLoader();
				// The tag records the URL this view wants, so the callback below only draws an
				// image whose URL still matches it.
				teacherIV.setTag(ocb.getTeacherAvatar());
				Drawable d = loader.loadDrawable(ocb.getTeacherAvatar(), new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						if(imageDrawable!=null){
							if(teacherIV.getTag().toString().equals(imageUrl)){
							teacherIV.setImageDrawable(imageDrawable);
							}
						}
					}			
				});	
				// A non-null return is shown at once. Otherwise the default image stays until the
				// callback delivers a drawable.
				if(d!=null){
					teacherIV.setImageDrawable(d);
				}else{
				teacherIV.setImageResource(R.drawable.img_listview_def);
				}
			}
			}catch(Exception e){
				teacherIV.setImageResource(R.drawable.img_listview_def);
			}

		}
	}

	private void findView(){
		reasonTV1 = (TextView)findViewById(R.id.reasonTV1);
		reasonTV2 = (TextView)findViewById(R.id.reasonTV2);
		reasonTV3 = (TextView)findViewById(R.id.reasonTV3);
		backFeeReasonTVs = new TextView[]{reasonTV1,reasonTV2,reasonTV3};
		for(int i=0;i<backFeeReasonTVs.length;i++) {
			backFeeReasonTVs[i].setTag(i);
			backFeeReasonTVs[i].setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// The tag holds the index as an Integer; it is parsed back from its string
					// form.
					mSelectReason = Integer.valueOf(v.getTag().toString());	
					changeSelectedTVbgById(mSelectReason);
				}
			});
		}
		// Highlights the starting choice (index 0) before any click.
		changeSelectedTVbgById(mSelectReason);
		
		teacherNameTV=(TextView)findViewById(R.id.teacherNameTV);
		courseNameTV=(TextView)findViewById(R.id.courseNameTV);
		courseTimeTV=(TextView)findViewById(R.id.courseTimeTV);
		courseAddrTV=(TextView)findViewById(R.id.courseAddrTV);
		leftCountTV=(TextView)findViewById(R.id.leftCountTV);
		priceTV=(TextView)findViewById(R.id.priceTV);
		serviceTV=(TextView)findViewById(R.id.serviceFeeTV);
		backFeeTV=(TextView)findViewById(R.id.backFeeTV);
		teacherIV=(ImageView)findViewById(R.id.teacherIV);

		arrowDownIV=(ImageView)findViewById(R.id.arrowDownIV);
		feeSrcRL=(RelativeLayout) findViewById(R.id.feeSrcRL);
		feeSrcTV=(TextView) findViewById(R.id.feeSrcTV);
		backFeeRL = (RelativeLayout)findViewById(R.id.backFeeRL);
		
		backTypeTV1=(TextView)findViewById(R.id.backTypeTV1);
		backTypeTV2=(TextView)findViewById(R.id.backTypeTV2);
		backFeeTV1=(TextView)findViewById(R.id.backCountTV1);
		backFeeTV2=(TextView)findViewById(R.id.backCountTV2);
		
		typeRB1=(RadioButton)findViewById(R.id.typeRB1);
		typeRB2=(RadioButton)findViewById(R.id.typeRB2);
		backType2 = (LinearLayout)findViewById(R.id.backType2);
	}
	
	private void setListener(){
		backFeeRL.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the fee-breakdown panel and swaps the arrow to match.
				if(feeSrcRL.getVisibility()==View.GONE){
					feeSrcRL.setVisibility(View.VISIBLE);
					arrowDownIV.setImageResource(R.drawable.ic_arrow_up);
				}else{
					feeSrcRL.setVisibility(View.GONE);
					arrowDownIV.setImageResource(R.drawable.ic_arrow_down);
				}				
			}
		});
		typeRB1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both buttons are checked and unchecked by hand, so only one stays selected.
				typeRB1.setChecked(true);
				typeRB2.setChecked(false);
				// The tag comes from initBackTypeUI. With no tag, the first button means type 0
				// and the second means type 1.
				if(v.getTag()!=null){
					refundType=Integer.valueOf(v.getTag().toString());
				}else{
					refundType=0;
				}
			}
		});
		typeRB2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				typeRB2.setChecked(true);
				typeRB1.setChecked(false);
				if(v.getTag()!=null){
					refundType=Integer.valueOf(v.getTag().toString());
				}else{
					refundType=1;
				}
			}
		});
		
	}
	
	
	
	
	/**
	 * 点击后修改textView的background
	 */
	private void changeSelectedTVbgById(int mSelectId) {
		if(backFeeReasonTVs != null) {
			for(int i=0;i<backFeeReasonTVs.length;i++) {
				// Exactly one label, the one whose index matches, gets the pressed look; all
				// others get the normal look.
				if(mSelectId == i) {
					backFeeReasonTVs[i].setTextColor(getResources().getColor(R.color.white));
					backFeeReasonTVs[i].setBackgroundResource(R.drawable.bg_tv_pressed);
				} else {
					backFeeReasonTVs[i].setTextColor(getResources().getColor(R.color.btn_red_color));
					backFeeReasonTVs[i].setBackgroundResource(R.drawable.bg_tv_normal);					
				}
			}
		}
	}
	
	private void getRemainCourse(String jsonRet){
		LogUtil.i(TAG, "json ret:"+jsonRet);
		try {
				// The outer try catches a null or malformed string, and the inner one catches
				// field access on the parsed object. Both only print the stack trace and leave the
				// views as they were.
				JSONObject jo = JSONObject.parseObject(jsonRet);
				try{
				if (jo.containsKey("orderCourse")) {
					orderBean = JSONObject.parseObject(jo.getJSONObject("orderCourse").toString(),OrderCourseBean.class);
					if (orderBean!=null) {
						initUIByBean(orderBean);
					}else{
						ToastUtil.showShort(OrderBackFeeActivity.this, "详情解析失败");
					}
					// 退款方式&金额
					JSONObject courseObject=jo.getJSONObject("orderCourse");
					if (courseObject.containsKey("refundSelection")) {
						backTypes = JSONArray.parseArray(courseObject.getJSONArray(
								"refundSelection").toJSONString(), FeeBackTypeBean.class);
						initBackTypeUI();
					}
				}
				}catch(Exception e){
					e.printStackTrace();
				}
	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initBackTypeUI(){
		// A missing or empty list leaves both option rows and refundType untouched. One entry
		// hides the second row, and entries after the second are ignored.
		if(backTypes!=null && backTypes.size()>0){
			if(backTypes.size()==1){
				backType2.setVisibility(View.GONE);
				typeRB1.setTag(backTypes.get(0).getRefundType());
				backTypeTV1.setText(backTypes.get(0).getRefundTypeName());
				backFeeTV1.setText("可退 ￥" + backTypes.get(0).getDescr());
			}else{
				typeRB1.setTag(backTypes.get(0).getRefundType());
				backTypeTV1.setText(backTypes.get(0).getRefundTypeName());
				backFeeTV1.setText("可退 ￥" + backTypes.get(0).getDescr());
				
				typeRB2.setTag(backTypes.get(1).getRefundType());
				backTypeTV2.setText(backTypes.get(1).getRefundTypeName());
				backFeeTV2.setText("可退 ￥" + backTypes.get(1).getDescr());
			}
			// Preselects the first option's type, so a submit without a radio click sends that
			// type.
			refundType=backTypes.get(0).getRefundType();
		}
	}
	
	private void submitFeeBack(String refundReason){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid()));
		params.add(new BasicNameValuePair("ocdid", ocdid+""));
		params.add(new BasicNameValuePair("refundReason", refundReason));
		params.add(new BasicNameValuePair("refundType", refundType+""));
		// The progress dialog is attached before start so it is in place while the request runs.
		SubmitRequestThread thread2 = new SubmitRequestThread(this, 1, URL_SUBMIT_FEE_BACK, TAG, mHandler, params,2);
		thread2.showDig(dig, null);
		thread2.start();
	}
	
	public void submit(View view){
		if(mSelectReason==-1){
			ToastUtil.showShort(OrderBackFeeActivity.this,"亲，请选择退课原因");
			return;
		}else if(mSelectReason==0){
			// Index 0 sends reason string 1 and index 1 sends reason string 2; any other index
			// sends reason string 3.
			submitFeeBack(getResources().getString(R.string.backFeeReason1));
		}else if(mSelectReason==1){
			submitFeeBack(getResources().getString(R.string.backFeeReason2));
		}else{
			submitFeeBack(getResources().getString(R.string.backFeeReason3));
		}
		
	}
}
