/*
 * Shows a free trial-lesson booking form for one teacher, filled entirely from intent extras, and
 * posts it to the audition endpoint. onCreate binds the views, then builds the response handler,
 * then fills the form, so initData can use every view. Tapping a method chip changes the chosen
 * method and the address line. Tapping submit gathers the extras, the chosen method and the typed
 * note into form parameters and starts a request thread. The reply comes back through mHandler,
 * which opens the success screen on status 0 and otherwise shows a toast.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.model.MethodBean;
import com.talretec.uplus.util.AsyncImageLoader;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 免费试听
 *
 */
public class FreeSubmitActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_courseName;
	
	private TextView tv_free_teacher;

	private TextView feature1TV;
	private TextView feature2TV;
	
	private TextView tv_price;
	
	private ImageView logoIV;
	private TextView levelTV;
	
	private TextView tv0,tv1;
	
	private Button btn_free_submit; //确定
	
	private TextView tv_total; //合计：¥0.00
	
	private EditText et_free;
	
	private TextView titleTV;
	
	private TextView addrTV;
	
	/**
	 * Teacher id from the intent; it is sent as "tid" only when present.
	 */
	private String tid;
	/**
	 * The teaching methods offered, replaced by the intent's list in initData; at most the first
	 * two are shown, as tv0 and tv1.
	 */
	private List<MethodBean> methodList = new ArrayList<MethodBean>();
	/**
	 * Class location text; addrTV shows it only for method "0" and only when it is non-empty.
	 */
	private String agency;
	private String cid;
	/**
	 * Value of the selected method, sent as "method"; it stays null when the method list is empty.
	 */
	private String method;
	
	/**
	 * Subject and grade are both sent with the order and passed on to the success screen.
	 */
	private String sname;
	private String grade;
	/**
	 * Full endpoint; the part after API_URL is what gets written to the request log.
	 */
	private static final String URL_ORDER_AUDITION = Constants.API_URL + "/order/audition";
	/**
	 * Built in initHandler, which runs before any submit can be tapped; it receives the request
	 * thread's result.
	 */
	private UplusHandler mHandler = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_free_submit);
		
		initActivityTitle("申请试听");
		
		this.findView();
		this.initHandler();
		this.initData();
	}
	
	private void initHandler() {
		mHandler = new UplusHandler(this, dig, null) {
			
			@Override
			public void succ_pn(Message msg) {}
			
			@Override
			public void succ3(Message msg) {}
			
			@Override
			public void succ2(Message msg) {}
			
			@Override
			public void succ(Message msg) {

				try {
					// Only status 0 reaches succ: the trial was booked. 101 (a trial with this
					// teacher was already taken) and other statuses arrive in otherBis.
					JSONObject jo = JSONObject.parseObject(msg.obj.toString());
					// A reply without "status" counts as a failure; a parse error lands in the
					// catch below with the same toast.
					if (!jo.containsKey("status")) {
						ToastUtil.showShort(FreeSubmitActivity.this, "申请免费试听失败，请稍后再试");
						return;
					}
					LogUtil.i(TAG, "status = " + jo.getIntValue("status"));
					if (jo.getIntValue("status") == 0) {
						//转到下单成功界面
						Intent intent = new Intent(FreeSubmitActivity.this, FreeSuccActivity.class);
						// FreeSuccActivity needs sname and grade to reopen MiniClassList when back
						// is pressed.
						intent.putExtra("sname", sname);
						intent.putExtra("grade", grade);
						startActivity(intent);
					}else if(jo.getIntValue("status") == 101){
						ToastUtil.showShort(FreeSubmitActivity.this, "您已试听该老师的课程，不能再进行试听");
					}else {
						ToastUtil.showShort(FreeSubmitActivity.this, "申请免费试听失败，请稍后再试");
					}

				} catch (Exception e) {
					ToastUtil.showShort(FreeSubmitActivity.this, "申请免费试听失败，请稍后再试");
				}
				
				// Written after the try, so the request is logged whether the reply parsed, failed
				// or threw. It logs the URL with API_URL stripped, msg.arg2, and the current time
				// in ms minus msg.arg2.
				new WriteLog2Queue(FreeSubmitActivity.this,
						gapp.getUid(),
						URL_ORDER_AUDITION.replace(Constants.API_URL, ""),
						msg.arg2, new Date().getTime() - msg.arg2).write();
				
			}

			@Override
			public void otherBis(Message msg) {
				// msg.what carries the status here: 101 gets the already-tried message, and any
				// other code gets the generic failure.
				ToastUtil.showShort(FreeSubmitActivity.this, msg.what == 101 ? "您已试听该老师的课程，不能再进行试听" : "申请免费试听失败，请稍后再试");
			}
			
			@Override
			public void relogin(Message msg) {
				gotoLogin();
			}
		};
	}
	
	private void initData() {
		// The trial is free, so the total is fixed at zero and never recomputed.
		tv_total.setText(Html.fromHtml("合计：<font color=#ED514E>￥0.00</font>"));
		titleTV.setText("免费试听");
		
		sname = getIntent().getStringExtra("sname"); //学科
		grade = getIntent().getStringExtra("grade"); //年级
		
		tid = getIntent().getStringExtra("tid"); //老师id
		// Unchecked cast of the serialized extra, which replaces the empty list created at the
		// field. agency and this list are dereferenced below without null checks, so the caller
		// must supply both.
		methodList = (List<MethodBean>) getIntent().getSerializableExtra("methodList"); //方式
		agency = getIntent().getStringExtra("agency"); // 上课地点
		cid = getIntent().getStringExtra("cid"); //班级id
		
		String name = getIntent().getStringExtra("name"); //老师名字
		String tags = getIntent().getStringExtra("tags"); // 一级标签
		String price = getIntent().getStringExtra("price");
		String avatar = getIntent().getStringExtra("avatar"); //老师logo
		String level = getIntent().getStringExtra("level"); //老师等级
		
		levelTV.setText(level);
		
		// An empty agency, or a first method (the one chosen) other than 面授 (0), hides the
		// address line, as setMethod does.
		if(agency.equals("") || (methodList.size() > 0 && !methodList.get(0).getValue().equals("0"))){
			this.addrTV.setVisibility(View.GONE);
		}else{
			this.addrTV.setText(agency);
			this.addrTV.setVisibility(View.VISIBLE);
		}
		
		//logo
		try {
			if (avatar == null || avatar.equals("")) {
				this.logoIV.setImageResource(R.drawable.img_logo_def);
			} else {
				final AsyncImageLoader asyncImageLoader = new AsyncImageLoader();

				// The URL is stored as the view's tag so that the callback applies an image only
				// while the view still belongs to that URL.
				this.logoIV.setTag(avatar);
				Drawable cacheImage = asyncImageLoader.loadDrawable(avatar,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(
									Drawable imageDrawable, String imageUrl) {
								if (imageDrawable == null) {
									return;
								}
								if (logoIV.getTag().toString().equals(imageUrl)) {
									logoIV.setImageDrawable(imageDrawable);
								}
							}
						});
				// A non-null return is shown at once; otherwise the default logo stays until the
				// callback supplies an image.
				if (cacheImage == null) {
					this.logoIV.setImageResource(R.drawable.img_logo_def);
				} else {
					this.logoIV.setImageDrawable(cacheImage);
				}
			}
		} catch (Exception e) {
			// Any failure while loading falls back to the default logo.
			this.logoIV.setImageResource(R.drawable.img_logo_def);
		}
		
		this.tv_courseName.setText(sname + "试听");
		
		this.tv_free_teacher.setText(name); //老师姓名
		
		//老师标签
		if(tags != null){
			// Full-width commas are turned into ASCII commas first so both styles separate tags.
			// For example, "A，B,C" splits into three tags, and only A and B are shown. An empty
			// string splits into one empty element and takes the single-tag branch.
			String[] tagList = tags.replace("，", ",").split(",");
			this.feature1TV.setVisibility(View.GONE);
			this.feature2TV.setVisibility(View.GONE);
			
			// 特色
			if (tagList != null && tagList.length >= 2) {
				this.feature1TV.setText(tagList[0]);
				this.feature2TV.setText(tagList[1]);
				this.feature1TV.setVisibility(View.VISIBLE);
				this.feature2TV.setVisibility(View.VISIBLE);
			} else {
				if (tagList != null && tagList.length >= 1) {
					this.feature1TV.setText(tagList[0]);
					this.feature2TV.setText("暂无");
					this.feature1TV.setVisibility(View.VISIBLE);
					this.feature2TV.setVisibility(View.GONE);
				} else {
					this.feature1TV.setText("热诚细心");
					this.feature2TV.setText("暂无");
					this.feature1TV.setVisibility(View.GONE);
					this.feature2TV.setVisibility(View.GONE);
				}
			}
		}else{
			this.feature1TV.setText("热诚细心");
			this.feature2TV.setText("暂无");
			this.feature1TV.setVisibility(View.GONE);
			this.feature2TV.setVisibility(View.GONE);
		}
		
		this.tv_price.setText(price);
		
		
		// 方式
		tv0.setBackgroundResource(R.drawable.bg_matchfactor_normal);
		tv1.setBackgroundResource(R.drawable.bg_matchfactor_normal);
		tv0.setTextColor(getResources().getColorStateList(R.color.gray_a0));
		tv1.setTextColor(getResources().getColorStateList(R.color.gray_a0));
		
		this.tv1.setVisibility(View.GONE);
		this.tv0.setVisibility(View.GONE);
		
		if (methodList.size() != 0) {
			if (methodList.size() == 1) {
				this.tv0.setVisibility(View.VISIBLE);
				this.tv0.setBackgroundResource(R.drawable.bg_matchfactor_selected);
				this.tv0.setTextColor(getResources().getColorStateList(R.color.red));
				this.tv0.setText(methodList.get(0).getName());
				this.method = methodList.get(0).getValue();
			} else {
				this.tv0.setVisibility(View.VISIBLE);
				this.tv0.setText(methodList.get(0).getName());
				this.tv1.setVisibility(View.VISIBLE);
				this.tv1.setText(methodList.get(1).getName());
				
				// The first method is preselected in both cases, so a submit without tapping a
				// chip still sends a method.
				this.method = methodList.get(0).getValue();
				this.tv0.setBackgroundResource(R.drawable.bg_matchfactor_selected);
				this.tv0.setTextColor(getResources().getColorStateList(R.color.red));
			}
		}
		
		
	}

	private void findView() {
		
		this.tv_courseName = (TextView) findViewById(R.id.tv_courseName);
		this.tv_free_teacher = (TextView) findViewById(R.id.tv_free_teacher);
		
		this.feature1TV = (TextView)findViewById(R.id.feature1TV);
		this.feature2TV = (TextView)findViewById(R.id.feature2TV);
		
		this.tv_price = (TextView) findViewById(R.id.tv_price);
		this.logoIV = (ImageView)findViewById(R.id.logoIV);
		this.levelTV = (TextView)findViewById(R.id.levelTV);
		
		this.tv1 = (TextView) findViewById(R.id.tv1);
		this.tv0 = (TextView) findViewById(R.id.tv0);
		
		this.btn_free_submit = (Button) findViewById(R.id.btn_free_submit);
		
		this.et_free = (EditText) findViewById(R.id.et_free);
		
		this.tv_total = (TextView) findViewById(R.id.tv_total);
		this.titleTV = (TextView)findViewById(R.id.titleTV);
		this.addrTV = (TextView)findViewById(R.id.addrTV);
		
		// Both chips and the submit button route to onClick below.
		this.tv1.setOnClickListener(this);
		this.tv0.setOnClickListener(this);
		this.btn_free_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv0:
			this.setMethod(0);
			break;
		case R.id.tv1:
			this.setMethod(1);
			break;
		case R.id.btn_free_submit:
			this.freeClass();
			break;
		default:
			break;
		}
	}

	
	/**
	 * location is 0 or 1 and indexes methodList. tv1 is visible only when the list has a second
	 * entry, so the index exists whenever a chip is tapped.
	 */
	private void setMethod(int location) {
		tv0.setBackgroundResource(R.drawable.bg_matchfactor_normal);
		tv1.setBackgroundResource(R.drawable.bg_matchfactor_normal);
		tv0.setTextColor(getResources()
				.getColorStateList(R.color.gray_a0));
		tv1.setTextColor(getResources()
				.getColorStateList(R.color.gray_a0));

		this.method = methodList.get(location).getValue();
		
		if (location == 0) {
			tv0.setBackgroundResource(R.drawable.bg_matchfactor_selected);
			tv0.setTextColor(getResources()
					.getColorStateList(R.color.red));
		} else {
			tv1.setBackgroundResource(R.drawable.bg_matchfactor_selected);
			tv1.setTextColor(getResources()
					.getColorStateList(R.color.red));
		}
		
		//显示上课地址
		if(this.method.equals("0") && !agency.equals("")){ //面授且上课地址不为空
			this.addrTV.setVisibility(View.VISIBLE);
		}else{
			this.addrTV.setVisibility(View.GONE);
		}
	}
	
	private void freeClass(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		// A missing rid is sent as an empty string rather than left out.
		params.add(new BasicNameValuePair("rid", gapp.getRid() == null ? "" : gapp.getRid()));
		
		// tid and cid are optional and left out when null, while grade, sname and method are
		// always added, even when null.
		if (tid != null) {
			params.add(new BasicNameValuePair("tid", tid));
		}
		
		params.add(new BasicNameValuePair("grade", grade));
		params.add(new BasicNameValuePair("sname", sname));
		params.add(new BasicNameValuePair("method", this.method));
		
		if (cid != null) {
			params.add(new BasicNameValuePair("cid", cid));
		}
		
		// The free-text note, sent as "message"; an empty field sends "".
		String message = "";
		
		if(this.et_free.getText() == null){
			message = "";
		}else{
			message = this.et_free.getText().toString();
		}
		
		params.add(new BasicNameValuePair("message", message));
		 
		// The reply is delivered to mHandler's callbacks; no progress dialog is shown for this
		// request.
		SubmitRequestThread mThread = new SubmitRequestThread(this, 1, URL_ORDER_AUDITION, TAG, mHandler, params, 1);
		mThread.start();
		
	}

}
