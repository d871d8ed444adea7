/*
 * Shows discounts as rows of a reason and an amount, reusing rows through a holder kept in the
 * row's tag; each amount is printed as a deduction with two decimals and the yuan sign.
 */
package com.talretec.uplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talretec.uplus.R;
import com.talretec.uplus.model.DiscountBean;

import java.text.DecimalFormat;
import java.util.List;

public class DiscountAdp extends BaseAdapter {

    private static final String TAG = "DiscountAdp";
    private List<DiscountBean> dbList;
    private LayoutInflater mInflater;
    private Context mCnt;

    /**
     * Always prints two decimals and at least one integer digit: 12.5 becomes "12.50" and 0.5
     * becomes "0.50".
     */
    private DecimalFormat df = new DecimalFormat("######0.00");

    public DiscountAdp (Context _cnt, List<DiscountBean> _list) {
        this.mCnt = _cnt;
        this.dbList = _list;
        this.mInflater = LayoutInflater.from(_cnt);
    }

    @Override
    public int getCount() {
        // A null list reads as an empty list rather than failing in size().
        return dbList == null ? 0 : dbList.size();
    }

    @Override
    public Object getItem(int position) {
        return dbList.get(position);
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
            convertView = mInflater.inflate(R.layout.item_discount, null);
            holder.tv_discount_reason = (TextView) convertView.findViewById(R.id.tv_discount_reason);
            holder.tv_discount_num = (TextView) convertView.findViewById(R.id.tv_discount_num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        setData(dbList.get(position), holder);

        return convertView;
    }

    /**
     * Reached for every bind, new or recycled, so both texts are overwritten each time and no
     * stale values survive reuse.
     */
    private void setData(DiscountBean discountBean, ViewHolder holder) {
        holder.tv_discount_reason.setText(discountBean.getName());
        // A fee of 12.5 displays as "-12.50元".
        holder.tv_discount_num.setText("-" + df.format(discountBean.getFee()) + "元");
    }

    class ViewHolder {
        private TextView tv_discount_reason;
        private TextView tv_discount_num;
    }
}
