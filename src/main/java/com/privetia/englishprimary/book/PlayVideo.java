/*
 * Plays one video file on a SurfaceView found under the given root view and overlays timed
 * subtitle text. The caller sets the three parallel subtitle lists and then calls setDataSource.
 * With autoPlay, playback starts and mHandler polls the position every 200 ms on the main thread
 * until the completion listener posts MSG_MEDIA_STOP. The surface callbacks attach and detach the
 * display as the surface appears and goes. releaseMedia must be the last call, because it drops
 * queued messages and nulls the player.
 */
package com.privetia.englishprimary.book;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.englishprimary.R;
import com.privetia.englishprimary.common.Constant;

import java.util.ArrayList;

/**
 * 在 video_surface_layout 中的 SurfaceView 上播放视频，并按时间显示字幕
 */
public class PlayVideo implements SurfaceHolder.Callback {
	private Context mContext;
	private boolean mAutoPlay;
	private MediaPlayer mMediaPlayer;
	/**
	 * Both subtitle views always receive the same text.
	 */
	private TextView mSrtTv, mSrtMiaobianTv;
	/**
	 * Parallel lists indexed by subtitle line, with times in milliseconds to compare against
	 * MediaPlayer.getCurrentPosition(). While any of them is null, showSrt blanks the subtitles.
	 */
	private ArrayList<Integer> timeList, endTimeList;
	private ArrayList<String> wordsList;

	public PlayVideo(Context context, View rootView, boolean autoPlay) {
		mContext = context;
		mAutoPlay = autoPlay;
		View layout = rootView.findViewById(R.id.video_surface_layout);
		SurfaceView surfaceView = (SurfaceView) layout.findViewById(R.id.video_surface);
		mSrtTv = (TextView) layout.findViewById(R.id.video_srt_tv);
		mSrtMiaobianTv = (TextView) layout.findViewById(R.id.tv_srt_miaobian);
		surfaceView.getHolder().addCallback(this);
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// Ends the polling loop when the video finishes. The last subtitle line shown
				// stays on screen.
				mHandler.sendEmptyMessage(Constant.MSG_MEDIA_STOP);
			}
		});
	}

	/**
	 * 播放中每 200ms 刷新一次字幕
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == Constant.MSG_MEDIA_START) {
				showSrt(mMediaPlayer.getCurrentPosition());
				// Each tick re-posts itself, so only MSG_MEDIA_STOP or releaseMedia ends the loop.
				sendEmptyMessageDelayed(Constant.MSG_MEDIA_START, 200);
			} else if (msg.what == Constant.MSG_MEDIA_STOP) {
				removeMessages(Constant.MSG_MEDIA_START);
			}
		}
	};

	public void setDataSource(String path) {
		try {
			// reset returns the player to idle so a later call with a new path is allowed. prepare
			// is synchronous and blocks until the file is ready.
			mMediaPlayer.reset();
			mMediaPlayer.setDataSource(path);
			mMediaPlayer.prepare();
			if (mAutoPlay) {
				mMediaPlayer.start();
				mHandler.sendEmptyMessage(Constant.MSG_MEDIA_START);
			}
		} catch (Exception e) {
			// Any failure, such as a missing or damaged file, only logs and shows a toast. The
			// player stays unprepared and nothing starts.
			e.printStackTrace();
			Toast.makeText(mContext, "视频文件无法播放，请重新下载", Toast.LENGTH_SHORT).show();
		}
	}

	public void setTimeList(ArrayList<Integer> timeList) {
		this.timeList = timeList;
	}

	public void setEndTimeList(ArrayList<Integer> endTimeList) {
		this.endTimeList = endTimeList;
	}

	public void setWordsList(ArrayList<String> wordsList) {
		this.wordsList = wordsList;
	}

	/**
	 * 显示开始时间 ≤ position < 结束时间 的那一行，没有则清空
	 */
	private void showSrt(int position) {
		String text = "";
		if (wordsList != null && timeList != null && endTimeList != null) {
			// The first matching line wins when ranges overlap. Example: with timeList [0, 2000]
			// and endTimeList [1500, 4000], position 1700 matches neither line, so the text is
			// cleared.
			for (int i = 0; i < wordsList.size() && i < timeList.size(); i++) {
				if (timeList.get(i) <= position && position < endTimeList.get(i)) {
					text = wordsList.get(i);
					break;
				}
			}
		}
		mSrtTv.setText(text);
		mSrtMiaobianTv.setText(text);
	}

	public void releaseMedia() {
		// Clearing messages first keeps a pending tick from reading the position of a released
		// player.
		mHandler.removeCallbacksAndMessages(null);
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			// Video frames have somewhere to render only once the surface exists and is attached
			// here.
			mMediaPlayer.setDisplay(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mMediaPlayer != null) {
			// Detaches the display so the player stops drawing into a surface that is going away.
			mMediaPlayer.setDisplay(null);
		}
	}
}
