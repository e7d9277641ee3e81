/*
 * Collects a username and password, checks them locally, then registers them on a background
 * thread and reports back through a Handler on the main thread. doRegister stops at the first
 * failed check and shows a warning dialog. When all checks pass, it hashes the password with
 * getMD5Pwd and a worker calls getRegisterBean. On result code 1 the worker stores the username
 * and hash in preferences and the user info file, and it posts message 0, 1 or 2 for the handler
 * to act on.
 */
package com.privetia.englishprimary.more;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.privetia.englishprimary.BaseActivity;
import com.privetia.englishprimary.HomeGroupActivity;
import com.privetia.englishprimary.R;
import com.privetia.englishprimary.bean.JsonResultBean;
import com.privetia.englishprimary.common.BuilderDialog;
import com.privetia.englishprimary.common.CommonUtil;
import com.privetia.englishprimary.common.PrefUtil;
import com.privetia.englishprimary.net.LoadDataManager;

public class RegisterActivity extends BaseActivity implements OnClickListener {
	private EditText usernameEt;
	private EditText passwordEt;
	private ImageView controlIv;
	private TextView registerTv;
	/**
	 * False while the password is masked; onClick flips it each time the eye icon is tapped.
	 */
	private boolean mbDisplayFlg;
	private LoadDataManager loadManager;
	private TextView toLoginTv;
	/**
	 * Set from the "from_download" extra and forwarded to LoginActivity when the user switches to
	 * login.
	 */
	private boolean isFromDownload = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		usernameEt = (EditText) findViewById(R.id.register_edit_username);
		passwordEt = (EditText) findViewById(R.id.register_edit_password);
		registerTv = (TextView) findViewById(R.id.register_tv_commit);
		controlIv = (ImageView) findViewById(R.id.register_iv_control_pwd);
		loadManager = LoadDataManager.getInstance(this);
		toLoginTv = (TextView) findViewById(R.id.register_tv_to_login);
		toLoginTv.setOnClickListener(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isFromDownload = bundle.getBoolean("from_download");
		}

		setTopbarTitle(getStringFromRes(R.string.title_register));

		registerTv.setOnClickListener(this);
		controlIv.setOnClickListener(this);

		// Changes only the keyboard offered, not the key listener, so non-digit usernames are not
		// blocked here.
		usernameEt.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		passwordEt.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The keyboard's Go action runs the same path as the register button; returning
				// false leaves the event to default handling.
				if(actionId == EditorInfo.IME_ACTION_GO){
					doRegister(usernameEt.getText().toString(), passwordEt.getText().toString());
				}
				return false;
			}
		});
	}

	/**
	 * The checks run in this order: empty username, username under 6 characters, empty password,
	 * deleted name, password under 6 characters. A deleted name with a 3-character password
	 * therefore gets the deleted-account warning, not the length warning.
	 */
	private void doRegister(final String username, String password) {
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
			showWarnDialog("已注销用户不支持重新注册。请使用其他用户名进行注册。");
			return;
		}
		if (password.length() < 6) {
			showWarnDialog("密码至少6位！");
			return;
		}
		// The hash is computed on the main thread and captured as final for the worker; the plain
		// password never reaches the thread.
		final String passwordMd5 = CommonUtil.getMD5Pwd(password);
		showProgressDialog("注册中，请稍候...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				JsonResultBean jsonRet = loadManager
						.getRegisterBean(username, passwordMd5);
				if (jsonRet == null) {
					// A null result is treated as a connection failure: message 2 falls through to
					// the timeout warning.
					myHandler.obtainMessage(2).sendToTarget();
				} else {
					if (jsonRet.getCode() == 1) {
						// Stored on the worker thread before message 0 is posted, so the data is
						// saved before the screen finishes.
						PrefUtil.saveUsername(mContext, username);
						PrefUtil.savePassword(mContext, passwordMd5);
						CommonUtil.saveUserInfoToFile(username, passwordMd5);
						myHandler.sendEmptyMessage(0);
					} else {
						myHandler.obtainMessage(1, jsonRet.getMsg())
								.sendToTarget();
					}
				}
			}
		}).start();
	}

	/**
	 * Created without a Looper argument during activity construction, so it runs messages on the
	 * main thread. Message 0 means success, 1 carries the server's message in obj, and any other
	 * value shows the timeout warning; the progress dialog is closed in every case.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			stopProgressDialog();
			int what = msg.what;
			if (what == 0) {
				showToast("注册成功");
				setResult(RESULT_OK);
				finish();
			} else if (what == 1) {
				if (msg != null && msg.obj != null) {
					String errorStr = msg.obj.toString();
					showWarnDialog(errorStr + "!");
				}
			} else {
				showWarnDialog("连接超时");
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_tv_commit:
			doRegister(usernameEt.getText().toString(), passwordEt.getText().toString());
			break;
		case R.id.register_iv_control_pwd:
			// The icon always shows the opposite action: the hide icon while the text is visible,
			// and the show icon while it is masked.
			if (!mbDisplayFlg) {
				passwordEt.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				controlIv.setImageResource(R.drawable.ic_hide_pwd);
			} else {
				passwordEt.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				controlIv.setImageResource(R.drawable.ic_show_pwd);
			}
			mbDisplayFlg = !mbDisplayFlg;
			passwordEt.postInvalidate();
			// Moves the cursor to the end of the text after the transformation changes, so typing
			// continues from the end.
			if (passwordEt.getText().toString().length() > 0) {
				CharSequence text = passwordEt.getText();
				if (text instanceof Spannable) {
					Spannable spanText = (Spannable) text;
					Selection.setSelection(spanText, text.length());
				}
			}
			break;

		case R.id.register_tv_to_login:
			if (isFromDownload) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("from_download", isFromDownload);
				gotoActivityNoAnim(bundle, LoginActivity.class, true);
			} else {
				gotoActivityNoAnim(null, LoginActivity.class, true);
			}
			break;
		}
	}

	/**
	 * Every warning gets the registration-failed prefix and a single dismiss button that only
	 * cancels the dialog.
	 */
	private void showWarnDialog(String warnStr) {
		new BuilderDialog(mContext) {
			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
			}
		}.showWarnDialog("【注册失败】： " + warnStr, "我知道了");
	}
}
