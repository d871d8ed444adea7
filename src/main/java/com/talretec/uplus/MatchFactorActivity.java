/*
 * Collects one choice in each of five option groups and posts the chosen labels to the
 * match-factor endpoint. Each of the twelve option views routes its click through onClick, which
 * turns its id into an index from 0 to 11. setData picks the group from that index, and the group
 * method restyles the group's views and stores the matching textString label in one of five
 * fields. submit sends nothing until all five fields are set, then starts a SubmitRequestThread
 * whose reply reaches the handler built in initHandler. Its succ callback marks the app as
 * matched, logs the call and finishes with RESULT_OK, as the back button and back key also do.
 */
package com.talretec.uplus;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 匹配因子
 */
public class MatchFactorActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Besides being the request target, this URL with API_URL stripped off ("/user/matchfactor")
	 * is the key used when logging the call.
	 */
	private static final String URL_MATCHFACTOR = Constants.API_URL + "/user/matchfactor";
	private Button btn_submit;
	private TextView tv0, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8, tv9, tv10, tv11;
	/**
	 * Used only to attach the click listener; the option index comes from the id switch in
	 * onClick, not from a position in this list.
	 */
	private List<TextView> tvList = new ArrayList<TextView>();

	/**
	 * Labels indexed by option number: 0–1 goal, 2–4 initiative, 5–7 score, 8–9 interaction, 10–11
	 * character; the label text itself is what gets sent, so reordering entries changes the
	 * submitted values.
	 */
	private final String[] textString = { "提高成绩", "习惯管理", "调皮贪玩", "安静被动", "积极主动", "薄弱", "中等", "优秀", "风趣幽默", "知识为主", "平和安静", "外向风趣" };
	/**
	 * Each of these five stays null until one option of its group is tapped; submit refuses to
	 * send while any is still null.
	 */
	private String goal;
	private String initiative;
	private String score;
	private String interaction;
	private String character;
	private UplusHandler mHandler = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_matchfactor);
		initActivityTitle("匹配因子");

		initHandler();
		initView();

	}

	private void initHandler() {
		// The handler receives dig, and succ dismisses that dialog itself before showing the
		// toast.
		mHandler = new UplusHandler(this, dig) {

			@Override
			public void succ(Message msg) {
				MatchFactorActivity.this.dig.dismiss();
				ToastUtil.showShort(MatchFactorActivity.this, "提交成功！");
				// Records on the application object that the match factors have been set, before
				// returning RESULT_OK to the caller.
				MatchFactorActivity.this.gapp.setMatch(true);
				setResult(RESULT_OK);
				// Logs the call under its relative path with msg.arg2 and the current epoch
				// milliseconds minus msg.arg2.
				new WriteLog2Queue(MatchFactorActivity.this, MatchFactorActivity.this.gapp.getUid(), URL_MATCHFACTOR.replace(Constants.API_URL, ""), msg.arg2, new Date().getTime() - msg.arg2).write();
				finish();
			}

			// The remaining callbacks are empty, so on this screen only succ produces any visible
			// reaction.
			@Override
			public void succ_pn(Message msg) {
			}

			@Override
			public void succ2(Message msg) {
			}

			@Override
			public void succ3(Message msg) {
			}

			@Override
			public void otherBis(Message msg) {
			}

			@Override
			public void relogin(Message msg) {
			}

		};
	}

	private void initView() {
		tv0 = (TextView) findViewById(R.id.tv0);
		tv1 = (TextView) findViewById(R.id.tv1);
		tv2 = (TextView) findViewById(R.id.tv2);
		tv3 = (TextView) findViewById(R.id.tv3);
		tv4 = (TextView) findViewById(R.id.tv4);
		tv5 = (TextView) findViewById(R.id.tv5);
		tv6 = (TextView) findViewById(R.id.tv6);
		tv7 = (TextView) findViewById(R.id.tv7);
		tv8 = (TextView) findViewById(R.id.tv8);
		tv9 = (TextView) findViewById(R.id.tv9);
		tv10 = (TextView) findViewById(R.id.tv10);
		tv11 = (TextView) findViewById(R.id.tv11);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		tvList.add(tv0);
		tvList.add(tv1);
		tvList.add(tv2);
		tvList.add(tv3);
		tvList.add(tv4);
		tvList.add(tv5);
		tvList.add(tv6);
		tvList.add(tv7);
		tvList.add(tv8);
		tvList.add(tv9);
		tvList.add(tv10);
		tvList.add(tv11);
		// Every option shares this activity as its listener; onClick tells them apart by view id.
		for (TextView tv : tvList) {
			tv.setOnClickListener(this);
		}
		btn_submit.setOnClickListener(this);
	}

	/**
	 * Reused across submits; each submit overwrites the same five keys, so values from a previous
	 * attempt never linger.
	 */
	Map<String, String> params = new HashMap<String, String>();

	@Override
	public void onClick(View v) {
		// Maps view tvN to index N; an id not listed here does nothing.
		switch (v.getId()) {

		case R.id.tv0:
			setData(0);
			break;
		case R.id.tv1:
			setData(1);
			break;
		case R.id.btn_submit:
			submit();
			break;

		case R.id.tv2:
			setData(2);
			break;
		case R.id.tv3:
			setData(3);
			break;
		case R.id.tv4:
			setData(4);
			break;
		case R.id.tv5:
			setData(5);
			break;
		case R.id.tv6:
			setData(6);
			break;
		case R.id.tv7:
			setData(7);
			break;
		case R.id.tv8:
			setData(8);
			break;
		case R.id.tv9:
			setData(9);
			break;
		case R.id.tv10:
			setData(10);
			break;
		case R.id.tv11:
			setData(11);
			break;
		}
	}

	/**
	 * Returns RESULT_OK even when nothing was submitted, matching the back-key behaviour in
	 * onKeyDown.
	 */
	@Override
	public void back(View view) {
		setResult(RESULT_OK);
		finish();
	}

	private void submit() {
		// Example: with only goal and score chosen, the toast asks for all options and no request
		// is made.
		if (goal == null || initiative == null || score == null || interaction == null || character == null) {
			ToastUtil.showShort(MatchFactorActivity.this, "请填完全部选项后再点击提交");
			return;
		}
		params.put("goal", goal);
		params.put("initiative", initiative);
		params.put("score", score);
		params.put("interaction", interaction);
		params.put("character", character);
		SubmitRequestThread mThread = new SubmitRequestThread(MatchFactorActivity.this, 2, URL_MATCHFACTOR, TAG, mHandler, params, 1);
		mThread.start();
	}

	/**
	 * Dispatches by index range; e.g. 6 goes to setLearnScore and stores "中等". Indexes outside
	 * 0–11 match no case and change nothing.
	 */
	private void setData(int num) {
		switch (num) {
		case 0:
		case 1:
			setLearnTarget(num);
			break;
		case 2:
		case 3:
		case 4:
			setLearnInitiative(num);
			break;
		case 5:
		case 6:
		case 7:
			setLearnScore(num);
			break;
		case 8:
		case 9:
			setInteraction(num);
			break;
		case 10:
		case 11:
			setCharacter(num);
			break;
		}
	}

	/**
	 * Like the other group setters, it resets every view in the group to the normal background and
	 * gray text, then highlights only the tapped one in red, so each group shows exactly one
	 * selection. Tapping the same option again just selects it again; there is no way to clear a
	 * choice.
	 */
	private void setCharacter(int num) {
		tv10.setBackgroundResource(R.drawable.bg_matchfactor_normal);
		tv11.setBackgroundResource(R.drawable.bg_matchfactor_normal);
		tv10.setTextColor(getResources().getColorStateList(R.color.gray_a0));
		tv11.setTextColor(getResources().getColorStateList(R.color.gray_a0));
		// Overwrites any earlier choice in this group.
		character = textString[num];

		switch (num) {
		case 10:
			tv10.setBackgroundResource(R.drawable.bg_matchfactor_selected);
			tv10.setTextColor(getResources().getColorStateList(R.color.red));
			break;
		case 11:
			tv11.setBackgroundResource(R.drawable.bg_matchfactor_selected);
			tv11.setTextColor(getResources().getColorStateList(R.color.red));
			break;
		}
	}

	/**
	 * Same reset-then-highlight pattern for the interaction pair, indexes 8 and 9.
	 */
	private void setInteraction(int num) {
		tv8.setBackgroundResource(R.drawable.bg_matchfactor_normal);
		tv9.setBackgroundResource(R.drawable.bg_matchfactor_normal);
		tv8.setTextColor(getResources().getColorStateList(R.color.gray_a0));
		tv9.setTextColor(getResources().getColorStateList(R.color.gray_a0));
		interaction = textString[num];

		switch (num) {
		case 8:
			tv8.setBackgroundResource(R.drawable.bg_matchfactor_selected);
			tv8.setTextColor(getResources().getColorStateList(R.color.red));
			break;
		case 9:
			tv9.setBackgroundResource(R.drawable.bg_matchfactor_selected);
			tv9.setTextColor(getResources().getColorStateList(R.color.red));
			break;
		}

	}

	/**
	 * Three-way group: all of indexes 5, 6 and 7 are reset before the chosen one is highlighted.
	 */
	private void setLearnScore(int num) {
		tv5.setBackgroundResource(R.drawable.bg_matchfactor_normal);
		tv6.setBackgroundResource(R.drawable.bg_matchfactor_normal);
		tv7.setBackgroundResource(R.drawable.bg_matchfactor_normal);
		tv5.setTextColor(getResources().getColorStateList(R.color.gray_a0));
		tv6.setTextColor(getResources().getColorStateList(R.color.gray_a0));
		tv7.setTextColor(getResources().getColorStateList(R.color.gray_a0));
		score = textString[num];

		switch (num) {
		case 5:
			tv5.setBackgroundResource(R.drawable.bg_matchfactor_selected);
			tv5.setTextColor(getResources().getColorStateList(R.color.red));
			break;
		case 6:
			tv6.setBackgroundResource(R.drawable.bg_matchfactor_selected);
			tv6.setTextColor(getResources().getColorStateList(R.color.red));
			break;
		case 7:
			tv7.setBackgroundResource(R.drawable.bg_matchfactor_selected);
			tv7.setTextColor(getResources().getColorStateList(R.color.red));
			break;
		}
	}

	/**
	 * Three-way group for indexes 2 to 4, stored in initiative.
	 */
	private void setLearnInitiative(int num) {
		tv2.setBackgroundResource(R.drawable.bg_matchfactor_normal);
		tv3.setBackgroundResource(R.drawable.bg_matchfactor_normal);
		tv4.setBackgroundResource(R.drawable.bg_matchfactor_normal);
		tv2.setTextColor(getResources().getColorStateList(R.color.gray_a0));
		tv3.setTextColor(getResources().getColorStateList(R.color.gray_a0));
		tv4.setTextColor(getResources().getColorStateList(R.color.gray_a0));
		initiative = textString[num];

		switch (num) {
		case 2:
			tv2.setBackgroundResource(R.drawable.bg_matchfactor_selected);
			tv2.setTextColor(getResources().getColorStateList(R.color.red));
			break;
		case 3:
			tv3.setBackgroundResource(R.drawable.bg_matchfactor_selected);
			tv3.setTextColor(getResources().getColorStateList(R.color.red));
			break;
		case 4:
			tv4.setBackgroundResource(R.drawable.bg_matchfactor_selected);
			tv4.setTextColor(getResources().getColorStateList(R.color.red));
			break;
		}
	}

	/**
	 * Two-way group for indexes 0 and 1, stored in goal.
	 */
	private void setLearnTarget(int num) {
		tv0.setBackgroundResource(R.drawable.bg_matchfactor_normal);
		tv1.setBackgroundResource(R.drawable.bg_matchfactor_normal);
		tv0.setTextColor(getResources().getColorStateList(R.color.gray_a0));
		tv1.setTextColor(getResources().getColorStateList(R.color.gray_a0));
		goal = textString[num];
		switch (num) {
		case 0:
			tv0.setBackgroundResource(R.drawable.bg_matchfactor_selected);
			tv0.setTextColor(getResources().getColorStateList(R.color.red));
			break;
		case 1:
			tv1.setBackgroundResource(R.drawable.bg_matchfactor_selected);
			tv1.setTextColor(getResources().getColorStateList(R.color.red));
			break;
		}

	}

	/**
	 * The hardware back key is consumed here with RESULT_OK; any other key falls through to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(RESULT_OK);// 返回上一页面，要带回数据
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
