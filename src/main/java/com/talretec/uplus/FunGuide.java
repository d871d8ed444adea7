/*
 * Shows a two-page image guide that neither loops nor scrolls by itself, and reveals the go button
 * only on the last page. start then leaves for GradeActivity, flagged as a first boot, when no
 * city has been chosen yet, or for MainActivity otherwise. It finishes the guide so back does not
 * return to it. The city is read once in onCreate, so a choice made while the guide is open is not
 * seen.
 */
package com.talretec.uplus;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.talrinor.cyclebanner.adapter.CycleBannerItemListener;
import com.talrinor.cyclebanner.view.CycleViewPager;
import com.talretec.uplus.model.City;
import com.talretec.uplus.view.ImageViewFactory;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class FunGuide extends BaseActivity {
	private CycleViewPager banner;

	public ViewPager welcomeVP;
	/**
	 * Null means no city has been chosen; start uses this to tell a first launch from a later one.
	 */
	City chooseCity = null;
	private Button goBtn = null;
	private List<ImageView> views = new ArrayList<ImageView>(2);
	private final int IMAGE_SIZE = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.function_guide);
		chooseCity = gapp.getChooseCity();
		goBtn = (Button) this.findViewById(R.id.goBtn);
		
		// The banner is a fragment declared in the layout, so it is looked up through the fragment
		// manager after setContentView.
		banner = (CycleViewPager) getFragmentManager()
				.findFragmentById(R.id.cycleViewPager);
		this.initUnCycleBanner();
	}
	
	private void initUnCycleBanner() {

		ImageView img1 = ImageViewFactory.getImageViewDrawabelSource(this,
				R.drawable.fun1);

		ImageView img2 = ImageViewFactory.getImageViewDrawabelSource(this,
				R.drawable.fun2);
		views.add(img1);
		views.add(img2);
		banner.setCycle(false);
		
		banner.setIndicatorPointStyle(R.drawable.p_off,
				R.drawable.p_on);
		
		// Hands over both images and starts on page 0.
		banner.setData(views, 0);

		banner.setAutoRunning(false);

		banner.setIndicatorGravity(Gravity.CENTER_HORIZONTAL);

		banner.setOnCycleBannerItemListener(new CycleBannerItemListener() {

			@Override
			public void onImageSelected(View imageView, int position) {
				// Position 1 is the second and last image, so the button appears only there and
				// hides again when the user swipes back.
				if (position == 1)
					goBtn.setVisibility(View.VISIBLE);
				else
					goBtn.setVisibility(View.GONE);
			}

			@Override
			public void onImageClick(View imageView, int position) {
			}
		});
	}

	public void start(View view) {
		Intent i = new Intent();
		if (chooseCity == null) {//首次安装应用
			i.putExtra("firstBoot", true);
			i.setClass(FunGuide.this, GradeActivity.class);
			// CLEAR_TOP here, plus finish below, keeps the guide out of the back stack.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		} else {   //非首次安装应用
			i.setClass(FunGuide.this, MainActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
		finish();
	}

	private void configImageLoader() {
		// Images show img_def while loading, for an empty URI and on failure, and are cached both
		// in memory and on disc.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_def) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.img_def) // 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.img_def) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
				.build(); // 创建配置过得DisplayImageOption对象

		// Disc cache files are named by MD5 hash and the newest requests are processed first
		// (LIFO). Only one size of each image is kept in memory.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(options)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();// 开始构建

		ImageLoader.getInstance().init(config);

	}
}
