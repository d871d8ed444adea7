/*
 * Extends the mini-class row adapter to show teachers and classes in one list. The parent builds
 * and binds each row first. This getView then switches type 0 rows to the one-to-one block and
 * fills in the teacher fields, and, when enabled, shows a category header where the row type
 * changes.
 */
package com.talretec.uplus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talretec.uplus.R;
import com.talretec.uplus.model.MiniClassBean2;

import java.util.List;

/**
 * 搜索结果：小班和一对一老师混合的列表。小班行同MiniClassAdp，type 0 的老师行显示一对一部分；
 * showClassType为true时每组(小班/老师)的第一行上方显示分类标题
 */
public class TeachListAdp extends MiniClassAdp {

	private boolean showClassType;

	public TeachListAdp(Context _cnt, List<MiniClassBean2> _list, boolean _showClassType) {
		super(_cnt, _list, null, null);
		this.showClassType = _showClassType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		MiniClassBean2 bean = (MiniClassBean2) getItem(position);
		boolean teacher = bean.getType() == 0;

		// The header shows on the first row and wherever a row's teacher status differs from the
		// previous row's. For types 1, 1, 0 that is rows 0 and 2.
		if (showClassType && (position == 0
				|| (((MiniClassBean2) getItem(position - 1)).getType() == 0) != teacher)) {
			view.findViewById(R.id.classTypeRL).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.classTypeNameTV)).setText(teacher ? "一对一老师" : "精品小班");
		}

		// Class rows keep whatever the parent bound; only teacher rows swap the visible block and
		// overwrite these text fields.
		if (teacher) {
			view.findViewById(R.id.miniClassLL).setVisibility(View.GONE);
			view.findViewById(R.id.one2oneLL).setVisibility(View.VISIBLE);
			((TextView) view.findViewById(R.id.nameTV)).setText(bean.getTeacherName());
			((TextView) view.findViewById(R.id.levelTV)).setText(bean.getLevel());
			((TextView) view.findViewById(R.id.feature1TV)).setText(bean.getCtags());
			((TextView) view.findViewById(R.id.studyCountTV)).setText(bean.getStudentCount() + "人学过");
			((TextView) view.findViewById(R.id.remarkTV)).setText("好评率 " + bean.getRemarkPer());
			((TextView) view.findViewById(R.id.disTV)).setText(bean.getDistance());
			((TextView) view.findViewById(R.id.feeTV)).setText("￥" + bean.getPrice());
		}
		return view;
	}
}
