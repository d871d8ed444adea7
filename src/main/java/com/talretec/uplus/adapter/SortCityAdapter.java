/*
 * Lists cities grouped by the first character of their pinyin field, so the list must already be
 * sorted with equal letters together. getView asks the SectionIndexer methods whether a row is the
 * first of its letter and shows the letter header only then. updateListView swaps in a new list
 * and redraws.
 */
package com.talretec.uplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.talretec.uplus.R;
import com.talretec.uplus.model.City;

import java.util.List;

/**
 * 按拼音首字母排序的城市列表；每个字母的第一个城市上方显示该字母
 */
public class SortCityAdapter extends BaseAdapter implements SectionIndexer {

	private List<City> list;
	private LayoutInflater mInflater;

	public SortCityAdapter(Context _cnt, List<City> _list) {
		this.list = _list;
		this.mInflater = LayoutInflater.from(_cnt);
	}

	/**
	 * 过滤或排序后用新的列表刷新
	 */
	public void updateListView(List<City> _list) {
		this.list = _list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.city_select_list_item, null);
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.cityNameTV = (TextView) convertView.findViewById(R.id.cityNameTV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		City city = list.get(position);
		// 该字母的第一个城市显示字母标题
		if (position == getPositionForSection(getSectionForPosition(position))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(city.getFirstPinyin());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.cityNameTV.setText(city.getTitle());
		return convertView;
	}

	/**
	 * 首字母的char值
	 */
	@Override
	public int getSectionForPosition(int position) {
		// The section number is the raw char code of the first pinyin character, so 'A' maps to
		// 65.
		return list.get(position).getFirstPinyin().charAt(0);
	}

	/**
	 * 首字母为section的第一个城市的位置，没有则返回-1
	 */
	@Override
	public int getPositionForSection(int section) {
		// Scans from the top on every call, so each lookup costs up to getCount() steps and
		// returns the earliest match.
		for (int i = 0; i < getCount(); i++) {
			if (list.get(i).getFirstPinyin().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	class ViewHolder {
		TextView catalog;
		TextView cityNameTV;
	}
}
