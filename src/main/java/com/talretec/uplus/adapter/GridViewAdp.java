/*
 * Feeds a grid of popular cities: each cell is one inflated layout whose single TextView shows the
 * city's title. A recycled cell reuses that TextView from its view tag instead of looking it up
 * again.
 */
package com.talretec.uplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talretec.uplus.R;
import com.talretec.uplus.model.City;

import java.util.List;

/**
 * 热门城市表格，每格显示城市名称
 */
public class GridViewAdp extends BaseAdapter {

	private List<City> list;
	private LayoutInflater mInflater;

	public GridViewAdp(List<City> _list, Context _cnt) {
		this.list = _list;
		this.mInflater = LayoutInflater.from(_cnt);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells rather than failing.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView cityNameTV;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.city_hot_gird_item, null);
			cityNameTV = (TextView) convertView.findViewById(R.id.cityNameTV);
			// The tag holds the TextView itself, so the else branch can cast getTag() straight
			// back to it.
			convertView.setTag(cityNameTV);
		} else {
			cityNameTV = (TextView) convertView.getTag();
		}
		cityNameTV.setText(list.get(position).getTitle());
		return convertView;
	}
}
