/*
 * Builds a popup in which the user picks a lesson place, one of three study types, time slots and
 * a count of lesson hours to buy. The constructor inflates the layout, looks up the views, shows
 * or hides places and study types from the map and list it is given, and then wires the click
 * listeners. Selection state lives in view tags: place and study-type views hold Boolean tags, and
 * time cells hold TeachTime_DayBean objects whose check status is toggled in place. The public
 * getters read those same tags and the hour box, and a passing confirm dismisses the window and
 * sends message 3001 to the handler.
 */
package com.talretec.uplus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talretec.uplus.R;
import com.talretec.uplus.UplusHandler;
import com.talretec.uplus.model.TeachTimeBean;
import com.talretec.uplus.model.TeachTime_DayBean;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.util.ToastUtil;

import java.util.List;
import java.util.Map;

/**
 * 老师购买课程时选择上课地点、上课方式、上课时间
 * 
 */
@SuppressLint("NewApi")
public class PopWin_RegCourse {
	/**
	 * Used to inflate the layout, read colors and show toasts, so it must stay valid while the
	 * popup exists.
	 */
	private Context context = null;

	private PopupWindow popupWindow = null;
	
	/**
	 * The Boolean tag of each place view marks it as selected. setOnClickListener sets these tags,
	 * and getTeachPlaceId reads the tag of the second one.
	 */
	private TextView addrTV1 = null;			// 上课地点
	private TextView addrTV2 = null;
	
	private TextView studyTypeTV1 = null;		// 上课方式
	private TextView studyTypeTV2 = null;
	private TextView studyTypeTV3 = null;
	
	/**
	 * Only one of these rows is made visible when a study type is tapped: timeLL1 goes with the
	 * first type, timeLL2 with the second and timeLL3 with the third.
	 */
	private LinearLayout timeLL1 = null;	// 上课时间表
	private LinearLayout timeLL2 = null;
	private LinearLayout timeLL3 = null;
	
	/**
	 * Single-day cells for study types 2 and 3. getTeachTimeIds reads only these cells when one of
	 * those types is selected.
	 */
	private TextView morningType2TV = null;					// 上课时间
	private TextView afternoonType2TV = null;
	private TextView nightType2TV = null;
	private TextView morningType3TV = null;
	private TextView afternoonType3TV = null;
	private TextView nightType3TV = null;
	
	/**
	 * The arrays are sized in the constructor before findView fills them. Morning, afternoon and
	 * night arrays hold one cell per day column, seven in all.
	 */
	private TextView[] addrTVs = null;
	private TextView[] stdTypeTVs = null;
	private TextView[] morningTVs = null;
	private TextView[] afternoonTVs = null;
	private TextView[] nightTVs = null;
	
	private Button sureBtn = null;		// 确定按钮
	
	private EditText buyCountET = null;		// 购买课时数
	private Button addBtn = null;
	private Button reduceBtn = null;
	/**
	 * Also the starting value of the hour box, so add steps are refused until reduce has lowered
	 * the count.
	 */
	private int maxBuyCourseCount = 0;		// 最大购买课时数
	
	/**
	 * Holds the last value add or reduce wrote. The getters and the confirm check read the box
	 * text instead of this field.
	 */
	private int showBuyCount = 0;		// 显示的课时数量
	
	/**
	 * Gets the empty message 3001 when confirm succeeds.
	 */
	UplusHandler mHandler = null;

	public PopWin_RegCourse(Context _context, int _maxBuyCout, List<TeachTimeBean> _teachTimeList,
			Map<String, Boolean> _addrsMap, UplusHandler _mHandler) {
		context = _context;

		View view = LayoutInflater.from(context).inflate(
				R.layout.teacher_search_pop_win4, null);

		// The popup spans the full screen width and wraps its content height.
		int popWinWidth = context.getResources().getDisplayMetrics().widthPixels;
		popupWindow = new PopupWindow(view, popWinWidth,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Focusable lets the hour EditText take keyboard input inside the popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);

		 
		// These arrays must exist before findView, which stores views into them.
		addrTVs = new TextView[2];
		morningTVs = new TextView[7];
		afternoonTVs = new TextView[7];
		nightTVs = new TextView[7];
		stdTypeTVs = new TextView[3];
		maxBuyCourseCount = _maxBuyCout;
		
		showBuyCount = maxBuyCourseCount;

		// Order matters: findView fills the fields, initAddr and initTeachTimestoView set
		// visibility and cell tags, and setOnClickListener then reads both. It picks the starting
		// selection from visibility and attaches toggles only to cells already tagged as free.
		findView(view);

		initAddr(_addrsMap);
		
		initTeachTimestoView( _teachTimeList ) ;	// 根据老师的上课时间显示高亮

		
		mHandler = _mHandler;
		
		setOnClickListener();
	}

	private void findView(View view) {
		addrTV1 = (TextView) view.findViewById(R.id.addrTV1);
		addrTV2 = (TextView) view.findViewById(R.id.addrTV2);
		
		studyTypeTV1 = (TextView) view.findViewById(R.id.studyTypeTV1);
		studyTypeTV2 = (TextView) view.findViewById(R.id.studyTypeTV2);
		studyTypeTV3 = (TextView) view.findViewById(R.id.studyTypeTV3);
		
		timeLL1 = (LinearLayout)view.findViewById(R.id.timeLL1);
		timeLL2 = (LinearLayout)view.findViewById(R.id.timeLL2);
		timeLL3 = (LinearLayout)view.findViewById(R.id.timeLL3);
		
		morningType2TV = (TextView)view.findViewById(R.id.morningType2TV);
		afternoonType2TV = (TextView)view.findViewById(R.id.afternoonType2TV);
		nightType2TV = (TextView)view.findViewById(R.id.nightType2TV);
		morningType3TV = (TextView)view.findViewById(R.id.morningType3TV);
		afternoonType3TV = (TextView)view.findViewById(R.id.afternoonType3TV);
		nightType3TV = (TextView)view.findViewById(R.id.nightType3TV);
		
		sureBtn = (Button) view.findViewById(R.id.sureBtn);
		
		// Cells are found by adding i to the id of the first cell in each row, so the seven ids of
		// each row must be consecutive in R.
		int morningR = R.id.morningTV1;
		int afternoonR = R.id.afternoonTV1;
		int nightR = R.id.nightTV1;
		for( int i=0; i<7; i++) {
			morningTVs[i] = (TextView)view.findViewById(morningR+i);
			afternoonTVs[i] = (TextView)view.findViewById(afternoonR+i);
			nightTVs[i] = (TextView)view.findViewById(nightR+i);
		}
		
		addrTVs[0] = addrTV1;
		addrTVs[1] = addrTV2;
		
		stdTypeTVs[0] = studyTypeTV1;
		stdTypeTVs[1] = studyTypeTV2;
		stdTypeTVs[2] = studyTypeTV3;
		
		buyCountET = (EditText)view.findViewById(R.id.buyCountET);
		// The box starts at the maximum purchasable hours.
		buyCountET.setText( maxBuyCourseCount+"");
		addBtn = (Button)view.findViewById(R.id.addBtn);
		reduceBtn = (Button)view.findViewById(R.id.reduceBtn);
		
		setAddDelBtn();
	}
	
	// 根据老师的上课时间显示高亮
	private void initTeachTimestoView(List<TeachTimeBean> _teachTimeList) {
		// With a null or empty list, every study type, row and cell keeps the state the layout
		// gives it.
		if( _teachTimeList == null || _teachTimeList.size() == 0)
			return ;
		
		for( TeachTimeBean tt : _teachTimeList) {
			// Type 1 is the weekly grid. List entry i fills day column i. In each day map, key 1
			// is morning, 2 is afternoon and 3 is night. Free slots turn green and others gray,
			// and the bean is kept as the cell tag.
			if( tt.getTeachType() == 1 ) {
				if( tt.isSupport() ) {
					studyTypeTV1.setVisibility(View.VISIBLE);
					timeLL1.setVisibility(View.VISIBLE);
					
					List<Map<Integer, TeachTime_DayBean>> list =  tt.getTimeList();
					if( list != null && list.size() > 0){
						for( int i=0; i< list.size(); i++) {
							Map<Integer, TeachTime_DayBean> map = list.get(i);
							morningTVs[i].setTag(map.get(1));
							if( map.get(1).isFree() ) {
								morningTVs[i].setBackgroundColor(Color.GREEN);
							} else {
								morningTVs[i].setBackgroundColor(Color.GRAY);
							}
							
							afternoonTVs[i].setTag(map.get(2));
							if( map.get(2).isFree() ) {
								afternoonTVs[i].setBackgroundColor(Color.GREEN);
							} else {
								afternoonTVs[i].setBackgroundColor(Color.GRAY);
							}
							
							nightTVs[i].setTag(map.get(3));
							if( map.get(3).isFree() ) {
								nightTVs[i].setBackgroundColor(Color.GREEN);
							} else {
								nightTVs[i].setBackgroundColor(Color.GRAY);
							}
						}
					}
				} else {
					studyTypeTV1.setVisibility(View.GONE);
					timeLL1.setVisibility(View.GONE);
				}
			} else if( tt.getTeachType() == 2 ){
				if( tt.isSupport() ) {
					studyTypeTV2.setVisibility(View.VISIBLE);
					
					// 表头显示
					if ( timeLL1.getVisibility() == View.GONE) {
						timeLL2.setVisibility(View.VISIBLE);
					} else {
						timeLL2.setVisibility(View.GONE);
					}
					
					// Only the first day map is used. If a key is missing, map.get returns null
					// and isFree throws, and the catch prints the trace and leaves the remaining
					// cells untouched.
					try {
						List<Map<Integer, TeachTime_DayBean>> list =  tt.getTimeList();
						if( list != null && list.size() > 0){
							Map<Integer, TeachTime_DayBean> map = list.get(0);
							morningType2TV.setTag(map.get(1));
							if( map.get(1).isFree() ) {
								morningType2TV.setBackgroundColor(Color.GREEN);
							} else {
								morningType2TV.setBackgroundColor(Color.GRAY);
							}
							
							afternoonType2TV.setTag(map.get(2));
							if( map.get(2).isFree() ) {
								afternoonType2TV.setBackgroundColor(Color.GREEN);
							} else {
								afternoonType2TV.setBackgroundColor(Color.GRAY);
							}
							
							nightType2TV.setTag(map.get(3));
							if( map.get(3).isFree() ) {
								nightType2TV.setBackgroundColor(Color.GREEN);
							} else {
								nightType2TV.setBackgroundColor(Color.GRAY);
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					studyTypeTV2.setVisibility(View.GONE);
					timeLL2.setVisibility(View.GONE);
				}
			} else {
				if( tt.isSupport() ) {
					studyTypeTV3.setVisibility(View.VISIBLE);
					// The type 3 row shows only when both earlier rows are hidden, so at most one
					// row is opened by default.
					if ( timeLL1.getVisibility() == View.GONE
							&& timeLL2.getVisibility() == View.GONE) {
						timeLL3.setVisibility(View.VISIBLE);
					} else {
						timeLL3.setVisibility(View.GONE);
					}
					
					try {
						List<Map<Integer, TeachTime_DayBean>> list =  tt.getTimeList();
						if( list != null && list.size() > 0){
							Map<Integer, TeachTime_DayBean> map = list.get(0);
							morningType3TV.setTag(map.get(1));
							if( map.get(1).isFree() ) {
								morningType3TV.setBackgroundColor(Color.GREEN);
							} else {
								morningType3TV.setBackgroundColor(Color.GRAY);
							}
							
							afternoonType3TV.setTag(map.get(2));
							if( map.get(2).isFree() ) {
								afternoonType3TV.setBackgroundColor(Color.GREEN);
							} else {
								afternoonType3TV.setBackgroundColor(Color.GRAY);
							}
							
							nightType3TV.setTag(map.get(3));
							if( map.get(3).isFree() ) {
								nightType3TV.setBackgroundColor(Color.GREEN);
							} else {
								nightType3TV.setBackgroundColor(Color.GRAY);
							}
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
				} else {
					studyTypeTV3.setVisibility(View.GONE);
					timeLL3.setVisibility(View.GONE);
				}
			}
		}
	}

	private void initAddr( Map<String, Boolean> _addrsMap) {
		// A null map leaves both place views as laid out. A non-null map must hold both exact
		// keys, because each get result is unboxed to boolean.
		if( _addrsMap != null) {
			if(_addrsMap.get("线下中心") )	{// 线下中心
				addrTV1.setText("线下中心");
				addrTV1.setVisibility(View.VISIBLE);
			} else {
				addrTV1.setVisibility(View.GONE);
			}
			
			if(_addrsMap.get("上门服务") ) {	// 上门服务
				addrTV2.setText("上门服务");
				addrTV2.setVisibility(View.VISIBLE);
			} else {
				addrTV2.setVisibility(View.GONE);
			}
		}
	}
	
	private void setAddDelBtn() {
		// Both listeners parse the box text with Integer.valueOf, so the text must be a number
		// when it is not empty.
		addBtn.setOnClickListener( new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The step of 2 applies to the number in the text box, up to the maximum. For
				// example, with a maximum of 10 the box starts at 10, add is refused, reduce gives
				// 8, and add then gives 10 again. An empty box counts as 0.
				int count = buyCountET.length() == 0 ? 0 : Integer.valueOf(buyCountET.getText().toString());
				if( count + 2 <= maxBuyCourseCount) {
					showBuyCount = count + 2;
					buyCountET.setText(showBuyCount+"");
				} else {
					ToastUtil.showLong(context, "已经是最大购买数量");
					return ;
				}
			}
			
		});
		reduceBtn.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// A step that would leave 0 or below is refused. For example, a box showing 1 or
				// 2 allows no reduce step. An empty box counts as 0.
				int count = buyCountET.length() == 0 ? 0 : Integer.valueOf(buyCountET.getText().toString());
				if( count - 2 > 0) { 
					showBuyCount = count - 2;
					buyCountET.setText(showBuyCount+"");
				} else {
					ToastUtil.showShort(context, "购买课时数必须大于0");
					return ;
				}
			}
			
		});
		
	}

	private void setOnClickListener() {
		
		// The two places act as a radio pair: tapping one styles and tags it true, and styles and
		// tags the other false. Any id other than addrTV1 is treated as the second place.
		for(int i=0; i< addrTVs.length; i++) {
			addrTVs[i].setTag(false);
			
			addrTVs[i].setOnClickListener( new OnClickListener(){

				@Override
				public void onClick(View v) {
					refreshUIbyTag((TextView)v, true);
					((TextView)v).setTag(true);
					if( v.getId() == R.id.addrTV1) {
						refreshUIbyTag(addrTV2, false);
						addrTV2.setTag(false);
					}else {
						refreshUIbyTag(addrTV1, false);
						addrTV1.setTag(false);
					}
				}
				
			});
		}
		// The first address starts selected, or the second when initAddr has hidden the first.
		TextView firstAddr = addrTV1.getVisibility() != View.GONE ? addrTV1 : addrTV2;
		firstAddr.setTag(true);
		refreshUIbyTag(firstAddr, true);
		
		// The study types act as a radio group. Each tap also shows the matching time row and
		// hides the other two, so getTeachTimeIds reads the grid the user sees.
		for(int i=0; i< stdTypeTVs.length; i++) {
			stdTypeTVs[i].setTag(false);
			
			stdTypeTVs[i].setOnClickListener(  new OnClickListener(){

				@Override
				public void onClick(View v) {
					refreshUIbyTag((TextView)v, true);
					((TextView)v).setTag(true);
					if( v.getId() == R.id.studyTypeTV1) {
						timeLL1.setVisibility(View.VISIBLE);
						refreshUIbyTag(studyTypeTV2, false);
						refreshUIbyTag(studyTypeTV3, false);
						studyTypeTV2.setTag(false);
						studyTypeTV3.setTag(false);
						
						timeLL2.setVisibility(View.GONE);
						timeLL3.setVisibility(View.GONE);
					}else if( v.getId() == R.id.studyTypeTV2 ) {
						timeLL1.setVisibility(View.GONE);
						timeLL2.setVisibility(View.VISIBLE);
						timeLL3.setVisibility(View.GONE);
						
						refreshUIbyTag(studyTypeTV1, false);
						refreshUIbyTag(studyTypeTV3, false);
						studyTypeTV1.setTag(false);
						studyTypeTV3.setTag(false);
					}else {
						timeLL1.setVisibility(View.GONE);
						timeLL2.setVisibility(View.GONE);
						timeLL3.setVisibility(View.VISIBLE);
						
						refreshUIbyTag(studyTypeTV1, false);
						refreshUIbyTag(studyTypeTV2, false);
						studyTypeTV1.setTag(false);
						studyTypeTV2.setTag(false);
					}
				}
				
			});
		}
		
		// The first shown study type starts selected, so getTeachTimeIds reads the grid shown
		// until another type is tapped.
		TextView firstType = studyTypeTV1.getVisibility() != View.GONE ? studyTypeTV1
				: studyTypeTV2.getVisibility() != View.GONE ? studyTypeTV2 : studyTypeTV3;
		firstType.setTag(true);
		refreshUIbyTag(firstType, true);
		
		// 第一种上课方式的上课时间
		for(int i=0; i< morningTVs.length; i++) {
			
			final TeachTime_DayBean tt1  =
					(TeachTime_DayBean)morningTVs[i].getTag();
			if( tt1 != null && tt1.isFree()) {
				morningTVs[i].setOnClickListener(  new OnClickListener(){
	
					@Override
					public void onClick(View v) {
						// The tag is the same bean object taken from the list passed to the
						// constructor, so toggling its check status also changes that list's
						// entry.
						TeachTime_DayBean ttdb = (TeachTime_DayBean)v.getTag();
	
						boolean isChecked = ttdb.isCheckStatus();
						
						if( isChecked) {
							isChecked = false;
						} else {
							isChecked = true;
						}
	
						
						// The new style is applied before the bean is updated. A cell that is
						// unchecked again returns to green.
						refreshTeachTime((TextView)v, isChecked);
						ttdb.setCheckStatus(isChecked);
						LogUtil.i("RegCourseWin", "单元格选中状态已经被修改了");
						((TextView)v).setTag(ttdb);
					}
				});
			}
			
			final TeachTime_DayBean tt2 =
					(TeachTime_DayBean)afternoonTVs[i].getTag();
			if( tt2 != null && tt2.isFree()) {
				afternoonTVs[i].setOnClickListener( new OnClickListener(){
	
					@Override
					public void onClick(View v) {
						TeachTime_DayBean ttdb = (TeachTime_DayBean)v.getTag();
	
						boolean isChecked = ttdb.isCheckStatus();
	
						if( isChecked) {
							isChecked = false;
						} else {
							isChecked = true;
						}
	
						
						refreshTeachTime((TextView)v, isChecked);
						ttdb.setCheckStatus(isChecked);
						LogUtil.i("RegCourseWin", "单元格选中状态已经被修改了");
						((TextView)v).setTag(ttdb);
					}
				});
			}
			
			final TeachTime_DayBean tt3 =
					(TeachTime_DayBean)nightTVs[i].getTag();
			if( tt3 != null && tt3.isFree()) {
				nightTVs[i].setOnClickListener( new OnClickListener(){
	
					@Override
					public void onClick(View v) {
						TeachTime_DayBean ttdb = (TeachTime_DayBean)v.getTag();
	
						boolean isChecked = ttdb.isCheckStatus();
	
						if( isChecked) {
							isChecked = false;
						} else {
							isChecked = true;
						}
	
						
						refreshTeachTime((TextView)v, isChecked);
						ttdb.setCheckStatus(isChecked);
						LogUtil.i("RegCourseWin", "单元格选中状态已经被修改了");
						((TextView)v).setTag(ttdb);
					}
				});
			}
		}
		
		// The single-day cells of types 2 and 3 get the same toggle as the weekly grid.
		TextView[] txArray = new TextView[]{ 
				morningType2TV, afternoonType2TV, nightType2TV, 
				morningType3TV, afternoonType3TV, nightType3TV
		};
		
		for( final TextView tv : txArray ) {
			final TeachTime_DayBean ttdb = (TeachTime_DayBean)tv.getTag();
			if( ttdb != null && ttdb.isFree()) {
				tv.setOnClickListener(  new OnClickListener(){
	
					@Override
					public void onClick(View v) {
	
						TeachTime_DayBean ttdb = (TeachTime_DayBean)v.getTag();
	
						boolean isChecked = ttdb.isCheckStatus();
	
						if( isChecked) {
							isChecked = false;
						} else {
							isChecked = true;
						}
	
						
						refreshTeachTime((TextView)v, isChecked);
						ttdb.setCheckStatus(isChecked);
						LogUtil.i("RegCourseWin", "单元格选中状态已经被修改了");
						((TextView)v).setTag(ttdb);
					}
				});
			}
		}

		sureBtn.setOnClickListener( new OnClickListener(){

			@Override
			public void onClick(View v) {
				// An empty box counts as 0 and is refused. A nonzero count passes only if
				// getTeachTimeIds finds at least one checked cell for the selected study type.
				if((buyCountET.length() == 0 ? 0 : Integer.valueOf(buyCountET.getText().toString())) == 0 ) {
					ToastUtil.showShort(context, "购买课时数必须大于0");
					return ;
				} else {
					String teachTimeIds = getTeachTimeIds();
					if( teachTimeIds.equals("") ) {
						ToastUtil.showShort(context, "您没有选择上课时间 ");
						return ;
					}
				}
				
				// The message carries no data, so its receiver has to read the choices through the
				// getters. The popup is already dismissed by then, but its views and tags still
				// hold the values.
				popupWindow.dismiss();
				mHandler.sendEmptyMessage(3001);
			}
			
		});
	}
	
	// 获取购买课时数
	public int getBuyClassCount() {
		// Parses the box directly. After a successful confirm the box holds a nonzero number,
		// because confirm refuses an empty box.
		return Integer.valueOf(buyCountET.getText().toString());
	}
	
	// 获取上课地点
	public int getTeachPlaceId() {
		// Returns 1 when the second place is tagged as selected and 0 otherwise. For example, if
		// the first place is selected the second tag is false and the result is 0.
		return Boolean.valueOf(addrTV2.getTag().toString()) == true
				? 1 : 0;
	}
	
	// 返回上课时间编码字符串
	public String getTeachTimeIds() {
		
		// Collects the time keys of checked cells as a comma-separated string. Only the first
		// study type whose tag is true is read, so checks left in a hidden grid are ignored.
		String _time = "";
		
		if( Boolean.valueOf(studyTypeTV1.getTag().toString()) ) {
			
			TeachTime_DayBean morningTt = null;
			TeachTime_DayBean afterTt = null;
			TeachTime_DayBean nightTt = null;
			boolean moring = false;
			boolean afternoon = false;
			boolean night = false;
			// Keys go day by day, with morning, afternoon and night in that order within each day.
			// For example, if day 0 morning and day 1 night are checked, the result is the day 0
			// morning key, a comma, then the day 1 night key.
			for( int i=0; i<7; i++) {
				morningTt = (TeachTime_DayBean)morningTVs[i].getTag();
				moring = ( morningTt == null ? false : morningTt.isCheckStatus());
				
				afterTt = (TeachTime_DayBean)afternoonTVs[i].getTag();
				afternoon = ( afterTt == null ? false : afterTt.isCheckStatus());
				
				nightTt = (TeachTime_DayBean)nightTVs[i].getTag();
				night = (nightTt == null ? false : nightTt.isCheckStatus());
				
				if(moring) {
					// A comma goes in only once something has been added, so the string has no
					// leading or trailing comma.
					if (!_time.equals("")) {
						_time += ",";
					}
					_time += morningTt.getTimeKey();
				}
				if (afternoon) {
					if (!_time.equals("")) {
						_time += ",";
					}
					_time += afterTt.getTimeKey();
				}
				if (night) {
					if (!_time.equals("")) {
						_time += ",";
					}
					_time += nightTt.getTimeKey();
				}
			}
			
		} else if( Boolean.valueOf(studyTypeTV2.getTag().toString()) ) {
			TeachTime_DayBean morningTt = null;
			TeachTime_DayBean afterTt = null;
			TeachTime_DayBean nightTt = null;
			boolean moring = false;
			boolean afternoon = false;
			boolean night = false;
			
			// 只获取第一天的
			morningTt = (TeachTime_DayBean)morningType2TV.getTag();
			moring = ( morningTt == null ? false : morningTt.isCheckStatus());
			
			afterTt = (TeachTime_DayBean)afternoonType2TV.getTag();
			afternoon = ( afterTt == null ? false : afterTt.isCheckStatus());
			
			nightTt = (TeachTime_DayBean)nightType2TV.getTag();
			night = (nightTt == null ? false : nightTt.isCheckStatus());
			
			if(moring) {
				if (!_time.equals("")) {
					_time += ",";
				}
				_time += morningTt.getTimeKey();
			}
			if (afternoon) {
				if (!_time.equals("")) {
					_time += ",";
				}
				_time += afterTt.getTimeKey();
			}
			if (night) {
				if (!_time.equals("")) {
					_time += ",";
				}
				_time += nightTt.getTimeKey();
			}
			
		} else if ( Boolean.valueOf(studyTypeTV3.getTag().toString() ) ){
			TeachTime_DayBean morningTt = null;
			TeachTime_DayBean afterTt = null;
			TeachTime_DayBean nightTt = null;
			boolean moring = false;
			boolean afternoon = false;
			boolean night = false;
			
			// 只获取第一天的
			morningTt = (TeachTime_DayBean)morningType3TV.getTag();
			moring = ( morningTt == null ? false : morningTt.isCheckStatus());
			
			afterTt = (TeachTime_DayBean)afternoonType3TV.getTag();
			afternoon = ( afterTt == null ? false : afterTt.isCheckStatus()  );
			
			nightTt = (TeachTime_DayBean)nightType3TV.getTag();
			night = (nightTt == null ? false : nightTt.isCheckStatus());
			
			if(moring) {
				if (!_time.equals("")) {
					_time += ",";
				}
				_time += morningTt.getTimeKey();
			}
			if (afternoon) {
				if (!_time.equals("")) {
					_time += ",";
				}
				_time += afterTt.getTimeKey();
			}
			if (night) {
				if (!_time.equals("")) {
					_time += ",";
				}
				_time += nightTt.getTimeKey();
			}
		} else {	// 上面都不选择
			// No study type is selected, so the empty string is returned and confirm reads it as
			// no time chosen.
			return _time;
		}
		
		LogUtil.i("PopWin_RegCourse", "上课时间编码：time=" + _time);
		return _time;
	}

	/**
	 * Styles a place or study-type view: selected gets red text on the pressed box background, and
	 * unselected gets the normal text color and no background.
	 */
	private void refreshUIbyTag( TextView _textView, boolean isChecked ) {
		if( isChecked ) {
			_textView.setTextColor(context.getResources().getColor(R.color.red));
			_textView.setBackgroundResource(R.drawable.bg_index_popwin_textbox_pressed);
		} else {
			_textView.setTextColor(context.getResources().getColor(R.color.teacher_list_normal_text_color));
			try {
				_textView.setBackground(null);
			} catch( Exception e ) {
				_textView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}
	
	/**
	 * Styles a time cell. Unchecking restores green, the color initTeachTimestoView gives free
	 * cells, since only free cells can toggle.
	 */
	private void refreshTeachTime ( TextView _textView, boolean isChecked ) {
		if( isChecked ) {
			_textView.setTextColor(context.getResources().getColor(R.color.red));
			_textView.setBackgroundResource(R.drawable.bg_index_popwin_textbox_pressed);
		} else {
			_textView.setTextColor(context.getResources().getColor(R.color.teacher_list_normal_text_color));
			_textView.setBackgroundColor(Color.GREEN);
		}
	}
	
	private void refreshTimeTvByTag ( TextView _textView, boolean isChecked ) {
		if( isChecked ) {
			_textView.setTextColor(context.getResources().getColor(R.color.red));
			_textView.setBackgroundResource(R.drawable.bg_index_popwin_textbox_pressed);
		} else {
			_textView.setTextColor(context.getResources().getColor(R.color.teacher_list_normal_day_time_color));
			try {
				_textView.setBackground(null);
			} catch( Exception e ) {
				_textView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	public void showAsDropDown(View parent) {
		// Opens the popup under the given view, then update applies the window's current settings.
		popupWindow.showAsDropDown(parent);
		popupWindow.update();
	}

	public boolean isShow() {
		return popupWindow.isShowing();
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	/**
	 * Exposes the underlying window. Dismissing it through this object or dismiss() closes it
	 * without sending message 3001.
	 */
	public PopupWindow getPopWin() {
		return popupWindow;
	}
}
