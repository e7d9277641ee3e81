/*
 * Lists a term's video units from intent extras. When a unit is tapped, it opens the player if the
 * unit's file is already on the device; otherwise it routes the user through login, top-up or a
 * confirm dialog before downloading. The download runs on a worker thread into a .tmp file, which
 * is renamed into place only when complete. Points are then charged through LoadDataManager, and
 * the result is reported to the main thread through downloadHandler. Whether the file at
 * getUnitPath exists is the single test of "downloaded".
 */
package com.privetia.englishprimary.book;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.privetia.englishprimary.R;
import com.privetia.englishprimary.bean.ChangePointBean;
import com.privetia.englishprimary.common.BuilderDialog;
import com.privetia.englishprimary.common.CommonUtil;
import com.privetia.englishprimary.common.Constant;
import com.privetia.englishprimary.common.PrefUtil;
import com.privetia.englishprimary.more.LoginActivity;
import com.privetia.englishprimary.net.LoadDataManager;
import com.privetia.englishprimaryjjb.wxapi.WXPayEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * 视频单元列表：本机已有的单元直接播放，没有的花学币从服务器下载后播放
 */
public class UnitVideoActivity extends UnitBookActivity {
	/**
	 * Intent extras, read once in initView and used for every row, file path and download URL.
	 */
	private Bundle bundle;
	private LoadDataManager loadManager;

	@Override
	protected void initView() {
		bundle = getIntent().getExtras();
		loadManager = LoadDataManager.getInstance(this);
		ImageView topIv = (ImageView) findViewById(R.id.unit_top_iv);
		// The top image's resource id comes from the caller.
		topIv.setImageResource(bundle.getInt(Constant.EXTRA_WORD_VIDEO_TOP_IMG_RESID));
		topIv.setVisibility(View.VISIBLE);

		ListView listView = (ListView) findViewById(R.id.unit_list_view);
		// List position k is the unit index, matching the file names and array entries built in
		// showRows.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int k, long id) {
				if (new File(getUnitPath(k)).exists()) {
					playUnit(k);
				} else {
					askDownload(k);
				}
			}
		});
	}

	/** 每次显示时刷新各单元是否已下载 */
	@Override
	protected void onResume() {
		super.onResume();
		showRows();
	}

	/**
	 * Rebuilds each row as name, page, and either the downloaded mark or the size in MB. The page
	 * and size arrays need at least as many entries as unitNames. Example: 3145728 bytes gives
	 * 3145728 / 1024 / 1024 = 3.0, shown as 3.0M.
	 */
	private void showRows() {
		String[] unitNames = bundle.getStringArray(Constant.EXTRA_UNIT_NAME_ARRAY);
		String[] pages = bundle.getStringArray(Constant.EXTRA_BOOK_PAGE_ARRAY);
		int[] sizes = bundle.getIntArray(Constant.EXTRA_FILE_SIZE_ARRAY);
		String[] rows = new String[unitNames.length];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = unitNames[i] + "    " + pages[i] + "    " + (new File(getUnitPath(i)).exists() ? "已下载"
					: String.format(Locale.US, "%.1fM", sizes[i] / 1024f / 1024f));
		}
		showUnitList(bundle.getString(Constant.EXTRA_TERM_NAME), rows);
	}

	private String getUnitPath(int k) {
		// Appends the term index, an underscore, the unit index and the .dat suffix to the
		// directory extra; for example, term 2, unit 5 gives dir + 2_5.dat. No separator is added,
		// so the directory extra must end with one.
		return bundle.getString(Constant.EXTRA_STORE_PATH_DIR) + bundle.getInt(Constant.EXTRA_TERM_INDEX) + "_" + k
				+ Constant.FILE_HOUZUI;
	}

	private void playUnit(int k) {
		int termIndex = bundle.getInt(Constant.EXTRA_TERM_INDEX);
		int firstRawId = bundle.getInt(Constant.EXTRA_WORD_TXT_FIRST_RAW_ID);
		Bundle bd = new Bundle();
		bd.putInt(Constant.EXTRA_TERM_INDEX, termIndex);
		bd.putInt(Constant.EXTRA_UNIT_INDEX, k);
		bd.putString(Constant.EXTRA_UNIT_NAME, bundle.getStringArray(Constant.EXTRA_UNIT_NAME_ARRAY)[k]);
		bd.putInt("termAddValue", bundle.getInt("termAddValue"));
		bd.putString(Constant.EXTRA_WORD_MP4_PATH, getUnitPath(k));
		// Raw text ids run on consecutively per unit, so unit k gets the first id plus k. A first
		// id of 0 is passed on as 0.
		bd.putInt(Constant.EXTRA_WORD_RAW_ID, firstRawId == 0 ? 0 : firstRawId + k);
		gotoActivity(bd, VideoPlayerActivityTT.class, false);
	}

	/** 未登录去登录，学币不够去充值，否则确认后下载 */
	private void askDownload(final int k) {
		// The per-unit price comes from the caller under spendSingle.
		final int spend = bundle.getInt("spendSingle");
		Bundle bd = new Bundle();
		// A null username means no one is logged in; the login screen is told the request came
		// from a download.
		if (PrefUtil.getUsername(this) == null) {
			bd.putBoolean("from_download", true);
			gotoActivity(bd, LoginActivity.class, false);
		} else if (getPoints() < spend) {
			bd.putString(Constant.EXTRA_POINTS_TIP, "学币不足，下载本单元需要 ");
			bd.putString(Constant.EXTRA_POINTS_TIP_VALUE, spend + "");
			gotoActivity(bd, WXPayEntryActivity.class, false);
		} else {
			new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog dialog) {
					// Cancelled here so that BuilderDialog finds it no longer showing and skips
					// its own dismiss.
					dialog.cancel();
					downloadUnit(k, spend);
				}
			}.show("提示", "下载本单元需要花费 " + spend + " 学币，确定下载吗？", "确定", "取消", true);
		}
	}

	private void downloadUnit(final int k, final int spend) {
		// size is the byte count from extras and is used only for the percent text. The
		// completeness check compares against the server's Content-Length instead.
		final int size = bundle.getIntArray(Constant.EXTRA_FILE_SIZE_ARRAY)[k];
		showProgressDialog("下载中 " + CommonUtil.getPercentStr(0, size));
		new Thread(new Runnable() {
			@Override
			public void run() {
				File path = new File(getUnitPath(k));
				// A sibling .tmp file keeps a partial download from passing the exists test that
				// marks a unit as downloaded.
				File temp = new File(path.getPath() + ".tmp");
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(Constant.URL_IP + bundle.getString(Constant.EXTRA_URL_PATH_TERM)
							+ bundle.getInt(Constant.EXTRA_TERM_INDEX) + "_" + k + Constant.FILE_HOUZUI).openConnection();
					// Eight-second connect and read timeouts send a stalled server into the
					// failure branch.
					conn.setConnectTimeout(8000);
					conn.setReadTimeout(8000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("服务器没有该文件: " + conn.getResponseCode());
					}
					int length = conn.getContentLength();
					long total = 0;
					String percent = "";
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(temp);
					try {
						byte[] buf = new byte[8192];
						int len;
						while ((len = in.read(buf)) != -1) {
							out.write(buf, 0, len);
							total += len;
							String now = CommonUtil.getPercentStr(total, size);
							// Posts only when the formatted percent changes, so the main thread
							// gets one message per distinct value instead of one per 8 KB block.
							if (!now.equals(percent)) {
								percent = now;
								downloadHandler.obtainMessage(0, percent).sendToTarget();
							}
						}
					} finally {
						// Closing the output flushes the file before the length check and rename.
						out.close();
						in.close();
					}
					// 只有收全服务器声明的字节才改名为单元文件
					if (total != length || !temp.renameTo(path)) {
						throw new IOException("下载不完整: " + total + "/" + length);
					}
				} catch (Exception e) {
					// Any failure, whether a bad status, a short read or a failed rename, deletes
					// the temp file and returns before any points are charged.
					temp.delete();
					downloadHandler.obtainMessage(2, CommonUtil.getExceptionShowStr(e.toString())).sendToTarget();
					return;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}

				// Runs on the worker thread, so the blocking spend request does not stall the UI.
				// Code 1 means the server accepted and returned the new balance.
				ChangePointBean bean = loadManager.getSpendPointBean(spend);
				if (bean != null && bean.getCode() == 1) {
					PrefUtil.savePoints(mContext, bean.getCountPoints());
				} else { // 下次启动时由 HomeGroupActivity 重新兑换
					// Otherwise the local balance drops and the amount joins a pending total.
					// Example: balance 50, spend 20 and pending 0 become balance 30 and pending
					// 20.
					PrefUtil.savePoints(mContext, PrefUtil.getPoints(mContext) - spend);
					PrefUtil.savePOINT_SPEND_FAILED(mContext, PrefUtil.getPOINT_SPEND_FAILED(mContext) + spend);
				}
				loadManager.getTongjiBean(bundle.getString(Constant.EXTRA_TONGJI_STR), spend);
				// arg1 carries the unit index so the main thread can open that unit.
				downloadHandler.obtainMessage(1, k, 0).sendToTarget();
			}
		}).start();
	}

	/**
	 * Created during construction on the main thread, so its looper runs these UI calls there.
	 */
	Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showProgressDialog("下载中 " + msg.obj);
				return;
			}
			// Messages 1 and 2 both end the download, so the progress dialog closes before either
			// branch.
			stopProgressDialog();
			if (msg.what == 1) {
				showRows();
				playUnit(msg.arg1);
			} else {
				showToast("下载失败" + msg.obj);
			}
		}
	};
}
