/*
 * Backs either column of a two-column distance picker, and the type passed in picks the row layout
 * when a row is first inflated. Each row shows the bean's toString() in one TextView kept in the
 * view tag. For type 1, setSelectedPos marks one row that getView paints differently from the
 * rest.
 */
package com.talretec.uplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talretec.uplus.R;
import com.talretec.uplus.model.CitySpinnerBean;

import java.util.List;

/**
 * 距离查询弹窗的两列：type 1 左列(附近/离家/离校，带箭头，选中行高亮)，type 2 右列(距离)
 */
public class QueryTeacherDisAdp extends BaseAdapter {

	private Context mCnt;
	private int type;
	private List<CitySpinnerBean> list;
	private LayoutInflater mInflater;
	/**
	 * -1 matches no row, so until setSelectedPos is called every type 1 row gets the unselected
	 * colours.
	 */
	private int selectedPos = -1;

	public QueryTeacherDisAdp(Context _cnt, int _type, List<CitySpinnerBean> _list) {
		this.mCnt = _cnt;
		this.type = _type;
		this.list = _list;
		this.mInflater = LayoutInflater.from(_cnt);
	}

	/**
	 * Only stores the index and does not refresh the list; rows show the new highlight the next
	 * time getView runs for them.
	 */
	public void setSelectedPos(int _pos) {
		this.selectedPos = _pos;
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
		TextView text;
		if (convertView == null) {
			convertView = mInflater.inflate(type == 1 ? R.layout.pop_win_item_right_arrow
					: R.layout.pop_win_item, null);
			text = (TextView) convertView.findViewById(R.id.text);
			convertView.setTag(text);
		} else {
			text = (TextView) convertView.getTag();
		}
		text.setText(list.get(position).toString());
		// Background and text colour are set on every bind, not only on the selected row, because
		// a recycled row may still carry the highlight from an earlier position.
		if (type == 1) {
			boolean selected = position == selectedPos;
			convertView.setBackgroundColor(mCnt.getResources().getColor(
					selected ? R.color.white : R.color.index_pop_win_gray_bg));
			text.setTextColor(mCnt.getResources().getColor(
					selected ? R.color.red : R.color.index_pop_win_black_text));
		}
		return convertView;
	}
}
