/*
 * Shows one teacher's profile, loaded by tid with the student's name and grade, and routes to
 * booking, free trial, map, teaching results, video and the match-factor form. succ keeps the
 * latest "teacher" object, which str, methodList and onClick all read. setData hides rows whose
 * text is empty. Booking, the free trial and the match-factor form require a login. When the
 * match-factor form returns RESULT_OK, the profile is reloaded so the match value appears.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.talretec.uplus.model.MethodBean;
import com.talretec.uplus.util.AsyncImageLoader;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 老师详情：GET /teacher/detail/{tid}（参数sname、grade），回复
 * {"status":0,"teacher":{"tid","teacherName","avatar","level","tags","price","studentCount","teachCount",
 * "remarkPer","intro","agency","lng","lat","methodList":[{"name","value"}],"teachResult","video","match"}}。
 * 从这里去预约上课、免费试听、授课地点地图、教学成果、视频和匹配因子
 */
public class TeacherDetailActivity extends BaseActivity implements View.OnClickListener {
	private static final String URL_TEACHER_DETAIL = Constants.API_URL + "/teacher/detail/";
	/**
	 * Only this request code triggers a reload in onActivityResult.
	 */
	private static final int REQUEST_MATCH_FACTOR = 1;

	private int tid;
	private String sname, grade, avatarRec;
	/** 最近一次回复中的teacher */
	private JSONObject teacher = null;

	private ImageView teacherLogoIV;
	private TextView teacherNameTV, teacherLevelTV, priceTV, studentCountTV, teachCountTV, remarkPerTV;
	private TextView matchTV, tv_method_value1, tv_method_value2, addrTV1, introTV, tv_bottom;
	private View matchLL, placeRL, img_video;
	private UplusHandler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_detail);
		initActivityTitle("老师详情");
		// An absent tid becomes 0, and that 0 still goes into the request URL.
		tid = getIntent().getIntExtra("tid", 0);
		sname = getIntent().getStringExtra("sname");
		grade = getIntent().getStringExtra("grade");
		avatarRec = getIntent().getStringExtra("avatarRec");
		findView();
		initHandler();
		// The avatar from the list shows while loading; setData replaces it only when the reply
		// has a non-empty avatar.
		AsyncImageLoader.display(teacherLogoIV, avatarRec);
		loadData();
	}

	private void findView() {
		teacherLogoIV = (ImageView) findViewById(R.id.teacherLogoIV);
		img_video = findViewById(R.id.img_video);
		teacherNameTV = (TextView) findViewById(R.id.teacherNameTV);
		teacherLevelTV = (TextView) findViewById(R.id.teacherLevelTV);
		priceTV = (TextView) findViewById(R.id.priceTV);
		studentCountTV = (TextView) findViewById(R.id.studentCountTV);
		teachCountTV = (TextView) findViewById(R.id.teachCountTV);
		remarkPerTV = (TextView) findViewById(R.id.remarkPerTV);
		matchLL = findViewById(R.id.matchLL);
		matchTV = (TextView) findViewById(R.id.matchTV);
		tv_method_value1 = (TextView) findViewById(R.id.tv_method_value1);
		tv_method_value2 = (TextView) findViewById(R.id.tv_method_value2);
		placeRL = findViewById(R.id.placeRL);
		addrTV1 = (TextView) findViewById(R.id.addrTV1);
		introTV = (TextView) findViewById(R.id.introTV);
		tv_bottom = (TextView) findViewById(R.id.tv_bottom);
		img_video.setOnClickListener(this);
		matchLL.setOnClickListener(this);
		placeRL.setOnClickListener(this);
		tv_bottom.setOnClickListener(this);
		findViewById(R.id.btn_ask_freeClass).setOnClickListener(this);
		findViewById(R.id.btn_ask_registerClass).setOnClickListener(this);
	}

	private void initHandler() {
		mHandler = new UplusHandler(this, dig) {
			@Override
			public void succ(Message msg) {
				JSONObject jo = JSONObject.parseObject((String) msg.obj);
				// A reply without "teacher" leaves the previous object and views as they were; the
				// request is still logged.
				if (jo.containsKey("teacher")) {
					teacher = jo.getJSONObject("teacher");
					setData();
				}
				new WriteLog2Queue(TeacherDetailActivity.this, gapp.getUid(), "/teacher/detail/" + tid,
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
					ToastUtil.showShort(TeacherDetailActivity.this, "老师信息加载失败");
				}
			}
		};
	}

	private void loadData() {
		Map<String, String> params = new HashMap<String, String>();
		// A null name or grade is sent as an empty string rather than left out.
		params.put("sname", sname == null ? "" : sname);
		params.put("grade", grade == null ? "" : grade);
		// Type 2 is the GET from the class comment, and the final 1 routes a status-0 reply to
		// succ.
		SubmitRequestThread mThread = new SubmitRequestThread(this, 2, URL_TEACHER_DETAIL + tid, TAG, mHandler, params, 1);
		mThread.showDig(dig, "加载中...");
		mThread.start();
	}

	private void setData() {
		teacherNameTV.setText(str("teacherName"));
		teacherLevelTV.setText(str("level"));
		// For example, price "150" shows "￥150/课时". An absent count shows 0, e.g. "学生 0 人".
		priceTV.setText("￥" + str("price") + "/课时");
		studentCountTV.setText("学生 " + teacher.getIntValue("studentCount") + " 人");
		teachCountTV.setText("授课 " + teacher.getIntValue("teachCount") + " 课时");
		remarkPerTV.setText("好评率 " + str("remarkPer"));
		introTV.setText(str("intro"));
		if (!str("avatar").equals("")) {
			AsyncImageLoader.display(teacherLogoIV, str("avatar"));
		}

		// 授课方式，最多两种
		List<MethodBean> methods = methodList();
		TextView[] methodTVs = { tv_method_value1, tv_method_value2 };
		// With one method, the second TextView is GONE. With three, only the first two are shown.
		// With none, both are hidden.
		for (int i = 0; i < methodTVs.length; i++) {
			if (i < methods.size()) {
				methodTVs[i].setText(methods.get(i).getName());
				methodTVs[i].setVisibility(View.VISIBLE);
			} else {
				methodTVs[i].setVisibility(View.GONE);
			}
		}

		// The map row shows only when agency is non-empty, and the same text becomes the map's
		// markInfo in onClick.
		placeRL.setVisibility(str("agency").equals("") ? View.GONE : View.VISIBLE);
		addrTV1.setText(str("agency"));
		// The video and teaching-result entries are hidden when their text is empty, so those taps
		// are only reachable with content.
		img_video.setVisibility(str("video").equals("") ? View.GONE : View.VISIBLE);
		tv_bottom.setVisibility(str("teachResult").equals("") ? View.GONE : View.VISIBLE);

		// 已填匹配因子时显示匹配度，否则提示去填写
		if (gapp.isMatch()) {
			matchTV.setText("匹配度 " + str("match"));
		} else {
			matchTV.setText("填写匹配因子，查看您与老师的匹配度");
		}
	}

	/** teacher中的文本，没有时为"" */
	private String str(String key) {
		// Returns "" both when no teacher has loaded yet and when the key is absent.
		String s = teacher == null ? null : teacher.getString(key);
		return s == null ? "" : s;
	}

	private List<MethodBean> methodList() {
		List<MethodBean> list = null;
		if (teacher != null && teacher.containsKey("methodList")) {
			// The array is parsed anew on each call, so the list handed to FreeSubmitActivity is
			// separate from the one used by setData.
			list = JSONArray.parseArray(teacher.getJSONArray("methodList").toString(), MethodBean.class);
		}
		// Never returns null; a missing methodList gives an empty list.
		return list == null ? new ArrayList<MethodBean>() : list;
	}

	/** 需要登录的操作：未登录时去登录并返回false */
	private boolean checkLogin() {
		if (gapp.getRid() == null || gapp.getRid().equals("")) {
			gotoLogin();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		// Taps before the first successful reply are ignored.
		if (teacher == null) {
			return;
		}
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btn_ask_registerClass:// 预约上课
			if (!checkLogin()) {
				return;
			}
			intent.setClass(this, OrderArrangeTeacherFreeTime.class);
			intent.putExtra("tid", tid);
			intent.putExtra("sname", sname);
			intent.putExtra("grade", grade);
			intent.putExtra("teacherName", str("teacherName"));
			intent.putExtra("teacherLogo", str("avatar"));
			break;
		case R.id.btn_ask_freeClass:// 免费试听
			if (!checkLogin()) {
				return;
			}
			intent.setClass(this, FreeSubmitActivity.class);
			intent.putExtra("sname", sname);
			intent.putExtra("grade", grade);
			// Here tid travels as a String, e.g. 42 becomes "42", whereas booking passes it as an
			// int.
			intent.putExtra("tid", tid + "");
			// The cast selects the Serializable overload of putExtra; the list and its MethodBean
			// items must be serializable at runtime.
			intent.putExtra("methodList", (Serializable) methodList());
			intent.putExtra("agency", str("agency"));
			intent.putExtra("name", str("teacherName"));
			intent.putExtra("tags", str("tags"));
			intent.putExtra("price", str("price"));
			intent.putExtra("avatar", str("avatar"));
			intent.putExtra("level", str("level"));
			break;
		case R.id.placeRL:// 授课地点
			intent.setClass(this, MapActivity.class);
			intent.putExtra("from", "TeacherDetailActivity");
			intent.putExtra("lng", teacher.getDoubleValue("lng"));
			intent.putExtra("lat", teacher.getDoubleValue("lat"));
			intent.putExtra("title", "授课地点");
			intent.putExtra("markInfo", str("agency"));
			break;
		case R.id.tv_bottom:// 教学成果
			intent.setClass(this, TeacherResultActivity.class);
			intent.putExtra("teachResult", str("teachResult"));
			break;
		case R.id.img_video:// 视频
			intent.setClass(this, VideoViewActivity.class);
			intent.putExtra("video_url", str("video"));
			break;
		case R.id.matchLL:// 匹配因子
			// isMatch is checked first, so once the factors are filled the tap does nothing, even
			// for a logged-out user.
			if (gapp.isMatch() || !checkLogin()) {
				return;
			}
			intent.setClass(this, MatchFactorActivity.class);
			// Started for a result, with an early return so the startActivity below does not
			// launch it a second time.
			startActivityForResult(intent, REQUEST_MATCH_FACTOR);
			return;
		// Other views return here, so an Intent without a target class is never started.
		default:
			return;
		}
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 填完匹配因子后重新加载，显示匹配度
		if (requestCode == REQUEST_MATCH_FACTOR && resultCode == RESULT_OK) {
			// Reloads with the same tid, sname and grade; succ replaces teacher and redraws the
			// views, including the match text.
			loadData();
		}
	}
}
