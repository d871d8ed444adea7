/*
 * Binds a wallet change-log entry to a list row. onBindViews caches four text views from the
 * inflated layout, and onUpdateViews fills them with the entry's type description, creation time,
 * amount and balance. The balance is shown after a label for the available balance.
 */
package com.talretec.uplus.listitem;

import android.view.View;
import android.widget.TextView;

import com.talrinor.adapter.AdapterItem;
import com.talretec.uplus.R;
import com.talretec.uplus.model.WalletChangeLogBean;

public class WalletChangeLogItem implements AdapterItem<WalletChangeLogBean> {
	
	private TextView titleTV , timeTV , changeCountTV , leftCountTV;
	
	@Override
	public int getLayoutResId() {
		return R.layout.activity_my_wallet_log_list_item;
	}

	@Override
	public void onBindViews(View root) {
		titleTV = (TextView) root.findViewById(R.id.titleTV);
		timeTV = (TextView) root.findViewById(R.id.timeTV);
		changeCountTV = (TextView) root.findViewById(R.id.changeCountTV);
		leftCountTV = (TextView) root.findViewById(R.id.leftCountTV);
	}

	@Override
	public void onSetViews() {

	}

	@Override
	public void onUpdateViews(WalletChangeLogBean bean, int position) {
		titleTV.setText(bean.getTypeDesc());
		timeTV.setText(bean.getCrtTime());
		changeCountTV.setText(bean.getAmount());
		leftCountTV.setText("可用余额：" + bean.getBalance());
	}
}
