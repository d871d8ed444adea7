/*
 * Drives a loading overlay layout containing loadingIV, loadingTV and reloadingTV. Starting shows
 * the layout and runs the frame animation; stopping halts it and hides the layout; failure swaps
 * in the failure icon, sets the text and shows the reload view for the caller to attach a click
 * handler. Two helpers scroll a ScrollView back toward its top.
 */
package com.talretec.uplus.util;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talretec.uplus.R;

/**
 * View 帮助类
 */
public class ViewUtil {
	
	/**开始加载动画 
	 * @param parent 你的整个布局
	 */
	public static void startLoadingAnim(View parent) {
		parent.setVisibility(View.VISIBLE);
		ImageView loadingIV = (ImageView) parent.findViewById(R.id.loadingIV);
		// The resource is set again on each start, so the animation returns even after
		// showLoadingFailure replaced it; the cast below requires it to be a frame animation.
		loadingIV.setImageResource(R.drawable.loading_frame_anim);
		AnimationDrawable animationDrawable = (AnimationDrawable)loadingIV.getDrawable();
		animationDrawable.start();
	}

	/** 动画结束时调用 
	 * @param parent 你的整个布局
	 */
	public static void stopLoadingAnim(View parent) {
		ImageView loadingIV = (ImageView) parent.findViewById(R.id.loadingIV);
		
		try {
			// If the failure icon is showing, this cast throws; the catch still lets the layout be
			// hidden.
			AnimationDrawable animationDrawable = (AnimationDrawable)loadingIV.getDrawable();
			if(animationDrawable != null){
				animationDrawable.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		parent.setVisibility(View.GONE);
	}
	
	/**
	 * 用法
	 * TextView failTV = ViewUtil.showLoadingFailure(parent, "");
		failTV.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			
		}
	});
	 * @param parent
	 * @param failText
	 * @return
	 */
	public static TextView showLoadingFailure(View parent, String failText){
		ImageView loadingIV = (ImageView) parent.findViewById(R.id.loadingIV);
		// 已经显示着失败图片时，它不是动画
		if(loadingIV.getDrawable() instanceof AnimationDrawable){
			((AnimationDrawable)loadingIV.getDrawable()).stop();
		}
		loadingIV.setImageResource(R.drawable.ic_loading_faiiled);
		TextView showTV = (TextView) parent.findViewById(R.id.loadingTV);
		showTV.setText(failText);
		
		TextView failTV = (TextView) parent.findViewById(R.id.reloadingTV);
		// Nothing in startLoadingAnim hides this view again, so after a failure it stays visible
		// on a later start.
		failTV.setVisibility(View.VISIBLE);
		
		return failTV;
	}
	/**
	 * 如果ScrollView不在顶部，那么滑动到顶部
	 * @param sView
	 */
	public static void scrollToViewTop(ScrollView sView){
		//----start----ScrollView 滑动到了顶部/底部
		int scrollY = sView.getScrollY();
		int height = sView.getHeight();
		int scrollViewMeasuredHeight = sView.getChildAt(0).getMeasuredHeight();
		// The top and bottom checks only log; the actual movement is the scrollBy, which moves up
		// by exactly scrollY, for example 300 gives scrollBy(0, -300) and lands at 0.
		if(scrollY == 0){
	        //"滑动到了顶部"
			LogUtil.i("MainActivity", "is at top");
	    }else {
			if(scrollY + height == scrollViewMeasuredHeight){
		        //"滑动到了底部"
				LogUtil.i("MainActivity", "is at bottom");
			}
			LogUtil.i("MainActivity", "滑动到了底部 scrollY="+scrollY);
			LogUtil.i("MainActivity", "滑动到了底部 height="+height);
			LogUtil.i("MainActivity", "滑动到了底部 scrollViewMeasuredHeight="+scrollViewMeasuredHeight);
			sView.scrollBy(0, -scrollY);
	    }
		
	}
	
	/**
	 * Estimates content height rather than measuring it. If the conversions give a 75px status bar
	 * and 144px navigation on a 1920px screen, the body is 1701px; with 300px for subingViewDp
	 * plus a 1600px list the total is 1900, so it smooth-scrolls up by 199px.
	 */
	public static void scrollToScrollViewTop2(Context context, ScrollView sView, ListView artListView, float subingViewDp){
		//获取屏幕总高度
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		final int screenHeight = dm.heightPixels;
		//statusBar
		int statusBarHeight = DensityUtil.dip2px_accurate(context, 25);
		//首页四个导航按钮的高度
		int indexNavMenuHeight =  DensityUtil.dip2px_accurate(context, 48);
		//主内容的的实际高度
		int bodyContentHeight = screenHeight - statusBarHeight - indexNavMenuHeight;
		//再加上listview下面的小主题发布区等的高度
		int scrollViewMeasuredHeight = DensityUtil.dip2px_accurate(context, subingViewDp) + artListView.getLayoutParams().height;
		LogUtil.i("MainActivity", "artListView height="+artListView.getLayoutParams().height);
		LogUtil.i("MainActivity", "bodyContentHeight="+bodyContentHeight+";scrollViewMeasuredHeight="+scrollViewMeasuredHeight);
		artListView.setFocusable(false);
		if(scrollViewMeasuredHeight > bodyContentHeight){
			sView.smoothScrollBy(0, -(scrollViewMeasuredHeight - bodyContentHeight));
			LogUtil.i("MainActivity", "哥哥要 滚回去啦");
		}
		
	}
}
