/*
 * Feeds a list view in which each row shows up to two course tiles side by side. The constructor
 * pairs the flat subject list into two-slot arrays. getView binds each pair to a recycled row
 * holder and loads each tile's icon through the shared image loader, using placeholder options
 * built once. Tapping a tile reads the Subject stored in its tag and starts MiniClassList with
 * that subject's fields as extras.
 */
package com.talretec.uplus.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talretec.uplus.MiniClassList;
import com.talretec.uplus.R;
import com.talretec.uplus.model.Subject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程adp
 * 
 */
public class ArtSubjectAdapter extends BaseAdapter {
	private Context mContext = null;

	private LayoutInflater mInflater = null;

	/**
	 * Rows of two subjects built by initDataSource. This stays null when the input list is null or
	 * empty, and getCount treats that as zero rows.
	 */
	private List<Subject[]> artList = null;

	public ImageLoader imageLoader = null;

	/**
	 * When true, rows use the taller layout. It is fixed at construction and applies to every row.
	 */
	private boolean scaleHight = false;

	public DisplayImageOptions options;// DisplayImageOption是用于设置图片显示的类

	/**
	 * Caches the two tile containers and images of one inflated row, so recycled rows skip the
	 * findViewById lookups.
	 */
	class ViewHolder {
		RelativeLayout subjectLeftRL = null;
		RelativeLayout subjectRightRL = null;

		ImageView subjectLeftIV = null;
		ImageView subjectRightIV = null;

	}

	public ArtSubjectAdapter(Context _cnt, List<Subject> _artList,
			boolean _scaleHight) {
		this.mContext = _cnt;
		initDataSource(_artList);
		mInflater = LayoutInflater.from(_cnt);
		this.scaleHight = _scaleHight;
		imageLoader = ImageLoader.getInstance();
		// Every image request of this adapter shares these options. The same drawable stands in
		// while loading, for an empty address and on failure, and decoded images are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.img_art_def)
				.showImageForEmptyUri(R.drawable.img_art_def)// 加载为空时的缺省图
				.showImageOnFail(R.drawable.img_art_def)// 加载失败时的缺省图
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.delayBeforeLoading(10)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();
	}

	// 每行放两个课程
	private void initDataSource(List<Subject> _artList) {
		if (_artList == null || _artList.size() == 0) {
			return;
		}
		int artSize = _artList.size();
		this.artList = new ArrayList<Subject[]>();
		// (artSize + 1) / 2 rounds up, so an odd count gets a last row with a null right slot. For
		// 5 subjects there are 3 rows, and the third holds index 4 and null.
		for (int i = 0; i < (artSize + 1) / 2; i++) {
			Subject[] subjects = new Subject[2];
			subjects[0] = _artList.get(i * 2);
			if (i * 2 + 1 >= artSize) {
				subjects[1] = null;
			} else {
				subjects[1] = _artList.get(i * 2 + 1);
			}
			artList.add(subjects);
		}
	}

	@Override
	public int getCount() {
		return artList == null ? 0 : artList.size();
	}

	@Override
	public Object getItem(int position) {
		// artList is null for an empty input, so this is only valid for positions below getCount.
		return artList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A row is inflated only when there is none to recycle. The holder goes into the view's
		// tag so later calls reuse the looked-up children.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					scaleHight ? R.layout.index_art_list_item_scale_bigger
							: R.layout.index_art_list_item, null);
			holder.subjectLeftRL = (RelativeLayout) convertView
					.findViewById(R.id.artLeftRL);
			holder.subjectRightRL = (RelativeLayout) convertView
					.findViewById(R.id.artRightRL);
			holder.subjectLeftIV = (ImageView) convertView
					.findViewById(R.id.artLeftIV);
			holder.subjectRightIV = (ImageView) convertView
					.findViewById(R.id.artRightIV);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Subject[] artSbjectArr = artList.get(position);
		if (artSbjectArr != null) {
			if (artSbjectArr[0] != null) {
				holder.subjectLeftRL.setVisibility(View.VISIBLE);
				// The tile's tag carries its Subject so the click handler can tell what was
				// tapped. It is rewritten on every bind because recycled rows move between
				// positions.
				holder.subjectLeftRL.setTag(artSbjectArr[0]);
				setSujectRLClickListener(holder.subjectLeftRL);
				if (artSbjectArr[0].getIcon() == null
						|| artSbjectArr[0].getIcon().equals("")) {
					imageLoader.displayImage("", holder.subjectLeftIV, options);
				} else {
					try {
						imageLoader.displayImage(artSbjectArr[0].getIcon(),
								holder.subjectLeftIV, options);
					} catch (Exception e) {
						imageLoader.displayImage("", holder.subjectLeftIV,
								options);
					}
				}
			} else {
				holder.subjectRightRL.setVisibility(View.INVISIBLE);
			}

			// A null right slot occurs only on the last row of an odd-length list. INVISIBLE keeps
			// the slot's space, unlike GONE.
			if (artSbjectArr[1] != null) {
				holder.subjectRightRL.setVisibility(View.VISIBLE);
				holder.subjectRightRL.setTag(artSbjectArr[1]);
				setSujectRLClickListener(holder.subjectRightRL);
				if (artSbjectArr[1].getIcon() == null
						|| artSbjectArr[1].getIcon().equals("")) {
					imageLoader.displayImage("", holder.subjectRightIV,
							options);
				} else {
					try {
						imageLoader.displayImage(artSbjectArr[1].getIcon(),
								holder.subjectRightIV, options);
					} catch (Exception e) {
						imageLoader.displayImage("", holder.subjectRightIV,
								options);
					}
				}
			} else {
				holder.subjectRightRL.setVisibility(View.INVISIBLE);
			}
		}

		return convertView;
	}

	/**
	 * The listener reads the Subject from the clicked view's tag at click time, so a recycled tile
	 * launches the subject it is currently bound to. Both the sname and parentSname extras carry
	 * the subject's sname.
	 */
	private void setSujectRLClickListener(RelativeLayout item) {
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				Subject sbj = (Subject) v.getTag();
				intent.putExtra("bigType", sbj.getBigType());
				intent.putExtra("sname", sbj.getSname());
				intent.putExtra("grade", sbj.getGrade());
				intent.putExtra("childSubjects", sbj.getSub());
				intent.putExtra("parentSname", sbj.getSname());
				intent.setClass(mContext, MiniClassList.class);
				mContext.startActivity(intent);
			}
		});
	}
}
