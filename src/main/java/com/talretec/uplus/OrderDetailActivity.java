/*
 * Shows the detail of one course order or trial-lesson booking and offers the actions its current
 * state allows. onCreate reads ocdid from the launching extras and writes it into the detail URL,
 * and every onResume requests the detail again through SubmitRequestThread. The UplusHandler built
 * in initHandler parses each reply into orderBean, share data and lesson history, then drives
 * initUIByBean, which picks a panel and wires the buttons through setOrderStatusBtnListener.
 * Button clicks start pay, cancel, refund-info, trial-cancel or navigation flows whose replies
 * come back to mHandler as messages, the what code choosing the branch. needRefreshOrderList
 * records a cancel or refund made here so that back and onKeyDown can report it to the caller.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.model.CourseHistoryBean;
import com.talretec.uplus.model.OrderCourseBean;
import com.talretec.uplus.model.ShareMapBean;
import com.talretec.uplus.util.CommTools;
import com.talretec.uplus.util.HttpUtil;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;
import com.talretec.uplus.view.DialogCancelOrder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.utils.Log;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicHeaderElement;
import org.apache.http.message.BasicNameValuePair;

public class OrderDetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Stays null until a detail reply with an orderCourse object parses; button listeners and
	 * dialogs read it at click time, and several of them check for null first.
	 */
	private OrderCourseBean orderBean = null;
	private RelativeLayout loadingIn;
	/**
	 * Filled by initUIByBean; pairs such as priceTV and priceTV2, or serviceTV and serviceTV2,
	 * always get the same value, each in its own panel.
	 */
	private TextView statusTV, totalFeeTV, sumLabTV, teacherNameTV, courseNameTV,
			courseTimeTV, courseAddrTV, buyCountTV, msgTV, orderNumTV,
			createTimeTV, countTV1, countTV2, countTV3, countTV4, priceTV,
			priceTV2, serviceTV, serviceTV2, firstDayTV, courseDetailTV,
			requestStatusTV, requestMemoTV;
	/**
	 * Bound by findCourseHistoryView inside the lastCourseHisIn layout, not the activity root, so
	 * ids like teacherIV resolve to the history card's own views and not the order's.
	 */
	public TextView courseNameTV_his, courseTimeTV_his, courseAddrTV_his,
			stateTV_his, teacherNameTV_his;
	private TextView msgTV3, orderNumTV3, createTimeTV3;
	private ImageView famousIV;
	public ImageView teacherIV_his;
	private Button actionBtn1, actionBtn2;
	private ImageView teacherIV;
	private RelativeLayout actionRL;
	/**
	 * After initUIByBean exactly one of these is visible: main3LL for type 2, otherwise main1LL
	 * when payStatus is 0, otherwise main2LL.
	 */
	private LinearLayout main1LL, main2LL, main3LL;// 未支付、其它
	public LinearLayout lastCourseHisIn_his;
	private RelativeLayout historyHeaderRL;
	private List<CourseHistoryBean> list_his;

	/**
	 * The ${ocdid} placeholder is filled in by cancelOrder just before the request is sent.
	 */
	private String URL_CANCEL_ORDER = Constants.API_URL
			+ "/order/course/cancel/${ocdid}";

	/**
	 * Filled in onCreate only when the extras carry an ocdid above 0; for example ocdid 42 gives
	 * ".../order/course/detail/42".
	 */
	private String URL_GET_DETAIL = Constants.API_URL
			+ "/order/course/detail/${ocdid}";

	/**
	 * Carries no placeholder; getOrderForPay sends the id as the "ocdids" form parameter.
	 */
	private String URL_GET_ORDER = Constants.API_URL + "/pay/page";

	// 获取退课的返回费用信息
	private String URL_GET_FEE_BACK_INFO = Constants.API_URL
			+ "/order/course/remain";

	// 取消试听
	private String URL_CANCEL_LISTEN = Constants.API_URL
			+ "/order/audition/cancel";

	/**
	 * Built in initHandler; the request threads post their results here so the UI is touched on
	 * the main thread.
	 */
	private UplusHandler mHandler = null;
	/**
	 * Both dialogs are created on first use and then reused, so their listeners are attached only
	 * once.
	 */
	private DialogCancelOrder cancelDig = null, deleteTestLisDigCancelOrder = null;

	/**
	 * Bundle.getInt returns 0 when the key is absent, which leaves URL_GET_DETAIL unfilled.
	 */
	private int ocdid = 0;
	private int reorder = 0;
	/**
	 * Set to true after an order cancel, a trial cancel or a finished refund form; back and
	 * onKeyDown turn it into an activity result.
	 */
	private boolean needRefreshOrderList = false;
	/**
	 * Copy of orderBean's type, taken each time setOrderStatusBtnListener runs.
	 */
	private int courseType = 0;

	/**
	 * Used as the request code for OrderAdd; onActivityResult has no branch for it, so the updated
	 * state comes from the reload in onResume.
	 */
	private static final int MSG_WHAT_RE_BUY = 3004;
	/**
	 * Serves both as a message what code from backOrder and as the request code for
	 * OrderBackFeeActivity, which onActivityResult checks.
	 */
	private static final int MSG_WHAT_FEEBACK_NOT_REQUEST = 3005;
	private static final int MSG_WHAT_FEEBACK_ING_REQUEST = 3006;
	/**
	 * Both trial-cancel codes are set by cancleTestListen from the server status and handled in
	 * otherBis.
	 */
	private static final int MSG_WHAT_CANCEL_LISTEN_SUCC = 3007;
	private static final int MSG_WHAT_CANCEL_LISTEN_FAIL = 3008;

	// 官方分享
	private final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");
	/** 分享实体 */
	private ShareMapBean shareMapBean;
	/**
	 * Visible only when the latest reply carried a shareMap that parsed, and initShare is called
	 * right after it is shown.
	 */
	private ImageView img_redpacket;

	/**
	 * Set at the end of onCreate, before onResume starts the first request, so it is assigned
	 * before any reply reaches initUIByBean.
	 */
	public ImageLoader imageLoader = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_activity);
		// findView must run before initHandler, because the handler is constructed with loadingIn,
		// which findView assigns.
		findView();
		initHandler();
		initActivityTitle("课程详情");
		gapp = (GlobalApplication) getApplication();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			ocdid = bundle.getInt("ocdid");
			reorder = bundle.getInt("reorder");
			// With ocdid 0 the URL keeps its ${ocdid} placeholder and the request is still sent as
			// it stands.
			if (ocdid > 0) {
				URL_GET_DETAIL = URL_GET_DETAIL.replace("${ocdid}", ocdid + "");
			}
			LogUtil.i(TAG, "paystatus-lessonStatus===>"
					+ bundle.getInt("payStatus") + "-->"
					+ bundle.getInt("lessonStatus"));
		}

		initImageLoader();
	}

	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from payment, renewal or the refund screens shows
		// the server's current state.
		getOrderDetail();
	}

	private void initHandler() {
		mHandler = new UplusHandler(this, dig, loadingIn) {

			@Override
			public void succ(Message msg) {
				// With a null obj nothing is parsed, but the request is still logged below.
				if (msg.obj != null) {
					try {
						JSONObject jo = JSONObject.parseObject(msg.obj
								.toString());
						// Each section has its own try block, so a bad orderCourse does not stop
						// the share data or the history from being read.
						try {
							// When the key is missing, orderBean keeps whatever an earlier reply
							// set.
							if (jo.containsKey("orderCourse")) {
								orderBean = JSONObject.parseObject(jo
										.getJSONObject("orderCourse").toString(),
										OrderCourseBean.class);
								if (orderBean != null) {
									initUIByBean(orderBean);
								} else {
									ToastUtil.showShort(
											OrderDetailActivity.this, "详情解析失败");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}

						// 分享信息
						try {
							// The red-packet image is hidden when shareMap is absent, parses to
							// null, or parsing throws.
							if (jo.containsKey("shareMap")) {
								shareMapBean = JSONObject.parseObject(
										jo.getJSONObject("shareMap")
												.toString(), ShareMapBean.class);
								if (shareMapBean == null) {
									img_redpacket.setVisibility(View.GONE);
								} else {
									img_redpacket.setVisibility(View.VISIBLE);
									initShare();
								}
							} else {
								img_redpacket.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							img_redpacket.setVisibility(View.GONE);
						}

						// 学习历史
						if (orderBean != null && orderBean.getPayStatus() == 1
								&& orderBean.getLessonStatus() > 0) {
							try {
								if (jo.containsKey("lessonList")) {
									list_his = JSONArray.parseArray(jo
											.getJSONArray("lessonList")
											.toString(), CourseHistoryBean.class);
									initStudyCourseHistory(list_his);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs for every message reaching succ, passing msg.arg2 and the current time
				// minus it; its URL is the detail URL that getOrderDetail requests with tag 1.
				new WriteLog2Queue(OrderDetailActivity.this, gapp.getUid(),
						URL_GET_DETAIL.replace(Constants.API_URL, ""), msg.arg2,
						new Date().getTime() - msg.arg2).write();
			}

			@Override
			public void succ2(Message msg) {
				// Updates the screen in place without fetching the detail again; its log names
				// URL_CANCEL_ORDER, the request that cancelOrder sends with tag 2.
				statusTV.setText("已取消");
				actionBtn1.setVisibility(View.GONE);
				actionBtn2.setVisibility(View.GONE);
				needRefreshOrderList = true;
				new WriteLog2Queue(OrderDetailActivity.this, gapp.getUid(),
						URL_CANCEL_ORDER.replace(Constants.API_URL, ""),
						msg.arg2, new Date().getTime() - msg.arg2).write();
			}

			@Override
			public void succ3(Message msg) {
				if (msg.obj != null) {
					// The pay-page reply is handed to PayActivity as a raw JSON string and is not
					// parsed here.
					Intent intent = new Intent(OrderDetailActivity.this,
							PayActivity.class);
					intent.putExtra("jsonRet", msg.obj.toString());
					startActivity(intent);

					new WriteLog2Queue(OrderDetailActivity.this, gapp.getUid(),
							URL_GET_ORDER.replace(Constants.API_URL, ""),
							msg.arg2, new Date().getTime() - msg.arg2).write();
				}
			}

			@Override
			public void succ_pn(Message msg) {

			}

			@Override
			public void relogin(Message msg) {
				gotoLogin();
			}

			@Override
			public void otherBis(Message msg) {
				// Refund not yet requested: the fee information goes to OrderBackFeeActivity,
				// started for a result that onActivityResult handles.
				if (msg.what == MSG_WHAT_FEEBACK_NOT_REQUEST) {
					Intent intent = new Intent();
					intent.putExtra("ocdid", ocdid);
					intent.putExtra("jsonRet", msg.obj.toString());
					intent.setClass(OrderDetailActivity.this,
							OrderBackFeeActivity.class);
					startActivityForResult(intent,
							MSG_WHAT_FEEBACK_NOT_REQUEST);
				} else if (msg.what == MSG_WHAT_FEEBACK_ING_REQUEST) {
					Intent intent = new Intent();
					intent.putExtra("ocdid", ocdid);
					intent.putExtra("jsonRet", msg.obj.toString());
					intent.setClass(OrderDetailActivity.this,
							OrderBackFeeResultActivity.class);
					startActivity(intent);
				} else if (msg.what == MSG_WHAT_CANCEL_LISTEN_SUCC) {
					// The screen is updated in place to match the cancelled branch of
					// initRequestTVs, which also shows the lesson length in courseTimeTV.
					statusTV.setText("试听已取消");
					requestStatusTV.setVisibility(View.VISIBLE);
					requestStatusTV.setText("试听申请已取消");
					requestMemoTV.setText("您可试听其他的课程");
					if (orderBean != null) {
						courseTimeTV.setText(orderBean.getLessonLength());
					}
					actionBtn1.setText("看看其他老师");
					actionBtn1.setTextColor(Color.parseColor("#FFFFFF"));
					actionBtn1.setBackgroundResource(R.drawable.btn_order_red);
					actionBtn1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							backToMain();
						}
					});
					needRefreshOrderList = true;
				} else if (msg.what == MSG_WHAT_CANCEL_LISTEN_FAIL) {
					ToastUtil.showShort(OrderDetailActivity.this,
							"取消失败，稍后再试");
				}
			}
		};
	}

	/*initShare() 官方分享*/
	private void initShare() {
		// Registers WeChat, WeChat Moments, QQ and QZone handlers and gives each platform the same
		// title, text, image and link from shareMapBean.
		Log.LOG = true;

		/** 微信分享 */
		String appId = "YOUR_WEIXIN_APP_ID";
		String appSecret = "YOUR_WEIXIN_APP_SECRET";

		// 支持微信朋友圈
		UMWXHandler wxHandler = new UMWXHandler(OrderDetailActivity.this,
				appId, appSecret);
		wxHandler.addToSocialSDK();
		UMWXHandler wxCircleHandler = new UMWXHandler(OrderDetailActivity.this,
				appId, appSecret);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		/** QQ */
		String appIdQQ = "YOUR_QQ_APP_ID";
		String appKeyQQ = "YOUR_QQ_APP_KEY";
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(
				OrderDetailActivity.this, appIdQQ, appKeyQQ);
		qqSsoHandler.addToSocialSDK();
		QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
				OrderDetailActivity.this, appIdQQ, appKeyQQ);
		qZoneSsoHandler.addToSocialSDK();

		// 设置分享内容
		UMImage urlImage = new UMImage(OrderDetailActivity.this,R.drawable.ic_loading);
		//设置标题
		String mTitile = shareMapBean.getTitle();

		// 微信分享内容
		String mText = shareMapBean.getDescription();
		android.util.Log.i(TAG, "url = " + shareMapBean.getImageUrl());
		//设置图片
		urlImage = new UMImage(OrderDetailActivity.this,shareMapBean.getImageUrl());
		//分享链接地址
		String mShareUrl = shareMapBean.getShareUrl();
		//设置分享内容和标题
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		// The image for all four platforms is the remote one built from getImageUrl.
		weixinContent.setTitle(mTitile);//title
		weixinContent.setTargetUrl(mShareUrl);//分享链接
		weixinContent.setShareContent(mText);//内容
		weixinContent.setShareMedia(urlImage);//图片
		mController.setShareMedia(weixinContent);//分享

		// 微信朋友圈分享内容
		CircleShareContent cicleMedia = new CircleShareContent();
		cicleMedia.setTitle(mTitile);
		cicleMedia.setShareContent(mText);
		cicleMedia.setTargetUrl(mShareUrl);
		cicleMedia.setShareMedia(urlImage);
		mController.setShareMedia(cicleMedia);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setShareContent(mText);
		qzone.setTargetUrl(mShareUrl);
		qzone.setTitle(mTitile);
		qzone.setShareMedia(urlImage);
		mController.setShareMedia(qzone);

		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareContent(mText);
		qqShareContent.setTitle(mTitile);
		qqShareContent.setShareMedia(urlImage);
		qqShareContent.setTargetUrl(mShareUrl);
		mController.setShareMedia(qqShareContent);
	}

	/**
	 * 组件查找
	 */
	public void findView() {
		statusTV = (TextView) findViewById(R.id.statusTV);
		totalFeeTV = (TextView) findViewById(R.id.totalFeeTV);
		famousIV = (ImageView) findViewById(R.id.famousIV);
		teacherNameTV = (TextView) findViewById(R.id.teacherNameTV);
		courseNameTV = (TextView) findViewById(R.id.courseNameTV);
		courseTimeTV = (TextView) findViewById(R.id.courseTimeTV);
		courseAddrTV = (TextView) findViewById(R.id.courseAddrTV);
		buyCountTV = (TextView) findViewById(R.id.buyCountTV);
		msgTV = (TextView) findViewById(R.id.messageTV);
		orderNumTV = (TextView) findViewById(R.id.orderNumTV);
		createTimeTV = (TextView) findViewById(R.id.createTimeTV);
		teacherIV = (ImageView) findViewById(R.id.teacherIV);
		actionBtn1 = (Button) findViewById(R.id.actionBtn1);
		actionBtn2 = (Button) findViewById(R.id.actionBtn2);
		actionRL = (RelativeLayout) findViewById(R.id.actionRL);
		sumLabTV = (TextView) findViewById(R.id.sumLab);
		countTV1 = (TextView) findViewById(R.id.countTV1);
		countTV2 = (TextView) findViewById(R.id.countTV2);
		countTV3 = (TextView) findViewById(R.id.countTV3);
		countTV4 = (TextView) findViewById(R.id.countTV4);
		priceTV = (TextView) findViewById(R.id.priceTV);
		priceTV2 = (TextView) findViewById(R.id.priceTV2);
		serviceTV = (TextView) findViewById(R.id.serviceTV);
		serviceTV2 = (TextView) findViewById(R.id.serviceTV2);
		firstDayTV = (TextView) findViewById(R.id.firstDayTV);
			
		main1LL = (LinearLayout) findViewById(R.id.main1LL);
		main2LL = (LinearLayout) findViewById(R.id.main2LL);
		lastCourseHisIn_his = (LinearLayout) findViewById(R.id.lastCourseHisIn);
		// Must follow the line above, since it looks up views inside lastCourseHisIn_his.
		findCourseHistoryView(lastCourseHisIn_his);
		courseDetailTV = (TextView) findViewById(R.id.detailTV);
		historyHeaderRL = (RelativeLayout) findViewById(R.id.historyHeaderRL);
		loadingIn = (RelativeLayout) findViewById(R.id.loadingIn);

		main3LL = (LinearLayout) findViewById(R.id.main3LL);
		msgTV3 = (TextView) findViewById(R.id.messageTV3);
		orderNumTV3 = (TextView) findViewById(R.id.orderNumTV3);
		createTimeTV3 = (TextView) findViewById(R.id.createTimeTV3);

		requestStatusTV = (TextView) findViewById(R.id.requestStatusTV);
		requestMemoTV = (TextView) findViewById(R.id.requestMemoTV);
		img_redpacket = ((ImageView) this.findViewById(R.id.img_redpacket));
		// Clicks land in this activity's onClick, which opens the share panel.
		img_redpacket.setOnClickListener(this);

	}

	private void findCourseHistoryView(View convertView) {
		// Searching inside convertView matters because the same ids also exist in the main layout.
		teacherIV_his = (ImageView) convertView.findViewById(R.id.teacherIV);
		teacherNameTV_his = (TextView) convertView
				.findViewById(R.id.teacherNameTV);
		stateTV_his = (TextView) convertView.findViewById(R.id.countTV);
		courseNameTV_his = (TextView) convertView
				.findViewById(R.id.courseNameTV);
		courseTimeTV_his = (TextView) convertView
				.findViewById(R.id.courseTimeTV);
		courseAddrTV_his = (TextView) convertView
				.findViewById(R.id.courseAddrTV);
	}

	private void initUIByBean(OrderCourseBean ocb) {
		if (ocb != null) {
			// Type 2 is the trial booking, which has its own panel whatever the pay status.
			if (ocb.getType() == 2) {
				main1LL.setVisibility(View.GONE);
				main2LL.setVisibility(View.GONE);
				main3LL.setVisibility(View.VISIBLE);
			} else {
				if (ocb.getPayStatus() == 0) {
					main1LL.setVisibility(View.VISIBLE);
					main2LL.setVisibility(View.GONE);
					main3LL.setVisibility(View.GONE);
				} else {
					main1LL.setVisibility(View.GONE);
					main2LL.setVisibility(View.VISIBLE);
					main3LL.setVisibility(View.GONE);
				}
			}
			// The famousIV badge appears only for type 1.
			if (ocb.getType() == 1) {
				famousIV.setVisibility(View.VISIBLE);
			} else {
				famousIV.setVisibility(View.GONE);
			}
			// A null discounted fee shows "￥0"; otherwise the value is appended to the currency
			// sign, e.g. 120 shows "￥120".
			totalFeeTV
					.setText(ocb.getDiscountedFee() == null ? "￥0" : "￥"
							+ ocb.getDiscountedFee());
			LogUtil.i(TAG, "teacher name:" + ocb.getTeacherName());
			teacherNameTV.setText(ocb.getTeacherName());
			courseNameTV.setText(ocb.getCourseName());
			courseTimeTV.setText(ocb.getLessonTime());
			courseAddrTV.setText(ocb.getAddress());
			firstDayTV.setText(ocb.getFirstLesson());
			// A null or empty message falls back to the fixed prompt text, in both panels.
			msgTV.setText((ocb.getMessage() != null && !ocb.getMessage().equals(
					"")) ? ocb.getMessage() : "您还没给老师留言");
			msgTV3.setText((ocb.getMessage() != null && !ocb.getMessage()
					.equals("")) ? ocb.getMessage() : "您还没给老师留言");
			orderNumTV.setText("订单号：" + ocb.getOid());
			orderNumTV3.setText("订单号：" + ocb.getOid());
			createTimeTV.setText("下单时间：" + ocb.getCrtTime());
			createTimeTV3.setText("报名时间：" + ocb.getCrtTime());
			priceTV.setText(ocb.getLessonPrice() + "元/课时");
			priceTV2.setText(ocb.getLessonPrice() + "元/课时");
			serviceTV.setText(ocb.getServicePrice() + "元/课时");
			serviceTV2.setText(ocb.getServicePrice() + "元/课时");
			buyCountTV.setText(ocb.getTotalLesson() + "课时");
			countTV1.setText(ocb.getTotalLesson() + "");
			countTV2.setText(ocb.getUsedLesson() + "");
			countTV3.setText(ocb.getRemainLesson() + "");
			countTV4.setText(ocb.getLeaveLesson() + "");
			
			// Any exception from loading the avatar falls back to the default list image, as does
			// an empty or null avatar URL.
			try {
				if (ocb.getTeacherAvatar() != null
						&& !ocb.getTeacherAvatar().equals("")) {
					imageLoader.displayImage(
							ocb.getTeacherAvatar(),teacherIV);
				} else {
					teacherIV.setImageResource(R.drawable.img_listview_def);
				}
			} catch (Exception e) {
				teacherIV.setImageResource(R.drawable.img_listview_def);
			}

			// The status text comes from CommTools as HTML for this type, pay status and lesson
			// status, and is rendered as styled text.
			statusTV.setText(Html.fromHtml(CommTools.getOrderStateShowText(
					ocb.getType(), ocb.getPayStatus(), ocb.getLessonStatus())));
			setOrderStatusBtnListener(actionBtn1, actionBtn2, totalFeeTV,
					sumLabTV, actionRL);

			// For trials this runs after courseTimeTV was set from getLessonTime, so it overrides
			// that value.
			if (ocb.getType() == 2) {
				initRequestTVs(ocb.getLessonStatus(), ocb.getLessonLength(),
						ocb.getLessonTime());
			}
		}
	}

	/**
	 * Lesson status 0 means waiting for scheduling, 1 booked, 2 finished, and any other value is
	 * treated as cancelled. States 0 and cancelled show the lesson length, 1 and 2 the lesson
	 * time.
	 */
	private void initRequestTVs(int _lessonStatus, String lessonLength,
			String lessonTime) {
		LogUtil.i(TAG, "lessonStatus=" + _lessonStatus);
		if (_lessonStatus == 0) {
			// Only state 0 sets the visibility of requestStatusTV; the other branches leave it as
			// it was.
			requestStatusTV.setVisibility(View.GONE);
			requestMemoTV.setText("老师正在排课，请耐心等待电话");
			courseTimeTV.setText(lessonLength);
		} else if (_lessonStatus == 1) {
			requestStatusTV.setText("试听申请成功");
			requestMemoTV.setText("试听时间" + lessonTime + ",请准时上课哟");
			courseTimeTV.setText(lessonTime);
		} else if (_lessonStatus == 2) {
			requestStatusTV.setText("试听已结束");
			requestMemoTV.setText("对老师满意吗？记得评价和报名哦");
			courseTimeTV.setText(lessonTime);
		} else {
			requestStatusTV.setText("试听已取消");
			requestMemoTV.setText("您可试听其他的课程");
			courseTimeTV.setText(lessonLength);
		}
	}

	/**
	 * 学习历史再加载
	 * 
	 * @param _list
	 */
	private void initStudyCourseHistory(List<CourseHistoryBean> _list) {
		// Only the first entry is shown; a null or empty list leaves the card as it was, and a
		// header tap opens the full history.
		if (_list != null && _list.size() != 0) {
			lastCourseHisIn_his.setVisibility(View.VISIBLE);
			courseDetailTV.setVisibility(View.VISIBLE);
			CourseHistoryBean ocb = _list.get(0);
			teacherNameTV_his.setText(ocb.getTeacherName());
			courseNameTV_his.setText(ocb.getCourseName());
			courseTimeTV_his.setText(ocb.getCourseDate() + " "
					+ ocb.getCourseTime());
			courseAddrTV_his.setText(ocb.getCourseAddress());
			stateTV_his.setText(CommTools.getCourseState(ocb.getStatus()));
			historyHeaderRL.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					seeCourseHistory();
				}
			});
			try {
				if (ocb.getTeacherAvatar() != null
						&& !ocb.getTeacherAvatar().equals("")) {
					imageLoader.displayImage(
							ocb.getTeacherAvatar(),teacherIV_his);
				} else {
					teacherIV_his.setImageResource(R.drawable.img_listview_def);
				}
			} catch (Exception e) {
				teacherIV_his.setImageResource(R.drawable.img_listview_def);
			}
		}
	}

	private void setOrderStatusBtnListener(Button _actionBtn1,
			Button _actionBtn2, TextView _totalFeeTV, TextView _sumLabTV,
			RelativeLayout _actionRL) {
		// The bar starts visible with the fee and label hidden, and only the unpaid branch shows
		// them again.
		_actionRL.setVisibility(View.VISIBLE);
		_totalFeeTV.setVisibility(View.GONE);
		_sumLabTV.setVisibility(View.GONE);
		// Reads orderBean directly; its only caller is initUIByBean, which has checked that
		// orderBean is not null.
		int _payStatus = orderBean.getPayStatus();
		int _lessonStatus = orderBean.getLessonStatus();
		courseType = orderBean.getType();
		if (courseType == 0 || courseType == 1 || courseType == 3) {// 正常的订单
			// An unpaid order offers pay, which requests the pay page, and cancel, which asks for
			// confirmation first.
			if (_payStatus == 0) {
				_actionBtn1.setText("去支付");
				_actionBtn2.setText("取消课程");
				_totalFeeTV.setVisibility(View.VISIBLE);
				_sumLabTV.setVisibility(View.VISIBLE);
				_actionBtn1.setVisibility(View.VISIBLE);
				_actionBtn2.setVisibility(View.VISIBLE);
				_actionBtn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getOrderForPay();
					}
				});
				_actionBtn2.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (orderBean != null) {
							showCancelDig();
						} else {
							ToastUtil.showShort(OrderDetailActivity.this,
									"课程信息加载失败");
						}
					}
				});
			} else if (_payStatus == 1) {
				// 已支付
				if (_lessonStatus == 1 || _lessonStatus == 5) {
					_totalFeeTV.setVisibility(View.GONE);
					_sumLabTV.setVisibility(View.GONE);
					// reorder 2 is checked before the course type, so even a type 0 order then
					// gets only the gray refund button.
					if (orderBean.getReorder() == 2) {
						_actionBtn1.setText("退课");
						_actionBtn2.setVisibility(View.GONE);
						_actionBtn1.setTextColor(Color.parseColor("#808080"));
						_actionBtn1
								.setBackgroundResource(R.drawable.btn_order_gray);
						_actionBtn1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								backOrder();
							}
						});
					} else if (courseType == 0) {
						// Type 0 orders in lesson status 1 or 5 can renew through OrderAdd or
						// request a refund.
						_actionBtn1.setText("续报");
						_actionBtn1.setVisibility(View.VISIBLE);
						_actionBtn2.setText("退课");
						_actionBtn2.setVisibility(View.VISIBLE);
						_actionBtn1.setTextColor(Color.parseColor("#FFFFFF"));
						_actionBtn1
								.setBackgroundResource(R.drawable.btn_order_red);
						_actionBtn1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent();
								intent.putExtra("ocdid", orderBean.getOcdid());
								intent.setClass(OrderDetailActivity.this,
										OrderAdd.class);
								startActivityForResult(intent,
										MSG_WHAT_RE_BUY);
							}
						});
						_actionBtn2.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								backOrder();
							}
						});

					} else {
						_actionBtn1.setText("退课");
						_actionBtn2.setVisibility(View.GONE);
						_actionBtn1.setTextColor(Color.parseColor("#808080"));
						_actionBtn1
								.setBackgroundResource(R.drawable.btn_order_gray);
						_actionBtn1.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								backOrder();
							}
						});
					}
				} else if (_lessonStatus == 3) {
					_totalFeeTV.setVisibility(View.GONE);
					_sumLabTV.setVisibility(View.GONE);
					_actionBtn1.setText("退课状态");
					_actionBtn1.setVisibility(View.VISIBLE);
					_actionBtn1.setTextColor(Color.parseColor("#808080"));
					_actionBtn1.setBackgroundResource(R.drawable.btn_order_gray);
					_actionBtn2.setVisibility(View.GONE);
					_actionBtn1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							backOrder();
						}
					});
				} else {
					// Any other lesson status, or a payStatus other than 0 or 1, hides the whole
					// action bar.
					_actionRL.setVisibility(View.GONE);
				}
			} else if (_payStatus == 2) {
				_actionRL.setVisibility(View.GONE);
			} else {
				_actionRL.setVisibility(View.GONE);
			}
		} else if (courseType == 2) {//试听
			_actionBtn2.setVisibility(View.GONE);
			if (_lessonStatus == 0 || _lessonStatus == 1) {
				_actionBtn1.setText("取消试听");
				_actionBtn1.setTextColor(Color.parseColor("#808080"));
				_actionBtn1.setBackgroundResource(R.drawable.btn_order_gray);
				_actionBtn1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (orderBean != null) {
							showTestLisDigCancelOrder();
						}
					}
				});
			} else {
				if (_lessonStatus == 4) {
					_actionBtn1.setText("看看其他老师");
					_actionBtn1.setTextColor(Color.parseColor("#FFFFFF"));
					_actionBtn1.setBackgroundResource(R.drawable.btn_order_red);
					_actionBtn1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							backToMain();
						}
					});
				} else {
					_actionBtn1.setText("报名");
					_actionBtn1.setTextColor(Color.parseColor("#FFFFFF"));
					_actionBtn1.setBackgroundResource(R.drawable.btn_order_red);
					_actionBtn1.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (orderBean != null) {
								gotoRegisterCourse();
							}
						}
					});
				}
			}
		}
	}

	/**
	 * Sends the POST on a plain thread with the app's header map as headers, then posts the
	 * outcome to mHandler.
	 */
	private void cancleTestListen(final int _ocdid) {
		dig.show();
		new Thread() {
			public void run() {
				String result = null;
				try {
					List<BasicHeaderElement> header = 
							new ArrayList<BasicHeaderElement>();
					if (gapp.getHeaderMap() != null) {
						Map<String, String> map = gapp.getHeaderMap();
						for (Map.Entry<String, String> entry : map.entrySet()) {
							header.add(new BasicHeaderElement(entry.getKey(),
									entry.getValue()));
						}
					}
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("rid", gapp.getRid()));
					params.add(new BasicNameValuePair("ocdid", _ocdid + ""));

					result = HttpUtil.post(URL_CANCEL_LISTEN, params, header,
							OrderDetailActivity.this);

					LogUtil.webLog(TAG, URL_CANCEL_LISTEN, params);
					LogUtil.webLog(TAG, URL_CANCEL_LISTEN, result);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// The finally block runs even when the post threw: an empty or null result
					// sends -4, unparsable JSON sends -7, and a reply without status sends no
					// message.
					if (result != null && !result.equals("")) {
						try {
							JSONObject jo = JSONObject.parseObject(result);
							if (jo.containsKey("status")) {
								Message msg = new Message();
								msg.what = jo.getInteger("status");// status为0表示取消试听成功，1表示失败
								// Server status 0 becomes the success code and 1 the failure code;
								// any other status is sent with its raw value as what.
								if (msg.what == 0) {
									msg.what = MSG_WHAT_CANCEL_LISTEN_SUCC;
								} else if (msg.what == 1) {
									msg.what = MSG_WHAT_CANCEL_LISTEN_FAIL;
								}
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(-7);
						}
					} else {
						mHandler.sendEmptyMessage(-4);
					}
				}
			};
		}.start();
	}

	private void backToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing MainActivity in the task
		// instead of stacking a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	private void gotoRegisterCourse() {
		Intent intent = new Intent();
		intent.putExtra("sname", orderBean == null ? "数学" : orderBean
				.getSname());
		intent.putExtra(
				"grade",
				orderBean == null ? gapp.getChooseCity().getGrade()
						: orderBean.getGrade());
		intent.putExtra(
				"avatarRec",
				orderBean.getTeacherAvatar() == null ? "" : orderBean
						.getTeacherAvatar());
		// Audition type 0 opens the teacher page by tid; any other type opens the mini-course page
		// with cid passed as a string.
		if (orderBean.getAuditionType() == 0) {
			intent.putExtra("tid", orderBean.getTid());
			intent.setClass(this, TeacherDetailActivity.class);
		} else {
			intent.putExtra("cid", orderBean.getCid() + "");
			intent.setClass(this, MiniDetailActivity.class);
		}
		startActivity(intent);
	}

	/**
	 * Asks the server for the refund information and lets otherBis pick a screen from the reply;
	 * it sends the ocdid field taken from the extras, not orderBean's id.
	 */
	private void backOrder() {
		// 先请求退课返回的信息
		dig.show();
		new Thread() {
			public void run() {
				String result = null;
				try {
					List<BasicHeaderElement> header = 
							new ArrayList<BasicHeaderElement>();
					if (gapp.getHeaderMap() != null) {
						Map<String, String> map = gapp.getHeaderMap();
						for (Map.Entry<String, String> entry : map.entrySet()) {
							header.add(new BasicHeaderElement(entry.getKey(),
									entry.getValue()));
						}
					}
					List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
					params.add(new BasicNameValuePair("rid", gapp.getRid()));
					params.add(new BasicNameValuePair("ocdid", ocdid + ""));

					result = HttpUtil.post(URL_GET_FEE_BACK_INFO, params,
							header, OrderDetailActivity.this);

					LogUtil.webLog(TAG, URL_GET_FEE_BACK_INFO, params);
					LogUtil.webLog(TAG, URL_GET_FEE_BACK_INFO, result);

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (result != null && !result.equals("")) {
						try {
							JSONObject jo = JSONObject.parseObject(result);
							if (jo.containsKey("status")) {
								Message msg = new Message();
								// Status 0 (not yet requested) maps to 3005 and 100 to 3006; any
								// other status keeps its raw value as what.
								msg.what = jo.getInteger("status");// 0是未申请
								if (msg.what == 0) {
									msg.what = MSG_WHAT_FEEBACK_NOT_REQUEST;
								}
								if (msg.what == 100) {
									msg.what = MSG_WHAT_FEEBACK_ING_REQUEST;
								}
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Posting -7 for bad JSON and -4 for an empty reply matches
							// cancleTestListen.
							mHandler.sendEmptyMessage(-7);
						}
					} else {
						mHandler.sendEmptyMessage(-4);
					}
				}
			};
		}.start();
	}

	/**
	 * The parameter shadows the ocdid field; callers pass orderBean.getOcdid().
	 */
	private void cancelOrder(int ocdid) {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid()));
		params.add(new BasicNameValuePair("ocdid", ocdid + ""));
		// The placeholder is replaced in the field itself, so the filled URL is what succ2 logs.
		URL_CANCEL_ORDER = URL_CANCEL_ORDER.replace("${ocdid}", ocdid + "");
		SubmitRequestThread thread2 = new SubmitRequestThread(this,
				1, URL_CANCEL_ORDER, TAG,
				mHandler, params, 2);
		thread2.showDig(dig, "");
		thread2.start();
	}

	private void getOrderDetail() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid()));
		SubmitRequestThread thread1 = new SubmitRequestThread(this,
				1, URL_GET_DETAIL, TAG, mHandler,
				params, 1);
		// Shows the full-page loading view rather than the dialog, since the screen has nothing to
		// show until the first reply.
		thread1.showLoadingAnimPage(loadingIn);
		thread1.start();
	}

	private void getOrderForPay() {
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid()));
		// The pay-page endpoint takes the id under the plural key "ocdids".
		params.add(new BasicNameValuePair("ocdids", ocdid + ""));
		SubmitRequestThread thread3 = new SubmitRequestThread(this,
				1, URL_GET_ORDER, TAG, mHandler,
				params, 3);
		thread3.showDig(dig, "");
		thread3.start();
	}

	private void showCancelDig() {
		if (cancelDig == null) {
			cancelDig = new DialogCancelOrder(this);
			cancelDig.setShowPropertys("取消课程", "您确定要取消课程？", "确定", "返回");
			cancelDig.setOnPositiveListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// orderBean is read when the button is tapped, so the latest reply's id is
					// cancelled.
					cancelOrder(orderBean.getOcdid());
					cancelDig.dismiss();
				}
			});
			cancelDig.setOnNegativeListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelDig.dismiss();
				}
			});
		}
		cancelDig.show();
	}

	private void showTestLisDigCancelOrder() {
		if (deleteTestLisDigCancelOrder == null) {
			deleteTestLisDigCancelOrder = 
					new DialogCancelOrder(this);
			deleteTestLisDigCancelOrder.setShowPropertys("取消试听", "您确定要取消试听？", 
					"确定","返回");
			deleteTestLisDigCancelOrder.setOnPositiveListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Same pattern as showCancelDig, but it starts the trial-cancel POST instead.
					cancleTestListen(orderBean.getOcdid());
					deleteTestLisDigCancelOrder.dismiss();
				}
			});
			deleteTestLisDigCancelOrder.setOnNegativeListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteTestLisDigCancelOrder.dismiss();
				}
			});
		}
		deleteTestLisDigCancelOrder.show();
	}

	/**
	 * 查看课程历史
	 */
	private void seeCourseHistory() {
		Intent intent = new Intent();
		// Passes the ocdid from the launching extras.
		intent.putExtra("ocdid", ocdid);
		intent.setClass(this, CourseHistoryActivity.class);
		startActivity(intent);

	}

	public void back(View view) {
		// The extra tells the caller the order list is stale after a cancel or refund made here.
		if (needRefreshOrderList) {
			Intent intent = new Intent();
			intent.putExtra("needRefreshOrderList", true);
			setResult(RESULT_OK, intent);
		}

		super.back(view);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// setResult runs before finish so the refresh flag reaches the caller; returning true
		// consumes the back key, and every other key goes to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (needRefreshOrderList) {
				Intent intent = new Intent();
				intent.putExtra("needRefreshOrderList", true);
				setResult(RESULT_OK, intent);
			}
			finish();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a finished refund form with RESULT_OK is handled; since this runs before onResume,
		// the reload that follows then replaces this local update with server data.
		if (resultCode == RESULT_OK
				&& requestCode == MSG_WHAT_FEEBACK_NOT_REQUEST) {
			LogUtil.i(TAG, "退课操作完成后，返回并开始修改按钮状态");
			statusTV.setText("退课中");
			actionBtn1.setText("退课状态");
			actionBtn1.setTextColor(Color.parseColor("#808080"));
			actionBtn1.setBackgroundResource(R.drawable.btn_order_gray);
			actionBtn1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					backOrder();
				}
			});
			actionBtn2.setVisibility(View.GONE);
			needRefreshOrderList = true;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The image is visible only after initShare has run, so the share content is set by the
		// time the panel opens.
		case R.id.img_redpacket:

			//设置要分享的平台
			mController
					.getConfig()
					.removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN,
							SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);

			//打开分享功能
			mController.openShare(OrderDetailActivity.this, false);
			break;

		default:
			break;
		}

	}
	/*下载图片的初始化*/
	private void initImageLoader() {
		// getInstance returns the library's shared loader; display calls in this class are wrapped
		// so that any failure falls back to the default image.
		imageLoader = ImageLoader.getInstance();
	}

}
