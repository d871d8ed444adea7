/*
 * Shows a full-width filter popup where the user toggles gender, address and time-slot cells, then
 * turns the choices into a query string. Each cell keeps its checked state as a Boolean tag; a
 * click flips the tag and repaints the cell. Only the confirm button copies the tags into the
 * shared map, through putSex, putAddr and putTime, and then dismisses. getQueryCount and
 * getQueryString read only that map, so they reflect the last confirm and not unconfirmed toggles.
 */
package com.talretec.uplus.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.talretec.uplus.R;
import com.talretec.uplus.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Suppresses lint's API-level warning for calls such as the View.setBackground call in
 * refreshUIbyTag.
 */
@SuppressLint("NewApi")
public class PopQueryWin3 {

	private PopupWindow popupWindow = null;
	private Context context = null;
	
	/** 性别 */
	private TextView sexTV1 = null;
	private TextView sexTV2 = null;
	/**
	 * Grouping arrays let one loop per group attach listeners; findView fills them, so they hold
	 * nulls until it runs.
	 */
	private TextView[] sexTVs = new TextView[2];
	
	private TextView addrTV1=null;
	private TextView addrTV2=null;
	private TextView addrTV3=null;
	private TextView[] addrTVs=new TextView[3];
	
	/**
	 * Seven cells per row, one per day; index i in each of the three arrays is the same day.
	 */
	private TextView[] morningTVs=new TextView[7];
	private TextView[] afternoonTVs=new TextView[7];
	private TextView[] nightTVs=new TextView[7];
	
	private Button sureBtn=null;
	
	/** 性别、上课地点、上课时间 */
	private Map<String,String> map =null;
	
	/**
	 * Tapping this view closes the popup without writing the current toggles to the map.
	 */
	private TextView spaceTV =null;
	
	public PopQueryWin3(Context _context) {
		this.context = _context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.teacher_search_pop_win3,null);
		spaceTV =(TextView) view.findViewById(R.id.spaceTV);
		
		// The popup is as wide as the screen and as tall as its parent.
		int _width = context.getResources().getDisplayMetrics().widthPixels;
		popupWindow = new PopupWindow(view, _width, ViewGroup.LayoutParams.MATCH_PARENT);
		// A non-null background together with setFocusable lets the window consume touches and the
		// back key so it can dismiss itself.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        
        map =new HashMap<String, String>();
        
        sexTVs =new TextView[2];
        
        addrTVs =new TextView[3];
        
        morningTVs =new TextView[7];
        afternoonTVs =new TextView[7];
        nightTVs =new TextView[7];
        
		// findView must run before setOnClickListener, which dereferences every array entry and
		// sureBtn.
		findView(view);
		setOnClickListener();
	}
	
	private void findView(View parent){
		sexTV1 =(TextView) parent.findViewById(R.id.sexTV1);
		sexTV2 =(TextView) parent.findViewById(R.id.sexTV2);
		
		addrTV1 =(TextView) parent.findViewById(R.id.addrTV1);
		addrTV2 =(TextView) parent.findViewById(R.id.addrTV2);
		addrTV3 =(TextView) parent.findViewById(R.id.addrTV3);
		
		sureBtn =(Button) parent.findViewById(R.id.sureBtn);
		
		// Looking up by incrementing ids needs each row's seven ids to be consecutive integers in
		// R, starting at the *TV1 id.
		int morningR_id =R.id.morningTV1;
		int afternoonR_id =R.id.afternoonTV1;
		int nightR_id =R.id.nightTV1;
		for (int i = 0; i < 7; i++) {
			morningTVs[i] =(TextView) parent.findViewById(morningR_id++);
			afternoonTVs[i] =(TextView) parent.findViewById(afternoonR_id++);
			nightTVs[i] =(TextView) parent.findViewById(nightR_id++);
		}
		
		sexTVs[0] =sexTV1;
		sexTVs[1] =sexTV2;
		
		addrTVs[0]=addrTV1;
		addrTVs[1]=addrTV2;
		addrTVs[2]=addrTV3;
	}
	
	private void setOnClickListener(){
		for (int i = 0; i < sexTVs.length; i++) {
			// Every cell starts unchecked; the click handlers and the put methods parse this tag,
			// so a cell without a tag would throw on toString.
			sexTVs[i].setTag(false);
			sexTVs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds a Boolean, so toString gives "true" or "false" and
					// Boolean.valueOf turns it back into the flag.
					boolean isChecked = Boolean.valueOf(v.getTag().toString());
					isChecked = !isChecked;
					refreshUIbyTag((TextView)v, isChecked);
					((TextView)v).setTag(isChecked);
				}
			});
		}
		
		for (int i = 0; i < addrTVs.length; i++) {
			addrTVs[i].setTag(false);
			addrTVs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isChecked = Boolean.valueOf(v.getTag().toString());
					isChecked = !isChecked;
					refreshUIbyTag((TextView)v, isChecked);
					((TextView)v).setTag(isChecked);
					
				}
			});
		}
		// The first address cell starts checked, so a confirm without touching the address row
		// still sends that cell's text.
		addrTV1.setTag(true);
		refreshUIbyTag(addrTV1, true);
		
		for (int i = 0; i < morningTVs.length; i++) {
			morningTVs[i].setTag(false);
			morningTVs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isChecked = Boolean.valueOf(v.getTag().toString());
					isChecked = !isChecked;
					refreshTimeTvByTag((TextView)v, isChecked);
					((TextView)v).setTag(isChecked);
				}
			});
			
			afternoonTVs[i].setTag(false);
			afternoonTVs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isChecked = Boolean.valueOf(v.getTag().toString());
					isChecked = !isChecked;
					refreshTimeTvByTag((TextView)v, isChecked);
					((TextView)v).setTag(isChecked);
				}
			});
			nightTVs[i].setTag(false);
			nightTVs[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isChecked = Boolean.valueOf(v.getTag().toString());
					isChecked = !isChecked;
					refreshTimeTvByTag((TextView)v, isChecked);
					((TextView)v).setTag(isChecked);
				}
			});
		}
		
		sureBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three put methods overwrite their keys on every confirm, so unchecking
				// everything stores empty strings rather than leaving old values.
				putSex();
				putAddr();
				putTime();
				// Dismissing after the map is filled means a dismiss listener can already read the
				// new count and query string.
				popupWindow.dismiss();
			}
		});
		
		spaceTV.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * A single listener slot: a later call replaces the listener set earlier.
	 */
	public void setOnDissmissListener(OnDismissListener _listener){
		popupWindow.setOnDismissListener(_listener);
	}
	
	private void putSex(){
		boolean sexChk1 = Boolean.valueOf(sexTVs[0].getTag().toString());
		boolean sexChk2 = Boolean.valueOf(sexTVs[1].getTag().toString());
		// Each of the four checked combinations maps to one fixed value; both unchecked gives an
		// empty string, which the readers below treat as no filter.
		if (sexChk1 && sexChk2) {
			map.put("gender", "男女");
		} else if (sexChk1 && !sexChk2) {
			map.put("gender", "男");
		} else if (!sexChk1 && sexChk2) {
			map.put("gender", "女");
		} else {
			map.put("gender", "");
		}
		
	}
	
	/**
	 * Joins the display text of checked address cells with "|"; for example, if cells with text A
	 * and C are checked, the result is "A|C", and with none checked it is "".
	 */
	private void putAddr(){
		String _addr ="";
		for (TextView tv : addrTVs) {
			boolean tag =Boolean.valueOf(tv.getTag().toString());
			if(tag){
				// The separator goes only before the second and later names, so there is never a
				// leading "|".
				if(_addr.equals("")){
					_addr +=tv.getText().toString();
				}else{
					_addr +="|"+tv.getText().toString();
				}
			}
		}
		map.put("address", _addr);
	}
	
	/**
	 * Encodes each checked slot as a two-digit code, day index plus one followed by 1, 2 or 3 for
	 * morning, afternoon or night, joined with commas; for example, first-day morning plus
	 * third-day night gives "11,33".
	 */
	private void putTime(){
		String _time="";
		for (int i = 0; i < 7; i++) {
			boolean moring =Boolean.valueOf(morningTVs[i].getTag().toString());
			boolean afternoon =Boolean.valueOf(afternoonTVs[i].getTag().toString());
			boolean night =Boolean.valueOf(nightTVs[i].getTag().toString());
			
			// Each branch differs only in its leading digit; the else branch handles i==6, the
			// seventh day, giving codes 71 to 73.
			if(i==0){
				if(moring){
					// Adds a comma only when something is already written, so the string never
					// starts with a comma.
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="11";
				}
				if(afternoon){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="12";
				}
				if(night){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="13";
				}
			}else if(i==1){
				if(moring){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="21";
				}
				if(afternoon){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="22";
				}
				if(night){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="23";
				}
			}else if(i==2){
				if(moring){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="31";
				}
				if(afternoon){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="32";
				}
				if(night){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="33";
				}
			}else if(i==3){
				if(moring){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="41";
				}
				if(afternoon){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="42";
				}
				if(night){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="43";
				}
			}else if(i==4){
				if(moring){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="51";
				}
				if(afternoon){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="52";
				}
				if(night){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="53";
				}
			}else if(i==5){
				if(moring){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="61";
				}
				if(afternoon){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="62";
				}
				if(night){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="63";
				}
			}else{
				if(moring){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="71";
				}
				if(afternoon){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="72";
				}
				if(night){
					if(!_time.equals("")){
						_time+=",";
					}
					_time +="73";
				}
			}
		}
		
		LogUtil.i("TeacherList_win3", "time="+_time);
		map.put("time", _time);
	}
	
	/**
	 * Counts how many of the three filters hold a non-empty value, from 0 to 3; before the first
	 * confirm the map is empty and the result is 0.
	 */
	public int getQueryCount(){
		int ret=0;
		if(map==null || map.size()==0){
			return ret;
		}else{
			if(map.containsKey("gender") && !map.get("gender").equals("")){
				ret++;
			}
			
			if(map.containsKey("address") && !map.get("address").equals("")){
				ret++;
			}
			
			if(map.containsKey("time") && !map.get("time").equals("")){
				ret++;
			}
		}
	
		return ret;
	}
	
	public String getQueryString(){
		String filters = "";
		// A gender value for both sexes counts as a filter in getQueryCount but is left out here,
		// since it does not narrow the query.
		if (map.containsKey("gender") && !map.get("gender").equals("") && !map.get("gender").equals("男女")) {
			filters += "gender:" + map.get("gender");
		}
		if (map.containsKey("address") && !map.get("address").equals("")) {
			// Filters are joined with "&&"; for example, gender empty, address "A|B" and time "11"
			// give "address:A|B&&time:11", and no active filter gives "".
			if (!filters.equals("")) {
				filters += "&&";
			}
			filters += "address:" + map.get("address");
		}
		if (map.containsKey("time") && !map.get("time").equals("")) {
			if (!filters.equals("")) {
				filters += "&&";
			}
			filters += "time:" + map.get("time");
		}
		return filters;
	}
	
	/**
	 * Repaints a gender or address cell: checked gets red text and the pressed box background;
	 * unchecked gets normal text with the background cleared.
	 */
	private void refreshUIbyTag(TextView _textView,boolean isChecked){
		if(isChecked){
			_textView.setTextColor(context.getResources().getColor(R.color.red));
			_textView.setBackgroundResource(R.drawable.bg_index_popwin_textbox_pressed);
		}else{
			_textView.setTextColor(context.getResources().getColor(R.color.teacher_list_normal_text_color));
			
			// If setBackground throws an Exception, a transparent background colour is used to
			// clear the cell instead.
			try {
                                _textView.setBackground(null);
			} catch (Exception e) {
				_textView.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}
	
	/**
	 * Time cells differ from the other cells in that their unchecked state restores a normal
	 * background drawable instead of clearing it.
	 */
	private void refreshTimeTvByTag(TextView _textView, boolean isChecked) {
		if (isChecked) {
			_textView.setTextColor(context.getResources().getColor(R.color.red));
			_textView.setBackgroundResource(R.drawable.bg_freetime_pressed);
		} else {
			_textView.setTextColor(context.getResources().getColor(R.color.teacher_list_normal_day_time_color));
			_textView.setBackgroundResource(R.drawable.bg_freetime_normal);
		}
	}
	
	public void showAsDropDown(View parent){
        popupWindow.showAsDropDown(parent);
        // update() reapplies the window's current state once it is shown.
        popupWindow.update();
	}
	
	public void dismiss(){
		popupWindow.dismiss();
	}
	
	/**
	 * Exposes the underlying PopupWindow, so callers can change it directly, bypassing this class.
	 */
	public PopupWindow getPopWin(){
		return popupWindow;
	}
	
	public boolean isShowing(){
		return popupWindow.isShowing();
	}
	
}
