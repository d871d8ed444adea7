/*
 * Switches one loading panel between four states: first load, finished, no records and network
 * error. Loading and finishing go through the ViewUtil helpers, except in frame-animation style,
 * where this class shows the panel and starts the drawable itself. The reload text restores the
 * first-load state and then calls onReload. The caller then only has to fetch again and report the
 * outcome through showLoadingDig.
 */
package com.talretec.uplus.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talretec.uplus.Constants.LoadingAnimationStyle;
import com.talretec.uplus.R;
import com.talretec.uplus.util.ViewUtil;

/**
 * 列表上方的加载视图（loadingRL，内含 loadingIV、loadingTV、reloadingTV）：
 * 首次加载、加载完成、无记录、网络错误四种状态，网络错误时点击“重新加载”回调 onReload。
 */
public class ViewLoadingTools {

	public interface OnReloadDataListener {
		void onReload();
	}

	/** 加载动画：0 普通加载，1 加载并匹配 */
	private int loadingAnimationStyle = 0;

	private RelativeLayout loadingRL;
	private ImageView loadingIV;
	private TextView loadingTV;
	private TextView reloadingTV;
	private OnReloadDataListener mListener;

	public ViewLoadingTools(Context context, RelativeLayout _loadingRL) {
		this.loadingRL = _loadingRL;
		loadingIV = (ImageView) loadingRL.findViewById(R.id.loadingIV);
		loadingTV = (TextView) loadingRL.findViewById(R.id.loadingTV);
		reloadingTV = (TextView) loadingRL.findViewById(R.id.reloadingTV);
		// The panel returns to loading before the listener runs, so a listener that fails at once
		// can still set the error state without it being overwritten.
		reloadingTV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showLoadingDig(LoadingAnimationStyle.LOAD_TYPE_FIRST, "加载中...");
				if (mListener != null) {
					mListener.onReload();
				}
			}
		});
	}

	public void setOnReloadDataListener(OnReloadDataListener listener) {
		mListener = listener;
	}

	public void setLoadingAnimationStyle(int style) {
		loadingAnimationStyle = style;
	}

	/**
	 * @param style 显示的状态
	 * @param text 显示的文字（加载完成时不用）
	 */
	public void showLoadingDig(LoadingAnimationStyle style, String text) {
		switch (style) {
		case LOAD_TYPE_FIRST:
			// Stops any frame animation left from an earlier load before drawing the new state.
			stopAnim();
			reloadingTV.setVisibility(View.GONE);
			loadingIV.setVisibility(View.VISIBLE);
			loadingTV.setText(text);
			// Style 1 loads the frame animation into loadingIV and starts it; any other value
			// leaves the panel to ViewUtil.startLoadingAnim.
			if (loadingAnimationStyle == 1) {
				loadingRL.setVisibility(View.VISIBLE);
				loadingIV.setImageResource(R.drawable.loading_and_match_frame_anim);
				((AnimationDrawable) loadingIV.getDrawable()).start();
			} else {
				ViewUtil.startLoadingAnim(loadingRL);
			}
			break;
		// Only the ViewUtil stop runs here; the text argument is unused.
		case LOAD_TYPE_SUCC_FINISH:
			ViewUtil.stopLoadingAnim(loadingRL);
			break;
		case LOAD_TYPE_NO_REC:
			// The no-records state shows only the text: image and reload link are both hidden.
			stopAnim();
			loadingRL.setVisibility(View.VISIBLE);
			loadingIV.setVisibility(View.GONE);
			reloadingTV.setVisibility(View.GONE);
			loadingTV.setText(text);
			break;
		case LOAD_TYPE_NET_ERROR:
			loadingRL.setVisibility(View.VISIBLE);
			loadingIV.setVisibility(View.VISIBLE);
			ViewUtil.showLoadingFailure(loadingRL, text);
			break;
		}
	}

	private void stopAnim() {
		Drawable d = loadingIV.getDrawable();
		if (d instanceof AnimationDrawable) {
			((AnimationDrawable) d).stop();
		}
	}
}
