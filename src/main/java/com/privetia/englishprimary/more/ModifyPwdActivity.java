/*
 * Password change screen: doModify checks that the old password is filled in and that the new one
 * has at least six characters, then hashes both and sends them from a worker thread. On code 1 the
 * new hash replaces the stored one in prefs and in the user file, so later requests that add the
 * saved credentials use it. The handler then shows a toast and closes the screen. Code 0 shows the
 * server msg, and no answer shows a timeout warning.
 */
package com.privetia.englishprimary.more;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.privetia.englishprimary.BaseActivity;
import com.privetia.englishprimary.R;
import com.privetia.englishprimary.bean.JsonResultBean;
import com.privetia.englishprimary.common.BuilderDialog;
import com.privetia.englishprimary.common.CommonUtil;
import com.privetia.englishprimary.common.PrefUtil;
import com.privetia.englishprimary.net.LoadDataManager;

public class ModifyPwdActivity extends BaseActivity {
	private EditText oldPwdEt;
	private EditText newPwdEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		setTopbarTitle("修改密码");
		oldPwdEt = (EditText) findViewById(R.id.modify_edit_old_pwd);
		newPwdEt = (EditText) findViewById(R.id.modify_edit_new_pwd);
		findViewById(R.id.modify_tv_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doModify(oldPwdEt.getText().toString(), newPwdEt.getText().toString());
			}
		});
	}

	private void doModify(String oldPwd, String newPwd) {
		if (TextUtils.isEmpty(oldPwd)) {
			showWarnDialog("原密码未填写！");
			return;
		}
		// An empty new password has length 0 and also stops here. The old password is not checked
		// for length; only the server judges it.
		if (newPwd.length() < 6) {
			showWarnDialog("新密码至少6位！");
			return;
		}
		final String oldMd5 = CommonUtil.getMD5Pwd(oldPwd);
		final String newMd5 = CommonUtil.getMD5Pwd(newPwd);
		showProgressDialog("提交中，请稍候...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The username is not passed here; LoadDataManager reads it from prefs.
				JsonResultBean bean = LoadDataManager.getInstance(mContext).getModifyPwdBean(oldMd5, newMd5);
				if (bean == null) {
					myHandler.sendEmptyMessage(2);
				} else if (bean.getCode() == 1) {
					PrefUtil.savePassword(mContext, newMd5);
					CommonUtil.saveUserInfoToFile(PrefUtil.getUsername(mContext), newMd5);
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
				showToast("修改成功");
				finish();
			} else if (msg.what == 1) {
				showWarnDialog(msg.obj + "!");
			} else {
				showWarnDialog("连接超时");
			}
		}
	};

	private void showWarnDialog(String warnStr) {
		new BuilderDialog(mContext) {
			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
			}
		}.showWarnDialog("【修改失败】： " + warnStr, "我知道了");
	}
}
