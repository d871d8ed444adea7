/*
 * Lists discount tickets and, when showCheckBox is set, lets the user toggle usable tickets with a
 * radio mark. Usable means status 0; that status also selects the pressed background and orange
 * text, while every other status gets the normal background and gray text. Selection is stored on
 * the beans in the caller's list, and every toggle calls notifyDataSetChanged so the rows redraw
 * from those beans. Only checking a ticket of type 0 is counted against maxUseDisTkCount;
 * unchecking, and checking any other type, always goes through.
 */
package com.talretec.uplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretec.uplus.R;
import com.talretec.uplus.model.DiscountTicketBean;
import com.talretec.uplus.util.TextViewFontUtil;
import com.talretec.uplus.util.ToastUtil;

import java.util.List;

public class DiscountTicketAdp extends BaseAdapter {

	private List<DiscountTicketBean> list;
	private Context mCnt;
	private LayoutInflater mInflater;
	private boolean showCheckBox = false;
	/**
	 * Cap on how many type-0 tickets may be checked at once; toMaxTkCount compares against it.
	 */
	private int maxUseDisTkCount = 0;

	public DiscountTicketAdp(Context _cnt, List<DiscountTicketBean> _list,
			boolean _showCheckBox, int _maxUseDisTkCount) {
		this.list = _list;
		this.mInflater = LayoutInflater.from(_cnt);
		this.showCheckBox = _showCheckBox;
		this.mCnt = _cnt;
		this.maxUseDisTkCount = _maxUseDisTkCount;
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
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.activity_dis_ticket_list_item, null);
			holder.titleTV = (TextView) convertView.findViewById(R.id.titleTV);
			holder.sourceTV = (TextView) convertView
					.findViewById(R.id.sourceTV);
			holder.deathLineTV = (TextView) convertView
					.findViewById(R.id.deathLineTV);
			holder.ruleTV = (TextView) convertView.findViewById(R.id.ruleTV);
			holder.stateTV = (TextView) convertView.findViewById(R.id.stateTV);
			holder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
			holder.checkBox = (ImageView) convertView
					.findViewById(R.id.checkBox);
			holder.bodyRL = (RelativeLayout) convertView
					.findViewById(R.id.bodyRL);
			holder.moneyFlagTV = (TextView) convertView
					.findViewById(R.id.moneyFlagTV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final DiscountTicketBean dtb = list.get(position);
		holder.stateTV.setText(dtb.getStatusName());
		holder.ruleTV.setText("规则：" + dtb.getRule());
		TextViewFontUtil.setNumToString2(mCnt, dtb.getTicketFee() + "",
				holder.priceTV, 22);
		holder.deathLineTV.setText("时限：" + dtb.getExpireTime());

		holder.titleTV.setText(dtb.getTicketName());
		holder.sourceTV.setText(dtb.getReason());

		// Colors and background follow the status even when showCheckBox is off, and they are
		// reset on every bind so a recycled row never keeps another ticket's look.
		changeItemBgByUseState(inUse(dtb.getStatus()), holder);

		if (showCheckBox) {
			// Only tickets with status 0 get a radio mark and a click handler. All other tickets
			// show their status text instead, and drop the handler a recycled row may carry.
			if (!inUse(dtb.getStatus())) {
				holder.checkBox.setVisibility(View.GONE);
				holder.stateTV.setVisibility(View.VISIBLE);
				holder.bodyRL.setOnClickListener(null);
			} else {
				holder.stateTV.setVisibility(View.INVISIBLE);
				holder.checkBox.setVisibility(View.VISIBLE);
				holder.checkBox
						.setImageResource(dtb.isChecked() ? R.drawable.ic_radio_checked
								: R.drawable.ic_radio_unchecked);
				// The bean rides on the tag, so the click handler reads the ticket the row is
				// bound to at click time instead of capturing a position.
				holder.bodyRL.setTag(dtb);
				holder.bodyRL.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						DiscountTicketBean _dtb = (DiscountTicketBean) v
								.getTag();
						// Unchecking needs no limit check, and neither does a ticket whose type is
						// not 0, so this branch flips the bean's checked flag directly.
						if (_dtb.isChecked() || _dtb.getTicketType() != 0) {
							list.get(list.indexOf(_dtb)).setChecked(
									_dtb.isChecked() ? false : true);
							notifyDataSetChanged();
						} else {
							// 有选择个数限制的优惠券类型
							if (!toMaxTkCount()) {
								// The flag is flipped through the list's own element, found with
								// indexOf. With a cap of 2 and two type-0 tickets already checked,
								// a click on a third one goes to the toast below instead.
								if (list.contains(_dtb)) {
									list.get(list.indexOf(_dtb)).setChecked(
											_dtb.isChecked() ? false : true);
									notifyDataSetChanged();
								}
							} else {
								ToastUtil.showShort(mCnt, "不能再选啦；优惠券最多使用"
										+ maxUseDisTkCount + "张");
							}
						}
					}
				});
			}
		} else {
			// Without selection mode every row shows only its status text.
			holder.checkBox.setVisibility(View.GONE);
			holder.stateTV.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	private void changeItemBgByUseState(boolean _inUse, ViewHolder holder) {
		if (_inUse) {
			holder.bodyRL
					.setBackgroundResource(R.drawable.bg_dis_ticket_pressed);
			holder.titleTV.setTextColor(mCnt.getResources().getColor(
					R.color.dis_ticket_orange_color));
			holder.sourceTV.setTextColor(mCnt.getResources().getColor(
					R.color.dis_ticket_orange_color));
			holder.priceTV.setTextColor(mCnt.getResources().getColor(
					R.color.dis_ticket_orange_color));
			holder.moneyFlagTV
					.setTextColor(mCnt.getResources().getColor(
							R.color.dis_ticket_orange_color));
		} else {
			holder.bodyRL.setBackgroundResource(R.drawable.bg_dis_ticket_normal);
			holder.titleTV.setTextColor(mCnt.getResources().getColor(
					R.color.dis_ticket_gray_color));
			holder.sourceTV.setTextColor(mCnt.getResources().getColor(
					R.color.dis_ticket_gray_color));
			holder.priceTV.setTextColor(mCnt.getResources().getColor(
					R.color.dis_ticket_gray_color));
			holder.moneyFlagTV.setTextColor(mCnt.getResources().getColor(
					R.color.dis_ticket_gray_color));
		}
	}

	/**
	 * Counts checked tickets of type 0 and reports whether the cap is reached. With a cap of 2 and
	 * one such ticket checked, 1 >= 2 is false, so one more may be checked.
	 */
	private boolean toMaxTkCount() {
		// Starts true, so with a zero cap, a null list or an empty list the method reports the cap
		// as reached and no unchecked type-0 ticket can be checked.
		boolean toMaxCount = true;
		if (maxUseDisTkCount != 0 && list != null && list.size() != 0) {
			int mChooseDisTkCount = 0;
			for (DiscountTicketBean dtb : list) {
				if (dtb.getTicketType() == 0 && dtb.isChecked()) {
					mChooseDisTkCount++;
				}
			}
			toMaxCount = mChooseDisTkCount >= maxUseDisTkCount ? true : false;
		}
		return toMaxCount;
	}

	class ViewHolder {

		private TextView stateTV;
		private TextView deathLineTV;
		private TextView ruleTV;
		private TextView priceTV;
		private TextView titleTV;
		private TextView sourceTV;
		private ImageView checkBox;
		private TextView moneyFlagTV;
		RelativeLayout bodyRL;

	}

	private boolean inUse(int state) {
		return state == 0;
	}

	/**
	 * Appends non-empty input without notifying the view; the result is false whether or not
	 * anything was added.
	 */
	public boolean addItems(List<DiscountTicketBean> more) {
		if (more != null && more.size() > 0) {
			list.addAll(more);
		}
		return false;
	}
}
