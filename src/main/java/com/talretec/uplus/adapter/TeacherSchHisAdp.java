/*
 * Shows search-history keywords, one per row, with each row's keyword text and clear control held
 * in a ViewHolder tag. An entry equal to the empty string is drawn as the clear-history control
 * instead of a keyword.
 */
package com.talretec.uplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talretec.uplus.R;

import java.util.List;

/**
 * 搜索历史：每行一个关键字，值为""的行(最后一行)是“清空搜索记录”
 */
public class TeacherSchHisAdp extends BaseAdapter {

	private List<String> list;
	private LayoutInflater mInflater;

	public TeacherSchHisAdp(Context _cnt, List<String> _list) {
		this.list = _list;
		this.mInflater = LayoutInflater.from(_cnt);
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
			convertView = mInflater.inflate(R.layout.teacher_search_his_list_item, null);
			holder.text = (TextView) convertView.findViewById(R.id.text);
			holder.clearTV = (TextView) convertView.findViewById(R.id.clearTV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String word = list.get(position);
		// The list must hold no null entries, since word is dereferenced here.
		boolean clearRow = word.equals("");
		holder.text.setText(word);
		// Both visibilities are set on every bind, so a recycled view that was the clear row shows
		// its keyword again, and the reverse.
		holder.text.setVisibility(clearRow ? View.GONE : View.VISIBLE);
		holder.clearTV.setVisibility(clearRow ? View.VISIBLE : View.GONE);
		return convertView;
	}

	class ViewHolder {
		TextView text;
		TextView clearTV;
	}
}
