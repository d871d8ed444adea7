/*
 * Lays out subject icons in a ViewPager, eight per page, on at most two pages. The constructor
 * inflates every page up front and gathers each page's eight slot layouts into one flat list. It
 * also sets up the page-indicator dots. instantiateItem binds subjects to a page's slots through
 * setData and then attaches the cached page view. Tapping a slot opens MiniClassList using the
 * Subject stored in that slot's tag.
 */
package com.talretec.uplus.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretec.uplus.MiniClassList;
import com.talretec.uplus.R;
import com.talretec.uplus.model.Subject;
import com.talretec.uplus.util.CommTools;
import com.talretec.uplus.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class SubjectViewPagerAdp extends PagerAdapter {
	private final static int PAGE_SUBJECT_MAX_COUNT = 8;//每页显示8个科目
	private List<View> mListViews;
	private int mPageCount = 1;
	private List<Subject> subList = null;
	private Context mCnt = null;
	/**
	 * Slot layouts in page order, eight per page, so index pageId * 8 + i is slot i of that page;
	 * with two pages it holds 16 slots, which caps how many subjects can appear.
	 */
	private List<RelativeLayout> subRelativeLayoutList = null;
	/**
	 * False when there are four or fewer subjects; the constructor then hides the second row on
	 * the first page only.
	 */
	private boolean showRow2 = true;
	private LinearLayout row2LinLayout = null;
	
	private LinearLayout pointLL = null;
	
	public ImageLoader imageLoader = null;
	public DisplayImageOptions options;
	
	public SubjectViewPagerAdp(Context _mCnt, List<Subject> _subjectList, 
			LinearLayout _pointLL, ImageLoader _loader, DisplayImageOptions _options) {
		subList = _subjectList;
		if(subList.size()<=4)
			showRow2 = false;
		// More than eight subjects gives two pages and otherwise one; for example, 10 subjects
		// give two pages and 8 give one.
		mPageCount = subList.size() > PAGE_SUBJECT_MAX_COUNT ? 2 : 1;
		LogUtil.i("SubjectViewPagerAdp", "mPageCount=" + mPageCount);
		mCnt = _mCnt;
		pointLL = _pointLL;
		LayoutInflater mInflater = LayoutInflater.from(mCnt);
		if(mPageCount > 0){
			mListViews = new ArrayList<View>(mPageCount);
			subRelativeLayoutList = new ArrayList<RelativeLayout>();
			for(int i=0;i<mPageCount;i++){
				View view = mInflater.inflate(R.layout.index_subject_tab, null); 
				mListViews.add(view);
				RelativeLayout rl0 = (RelativeLayout)view.findViewById(R.id.subjectIn0);
				RelativeLayout rl1 = (RelativeLayout)view.findViewById(R.id.subjectIn1);
				RelativeLayout rl2 = (RelativeLayout)view.findViewById(R.id.subjectIn2);
				RelativeLayout rl3 = (RelativeLayout)view.findViewById(R.id.subjectIn3);
				RelativeLayout rl4 = (RelativeLayout)view.findViewById(R.id.subjectIn4);
				RelativeLayout rl5 = (RelativeLayout)view.findViewById(R.id.subjectIn5);
				RelativeLayout rl6 = (RelativeLayout)view.findViewById(R.id.subjectIn6);
				RelativeLayout rl7 = (RelativeLayout)view.findViewById(R.id.subjectIn7);
				subRelativeLayoutList.add(rl0);
				subRelativeLayoutList.add(rl1);
				subRelativeLayoutList.add(rl2);
				subRelativeLayoutList.add(rl3);
				subRelativeLayoutList.add(rl4);
				subRelativeLayoutList.add(rl5);
				subRelativeLayoutList.add(rl6);
				subRelativeLayoutList.add(rl7);
				//先处理首页
				if(i==0 && !showRow2){
					row2LinLayout = (LinearLayout)view.findViewById(R.id.row2);
					row2LinLayout.setVisibility(View.GONE);
				}
			}
		}
		// The indicator row is shown, with one dot per page, only when there are two pages; with a
		// single page it is hidden.
		if(pointLL!=null && mPageCount > 1){
			pointLL.setVisibility(View.VISIBLE);
			drawPoint();
		}else if(pointLL!=null){
			pointLL.setVisibility(View.GONE);
		}
		imageLoader = _loader;
		options = _options;
	}

    /** 
     * 移除一个给定位置的页面。适配器有责任从容器中删除这个视图。 
     * 这是为了确保在finishUpdate(viewGroup)返回时视图能够被移除 
     *  
     * @param container 
     *            容器，即页面要显示的地方，一般为viewpager本身 
     * @param position 
     *            页面在adapter中的位置（第几个页面） 
     * @param object 
     *            要移除的页面 
     */ 
    @Override 
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Only detaches the view; the page stays in mListViews and instantiateItem reattaches it,
		// so each page is inflated just once.
		container.removeView(mListViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int pageId) {
		// Rebinding on every instantiation refreshes the slot tags and click listeners before the
		// view is added back.
		setData(pageId);
		container.addView(mListViews.get(pageId), 0);  
        // The page view itself is the key object, which isViewFromObject compares by identity.
        return mListViews.get(pageId);
	}

	private void setData(int pageId){
		LogUtil.i("SubjectAdp", "view size:" + subRelativeLayoutList.size() + "; element size:" + subList.size());
		int size = subList.size();
		for(int i=0; i < PAGE_SUBJECT_MAX_COUNT; ++i){
			// For example, with 10 subjects on page 1, i of 0 and 1 map to subjects 8 and 9, while
			// i of 2 to 7 map to indexes 10 to 15, whose slots are made INVISIBLE so the grid
			// keeps its spacing.
			int curPosition = pageId * PAGE_SUBJECT_MAX_COUNT + i;
			if(curPosition >= 0 && curPosition < subRelativeLayoutList.size()){
				RelativeLayout rl = subRelativeLayoutList.get(curPosition);
				if(curPosition < size){
					rl.setVisibility(View.VISIBLE);
					rl.setTag(subList.get(curPosition));
					//处理图标
					ImageView iconView = (ImageView)rl.findViewById(R.id.icon);
					TextView iconText = (TextView)rl.findViewById(R.id.text);
					iconText.setText(subList.get(curPosition).getSname());
					String iconUrl = subList.get(curPosition).getIcon();
					// A null or empty URL, or an exception from the loader, falls back to the
					// resource id that CommTools gives for the subject name.
					if(iconUrl != null && !iconUrl.equals("")) {
						try {
							imageLoader.displayImage(iconUrl, iconView, options);
						} catch (Exception e) {
							iconView.setImageResource(CommTools.getSubjectIconResIdByName(subList.get(curPosition).getSname()));
						}
					} else {
						iconView.setImageResource(CommTools.getSubjectIconResIdByName(subList.get(curPosition).getSname()));
					}
					//end 处理图标 
					
					//增加监听点击事件
					rl.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							// The Subject comes from the clicked view's tag, set in setData, so
							// the listener always reads the subject bound to that slot most
							// recently.
							Intent intent = new Intent();
							Subject sbj = (Subject)v.getTag();
							intent.putExtra("bigType", sbj.getBigType());
							intent.putExtra("sname", sbj.getSname());
							intent.putExtra("grade", sbj.getGrade());
							intent.putExtra("childSubjects", sbj.getSub());
							// Both open MiniClassList; any bigType other than 1 also passes
							// parentSname.
							if(sbj.getBigType() == 1)
								intent.setClass(mCnt, MiniClassList.class);
							else {
								intent.putExtra("parentSname", sbj.getSname());
								intent.setClass(mCnt, MiniClassList.class);
							}
				            mCnt.startActivity(intent);	         
						}
					});
				}else{
					rl.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}
	
	private void drawPoint(){
		// Clearing first stops dots piling up on a second call; every dot starts with the normal
		// drawable, and none is marked selected until changeSelectedPointBackground runs.
		if(pointLL!=null &&  pointLL.getChildCount() > 0){//为了避免重复增加ImageView则在此处进行判断
			pointLL.removeAllViews();//重新加入从 0 开始
		}
	    if(mPageCount == 0 || mPageCount == 1){//当未数据或1页数据时不显示下方标志的小点
			return;
		}
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 10;
		for(int i=0;i<mPageCount;i++){
			ImageView imageView = new ImageView(mCnt);
			imageView.setBackgroundResource(R.drawable.ic_point_sub_normal);
			pointLL.addView(imageView, lp);
		}
	}
	
	/**
	 * 页面切换时改变小点切换效果
	 *
	 * @param mPosition 当前条目位置的索引
	 */
	public void changeSelectedPointBackground(int mPosition) {
		//异常状况
		if(mPosition < 0 || mPosition >= mPageCount)
			return;
		//正常的圆，执行判断
		View selectedView = pointLL.getChildAt(mPosition);
		// Only the dot before the selected one is reset, wrapping from 0 to the last page; with
		// two pages, selecting 0 resets dot 1 and selecting 1 resets dot 0, which covers every
		// dot.
		View lastView = pointLL.getChildAt(mPosition == 0 ? mPageCount - 1 : mPosition - 1);

		if (selectedView != null) {
			selectedView.setBackgroundResource(R.drawable.ic_point_sub_pressed);
		}
		if (lastView != null) {
			lastView.setBackgroundResource(R.drawable.ic_point_sub_normal);
		}
	}
	
	public int getPagerCount(){
		return mPageCount;
	}
	/**
	 * Lets callers know whether the second row of the first page is shown, as decided by the
	 * subject count in the constructor.
	 */
	public boolean isRow2Show(){
		return showRow2;
	}
}
