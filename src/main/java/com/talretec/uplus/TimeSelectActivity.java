/*
 * Shows a single-choice list and returns the chosen position to the caller through setResult. The
 * items come either from the Intent's "list" extra or, when "isPickLessonCount" is set, from
 * OrderAdd.buyLessonCountLevel plus a final custom entry. In lesson-count mode the result also
 * carries "buyCount", mapped from the position by getLessonCountByPosition. The item whose index
 * equals the "item" extra is drawn highlighted.
 */
package com.talretec.uplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TimeSelectActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	ListView listView;
	TextView tv;
	private boolean isPickLessonCount = false;
	/**
	 * One slot more than the level table, so the last index holds the custom entry.
	 */
	private String[] lessonItemArray = new String[OrderAdd.buyLessonCountLevel.length + 1];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_select_pop_win);
		listView = (ListView) findViewById(R.id.mainLV);
		tv = (TextView) findViewById(R.id.closeTV);
		tv.setOnClickListener(this);
		ArrayList<String> list = getIntent()
				.getStringArrayListExtra("list");
		// Index of the entry to highlight; the default -1 matches no row, so nothing is
		// highlighted.
		int itemNum = getIntent().getIntExtra("item", -1);
		isPickLessonCount = getIntent().getBooleanExtra("isPickLessonCount",
				false);
		if (isPickLessonCount) {
			for (int i = 0; i < OrderAdd.buyLessonCountLevel.length; i++) {
				lessonItemArray[i] = OrderAdd.buyLessonCountLevel[i] + "课时";
			}
			lessonItemArray[lessonItemArray.length - 1] = "自定义课时";
			// In lesson-count mode the "list" extra is replaced; otherwise that extra must be
			// present, since the adapter sizes itself from it.
			list = new ArrayList<String>();
			for (String s : lessonItemArray) {
				list.add(s);
			}
		}
		ListViewAdapter mAdapter = new ListViewAdapter(list, itemNum);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		intent.putExtra("item", position);
		if (isPickLessonCount) {
			intent.putExtra("buyCount", getLessonCountByPosition(position));
		}
		this.setResult(Activity.RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.fade, R.anim.hold);
	}

	/**
	 * 根据position选择得到的课时
	 */
	private int getLessonCountByPosition(int position) {
		int buyCount = 0;
		// With three levels the array has four slots: position 3 gives -1 for a custom count, and
		// position 1 gives the second level value.
		if (position == (lessonItemArray.length - 1)) {
			// 自定义课时
			buyCount = -1;
		} else {
			buyCount = OrderAdd.buyLessonCountLevel[position];
		}
		return buyCount;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.closeTV:
			this.setResult(Activity.RESULT_CANCELED);
			finish();
			overridePendingTransition(R.anim.fade, R.anim.hold);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes without calling setResult, so the caller receives RESULT_CANCELED and no
			// extras.
			finish();
			overridePendingTransition(R.anim.fade, R.anim.hold);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public class ListViewAdapter extends BaseAdapter {
		/**
		 * Every row view is built up front and reused as is; getView ignores convertView and
		 * returns the stored view.
		 */
		View[] itemViews;

		public ListViewAdapter(List<String> itemTexts, int itemNum) {
			itemViews = new View[itemTexts.size()];
			int i = 0;
			for (String string : itemTexts) {
				// Indexing by the counter i gives the same strings in the same order as the loop
				// variable.
				itemViews[i] = makeItemView(itemTexts.get(i),
						(i == itemNum ? true : false));
				i++;
			}
		}

		@Override
		public int getCount() {
			return itemViews.length;
		}

		@Override
		public Object getItem(int position) {
			return itemViews[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return itemViews[position];
		}

		public View makeItemView(String itemText, Boolean isSelected) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View itemView = inflater
					.inflate(R.layout.item_time_select, null);

			// 文字
			TextView tv = (TextView) itemView.findViewById(R.id.tv_select_time);
			ImageView img = (ImageView) itemView
					.findViewById(R.id.img_select_time);
			tv.setText(itemText);
			if (isSelected) {
				tv.setTextColor(getResources().getColor(R.color.red));
				img.setVisibility(View.VISIBLE);
			} else {
				// Unselected rows use black text and hide the check image; the selected row uses
				// red text and shows it.
				tv.setTextColor(Color.parseColor("#000000"));
				img.setVisibility(View.GONE);
			}
			return itemView;
		}
	}
}
