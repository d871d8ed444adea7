/*
 * Binds a vertically paged weekly course timetable from CourseTablePageBean data and shows a
 * tapped lesson's details in a separate panel. Each page view comes prebuilt from mViews.
 * instantiateItem finds that view's seven row layouts and passes the matching row beans to
 * initDatasToRows, which styles each day row and fills its seven lesson cells by lesson time id.
 * Every cell is tagged "page,row,column". The click listener uses that tag to find the cell again
 * through the pager and, through mSelectedGridTag, to restore the previously selected cell. A tap
 * then flips the detail title in two 3D halves: DisplayNextView fills the detail text when the
 * first half ends, and SwapViews plays the second half.
 */
package com.talretec.uplus.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretec.uplus.R;
import com.talretec.uplus.model.CourseTableBean;
import com.talretec.uplus.model.CourseTablePageBean;
import com.talretec.uplus.model.CourseTableRowBean;
import com.talretec.uplus.util.DateUtil;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.view.Rotate3dAnimation;
import com.talretec.verticalviewpager.PagerAdapter;
import com.talretec.verticalviewpager.VerticalViewPager;

import java.util.ArrayList;
import java.util.List;

public class VerticalViewPagerClassTableAdp extends PagerAdapter {
	
	/**
	 * Indexed by the same position as mViews; instantiateItem and DisplayNextView both look pages
	 * up here by that position.
	 */
	List<CourseTablePageBean> pageList = null;
	
	private RelativeLayout classDetailRL = null;
	private TextView snameShortTV = null;
	private TextView snameTV = null;
	private TextView classTimeTV = null;
	private TextView addrTV = null;
	private TextView teacherNameTV = null;
	
	/**
	 * Page, row and column parsed from the last tapped cell's tag in changeClassInfoByChooseTag;
	 * -1 until the first tap.
	 */
	private int mSelectedPageId = -1;
	private int mSelectedRow = -1;
	private int mSelectedColwmn = -1;
	/**
	 * Tag of the currently selected cell, shared by all pages; null until the first tap, after
	 * which each tap restyles the cell it names before replacing it.
	 */
	private String mSelectedGridTag = null;
	
	private VerticalViewPager classVVP = null;
	
	private int res_white_color = 0;
	private int res_gray_color = 0;
	private int res_transparent_color = 0;
	private int res_grid_normal_text_color = 0;
	private int res_drawable_grid_normal = 0;
	private int res_drawable_grid_pressed = 0;
	
	private Context mCnt = null;
	private final static String TAG = "ClassTableAdp";
	
	/**
	 * Visual states applied by changeTextViewStyle: EMPTY is a transparent background, NORMAL the
	 * normal grid drawable, PRESSED the pressed drawable with white text.
	 */
	private enum GridStatus
	{
		GRID_TYPE_EMPTY, GRID_TYPE_NORMAL, GRID_TYPE_PRESSED;
	}
	
	/**
	 * Holds the seven day-row layouts of one page view; a new holder is built on every
	 * instantiateItem call.
	 */
	class Page {
        LinearLayout row0;
        LinearLayout row1;
        LinearLayout row2;
        LinearLayout row3;
        LinearLayout row4;
        LinearLayout row5;
        LinearLayout row6;
    }
	
	private List<View> mViews;

	/**
	 * The detail panel must be assigned before initDetailView, which looks up its text views, and
	 * mCnt before the colour lookups below. The panel stays hidden until the first tap.
	 */
	public VerticalViewPagerClassTableAdp(List<View> mViews, List<CourseTablePageBean> _pageList, 
			RelativeLayout _classDetailRL, VerticalViewPager _classVVP, Context _mCnt) {
		this.mViews = mViews;
		pageList = _pageList;
		classDetailRL = _classDetailRL;
		classDetailRL.setVisibility(View.GONE);
		initDetailView();
		classVVP = _classVVP;
		mCnt = _mCnt;
		
		mSelectedPageId = -1;
		mSelectedRow = -1;
		mSelectedColwmn = -1;
		
		res_white_color = mCnt.getResources().getColor(R.color.white);
		res_gray_color = mCnt.getResources().getColor(R.color.course_tab_gird_normal_color);
		res_transparent_color = mCnt.getResources().getColor(R.color.transparent);
		res_grid_normal_text_color = mCnt.getResources().getColor(R.color.black_33);
		// Kept as resource ids rather than resolved drawables because they are only passed to
		// setBackgroundResource.
		res_drawable_grid_normal = R.drawable.bg_class_grid_normal;
		res_drawable_grid_pressed = R.drawable.bg_class_grid_pressed;
	}

	/**
	 * Caches the five detail text views and blanks them, so the panel shows no stale text when it
	 * first appears.
	 */
	private void initDetailView()
	{
		snameShortTV = (TextView) classDetailRL.findViewById(R.id.classTypeTV);
		snameTV = (TextView) classDetailRL.findViewById(R.id.classTypeTV2);
		classTimeTV = (TextView) classDetailRL.findViewById(R.id.teacher_timeTV);
		addrTV = (TextView) classDetailRL.findViewById(R.id.addrTV);
		teacherNameTV = (TextView) classDetailRL.findViewById(R.id.teacherNameTV);

		snameShortTV.setText("");
		snameTV.setText("");
		classTimeTV.setText("");
		addrTV.setText("");
		teacherNameTV.setText("");
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		// Only detaches the cached view; the same instance is re-added the next time this position
		// is instantiated.
		container.removeView(mViews.get(position));
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		// Data is bound again on every call, so text, tags, styles and click listeners are rebuilt
		// whenever a page is re-created.
		Page page = new Page();
		View pageView = mViews.get(position);

		page.row0 = (LinearLayout) pageView.findViewById(R.id.row0);
		page.row1 = (LinearLayout) pageView.findViewById(R.id.row1);
		page.row2 = (LinearLayout) pageView.findViewById(R.id.row2);
		page.row3 = (LinearLayout) pageView.findViewById(R.id.row3);
		page.row4 = (LinearLayout) pageView.findViewById(R.id.row4);
		page.row5 = (LinearLayout) pageView.findViewById(R.id.row5);
		page.row6 = (LinearLayout) pageView.findViewById(R.id.row6);
		
		CourseTablePageBean pageBean = pageList.get(position);
		if (pageBean != null)
		{
			CourseTableRowBean[] rowBeans = pageBean.getRows();
			
			// rows[i] is bound to the i-th layout here, and i becomes the row part of each cell
			// tag.
			initDatasToRows(new LinearLayout[]{page.row0, page.row1, page.row2, page.row3, page.row4, page.row5, page.row6}, rowBeans, position);
		}
		
		// The page view itself is returned as the key object, which is what lets isViewFromObject
		// compare by identity.
		container.addView(mViews.get(position), 0);
		return mViews.get(position);
	}

	@Override
	public int getCount()
	{
		// The count comes from mViews, so pageList is expected to have an entry for every view
		// position.
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return (view == object);
	}
	
    private void initDatasToRows(LinearLayout[] rowLLs, CourseTableRowBean[] rows, int pageId)
    {
    	if (rowLLs != null && rows != null)
    	{
    		// Bound by rows.length, so rowLLs needs at least that many layouts.
    		for (int i = 0; i < rows.length; i ++)
    		{
    			initDatasToGrids(rowLLs[i], rows[i], pageId, i);
    		}
    	}
    }
    
	private void initDatasToGrids(LinearLayout row, CourseTableRowBean rowBean, int pageId, int rowId)
    {
    	TextView weekNameTV = (TextView) row.findViewById(R.id.weekNameTV);
    	TextView dateTV = (TextView) row.findViewById(R.id.dateTV);
    	TextView tv1 = (TextView) row.findViewById(R.id.tv_school_timetable_item_class1);
    	TextView tv2 = (TextView) row.findViewById(R.id.tv_school_timetable_item_class2);
    	TextView tv3 = (TextView) row.findViewById(R.id.tv_school_timetable_item_class3);
    	TextView tv4 = (TextView) row.findViewById(R.id.tv_school_timetable_item_class4);
    	TextView tv5 = (TextView) row.findViewById(R.id.tv_school_timetable_item_class5);
    	TextView tv6 = (TextView) row.findViewById(R.id.tv_school_timetable_item_class6);
    	TextView tv7 = (TextView) row.findViewById(R.id.tv_school_timetable_item_class7);
    	
    	// Today's row is drawn white and shows only the label "今天" at 14sp. Other days are drawn
    	// gray and show the week name above a 10sp date.
    	if (rowBean.isToday())
    	{
    		row.setBackgroundColor(res_white_color);
    		
    		weekNameTV.setText(rowBean.getRowWeekName());
    		weekNameTV.setVisibility(View.GONE);
    		
    		dateTV.setText("今天");
    		dateTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    		dateTV.setBackgroundColor(res_white_color);
    		dateTV.setGravity(Gravity.CENTER);
    	}
    	else
    	{
    		row.setBackgroundColor(res_gray_color);
    		
    		weekNameTV.setText(rowBean.getRowWeekName());
    		weekNameTV.setVisibility(View.VISIBLE);
    		
    		// For a date in year-month-day form with a four-digit year, substring(5) drops the
    		// year and keeps "MM-dd". A null date shows the fixed text "01-01".
    		dateTV.setText(rowBean.getRowDate() == null ? "01-01" : rowBean.getRowDate().substring(5));
    		dateTV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    		dateTV.setBackgroundColor(res_transparent_color);
    		dateTV.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
    	}
    	
    	tv1.setText("");
    	tv2.setText("");
    	tv3.setText("");
    	tv4.setText("");
    	tv5.setText("");
    	tv6.setText("");
    	tv7.setText("");
    	
    	//给所有的gird打TAG
    	tv1.setTag(pageId + "," + rowId + "," + 0);
    	// Columns are zero-based. For example, the fourth cell of row 3 on page 2 gets "2,3,3".
    	// DisplayNextView matches a column to lessonTimeId - 1.
    	tv2.setTag(pageId + "," + rowId + "," + 1);
    	tv3.setTag(pageId + "," + rowId + "," + 2);
    	tv4.setTag(pageId + "," + rowId + "," + 3);
    	tv5.setTag(pageId + "," + rowId + "," + 4);
    	tv6.setTag(pageId + "," + rowId + "," + 5);
    	tv7.setTag(pageId + "," + rowId + "," + 6);
    	
    	TextView[] grids = new TextView[]{tv1, tv2, tv3, tv4, tv5, tv6, tv7};
    	
    	// Reused views may still carry the last bind's backgrounds, so every cell is reset to the
    	// empty style before the lessons below apply the normal drawable.
    	resetGridsStyle(grids);
    	
    	ArrayList<CourseTableBean> classList = rowBean.getRowClassList();
    	if (classList != null && classList.size() > 0)
    	{
    		for (CourseTableBean ctb : classList)
    		{
    			if (ctb != null)
    			{
    				LogUtil.i(TAG, "date=" + ctb.getDay() + ";sname=" + ctb.getSname() + ";shortName=" + ctb.getShortSname());
    				
    				try 
    				{
    					// Lesson time ids 1 to 7 go to cells tv1 to tv7; any other id lands in
    					// tv1. When two lessons share an id, the later one's short name overwrites
    					// the earlier.
    					switch (ctb.getLessonTimeId()) {
							case 1:
								tv1.setText(ctb.getShortSname());
								tv1.setBackgroundResource(res_drawable_grid_normal);
								break;
							case 2:
								tv2.setText(ctb.getShortSname());
								tv2.setBackgroundResource(res_drawable_grid_normal);
								break;
							case 3:
								tv3.setText(ctb.getShortSname());
								tv3.setBackgroundResource(res_drawable_grid_normal);
								break;
							case 4:
								tv4.setText(ctb.getShortSname());
								tv4.setBackgroundResource(res_drawable_grid_normal);
								break;
							case 5:
								tv5.setText(ctb.getShortSname());
								tv5.setBackgroundResource(res_drawable_grid_normal);
								break;
							case 6:
								tv6.setText(ctb.getShortSname());
								tv6.setBackgroundResource(res_drawable_grid_normal);
								break;
							case 7:
								tv7.setText(ctb.getShortSname());
								tv7.setBackgroundResource(res_drawable_grid_normal);
								break;

							default:
								tv1.setText(ctb.getShortSname());
								tv1.setBackgroundResource(res_drawable_grid_normal);
								break;
							}
					} 
    				catch (Exception e) 
    				{
    					e.printStackTrace();
					}
    			}
    		}
    	}
    	
    	//设置点击行为
    	for (TextView tv : grids)
    	{
    		// Every cell was tagged above, so each of the seven gets a listener. Each bind
    		// installs a fresh listener over the previous one.
    		if (tv.getTag() != null)
    		{
    			tv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) 
					{
						TextView clickGridTV = null;
						
						// On the first tap there is no earlier selection to restore.
						if (mSelectedGridTag == null)
						{
							mSelectedGridTag = v.getTag() == null ? "(0,0,0)" : v.getTag().toString();
							// findViewWithTag searches the pager's attached pages for an equal
							// tag. Because tags include the page id, a tag matches one cell across
							// pages. If that page is not attached the result is null, which
							// changeTextViewStyle ignores.
							clickGridTV = (TextView) classVVP.findViewWithTag(mSelectedGridTag);
							changeTextViewStyle(clickGridTV, GridStatus.GRID_TYPE_PRESSED);
							
							LogUtil.i(TAG, "mSelectedGridTag=" + mSelectedGridTag);
						}
						else
						{
							LogUtil.i(TAG, "mSelectedGridTag=" + mSelectedGridTag);
							
							// The previous cell goes back to EMPTY if it has no text, otherwise to
							// NORMAL, before the new tag replaces it.
							TextView oldGridTV = (TextView) classVVP.findViewWithTag(mSelectedGridTag);
							if (oldGridTV != null)
							{
								if (oldGridTV.getText().toString().equals(""))
								{
									changeTextViewStyle(oldGridTV, GridStatus.GRID_TYPE_EMPTY);
								}
								else
								{
									changeTextViewStyle(oldGridTV, GridStatus.GRID_TYPE_NORMAL);
								}
							}
							
							mSelectedGridTag = v.getTag() == null ? "(0,0,0)" : v.getTag().toString();
							
							clickGridTV = (TextView) classVVP.findViewWithTag(mSelectedGridTag);
							changeTextViewStyle(clickGridTV, GridStatus.GRID_TYPE_PRESSED);
							LogUtil.i(TAG, "mSelectedGridTag=" + mSelectedGridTag);
						}
						
						// Runs on every tap, including a repeat tap on the already selected cell,
						// so the flip animation replays each time.
						changeClassInfoByChooseTag(mSelectedGridTag);
					}
				});
    		}
    	}
    }
    
    /**
     * Does nothing for a null or empty array.
     */
    private void resetGridsStyle(TextView[] tvs)
    {
    	if (tvs == null || tvs.length == 0)
    	{
    		return;
    	}
    	
    	for (TextView tv : tvs)
    	{
    		changeTextViewStyle(tv, GridStatus.GRID_TYPE_EMPTY);
    	}
    }
    
    /**
     * Ignores a null view. Any status other than EMPTY or NORMAL is styled as PRESSED.
     */
    private void changeTextViewStyle(TextView gridTV, GridStatus styleType)
    {
    	if (gridTV != null)
    	{
    		if (styleType == GridStatus.GRID_TYPE_EMPTY)
    		{
    			gridTV.setBackgroundColor(res_transparent_color);
    			gridTV.setTextColor(res_grid_normal_text_color);
    		}
    		else if (styleType == GridStatus.GRID_TYPE_NORMAL)
    		{
    			gridTV.setBackgroundResource(res_drawable_grid_normal);
    			gridTV.setTextColor(res_grid_normal_text_color);
    		}
    		else
    		{
    			gridTV.setBackgroundResource(res_drawable_grid_pressed);
    			gridTV.setTextColor(res_white_color);
    		}
    	}
    }
    
    /**
     * Reveals the panel on the first tap. A null or empty tag blanks the fields. A tag that does
     * not split into exactly three parts returns with the fields unchanged. Number parse errors
     * are caught and printed.
     */
    private void changeClassInfoByChooseTag(String _gridTag)
    {
    	if (classDetailRL.getVisibility() == View.GONE)
    	{
    		classDetailRL.setVisibility(View.VISIBLE);
    	}
    	
    	if (_gridTag == null || _gridTag.equals(""))
    	{
    		snameShortTV.setText("");
    		snameTV.setText("");
    		classTimeTV.setText("");
    		addrTV.setText("");
    		teacherNameTV.setText("");
    		
    		return;
    	}
    	
    	String[] tags = _gridTag.split(",");
    	if (tags == null || tags.length != 3)
    	{
    		return;
    	}
    	try 
    	{
    		mSelectedPageId = Integer.valueOf(tags[0]);
    		mSelectedRow = Integer.valueOf(tags[1]);
    		mSelectedColwmn = Integer.valueOf(tags[2]);
    		LogUtil.i(TAG, "rowId=" + mSelectedRow + ";colwmn=" + mSelectedColwmn);
    		
    		// The range 0 to 6 matches the seven rows and seven cells per row; the page id is not
    		// range-checked here.
    		if (mSelectedRow >= 0 && mSelectedRow < 7 && mSelectedColwmn >= 0 && mSelectedColwmn < 7)
    		{
    			applyRotation(0, 90, mSelectedPageId, mSelectedRow, mSelectedColwmn);
    		}
    		
		} 
    	catch (Exception e) 
    	{
    		e.printStackTrace();
		}
    }
    
    /**
     * Starts the first half of the flip, from start to end degrees around the centre of
     * snameShortTV. For example, a 200×40 view rotates about (100, 20). _x, _y and _z are the
     * page, row and column handed to DisplayNextView.
     */
    private void applyRotation(float start, float end, int _x, int _y, int _z) 
    {
        // Find the center of the view
        final float centerX = snameShortTV.getWidth() / 2.0f;
        final float centerY = snameShortTV.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation 
        = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        // Each half lasts 500 ms, so a full flip takes one second. setFillAfter keeps the view at
        // the end angle until SwapViews starts the return rotation.
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(_x, _y, _z));

        snameShortTV.startAnimation(rotation);
    }
    
    @Override  
    public int getItemPosition(Object object) {    
     // Returns POSITION_NONE for every object rather than tracking where each page moved.
     return POSITION_NONE ;    
    } 
    
    /**
     * This class listens for the end of the first half of the animation. 
     * It then fills in the details of the chosen course and posts the
     * second half of the rotation.
     */
    class DisplayNextView implements Animation.AnimationListener {

    	/**
    	 * Page, row and column of the tapped cell, captured when the animation is created.
    	 */
    	int xPos = 0;
    	int yPos = 0;
    	int zPos = 0;
    	
        public DisplayNextView(int _selectedPageId, int _selectedRowId, int _selectedColumnId) 
        {
        	xPos = _selectedPageId;
        	yPos = _selectedRowId;
        	zPos = _selectedColumnId;
		}

        public void onAnimationStart(Animation animation) {
        }

        public void onAnimationEnd(Animation animation) 
        {
        	// Fills the detail fields at the moment the title is turned away. It searches the row
        	// for a lesson whose lessonTimeId - 1 equals zPos; for example, column 2 matches
        	// lessonTimeId 3.
        	CourseTablePageBean pageBean = pageList.get(xPos);
        	if (pageBean != null)
        	{
        		CourseTableRowBean rowBean = pageBean.getRows()[yPos];
        		
        		if (rowBean == null)
        		{
        			return;
        		}
        		
        		ArrayList<CourseTableBean> classList = rowBean.getRowClassList();
            	if (classList != null && classList.size() > 0)
            	{
            		boolean haveCourse = false;
            		for (CourseTableBean classBean : classList)
            		{
            			// Every matching lesson overwrites the fields, so the last match in the
            			// list is the one shown.
            			if (classBean != null && (classBean.getLessonTimeId() - 1) == zPos)
            			{
            				snameShortTV.setText(classBean.getSname());
                    		snameTV.setText(classBean.getCourseName());
                    		classTimeTV.setText(classBean.getDay() + " " + DateUtil.getDayOfWeek2(classBean.getDay()) + " " + classBean.getLessonTime());
                    		addrTV.setText(classBean.getAddress());
                    		teacherNameTV.setText(classBean.getTeacherName());
                    		
                    		haveCourse = true;
            			}
            		}
            		
            		// No matching lesson, or an empty or null list, clears all five fields so the
            		// panel does not show the previous lesson.
            		if (!haveCourse)
            		{
            			snameShortTV.setText("");
                		snameTV.setText("");
                		classTimeTV.setText("");
                		addrTV.setText("");
                		teacherNameTV.setText("");
            		}
            	}
        		else
        		{
        			snameShortTV.setText("");
            		snameTV.setText("");
            		classTimeTV.setText("");
            		addrTV.setText("");
            		teacherNameTV.setText("");
        		}
        	}
            
            // Post a runnable in the queue that will be executed after
            // the first half of the animation is executed.
            snameShortTV.post(new SwapViews());
        }

        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * This runnable rotates the detail view back from 90 degrees to face the user.
     */
    private final class SwapViews implements Runnable {

    	/**
    	 * The centre is measured again here, after the new text has been set.
    	 */
    	public void run() {
            final float centerX = snameShortTV.getWidth() / 2.0f;
            final float centerY = snameShortTV.getHeight() / 2.0f;
            Rotate3dAnimation rotation;

            snameShortTV.requestFocus();

            // Rotates back from 90 to 0 degrees with the same depth as the first half but false as
            // the last argument. It decelerates, mirroring the first half's acceleration.
            rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);

            rotation.setDuration(500);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            snameShortTV.startAnimation(rotation);
        }
    }
}
