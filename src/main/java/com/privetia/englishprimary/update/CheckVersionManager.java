/*
 * Checks the server's version on a worker thread and handles the answer on the main looper. A
 * manual check brackets the work with the caller's onPre and onPost, and reports "up to date" or a
 * timeout by toast. An automatic check stays silent unless a newer versionCode arrives, and in
 * that case also sets HomeGroupActivity.isHaveNewVersion. mActivity records the latest caller, so
 * an answer for an activity that was replaced, or cleared by onDestroy, is dropped.
 */
package com.privetia.englishprimary.update;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.privetia.englishprimary.HomeGroupActivity;
import com.privetia.englishprimary.bean.VersionBean;
import com.privetia.englishprimary.common.BuilderDialog;
import com.privetia.englishprimary.common.CommonUtil;
import com.privetia.englishprimary.net.LoadDataManager;

/**
 * 向服务器查询最新版本，有新版本时提示更新
 */
public class CheckVersionManager {
	private static CheckVersionManager manager;
	private Activity mActivity;
	/**
	 * Bound to the main looper so the posted answer can touch views and show dialogs.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public interface ICheckManager {
		void onPre();

		void onPost();
	}

	public static CheckVersionManager getManager() {
		if (manager == null) {
			manager = new CheckVersionManager();
		}
		return manager;
	}

	public void checkVersion(Activity act, ICheckManager iCheckManager) {
		check(act, iCheckManager);
	}

	/**
	 * 启动时静默检查，只在有新版本时提示
	 */
	public void autoCheckVersion(Activity act) {
		check(act, null);
	}

	private void check(final Activity act, final ICheckManager iCheckManager) {
		mActivity = act;
		if (iCheckManager != null) {
			iCheckManager.onPre();
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final VersionBean bean = LoadDataManager.getInstance(act).getVersionBean();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (iCheckManager != null) {
							iCheckManager.onPost();
						}
						// 页面已销毁时不再提示
						if (mActivity != act) {
							return;
						}
						// A null bean means no answer. A new version needs a server versionCode
						// strictly above the installed one.
						if (bean != null && bean.getVersionCode() > CommonUtil.getVersionCode(act)) {
							if (iCheckManager == null) {
								HomeGroupActivity.isHaveNewVersion = true;
							}
							showUpdateDialog(act, bean);
						} else if (iCheckManager != null) {
							Toast.makeText(act, bean == null ? "连接超时" : "已是最新版本", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}).start();
	}

	private void showUpdateDialog(final Activity act, final VersionBean bean) {
		// An activity hosted inside a parent builds the dialog on that parent.
		new BuilderDialog(act.getParent() != null ? act.getParent() : act) {
			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
				try {
					// If no app can open the URL, startActivity throws and a toast is shown
					// instead.
					act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(bean.getUrl())));
				} catch (Exception e) {
					Toast.makeText(act, "无法打开下载地址", Toast.LENGTH_SHORT).show();
				}
			}
		}.show("发现新版本 " + bean.getVersionName(), bean.getContent(), "立即更新", "以后再说", true);
	}

	public void onDestroy() {
		mActivity = null;
	}
}
