/*
 * Full-width drop-down with two lists for picking a distance filter: the left list shows the
 * caller's conditions and the right list a fixed set of distance options. Tapping a left item
 * highlights it, and tapping a right item records it and closes the window. The caller registers a
 * dismiss listener and reads getDistanceQuerys inside it to get both picks joined. The first left
 * item is preselected when the object is built.
 */
package com.talretec.uplus.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talretec.uplus.R;
import com.talretec.uplus.adapter.QueryTeacherDisAdp;
import com.talretec.uplus.model.CitySpinnerBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉列表
 * 
 */
public class PopQueryWin1
{
	private Context context;
	private List<CitySpinnerBean> data1, data2;
	private QueryTeacherDisAdp adp1, adp2;
	private ListView listView, listView2;
	
	/**
	 * -1 means no pick. The constructor sets leftSelectPos to 0, while rightSelectPos stays -1
	 * until a right item is tapped and is never reset afterwards.
	 */
	private int leftSelectPos = -1, rightSelectPos = -1;
	private PopupWindow popupWindow;
	private TextView spaceTV = null;
	
	public PopQueryWin1(Context context, List<CitySpinnerBean> _conditions)
	{
		this.context = context;
		data1 = _conditions;
		data2 = new ArrayList<CitySpinnerBean>();
		// The right list is fixed: an unlimited option with an empty code, then 2, 5 and 10 km, at
		// positions 0 to 3.
		data2.add(new CitySpinnerBean("", "不限"));
		data2.add(new CitySpinnerBean("2", "2km"));
		data2.add(new CitySpinnerBean("5", "5km"));
		data2.add(new CitySpinnerBean("10", "10km"));
		
		final View view = LayoutInflater.from(context).inflate(R.layout.teacher_search_pop_win, null);
		listView = (ListView) view.findViewById(R.id.listView);
		listView2 = (ListView) view.findViewById(R.id.listView2);
		spaceTV = (TextView) view.findViewById(R.id.spaceTV);
		adp1 = new QueryTeacherDisAdp(context, 1, data1);
		adp2 = new QueryTeacherDisAdp(context, 2, data2);
		
		listView.setAdapter(adp1);
		
		// 宽度取屏幕宽度
		popupWindow = new PopupWindow(view, context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable lets the window take key input such as back. A background drawable is set
		// because a PopupWindow without one does not dismiss on back on older platform versions.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				leftSelectPos = position;
				adp1.setSelectedPos(position);
				adp1.notifyDataSetChanged();
				
				listView2.setVisibility(View.VISIBLE);
				// Reassigning the adapter on each left tap redraws the right list from data2.
				listView2.setAdapter(adp2);
			}
		});
		
		listView2.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				rightSelectPos = position;
				// Dismissing here triggers the registered dismiss listener, at which point both
				// positions are set.
				popupWindow.dismiss();
			}
		});
		
		// Preselects the first left item and shows the right list at once, so the user can pick a
		// distance without touching the left list.
		adp1.setSelectedPos(0);
		leftSelectPos = 0;
		adp1.notifyDataSetChanged();
		listView2.setVisibility(View.VISIBLE);
		listView2.setAdapter(adp2);
		
		spaceTV.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Closes the window without changing rightSelectPos, so a pick from an earlier
				// showing is still returned by getDistanceQuerys.
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 设置popwin的消失监听
	 * @param _listener
	 */
	public void setOnDissmissListener(PopupWindow.OnDismissListener _listener)
	{
		popupWindow.setOnDismissListener(_listener);
	}
	
	/**
	 * 获取最后查询的条件,需要在winow消失的回调函数中调用
	 * @return
	 */
	public String getDistanceQuerys()
	{
		String ret = "";
		
		// Both picks are needed, otherwise the result is an empty string. Example: left 0 and
		// right 2 give data1.get(0).toString() followed directly by data2.get(2).toString().
		if(leftSelectPos != -1 && rightSelectPos != -1) {
			ret = data1.get(leftSelectPos).toString();
			ret += data2.get(rightSelectPos).toString();
		}

		return ret;
	}
	
	public void showAsDropDown(View parent)
	{
		popupWindow.showAsDropDown(parent);
		// update() applies the window's current settings to the window just shown.
		popupWindow.update();
	}
	
	public boolean isShowing()
	{
		return popupWindow.isShowing();
	}
	
	public void dismiss()
	{
		popupWindow.dismiss();
	}
}
