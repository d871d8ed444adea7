/*
 * Lists small-class offerings with an avatar, class name, teacher, lesson time, tag text, a full
 * flag and a marker image for type 1. Images go through the Universal Image Loader singleton. The
 * constructor configures that singleton only if no one has done so yet, and it builds display
 * options that show one placeholder while loading, for an empty URI and on failure. The shared row
 * layout also holds a class-type header and a one-to-one section; every bind hides both and shows
 * the mini-class section.
 */
package com.talretec.uplus.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretec.uplus.R;
import com.talretec.uplus.model.MiniClassBean2;
import com.talretec.uplus.util.LogUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.util.List;

public class MiniClassAdp extends BaseAdapter {

	private Context mCnt;
	private List<MiniClassBean2> list;
	private LayoutInflater mInflater;
	/**
	 * The process-wide loader instance, so caches and configuration are shared with every other
	 * user of ImageLoader.
	 */
	public ImageLoader imageLoader = null;

	public MiniClassAdp(Context _cnt, List<MiniClassBean2> _list,
			String _grade, String _sname) {

		this.list = _list;
		this.mCnt = _cnt;
		this.grade = _grade;
		this.sname = _sname;

		this.mInflater = LayoutInflater.from(_cnt);

		imageLoader = ImageLoader.getInstance();

		// Every placeholder is the same list default image; images are cached in memory and on
		// disk, wait 10 ms before loading, are downsampled by powers of two and are decoded as
		// ARGB_8888.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_listview_def) // 设置图片下载期间显示的图片
				.showImageForEmptyUri(R.drawable.img_listview_def)// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.img_listview_def)// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
				.cacheOnDisc(true)// 设置下载的图片是否缓存在SD卡中
				.delayBeforeLoading(10).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.build();

		// Resolved and logged on every construction, though it is used only when a new
		// configuration is built below.
		File cacheDir = StorageUtils.getCacheDirectory(_cnt);
		LogUtil.i("Img Loader", "文件缓存的路径：" + cacheDir.getAbsolutePath());

		// Whichever caller initializes first fixes the configuration, so later adapters, whatever
		// their context, reuse it unchanged.
		if (!imageLoader.isInited()) {
			// Cached bitmaps are capped at screen width by height, disk copies are JPEG at quality
			// 75, three threads load in FIFO order, only one size per URI stays in memory, and the
			// LRU memory cache holds 20 * 1024 * 1024 = 20,971,520 bytes.
			ImageLoaderConfiguration conf = new ImageLoaderConfiguration.Builder(
					_cnt)
					.memoryCacheExtraOptions(
							_cnt.getResources().getDisplayMetrics().widthPixels,
							_cnt.getResources().getDisplayMetrics().heightPixels)
					// 即保存的每个缓存文件的最大长宽
					.discCacheExtraOptions(
							_cnt.getResources().getDisplayMetrics().widthPixels,
							_cnt.getResources().getDisplayMetrics().heightPixels,
							Bitmap.CompressFormat.JPEG, 75, null) // 设置缓存的详细信息

					.threadPoolSize(3) // 线程池内加载的数量
					.threadPriority(6)

					.tasksProcessingOrder(QueueProcessingType.FIFO).denyCacheImageMultipleSizesInMemory()

					// you can pass your own memory cache
					// implementation
					.memoryCache(new LruMemoryCache(20 * 1024 * 1024)) // 缓存容量
					.discCache(new UnlimitedDiscCache(cacheDir)) // 自定义缓存路径
					.imageDownloader(
							new BaseImageDownloader(_cnt))

					.imageDecoder(new BaseImageDecoder(true))
					.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
					.build();
			imageLoader.init(conf);
		} else {
			LogUtil.i("ImageLoader", "had init before,哥哥not init啦");
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.teacher_list_item, null);
			holder.classTypeRL = (RelativeLayout) convertView.findViewById(R.id.classTypeRL);
			holder.one2oneLL = (LinearLayout) convertView.findViewById(R.id.one2oneLL);
			holder.logo = (ImageView) convertView.findViewById(R.id.logoIV);

			holder.miniClassLL = (LinearLayout) convertView.findViewById(R.id.miniClassLL);
			holder.classNameTV_mini = (TextView) convertView.findViewById(R.id.classNameTV_mini);
			holder.nameTV_mini = (TextView) convertView.findViewById(R.id.nameTV_mini);
			holder.lessonTimeTV_mini = (TextView) convertView.findViewById(R.id.lessonTimeTV_mini);
			holder.feature1_mini = (TextView) convertView.findViewById(R.id.feature1TV_mini);
			holder.vipIV_mini = (ImageView) convertView.findViewById(R.id.vipTagIV);
			holder.fullFlagTV_mini = (TextView) convertView.findViewById(R.id.fullFlagTV_mini);

			convertView.setTag(holder);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Hidden on every bind, so the header never shows in this list, even on rows recycled from
		// elsewhere.
		holder.classTypeRL.setVisibility(View.GONE);
		setDataByClassType(list.get(position), holder);
		return convertView;
	}

	public DisplayImageOptions options;// 声明配置属性变量

	public String grade = null;
	public String sname = null;

	private void setDataByClassType(MiniClassBean2 bean, ViewHolder holder) {
		
		String avatar = bean.getAvatar();

		// A null or empty avatar is passed as "", which makes the loader show the empty-URI
		// placeholder; this also replaces the image a recycled row was showing.
		if (avatar != null && !avatar.equals("")) {

			try {
				imageLoader.displayImage(avatar, holder.logo, options);
			} catch (Exception e) {
				imageLoader.displayImage("", holder.logo, options);
			}
		}else {
			imageLoader.displayImage("", holder.logo, options);
		}

		// Both sections are set on every bind, so a reused row always ends with only the
		// mini-class part visible.
		holder.one2oneLL.setVisibility(View.GONE);
		holder.miniClassLL.setVisibility(View.VISIBLE);

		holder.classNameTV_mini.setText(bean.getClassName());
		holder.nameTV_mini.setText("主讲教师：" + bean.getTeacherName());
		holder.lessonTimeTV_mini.setText("上课时间：" + bean.getTime());
		// Visibility is set both ways so a recycled row does not keep another class's full flag.
		holder.fullFlagTV_mini.setVisibility(bean.isFull() ? View.VISIBLE : View.GONE);
		holder.feature1_mini.setText(bean.getCtags());

		// Only type 1 shows vipIV_mini; every other type hides it.
		if (bean.getType() == 1 ){
			holder.vipIV_mini.setVisibility(View.VISIBLE);
		} else {
			holder.vipIV_mini.setVisibility(View.GONE);
		}
	}

	/**
	 * Groups the views of both row variants; only the mini-class views and the two section
	 * containers are filled here.
	 */
	class ViewHolder {

		private RelativeLayout classTypeRL;

		// 1对1
		private LinearLayout one2oneLL;
		private ImageView logo;
		private ImageView vipIV_mini;

		// 精品小班
		private LinearLayout miniClassLL;
		private TextView classNameTV_mini;
		private TextView nameTV_mini;
		private TextView lessonTimeTV_mini;
		private TextView feature1_mini;
		private TextView fullFlagTV_mini;
	}

	/**
	 * Appends non-empty input and returns true only then; it does not notify the view, so the
	 * caller must call notifyDataSetChanged.
	 */
	public boolean addItems(List<MiniClassBean2> _more) {
		boolean rp = false;
		if (_more != null && _more.size() != 0) {
			list.addAll(_more);
			rp = true;
		}
		return rp;
	}
}
