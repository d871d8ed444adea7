/*
 * Full-width drop-down with a single list for picking a price condition from the caller's list.
 * Tapping an item stores its position and closes the window. Tapping the blank area clears the
 * pick and closes it. The caller registers a dismiss listener and calls getPriceQuerys inside it;
 * that method maps the stored position back to the chosen item's text. Rows are drawn by an inner
 * adapter that reuses row views through a holder.
 */
package com.talretec.uplus.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talretec.uplus.R;
import com.talretec.uplus.model.CitySpinnerBean;
import com.talretec.uplus.util.LogUtil;

import java.util.List;

/**
 * 下拉列表
 * 
 */
public class PopQueryWin2
{
	private Context context;
	private List<CitySpinnerBean> conditionList;
	private ListView listView;
	/**
	 * -1 means nothing picked. The value persists across showings until a new item or the blank
	 * area is tapped.
	 */
	private int selectPos = -1;
	private PopupWindow popupWindow;
	private TextView spaceTV = null;
	
	public PopQueryWin2(Context context, List<CitySpinnerBean> _conditions)
	{
		this.context = context;
		conditionList = _conditions;
		
		final View view = LayoutInflater.from(context).inflate(R.layout.teacher_search_pop_win2, null);
		listView = (ListView) view.findViewById(R.id.listView2);
		spaceTV = (TextView) view.findViewById(R.id.spaceTV);
		
		// The adapter reads conditionList on every call; it is the same list object the caller
		// passed in.
		listView.setAdapter(new PopAdapter());
		
		LogUtil.i("PopQueryWin2", "list view height=" + listView.getHeight());
		
		
		// 宽度取屏幕宽度
		popupWindow = new PopupWindow(view, context.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable lets the window take key input such as back. The background drawable is what
		// lets a PopupWindow dismiss on back on older platform versions.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Stores the pick before dismissing, so the dismiss listener already sees it.
				selectPos = position;
				popupWindow.dismiss();
			}
		});
		
		spaceTV.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clears the pick so a cancelled showing yields an empty string. A dismissal any
				// other way, such as with back, keeps the previous position.
				selectPos = -1;
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 获取最后查询的条件,需要在winow消失的回调函数中调用
	 * @return
	 */
	public String getPriceQuerys()
	{
		String ret = "";
		
		// Example: selectPos 1 returns conditionList.get(1).toString(); -1 returns "".
		if(selectPos != -1)
			ret = conditionList.get(selectPos).toString();

		return ret;
	}
	
	public void showAsDropDown(View parent)
	{
		popupWindow.showAsDropDown(parent);
		// update() applies the window's current settings after it is shown.
		popupWindow.update();
	}
	
	/**
	 * 设置popwin的消失监听
	 * @param _listener
	 */
	public void setOnDissmissListener(PopupWindow.OnDismissListener _listener)
	{
		popupWindow.setOnDismissListener(_listener);
	}
	
	public boolean isShowing()
	{
		return popupWindow.isShowing();
	}
	
	private final class PopAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return conditionList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return conditionList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// Inflates and tags a holder only for new rows; recycled rows reuse the holder, so
			// findViewById runs once per row view.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.pop_win_item, null);
				holder = new ViewHolder();
				convertView.setTag(holder);
				holder.text = (TextView) convertView.findViewById(R.id.text);
				holder.code = (TextView) convertView.findViewById(R.id.code);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The visible text comes from the item's toString and the second field from getCode,
			// matching what getPriceQuerys returns.
			holder.text.setText(conditionList.get(position).toString());
			holder.code.setText(conditionList.get(position).getCode());
			
			return convertView;
		}
	}
	
	/**
	 * Caches the two row TextViews so getView can skip lookups on recycled rows.
	 */
	private final class ViewHolder {
		TextView text;
		TextView code;
	}
}
