/*
 * Base class for the app's screens. In onCreate it picks the context that dialogs attach to, and
 * its other methods start activities, show a progress dialog, show toasts, wire the shared top bar
 * and night overlay, and read the points balance from PrefUtil. mProgressDialog is created on
 * first use against mContext and reused by every later showProgressDialog call, and onDestroy
 * dismisses it. Subclasses must call super.onCreate first so mContext is set before any dialog is
 * shown.
 */
package com.privetia.englishprimary;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.englishprimary.common.PrefUtil;

public class BaseActivity extends Activity {
	/** 在标签组内是父 activity，对话框需要它的窗口；否则是自己 */
	protected Context mContext;
	private ProgressDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getParent() != null ? getParent() : this;
	}

	public void showOrHidderNightIv() {
		// This helper and setTopbarTitle both look views up by id and do nothing when the current
		// layout lacks that view.
		View nightIv = findViewById(R.id.base_iv_night);
		if (nightIv != null) {
			nightIv.setVisibility(PrefUtil.get_IS_NIGHT(this) ? View.VISIBLE : View.GONE);
		}
	}

	public void gotoActivityFromMain(Bundle bundle, Class<?> cls) {
		gotoActivity(bundle, cls, false);
	}

	public void gotoActivity(Bundle bundle, Class<?> cls, boolean finishSelf) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
		if (finishSelf) {
			finish();
		}
	}

	/**
	 * overridePendingTransition must come right after startActivity or finish; passing 0, 0 turns
	 * off the transition animation.
	 */
	public void gotoActivityNoAnim(Bundle bundle, Class<?> cls, boolean finishSelf) {
		gotoActivity(bundle, cls, finishSelf);
		overridePendingTransition(0, 0);
	}

	public void showProgressDialog() {
		showProgressDialog("加载中，请稍候...");
	}

	public void showProgressDialog(String msg) {
		showProgressDialog(msg, false);
	}

	/**
	 * Only one dialog ever exists. A call while it is showing just updates the message and
	 * cancelable flag, which is how the download screen refreshes its percent text without
	 * stacking dialogs.
	 */
	public void showProgressDialog(String msg, boolean cancelable) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.setCancelable(cancelable);
		if (!mProgressDialog.isShowing()) {
			mProgressDialog.show();
		}
	}

	public void stopProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void setTopbarTitle(String title) {
		TextView titleTv = (TextView) findViewById(R.id.topbar_text);
		if (titleTv != null) {
			titleTv.setText(title);
		}
		View backIv = findViewById(R.id.topbar_back_iv);
		if (backIv != null) {
			// The back arrow finishes this activity and returns no result.
			backIv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}

	public String getStringFromRes(int resId) {
		return getResources().getString(resId);
	}

	public int getPoints() {
		return PrefUtil.getPoints(this);
	}

	@Override
	protected void onDestroy() {
		// Dismissing before super.onDestroy keeps a still-showing dialog from outliving its
		// activity's window.
		stopProgressDialog();
		super.onDestroy();
	}
}
