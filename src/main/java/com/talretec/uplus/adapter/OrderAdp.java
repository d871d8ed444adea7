/*
 * Binds a list of OrderCourseBean records to order rows, filling text, avatar, state and per-row
 * action buttons. The second constructor turns on an unpaid-list mode with a checkbox on each row,
 * a select-all box and a fee footer. In that mode, selection changes send the checked order ids to
 * the handler as a comma list. Row buttons post pay, cancel or re-buy messages to the same handler
 * with the order id in arg1, and taps on a row open detail screens. orderList holds the check
 * state, which the row listeners, the select-all listener, addItems and removeOrderFromList all
 * read or change.
 */
package com.talretec.uplus.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretec.uplus.MiniDetailActivity;
import com.talretec.uplus.OrderAllList;
import com.talretec.uplus.OrderDetailActivity;
import com.talretec.uplus.OrderSubFragment;
import com.talretec.uplus.R;
import com.talretec.uplus.TeacherDetailActivity;
import com.talretec.uplus.UplusHandler;
import com.talretec.uplus.model.OrderCourseBean;
import com.talretec.uplus.util.CommTools;
import com.talretec.uplus.util.LogUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

public class OrderAdp extends BaseAdapter {
	private static final String TAG = "OrderAdpActivity";
	private LayoutInflater mInflater;
	/**
	 * Both constructors replace this with the caller's list object itself, so addItems and
	 * removeOrderFromList change that same list.
	 */
	List<OrderCourseBean> orderList = new ArrayList<OrderCourseBean>();
	private Context mCnt;
	private UplusHandler mhandler;
	private TextView sumFeeTextView;
	private CheckBox allCheckBox;
	private RelativeLayout allPayRelativeLayout;
	/**
	 * Set only by the second constructor; it decides whether rows show checkboxes and whether
	 * removal updates the footer and fee text.
	 */
	private boolean isUnpayList = false;
	public DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
	/**
	 * Rebuilt from scratch on every getCheckedOrderSumFee call.
	 */
	private String ocdids = "";
	/**
	 * Set by a row checkbox just before it changes allCheckBox in code, so the select-all listener
	 * skips its mass check/uncheck and only clears the flag. Without it, unchecking one row would
	 * uncheck every row.
	 */
	public boolean mChangeCheckStateFromChild = false;

	/**
	 * Plain-list mode: the fee view, select-all box, footer and image options stay null here. The
	 * handler must be non-null, since its toString is logged.
	 */
	public OrderAdp(Context context, List<OrderCourseBean> _list,
			UplusHandler _handler) {
		mInflater = LayoutInflater.from(context);
		orderList = _list;
		mCnt = context;
		mhandler = _handler;
		LogUtil.i(TAG, " adp handler id:" + mhandler.toString());
	}

	/**
	 * Unpaid-list mode: makes the footer visible and wires the select-all box to the rows.
	 */
	public OrderAdp(Context context, List<OrderCourseBean> _list,
			UplusHandler _handler, TextView _sumFeeTV, CheckBox _allCheckBox,
			RelativeLayout _allPayRelativeLayout) {
		mInflater = LayoutInflater.from(context);
		orderList = _list;
		mCnt = context;
		mhandler = _handler;
		LogUtil.i(TAG, " adp handler id:" + mhandler.toString());
		sumFeeTextView = _sumFeeTV;
		isUnpayList = true;
		allCheckBox = _allCheckBox;
		allPayRelativeLayout = _allPayRelativeLayout;
		allPayRelativeLayout.setVisibility(View.VISIBLE);

		allCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// When the change comes from a user tap on the select-all box, every bean takes
				// the new state and the rows redraw.
				if (!mChangeCheckStateFromChild) {
					if (isChecked) {
						for (OrderCourseBean ocb : orderList) {
							ocb.setChecked(true);
						}
						notifyDataSetChanged();
						getCheckedOrderSumFee();
					} else {
						for (OrderCourseBean ocb : orderList) {
							ocb.setChecked(false);
						}
						notifyDataSetChanged();
						// Unchecking all skips the handler and writes the zero total directly.
						sumFeeTextView.setText("￥0.00");
					}
				} else {
					mChangeCheckStateFromChild = false;
				}
			}
		});

		// 设置图片显示选项
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_listview_def)// 设置图片加载中显示的图片
				.showImageForEmptyUri(R.drawable.img_listview_def)// 设置图片Uri空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.img_listview_def)// 设置图片加载或解码过程中发生错误显示的图片
				.cacheInMemory(true)// 设置内存缓存
				.cacheOnDisc(true)// 设置SD卡缓存
				.delayBeforeLoading(5).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888) // 设置图片的解码类型
				.build(); // 创建一个DisplayImageOption对象

		// CompoundButton only fires its listener when the state actually changes. So this clears
		// every row only if the box was checked before, and does nothing otherwise.
		allCheckBox.setChecked(false);
	}

	public int getCount() {
		return orderList.size();
	}

	/**
	 * Rows are never handed out through getItem or getItemId; every row reads its data from
	 * orderList by position.
	 */
	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Reuses inflated rows through ViewHolder. Every listener is rebound on each call, so each one
	 * captures the position the row shows now.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.order_list_item, null); 
			holder.itemLL = (LinearLayout) convertView
					.findViewById(R.id.itemLL);
			holder.teacherIV = (ImageView) convertView
					.findViewById(R.id.teacherIV);
			holder.teacherNameTV = (TextView) convertView
					.findViewById(R.id.teacherNameTV);
			holder.stateTV = (TextView) convertView.findViewById(R.id.stateTV);
			holder.courseNameTV = (TextView) convertView
					.findViewById(R.id.courseNameTV);
			holder.courseTimeTV = (TextView) convertView
					.findViewById(R.id.courseTimeTV);
			holder.courseAddrTV = (TextView) convertView
					.findViewById(R.id.courseAddrTV);
			holder.famousIV = (ImageView) convertView.findViewById(R.id.famousIV);
			holder.priceTV = (TextView) convertView.findViewById(R.id.priceTV);
			holder.buyCountTV = (TextView) convertView.findViewById(R.id.buyCountTV);
			holder.totalFeeTV = (TextView) convertView.findViewById(R.id.totalFeeTV);
			holder.actionBtn1 = (Button) convertView.findViewById(R.id.actionBtn1);
			holder.actionBtn2 = (Button) convertView.findViewById(R.id.actionBtn2);
			holder.actionRL = (RelativeLayout)convertView.findViewById(R.id.actionRL);
			holder.leaveLessonTV = (TextView)convertView.findViewById(R.id.leaveLessonTV);
			holder.teacherInfoRL = (RelativeLayout)convertView.findViewById(R.id.teacherInfoRL);
			holder.checkBox = (CheckBox)convertView.findViewById(R.id.checkBox);
			holder.feeRL = (RelativeLayout)convertView.findViewById(R.id.feeRL);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (isUnpayList) {
			holder.checkBox.setVisibility(View.VISIBLE);
			// The box is set from the bean before a click listener is attached. A click listener,
			// unlike a checked-change listener, does not react to this call, so redrawing a
			// recycled row never changes the selection.
			holder.checkBox.setChecked(orderList.get(position).isChecked());
			holder.checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The bean's flag is flipped rather than read from the box; orderList stays
					// the only record of selection.
					orderList.get(position).setChecked(
							!orderList.get(position).isChecked());
					notifyDataSetChanged();

					// For example, with three rows and two checked, the scan stops at the
					// unchecked one and isAllChecked ends false.
					boolean isAllChecked = true;
					for (OrderCourseBean ocb : orderList) {
						if (!ocb.isChecked()) {
							isAllChecked = false;
							break;
						}
					}

					// The flag is set only when setChecked will really change the box. If the
					// states already match, no callback fires, and the flag would otherwise stay
					// set and swallow the next user tap.
					if (isAllChecked != allCheckBox.isChecked()) {
						mChangeCheckStateFromChild = true;
						allCheckBox.setChecked(isAllChecked);
						LogUtil.i(TAG, "全选状态已更新");
					}

					getCheckedOrderSumFee();

				}
			});
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}

		OrderCourseBean ocb = orderList.get(position);

		// A blank or null avatar shows the default logo instead. Any exception from the loader
		// also falls back to that logo.
		try {
			if (ocb.getTeacherAvatar() != null
					&& !ocb.getTeacherAvatar().equals("")) {
				try {
					ImageLoader.getInstance().displayImage(
							ocb.getTeacherAvatar(), holder.teacherIV, options);// 添加网络加载图片
				} catch (Exception e1) {
					holder.teacherIV
							.setBackgroundResource(R.drawable.img_logo_def);
				}
			} else {
				// A recycled row drops the photo it showed, and a download still pending for it.
				ImageLoader.getInstance().cancelDisplayTask(holder.teacherIV);
				holder.teacherIV.setImageDrawable(null);
				holder.teacherIV.setBackgroundResource(R.drawable.img_logo_def);
			}
		} catch (Exception e1) {
			holder.teacherIV.setBackgroundResource(R.drawable.img_logo_def);
		}

		holder.teacherNameTV.setText(ocb.getTeacherName());
		holder.courseNameTV.setText(ocb.getCourseName());
		holder.courseAddrTV.setText(ocb.getAddress());
		holder.priceTV.setText("￥" + ocb.getLessonPrice());
		holder.buyCountTV.setText("x" + ocb.getTotalLesson());
		holder.totalFeeTV.setText("￥" + ocb.getDiscountedFee());
		holder.leaveLessonTV.setText("剩余课时：" + ocb.getRemainLesson() + "节");

		// The state label comes back from CommTools as HTML, built from type, pay status and
		// lesson status.
		holder.stateTV.setText(Html.fromHtml(CommTools.getOrderStateShowText(
				ocb.getType(), ocb.getPayStatus(), ocb.getLessonStatus())));

		// Only types 0, 1 and 3 get the fee and action areas, and only type 1 shows famousIV. Any
		// other type (for example 2) hides both areas. For those, the time line falls back to the
		// lesson length when the lesson time is null or empty.
		if (ocb.getType() == 0
				|| ocb.getType() == 1
				|| ocb.getType() == 3) {
			holder.actionRL.setVisibility(View.VISIBLE);
			holder.feeRL.setVisibility(View.VISIBLE);
			// This may hide the areas that were just made visible again, depending on pay and
			// lesson status.
			OrderAdp.this.setOrderStatusBtnListener(holder.actionBtn1, holder.actionBtn2, holder.leaveLessonTV,holder.actionRL,holder.feeRL, orderList.get(position));
			holder.courseTimeTV.setText(ocb.getLessonTime());
			if (ocb.getType() == 1)
				holder.famousIV.setVisibility(View.VISIBLE);
			else
				holder.famousIV.setVisibility(View.GONE);
		} else {
			holder.actionRL.setVisibility(View.GONE);
			holder.feeRL.setVisibility(View.GONE);
			holder.courseTimeTV.setText(ocb.getLessonTime()!=null&&!ocb.getLessonTime().equals("")?ocb.getLessonTime():ocb.getLessonLength());
			holder.famousIV.setVisibility(View.GONE);
		}

		// Opens the order detail for a result. mCnt must be a FragmentActivity or this cast throws
		// when the row is tapped.
		holder.itemLL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("ocdid", orderList.get(position).getOcdid());
				intent.putExtra("payStatus", orderList.get(position)
						.getPayStatus());
				intent.putExtra("lessonStatus", orderList.get(position)
						.getLessonStatus());
				intent.putExtra("reorder", orderList.get(position)
						.getReorder());
				intent.setClass(mCnt,OrderDetailActivity.class);
				((FragmentActivity) mCnt).startActivityForResult(intent, OrderAllList.REQ_CODE_CHANGE_ORDER_STATUS);
			}
		});

		// Picks the detail screen by type. Type 0, or type 2 with auditionType 0, opens the
		// teacher page with tid. Type 2 with any other auditionType, and every other type, opens
		// MiniDetailActivity with cid sent as a string, so type 3 with cid 7 sends "7".
		holder.teacherInfoRL.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("sname", orderList.get(position).getSname());
				intent.putExtra("grade", orderList.get(position).getGrade());
				// A null avatar is sent as an empty string, so the receiver never gets null under
				// this key.
				intent.putExtra("avatarRec", orderList.get(position).getTeacherAvatar()==null?(""):orderList.get(position).getTeacherAvatar());
				if (orderList.get(position).getType() == 0) {
					intent.putExtra("tid", orderList.get(position).getTid());
					intent.setClass(mCnt, TeacherDetailActivity.class);
				} else if(orderList.get(position).getType() == 2) {
					if(orderList.get(position).getAuditionType() == 0){
						intent.putExtra("tid", orderList.get(position).getTid());
						intent.setClass(mCnt, TeacherDetailActivity.class);
					}else{
						intent.putExtra("cid", orderList.get(position).getCid()+"");
						intent.setClass(mCnt, MiniDetailActivity.class);
					}
				}else {
					intent.putExtra("cid", orderList.get(position).getCid()+"");
					intent.setClass(mCnt, MiniDetailActivity.class);

				}
				// Unlike the row tap, this is not started for a result.
				mCnt.startActivity(intent);

			}
		});

		return convertView; // 最后就返回convertView了
	}

	/**
	 * Caches the row's child views so findViewById runs only once per inflated row.
	 */
	public final class ViewHolder {
		public LinearLayout itemLL;
		public ImageView teacherIV;
		public TextView teacherNameTV;
		public TextView stateTV;
		public TextView courseNameTV;
		public TextView courseTimeTV;
		public TextView courseAddrTV;
		public ImageView famousIV;
		public TextView priceTV;
		public TextView buyCountTV;
		public TextView totalFeeTV;
		public Button actionBtn1;
		public Button actionBtn2;
		private RelativeLayout actionRL;
		private CheckBox checkBox;
		private TextView leaveLessonTV;
		private RelativeLayout teacherInfoRL;
		private RelativeLayout feeRL;
	}

	/**
	 * Appends without calling notifyDataSetChanged, so the caller must refresh the list itself. A
	 * null or empty list is ignored.
	 */
	public void addItems(List<OrderCourseBean> _list) {
		if (_list != null && _list.size() > 0) {
			orderList.addAll(_list);
		}
	}

	/**
	 * An id of 0 is ignored. Only the first bean with a matching ocdid is removed. In unpaid mode,
	 * an emptied list hides the footer and zeroes the fee; otherwise the checked ids are sent
	 * again.
	 */
	public void removeOrderFromList(int _ocdid) {
		if (_ocdid != 0) {
			if (isUnpayList) {
				OrderCourseBean delBean = null;
				for (OrderCourseBean ocb : orderList) {
					if (ocb.getOcdid() == _ocdid) {
						delBean = ocb;
						break;
					}
				}
				if (delBean != null) {
					orderList.remove(delBean);
					notifyDataSetChanged();
					if (orderList.size() == 0) {
						allPayRelativeLayout.setVisibility(View.GONE);
						sumFeeTextView.setText("￥0.00");
					} else {
						getCheckedOrderSumFee();
					}
				}
			} else {
				OrderCourseBean delBean = null;
				for (OrderCourseBean ocb : orderList) {
					if (ocb.getOcdid() == _ocdid) {
						delBean = ocb;
						break;
					}
				}
				if (delBean != null) {
					orderList.remove(delBean);
					notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * Visibility is reset first because rows are recycled and a previous order may have hidden
	 * these views. Pay status 0 shows pay and cancel. Pay status 1 with lesson status 1 or 5 shows
	 * the remaining lessons and possibly re-buy. Lesson status 2 hides fee and buttons, and other
	 * lesson statuses hide only the buttons. Pay status 2, and any other value, hides both.
	 */
	private void setOrderStatusBtnListener(Button _actionBtn1, Button _actionBtn2,TextView _leaveLessonTV, RelativeLayout _actionRL,RelativeLayout _feeRL, OrderCourseBean ocb){
		_actionRL.setVisibility(View.VISIBLE);
		_leaveLessonTV.setVisibility(View.GONE);
		_feeRL.setVisibility(View.VISIBLE);
		int _payStatus = ocb.getPayStatus();
		int _lessonStatus = ocb.getLessonStatus();
		if (_payStatus == 0) {
			_actionBtn1.setText("去支付");
			_actionBtn2.setText("取消课程");
			_actionBtn1.setVisibility(View.VISIBLE);
			_actionBtn2.setVisibility(View.VISIBLE);
			// The id is copied into a final local so the click listeners send this row's order
			// even after the view is reused.
			final int ocdid = ocb.getOcdid();
			_actionBtn1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					try{
					    // The order id travels in arg1; the handler tells pay (MSG_WHAT_OCDID) from
					    // cancel (MSG_WHAT_CANCEL_ORDER_REQ) by what.
					    msg.arg1 = ocdid;
					    LogUtil.i("", "msg.arg1="+msg.arg1);
					}catch(Exception e){
						e.printStackTrace();
					}
					// what is assigned after arg1, so the message still reaches the handler if the
					// try block throws.
					msg.what = OrderSubFragment.MSG_WHAT_OCDID;
					mhandler.sendMessage(msg);
				}
			});
			_actionBtn2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.arg1 = ocdid;
					LogUtil.i("OrderAdp", "msg.arg1="+msg.arg1);
					// Same arg1 layout as the pay button; only what differs.
					msg.what = OrderSubFragment.MSG_WHAT_CANCEL_ORDER_REQ;
					mhandler.sendMessage(msg);
				}
			});
		} else if (_payStatus == 1) {// 已支付
			if (_lessonStatus == 1 || _lessonStatus == 5) {
				_leaveLessonTV.setVisibility(View.VISIBLE);
				_actionBtn2.setVisibility(View.GONE);
				final int ocdid = ocb.getOcdid();
				_actionBtn1.setText("续报");
				// Reorder value 2 hides the re-buy button for every type; otherwise only type 0
				// shows it.
				if (ocb.getReorder() == 2) {
					_actionBtn1.setVisibility(View.GONE);
				} else {
					if (ocb.getType() == 0) {// 只有类型0显示续报按钮
						_actionBtn1.setVisibility(View.VISIBLE);
						_actionBtn1.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Message msg = new Message();
								try {
									msg.arg1 = ocdid;
									LogUtil.i("OrderAdp", "msg.arg1=" + msg.arg1);
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Re-buy uses its own what code, with the order id in arg1 as for
								// pay and cancel.
								msg.what = OrderSubFragment.MSG_WHAT_RE_BUY;
								mhandler.sendMessage(msg);
							}
						});
					}else{
						_actionBtn1.setVisibility(View.GONE);
					}
				}

			}else if(_lessonStatus == 2){
				_feeRL.setVisibility(View.GONE);
				_actionRL.setVisibility(View.GONE);//不显示费用和按钮
			}else if(_lessonStatus == 3){
				_actionRL.setVisibility(View.GONE);//不显示按钮
			}else{
				_actionRL.setVisibility(View.GONE);
			}
		} else if (_payStatus == 2) {
			_feeRL.setVisibility(View.GONE);
			_actionRL.setVisibility(View.GONE);
		} else {
			_feeRL.setVisibility(View.GONE);
			_actionRL.setVisibility(View.GONE);
		}
	}

	/**
	 * In unpaid mode this runs after every selection change or removal; the handler works out the
	 * total and is expected to update the fee view.
	 */
	private void getCheckedOrderSumFee() {
		if (orderList != null && orderList.size() != 0) {
			ocdids = "";
			// Collects the checked ids into a comma list, e.g. checked ids 12, 15 and 20 give
			// "12,15,20". Rows with a null or empty total fee are left out. The sum is not
			// computed here; the handler gets the ids under "ocdids" with what MSG_WHAT_CHECKBOX.
			for (OrderCourseBean ocb : orderList) {
				if (ocb != null && ocb.isChecked() && ocb.getTotalFee() != null
						&& !ocb.getTotalFee().equals("")) {
					if (ocdids.length() == 0) {
						ocdids = ocb.getOcdid() + "";
					} else {
						ocdids += "," + ocb.getOcdid();
					}
				}
			}
			// No qualifying checked rows means no message is sent and the fee is shown as zero
			// here.
			if (ocdids.equals("")) {
				sumFeeTextView.setText("￥0.00");
			} else {
				Message msg = new Message();
				try {
					Bundle bundle = new Bundle();
					bundle.putString("ocdids", ocdids);
					msg.setData(bundle);
				} catch (Exception e) {
					e.printStackTrace();
				}
				msg.what = OrderSubFragment.MSG_WHAT_CHECKBOX;
				mhandler.sendMessage(msg);
			}
		} else {
			// An empty list also zeroes the fee without contacting the handler.
			sumFeeTextView.setText("￥0.00");
		}
	}
}
