/*
 * Binds a list of course history records to list rows, reusing each inflated row through a holder
 * kept in the row's tag. Each row shows the teacher name, the course name, the date and time
 * joined by one space, the address, and a state text that CommTools derives from the record's
 * status. The teacher avatar goes through AsyncImageLoader, and the image view's tag holds the URL
 * the row is bound to. A late callback therefore paints only a row still bound to that URL.
 * addItems appends to the same list that getCount and getView read, and it does not call
 * notifyDataSetChanged itself.
 */
package com.talretec.uplus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talretec.uplus.R;
import com.talretec.uplus.model.CourseHistoryBean;
import com.talretec.uplus.util.AsyncImageLoader;
import com.talretec.uplus.util.CommTools;
import com.talretec.uplus.util.LogUtil;

import java.util.List;

public class CourseHistoryAdp extends BaseAdapter {

	private LayoutInflater mInflater;
	/**
	 * Held by reference, so appends through addItems and any change the caller makes are what the
	 * adapter shows; getCount dereferences it, so it must not be null.
	 */
	List<CourseHistoryBean> orderList = null;
	private static final String TAG = "CourseHistoryAdp";
	private AsyncImageLoader loader = null;

	public CourseHistoryAdp(Context cnt, List<CourseHistoryBean> _list) {
		this.mInflater = LayoutInflater.from(cnt);
		orderList = _list;
		loader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only a fresh row pays for inflation and the six findViewById lookups; a recycled row
		// gets its holder back from the tag set below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.course_history_list_item,
					null);
			holder.teacherIV = (ImageView) convertView
					.findViewById(R.id.teacherIV);
			holder.teacherNameTV = (TextView) convertView
					.findViewById(R.id.teacherNameTV);
			holder.countTV = (TextView) convertView.findViewById(R.id.countTV);
			holder.courseNameTV = (TextView) convertView
					.findViewById(R.id.courseNameTV);
			holder.courseTimeTV = (TextView) convertView
					.findViewById(R.id.courseTimeTV);
			holder.courseAddrTV = (TextView) convertView
					.findViewById(R.id.courseAddrTV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final CourseHistoryBean ocb = orderList.get(position);
		holder.teacherNameTV.setText(ocb.getTeacherName());
		holder.courseNameTV.setText(ocb.getCourseName());
		holder.courseTimeTV.setText(ocb.getCourseDate() + " "
				+ ocb.getCourseTime());
		holder.courseAddrTV.setText(ocb.getCourseAddress());
		holder.countTV.setText(CommTools.getCourseState(ocb.getStatus()));
		// 赋值教师头像
		final ImageView logoIV = holder.teacherIV;
		try {
			if (ocb.getTeacherAvatar() != null
					&& !ocb.getTeacherAvatar().equals("")) {
				// The tag is set before loading starts so the callback can compare it with the URL
				// it finished; if the row has since been rebound to another teacher, the tags
				// differ and the stale image is dropped.
				logoIV.setTag(ocb.getTeacherAvatar());
				LogUtil.i(TAG, "logo tag " + position + "--:"
						+ ocb.getTeacherAvatar());
				Drawable d = loader.loadDrawable(ocb.getTeacherAvatar(),
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								// 判断Tag中的内容和调用者是否相同
								if (imageDrawable != null
										&& logoIV.getTag().toString()
												.equals(imageUrl)) {
									logoIV.setImageDrawable(imageDrawable);
									Log.i(TAG, "url = " + imageUrl);
								}
							}
						});
				// A non-null return is shown at once; on null the default logo fills the view,
				// which also clears a recycled row's old picture, until the callback supplies the
				// image.
				if (d != null) {
					logoIV.setImageDrawable(d);
				} else {
					logoIV.setImageResource(R.drawable.img_logo_def);
				}
			} else {
				// A null or empty avatar shows the default logo, which also clears the image a
				// recycled row was showing; the emptied tag keeps a late download of the row's
				// earlier avatar from replacing it.
				logoIV.setTag("");
				logoIV.setImageResource(R.drawable.img_logo_def);
			}
		} catch (Exception e) {
			logoIV.setImageResource(R.drawable.img_logo_def);
		}
		return convertView;
	}

	/**
	 * Caches the row's views so each bind only sets text and images.
	 */
	public final class ViewHolder {
		public ImageView teacherIV;
		public TextView teacherNameTV;
		public TextView countTV;
		public TextView courseNameTV;
		public TextView courseTimeTV;
		public TextView courseAddrTV;

	}

	/**
	 * 追加数据
	 * 
	 * @param _list
	 */
	public void addItems(List<CourseHistoryBean> _list) {
		// Null or empty input is ignored, so callers can pass a page result straight through.
		if (_list != null && _list.size() > 0) {
			orderList.addAll(_list);
		}
	}

}
