/*
 * Builds and shows a themed Dialog from a fixed layout. Subclasses supply positiveDo for the
 * positive button, and an optional CancelListener runs after the negative button. Each show call
 * creates a new Dialog, so one BuilderDialog can show several in turn; the preset methods only fix
 * the title, text and buttons. The context must own a window, such as BaseActivity's mContext.
 */
package com.privetia.englishprimary.common;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.privetia.englishprimary.R;

/**
 * 通用对话框：标题、内容、确定和取消按钮，确定时调用 positiveDo
 */
public abstract class BuilderDialog {
	private Context mContext;
	/**
	 * Stays null until set, and only the negative button consults it; a back-press cancel does
	 * not.
	 */
	private CancelListener iCancelListener;

	public interface CancelListener {
		void doCancel();
	}

	public BuilderDialog(Context context) {
		mContext = context;
	}

	public abstract void positiveDo(Dialog dialog);

	public void setiCancelListener(CancelListener listener) {
		iCancelListener = listener;
	}

	/**
	 * negative 为空时只显示一个按钮；cancelable 决定返回键能否关闭
	 */
	public void show(String title, String content, String positive, String negative, boolean cancelable) {
		final Dialog dialog = new Dialog(mContext, R.style.BuilderDialogStyle);
		dialog.setContentView(R.layout.dialog_builder);
		dialog.setCancelable(cancelable);
		((TextView) dialog.findViewById(R.id.dialog_title_tv)).setText(title);
		((TextView) dialog.findViewById(R.id.dialog_content_tv)).setText(content);
		TextView positiveTv = (TextView) dialog.findViewById(R.id.dialog_positive_tv);
		positiveTv.setText(positive);
		positiveTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				positiveDo(dialog);
				// positiveDo 没有关闭时在此关闭，不留对话框
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		TextView negativeTv = (TextView) dialog.findViewById(R.id.dialog_negative_tv);
		// A null label hides the second button and leaves only the positive one.
		if (negative == null) {
			negativeTv.setVisibility(View.GONE);
		} else {
			negativeTv.setText(negative);
			negativeTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses before the callback, so the listener runs with the dialog already
					// closed.
					dialog.dismiss();
					if (iCancelListener != null) {
						iCancelListener.doCancel();
					}
				}
			});
		}
		dialog.show();
	}

	public void showWarnDialog(String content, String button) {
		show("提示", content, button, null, true);
	}

	public void showTipDialog(String title, String content) {
		show(title, content, "确定", null, true);
	}

	public void showExitDialog() {
		show("提示", mContext.getString(R.string.dialog_exit_content), "确定", "取消", true);
	}

	public void showKetangBangDialog(String button) {
		show("课堂帮帮", mContext.getString(R.string.dialog_ketangbang_content), button, null, true);
	}

	public void showForgetDialog(String tip01, String tip02) {
		show("帮助", tip01 + "\n\n" + tip02, "我知道了", null, true);
	}

	public void showXieyiDialog() {
		// Not cancelable, so the back key cannot close it; the user must tap agree or disagree.
		show("隐私声明", mContext.getString(R.string.dialog_xieyi_content), "同意", "不同意", false);
	}
}
