/*
 * Plays the video whose address arrives in the "video_url" extra, full screen and in landscape,
 * with a media controller. A runnable polls every 500 ms and shows the loading dialog dig while
 * the video claims to be playing but its position has not moved. The runnable reposts itself until
 * onDestroy removes it.
 */
package com.talretec.uplus;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import com.talretec.uplus.util.ToastUtil;

/**
 * 播放视频 Activity
 * 
 * 
 */
public class VideoViewActivity extends BaseActivity {
	private VideoView videoView;
	/**
	 * Playback position in milliseconds from the previous poll.
	 */
	private int old_current = 0;
	final Handler handler = new Handler();
	private Runnable runnable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 隐藏通知栏
		Window window = getWindow();
		window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_videoview);
		initView();
		try {
			// A missing "video_url" makes Uri.parse throw, and this catch closes the activity.
			startVideo();
		} catch (Exception e) {
			finish();
		}
	}

	private void startVideo() {
		String url = getIntent().getStringExtra("video_url");
		Uri uri = Uri.parse(url);

		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(uri);
		try {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			videoView.start();
			videoView.requestFocus();
		} catch (Exception e) {
			ToastUtil.showShort(this, "视频播放失败");
			finish();
		}

		// 播放位置不变且仍在播放时显示加载框
		runnable = new Runnable() {
			public void run() {
				int current = videoView.getCurrentPosition();
				// Example: 3000 ms on two polls in a row while playing shows dig; 3000 then 3500
				// dismisses it. A paused video also dismisses it.
				if (old_current == current && videoView.isPlaying()) {
					dig.show();
				} else {
					dig.dismiss();
				}
				old_current = current;
				// Reposting itself keeps the poll running every 500 ms.
				handler.postDelayed(runnable, 500);
			}
		};
		handler.postDelayed(runnable, 0);
	}

	private void initView() {
		videoView = (VideoView) findViewById(R.id.videoView);
	}

	@Override
	protected void onDestroy() {
		// Removing the callback before super stops the poll from touching the view and dialog
		// after destruction.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}

}
