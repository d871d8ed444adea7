/*
 * Hosts the order list as a ViewPager of four OrderSubFragment pages (indexes 0 to 3) with
 * matching custom headers, opening on the tabId from the Intent. Page changes recolor the headers
 * through onPageSelected. Header taps are wired to ViewPagerTitleTextClickListener with the same
 * indexes. It also reinitializes the global ImageLoader and publishes display options in the
 * static options field. A returning child result can raise the static needRefreshOrderList flag.
 */
package com.talretec.uplus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretec.uplus.adapter.OrderFragmentPagerAdapter;
import com.talretec.uplus.listener.ViewPagerTitleTextClickListener;
import com.talretec.uplus.util.LogUtil;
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

/**
 * 
 * <p>
 * Description: 订单列表入口
 * </p>
 *
 */
public class OrderAllList extends FragmentActivity implements
		ViewPager.OnPageChangeListener {

	private static final String TAG = "OrderAllList";
	private PagerTabStrip tabStrip;
	private ViewPager mainVP = null;
	@SuppressWarnings("rawtypes")
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<String> titles = new ArrayList<String>();

	/**
	 * Built in configImageLoader and cleared in onDestroy, so it is null before the first onCreate
	 * and after this activity is destroyed.
	 */
	public static DisplayImageOptions options;

	/**
	 * Set to true in onActivityResult; nothing in this class sets it back to false.
	 */
	public static boolean needRefreshOrderList = false;
	public static int REQ_CODE_CHANGE_ORDER_STATUS = 3666;

	private RelativeLayout header0;
	private RelativeLayout header1;
	private RelativeLayout header2;
	private RelativeLayout header3;

	/**
	 * Index i must match page i, since changeHeaderColorByTabId highlights headers[position].
	 */
	private RelativeLayout[] headers;
	/**
	 * Holds -1 until onCreate reads tabId, which defaults to 0.
	 */
	private int currentTabId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_frag_main);
		findView();

		currentTabId = getIntent().getIntExtra("tabId", 0);
		LogUtil.i(TAG, "currentTabId=" + currentTabId);
		// The page listener is already attached in findView, so moving to any tab other than 0
		// fires onPageSelected and recolors the headers.
		mainVP.setCurrentItem(currentTabId);
		// ViewPager does not report selecting the page it already shows, so tab 0 is colored by
		// hand.
		if (currentTabId == 0) {
			changeHeaderColorByTabId(currentTabId);
		}

		// 配置图片加载图
		configImageLoader();

	}

	private ImageLoader imageLoader = null;

	private void configImageLoader() {
		imageLoader = ImageLoader.getInstance();

		// Options: the same placeholder for loading, empty URI and failure, memory and disc
		// caching, a 5 ms delay before loading, power-of-two downsampling and ARGB_8888 bitmaps.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_listview_def) // 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.img_listview_def)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.img_listview_def) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.delayBeforeLoading(5)
				// 设置下载的“压缩”策略
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888).build();// 设置图片格式。

		// 指定缓存的路径
		File cacheDir = StorageUtils.getCacheDirectory(OrderAllList.this);

		// An already initialized ImageLoader is destroyed, then set up again. The new setup has a
		// 20 MB memory LRU (20 × 1024 × 1024 = 20,971,520 bytes) and an unbounded disc cache in
		// the app cache directory. Disc images are capped at screen size as JPEG quality 75, and
		// three threads take tasks in FIFO order.
		LogUtil.i("Img Loader", "文件缓存的路径：" + cacheDir.getAbsolutePath());

		// 初始化ImageLoader
		if (imageLoader.isInited()) {

			// Then destory the former one
			imageLoader.destroy();

		}

		// Create configuration for ImageLoader
		// Set the defined one to ImageLoader
		imageLoader
				.init(new ImageLoaderConfiguration.Builder(this)
						.memoryCacheExtraOptions(
								getResources().getDisplayMetrics().widthPixels,
								getResources().getDisplayMetrics().heightPixels)
						.discCacheExtraOptions(
								getResources().getDisplayMetrics().widthPixels,
								getResources().getDisplayMetrics().heightPixels,
								Bitmap.CompressFormat.JPEG, 75, null)
						.threadPoolSize(3)
						.threadPriority(6)
						.tasksProcessingOrder(QueueProcessingType.FIFO)
						.denyCacheImageMultipleSizesInMemory()
						.memoryCache(new LruMemoryCache(
								20 * 1024 * 1024))
						.discCache(new UnlimitedDiscCache(cacheDir))
						.imageDownloader(new BaseImageDownloader(this))
						.imageDecoder(new BaseImageDecoder(true))
						.defaultDisplayImageOptions(DisplayImageOptions
								.createSimple())
						.build());
	}

	@Override
	protected void onDestroy() {
		// Drops the static options and the local reference; the ImageLoader singleton itself stays
		// initialized.
		super.onDestroy();

		if (options != null) {
			options = null;
		}
		if (imageLoader != null) {
			imageLoader = null;
		}

	}

	private void findView() {
		mainVP = (ViewPager) findViewById(R.id.mainVP);
		tabStrip = (PagerTabStrip) findViewById(R.id.title);
		tabStrip.setTextColor(Color.argb(255, 53, 53, 53));

		tabStrip.setDrawFullUnderline(false);
		tabStrip.setTabIndicatorColor(Color.RED);

		OrderSubFragment fragment0 = OrderSubFragment.getIntance(0);
		OrderSubFragment fragment1 = OrderSubFragment.getIntance(1);
		OrderSubFragment fragment2 = OrderSubFragment.getIntance(2);
		OrderSubFragment fragment3 = OrderSubFragment.getIntance(3);
		LogUtil.i(TAG, "frag0=" + fragment0.toString() + ";frag1="
				+ fragment1.toString() + ";frag2=" + fragment2.toString()
				+ ";frag3=" + fragment3.toString());
		fragments.add(fragment0);
		fragments.add(fragment1);
		fragments.add(fragment2);
		fragments.add(fragment3);
		// Titles feed the pager adapter, while header labels are set separately below, so both
		// must keep the order of fragments 0 to 3.
		titles = new ArrayList<String>();
		titles.add("全部");
		titles.add("待付款");
		titles.add("上课中");
		titles.add("已完成");
		mainVP.setAdapter(new OrderFragmentPagerAdapter(
				getSupportFragmentManager(), fragments, titles));
		mainVP.setOnPageChangeListener(this);

		header0 = (RelativeLayout) findViewById(R.id.header0);
		header1 = (RelativeLayout) findViewById(R.id.header1);
		header2 = (RelativeLayout) findViewById(R.id.header2);
		header3 = (RelativeLayout) findViewById(R.id.header3);
		headers = new RelativeLayout[] { header0, header1, header2, header3 };
		header0.setOnClickListener(new ViewPagerTitleTextClickListener(0,
				mainVP));
		header1.setOnClickListener(new ViewPagerTitleTextClickListener(1,
				mainVP));
		header2.setOnClickListener(new ViewPagerTitleTextClickListener(2,
				mainVP));
		header3.setOnClickListener(new ViewPagerTitleTextClickListener(3,
				mainVP));

		((TextView) findViewById(R.id.titleTV)).setText("我的课程");

		((TextView) header0.findViewById(R.id.text)).setText("全部");
		((TextView) header1.findViewById(R.id.text)).setText("待付款");
		((TextView) header2.findViewById(R.id.text)).setText("上课中");
		((TextView) header3.findViewById(R.id.text)).setText("已完成");
	}

	/**
	 * The header at _curTab gets red text and a visible line, and every other header gets gray
	 * text and a hidden line. A value outside 0 to 3, for example 5, leaves all four gray. The
	 * index is then stored as currentTabId.
	 */
	private void changeHeaderColorByTabId(int _curTab) {
		int activeColor = Color.RED;
		int inactiveColor = Color.GRAY;
		for (int i = 0; i < headers.length; i++) {
			TextView text = (TextView) headers[i].findViewById(R.id.text);
			View line = headers[i].findViewById(R.id.line);
			if (_curTab == i) {
				// 如果是新选中的，变色
				text.setTextColor(activeColor);
				line.setVisibility(View.VISIBLE);

			} else {
				// 非选中状态，变色
				text.setTextColor(inactiveColor);
				line.setVisibility(View.GONE);
			}
		}
		currentTabId = _curTab;

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		changeHeaderColorByTabId(position);
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any request code qualifies; only RESULT_OK with needRefreshOrderList set to true raises
		// the flag.
		if (resultCode == RESULT_OK && intent != null && intent.getBooleanExtra(
				"needRefreshOrderList", false)) {
			needRefreshOrderList = true;
			LogUtil.i(TAG, "needRefreshOrderList=" + needRefreshOrderList);
		}
	}
	
	

}
