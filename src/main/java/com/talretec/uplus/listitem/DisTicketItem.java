/*
 * Binds one discount-ticket row in a list adapter. It fills the texts from the bean and colours
 * the row orange for status 0 and gray otherwise. In checkbox mode it lets the user toggle usable
 * tickets. Selection lives on the beans in the shared list, which the item reads to count choices
 * and changes on click, then calls onUpdateViews again to redraw the radio image. onBindViews must
 * run before onUpdateViews, since it fills the view fields.
 */
package com.talretec.uplus.listitem;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrinor.adapter.AdapterItem;
import com.talretec.uplus.R;
import com.talretec.uplus.model.DiscountTicketBean;
import com.talretec.uplus.util.TextViewFontUtil;
import com.talretec.uplus.util.ToastUtil;

import java.util.List;

public class DisTicketItem implements AdapterItem<DiscountTicketBean> {
	
	private TextView titleTV , sourceTV , ruleTV, stateTV , deathLineTV
	 		, priceTV , moneyFlagTV;
	private ImageView checkBox;
	RelativeLayout bodyRL;
	
	private boolean showCheckBox = false;
	
	/**
	 * Cap on checked type-0 tickets; with 0, toMaxTkCount always reports the cap as reached, so no
	 * type-0 ticket can be newly checked.
	 */
	private int maxUseDisTkCount = 0;
	private Context mCnt;
	
	/**
	 * The adapter's list; checked flags set here are seen by anyone holding the same list.
	 */
	private List<DiscountTicketBean> list = null;
	
	public DisTicketItem(List<DiscountTicketBean> _list , boolean _showCheckBox , int _maxUseTKCount , Context _mCnt){
		this.list = _list;
		this.showCheckBox = _showCheckBox;
		this.maxUseDisTkCount = _maxUseTKCount;
		this.mCnt = _mCnt;
	}
	
	@Override
	public int getLayoutResId() {
		return R.layout.activity_dis_ticket_list_item;
	}
	@Override
	public void onBindViews(View root) {
		titleTV = (TextView) root.findViewById(R.id.titleTV);
		sourceTV = (TextView) root.findViewById(R.id.sourceTV);
		deathLineTV = (TextView) root.findViewById(R.id.deathLineTV);
 		
		ruleTV = (TextView) root.findViewById(R.id.ruleTV);
		stateTV = (TextView) root.findViewById(R.id.stateTV);
		priceTV = (TextView) root.findViewById(R.id.priceTV);
		checkBox = (ImageView) root.findViewById(R.id.checkBox);
		bodyRL = (RelativeLayout) root.findViewById(R.id.bodyRL);
		moneyFlagTV = (TextView) root.findViewById(R.id.moneyFlagTV);
	}
	@Override
	public void onSetViews() {}
	@Override
	public void onUpdateViews(final DiscountTicketBean dtb, final int position) {
		stateTV.setText(dtb.getStatusName());
		ruleTV.setText("规则：" + dtb.getRule());
		TextViewFontUtil.setNumToString2(mCnt , dtb.getTicketFee()+"", priceTV, 22);
		deathLineTV.setText("时限：" +dtb.getExpireTime());
		titleTV.setText(dtb.getTicketName());
		sourceTV.setText(dtb.getReason());
		
		// Status 0 gets the pressed background and orange text; every other status gets the normal
		// background and gray.
		if(inUse(dtb.getStatus())){
			bodyRL.setBackgroundResource(R.drawable.bg_dis_ticket_pressed);
			titleTV.setTextColor(mCnt.getResources().getColor(R.color.dis_ticket_orange_color));
			sourceTV.setTextColor(mCnt.getResources().getColor(R.color.dis_ticket_orange_color));
			priceTV.setTextColor(mCnt.getResources().getColor(R.color.dis_ticket_orange_color));
			moneyFlagTV.setTextColor(mCnt.getResources().getColor(R.color.dis_ticket_orange_color));
		}else{
			bodyRL.setBackgroundResource(R.drawable.bg_dis_ticket_normal);
			titleTV.setTextColor(mCnt.getResources().getColor(R.color.dis_ticket_gray_color));
			sourceTV.setTextColor(mCnt.getResources().getColor(R.color.dis_ticket_gray_color));
			priceTV.setTextColor(mCnt.getResources().getColor(R.color.dis_ticket_gray_color));
			moneyFlagTV.setTextColor(mCnt.getResources().getColor(R.color.dis_ticket_gray_color));
		}
		
		if(showCheckBox){
			if(inUse(dtb.getStatus())){
				stateTV.setVisibility(View.INVISIBLE);
				checkBox.setVisibility(View.VISIBLE);
				checkBox.setImageResource(dtb.isChecked()?R.drawable.ic_radio_checked:R.drawable.ic_radio_unchecked);
				
				// The listener reads the bean back from this tag when the row is tapped.
				bodyRL.setTag(dtb);
				
				bodyRL.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						DiscountTicketBean _dtb = (DiscountTicketBean)v.getTag();
						
						// only type-0 tickets count towards the selection limit
						if(!_dtb.isChecked() && _dtb.getTicketType() == 0){
							// Example: cap 2 with two type-0 tickets already checked gives a count
							// of 2, which is at least 2, so a toast is shown and nothing changes.
							if(toMaxTkCount()){
								ToastUtil.showShort(
										mCnt, 
										"不能再选啦；优惠券最多使用"+maxUseDisTkCount+"张");
							}else{
								// contains and indexOf rely on the bean's equals to find the list
								// entry whose flag is toggled.
								if(list.contains(_dtb)){
									list.get(list.indexOf(_dtb)).setChecked(!_dtb.isChecked());
									// Redraws only this row so the radio shows the new state;
									// position is passed through unchanged.
									onUpdateViews(_dtb , position);
								}
								
							}
						}else {
							list.get(list.indexOf(_dtb)).setChecked(!_dtb.isChecked());
							onUpdateViews(_dtb , position);
						}
					}
				});
			}else{
				// Unusable tickets cannot be selected, so they show their status text instead of
				// the radio, and drop the click listener a reused row may carry.
				checkBox.setVisibility(View.GONE);
				stateTV.setVisibility(View.VISIBLE);
				bodyRL.setOnClickListener(null);
			}
		}else{
			// Display mode: no selection radio, only the status text.
			checkBox.setVisibility(View.GONE);
			stateTV.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Status 0 is the only status treated as usable and selectable.
	 */
	private boolean inUse(int state){
		return state == 0;
	}

 
	/**
	 * Returns true when no further type-0 ticket may be checked: cap 0, null or empty list, or
	 * checked type-0 count at least the cap. Example: cap 3 with one checked type-0 and one
	 * checked type-1 counts 1, giving false.
	 */
	private boolean toMaxTkCount(){
		boolean toMax = true;
		if(maxUseDisTkCount == 0){
			toMax = true;
		}else{

			if(list == null || list.size() == 0){
				toMax = true;
			}else{
				int mChooseDisTkCount = 0;
				for(DiscountTicketBean dtb : list){
					if( dtb.getTicketType() == 0 
							&& dtb.isChecked()){
						mChooseDisTkCount += 1 ;
					}
				}
				
				if(mChooseDisTkCount >= maxUseDisTkCount){
					toMax = true;
				}else{
					toMax = false;
				}
			}
		}
		
		return toMax;
	}
}
