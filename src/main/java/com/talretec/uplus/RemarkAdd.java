/*
 * Shows one course evaluation, built from a RemarkBean passed as JSON in the "json" intent extra,
 * and posts the user's rating, answer and impression to the comment endpoint. onCreate runs a
 * fixed order: parse the bean and derive flags, bind views, fill the header data, build the answer
 * and impression option rows, highlight the stored choices, attach click listeners, then create
 * the handler. The three *_post fields hold what will be sent; the rating listener and the option
 * clicks overwrite them, and onClick checks them before submit starts a SubmitRequestThread whose
 * result arrives in the UplusHandler. A rating strictly between 0 and 5 unfolds the impression
 * panel, while 0 or 5 folds it away.
 */
package com.talretec.uplus;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.talretec.uplus.model.RemarkBean;
import com.talretec.uplus.util.DensityUtil;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.WriteLog2Queue;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicHeaderElement;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as its own listener for the rating bar, the submit button and the fold animation, so those
 * callbacks share the activity's fields.
 */
public class RemarkAdd extends BaseActivity implements RatingBar.OnRatingBarChangeListener,View.OnClickListener,Animation.AnimationListener{
	private TextView classCountTV,nameTV;
	private ImageView img_avatar;
	private TextView tv_className,tv_classTime,tv_classAddr,tv_question;
	private RatingBar ratingBar;
	public ImageLoader imageLoader = null;
	public DisplayImageOptions options;
	private LinearLayout LL_remark_suggest;
	private Button btn_submit;
	private RemarkBean remark;
	/**
	 * Indices of the selected answer slot and impression slot; each is set when the stored choice
	 * is matched while building the rows, and again on each option click.
	 */
	private int loveId = 0, remarkDemoId = 0;
	private TextView titleTV;
	private ArrayList<TextView> loveTVList;
	private ArrayList<TextView> remarkDemoTVList;
	private UplusHandler mHandler = null;
	/**
	 * Submission goes to this base plus the course's cid, e.g. the base followed by "42" for cid
	 * "42".
	 */
	private static final String URL_REMARK_SUBMIT  = Constants.API_URL + "/comment/";

	private RelativeLayout inLove1, inLove2, inLove3,inLove4,inLove5,inLove6,inLove7,inLove8,inLove9;
	private RelativeLayout inRemarkRL1, inRemarkRL2, inRemarkRL3;
	/**
	 * Fixed impression labels; their count must match the three impression slots passed in
	 * onCreate, because initRemarkDemoTvs indexes this array by slot position.
	 */
	private String[] impressionList = { "教学管理", "服务质量", "其他方面"};
	private String question;
	/**
	 * Comma-split answer options from the bean; slot i of the answer row shows answerList[i].
	 */
	private String[] answerList;
	/**
	 * Values sent by submit; seeded from the bean in findViewData and replaced by user input.
	 */
	private String ratio_post, answer_post, impression_post;
	/**
	 * Whether an answer is chosen; onClick requires it only when hasQuestion is true.
	 */
	private boolean isAnswer = false;
	/**
	 * Whether an impression counts as chosen; onClick requires it for any rating below 5.
	 */
	private boolean isImpression = true;
	private LinearLayout ll_question;
	private View line_question;
	/**
	 * True when the bean carries a non-empty answers string, which also makes the question block
	 * visible.
	 */
	private boolean hasQuestion;
	/**
	 * animation1 unfolds the suggestion panel and animation2 folds it; only animation2 reports its
	 * end back to this activity.
	 */
	private Animation animation1, animation2;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remark_add);
		initActivityTitle("评价");
		// init must run first, because findViewData and initRemarkDemoTvs read the remark it
		// parses.
		init();
		findView();
		findViewData();
		initRemarkDemoTvs(1, new RelativeLayout[] {inLove1, inLove2, inLove3,inLove4,inLove5,inLove6,inLove7,inLove8,inLove9});
		initRemarkDemoTvs(2, new RelativeLayout[] { inRemarkRL1, inRemarkRL2,
				inRemarkRL3});
		// refreshTVs does nothing until both option lists exist, so it has to follow both
		// initRemarkDemoTvs calls.
		refreshTVs(1, remark.getAnswer());
		refreshTVs(2, remark.getImpression());
		setTextItemClickLis(1);
		setTextItemClickLis(2);
		// The handler is created last; only submit uses it, and submit can run only after a click.
		initHandler();
	}
	
	private void initHandler(){
		// succ reports success, returns RESULT_OK to the caller, logs the request path (the URL
		// without Constants.API_URL) with msg.arg2 and the current time minus msg.arg2, then
		// closes; relogin sends the user to login, and the other callbacks ignore the message.
		mHandler = new UplusHandler(this,this.dig){
			public void succ(Message msg) {
				ToastUtil.showShort(getApplicationContext(), "提交成功");
				setResult(RESULT_OK);
				new WriteLog2Queue(RemarkAdd.this,gapp.getUid(),URL_REMARK_SUBMIT.replace(Constants.API_URL, ""), msg.arg2,new Date().getTime() - msg.arg2).write();
				finish();
			}public void relogin(Message msg) {
				gotoLogin();
			}public void succ_pn(Message msg) {
				
			}
			public void succ3(Message msg) {
				
			}
			public void succ2(Message msg) {}
			public void otherBis(Message msg) {}
		};
		
	}
	
	private void init(){
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_listview_def) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.img_listview_def) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.img_listview_def) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.delayBeforeLoading(10) // int delayInMillis为你设置的下载前的延迟时间
				 .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 设置图片以如何的编码方式显示
				.bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型
				.displayer(new RoundedBitmapDisplayer(5)) // int roundPixels圆角像素
				.build(); // 构建完成
		// The "json" extra is required: a missing extras bundle, or a bean whose answer is null,
		// throws here or just below.
		Bundle extras = getIntent().getExtras();
		String json = extras.getString("json");
		remark = JSON.parseObject(json, RemarkBean.class);
		if(remark.getAnswer().equals("")){
			isAnswer = false;
		}else {
			isAnswer = true;
		}
		// An impression counts as already given only if one is stored and the stored rating is not
		// exactly 5; e.g. impression "服务质量" with ratio "5" gives false, so lowering the rating
		// later forces a new pick.
		if(!remark.getImpression().equals("")&&Float.parseFloat(remark.getRatio())!=5){
			isImpression = true;
		}else {
			isImpression = false;
		}
		// With these four arguments the width stays fixed and the height scales from 0 to full
		// (animation2 the reverse) around the top-left pivot, over 350 ms each.
		animation1 = new ScaleAnimation(1f,1f,0f,1f);
		animation2 = new ScaleAnimation(1f,1f,1f,0f);
		animation1.setDuration(350);
		animation2.setDuration(350);
		animation2.setAnimationListener(this);
	}
	private void findView(){
		nameTV = (TextView) findViewById(R.id.nameTV);
		classCountTV = (TextView) findViewById(R.id.classCountTV);
		img_avatar = (ImageView) findViewById(R.id.teacherLogoIV);
		tv_className = (TextView) findViewById(R.id.classNameTV);
		tv_classTime = (TextView) findViewById(R.id.classTimeTV);
		tv_classAddr = (TextView) findViewById(R.id.classAddrTV);
		tv_question = (TextView) findViewById(R.id.tv_question);
		ll_question = (LinearLayout) findViewById(R.id.ll_question);
		inLove1 = (RelativeLayout) findViewById(R.id.inLove1);
		inLove2 = (RelativeLayout) findViewById(R.id.inLove2);
		inLove3 = (RelativeLayout) findViewById(R.id.inLove3);
		inLove4 = (RelativeLayout) findViewById(R.id.inLove4);
		inLove5 = (RelativeLayout) findViewById(R.id.inLove5);
		inLove6 = (RelativeLayout) findViewById(R.id.inLove6);
		inLove7 = (RelativeLayout) findViewById(R.id.inLove7);
		inLove8 = (RelativeLayout) findViewById(R.id.inLove8);
		inLove9 = (RelativeLayout) findViewById(R.id.inLove9);
		inRemarkRL1 = (RelativeLayout) findViewById(R.id.in1);
		inRemarkRL2 = (RelativeLayout) findViewById(R.id.in2);
		inRemarkRL3 = (RelativeLayout) findViewById(R.id.in3);
		line_question = findViewById(R.id.line_question);
		List<RelativeLayout> textList = new ArrayList<RelativeLayout>();
		textList.add(inLove1);
		textList.add(inLove2);
		textList.add(inLove3);
		textList.add(inLove4);
		textList.add(inLove5);
		textList.add(inLove6);
		textList.add(inLove7);
		textList.add(inLove8);
		textList.add(inLove9);
		textList.add(inRemarkRL1);
		textList.add(inRemarkRL2);
		textList.add(inRemarkRL3);
		btn_submit = (Button) findViewById(R.id.submitBtn);
		btn_submit.setOnClickListener(this);
		LL_remark_suggest = (LinearLayout) findViewById(R.id.LL_remark_suggest);
		ratingBar = (RatingBar) findViewById(R.id.scoreRB0);
		ratingBar.setOnRatingBarChangeListener(this);
		// On screens whose DensityUtil density is at most DENSITY_HIGH, all twelve option slots
		// get a width of 100; layout-param widths are raw pixels, not dp.
		if(DensityUtil.getDensity(this) <= DisplayMetrics.DENSITY_HIGH){
			for(RelativeLayout text : textList){
				ViewGroup.LayoutParams p = text.getLayoutParams();  
		        p.width = 100;
		        text.setLayoutParams(p);
			}
		}
	}
	
	private void findViewData(){
		nameTV.setText(remark.getTname());
		String avatar = remark.getTavatar();
		// A null or empty avatar URL, or any exception from the loader, falls back to an empty URI
		// so that the default image configured in init is shown.
		if (avatar != null && !avatar.equals("")) {
			try {
				imageLoader.displayImage(avatar, img_avatar, options);
			} catch (Exception e) {
				imageLoader.displayImage("", img_avatar, options);
			}
		} else {
			imageLoader.displayImage("", img_avatar, options);
		}
		classCountTV.setText(remark.getCourseNum()+"节");
		tv_className.setText(remark.getUserCourse().getCourseName());
		tv_classTime.setText(remark.getUserCourse().getCourseTime());
		ratio_post = remark.getRatio();
		answer_post = remark.getAnswer();
		impression_post = remark.getImpression();
		// A null rating is set to "0" before the parses below, so the bar starts empty and onClick
		// will ask for a score.
		if(remark.getRatio()==null){
			ratingBar.setRating(0);
			remark.setRatio("0");
			ratio_post = "0";
		}
		// The suggestion panel starts open only for stored ratings strictly between 0 and 5, e.g.
		// "3.5" opens it while "0" and "5" keep it gone.
		if(Float.parseFloat(remark.getRatio())<5&&Float.parseFloat(remark.getRatio())>0){
			LL_remark_suggest.setVisibility(View.VISIBLE);
		}else {
			LL_remark_suggest.setVisibility(View.GONE);
		}
		ratingBar.setRating(Float.parseFloat(remark.getRatio()));
	}
	/**
	 * Highlights the option at position classId in the chosen row (1 = answers, otherwise
	 * impressions) and resets the rest; an id outside the row leaves every option in the normal
	 * style.
	 */
	private void refreshTVsbyId(int initType, int classId) {
		if (loveTVList != null && remarkDemoTVList != null) {
			if (initType == 1) {
				for (int i = 0; i < loveTVList.size(); i++) {
					if (i == classId) {
						loveTVList.get(i).setTextColor(
								getResources().getColor(R.color.white));
						loveTVList.get(i).setBackgroundResource(
								R.drawable.bg_tv_pressed);
					} else {
						loveTVList.get(i)
								.setTextColor(Color.parseColor("#ed514e"));
						loveTVList.get(i).setBackgroundResource(
								R.drawable.bg_tv_normal);
					}
				}
			} else {
				for (int i = 0; i < remarkDemoTVList.size(); i++) {
					if (i == classId) {
						remarkDemoTVList.get(i).setTextColor(
								getResources().getColor(R.color.white));
						remarkDemoTVList.get(i).setBackgroundResource(
								R.drawable.bg_tv_pressed);
					} else {
						remarkDemoTVList.get(i).setTextColor(
								Color.parseColor("#ed514e"));
						remarkDemoTVList.get(i).setBackgroundResource(
								R.drawable.bg_tv_normal);
					}
				}
			}
		}
	}
	/**
	 * Works like refreshTVsbyId, but finds the selected option by comparing its label with
	 * classRemark, so a stored answer or impression text marks its slot; an empty or unmatched
	 * text marks none, and duplicate labels would all be marked.
	 */
	private void refreshTVs(int initType, String classRemark) {
		if (loveTVList != null && remarkDemoTVList != null) {
			if (initType == 1) {
				// loveTVList never holds more entries than answerList, so answerList[i] stays in
				// range.
				for (int i = 0; i < loveTVList.size(); i++) {
					if (answerList[i].equals(classRemark)) {
						loveTVList.get(i).setTextColor(
								getResources().getColor(R.color.white));
						loveTVList.get(i).setBackgroundResource(
								R.drawable.bg_tv_pressed);
					} else {
						loveTVList.get(i)
								.setTextColor(Color.parseColor("#ed514e"));
						loveTVList.get(i).setBackgroundResource(
								R.drawable.bg_tv_normal);
					}
				}
			} else {
				for (int i = 0; i < remarkDemoTVList.size(); i++) {
					if (impressionList[i].equals(classRemark)) {
						remarkDemoTVList.get(i).setTextColor(
								getResources().getColor(R.color.white));
						remarkDemoTVList.get(i).setBackgroundResource(
								R.drawable.bg_tv_pressed);
					} else {
						remarkDemoTVList.get(i).setTextColor(
								Color.parseColor("#ed514e"));
						remarkDemoTVList.get(i).setBackgroundResource(
								R.drawable.bg_tv_normal);
					}
				}
			}
		}
	}
	/**
	 * Each option's index is stored as its tag and read back by the listener, so one listener body
	 * serves every slot of a row.
	 */
	private void setTextItemClickLis(int _initType) {
		if (_initType == 1) {
			for (int i = 0; i < loveTVList.size(); i++) {
				final TextView tv = loveTVList.get(i);
				tv.setTag(i);
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						loveId = Integer.valueOf(arg0.getTag().toString());
						LogUtil.i(TAG, "loveId=" + loveId);
						refreshTVsbyId(1, loveId);
						// Records the clicked label as the value to send and marks the choice as
						// made, which satisfies the matching check in onClick.
						answer_post = answerList[loveId];
						isAnswer = true;
					}
				});
			}
		} else {
			for (int i = 0; i < remarkDemoTVList.size(); i++) {
				final TextView tv = remarkDemoTVList.get(i);
				tv.setTag(i);
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						remarkDemoId = Integer.valueOf(arg0.getTag()
								.toString());
						LogUtil.i(TAG, "remarkDemoId=" + remarkDemoId);
						refreshTVsbyId(2, remarkDemoId);
						impression_post = impressionList[remarkDemoId];
						isImpression = true;
					}
				});
			}
		}
	}
	/**
	 * Creates the list for the requested row (1 = answers, otherwise impressions) and fills it
	 * from each slot's classNameTV view; the question text, question visibility, answerList and
	 * the nine answer-slot visibilities are recomputed on every call, whichever row is being
	 * built.
	 */
	private void initRemarkDemoTvs(int initType, RelativeLayout[] allClassRL) {
		if (initType == 1) {
			loveTVList = new ArrayList<TextView>();
		} else {
			remarkDemoTVList = new ArrayList<TextView>();
		}
		tv_question.setText(remark.getQuestion());
		String answer = remark.getAnswer();
		String answers = remark.getAnswers();
		if(answers!=null&&!answers.equals("")){
			line_question.setVisibility(View.VISIBLE);
			ll_question.setVisibility(View.VISIBLE);
			hasQuestion = true;
		}else {
			line_question.setVisibility(View.GONE);
			ll_question.setVisibility(View.GONE);
			hasQuestion = false;
		}
		// String.split drops trailing empty fields, so "A,B," gives two options; a null or empty
		// answers string gives one empty option.
		answerList = (answers==null?"":answers).split(",");
		inLove1.setVisibility(View.GONE);
		inLove2.setVisibility(View.GONE);
		inLove3.setVisibility(View.GONE);
		inLove4.setVisibility(View.GONE);
		inLove5.setVisibility(View.GONE);
		inLove6.setVisibility(View.GONE);
		inLove7.setVisibility(View.GONE);
		inLove8.setVisibility(View.GONE);
		inLove9.setVisibility(View.GONE);
		// Shows the first n answer slots for n options, e.g. "A,B,C" shows slots 1 to 3; the
		// switch covers lengths one to nine, and any other length leaves every slot hidden.
		switch (answerList.length) {
		case 1:
			inLove1.setVisibility(View.VISIBLE);
			break;
		case 2:
			inLove1.setVisibility(View.VISIBLE);
			inLove2.setVisibility(View.VISIBLE);
			break;
		case 3:
			inLove1.setVisibility(View.VISIBLE);
			inLove2.setVisibility(View.VISIBLE);
			inLove3.setVisibility(View.VISIBLE);
			break;
		case 4:
			inLove1.setVisibility(View.VISIBLE);
			inLove2.setVisibility(View.VISIBLE);
			inLove3.setVisibility(View.VISIBLE);
			inLove4.setVisibility(View.VISIBLE);
			break;
		case 5:
			inLove1.setVisibility(View.VISIBLE);
			inLove2.setVisibility(View.VISIBLE);
			inLove3.setVisibility(View.VISIBLE);
			inLove4.setVisibility(View.VISIBLE);
			inLove5.setVisibility(View.VISIBLE);
			break;
		case 6:
			inLove1.setVisibility(View.VISIBLE);
			inLove2.setVisibility(View.VISIBLE);
			inLove3.setVisibility(View.VISIBLE);
			inLove4.setVisibility(View.VISIBLE);
			inLove5.setVisibility(View.VISIBLE);
			inLove6.setVisibility(View.VISIBLE);
			break;
		case 7:
			inLove1.setVisibility(View.VISIBLE);
			inLove2.setVisibility(View.VISIBLE);
			inLove3.setVisibility(View.VISIBLE);
			inLove4.setVisibility(View.VISIBLE);
			inLove5.setVisibility(View.VISIBLE);
			inLove6.setVisibility(View.VISIBLE);
			inLove7.setVisibility(View.VISIBLE);
			break;
		case 8:
			inLove1.setVisibility(View.VISIBLE);
			inLove2.setVisibility(View.VISIBLE);
			inLove3.setVisibility(View.VISIBLE);
			inLove4.setVisibility(View.VISIBLE);
			inLove5.setVisibility(View.VISIBLE);
			inLove6.setVisibility(View.VISIBLE);
			inLove7.setVisibility(View.VISIBLE);
			inLove8.setVisibility(View.VISIBLE);
			break;
		case 9:
			inLove1.setVisibility(View.VISIBLE);
			inLove2.setVisibility(View.VISIBLE);
			inLove3.setVisibility(View.VISIBLE);
			inLove4.setVisibility(View.VISIBLE);
			inLove5.setVisibility(View.VISIBLE);
			inLove6.setVisibility(View.VISIBLE);
			inLove7.setVisibility(View.VISIBLE);
			inLove8.setVisibility(View.VISIBLE);
			inLove9.setVisibility(View.VISIBLE);
			break;
		}
		String impression = remark.getImpression();
		for (int i = 0; i < allClassRL.length; i++) {
			TextView tv = (TextView) allClassRL[i].findViewById(R.id.classNameTV);
			if (initType == 1) {
				// Stops after the last option so that only slots with text enter loveTVList; with
				// three options, slots 4 to 9 are never added.
				if(answerList.length == i){
					break;
				}
				tv.setText(answerList[i]);
				loveTVList.add(tv);
				// Remembers the slot whose label equals the stored answer; the stored answer must
				// be non-null.
				if (answer.equals(answerList[i])) {
					loveId = i;
				}
			} else {
				tv.setText(impressionList[i]);
				remarkDemoTVList.add(tv);
				if (impression.equals(impressionList[i])) {
					remarkDemoId = i;
				}
			}
		}
	}
	
	/**
	 * For a rating strictly between 0 and 5, opens a hidden panel with the unfold animation; for 0
	 * or 5, folds an open panel, and onAnimationEnd then hides it.
	 */
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		//非满分，自动提问
		if(rating!=5&&rating!=0){
			if(LL_remark_suggest.getVisibility() == View.GONE){
				LL_remark_suggest.setVisibility(View.VISIBLE);
				LL_remark_suggest.startAnimation(animation1);
			}
		}else {
			if(LL_remark_suggest.getVisibility() == View.VISIBLE){
				LL_remark_suggest.startAnimation(animation2);
			}
		}
		// Ratings below 1 are raised to 1 on the bar and in the value sent, so a value stored by
		// this callback is at least "1.0".
		if(rating<1){
			ratingBar.setRating(1);
			rating = 1;
		}
		// Float concatenation gives strings such as "4.5" or "5.0", which onClick parses back.
		ratio_post = rating + "";
	}


	/**
	 * Runs the checks in order; the first one that fails shows a toast and stops.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submitBtn:
			// An answer is required only when the question block is shown.
			if(isAnswer==false&&hasQuestion){
				ToastUtil.showShort(this, "请填写家长印象");
				break;
			}
			if(Float.parseFloat(ratio_post)==0){
				ToastUtil.showShort(this, "请评分");
				break;
			}
			
			// Any rating below 5 needs an impression, either chosen or carried over from init;
			// e.g. "3.0" with isImpression false is rejected.
			if(Float.parseFloat(ratio_post)<5&&isImpression ==false){
				ToastUtil.showShort(this, "请选择哪一项不满意");
				break;
			}
			// A full 5 never sends an impression: any earlier choice is cleared to an empty
			// string.
			if(Float.parseFloat(ratio_post)==5){
				impression_post = "";
			}
			submit();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends rid from the application object, plus qid, answer, impression and ratio, as name-value
	 * pairs to URL_REMARK_SUBMIT plus the course cid on a new SubmitRequestThread; the outcome
	 * arrives through mHandler.
	 */
	private void submit(){
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("rid", gapp.getRid()));
		params.add(new BasicNameValuePair("qid", remark.getQid()));
		params.add(new BasicNameValuePair("answer", answer_post));
		params.add(new BasicNameValuePair("impression", impression_post));
		params.add(new BasicNameValuePair("ratio", ratio_post));
		List<BasicHeaderElement> header = new ArrayList<BasicHeaderElement>();
		if(gapp.getHeaderMap()!=null){
			Map<String,String> map = gapp.getHeaderMap();
			for(Map.Entry<String, String> entry : map.entrySet()){
				header.add(new BasicHeaderElement(entry.getKey(), entry.getValue()));
			}
		}
		String url = URL_REMARK_SUBMIT + remark.getCid();
		SubmitRequestThread mThread = new SubmitRequestThread(this, 1, url, TAG, mHandler, params,1);
		mThread.start();
	}

	/**
	 * Only animation2 has this activity as its listener, so the panel is hidden once folding
	 * finishes; without this step the panel would return to full height when the animation ends.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		LL_remark_suggest.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		
	}

	@Override
	public void onAnimationStart(Animation animation) {
		
	}
}
