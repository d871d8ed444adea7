/*
 * Lists withdrawal records, one row per bean, showing its creation time and amount strings as
 * given. The two TextViews are cached in a ViewHolder tag. addItems appends a further batch to the
 * same list.
 */
package com.talretec.uplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talretec.uplus.R;
import com.talretec.uplus.model.CrashLogBean;

import java.util.List;

/**
 * 提现记录：时间和提现金额
 */
public class WalletCrashLogListAdp extends BaseAdapter {

	private List<CrashLogBean> list;
	private LayoutInflater mInflater;

	public WalletCrashLogListAdp(Context _cnt, List<CrashLogBean> _list) {
		this.list = _list;
		this.mInflater = LayoutInflater.from(_cnt);
	}

	/**
	 * Appends into the list passed to the constructor, so that list must be non-null and
	 * modifiable. It does not call notifyDataSetChanged, so the caller must do so for the new rows
	 * to appear.
	 */
	public void addItems(List<CrashLogBean> _more) {
		list.addAll(_more);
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
			convertView = mInflater.inflate(R.layout.activity_my_wallet_get_crash_list_item, null);
			holder.timeTV = (TextView) convertView.findViewById(R.id.timeTV);
			holder.changeCountTV = (TextView) convertView.findViewById(R.id.changeCountTV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		CrashLogBean bean = list.get(position);
		holder.timeTV.setText(bean.getCrtTime());
		holder.changeCountTV.setText(bean.getAmount());
		return convertView;
	}

	class ViewHolder {
		TextView timeTV;
		TextView changeCountTV;
	}
}
