/*
 * Renders a timetable as list rows, one row per day with seven lesson cells, and shows details of
 * a tapped cell in a separate detail panel. Each cell is tagged "row,column" so it can be found
 * again through findViewWithTag on the list view. A click recolors the previous and new cells,
 * records the selection, and starts a two-stage 3D flip of the panel's title. The first half
 * rotates to 90 degrees, then DisplayNextView fills the panel from the matching lesson and
 * SwapViews rotates back to 0. mSelectedRow and mSelectedColwmn survive rebinding so getView can
 * re-highlight the selected cell.
 */
package com.talretec.uplus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretec.uplus.R;
import com.talretec.uplus.model.CourseTableBean;
import com.talretec.uplus.model.CourseTableRowBean;
import com.talretec.uplus.util.CommTools;
import com.talretec.uplus.util.DateUtil;
import com.talretec.uplus.util.LogUtil;
import com.talretec.uplus.view.Rotate3dAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程表显示适配器
 * 
 */
public class ClassTableAdp_v2 extends BaseAdapter {
	private final static String TAG = "ClassTableAdp";

	private List<CourseTableRowBean> list;

	private Context mCnt = null;

	private LayoutInflater mInflater = null;

	/**
	 * Text views inside the detail panel, looked up once by initDetailView. The constructor must
	 * store the panel before that call.
	 */
	private TextView snameShortTV, snameTV, classTimeTV, addrTV, teacherNameTV;

	private RelativeLayout classDetailRL = null;

	/**
	 * Selected cell as row and column index, where -1 means no selection.
	 */
	private int mSelectedRow = -1, mSelectedColwmn = -1;

	/**
	 * Tag string of the highlighted cell. It is kept across clicks so the previous cell can be
	 * restored to a white background with red text.
	 */
	private String mSelectedGridTag = null;

	/**
	 * Cells are searched by tag through this list view, so a click can reach cells in any visible
	 * row, not only the one being bound.
	 */
	private ListView classLV = null;

	public ClassTableAdp_v2(Context _cnt, List<CourseTableRowBean> _list,
			RelativeLayout _classDetailRL, ListView _classListView) {
		this.list = _list;
		this.mCnt = _cnt;
		this.mInflater = LayoutInflater.from(_cnt);
		this.classDetailRL = _classDetailRL;
		initDetailView();
		mSelectedRow = -1;
		mSelectedColwmn = -1;
		classLV = _classListView;
	}

	/**
	 * Only a non-empty list replaces the data. Null or empty input leaves the current rows and
	 * selection untouched.
	 */
	public void changePage(List<CourseTableRowBean> more) {
		if (more != null && more.size() > 0) {
			if (this.list != null) {
				this.list.clear();
			}
			this.list = more;
			mSelectedRow = -1;
			mSelectedColwmn = -1;
		}
	}

	public void initDetailView() {
		snameShortTV = (TextView) classDetailRL
				.findViewById(R.id.classTypeTV);
		snameTV = (TextView) classDetailRL.findViewById(R.id.classTypeTV2);
		classTimeTV = (TextView) classDetailRL
				.findViewById(R.id.teacher_timeTV);
		addrTV = (TextView) classDetailRL.findViewById(R.id.addrTV);
		teacherNameTV = (TextView) classDetailRL
				.findViewById(R.id.teacherNameTV);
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
		// Every call inflates a fresh row and ignores convertView, so cells never keep text,
		// colors or listeners from another position.
		convertView = mInflater.inflate(
				R.layout.school_timetable_item_layout, null);
		TextView weekNameTV = (TextView) convertView
				.findViewById(R.id.weekNameTV);
		TextView dateTV = (TextView) convertView.findViewById(R.id.dateTV);
		TextView tv1 = (TextView) convertView
				.findViewById(R.id.tv_school_timetable_item_class1);
		TextView tv2 = (TextView) convertView
				.findViewById(R.id.tv_school_timetable_item_class2);
		TextView tv3 = (TextView) convertView
				.findViewById(R.id.tv_school_timetable_item_class3);
		TextView tv4 = (TextView) convertView
				.findViewById(R.id.tv_school_timetable_item_class4);
		TextView tv5 = (TextView) convertView
				.findViewById(R.id.tv_school_timetable_item_class5);
		TextView tv6 = (TextView) convertView
				.findViewById(R.id.tv_school_timetable_item_class6);
		TextView tv7 = (TextView) convertView
				.findViewById(R.id.tv_school_timetable_item_class7);
		// Drops the first five characters of the row date. A null date shows the fixed text 01-01.
		dateTV
				.setText(list.get(position).getRowDate() == null ? "01-01" : list
						.get(position).getRowDate().substring(5));
		weekNameTV.setText(list.get(position).getRowWeekName());
		tv1.setText("");
		tv2.setText("");
		tv3.setText("");
		tv4.setText("");
		tv5.setText("");
		tv6.setText("");
		tv7.setText("");
		// Tags encode "row,column" with column 0 to 6. changeClassInfoByChooseTag splits them back
		// into the selection indexes, and findViewWithTag relies on them being unique among
		// visible cells.
		tv1.setTag(position + ",0");
		tv2.setTag(position + ",1");
		tv3.setTag(position + ",2");
		tv4.setTag(position + ",3");
		tv5.setTag(position + ",4");
		tv6.setTag(position + ",5");
		tv7.setTag(position + ",6");
		LogUtil.i(TAG, "tag1=(" + tv1.getTag() + ");tag2=(" + tv2.getTag()
				+ ");tag3=(" + tv3.getTag() + ");tag4=(" + tv4.getTag()
				+ ")tag5=(" + tv5.getTag() + ");tag6=(" + tv6.getTag()
				+ ")tag7=(" + tv7.getTag() + ")");
		CourseTableRowBean rowBean = list.get(position);
		ArrayList<CourseTableBean> classList = rowBean.getRowClassList();
		if (classList != null && classList.size() > 0) {
			for (CourseTableBean ctb : classList) {
				if (ctb != null) {
					LogUtil.i(TAG, "date=" + ctb.getDay() + ";sname="
							+ ctb.getSname() + ";shortName="
							+ CommTools.getSujectShortName(ctb.getSname()));
					try {
						// Lesson time ids 1 to 7 go to columns 0 to 6, and any other id is written
						// into the first cell. If two lessons share an id, the later one in the
						// list wins.
						switch (ctb.getLessonTimeId()) {
						case 1:
							tv1.setText(CommTools.getSujectShortName(ctb
									.getSname()));
							break;
						case 2:
							tv2.setText(CommTools.getSujectShortName(ctb
									.getSname()));
							break;
						case 3:
							tv3.setText(CommTools.getSujectShortName(ctb
									.getSname()));
							break;
						case 4:
							tv4.setText(CommTools.getSujectShortName(ctb
									.getSname()));
							break;
						case 5:
							tv5.setText(CommTools.getSujectShortName(ctb
									.getSname()));
							break;
						case 6:
							tv6.setText(CommTools.getSujectShortName(ctb
									.getSname()));
							break;
						case 7:
							tv7.setText(CommTools.getSujectShortName(ctb
									.getSname()));
							break;
						default:
							tv1.setText(CommTools.getSujectShortName(ctb
									.getSname()));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Tags were just set on all seven cells, so each of them gets a listener.
		for (TextView tv : new TextView[] { tv1, tv2, tv3, tv4, tv5, tv6, tv7 }) {
			if (tv.getTag() == null) {
				continue;
			}
			tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On the first click there is no previous cell to restore, so only the clicked
					// cell is painted red with white text.
					if (mSelectedGridTag == null) {
						mSelectedGridTag = v.getTag() == null ? "(0,0)" : v
								.getTag().toString();
						TextView clickGridTV = (TextView) classLV
								.findViewWithTag(mSelectedGridTag);
						clickGridTV.setBackgroundColor(mCnt.getResources()
								.getColor(R.color.red));
						clickGridTV.setTextColor(mCnt.getResources().getColor(
								R.color.white));
						LogUtil.i(TAG, "mSelectedGridTag="
								+ mSelectedGridTag);
					} else {
						LogUtil.i(TAG, "mSelectedGridTag="
								+ mSelectedGridTag);
						// The previous cell may have scrolled out of view. findViewWithTag then
						// returns null and the restore is skipped.
						TextView oldGridTV = (TextView) classLV
								.findViewWithTag(mSelectedGridTag);
						if (oldGridTV != null) {
							oldGridTV.setBackgroundColor(mCnt.getResources()
									.getColor(R.color.white));
							oldGridTV.setTextColor(mCnt.getResources()
									.getColor(R.color.red));
						}
						LogUtil.i(TAG, "mSelectedGridTag="
								+ mSelectedGridTag);
						mSelectedGridTag = v.getTag() == null ? "(0,0)" : v
								.getTag().toString();
						TextView clickGridTV = (TextView) classLV
								.findViewWithTag(mSelectedGridTag);
						clickGridTV.setBackgroundColor(mCnt.getResources()
								.getColor(R.color.red));
						clickGridTV.setTextColor(mCnt.getResources().getColor(
								R.color.white));
						LogUtil.i(TAG, "mSelectedGridTag="
								+ mSelectedGridTag);
					}
					// Parses the new tag and starts the panel flip when it is in range.
					changeClassInfoByChooseTag(mSelectedGridTag);
				}
			});
		}
		// Rebinding inflates cells with default colors, so the selected cell is repainted when its
		// row is bound again. The search covers only this row's views, so only the matching row
		// finds it.
		if (mSelectedRow >= 0 && mSelectedRow < list.size()) {
			if (mSelectedColwmn >= 0 && mSelectedColwmn < 7) {
				TextView oldGridTV = (TextView) convertView
						.findViewWithTag(mSelectedRow + "," + mSelectedColwmn);
				if (oldGridTV != null) {
					oldGridTV.setBackgroundColor(mCnt.getResources().getColor(
							R.color.red));
					oldGridTV.setTextColor(mCnt.getResources().getColor(
							R.color.white));
				}
			}
		}
		return convertView;
	}

	/**
	 * An empty tag clears the panel, and a tag without exactly two comma parts is ignored. Parse
	 * errors are caught and printed. The selection fields are written before the range checks, so
	 * they change even when no flip starts.
	 */
	private void changeClassInfoByChooseTag(String _gridTag) {
		if (_gridTag == null || _gridTag.equals("")) {
			snameShortTV.setText("");
			snameTV.setText("");
			classTimeTV.setText("");
			addrTV.setText("");
			teacherNameTV.setText("");
			return;
		}
		String[] tags = _gridTag.split(",");
		if (tags == null || tags.length != 2) {
			return;
		}
		try {
			mSelectedRow = Integer.valueOf(tags[0]);
			mSelectedColwmn = Integer.valueOf(tags[1]);
			LogUtil.i(TAG, "rowId=" + mSelectedRow + ";colwmn="
					+ mSelectedColwmn);
			if (mSelectedRow < 0 || mSelectedRow >= list.size()) {
				return;
			}
			if (mSelectedColwmn < 0 || mSelectedColwmn >= 7) {
				return;
			}
			applyRotation(0, 90);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void applyRotation(float start, float end) {
		// Find the center of the view
		final float centerX = snameShortTV.getWidth() / 2.0f;
		final float centerY = snameShortTV.getHeight() / 2.0f;
		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
				centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		// Holds the end rotation after the first half finishes, until SwapViews starts the second
		// half on the same view.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView());
		snameShortTV.startAnimation(rotation);
	}

	private final class DisplayNextView implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			CourseTableRowBean rowBean = list.get(mSelectedRow);
			if (rowBean != null) {
				boolean haveCourse = false;
				ArrayList<CourseTableBean> classList = rowBean
						.getRowClassList();
				if (classList != null && classList.size() > 0) {
					for (CourseTableBean element : classList) {
						if (element == null) {
							continue;
						}
						if (element.getLessonTimeId() - 1 == mSelectedColwmn) {
							snameShortTV.setText(element.getSname());
							snameTV.setText(element.getCourseName());
							classTimeTV.setText(element.getDay() + " "
									+ DateUtil.getDayOfWeek2(element.getDay())
									+ " " + element.getLessonTime());
							addrTV.setText(element.getAddress());
							teacherNameTV.setText(element.getTeacherName());
							haveCourse = true;
							break;
						}
					}
					if (!haveCourse) {
						snameShortTV.setText("");
						snameTV.setText("");
						classTimeTV.setText("");
						addrTV.setText("");
						teacherNameTV.setText("");
					}
				} else {
					snameShortTV.setText("");
					snameTV.setText("");
					classTimeTV.setText("");
					addrTV.setText("");
					teacherNameTV.setText("");
				}
			}
			// Posting starts the second half on a later pass of the UI loop instead of inside this
			// listener callback.
			snameShortTV.post(new SwapViews());
		}

		@Override
		public void onAnimationRepeat(Animation arg0) {
		}
	}

	/**
	 * Runs the second half of the flip animation, rotating the view back
	 * from 90 degrees to 0.
	 */
	private final class SwapViews implements Runnable {
		@Override
		public void run() {
			// Mirrors applyRotation from 90 back to 0 with a decelerating curve, recomputing the
			// pivot from the view's current size.
			final float centerX = snameShortTV.getWidth() / 2.0f;
			final float centerY = snameShortTV.getHeight() / 2.0f;
			snameShortTV.requestFocus();
			final Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0,
					centerX, centerY, 310.0f, false);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());

			snameShortTV.startAnimation(rotation);
		}
	}

}
