/*
 * Drives the app's four-tab home screen: a home tab with a rotating banner and subject entries, a
 * weekly course timetable, a paged list of remarks, and a personal center with order and message
 * badges. onCreate binds all tab views, builds the shared UplusHandler, and starts the image
 * loader and the logging service. onResume then decides which network loads to fire, based on the
 * stored user, the chosen city, the grade and tabId. Every request runs off the main thread,
 * through SubmitRequestThread or a plain Thread, and reports back through mHandler, whose
 * callbacks parse the JSON with fastjson and redraw the matching tab. Fields such as grade,
 * homeCity, mondayOfCurTimeTab, pageIndex and refreshRemarkList carry state between resumes,
 * callbacks and paging events.
 */
package com.talretec.uplus;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.talrinor.cyclebanner.adapter.CycleBannerItemListener;
import com.talrinor.cyclebanner.view.BaseViewPager;
import com.talrinor.cyclebanner.view.CycleViewPager;
import com.talretec.uplus.Constants.LoadingAnimationStyle;
import com.talretec.uplus.adapter.ArtSubjectAdapter;
import com.talretec.uplus.adapter.IndexViewPageAdp;
import com.talretec.uplus.adapter.RemarkAdp;
import com.talretec.uplus.adapter.SubjectViewPagerAdp;
import com.talretec.uplus.adapter.VerticalViewPagerClassTableAdp;
import com.talretec.uplus.listener.IndexViewPageChangeListener;
import com.talretec.uplus.listener.ViewPagerTitleTextClickListener;
import com.talretec.uplus.model.AdbanBean;
import com.talretec.uplus.model.City;
import com.talretec.uplus.model.CourseTableBean;
import com.talretec.uplus.model.CourseTablePageBean;
import com.talretec.uplus.model.CourseTableRowBean;
import com.talretec.uplus.model.RemarkBean;
import com.talretec.uplus.model.RemindNumBean;
import com.talretec.uplus.model.Subject;
import com.talretec.uplus.model.UserBean;
import com.talretec.uplus.service.WriteLogService;
import com.talretec.uplus.sqlite.DaoSQL;
import com.talretec.uplus.util.ClassTableUtil;
import com.talretec.uplus.util.CommTools;
import com.talretec.uplus.util.DateUtil;
import com.talretec.uplus.util.DensityUtil;
import com.talretec.uplus.util.HttpUtil;
import com.talretec.uplus.util.JPushUtil;
import com.talretec.uplus.util.ListViewUtil;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.MobileState;
import com.talretec.uplus.util.SubmitRequestThread;
import com.talretec.uplus.util.ToastUtil;
import com.talretec.uplus.util.UpdateManager;
import com.talretec.uplus.util.ViewUtil;
import com.talretec.uplus.util.WriteLog2Queue;
import com.talretec.uplus.view.DialogCallUs;
import com.talretec.uplus.view.ImageViewFactory;
import com.talretec.uplus.view.PullDownView;
import com.talretec.uplus.view.ViewLoadingTools;
import com.talretec.verticalviewpager.VerticalViewPager;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.message.BasicHeaderElement;

@SuppressLint("NewApi")
public class MainActivity extends BaseActivity implements OnClickListener, ViewLoadingTools.OnReloadDataListener, PullDownView.OnPullDownListener{
	public static String TAG = "MainActivity";
	/**
	 * Created in initHandler during onCreate. Every request thread and onResume post to it, so it
	 * must exist before the first onResume runs.
	 */
	private UplusHandler mHandler = null;

	/** viewpager相关 **/
	private List<View> vvpTabList;
	/**
	 * Vertical pager that holds the five week pages of the timetable; after each load,
	 * drawCourseTable moves it back to the middle page.
	 */
	private VerticalViewPager classTableVVP;
	private ArrayList<View> views;
	private View tab0;
	private View tab1;
	private View tab2;
	private View tab3;
	private ViewLoadingTools viewLoadingTools;
	private LinearLayout courseTableLL;
	private RelativeLayout loginRL_tab1, loginRL_tab2, loginRL_tab3, loadingRL;
	private ImageView loadingIV_tab1, unreadMsgIV0, unreadMsgIV1;
	private BaseViewPager indexVP;
	private LinearLayout navLL0, navLL1;
	private RelativeLayout  navLL2, navLL3;
	private LinearLayout userBaseInfoRL;
	private RelativeLayout classDetailRL;
	/**
	 * Index of the bottom tab to show. processExtraData sets it from the launching intent, onPause
	 * saves it from the pager, and onResume applies it.
	 */
	private int tabId = 0;
	/**
	 * Logged-in user id read from gapp on every resume; 0 means nobody is logged in and switches
	 * tabs 1 to 3 to their login prompts.
	 */
	private int uid = 0;
	/** 广告 **/
	private List<AdbanBean> adList = null;
	private CycleViewPager banner = null;

	/** 切换城市-学段 **/
	private TextView chgeGradeTV = null;
	/**
	 * Grade currently shown on the home tab; onResume compares it with the user's or city's grade
	 * to decide whether the home data must be reloaded.
	 */
	private String grade = null;
	/** 首页上次加载的城市 **/
	private String homeCity = null;
	/**
	 * Culture subjects parsed from the "culture" array, each tagged bigType 1; null when the key
	 * is absent or the array is empty.
	 */
	private List<Subject> cultureSubjList = null;

	/** 兴趣特长-环境 **/
	private List<Subject> artSubjList = null;
	/**
	 * Five fixed subject slots used when there are five or fewer culture subjects; the array
	 * length caps how many subjects that layout can hold.
	 */
	private RelativeLayout[] primaryMidSubjectArray = null;
	private TextView nickTV;
	/*****用户登录-个人信息******/
	private RelativeLayout RL_user_detail, RL_user_suggest, RL_user_call, RL_user_version,myWalletRL;

	/**
	 * City picked by the user, read from gapp on each resume; when it is null, onResume falls back
	 * to a fixed default city name and grade.
	 */
	private City chooseCity = null;
	private RelativeLayout myOrderAllRL;
	private RelativeLayout orderRL1;
	private RelativeLayout orderRL2;
	private RelativeLayout orderRL3;
	private TextView unpayCountTV;
	private TextView ingCountTV;
	private ImageView goBackTodayIV;
	private TextView goBackTodayTV;
	//兴趣特长
	ArtSubjectAdapter artAdp = null;
	ListView artListView;
	View artSpaceLine;
	//文化主学段
	private SubjectViewPagerAdp cultureAdp = null;
	ViewPager cultureViewPager = null;
	private ScrollView scrollView = null;
	private LinearLayout culturePointLL;
	private LinearLayout primaryMidSubjectLL;
	public DisplayImageOptions options;
	public ImageLoader imageLoader = null;

	/*********课表变量************/
	private Animation animLoading = null;
	/**
	 * Set only by the timetable page listener just before it pages, and cleared in succ3, so edge
	 * swipes made while that load is in flight are ignored.
	 */
	private boolean isLoadingCourse = false;
	/**
	 * Monday sent as the first week of the timetable request. Paging moves it by 14 days, and the
	 * go-back-today controls reset it to this week's Monday.
	 */
	private Date mondayOfCurTimeTab = DateUtil.getMondayFromDate1(new Date());
	/**
	 * Number of weeks requested per timetable load and number of vertical pages inflated; the edge
	 * pages 0 and 4 trigger paging.
	 */
	private static final int CLASS_TABLE_LOAD_WEEK_COUNT = 5;
	private TextView myCenterCountTV;
	/**
	 * Static flag, true between onResume and onPause, so other code can tell whether this screen
	 * is in front.
	 */
	public static boolean isForeground = false;

	/**
	 * Created on the first timetable draw and only notified afterwards, so null here also tells
	 * onResume that the timetable has never been drawn.
	 */
	private VerticalViewPagerClassTableAdp classTableAdp = null;
	/**
	 * Page list handed to classTableAdp; drawCourseTable clears and refills this same list instead
	 * of assigning a new one.
	 */
	private List<CourseTablePageBean> classPageList = new ArrayList<CourseTablePageBean>();
	/**
	 * Page shown after each draw. As the middle of five pages, it lets the user swipe one page
	 * either way before reaching an edge page that reloads.
	 */
	private static final int COURSE_TABLE_MIDDLE_POSITION = 2;


	// 评价条数
	private TextView remarkCountTV;

	// 评价
	private PullDownView remarkPDV;
	private ListView remarkLV;
	private RemarkAdp remarkAdp;
	private List<RemarkBean> remarkList;

	/**
	 * Page size sent with the remark query. A first page with fewer rows than this has no next
	 * page, so setRemarkPDV removes the footer.
	 */
	private static final int PAGESIZE = 10;
	/**
	 * One-based remark page number; onRefresh resets it to 1, and onMore increments it before
	 * querying.
	 */
	private int pageIndex = 1;
	/**
	 * True until the first remark query, which alone clears the old list and shows the full
	 * loading view.
	 */
	private boolean firstLoading = true;
	/**
	 * Cleared when RemarkAdd returns cancelled, so the next onResume skips one remark reload; that
	 * resume then sets it back to true.
	 */
	private boolean refreshRemarkList = true;

	/**
	 * What-code under which the unread-count result is posted; getUnreadMsgCounts maps server
	 * status 0 to it, and otherBis handles only this value.
	 */
	private static final int MSG_WHAT_GET_NEW_MSG_SUCC = 3001;
	/**
	 * Request code for opening RemarkAdd from a remark row; onActivityResult checks it.
	 */
	private static final int REQUEST_CODE_REMARK = 1001;
	private DialogCallUs callUsDig = null;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private MessageReceiver mMessageReceiver;
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_MESSAGE = "message";

	public static final String KEY_TITLE = "title";
	//极光推送自定义广播接受类
	public class MessageReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Handles only intents whose action is MESSAGE_RECEIVED_ACTION. The text starts with a
			// "message : ..." line, and an "extras : ..." line is added only when the extras
			// string is not empty.
			if(MESSAGE_RECEIVED_ACTION.equals(intent.getAction())){
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append(KEY_MESSAGE+" : "+messge+"\n");
				if(!JPushUtil.isEmpty(extras)){
					showMsg.append(KEY_EXTRAS+" : "+extras+"\n");
				}
			}
		}
	}

	//注册广播接受器
	public void registerMessageReceiver(){
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// A priority of 1000 places this receiver ahead of lower-priority receivers for the same
		// action when the broadcast is sent as ordered.
		filter.setPriority(1000);
		filter.addAction( MESSAGE_RECEIVED_ACTION );
		registerReceiver( mMessageReceiver, filter );
	}

	/**
	 * Custom action the receiver filters on; a sender must use exactly this string for the
	 * broadcast to arrive here.
	 */
	public static final String MESSAGE_RECEIVED_ACTION="com.talretec.uplus.MESSAGE_RECEIVED_ACTION";

	/**
	 * Endpoint queried by getUnreadMsgCounts, with the stored "last" time as its only parameter.
	 */
	private static final String URL_GET_UNREAD_MSG=Constants.API_URL+ "/notice/unread";

	private void startOrStopService(int actionType) {
		Intent intent=new Intent();
		intent.setClass(this,WriteLogService.class);
		// An actionType of 1 starts WriteLogService, and any other value stops it; onCreate passes
		// 1 and onDestroy passes 0.
		if (actionType==1)
			startService(intent);
		else
			stopService(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_view_pager);
		// findCommView must run first, because it inflates tab0 to tab3, which the initView_tab
		// methods search for their child views.
		findCommView();
		initView_tab0();
		initView_tab1();
		initView_tab2();
		initView_tab3();
		initHandler();
		registerMessageReceiver();
		// Runs before the first onResume, so a tab chosen by the launching intent is already in
		// tabId when onResume selects the page.
		processExtraData();
		// Opened here and closed in onDestroy; onResume, otherBis and seeMsg read and write the
		// per-user last time and message counts through it.
		dao = new DaoSQL(this, "config.db", 2);
		// Without a connection, only the automatic update check is skipped and the user is sent to
		// wireless settings. ActivityNotFoundException is caught in case the device has no such
		// screen.
		if (MobileState.checkNetworking(MainActivity.this)) { //判断是否有网状态
			checkNewApp(false);
		} else {
			ToastUtil.showShort(MainActivity.this, "亲，请打开您的网络连接");
			try{
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}catch(ActivityNotFoundException e){
				e.printStackTrace();
			}
		}
		initImageLoader();
		startOrStopService(1);
		LogUtil.i(TAG,"status bar height:"+DensityUtil.getStatusBarHeight(this));
	}

	/**
	 * Builds the display options used for subject icons and reconfigures the shared ImageLoader
	 * singleton. A loader that is already initialised is destroyed first so that init applies the
	 * new configuration.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_index_subject_0) // 加载中显示的图片
				.showImageForEmptyUri(R.drawable.ic_index_subject_0) // 为空时的显示图片
				.showImageOnFail(R.drawable.ic_index_subject_0) // 加载失败时的显示图片
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.delayBeforeLoading(10)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
		//文件缓存的路径
		File cacheDir = StorageUtils.getCacheDirectory(this);
		LogUtil.i("Img Loader","文件缓存的路径："+cacheDir.getAbsolutePath());
		if(imageLoader.isInited()) imageLoader.destroy(); //如果图片加载器已经初始化变销毁旧的
		// Cached images are capped at the screen size. The memory cache is an LRU of 20*1024*1024
		// = 20,971,520 bytes, the disc cache is unbounded in the app cache directory, and two
		// loader threads work in FIFO order.
		ImageLoaderConfiguration conf = new ImageLoaderConfiguration.Builder(this)
		.memoryCacheExtraOptions(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels) // 即保存的每个缓存文件的最大长宽
				.discCacheExtraOptions(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, CompressFormat.PNG, 100, null) 
				.threadPoolSize(2) //线程池内加载的数量
				.threadPriority(6) //下载图片的线程优先级
				.tasksProcessingOrder(QueueProcessingType.FIFO)
				.denyCacheImageMultipleSizesInMemory() //当同一个Uri获取不同大小的图片，缓存到内存时，只缓存一个。默认会缓存多个不同的大小的相同图片
				.memoryCache(new LruMemoryCache(20*1024*1024)) //可以通过自己的内存缓存实现
				.discCache(new UnlimitedDiscCache(cacheDir))
				.imageDownloader(new BaseImageDownloader(this)) 
				.imageDecoder(new BaseImageDecoder(false))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple()) 
				.build();
		imageLoader.init(conf);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		LogUtil.i(TAG, "onNewIntent is called");
		// setIntent makes getIntent in processExtraData return this new intent rather than the
		// original launch intent; the tab it picks is then applied in the following onResume.
		setIntent(intent);
		processExtraData();
	}

	/**
	 * 接受由其他界面的页面跳转事件
	 */
	private void processExtraData(){
		Intent intent = getIntent();

		// Only intents carrying a "from" string are routed; otherwise tabId keeps its previous
		// value.
		if(intent!=null && intent.getExtras()!=null &&intent.getExtras().getString("from")!=null){
			int ocdid=0,reorder=0,payStatus=0,lessonStatus=0;
			String from = intent.getExtras().getString("from");
			// Int extras that are absent read as 0; if reading throws, the catch resets the order
			// ids to 0.
			try{
				ocdid = intent.getExtras().getInt("ocdid");
				reorder = intent.getExtras().getInt("reorder");
				payStatus = intent.getExtras().getInt("payStatus");
				lessonStatus = intent.getExtras().getInt("lessonStatus");
			} catch (Exception e) {
				ocdid = 0;
				reorder = 0;
				payStatus = 0;
			}
			if(from==null){
				from="";
			}
			// Routes by sender. PayFinishActivity and MyReceiver4 select the timetable tab (1),
			// MyReceiver5 the remark tab (2), and MyReceiver2 the personal tab (3). MyReceiver1
			// and MyReceiver6 open another screen on top and leave tab 0 underneath, and any other
			// sender goes to tab 0.
			if (from.equals("PayFinishActivity")) {
				tabId = 1;
			} else if(from.equals("MyReceiver1")){
				Intent it = new Intent(MainActivity.this, WebViewActivity.class);
				it.putExtra("url", "http://www.baidu.com");
				startActivity(it);
				tabId =0;
			}else if(from.equals("MyReceiver2")){
				tabId=3;
			}else if(from.equals("MyReceiver4")){
				tabId = 1;
			}else if(from.equals("MyReceiver5")){
				tabId = 2;
			}else if(from.equals("MyReceiver6")){ //跳转到订单详情
				// Forwards the order id, together with its reorder, pay and lesson status values,
				// to the order detail screen.
				Intent it = new Intent(MainActivity.this, OrderDetailActivity.class);
				it.putExtra("ocdid", ocdid);
				it.putExtra("reorder", reorder);
				it.putExtra("payStatus", payStatus);
				it.putExtra("lessonStatus", lessonStatus);
				startActivity(it);

				tabId =0;
			}else{
				tabId = 0;
			}
		}
	}

	private DaoSQL dao = null;

	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.i(TAG, "MainActivity onResume");
		isForeground = true;
		// The check repeats on every resume, so coming back from settings without connecting
		// prompts the user again.
		if(!MobileState.checkNetworking(this)){
			ToastUtil.showShort(MainActivity.this, "亲，请打开您的网络连接");
			try{
				startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}catch(ActivityNotFoundException e){
				e.printStackTrace();
			}
		}
		chooseCity = gapp.getChooseCity();
		String city = chooseCity == null ? "桐乡" : chooseCity.getTitle();

		// Home data reloads when the grade changed or the city differs from homeCity. The grade
		// comes from the logged-in user, otherwise from the chosen city, otherwise from a fixed
		// default. On the first resume homeCity is null, so city.equals(null) is false and the
		// load always runs.
		if(CommTools.isGradeChange(grade, gapp.getUser_2() == null ? chooseCity==null?"初一":chooseCity.getGrade() : gapp.getUser_2().getUserGrade()) || !city.equals(homeCity)){
			LogUtil.i(TAG, "年级或城市改变啦啦");
			grade = gapp.getUser_2()==null? chooseCity==null?"初一":chooseCity.getGrade() : gapp.getUser_2().getUserGrade();
			homeCity = city;

			// Requests banner and subject data for this city and grade; the response is handled in
			// succ.
			getAdbanSubjectThread(city, grade);

		}
		chgeGradeTV.setText(grade);
		uid = gapp.getUid();
		initLoginViewById(uid);
		if (uid > 0) {
			// Loads the timetable only when it was never drawn or when the timetable tab is about
			// to be shown, so resuming on other tabs does not re-request it.
			if(classTableAdp==null || tabId==1){
				getCourseTable(mondayOfCurTimeTab);
			}

			//获取最后时间
			long last = dao.getLastTimeByUid(uid);
			LogUtil.i(TAG, "last time="+last);
			getUnreadMsgCounts(last);
			//用户登录返回更新列表
			if(refreshRemarkList){
				onRefresh();
			}else{
				refreshRemarkList=true;
			}
		} else {
			// When logged out, a locally built all-zero count response goes through the same
			// otherBis path and hides the order, remark and center badges; its uid 0 and last 0
			// are also written through dao.updateLastTime.
			Message msg = new Message();
			msg.obj = "{\"status\":0,\"reason\":\"\",\"cnt\":{\"commentCnt\":0,\"courseCnt\":0,\"last\":0,\"noticeCnt\":0,\"orderCloseCnt\":0,\"orderInclassCnt\":0,\"orderWaitingCnt\":0,\"uid\":0}}";
			msg.what=MSG_WHAT_GET_NEW_MSG_SUCC;
			mHandler.sendMessage(msg);
		}
		// Applied after both branches, so the tab chosen by processExtraData or saved in onPause
		// is shown.
		indexVP.setCurrentItem(tabId);
		UserBean user = gapp.getUser_2();
		if(user!=null){
			String nickname = user.getRealName();
			if (nickname == null || nickname.equals("")) {
				nickname = user.getLoginName();
			}
			nickTV.setText(nickname);
		}
	}

	@Override
	protected void onPause() {
		isForeground=false;
		super.onPause();
		// Saves the visible tab so that the next onResume returns to it instead of the stale
		// tabId.
		tabId = indexVP.getCurrentItem();
	}

	@Override
	protected void onDestroy() {
		// Undoes onCreate's setup: the receiver registration, the database and the logging
		// service.
		unregisterReceiver(mMessageReceiver);
		dao.closeDataBase();
		startOrStopService(0);
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	private void initLoginViewById(int uid) {
		if (uid == 0) {
			loginRL_tab1.setVisibility(View.VISIBLE);
			loadingIV_tab1.setVisibility(View.GONE);
			courseTableLL.setVisibility(View.GONE);
			loginRL_tab2.setVisibility(View.VISIBLE);
			remarkPDV.setVisibility(View.GONE);
			loadingRL.setVisibility(View.GONE);
			loginRL_tab3.setVisibility(View.VISIBLE);
			userBaseInfoRL.setVisibility(View.GONE);

		} else {
			loginRL_tab1.setVisibility(View.GONE);
			courseTableLL.setVisibility(View.VISIBLE);
			loginRL_tab2.setVisibility(View.GONE);
			remarkPDV.setVisibility(View.VISIBLE);
			loginRL_tab3.setVisibility(View.GONE);
			userBaseInfoRL.setVisibility(View.VISIBLE);
			UserBean user = gapp.getUser_2();
			if(user!=null){
				String nickname = user.getRealName();
				if (nickname == null || nickname.equals("")) {
					nickname = user.getLoginName();
				}
				nickTV.setText(nickname);
			}
		}
	}

	private void initHandler() {
		mHandler = new UplusHandler(null, this) {

			@Override
			public void succ(Message msg) {
				if(msg.obj==null){
					return;
				}else try {
					JSONObject jo = JSONObject.parseObject(msg.obj.toString());
					try {
						if(jo.containsKey("lunbos")){
							adList = JSON.parseArray(jo.getJSONArray("lunbos").toString(),AdbanBean.class);
							initBanner();
						}
					} catch (Exception e) {
						// On a banner parse error, initBanner runs with adList as it was before,
						// which hides the banner if that list is null or empty.
						initBanner(); //banner数据错误都加载掉广告
					}
					try{
						if(jo.containsKey("culture")){
							cultureSubjList = JSON.parseArray(jo.getJSONArray("culture").toJSONString(),Subject.class);
							// An empty array is turned into null so that initCultureSubjects takes
							// its empty branch.
							if(cultureSubjList!=null && cultureSubjList.size()>0){
								for(Subject subject:cultureSubjList){
									subject.setBigType(1);
								}
							}else{
								cultureSubjList = null;
							}
						}else{
							cultureSubjList = null;
						}
						initCultureSubjects();
					}catch (Exception e) {
						e.printStackTrace();
						cultureSubjList = null;
						initCultureSubjects();
					}try{
						if(jo.containsKey("interest")){
							// Interest items are built field by field, and each is tagged bigType
							// 2. "sub" is kept as the raw JSON array text that MiniClassList later
							// receives as childSubjects.
							JSONArray artArray = jo.getJSONArray("interest");
							if(artArray!=null && artArray.size()>0){
								artSubjList = new ArrayList<Subject>();
								for(int i=0;i<artArray.size();i++ ){
									JSONObject json = artArray.getJSONObject(i);
									String sub = "";
									if(json.containsKey("sub")){
										sub = json.getJSONArray("sub").toJSONString();
									}
									Subject subject = new Subject();
									subject.setSub(sub);
									if(json.containsKey("icon")){
										subject.setIcon(json.getString("icon"));
									}
									if(json.containsKey("sname")){
										subject.setSname(json.getString("sname"));
									}
									if(json.containsKey("grade")){
										subject.setGrade(json.getString("grade"));
									}
									subject.setBigType(2);
									artSubjList.add(subject);
								}
							}else{
								artSubjList = null;
							}
						}else{
							artSubjList = null;
						}
						initArtSubjects();
					}catch (Exception e) {
						e.printStackTrace();
						artSubjList = null;
						initArtSubjects();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void succ2(Message msg) {
				remarkList = new ArrayList<RemarkBean>();
				String json = "";
				if (msg.obj == null)
					json = "";
				else
					json = msg.obj.toString();
				try {
					JSONObject jo = JSONObject.parseObject(json);
					if (jo.containsKey("comments")) {
						remarkList = JSON.parseArray(
								jo.getJSONArray("comments").toString(),
								RemarkBean.class);
						remarkList = CommTools.sortList(remarkList);
						setRemarkPDV();
					}
				} catch (Exception e) {
					remarkList = null;
					setRemarkPDV();
				}
			}

			@Override
			public void succ3(Message msg) {
				// The loading flag and spinner are reset before parsing, so they stop even when
				// the body is unusable. A body without "courseTable", or one that fails to parse,
				// is still drawn, with a null list.
				isLoadingCourse=false;
				loadingIV_tab1.clearAnimation();
				loadingIV_tab1.setVisibility(View.GONE);
				List<CourseTableBean> elementlist = null;
				if(msg.obj==null||msg.obj.toString()==null||!msg.obj.toString().contains("courseTable")){

				}else try {
					elementlist = JSON.parseArray(JSONObject.parseObject(msg.obj.toString()).getJSONArray("courseTable").toJSONString(), CourseTableBean.class);
				} catch (Exception e) {
					e.printStackTrace();
				} 
				drawCourseTable(elementlist);
				// The log entry records the request path without the API base, msg.arg2, and the
				// current time in milliseconds minus msg.arg2.
				new WriteLog2Queue(MainActivity.this, gapp.getUid(), URL_GET_MY_COURSE_TAB.replace(Constants.API_URL, ""), msg.arg2, new Date().getTime()-msg.arg2).write();
			}

			@Override
			public void succ_pn(Message msg) {
				String json = "";
				if (msg.obj == null)
					json = "";
				else
					json = msg.obj.toString();
				List<RemarkBean> moreList = null;
				try {
					JSONObject jo = JSONObject.parseObject(json);
					if (jo.containsKey("comments")) {
						moreList = JSON.parseArray(
								jo.getJSONArray("comments").toString(),
								RemarkBean.class);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					if (moreList != null && moreList.size() > 0) { // 有数据返回
						moreList = CommTools.sortList(moreList);
						remarkAdp.addItems(moreList);
						LogUtil.i("Main_remark",
								"list size="
										+ (remarkList == null ? 0 : remarkList
												.size()));
						remarkAdp.notifyDataSetChanged();
						remarkPDV.notifyGetMoreSucc();
					} else { // 返回为空
						remarkPDV.notifyGetLastPageSucc();
					}
				} catch (Exception e) {
					remarkPDV.notifyGetLastPageSucc(); // 返回为空
				}
			}

			@Override
			public void otherBis(Message msg) {
				if(msg.what==MSG_WHAT_GET_NEW_MSG_SUCC){

					if(msg.obj!=null){
						try {
							JSONObject jo = JSONObject.parseObject(msg.obj.toString());
							if(jo.containsKey("cnt") && jo.getJSONObject("cnt")!=null){
								RemindNumBean rnb = JSONObject.parseObject(jo.getJSONObject("cnt").toString(), RemindNumBean.class);
								if(rnb!=null){
									// Stores the server's uid and last time, which the next resume
									// sends back as the "last" parameter.
									dao.updateLastTime(rnb.getUid(), rnb.getLast());
									LogUtil.i(TAG, "get msg time insert into sqlite succ");
									//订单-未付款消息提醒
									if(rnb.getOrderWaitingCnt()>0){
										unpayCountTV.setText(rnb.getOrderWaitingCnt()+"");
										unpayCountTV.setVisibility(View.VISIBLE);
									}else{
										unpayCountTV.setVisibility(View.GONE);
									}
									if(rnb.getOrderInclassCnt()>0){
										ingCountTV.setText(rnb.getOrderInclassCnt()+"");
										ingCountTV.setVisibility(View.VISIBLE);
									}else{
										ingCountTV.setVisibility(View.GONE);
									}

									if(rnb.getOrderWaitingCnt()+ rnb.getOrderInclassCnt()>0){
										myCenterCountTV.setVisibility(View.VISIBLE);
										myCenterCountTV.setText((rnb.getOrderWaitingCnt()+ rnb.getOrderInclassCnt())+"");
									}else{
										myCenterCountTV.setVisibility(View.GONE);
									}
									//消息
									if(rnb.getNoticeCnt()>0){
										dao.updateSysNewMsg(rnb.getUid(), rnb.getNoticeCnt());
										unreadMsgIV0.setVisibility(View.VISIBLE);
										unreadMsgIV1.setVisibility(View.VISIBLE);
									}else{
										boolean haveUnreadMsg = dao.haveUnreadMsg(rnb.getUid());
										LogUtil.i(TAG, "未读消息，本地读取完毕haveUnreadMsg="+haveUnreadMsg);
										unreadMsgIV0.setVisibility(haveUnreadMsg?View.VISIBLE:View.GONE);
										unreadMsgIV1.setVisibility(haveUnreadMsg?View.VISIBLE:View.GONE);
									}
									//评价数量
									if(rnb.getCommentCnt()>0){
										remarkCountTV.setText(""+rnb.getCommentCnt());
										remarkCountTV.setVisibility(View.VISIBLE);
									}else{
										remarkCountTV.setVisibility(View.GONE);
									}

								}
							}
						}catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			}

			@Override
			public void relogin(Message msg) {
				gotoLogin();
			}
		};
	}

	/**
	 * Builds rows for five weeks starting at mondayOfCurTimeTab, groups the fetched courses into
	 * those rows by date, then splits the rows into pages. The page list is refilled in place, and
	 * the existing adapter is only notified.
	 */
	private void drawCourseTable(List<CourseTableBean> elementlist){
		List<CourseTableRowBean> classTableList=ClassTableUtil.initClassRowList(mondayOfCurTimeTab, CLASS_TABLE_LOAD_WEEK_COUNT);
		ClassTableUtil.groupCourseTableBeanByDate(classTableList, elementlist);//将课程按天分组
		if(classPageList.size()>0){
			classPageList.clear();
		}
		classPageList.addAll(ClassTableUtil.groupCourseRowsBeanToPages(classTableList, CLASS_TABLE_LOAD_WEEK_COUNT));//按照页卡划分
		if(classTableAdp==null){
			classTableAdp = new VerticalViewPagerClassTableAdp(vvpTabList, classPageList, classDetailRL, classTableVVP, this);
			classTableVVP.setAdapter(classTableAdp);
		}else{
			classTableAdp.notifyDataSetChanged();
		}
		// Each redraw returns to the middle page, so a freshly loaded window again has one page of
		// slack before each edge.
		classTableVVP.setCurrentItem(COURSE_TABLE_MIDDLE_POSITION, true);
		//滚动监听
		classTableVVP.setOnPageChangeListener(new VerticalViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int newTabId) {
				// Reaching page 0 moves the window back 14 days, and page 4 moves it forward 14
				// days, then the table is re-requested. For example, a window starting on one
				// Monday is re-requested starting two Mondays earlier, and succ3 redraws it and
				// returns to page 2.
				if(newTabId==0 && !isLoadingCourse){
					//顶部翻页
					isLoadingCourse=true;
					mondayOfCurTimeTab = DateUtil.dateAdd(mondayOfCurTimeTab, -14);
					getCourseTable(mondayOfCurTimeTab);
					LogUtil.i(TAG, "顶部部翻页成功");
				}else if(newTabId==4 && !isLoadingCourse){
					//底部翻页
					isLoadingCourse=true;
					mondayOfCurTimeTab = DateUtil.dateAdd(mondayOfCurTimeTab, 14);
					getCourseTable(mondayOfCurTimeTab);
					LogUtil.i(TAG, "底部部翻页成功");
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}


	/**
	 * With data, it builds a new adapter, shows the header and footer, and enables automatic
	 * fetching of more rows. With no data, it shows the no-record view and hides the footer. The
	 * footer rule after the if/else: 7 rows, which is fewer than PAGESIZE, removes the footer; 10
	 * rows keep it. A null adapter throws in getCount, and the catch removes the footer.
	 */
	private void setRemarkPDV() {
		if (remarkList != null && remarkList.size() > 0) {
			viewLoadingTools.showLoadingDig(
					LoadingAnimationStyle.LOAD_TYPE_SUCC_FINISH, null); // 返回数据，隐藏;
			remarkAdp = new RemarkAdp(this, remarkList);
			remarkLV.setAdapter(remarkAdp);
			remarkPDV.setOnPullDownListener(this);
			remarkPDV.setShowHeader();
			remarkPDV.setShowFooter();
			remarkPDV.enableAutoFetchMore(true, 1);
			remarkPDV.notifyHeaderRefreshFinish();
			remarkPDV.notifyGetMoreSucc();
			if (remarkLV.getAdapter().getCount() < PAGESIZE) {
				remarkPDV.removeFooter();
			} else {
				remarkPDV.setShowFooter();
			}
			remarkLV.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// The data index is position minus one, because row positions start one past
					// the data. Remarks with status "2" do not open the editor; others are
					// serialized to JSON and opened with REQUEST_CODE_REMARK.
					if (!remarkList.get(position - 1).getStatus().equals("2")) {
						String json_remark = JSON
								.toJSONString(remarkList.get(position - 1));
						Intent intent = new Intent();
						intent.setClass(MainActivity.this, RemarkAdd.class);
						intent.putExtra("json", json_remark);
						startActivityForResult(intent, REQUEST_CODE_REMARK);
					}
				}
			});
		} else {
			remarkLV.setAdapter(null);
			viewLoadingTools.showLoadingDig(
					LoadingAnimationStyle.LOAD_TYPE_NO_REC, "亲，暂无评价哦");
			remarkPDV.setOnPullDownListener(this);
			remarkPDV.setShowHeader();
			remarkPDV.setHideFooter();
			remarkPDV.notifyHeaderRefreshFinish();
		}
		try {
			if (remarkLV.getAdapter().getCount() < PAGESIZE) {
				remarkPDV.removeFooter();
			} else {
				remarkPDV.setShowFooter();
			}
		} catch (Exception e) {
			remarkPDV.removeFooter();
		}
	}

	/** 底部导航布局 **/
	public void findCommView() {
		// Inflates the four tab views and places them in the main pager. They must exist before
		// the initView_tab methods run.
		indexVP = (BaseViewPager) findViewById(R.id.vPager);
		navLL0 = (LinearLayout) findViewById(R.id.navLL0);
		navLL1 = (LinearLayout) findViewById(R.id.navLL1);
		navLL2 = (RelativeLayout) findViewById(R.id.navLL2);
		navLL3 = (RelativeLayout) findViewById(R.id.navLL3);
		remarkCountTV = (TextView) findViewById(R.id.count2);
		myCenterCountTV = (TextView) findViewById(R.id.count3);

		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		tab0 = inflater.inflate(R.layout.index_tab0, null);
		tab1 = inflater.inflate(R.layout.index_tab1, null);
		tab2 = inflater.inflate(R.layout.index_tab2, null);
		tab3 = inflater.inflate(R.layout.index_tab3, null);
		views.add(tab0);
		views.add(tab1);
		views.add(tab2);
		views.add(tab3);
		indexVP.setAdapter(new IndexViewPageAdp(views));
		// Keeps up to two pages on each side of the current one attached, so switching between
		// nearby tabs does not rebuild them.
		indexVP.setOffscreenPageLimit(2);
		// The listener receives the four nav layouts. Each nav click below moves the pager to its
		// fixed index, 0 to 3.
		indexVP.setOnPageChangeListener(new IndexViewPageChangeListener(
				MainActivity.this, navLL0, navLL1, navLL2, navLL3));

		// 为底部导航的TextView绑定事件
		navLL0.setOnClickListener(new ViewPagerTitleTextClickListener(0,
				indexVP));
		navLL1.setOnClickListener(new ViewPagerTitleTextClickListener(1,
				indexVP));
		navLL2.setOnClickListener(new ViewPagerTitleTextClickListener(2,
				indexVP));
		navLL3.setOnClickListener(new ViewPagerTitleTextClickListener(3,
				indexVP));
	}

	/**
	 * 获取tab0的view
	 **/
	private void initView_tab0() {
		// The view with id changeCityTV here opens the grade picker, which is handled in onClick.
		chgeGradeTV = (TextView) tab0.findViewById(R.id.changeCityTV);
		chgeGradeTV.setOnClickListener(this);
		unreadMsgIV0 = (ImageView) tab0.findViewById(R.id.newMsgIV);
		cultureViewPager = (ViewPager)tab0.findViewById(R.id.normalSubVP);
		artListView = (ListView)tab0.findViewById(R.id.artListView);
		culturePointLL = (LinearLayout)tab0.findViewById(R.id.pointCultureLL);
		artSpaceLine = tab0.findViewById(R.id.artSpaceLine);
		scrollView = (ScrollView)tab0.findViewById(R.id.scrollView);

		primaryMidSubjectLL = (LinearLayout)tab0.findViewById(R.id.middleSchSubLL);
		RelativeLayout middIn0 = (RelativeLayout)primaryMidSubjectLL.findViewById(R.id.subjIn0);
		RelativeLayout middIn1 = (RelativeLayout)primaryMidSubjectLL.findViewById(R.id.subjIn1);
		RelativeLayout middIn2 = (RelativeLayout)primaryMidSubjectLL.findViewById(R.id.subjIn2);
		RelativeLayout middIn3 = (RelativeLayout)primaryMidSubjectLL.findViewById(R.id.subjIn3);
		RelativeLayout middIn4 = (RelativeLayout)primaryMidSubjectLL.findViewById(R.id.subjIn4);
		// Slot order matches the subject index used when the slots are filled in
		// initMiddleSchoolSubjs.
		primaryMidSubjectArray = new RelativeLayout[]{middIn0,middIn1,middIn2,middIn3,middIn4};
		// The banner is a fragment looked up through the fragment manager, not a view inside tab0.
		banner = (CycleViewPager) getFragmentManager().findFragmentById(R.id.banner);
	}

	/** 课程表的view* */
	private void initView_tab1() {
		classTableVVP = (VerticalViewPager) tab1.findViewById(R.id.classTableVVP);
		classDetailRL = (RelativeLayout) tab1.findViewById(R.id.bottomRL);
		loginRL_tab1 = (RelativeLayout) tab1.findViewById(R.id.loginRL_tab1);
		loadingIV_tab1 = (ImageView) tab1.findViewById(R.id.loadingIV);
		animLoading = AnimationUtils.loadAnimation(this, R.anim.loading_progress_bar_anim);
		courseTableLL = (LinearLayout) tab1.findViewById(R.id.courseTableLL);
		goBackTodayTV = (TextView)tab1.findViewById(R.id.gobackTodayTV);
		goBackTodayIV = (ImageView)tab1.findViewById(R.id.gotoIV);
		goBackTodayTV.setOnClickListener(this);
		goBackTodayIV.setOnClickListener(this);

		LayoutInflater inflater = getLayoutInflater();
		// The five week pages are inflated once and handed to the timetable adapter in
		// drawCourseTable, which reuses them on every redraw.
		vvpTabList = new ArrayList<View>(CLASS_TABLE_LOAD_WEEK_COUNT); //课程表 5个子页卡
		View child;
		for(int i=0; i<CLASS_TABLE_LOAD_WEEK_COUNT;i++){ //创建页卡
			child = inflater.inflate(R.layout.index_tab1_course_page, null);				 
			vvpTabList.add(child);
		}
	}

	/** 评价的view **/
	private void initView_tab2() {
		remarkPDV = (PullDownView) tab2.findViewById(R.id.remarkPDV);
		loadingRL = (RelativeLayout) tab2.findViewById(R.id.loadingRL);

		// Its reload action calls onReload, which restarts the remark list at page 1.
		viewLoadingTools = new ViewLoadingTools(this, loadingRL);
		viewLoadingTools.setOnReloadDataListener(this);

		remarkLV = remarkPDV.getListView();
		// The 5dp divider is converted to pixels for the current screen density.
		remarkLV.setDividerHeight(DensityUtil.dip2px(this, 5));
		loginRL_tab2 = (RelativeLayout) tab2.findViewById(R.id.loginRL_tab2);
	}

	private void initView_tab3() {
		RL_user_detail = (RelativeLayout) tab3.findViewById(R.id.RL_detail);
		RL_user_suggest = (RelativeLayout) tab3
				.findViewById(R.id.RL_suggest_1);
		RL_user_call = (RelativeLayout) tab3.findViewById(R.id.RL_call);
		RL_user_version = (RelativeLayout) tab3.findViewById(R.id.RL_version);
		myWalletRL = (RelativeLayout)tab3.findViewById(R.id.myWalletRL);
		loginRL_tab3 = (RelativeLayout) tab3.findViewById(R.id.view_user_unlogin);
		userBaseInfoRL = (LinearLayout) tab3.findViewById(R.id.view_user_login);
		nickTV = (TextView) tab3.findViewById(R.id.nickTV);
		RL_user_detail.setOnClickListener(this);
		RL_user_suggest.setOnClickListener(this);
		RL_user_call.setOnClickListener(this);
		RL_user_version.setOnClickListener(this);
		myWalletRL.setOnClickListener(this);
		//全部订单
		myOrderAllRL = (RelativeLayout) tab3.findViewById(R.id.RL_course);
		orderRL1 = (RelativeLayout) tab3.findViewById(R.id.orderRL1);
		orderRL2 = (RelativeLayout) tab3.findViewById(R.id.orderRL2);
		orderRL3 = (RelativeLayout) tab3.findViewById(R.id.orderRL3);
		myOrderAllRL.setOnClickListener(this);
		orderRL1.setOnClickListener(this);
		orderRL2.setOnClickListener(this);
		orderRL3.setOnClickListener(this);
		//订单消息提醒
		unpayCountTV = (TextView) tab3.findViewById(R.id.unpayCountTV);
		ingCountTV = (TextView) tab3.findViewById(R.id.ingCountTV);
		unreadMsgIV1 = (ImageView) tab3.findViewById(R.id.newMsgIV);
	}

	/**
	 * More than five subjects use the paged layout, and one to five use the fixed slots; for
	 * example, 6 subjects go to the pager and 4 go to the slots. With none, the pager adapter is
	 * cleared and the slot layout hidden.
	 */
	private void initCultureSubjects() {
		if (cultureSubjList != null && cultureSubjList.size() > 0) {
			if (cultureSubjList.size() > 5) {
				initHighSchoolSubjs();
			} else {
				initMiddleSchoolSubjs();
			}

		} else {
			cultureViewPager.setAdapter(null);
			primaryMidSubjectLL.setVisibility(View.GONE);
			cultureViewPager.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初中的
	 */
	private void initMiddleSchoolSubjs() {
		primaryMidSubjectLL.setVisibility(View.VISIBLE);
		cultureViewPager.setVisibility(View.GONE);
		if(culturePointLL.getVisibility()==View.VISIBLE){
			culturePointLL.setVisibility(View.GONE);
		}
		// Three or fewer subjects hide slots 3 and 4, exactly four hide only slot 4, and five show
		// both.
		if(cultureSubjList.size()<=3){
			primaryMidSubjectArray[3].setVisibility(View.GONE);
			primaryMidSubjectArray[4].setVisibility(View.GONE);
		}else if(cultureSubjList.size()==4){
			primaryMidSubjectArray[3].setVisibility(View.VISIBLE);
			primaryMidSubjectArray[4].setVisibility(View.GONE);
		}else{
			primaryMidSubjectArray[3].setVisibility(View.VISIBLE);
			primaryMidSubjectArray[4].setVisibility(View.VISIBLE);
		}
		for(int i=0;i<cultureSubjList.size();i++){
			RelativeLayout parent = primaryMidSubjectArray[i];
			// The Subject is stored as the slot's tag so that the shared click code reads it back
			// from the clicked view.
			parent.setTag(cultureSubjList.get(i));

			ImageView icon = (ImageView) parent.findViewById(R.id.icon);
			TextView text = (TextView) parent.findViewById(R.id.text);
			text.setText(cultureSubjList.get(i).getSname());
			String iconUrl = cultureSubjList.get(i).getIcon();
			// Icons with a URL load through imageLoader. An empty URL, or an exception from the
			// call, falls back to a local icon chosen by subject name.
			if(iconUrl!=null && !iconUrl.equals("")){
				try{
					imageLoader.displayImage(iconUrl, icon, options);
				}catch(Exception e){
					icon.setImageResource(CommTools.getSubjectIconResIdByName(cultureSubjList.get(i).getSname()));
				}
			}else{
				icon.setImageResource(CommTools.getSubjectIconResIdByName(cultureSubjList.get(i).getSname()));
			}
			parent.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					Subject sbj = (Subject)v.getTag();
					intent.putExtra("bigType", sbj
							.getBigType());
					intent.putExtra("sname", sbj.getSname());
					intent.putExtra("grade", sbj.getGrade());
					intent.putExtra("childSubjects", sbj.getSub());
					intent.setClass(MainActivity.this,
							MiniClassList.class);
					startActivity(intent);
				}


			});
		}
	}

	/**
	 * 主学段UI，初高中
	 */
	private void initHighSchoolSubjs() {
		// Used for more than five subjects. The point indicator and page listener are wired only
		// when the adapter reports more than one page, and the first point is marked selected.
		primaryMidSubjectLL.setVisibility(View.GONE);
		cultureViewPager.setVisibility(View.VISIBLE);

		cultureAdp = new SubjectViewPagerAdp(this, cultureSubjList, culturePointLL, imageLoader, options);

		cultureViewPager.setAdapter(cultureAdp);
		if (cultureAdp.getPagerCount() > 1) { //有点
			cultureViewPager
			.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					cultureAdp.changeSelectedPointBackground(position);
				}

				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {

				}

				@Override
				public void onPageScrollStateChanged(int arg0) {

				}
			});
			cultureAdp.changeSelectedPointBackground(0);
		}
	}

	private void initArtSubjects(){
		if(artSubjList!=null && artSubjList.size()>0){
			// isHighGrade is true only for the three grade strings tested below; the adapter
			// receives its negation.
			boolean isHighGrade =false;
			if(grade!=null && (grade.equals("高一")||grade.equals("高二")||grade.equals("高三"))){
				isHighGrade = true;
			}
			artAdp = new ArtSubjectAdapter(this, artSubjList,!isHighGrade);
			artListView.setAdapter(artAdp);
			// The list sits inside a ScrollView, so its height is recomputed from the children
			// after each adapter change, including the null adapter that collapses it.
			ListViewUtil.setListViewHeightBasedOnChildren(artListView);
			artSpaceLine.setVisibility(View.VISIBLE);
			ViewUtil.scrollToScrollViewTop2(this, scrollView, artListView, 352.0F);
		}else{
			artListView.setAdapter(null);
			ListViewUtil.setListViewHeightBasedOnChildren(artListView);
			artSpaceLine.setVisibility(View.GONE);
			ViewUtil.scrollToScrollViewTop2(this, scrollView, artListView, 352.0F);
		}
	}

	/**
	 * 初始化自动循环广告条
	 */
	private void initBanner() {
		// No ads hide the banner. With several ads, the last is prepended and the first appended:
		// [A,B,C] becomes [C,A,B,C,A], and the views are padded the same way, so a click position
		// indexes adList directly. A single ad gets no padding and no cycling.
		if (adList == null || adList.size() == 0) { //没广告隐藏banner
			banner.hide();
			return;
		}
		List<ImageView> views = new ArrayList<ImageView>();
		for (AdbanBean bean : adList) {
			views.add(ImageViewFactory.getImageView(this, bean.getLogo())); //为banner加载图片
		}
		if (adList.size() > 1) { //首尾+2张图
			banner.setCycle(true);
			banner.setAutoRunning(true);
			AdbanBean firstBean = adList.get(0);
			AdbanBean lastBean = adList.get(adList.size() - 1);
			adList.add(0, lastBean);
			adList.add(firstBean);
			views.add(0, ImageViewFactory.getImageView(this, lastBean.getLogo()));
			views.add(ImageViewFactory.getImageView(this, firstBean.getLogo()));
		}
		// 进行点样式处理
		banner.setIndicatorPointStyle(R.drawable.p_off, R.drawable.p_on);
		banner.setData(views, 0);
		banner.setIndicatorGravity(Gravity.CENTER_HORIZONTAL);
		// 点击广告图片
		banner.setOnCycleBannerItemListener(new CycleBannerItemListener() {

			@Override
			public void onImageSelected(View imageView, int position) {

			}

			@Override
			public void onImageClick(View imageView, int position) {
				// Only ads with a URL open the web view, using the ad name as the title.
				AdbanBean clickBean = adList.get(position);
				if (clickBean != null && clickBean.getUrl() != null) {
					Intent intent = new Intent();
					intent.putExtra("url", clickBean.getUrl());
					intent.putExtra("title", clickBean.getName());
					intent.setClass(MainActivity.this, WebViewActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.RL_detail: // 我的 - 资料
			myDetail();
			break;
		case R.id.RL_course:
			goto_my_course(0);
			break;
		case R.id.orderRL1:
			goto_my_course(1);
			break;
		case R.id.orderRL2:
			goto_my_course(2);
			break;
		case R.id.orderRL3:
			goto_my_course(3);
			break;
		case R.id.myWalletRL:
			// The wallet requires a non-null, non-empty rid; otherwise the user is sent to login.
			if(gapp.getRid()==null || gapp.getRid().equals("")){ //跳转到资金账户，需判读是否注册
				gotoLogin();
			}else{
				Intent intent = new Intent();
				intent.setClass(this, MyWalletActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.RL_suggest_1: // 我的 - 意见反馈
			suggest();
			break;
		case R.id.RL_version: // 我的 - 版本升级
			checkNewApp(true);
			break;
		case R.id.RL_call: // 我的 - 紧急呼叫
			showDialog();
			break;
		case R.id.changeCityTV: // 首页 - 切换年级
			// fromIndex is true when no user is stored; the current grade is passed as the
			// picker's input.
			startActivity(new Intent(this, GradeActivity.class).putExtra("fromIndex", gapp.getUser_2() == null).putExtra("input", grade));
			break;
		case R.id.gobackTodayTV:
			// Compares millisecond values and reloads only when the window does not already start
			// at this week's Monday.
			if(mondayOfCurTimeTab.getTime()!=DateUtil.getMondayFromDate1(new Date()).getTime()){
				mondayOfCurTimeTab = DateUtil.getMondayFromDate1(new Date());
				getCourseTable(mondayOfCurTimeTab);
			}
			break;
		case R.id.gotoIV:
			if(mondayOfCurTimeTab.getTime()!=DateUtil.getMondayFromDate1(new Date()).getTime()){
				mondayOfCurTimeTab = DateUtil.getMondayFromDate1(new Date());
				getCourseTable(mondayOfCurTimeTab);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * isActive is false for the automatic check at startup and true when the version row is
	 * tapped. The dialog has no negative button and cannot be cancelled by an outside touch.
	 */
	private void checkNewApp(boolean isActive) {
		UpdateManager updateManager = new UpdateManager(this, isActive);
		updateManager.setNegativeBtnVisiblity(false);
		updateManager.setCanceledOutSideTouch(false); // 点击周围区域不能取消
		updateManager.checkUpdate();
	}

	private void showDialog() {
		// The positive button dials through callUs and then dismisses; the negative button only
		// dismisses.
		callUsDig = new DialogCallUs(this);
		callUsDig.setShowPropertys("联系我们",
				"057100000000", "立即拨打", "以后再说");
		callUsDig.setOnPositiveListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callUs();
				callUsDig.dismiss();
			}
		});

		callUsDig.setOnNegativeListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				callUsDig.dismiss();
			}
		});
		callUsDig.show();
	}
	//跳转到我的课程并且默认显示tab
	private void goto_my_course(int gotoTabId) {
		Intent intent = new Intent(this, OrderAllList.class);
		intent.putExtra("tabId", gotoTabId);
		startActivity(intent);
	}

	//意见反馈
	private void suggest() {
		Intent intent = new Intent(this, SuggestActivity.class);
		startActivity(intent);
	}

	//我的
	private void myDetail() {
		Intent intent = new Intent(this, UserDetailActivity.class);

		startActivity(intent);
	}

	/**
	 * Uses ACTION_CALL with the number from the serviceTel string resource. This call action needs
	 * the call-phone permission granted at runtime.
	 */
	protected void callUs() {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.CALL");
		intent.setData(Uri.parse("tel:"
				+ getResources().getString(R.string.serviceTel)));
		startActivity(intent);
	}

	/**
	 * 跳到消息中心
	 * @param view
	 */
	public void seeMsg(View view) {
		// A logged-in user opens the message list, and the stored new-message count for the uid is
		// reset to 0; otherwise a toast appears and login opens.
		if (uid > 0) {
			Intent intent = new Intent(this, MessageListActivity.class);
			startActivity(intent);
			dao.updateSysNewMsg(uid, 0);
		} else {
			ToastUtil.showShort(MainActivity.this, "请先登录");
			login(view);
		}
	}

	/**
	 * 设置
	 * @param view
	 */
	public void setting(View view) {
		Intent intent = new Intent(this, SettingActivity.class);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		if (MobileState.checkNetworking(this)) {
			queryRemarkList();
		} else {
			viewLoadingTools.showLoadingDig(
					LoadingAnimationStyle.LOAD_TYPE_NET_ERROR,
					"网络不给力，请检查设置");
		}
	}

	@Override
	public void onMore() {
		pageIndex++;
		if (MobileState.checkNetworking(this)) {
			queryRemarkList();
		} else {
			viewLoadingTools.showLoadingDig(
					LoadingAnimationStyle.LOAD_TYPE_NET_ERROR,
					"网络不给力，请检查设置");
		}
	}


	/**
	 * The city is sent as both "city" and "zone"; the response is handled by succ.
	 */
	private void getAdbanSubjectThread(String _city, String _grade) {
		LogUtil.i(TAG, "滚动广告开始加载");
		Map<String, String> map = new HashMap<String, String>();
		map.put("city", _city);
		map.put("zone", _city);
		map.put("grade", _grade);
		SubmitRequestThread thread1 = new SubmitRequestThread(this,
				2, URL_GET_AD_SUBJECT, TAG, mHandler,
				map, 1);
		thread1.start();
	}

	// 查询评价列表
	private void queryRemarkList() {
		LogUtil.i(TAG, "queryRemarkList firstLoading=" + firstLoading);
		// Only the first query clears the old list and shows the loading view; later refreshes
		// keep the list visible while they load.
		if (firstLoading) {
			if (remarkList != null && remarkList.size() > 0) {
				remarkList.clear();
				if (remarkAdp != null) {
					remarkAdp.notifyDataSetChanged();
				}
			}
			viewLoadingTools.showLoadingDig(LoadingAnimationStyle.LOAD_TYPE_FIRST,
					"加载中...");
			firstLoading = false;
		}
		LogUtil.i(TAG, "queryRemarkList firstLoading=" + firstLoading);
		String url = Constants.API_URL + "/comment/list";
		Map<String, String> map = new HashMap<String, String>();
		map.put("uid", gapp.getUid() + "");
		map.put("pageIndex", "" + pageIndex);
		map.put("pageSize", PAGESIZE + "");
		// The last argument is 2 for the first page and 4 for later pages, matching the split
		// between succ2, which rebuilds the list, and succ_pn, which appends to it.
		SubmitRequestThread thread2 = new SubmitRequestThread(this,
				2, url, TAG, mHandler, map,
				(pageIndex == 1) ? 2 : 4);
		thread2.start();
	}

	private static final String URL_GET_AD_SUBJECT=Constants.API_URL+ "/homepage";
	private static final String URL_GET_MY_COURSE_TAB=Constants.API_URL+ "/me/course/table";

	//加载我的课程表
	private void getCourseTable(Date d) {
		// Starts the spinner that succ3 stops. "first" is the Monday of d as formatted by
		// DateUtil, and "weekCount" asks for five weeks.
		loadingIV_tab1.setVisibility(View.VISIBLE);
		loadingIV_tab1.startAnimation(animLoading);
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", gapp.getUid()+"");
		params.put("first", DateUtil.getMondayFromDate2(d));
		params.put("weekCount", CLASS_TABLE_LOAD_WEEK_COUNT+"");
		SubmitRequestThread thread3 = new SubmitRequestThread(this,
				2, URL_GET_MY_COURSE_TAB, TAG, mHandler,
				params, 3);
		thread3.start();
	}

	//加载未读信息条数
	private void getUnreadMsgCounts(final long last){
		//开启线程访问
		new Thread() {
			@Override
			public void run() {
				String result = null;
				try{
					List<BasicHeaderElement> header = new ArrayList<BasicHeaderElement>();
					if(gapp.getHeaderMap()!=null){
						Map<String, String> map = gapp.getHeaderMap();
						for(Iterator<Entry<String, String>> iterator = map.entrySet().iterator(); iterator.hasNext(); ) {
							Map.Entry<String, String> entry = iterator.next();
							header.add(new BasicHeaderElement(entry.getKey(),entry.getValue()));
						}
					}
					Map<String, String> params = new HashMap<String, String>();
					params.put("last", last+"");
					result = HttpUtil.get(URL_GET_UNREAD_MSG, params, header, MainActivity.this);
					LogUtil.webLog(TAG, URL_GET_UNREAD_MSG, params);
					LogUtil.webLog(TAG, URL_GET_UNREAD_MSG, result);
				}catch (Exception e) {
					e.printStackTrace();
				}finally{
					if(result==null || result.equals("")){
						mHandler.sendEmptyMessage(-4);
					}else try {
						JSONObject jo = JSONObject.parseObject(result);
						if(jo.containsKey("status")){
							Message msg = new Message();
							msg.what = jo.getInteger("status");
							// Status 0 becomes MSG_WHAT_GET_NEW_MSG_SUCC, so otherBis draws the
							// counts; any other status is posted with its own value.
							if(msg.what == 0){//状态0改为MSG_WHAT_GET_NEW_MSG_SUCC，交给otherBis处理
								msg.what = MSG_WHAT_GET_NEW_MSG_SUCC;
							}
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(-7);
					}
				}
			}
		}.start();
	}

	/** 登录跳转 **/
	public void login(View view) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * @param view
	 */
	public void register(View view) {
		Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is delivered before onResume, so the flag set here decides whether that
		// resume reloads the remarks.
		super.onActivityResult(requestCode, resultCode, data);
		// 结果码不等于取消时候
		switch (requestCode) {
		case REQUEST_CODE_REMARK: // 评价回执-刷新
			if (resultCode == RESULT_CANCELED) {
				refreshRemarkList=false;
			}else{
				refreshRemarkList = true;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onReload() {
		onRefresh();
	}
}
