/*
 * A full-width drop-down popup that lists OrderCourse_ChgTimeBean entries and records which one
 * the user taps. A tap stores the position, repaints the list so that row turns red, and
 * dismisses; the caller's dismiss listener can then read the choice through getWinSelectedItem.
 * The list is held by reference, and the adapter reads it on every call.
 */
package com.talretec.uplus.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.talretec.uplus.R;
import com.talretec.uplus.model.OrderCourse_ChgTimeBean;

import java.util.List;

/**
 *  自定义PopWindow
 */
public class PopWin_ChangeCourseTime {

	/** PopWindow */
	private PopupWindow popupWindow  =null;
	private ListView listView = null;
	
	/** Context */
	private Context context =null;
	
	/** 数据源 */
	private List<OrderCourse_ChgTimeBean> conditionList =null;
	
	/** listView适配器 */
	private PopAdapter adp =null;
	
	/** 用户选中的位置 */
	private int selectPos=-1;
	
	/**
	 * The list is kept, not copied; changes the caller makes later show on the next layout pass
	 * and change what getWinSelectedItem returns for an index.
	 */
	public PopWin_ChangeCourseTime(Context _context,List<OrderCourse_ChgTimeBean> _conditions){
		this.context=_context;
		this.conditionList =_conditions;
		
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.teacher_search_pop_win2,null);
		listView = (ListView) view.findViewById(R.id.listView2);
		adp =new PopAdapter();
		listView.setAdapter(adp);
		int _width = context.getResources().getDisplayMetrics().widthPixels;
		popupWindow = new PopupWindow(view, _width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        
        // The selection persists across shows and highlights that row when the popup opens again.
        listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectPos = position;
				adp.notifyDataSetChanged();
				popupWindow.dismiss();
			}
		});
	}
	
	/**
	 * This method and setOnDissmissListener share one listener slot, so whichever is called last
	 * wins.
	 */
	public void setDismissListener(OnDismissListener _listener){
		popupWindow.setOnDismissListener(_listener);
	}
	
	public void setOnDissmissListener(OnDismissListener _listener){
		popupWindow.setOnDismissListener(_listener);
	}
	
	/**
	 * Returns null until a row has been tapped; otherwise returns the element now at the stored
	 * index of the caller's list.
	 */
	public OrderCourse_ChgTimeBean getWinSelectedItem(){
		if (selectPos != -1){
			return conditionList.get(selectPos);
		}else {
			return null;
		}
	}
	/** 自定义PopWindow中listView的数据适配器 */
	private final class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conditionList.size();
		}

		@Override
		public Object getItem(int position) {
			return conditionList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			ViewHolder holder = null;
			// A new row view is inflated only when there is no recycled one; the ViewHolder in its
			// tag saves repeating findViewById on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.pop_win_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.code = (TextView) convertView.findViewById(R.id.code);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Both branches set the colour, because a recycled row may carry the red colour of the
			// selected row.
			if(position==selectPos){
				holder.text.setTextColor(context.getResources().getColor(R.color.teacher_list_red_match));
			}else{
				holder.text.setTextColor(context.getResources().getColor(R.color.index_pop_win_black_text));
			}
			// The first line shows first time and lesson time joined by a space, and the code view
			// shows the bean's value.
			holder.text.setText(conditionList.get(position).getFirstTime()+" "+conditionList.get(position).getLessonTime());
			holder.code.setText(conditionList.get(position).getValue());
			return convertView;
		}
		private final class ViewHolder {
			TextView text;
			TextView code;
		}
	}
	
	/**
	 * 在指定View下方显示当前的自定义PopWindow
	 */
	public void showAsDropDown(View parent){
        popupWindow.showAsDropDown(parent);
        popupWindow.update();
	}
}
