/*
 * Runs the sign-up form for buying course lessons. It reads the course JSON and options from the
 * launching Intent, or fetches them for a repeat order, and fills the teacher, time, address and
 * price views. It recomputes the original and discounted totals whenever the lesson count changes.
 * Two modes share the screen: a mini class, whose count and total come fixed from the server, and
 * a regular class, whose count is stepped by buttons, picked from levels in TimeSelectActivity or
 * typed on a custom keyboard. Submitting posts the order on a SubmitRequestThread, and
 * UplusHandler then either plays the img_cart animation or opens PayActivity. Discount rules,
 * prices and buyCount are fields shared by every fee update, so setDiscount must run before totals
 * are drawn.
 */
package com.talretec.uplus;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.model.ActivityObjBean;
import com.talretec.uplus.model.OrderBean;
import com.talretec.uplus.model.OrderCourseBean;
import com.talretec.uplus.model.OrderCourse_ChgTimeBean;
import com.talretec.uplus.util.DateUtil;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.TextViewFontUtil;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.ViewUtil;
import com.talretec.uplus.util.WriteLog2Queue;
import com.talretec.uplus.view.DialogBeforePay;
import com.talretec.uplus.view.KeyboardUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Serves as the click listener only for submitBtn and addToPayList; every other view gets an
 * anonymous listener.
 */
public class OrderAdd extends BaseActivity implements android.view.View.OnClickListener{
	
	// 购买课时数量级别
	public static int[] buyLessonCountLevel = {40, 80, 120, 200, 300};

	private Button reduceBtn, addBtn, submitBtn;
	private EditText leaveMsgET;
	private EditText buyCountET;

	private Button addToPayList;
	// 原价
	private TextView totalFeeTV;
	// 优惠后的总费用
	private TextView totalFeeTV_discount;

	/**
	 * Set only as a side effect of calculateDiscountPrice, and read right after it to show or hide
	 * totalFeeTV and line_discount.
	 */
	private boolean hasDiscount = false;
	private TextView classNumTV;
	private TextView nameTV, classNameTV, classTimeTV, classAddrTV, classCountTV
			, priceTV, roomFeeTV, beginDayTV;

	private ImageView changeClassIV;
	private ImageView changeTimeLineIV;
	private TextView changeClassTV;
	/**
	 * Index into the sorted occList of the chosen time slot; reset to 0 in onCreate and replaced
	 * by the picker result.
	 */
	private int chooseTimeItem;
	private TextView buyCountTV;
	
	private ImageView famousIV;
	private ImageView teacherLogoIV;
	
	private String cid = null;
	private String jsonRet = null;
	private String teacherLogo = null;

	private boolean famous = false;
	private String sname = null;
	private String grade = null;
	/**
	 * Per-lesson fee and service fee parsed from the course; totalFee is (price + serviceFee) *
	 * buyCount, and totalFeeDiscount also subtracts the per-lesson discount.
	 */
	private double price = 0d;
	private double serviceFee = 0d;
	private double totalFee = 0d;
	private double totalFeeDiscount = 0d;
	
	// 优惠信息
	private ImageView img_discount;
	private View line_discount;
	private String discountImg;

	private LinearLayout msgLL;
	private LinearLayout firstDayLL;
	
	private RelativeLayout loadingIn;
	
	private List<ActivityObjBean> activityobjList = new ArrayList<ActivityObjBean>();
	
	/**
	 * Lesson count behind all fee math; set from extras, the server's defaultLesson, the +/-
	 * buttons, the text watcher and the count picker, and re-read from buyCountET by submit.
	 */
	private int buyCount = 0;
	private int maxBuyCount = 0;
	private int minBuyCount = 0;
	
	private DialogBeforePay beforePayDig = null;
	
	private OrderCourseBean ocb = null;
	private List<OrderCourse_ChgTimeBean> occList = null;
	
	private String URL_SUMITE_ORDER = Constants.API_URL + "/order/pay";
	private final String URL_MINICLASS_ORDER = Constants.API_URL + "/order/class";

	private UplusHandler mHandler = null;
	
	/**
	 * Tell onActivityResult whether TimeSelectActivity returned a time slot or a lesson count.
	 */
	private final int REQUEST_CODE = 1000;
	private final int REQUEST_CODE_CHOOSE_BUY_COUNT = 1001;
	
	/**
	 * Formats totals with two decimals, e.g. 4800 gives "4800.00"; the pattern has no mandatory
	 * integer digit, so 0.5 gives ".50".
	 */
	private DecimalFormat df = new DecimalFormat("#.00");
	/**
	 * A nonzero value marks a repeat order: onCreate then fetches course data instead of using
	 * jsonRet, and submitOrder sends it back.
	 */
	private int ocdid = 0;
	private String URL_GET_REBUY_COURSE_INFO = Constants.API_URL + "/order/course/reorder"; // ?rid=1&ocdid=1
	
	// 是否是迷你班，默认为非迷你班
	private boolean isMiniClass = false;
	// 迷你班总价格等于调接口返回的价格，不用自己计算
	private String totalFee_miniClass = "";
	private View view_parent;
	private ImageView mAnimImageView;
	private Animation mAnimation;
	
	//多级优惠 
	List<String> priceRuleKey = new ArrayList<String>();
	/**
	 * Parallel lists from the first activity's rules: priceRuleKey at i is a lesson threshold and
	 * priceRuleValue at i is the per-lesson amount taken off once buyCount reaches it.
	 */
	List<String> priceRuleValue = new ArrayList<String>();
	/**
	 * Custom numeric keyboard bound to buyCountET in findView and shown in place of the system
	 * soft keyboard.
	 */
	KeyboardUtil keyBoardUtil;
	KeyboardView keyBoardView;

	public DisplayImageOptions options;
	public ImageLoader imageLoader = null;
	 
	@Override
	public void onCreate(Bundle savedInstanceBundle) {
		super.onCreate(savedInstanceBundle);
		setContentView(R.layout.order_add);
		chooseTimeItem = 0;
		initActivityTitle("填写报名单");
		// Order matters: views must be found before anything touches them, the handler must exist
		// before any request, and the image loader must be set up before setDiscount or
		// freshUIByJsonRet uses it.
		findView();
		initHandler();
		initImageConf();
		
		Intent it = getIntent();
		Bundle bun = it.getExtras();
		
		isMiniClass = false;

		// Without extras only the count picker and keyboard listeners below are attached; no
		// course data is shown and the +/- buttons get no handlers.
		if (bun != null) {
			if (bun.getString("from") != null && bun.getString("from").equals("MiniDetailActivity")  ) {
				isMiniClass = true;
				changeTimeLineIV.setVisibility(View.GONE);
				changeClassIV.setVisibility(View.GONE);
				changeClassTV.setVisibility(View.GONE);
				classNumTV.setVisibility(View.VISIBLE);
				
				reduceBtn.setVisibility(View.GONE);
				buyCountET.setVisibility(View.GONE);
				addBtn.setVisibility(View.GONE);
				buyCountTV.setVisibility(View.GONE);
				
			} else {
				isMiniClass = false;
				changeTimeLineIV.setVisibility(View.VISIBLE);
				changeClassIV.setVisibility(View.VISIBLE);
				changeClassTV.setVisibility(View.VISIBLE);
				classNumTV.setVisibility(View.GONE);
				
				reduceBtn.setVisibility(View.VISIBLE);
				buyCountET.setVisibility(View.INVISIBLE);
				buyCountTV.setVisibility(View.VISIBLE);
				addBtn.setVisibility(View.VISIBLE);
			}

			// getBoolean already yields false for a missing key; the catch covers any other
			// failure the same way.
			try {
				famous = bun.getBoolean("famous");
			} catch (Exception e) {
				famous = false;
			}
			if (famous) {
				famousIV.setVisibility(View.VISIBLE);
			} else {
				famousIV.setVisibility(View.GONE);
			}
			
			// 迷你班cid
			cid = bun.getString("cid");
			// 迷你班和普通班共有
			jsonRet = bun.getString("jsonRet");
			
			teacherLogo = bun.getString("teacherLogo");
			sname = bun.getString("sname");
			grade = bun.getString("grade");
			
			// Bundle.getInt returns 0 for a missing key, so absent limits read as 0.
			buyCount = bun.getInt("buyCount");
			maxBuyCount = bun.getInt("maxBuyCount");
			minBuyCount = bun.getInt("minBuyCount");
			buyLessonNumberItems = bun.getString("buyLessonNumberItems");
			
			//购买课时数据的处理
			initLessonCountLevelArrays(buyLessonNumberItems);
			
			//重复购买字段
			ocdid = bun.getInt("ocdid");

			// A missing ocdid also reads as 0, which selects the path that uses the passed
			// jsonRet.
			if (ocdid == 0) {
				// The count is written before countTextWatcher is attached further down, so this
				// setText triggers no fee recalculation; freshUIByJsonRet draws the totals
				// instead.
				buyCountET.setText(buyCount + "");
				buyCountTV.setText(buyCount + "");
				
				loadingIn.setVisibility(View.GONE);
				
				// Must come first, because freshUIByJsonRet calls calculateDiscountPrice, which
				// reads the rule lists filled here.
				setDiscount(jsonRet);
				
				freshUIByJsonRet(jsonRet);
			} else {
				// A repeat order hides the time, first-day, message and class-change controls and
				// waits for succ2 to draw the course.
				changeTimeLineIV.setVisibility(View.GONE);
				firstDayLL.setVisibility(View.GONE);
				msgLL.setVisibility(View.GONE);
				changeClassTV.setVisibility(View.GONE);
				changeClassIV.setVisibility(View.GONE);
				getRebuyInfo();
			}
			buyCountET.addTextChangedListener(countTextWatcher);
			setLis();

			setAddDelBtn();
		}
		
		setBuyCountTVonClickListener();
		addListenerForKeyBoadrView();
	}
	
	/**
	 * 处理购买课时数据
	 * @param buyLessonNumberItems 逗号分隔的购买课时数量级别
	 * */
	private void initLessonCountLevelArrays(String buyLessonNumberItems){
		if(buyLessonNumberItems == null || buyLessonNumberItems.equals("")){
			return;
		}
		
		// Only a comma-separated list replaces the levels: "40,80,120" gives {40, 80, 120}, while
		// a lone "60" has no comma and leaves the current array. An item that fails to parse stays
		// 0 in the new array.
		if(buyLessonNumberItems.contains(",")){
			String[] items = buyLessonNumberItems.split(",");
			if(items != null && items.length > 0){
				buyLessonCountLevel = new int[items.length];
				for(int i = 0;i<items.length;i++){
					try {
						buyLessonCountLevel[i] = Integer.valueOf(items[i]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	
	private void setDiscount(String jsonRet) {
		// 设置优惠信息。
		try {
			JSONObject jo = JSONObject.parseObject(jsonRet);
			// Only the first activity is used. If activityList is missing or empty, an exception
			// jumps to the catch before the rule lists are cleared, so rules from an earlier call
			// remain.
			activityobjList = JSONArray.parseArray(jo.getJSONArray("activityList").toString(), ActivityObjBean.class);

			// Full-width commas are normalised before splitting, e.g. "40，80" becomes "40" and
			// "80".
			String[] activityRuleKey_temp = activityobjList.get(0).getRuleKey().replace("，", ",").split(",");
			priceRuleKey.clear();
			discountImg = activityobjList.get(0).getImage();

			for (String str : activityRuleKey_temp) {
				priceRuleKey.add(str);
			}
			String[] activityRuleValue_temp = activityobjList.get(0).getRuleValue().replace("，", ",").split(",");
			priceRuleValue.clear();
			for (String str : activityRuleValue_temp) {
				priceRuleValue.add(str);
			}
			if (discountImg == null || discountImg.equals("")) {
				img_discount.setVisibility(View.GONE);
			} else {
				img_discount.setVisibility(View.VISIBLE);
				imageLoader.displayImage(discountImg, img_discount, options);
			}

		} catch (Exception e) {
			// On failure the discount image's visibility is left as it was; only the list and
			// image URL are reset.
			activityobjList = null;
			discountImg = "";
		}
	}

	private void initImageConf() {
		imageLoader = ImageLoader.getInstance();
		// One placeholder covers loading, empty URI and failure; images are cached in memory and
		// on disk.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.img_listview_def)
				.showImageForEmptyUri(R.drawable.img_listview_def).showImageOnFail(R.drawable.img_listview_def)
				.cacheInMemory(true).cacheOnDisc(true)
				.delayBeforeLoading(5).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();
	}

	private void initHandler() {
		mHandler = new UplusHandler(this, dig) {
			@Override
			public void succ(Message msg) {
				// onClick sets this flag before submit, so it tells which button started the order
				// whose reply this is.
				if (isAddToPayList) {
					addToPayListAnimation();
				} else {
					if (isMiniClass) {
						try {
							// The response must hold an "order" object; its oid and deadline go to
							// PayActivity with the raw JSON. A parse failure is only printed and
							// the form stays open.
							JSONObject jo = JSONObject.parseObject(msg.obj.toString());
							OrderBean order = jo.getObject("order", OrderBean.class);
							String oid = order.getOid();
							Intent intent = new Intent(OrderAdd.this, PayActivity.class);
							intent.putExtra("jsonRet", msg.obj.toString());
							intent.putExtra("oid", oid);
							intent.putExtra("deadLineTime", order.getDeadLineTime());
							if(isMiniClass){
								intent.putExtra("totalFee", ocb.getTotalFee());
							} else {
								intent.putExtra("totalFee", ocb.getTotalFee());
								intent.putExtra("totalFeeDiscount", df.format(totalFeeDiscount));
							}
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						if (msg.obj != null) {
							try {
								JSONObject jo = JSONObject.parseObject(msg.obj.toString());
								OrderBean order = jo.getObject("order", OrderBean.class);
								String oid = order.getOid();
								Intent intent = new Intent(OrderAdd.this, PayActivity.class);
								intent.putExtra("jsonRet", msg.obj.toString());
								intent.putExtra("oid", oid);
								intent.putExtra("deadLineTime", order.getDeadLineTime());
								// Regular orders also pass totalFeeDiscount, the last value stored
								// by calculateDiscountPrice, formatted by df.
								if(isMiniClass){
									intent.putExtra("totalFee", ocb.getTotalFee());
								} else {
									intent.putExtra("totalFee", ocb.getTotalFee());
									intent.putExtra("totalFeeDiscount", df.format(totalFeeDiscount));
								}
								startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// 写Log到队列
					new WriteLog2Queue(OrderAdd.this, gapp.getUid(), (isMiniClass ? URL_MINICLASS_ORDER : URL_SUMITE_ORDER).replace(Constants.API_URL, ""), msg.arg2,
							(new Date().getTime() - msg.arg2)).write();
				}

			}

			@Override
			public void succ2(Message msg) {
				// Repeat-order data arrives here: the loading page started by getRebuyInfo is
				// stopped, the same setDiscount then freshUIByJsonRet sequence as onCreate draws
				// the course, and the server's limits are applied.
				ViewUtil.stopLoadingAnim(loadingIn);
				if (msg.obj != null) {
					setDiscount(msg.obj.toString());
					freshUIByJsonRet(msg.obj.toString());
					
					try {
						JSONObject jo = JSONObject.parseObject(msg.obj.toString());
						// min and max are read before defaultLesson so that the setText below,
						// which fires countTextWatcher now that it is attached, checks against the
						// server's maximum and recomputes fees with the new count.
						if (jo.containsKey("minLesson")) {
							minBuyCount = jo.getInteger("minLesson");
						}
						if (jo.containsKey("maxLesson")) {
							maxBuyCount = jo.getInteger("maxLesson");
						}
						if (jo.containsKey("defaultLesson")) {
							buyCount = jo.getInteger("defaultLesson");
							buyCountET.setText(buyCount + "");
							buyCountTV.setText(buyCount + "");
						}
						LogUtil.i(TAG, "max,min 购买数字解析完毕");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// 写Log到队列
				new WriteLog2Queue(OrderAdd.this, gapp.getUid(), URL_GET_REBUY_COURSE_INFO.replace(Constants.API_URL, ""), msg.arg2,
						(new Date().getTime() - msg.arg2)).write();
			}

			@Override
			public void succ3(Message msg) {
			}

			@Override
			public void succ_pn(Message msg) {
			}

			@Override
			public void otherBis(Message msg) {
			}

			@Override
			public void relogin(Message msg) {
				// A session rejected by the server sends the user to the login screen.
				gotoLogin();
			}
		};
	}

	protected void askPayAgain() {
		// The positive button opens the order list through payNow and the negative one returns to
		// MainActivity; each dismisses the dialog after navigating.
		beforePayDig = new DialogBeforePay(OrderAdd.this);
		beforePayDig.setShowPropertys("确认报名", "立即支付", "再报一门");
		beforePayDig.setOnPositiveListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				payNow(null);
				beforePayDig.dismiss();
			}
		});
		beforePayDig.setOnNegativeListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backToMain();
				beforePayDig.dismiss();
			}
		});
		beforePayDig.show();

	}

	protected void backToMain() {
		Intent intent = new Intent(OrderAdd.this, MainActivity.class);
		// CLEAR_TOP finishes the activities above an existing MainActivity in the task, so this
		// form is closed too.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Ignores its View argument; opens OrderAllList with tabId 1.
	 */
	public void payNow(View v) {
		Intent intent = new Intent(OrderAdd.this, OrderAllList.class);
		intent.putExtra("tabId", 1);
		startActivity(intent);
	}
	

	private void initLogo(String _logo) {
		try {
			// Any exception from the loader falls back to the default logo resource.
			imageLoader.displayImage(_logo, teacherLogoIV, options);
		} catch (Exception e) {
			teacherLogoIV.setImageResource(R.drawable.img_logo_def);
		}
	}

	private void freshUIByJsonRet(String jsonRet) {
		// Null or empty input leaves every view and fee field unchanged.
		if (jsonRet == null || jsonRet.equals("")) {
			return;
		}
		// UI 变化 时间 地点 名称 购买次数 费用等
		try {
			JSONObject jo = JSONObject.parseObject(jsonRet);
			// Views and ocb are updated only when "orderCourse" is present; submitOrder reads ocb,
			// so it needs a successful pass through here.
			if (jo.containsKey("orderCourse")) {
				ocb = JSONObject.parseObject(jo.getJSONObject("orderCourse").toString(), OrderCourseBean.class);
				if (ocb != null) {
					nameTV.setText(ocb.getTeacherName());
					classNameTV.setText(ocb.getCourseName());
					classTimeTV.setText(ocb.getLessonTime());
					beginDayTV.setText(ocb.getFirstLesson());
					classAddrTV.setText(ocb.getAddress());
					priceTV.setText("￥" + ocb.getLessonPrice() + "/课时");
					roomFeeTV.setText("￥" + ocb.getServicePrice() + "/课时");
					try {
						// An empty price string keeps the previous value. Example: lessonPrice
						// "100", servicePrice "20", buyCount 40 gives totalFee (100 + 20) * 40 =
						// 4800.
						if (ocb.getLessonPrice() != null && !ocb.getLessonPrice().equals("")) {
							price = Double.valueOf(ocb.getLessonPrice());
						}
						if (ocb.getServicePrice() != null && !ocb.getServicePrice().equals("")) {
							serviceFee = Double.valueOf(ocb.getServicePrice());
						}
						totalFee = (price + serviceFee) * buyCount;

						// Mini classes show the server's totalFee string as is and hide the
						// original total, so the computed totalFee is never displayed for them.
						if(isMiniClass){
							totalFee_miniClass = ocb.getTotalFee();
							TextViewFontUtil.setNumToString(this, totalFee_miniClass, totalFeeTV_discount, 12);
							totalFeeTV.setVisibility(View.GONE);
							line_discount.setVisibility(View.GONE);
							TextViewFontUtil.setNumToString(this, "", totalFeeTV, 10);
							classNumTV.setText(ocb.getTotalLesson() + "课时");
						} else {
							TextViewFontUtil.setNumToString(this, df.format(totalFee), totalFeeTV, 10);
							// calculateDiscountPrice runs before hasDiscount is read below,
							// because it is what sets that flag.
							TextViewFontUtil.setNumToString(this, calculateDiscountPrice(), totalFeeTV_discount, 12);

							if (hasDiscount) {
								totalFeeTV.setVisibility(View.VISIBLE);
								line_discount.setVisibility(View.VISIBLE);
							} else {
								totalFeeTV.setVisibility(View.GONE);
								line_discount.setVisibility(View.GONE);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					teacherLogo = ocb.getTeacherAvatar();
					initLogo(teacherLogo);

				}
			}
			// Alternative slots are sorted with DateUtil.compare2Date on their first times. setLis
			// builds the picker titles from this same sorted list, so a returned index selects the
			// matching slot; the slot's value goes into classTimeTV's tag and is sent as
			// lessonTimeCode.
			if (jo.containsKey("frees"))
				try {
					occList = JSONArray.parseArray(jo.getJSONArray("frees").toString(), OrderCourse_ChgTimeBean.class);
					if (occList != null && occList.size() > 0) {
						Collections.sort(occList, new Comparator<OrderCourse_ChgTimeBean>() {
							public int compare(OrderCourse_ChgTimeBean oc1, OrderCourse_ChgTimeBean oc2) {
								return DateUtil.compare2Date(oc1.getFirstTime(), oc2.getFirstTime());
							}
						});
						// An out-of-range chooseTimeItem throws here and is only printed, leaving
						// the course's own first day and time shown.
						beginDayTV.setText(occList.get(chooseTimeItem).getFirstTime());
						classTimeTV.setText(occList.get(chooseTimeItem).getLessonTime());
						classTimeTV.setTag(occList.get(chooseTimeItem).getValue());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void findView() {
		view_parent = findViewById(R.id.itemLL);
		nameTV = (TextView) findViewById(R.id.nameTV);
		classNameTV = (TextView) findViewById(R.id.classNameTV);
		classTimeTV = (TextView) findViewById(R.id.classTimeTV);
		classAddrTV = (TextView) findViewById(R.id.classAddrTV);
		classCountTV = (TextView) findViewById(R.id.classCountTV);
		
		beginDayTV = (TextView) findViewById(R.id.beginDayTV);
		priceTV = (TextView) findViewById(R.id.priceTV);
		roomFeeTV = (TextView) findViewById(R.id.roomFeeTV);
		totalFeeTV = (TextView) findViewById(R.id.totalFeeTV);
		totalFeeTV_discount = (TextView) findViewById(R.id.totalFeeTV_discount);

		classNumTV = (TextView) findViewById(R.id.classNumTV);
		buyCountET = (EditText) findViewById(R.id.buyCountET);
		buyCountTV = (TextView) findViewById(R.id.buyCountTV);
		leaveMsgET = (EditText) findViewById(R.id.leaveMsgET);
		
		changeTimeLineIV = (ImageView) findViewById(R.id.changeTimeLineIV);
		changeClassIV = (ImageView) findViewById(R.id.changeClassIV);
		changeClassTV = (TextView) findViewById(R.id.changeClassTV);
		famousIV = (ImageView) findViewById(R.id.famousIV);
		teacherLogoIV = (ImageView) findViewById(R.id.teacherLogoIV);
		addBtn = (Button) findViewById(R.id.addBtn);
		reduceBtn = (Button) findViewById(R.id.reduceBtn);
		
		((TextView)findViewById(R.id.titleTV)).setText("确认报名");
		
		firstDayLL = (LinearLayout) findViewById(R.id.firstDayLL);
		
		msgLL = (LinearLayout) findViewById(R.id.msgLL);
		
		loadingIn = (RelativeLayout) findViewById(R.id.loadingIn);
		
		// 优惠显示
		line_discount = findViewById(R.id.line_discount);
		img_discount = (ImageView) findViewById(R.id.img_discount);
		
		submitBtn = (Button) findViewById(R.id.submitBtn);
		addToPayList = (Button) findViewById(R.id.addToPayList);
		submitBtn.setOnClickListener(this);
		addToPayList.setOnClickListener(this);
		
		mAnimImageView = (ImageView) findViewById(R.id.img_cart);
		
		keyBoardView = (KeyboardView) findViewById(R.id.keyBoardView);
		
		//初始化自定义键盘
		keyBoardUtil = new KeyboardUtil(this, keyBoardView, buyCountET);
		
	}
	
	private void addListenerForKeyBoadrView(){
		buyCountET.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// TYPE_NULL stops the system soft keyboard from editing the field; getInputType
				// then returns that same type, which is reapplied. Returning true consumes the
				// touch, leaving the custom keyboard as the only input.
				buyCountET.setInputType(InputType.TYPE_NULL);
				int numberTypr = buyCountET.getInputType();
				buyCountET.setInputType(numberTypr);
				keyBoardUtil.showKeyboard();
				return true;
			}
		});
		
		keyBoardUtil.setOnKeyBoardDismissLister(new KeyboardUtil.KeyBoardDismissLister() {
			
			@Override
			public void onDismiss(View v) {
				// Swaps back to the TextView and copies the typed text, which the count picker
				// later reads to find the current level.
				buyCountET.setVisibility(View.INVISIBLE);
				buyCountTV.setVisibility(View.VISIBLE);
				buyCountTV.setText(buyCountET.getText());
			}
		});
	}
	
	
	private void setAddDelBtn() {
		/**
		 * 添加减少课时会引发费用的修改，优惠信息由活动规则的key数组和value数组组成，
		 * 首先对比key中的大小 获得对应的value中的索引号 获得对应的优惠数量
		 */
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 每次增加2课时，不能超过最大购买课时. An emptied count steps from 0.
				int count = buyCountET.length() == 0 ? 0 : Integer.valueOf(buyCountET.getText().toString());
				if(count + 2 <= maxBuyCount)
				{
						buyCount = count + 2;
						// This setText also fires countTextWatcher, which recomputes the same
						// totals that are updated again below.
						buyCountET.setText(buyCount + "");
						buyCountTV.setText(buyCount + "");

					totalFee = (price + serviceFee) * buyCount;

					TextViewFontUtil.setNumToString(OrderAdd.this, df.format(totalFee), totalFeeTV, 10);
					TextViewFontUtil.setNumToString(OrderAdd.this, calculateDiscountPrice(), totalFeeTV_discount, 12);

					if (hasDiscount) {
						totalFeeTV.setVisibility(View.VISIBLE);
						line_discount.setVisibility(View.VISIBLE);
					} else {
						totalFeeTV.setVisibility(View.GONE);
						line_discount.setVisibility(View.GONE);
					}

				}else
				{
					ToastUtil.showLong(OrderAdd.this, "已经是最大购买数量");
				}
			}
		});

		reduceBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps of 2 down to minBuyCount inclusive. An emptied count steps from 0.
				int count = buyCountET.length() == 0 ? 0 : Integer.valueOf(buyCountET.getText().toString());
				if(count - 2 >= minBuyCount)
				{
					
						buyCount = count - 2;
						buyCountET.setText(buyCount + "");
						buyCountTV.setText(buyCount + "");

					totalFee = (price + serviceFee) * buyCount;
					TextViewFontUtil.setNumToString(OrderAdd.this, df.format(totalFee), totalFeeTV, 10);
					TextViewFontUtil.setNumToString(OrderAdd.this, calculateDiscountPrice(), totalFeeTV_discount, 12);

					if (hasDiscount) {
						totalFeeTV.setVisibility(View.VISIBLE);
						line_discount.setVisibility(View.VISIBLE);
					} else {
						totalFeeTV.setVisibility(View.GONE);
						line_discount.setVisibility(View.GONE);
					}

					
				}else{
					ToastUtil.showShort(OrderAdd.this, "不能低于最小购买课时"
							+ minBuyCount);
					
				}
			}
		});
	}

	private void setLis() {
		changeClassIV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(OrderAdd.this, TimeSelectActivity.class);
				ArrayList<String> titleList = new ArrayList<String>();
				// The picker opens only when alternative slots exist; titles follow occList's
				// sorted order and the current index is passed for preselection.
				if (occList != null && occList.size() > 0) {
					for (OrderCourse_ChgTimeBean chg : occList) {
						titleList.add(chg.getLessonTime());
					}
					intent.putStringArrayListExtra("list", titleList);
					intent.putExtra("item", chooseTimeItem);
					startActivityForResult(intent, REQUEST_CODE);
				} else {
					ToastUtil.showShort(OrderAdd.this, "暂无可切换的上课时间");
				}
			}
		});
		changeClassTV.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(OrderAdd.this, TimeSelectActivity.class);
				ArrayList<String> titleList = new ArrayList<String>();
				if (occList != null && occList.size() > 0) {
					for (OrderCourse_ChgTimeBean chg : occList) {
						titleList.add(chg.getLessonTime());
					}
					intent.putStringArrayListExtra("list", titleList);
					intent.putExtra("item", chooseTimeItem);
					startActivityForResult(intent, REQUEST_CODE);
					// Only this entry point applies the fade and hold transition.
					overridePendingTransition(R.anim.fade, R.anim.hold);
				} else {
					ToastUtil.showShort(OrderAdd.this, "暂无可切换的上课时间");
				}
			}
		});
		buyCountET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The Done action hides the soft keyboard and swaps the TextView back in; other
				// actions fall through to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) v.getContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					
					buyCountET.setVisibility(View.INVISIBLE);
					buyCountTV.setVisibility(View.VISIBLE);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The flag must be set before submit, because the handler's succ reads it when the
		// response arrives.
		switch (v.getId()) {
		case R.id.addToPayList:
			isAddToPayList = true;
			submit();
			break;
		case R.id.submitBtn:
			isAddToPayList = false;
			submit();
			break;
		}
	}

	public void submit() {
		if (buyCountET.getText().toString().trim().equals("")) {
			ToastUtil.showShort(this, "购买的课时数不能为空");
		} else {
			try {
				// A non-numeric entry is only printed, so buyCount keeps its previous value for
				// the range check below.
				buyCount = Integer.valueOf(buyCountET.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Both limits are inclusive: with 40 and 200, both 40 and 200 pass and 202 is refused.
			if (buyCount >= minBuyCount && buyCount <= maxBuyCount) {
				submitOrder();
			} else {
				ToastUtil.showShort(this, "购买课时必须在：" + minBuyCount + "到" + maxBuyCount + "之间");
			}
		}
	}

	private boolean isFirstAnim = true;
	private String buyLessonNumberItems = null;
	
	private boolean isAddToPayList;

	/**
	 * Only the first cart animation insets its target by 80 pixels on each axis; the flag is
	 * cleared after that run.
	 */
	private boolean firstAnim = true;
	
	@SuppressLint("NewApi")
	private void addToPayListAnimation(){
		ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(mAnimImageView, "scaleX", 0.1f, 1.4f);
		ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(mAnimImageView, "scaleY", 0.1f, 1.4f);
		scaleX1.setDuration(300);
		scaleY1.setDuration(300);
		
		ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(mAnimImageView, "scaleX", 1.4f, 1.0f);
		ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(mAnimImageView, "scaleY", 1.4f, 1.0f);
		scaleX2.setDuration(300);
		scaleY2.setDuration(300);
		
		ObjectAnimator moveX = null;
		ObjectAnimator moveY = null;
		
		if (firstAnim) {
			// Targets are integer pixel math from the parent and image sizes. Example: parent
			// 1080x1800, image 100x100, first run moves 1080/2 - 50 - 80 = 410 in X and -1800 +
			// 100 + 80 = -1620 in Y; later runs use 490 and -1700.
			moveX = ObjectAnimator.ofFloat(mAnimImageView, "translationX", 0f, view_parent.getWidth() / 2 - mAnimImageView.getWidth() / 2 - 80);
			
			moveY = ObjectAnimator.ofFloat(mAnimImageView, "translationY", 0f, 0 - view_parent.getHeight() + mAnimImageView.getHeight() + 80);
			
			firstAnim = false;
		} else {
			moveX = ObjectAnimator.ofFloat(mAnimImageView, "translationX", 0f, view_parent.getWidth() / 2 - mAnimImageView.getWidth() / 2);
			
			moveY = ObjectAnimator.ofFloat(mAnimImageView, "translationY", 0f, 0 - view_parent.getHeight() + mAnimImageView.getHeight());
		}
		
		moveX.setInterpolator(new AccelerateInterpolator());
		
		ObjectAnimator scaleX3 = ObjectAnimator.ofFloat(mAnimImageView, "scaleX", 1.0f, 0.4f);
		ObjectAnimator scaleY3 = ObjectAnimator.ofFloat(mAnimImageView, "scaleY", 1.0f, 0.4f);
		
		moveX.setDuration(1000);
		moveY.setDuration(1000);
		scaleX3.setDuration(1000);
		scaleY3.setDuration(1000);
		
		AnimatorSet animAll = new AnimatorSet();
		AnimatorSet animSet1 = new AnimatorSet();
		AnimatorSet animSet2 = new AnimatorSet();
		AnimatorSet animSet3 = new AnimatorSet();
		
		animSet1.playTogether(scaleX1, scaleY1);
		animSet2.playTogether(scaleX2, scaleY2);
		animSet3.playTogether(moveX, moveY, scaleX3, scaleY3);
		
		// Both after() calls attach to the animSet3 passed to play(), so animSet3 starts once
		// animSet1 and animSet2 have both ended.
		animAll.play(animSet3).after(animSet2).after(animSet1);
		animAll.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				mAnimImageView.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				 // Hides the image and, through ViewPropertyAnimator, which starts by itself, puts
				 // it back at the parent's bottom centre with full alpha and scale for the next
				 // run.
				 mAnimImageView.setVisibility(View.GONE);
				 
				 // 复位到底部中间
				 mAnimImageView.animate().x(view_parent.getWidth() / 2 - mAnimImageView.getWidth() / 2)
		         .y(view_parent.getHeight() - mAnimImageView.getHeight())
		         .alpha(1)
		         .scaleX(1)
		         .scaleY(1)
		         .setDuration(100);// 动画时长 毫秒  
				 
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				// A cancelled run is reset the same way as a finished one.
				mAnimImageView.setVisibility(View.GONE);
				
				mAnimImageView.animate().x(view_parent.getWidth() / 2 - mAnimImageView.getWidth() / 2)
		         .y(view_parent.getHeight() - mAnimImageView.getHeight())
		         .alpha(1)
		         .scaleX(1)
		         .scaleY(1)
		         .setDuration(100);// 动画时长 毫秒  
			}
		});
		
		animAll.start();
	}

	private void submitOrder(){
		// Both branches read ocb, so the course must have been drawn by freshUIByJsonRet first;
		// the regular branch sends the on-screen first day, time and count.
		if (!isMiniClass) {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("tid", ocb.getTid() + ""));
			params.add(new BasicNameValuePair("rid", gapp.getRid()));

			// A renewal's extras carry no subject or grade, so the course's own are sent.
			params.add(new BasicNameValuePair("sname", sname == null ? ocb.getSname() : sname));
			params.add(new BasicNameValuePair("grade", grade == null ? ocb.getGrade() : grade));
			// 上课方式
			params.add(new BasicNameValuePair("method", ocb.getMethod() + ""));
			params.add(new BasicNameValuePair("message", leaveMsgET.getText().toString()));
			// 第一堂课
			params.add(new BasicNameValuePair("firstLesson", beginDayTV.getText().toString()));
			// 总计课程
			params.add(new BasicNameValuePair("totalLesson", buyCount + ""));
			// 非迷你班不传totalFee
			params.add(new BasicNameValuePair("lessonTime", classTimeTV.getText().toString()));
			params.add(new BasicNameValuePair("address", ocb.getAddress()));
			// Empty when no alternative slot was loaded, since the tag is only set from occList.
			params.add(new BasicNameValuePair("lessonTimeCode", classTimeTV.getTag() == null ? "" : classTimeTV.getTag().toString()));
			
			// Only repeat orders send ocdid.
			if (ocdid > 0) {
				params.add(new BasicNameValuePair("ocdid", ocdid + ""));
			}

			SubmitRequestThread thread1 = new SubmitRequestThread(this, 1,
					URL_SUMITE_ORDER, TAG, mHandler, params, 1);
			thread1.showDig(dig, "提交中");
			thread1.start();
		} else {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			params.add(new BasicNameValuePair("cid", cid));
			// Here a missing rid is sent as an empty string, while the regular branch passes
			// gapp.getRid() unchanged.
			params.add(new BasicNameValuePair("rid", gapp.getRid() == null ? "" : gapp.getRid()));
			// 第一堂课
			params.add(new BasicNameValuePair("firstLesson", ocb.getFirstLesson()));
			// 总计课程
			params.add(new BasicNameValuePair("totalLesson", ocb.getTotalLesson() + ""));
			// 总费用
			params.add(new BasicNameValuePair("totalFee", ocb.getTotalFee()));
			
			params.add(new BasicNameValuePair("message", leaveMsgET.getText().toString()));

			SubmitRequestThread thread1 = new SubmitRequestThread(this, 1,
					URL_MINICLASS_ORDER, TAG, mHandler, params, 1);
			thread1.showDig(dig, "提交中");
			thread1.start();
		}

	}

	private void getRebuyInfo() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid()));
		params.add(new BasicNameValuePair("ocdid", ocdid + ""));
		// The reply is drawn in succ2, which stops the loading page started here.
		SubmitRequestThread thread2 = new SubmitRequestThread(this, 1,
				URL_GET_REBUY_COURSE_INFO, TAG, mHandler, params, 2);
		thread2.showLoadingAnimPage(loadingIn);
		thread2.start();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_CODE:
			if (resultCode == RESULT_OK) {
				// The index is a position in occList's sorted order; any result other than
				// RESULT_OK keeps the previous slot.
				chooseTimeItem = data.getIntExtra("item", 0);
				freshClassTimeByJsonRet(jsonRet);
			}
			break;
		case REQUEST_CODE_CHOOSE_BUY_COUNT:
			if(resultCode == RESULT_OK){
				// -1 means the user chose to type a number, so the EditText and custom keyboard
				// are shown instead. A level above the maximum gives the maximum.
				buyCount = Math.min(data.getIntExtra("buyCount", -1), maxBuyCount);
				LogUtil.i(TAG, "buyCount=" + buyCount);
				// Setting buyCountET fires countTextWatcher, which updates buyCount and the fees.
				// In the -1 branch buyCount holds -1 until the watcher or submit re-reads the
				// field.
				if(buyCount != -1){
					buyCountTV.setText(buyCount + "");
					buyCountET.setText(buyCount + "");
				} else {
					//用户主动输入情况
					buyCountET.setVisibility(View.VISIBLE);
					buyCountTV.setVisibility(View.GONE);
					buyCountET.requestFocus();
					
					keyBoardUtil.showKeyboard();  
				}
			}
			break;
			
		}
	}

	/**
	 * 按照活动计算优惠后的总价
	 * 
	 * */
	private String calculateDiscountPrice() {
		double discountNum = 0;
		try {
			// Walks thresholds in list order and stops at the first one above buyCount, so with
			// ascending keys the last threshold reached wins. Example: keys 40,80, values 5,10,
			// buyCount 90, price 100, serviceFee 20 gives (100 - 10 + 20) * 90 = "9900.00";
			// buyCount 30 stops at once, so no discount, hasDiscount false, "3600.00".
			for (int i = 0; i < priceRuleKey.size(); i++) {
				if (buyCount >= Integer.parseInt(priceRuleKey.get(i))) {
					discountNum = Double.parseDouble(priceRuleValue.get(i));
				} else {
					break;
				}
			}
		} catch (Exception e) {
			// A parse error, or fewer values than keys, drops the discount to 0 for every
			// threshold.
			discountNum = 0d;
			e.printStackTrace();
		}
		if (discountNum == 0) {
			hasDiscount = false;
		} else {
			hasDiscount = true;
		}
		LogUtil.i(TAG, "price = " + price);
		LogUtil.i(TAG, "discountNum = " + discountNum);
		LogUtil.i(TAG, "serviceFee = " + serviceFee);
		// Stored as a side effect; succ passes this stored value to PayActivity for regular
		// orders.
		totalFeeDiscount = (price - discountNum + serviceFee) * buyCount;
		return df.format(totalFeeDiscount);
	}

	private void freshClassTimeByJsonRet(String jsonRet) {
		// The argument is not read; the labels come from occList, which is non-empty whenever the
		// picker could be opened.
		beginDayTV.setText(occList.get(chooseTimeItem).getFirstTime());
		classTimeTV.setText(occList.get(chooseTimeItem).getLessonTime());
		classTimeTV.setTag(occList.get(chooseTimeItem).getValue());
	}

	@SuppressLint("NewApi")
	TextWatcher countTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart, editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = buyCountET.getSelectionStart();
			editEnd = buyCountET.getSelectionEnd();
			// An emptied field only warns; buyCount and the totals keep their last values.
			if (s.length() == 0) {
				ToastUtil.showShort(OrderAdd.this, "购买课时不能为空");
			} else {
				// A value above the maximum loses the character before the cursor. Example with
				// max 200: typing a fourth digit at the end of "200" gives "2000", that digit is
				// removed and "200" is set back. Both the delete and the setText run this watcher
				// again on the shorter text.
				if (Integer.valueOf(s.toString()) > maxBuyCount) {
					ToastUtil.showShort(OrderAdd.this, "您输入的数值超过"+ maxBuyCount +"啦");
					s.delete(editStart - 1, editEnd);
					int tempSelection = editStart;
					buyCountET.setText(s);
					buyCountET.setSelection(tempSelection);
					
				}
				// Recomputes both totals from the accepted count, exactly as the +/- buttons do.
				buyCount = Integer.valueOf(s.toString());
				
				totalFee = (price + serviceFee) * buyCount;
				TextViewFontUtil.setNumToString(OrderAdd.this, df.format(totalFee), totalFeeTV, 10);
				TextViewFontUtil.setNumToString(OrderAdd.this, calculateDiscountPrice(),
						totalFeeTV_discount, 12);

				if (hasDiscount) {
					totalFeeTV.setVisibility(View.VISIBLE);
					line_discount.setVisibility(View.VISIBLE);
				} else {
					totalFeeTV.setVisibility(View.GONE);
					line_discount.setVisibility(View.GONE);
				}
			}
		}
	};

	@SuppressLint("NewApi")
	private void setBuyCountTVonClickListener() {
		buyCountTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderAdd.this, TimeSelectActivity.class);
				// An empty label counts as 0, which matches no level, so -1 is sent as the
				// preselected item.
				intent.putExtra("item", getPositionByLastCount(Integer.valueOf(buyCountTV.getText().toString().equals("") ? "0" : buyCountTV.getText().toString()).intValue(), buyLessonCountLevel));
				intent.putExtra("isPickLessonCount", true);
				startActivityForResult(intent, REQUEST_CODE_CHOOSE_BUY_COUNT);
			}
		});

	}
	private int getPositionByLastCount(int buyCount, int[] array) {
		int position = -1;
		// Lists with fewer than two levels give -1. Otherwise the last index equal to buyCount is
		// returned: 80 in {40, 80, 120, 200, 300} gives 1, and 90 gives -1.
		if (array == null || array.length == 0 || array.length == 1) {
			return -1;
		}
		for (int i = 0; i < array.length; i++) {
			if (buyCount == array[i]) {
				position = i;
			}
		}
		return position;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dealed = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes a visible custom keyboard and finishes the screen only on a later
			// press; other keys get the default handling.
			if(keyBoardUtil != null && keyBoardView.getVisibility() == View.VISIBLE){
				//键盘处于显示状态
				keyBoardUtil.dismissKeyboard();
				return false;
			} else {
				finish();
				return false;
			}
		default:
			dealed = super.onKeyDown(keyCode, event);
			break;
		}
		return dealed;
	}

}
