/*
 * A BaseAdapter over a caller-owned list. Each row view is set up once by a fresh AdapterItem,
 * which is kept in the view's tag and reused to refresh the row for whatever position it is
 * recycled into.
 */
package com.talrinor.adapter.abs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.talrinor.adapter.AdapterItem;

import java.util.List;

/**
 * 通用列表适配器：每行由 getItemView() 给出的 AdapterItem 填充布局、绑定和更新
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	private List<T> mData;

	public CommonAdapter(List<T> data) {
		// The list is kept by reference; addItems appends to it without notifying, so the caller
		// must call notifyDataSetChanged.
		mData = data;
	}

	/** 每行新建一个 AdapterItem */
	public abstract AdapterItem<T> getItemView();

	/** 追加一页数据 */
	public void addItems(List<T> items) {
		mData.addAll(items);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public T getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressWarnings("unchecked")
	public View getView(int position, View convertView, ViewGroup parent) {
		AdapterItem<T> item;
		if (convertView == null) {
			// For a new row: inflate the item's layout, let the item find its views and apply
			// fixed setup once, then store it in the tag for recycling.
			item = getItemView();
			convertView = LayoutInflater.from(parent.getContext()).inflate(item.getLayoutResId(), parent, false);
			item.onBindViews(convertView);
			item.onSetViews();
			convertView.setTag(item);
		} else {
			item = (AdapterItem<T>) convertView.getTag();
		}
		// Runs for new and recycled rows alike, so all per-row state must be set in onUpdateViews.
		item.onUpdateViews(mData.get(position), position);
		return convertView;
	}
}
