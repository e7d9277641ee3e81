/*
 * Plays a video file in a fixed 16:9 area and can overlay subtitles drawn from an encoded
 * resource. initView reads the intent extras and sizes the video surface. A background thread then
 * decodes the subtitle text and parses each cue into start times, end times and text lines. A
 * message to myHandler on the UI thread passes the path and those lists to PlayVideo. A saved
 * preference (0 to 3) picks bilingual, English, Chinese or hidden subtitles; the popup changes it
 * and refilters the text. A static helper restores a file whose first 100 KB block has been
 * shifted by one per byte.
 */
package com.privetia.englishprimary.book;

import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetia.englishprimary.BaseActivity;
import com.privetia.englishprimary.R;
import com.privetia.englishprimary.common.CommonUtil;
import com.privetia.englishprimary.common.Constant;
import com.privetia.englishprimary.common.MyListView;
import com.privetia.englishprimary.common.PrefUtil;
import com.privetia.englishprimary.query.QDTCProtect;
import com.privetia.englishprimary.query.QueryTestActivity;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class VideoPlayerActivityTT extends BaseActivity {
	/**
	 * 第几册的信息
	 */
	private int termIndex, unitIndex, termAddValue;
	private int wordRawId;
	private String unitName;
	private String pathYinVideo, pathYinVideo_jiemi;
	private View topbarView;
	// 每行字幕，中英文以 "#" 分隔
	private ArrayList<String> wordsList;
	/**
	 * Start times of the cues in milliseconds; index i matches endTimeList and wordsList at index
	 * i, as loadBook fills all three together.
	 */
	private ArrayList<Integer> timeList = new ArrayList<Integer>();
	private ArrayList<Integer> endTimeList = new ArrayList<Integer>();
	private PlayVideo mPlayVideo;
	private PopupWindow changeCollectPw;
	private TextView controlSrtTv;
	/**
	 * Long labels for the popup and short labels for the button; the array position equals the
	 * preference value read by getWordsList.
	 */
	private String collectTopMiddle[] = { "中英字幕", "英文字幕", "中文字幕", "隐藏字幕" };
	private String collectTopMiddle_show[] = { "中英", "英文", "中文", "隐藏" };
	private View rootView;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = LayoutInflater.from(this).inflate(
				R.layout.activity_video_player, null);
		setContentView(rootView);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void initView() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle mbundle = getIntent().getExtras();
		termIndex = mbundle.getInt(Constant.EXTRA_TERM_INDEX);
		unitIndex = mbundle.getInt(Constant.EXTRA_UNIT_INDEX);
		unitName = mbundle.getString(Constant.EXTRA_UNIT_NAME);
		pathYinVideo = mbundle.getString(Constant.EXTRA_WORD_MP4_PATH);
		termAddValue = getIntent().getExtras().getInt("termAddValue");
		wordRawId = mbundle.getInt(Constant.EXTRA_WORD_RAW_ID);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int screenHeight = dm.heightPixels;
		// Width is derived from the full screen height at a 128:72 (16:9) ratio, e.g. a height of
		// 720 px gives 1280 px.
		int newVatWigth = screenHeight * 128 / 72;
		View rlayout_video = findViewById(R.id.video_surface_layout);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlayout_video
				.getLayoutParams();
		layoutParams.height = screenHeight;
		layoutParams.width = newVatWigth;
		rlayout_video.setLayoutParams(layoutParams);
		TextView srtStrokeTv = (TextView) findViewById(R.id.tv_srt_miaobian);
		// Stroking this TextView's paint draws an outline for the subtitles.
		TextPaint tp = srtStrokeTv.getPaint();
		tp.setStrokeWidth(2f);
		tp.setStyle(Paint.Style.STROKE);
		mPlayVideo = new PlayVideo(mContext, rootView, true);
		topbarView = findViewById(R.id.topbar_video_layout);
		setTopbarTitle("视频");
		showProgressDialog();
		// Subtitle decoding and parsing run off the UI thread; message 100 hands control back once
		// the lists are filled.
		new Thread(new Runnable() {
			@Override
			public void run() {
				pathYinVideo_jiemi = pathYinVideo;
				// A wordRawId of 0 means the video has no subtitles, so nothing is parsed and
				// wordsList stays null.
				if (wordRawId != 0) {
					wordsList = loadBook();
				}
				myHandler.sendEmptyMessage(100);
			}
		}).start();
	}

	/**
	 * Created as an activity field, so it binds to the UI thread's Looper, and every view and
	 * PlayVideo call in it runs there.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				mPlayVideo.setDataSource(pathYinVideo_jiemi);
				// Subtitle controls are wired only when subtitles were loaded; otherwise the
				// middle topbar area is hidden.
				if (wordRawId != 0) {
					mPlayVideo.setTimeList(timeList);
					mPlayVideo.setEndTimeList(endTimeList);
					changeSrtStyle();
					controlSrtTv = (TextView) findViewById(R.id.video_control_srt_show_or_hidden);
					controlSrtTv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showChangeBookVersionPop();
						}
					});
					// The stored preference indexes the short label array directly, so it must
					// stay within 0 to 3.
					controlSrtTv.setText(collectTopMiddle_show[PrefUtil
							.get_SRT_SHOW(mContext)]);
					setTopbarTitle("相似音标对比");
				} else {
					findViewById(R.id.topbar_middle_layout).setVisibility(
							View.INVISIBLE);
				}
				stopProgressDialog();
			}
		}
	};

	private void loadData() {
	}

	private void loadData_normal() {
		try {
			File file = new File(pathYinVideo);
			// Sets the decoded path only when the file exists; any exception is swallowed and the
			// field keeps its old value.
			if (file.exists()) {
				pathYinVideo_jiemi = pathYinVideo;
			}
		} catch (Exception e) {
		}
	}

	private void changeSrtStyle() {
		// Hands PlayVideo a newly filtered copy of the subtitle text for the current display mode.
		mPlayVideo.setWordsList(getWordsList());
	}

	public void showChangeBookVersionPop() {
		changeCollectPw = null;
		LayoutInflater inflater = this.getLayoutInflater();
		View view = inflater.inflate(R.layout.popup_list_view, null);
		changeCollectPw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// A non-null background together with outside-touchable lets a tap outside the popup
		// dismiss it.
		changeCollectPw.setBackgroundDrawable(new BitmapDrawable());
		changeCollectPw.setFocusable(true);
		changeCollectPw.setOutsideTouchable(true);
		changeCollectPw.showAsDropDown(controlSrtTv, -110, 0);
		MyListView collectListView = (MyListView) view
				.findViewById(R.id.popup_night_choose_lv);
		collectListView.setAdapter(new ChooseListViewAdapter(collectTopMiddle,
				PrefUtil.get_SRT_SHOW(mContext)));
		collectListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
											int which, long id) {
						// Picking the mode already in use only closes the popup; any other pick
						// saves it, updates the button label and refilters the subtitles.
						if (PrefUtil.get_SRT_SHOW(mContext) == which) {
							changeCollectPw.dismiss();
							return;
						} else {
							PrefUtil.save_SRT_SHOW(mContext, which);
							controlSrtTv
									.setText(collectTopMiddle_show[which]);
							changeCollectPw.dismiss();
							changeSrtStyle();
						}
					}
				});
	}

	/**
	 * Parses SRT-style text and assumes each cue takes exactly four lines: number, time range, one
	 * text line, blank. The line counter modulo 4 picks the role. Count 2, 6, 10 are times and
	 * count 3, 7, 11 are text, so any extra text line in a cue shifts every later cue.
	 */
	public ArrayList<String> loadBook() {
		ArrayList<String> wordsList = new ArrayList<String>();
		if (timeList != null) {
			timeList.clear();
		}
		// jiemi returns the subtitle bytes for wordRawId, which are then read as UTF-8 text.
		QueryTestActivity qt = new QueryTestActivity("aaa");
		byte[] jiemi = qt.jiemi(wordRawId, this);
		ByteArrayInputStream in = new ByteArrayInputStream(jiemi);
		InputStreamReader ir = null;
		try {
			ir = new InputStreamReader(in, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(ir);
		int count = 0;
		try {
			while (true) {
				String mCurrentTime = reader.readLine();
				if (mCurrentTime != null) {
					count++;
					if (count % 4 == 2) {
						int position1 = mCurrentTime.indexOf("-->");
						String tempBeforTime = "", tempAfterTime = "";
						// A line with no "-->" still adds a start and end of zero, so the time
						// lists and text list stay the same length.
						if (position1 != -1) {
							tempBeforTime = mCurrentTime.substring(0,
									position1);// 时间段前段
							tempAfterTime = mCurrentTime
									.substring(position1 + 3);// 时间段后端
						} else {
							tempBeforTime = "00:00:00,000";
							tempAfterTime = "00:00:00,000";
						}
						timeList.add(timeToMsec(tempBeforTime));
						endTimeList.add(timeToMsec(tempAfterTime));
					}
					if (count % 4 == 3) {
						wordsList.add(mCurrentTime);
					}
				} else {
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			reader.close();
			ir.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return wordsList;
	}

	class ChooseListViewAdapter extends BaseAdapter {
		String[] titles;
		int selectIndex;

		public ChooseListViewAdapter(String[] titles, int selectIndex) {
			this.titles = titles;
			this.selectIndex = selectIndex;
		}

		@Override
		public int getCount() {
			if (titles == null) {
				return 0;
			} else {
				return titles.length;
			}
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Views are recycled, so the checkmark is reset to GONE first and shown only for the row
		 * at selectIndex.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_group_pop_choose_list, parent, false);
			}
			TextView textView = (TextView) convertView
					.findViewById(R.id.popup_night_item_tv);
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.popup_night_select01);
			textView.setText(titles[position]);
			imageView.setVisibility(View.GONE);
			if (selectIndex == position) {
				imageView.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Builds one string per cue from wordsList, which loadBook has filled, splitting at the first
	 * "#". Example for "apple#苹果": mode 0 gives "apple\n苹果", 1 gives "apple", 2 gives "苹果", 3
	 * gives "". Text without "#" is kept whole in modes 0 to 2, and a mode outside 0 to 3 adds
	 * nothing.
	 */
	private ArrayList<String> getWordsList() {
		int zimu_show = PrefUtil.get_SRT_SHOW(VideoPlayerActivityTT.this);
		ArrayList<String> result = new ArrayList<String>();
		for (int i = 0; i < wordsList.size(); i++) {
			String temp = wordsList.get(i);
			int position = temp.indexOf("#");
			if (zimu_show == 1) {
				if (position == -1) {
					result.add(temp);
				} else {
					result.add(temp.substring(0, position));
				}
			} else if (zimu_show == 0) {
				if (position == -1) {
					result.add(temp);
				} else {
					result.add(temp.replace("#", "\n"));
				}
			} else if (zimu_show == 2) {
				if (position == -1) {
					result.add(temp);
				} else {
					result.add(temp.substring(position + 1));
				}
			} else if (zimu_show == 3) {
				result.add("");
			}
		}
		return result;
	}

	/**
	 * Converts "HH:MM:SS,mmm" to milliseconds; trim removes the spaces around "-->". Example:
	 * "00:01:02,500" gives 0 + 1*60000 + 2*1000 + 500 = 62500. A string missing ":" or "," makes
	 * substring or Integer.valueOf throw.
	 */
	public int timeToMsec(String getTimeSrt) {
		Log.v("info", getTimeSrt);
		String timeSrt = getTimeSrt.trim();
		int positionXie1 = timeSrt.indexOf(":");
		int positionXie2 = timeSrt.lastIndexOf(":");
		int positionDian = timeSrt.indexOf(",");
		int timeUpload = Integer.valueOf(timeSrt.substring(0, positionXie1))
				* 60
				* 60
				* 1000
				+ Integer.valueOf(
				timeSrt.substring(positionXie1 + 1, positionXie2))
				* 60 * 1000
				+ Integer.valueOf(timeSrt.substring(positionXie2 + 1,
				positionDian)) * 1000
				+ Integer.valueOf(timeSrt.substring(positionDian + 1));
		return timeUpload;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Guards the case where onCreate failed before PlayVideo was created.
		if (mPlayVideo != null) {
			mPlayVideo.releaseMedia();
		}
	}

	/**
	 * 执行解密文件操作
	 *
	 * @param path_En
	 *            加密文件路径
	 * @param path_Side
	 *            解密文件路径
	 * @return 打不开文件或读写出错时为 false
	 */
	@QDTCProtect
	public static boolean renameFileMp4_recycle(String path_En, String path_Side) {
		// The output file is created first and then opened without append, so any earlier contents
		// are replaced.
		CommonUtil.createFile(path_Side);
		File fileEn = new File(path_En);
		File fileSide = new File(path_Side);
		FileInputStream fis = null;
		BufferedOutputStream fos = null;
		try {
			fis = new FileInputStream(fileEn);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		try {
			fos = new BufferedOutputStream(new FileOutputStream(fileSide, false));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// The input stream is already open here, so it is closed before returning false.
			try {
				fis.close();
			} catch (IOException e1) {
			}
			return false;
		}
		// 缓冲数组
		byte[] b = new byte[1024 * 100];
		int n = 0;
		int add = 0;
		boolean ok = true;
		try {
			// Copies the file in 100 KB blocks, and add counts the blocks read so far.
			while ((n = fis.read(b, 0, b.length)) != -1) {
				// 只有第一块数据被加密
				if (add == 0) {
					for (int i = 0; i < b.length; i++) {
						b[i] -= 1;
					}
					fos.write(b, 0, n);
				} else {
					fos.write(b, 0, n);
				}
				add++;
			}
		} catch (IOException e) {
			e.printStackTrace();
			ok = false;
		}
		// Flushing and closing run even after a read or write error; a failure at either step
		// makes the result false.
		try {
			fos.flush();
			fos.close();
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}
}
