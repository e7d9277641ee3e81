/*
 * Login screen: a click on the commit view runs doLogin, which checks the inputs on the UI thread,
 * hashes the password and asks the server on a worker thread. The worker reports through myHandler
 * with what 0 (success, with credentials and points already saved), 1 (server refusal carrying its
 * msg) or 2 (no answer). The handler closes the progress dialog and either finishes with RESULT_OK
 * or shows a warning. The register link passes on the from_download flag this screen received.
 */
package com.privetia.englishprimary.more;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.privetia.englishprimary.BaseActivity;
import com.privetia.englishprimary.HomeGroupActivity;
import com.privetia.englishprimary.R;
import com.privetia.englishprimary.bean.QueryPointBean;
import com.privetia.englishprimary.common.BuilderDialog;
import com.privetia.englishprimary.common.CommonUtil;
import com.privetia.englishprimary.common.PrefUtil;
import com.privetia.englishprimary.net.LoadDataManager;

public class LoginActivity extends BaseActivity implements OnClickListener {
	private EditText usernameEt;
	private EditText passwordEt;
	private LoadDataManager loadManager;
	/**
	 * Set from the from_download extra and only forwarded to RegisterActivity. It stays false when
	 * the activity starts without extras.
	 */
	private boolean isFromDownload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		usernameEt = (EditText) findViewById(R.id.login_edit_username);
		passwordEt = (EditText) findViewById(R.id.login_edit_password);
		findViewById(R.id.login_tv_commit).setOnClickListener(this);
		findViewById(R.id.login_tv_to_register).setOnClickListener(this);
		loadManager = LoadDataManager.getInstance(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isFromDownload = bundle.getBoolean("from_download");
		}
		setTopbarTitle("登录");
	}

	/**
	 * The checks run in a fixed order and the first failure wins, so an empty password is reported
	 * before a deleted name, and a deleted name before a short password.
	 */
	private void doLogin(final String username, String password) {
		if (TextUtils.isEmpty(username)) {
			showWarnDialog("用户名未填写！");
			return;
		}
		if (username.length() < 6) {
			showWarnDialog("用户名至少6位！");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showWarnDialog("密码未填写！");
			return;
		}
		if (CommonUtil.isUserDesotry(HomeGroupActivity.destoryList, username)) {
			showWarnDialog("该用户已注销，无法登录。");
			return;
		}
		if (password.length() < 6) {
			showWarnDialog("密码至少6位！");
			return;
		}
		final String passwordMd5 = CommonUtil.getMD5Pwd(password);
		showProgressDialog("登录中，请稍候...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				QueryPointBean bean = loadManager.getLoginBean(username, passwordMd5);
				if (bean == null) {
					myHandler.sendEmptyMessage(2);
				} else if (bean.getCode() == 1) {
					// Saved only when code is 1, so a refused or unanswered login leaves the
					// previous prefs and user file unchanged.
					PrefUtil.saveUsername(mContext, username);
					PrefUtil.savePassword(mContext, passwordMd5);
					PrefUtil.savePoints(mContext, bean.getCountPoints());
					CommonUtil.saveUserInfoToFile(username, passwordMd5);
					myHandler.sendEmptyMessage(0);
				} else {
					myHandler.obtainMessage(1, bean.getMsg()).sendToTarget();
				}
			}
		}).start();
	}

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			stopProgressDialog();
			if (msg.what == 0) {
				showToast("登录成功");
				// RESULT_OK tells a caller that started this screen for a result that login
				// succeeded.
				setResult(RESULT_OK);
				finish();
			} else if (msg.what == 1) {
				showWarnDialog(msg.obj + "!");
			} else {
				showWarnDialog("连接超时");
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_tv_commit:
			doLogin(usernameEt.getText().toString(), passwordEt.getText().toString());
			break;
		case R.id.login_tv_to_register:
			Bundle bundle = new Bundle();
			bundle.putBoolean("from_download", isFromDownload);
			gotoActivityNoAnim(bundle, RegisterActivity.class, true);
			break;
		}
	}

	private void showWarnDialog(String warnStr) {
		new BuilderDialog(mContext) {
			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
			}
		}.showWarnDialog("【登录失败】： " + warnStr, "我知道了");
	}
}
