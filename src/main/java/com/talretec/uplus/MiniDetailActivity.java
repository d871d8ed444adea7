/*
 * Loads a small-class course by cid, shows it, and lets a logged-in user sign up. onCreate reads
 * the extras, shows the passed-in avatar while loading, and issues the GET. succ keeps "course"
 * and "orderPreview" and fills the views from course. The register button needs both objects and a
 * non-empty rid. It opens OrderAdd with orderPreview serialized as jsonRet and the lesson count
 * fixed.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.util.AsyncImageLoader;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;

import java.util.Date;

/**
 * 小班详情：GET /course/detail/{cid}，回复
 * {"status":0,"course":{"cid","className","teacherName","teacherLevel","teacherAvatar","famous","price",
 * "totalLesson","lessonTime","address","studentCount","maxStudent","intro"},
 * "orderPreview":{"orderCourse":{…},"activityList":[…]}}。
 * orderPreview即报名单（OrderAdd）读取的jsonRet
 */
public class MiniDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String URL_COURSE_DETAIL = Constants.API_URL + "/course/detail/";

	/** 列表传int，订单传String，两种都按文本读 */
	private String cid;
	private String sname, grade, avatarRec;
	private JSONObject course = null;
	private JSONObject orderPreview = null;

	private ImageView teacherLogoIV;
	private TextView nameTV, priceTV, teacherNameTV, teacherLevelTV, timeTV1, addrTV1, studentTV, tv_intro_content;
	private UplusHandler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_miniclass_detail);
		initActivityTitle("小班详情");
		// Reading the extra as an Object and calling String.valueOf accepts either type, so an int
		// 12 and a String "12" both give "12". An absent cid gives the text "null".
		cid = String.valueOf(getIntent().getExtras().get("cid"));
		sname = getIntent().getStringExtra("sname");
		grade = getIntent().getStringExtra("grade");
		avatarRec = getIntent().getStringExtra("avatarRec");
		findView();
		initHandler();
		// avatarRec fills the image before the request. setData replaces it only when the reply
		// carries a non-empty teacherAvatar.
		AsyncImageLoader.display(teacherLogoIV, avatarRec);
		loadData();
	}

	private void findView() {
		teacherLogoIV = (ImageView) findViewById(R.id.teacherLogoIV);
		nameTV = (TextView) findViewById(R.id.nameTV);
		priceTV = (TextView) findViewById(R.id.priceTV);
		teacherNameTV = (TextView) findViewById(R.id.teacherNameTV);
		teacherLevelTV = (TextView) findViewById(R.id.teacherLevelTV);
		timeTV1 = (TextView) findViewById(R.id.timeTV1);
		addrTV1 = (TextView) findViewById(R.id.addrTV1);
		studentTV = (TextView) findViewById(R.id.studentTV);
		tv_intro_content = (TextView) findViewById(R.id.tv_intro_content);
		findViewById(R.id.btn_register).setOnClickListener(this);
	}

	private void initHandler() {
		mHandler = new UplusHandler(this, dig) {
			@Override
			public void succ(Message msg) {
				JSONObject jo = JSONObject.parseObject((String) msg.obj);
				course = jo.getJSONObject("course");
				// Either object may come back null. Without course, setData is skipped, and
				// onClick ignores the register button while either one is null.
				orderPreview = jo.getJSONObject("orderPreview");
				if (course != null) {
					setData();
				}
				// The log path is the relative detail path with the cid appended.
				new WriteLog2Queue(MiniDetailActivity.this, gapp.getUid(), "/course/detail/" + cid,
						msg.arg2, new Date().getTime() - msg.arg2).write();
			}

			@Override
			public void succ2(Message msg) {
			}

			@Override
			public void succ3(Message msg) {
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
				if (msg.what == 1) {
					ToastUtil.showShort(MiniDetailActivity.this, "小班信息加载失败");
				}
			}
		};
	}

	private void loadData() {
		// Type 2 with no parameters is the GET from the class comment. The final 1 routes a
		// status-0 reply to succ.
		SubmitRequestThread mThread = new SubmitRequestThread(this, 2, URL_COURSE_DETAIL + cid, TAG, mHandler, null, 1);
		mThread.showDig(dig, "加载中...");
		mThread.start();
	}

	private void setData() {
		nameTV.setText(str("className"));
		// For example, price "200" and totalLesson 10 give "￥200（共10课时）". A missing price shows
		// "￥（共0课时）", because getIntValue returns 0 for an absent key.
		priceTV.setText("￥" + str("price") + "（共" + course.getIntValue("totalLesson") + "课时）");
		teacherNameTV.setText(str("teacherName"));
		teacherLevelTV.setText(str("teacherLevel"));
		timeTV1.setText(str("lessonTime"));
		addrTV1.setText(str("address"));
		// For example, studentCount 3 and maxStudent 8 show "3/8人".
		studentTV.setText(course.getIntValue("studentCount") + "/" + course.getIntValue("maxStudent") + "人");
		tv_intro_content.setText(str("intro"));
		if (!str("teacherAvatar").equals("")) {
			AsyncImageLoader.display(teacherLogoIV, str("teacherAvatar"));
		}
	}

	/** course中的文本，没有时为"" */
	private String str(String key) {
		// course must be non-null here; callers only reach this after a reply has set it.
		String s = course.getString(key);
		return s == null ? "" : s;
	}

	@Override
	public void onClick(View v) {
		// 报名：需要登录，进入报名单（小班模式）
		if (v.getId() != R.id.btn_register || course == null || orderPreview == null) {
			return;
		}
		// A null or empty rid counts as not logged in.
		if (gapp.getRid() == null || gapp.getRid().equals("")) {
			gotoLogin();
			return;
		}
		// 小班课时固定，不可增减
		int totalLesson = orderPreview.getJSONObject("orderCourse").getIntValue("totalLesson");
		Intent intent = new Intent(this, OrderAdd.class);
		// "from" names this screen to OrderAdd, and jsonRet carries orderPreview as a JSON string.
		intent.putExtra("from", "MiniDetailActivity");
		intent.putExtra("cid", cid);
		intent.putExtra("jsonRet", orderPreview.toJSONString());
		intent.putExtra("teacherLogo", str("teacherAvatar"));
		intent.putExtra("sname", sname);
		intent.putExtra("grade", grade);
		intent.putExtra("famous", course.getBooleanValue("famous"));
		intent.putExtra("buyCount", totalLesson);
		intent.putExtra("maxBuyCount", totalLesson);
		intent.putExtra("minBuyCount", totalLesson);
		startActivity(intent);
	}
}
