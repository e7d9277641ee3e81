/*
 * Drives the account-and-settings screen, which switches between a guest panel and a signed-in
 * panel and sends each tappable row to a dialog, another screen, a version check or a WeChat
 * share. onCreate binds the views and wires their listeners. onResume re-reads the stored username
 * and points through changeLoginStat, so returning from login or registration shows the new state.
 * Logging out and deleting the account both clear the stored username, points and saved user info,
 * then call changeLoginStat directly so the panel updates at once. Night mode is a stored flag
 * that is flipped here and announced to other components with a "setnight" broadcast.
 */
package com.privetia.englishprimary.more;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetia.englishprimary.BaseActivity;
import com.privetia.englishprimary.HomeGroupActivity;
import com.privetia.englishprimary.R;
import com.privetia.englishprimary.common.BuilderDialog;
import com.privetia.englishprimary.common.CommonUtil;
import com.privetia.englishprimary.common.PrefUtil;
import com.privetia.englishprimary.common.Util;
import com.privetia.englishprimary.update.CheckVersionManager;
import com.privetia.englishprimary.update.CheckVersionManager.ICheckManager;
import com.privetia.englishprimaryjjb.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class MoreInfoActivity extends BaseActivity implements OnClickListener {
	private LinearLayout notLoginLayout;
	private RelativeLayout loginEdLayout;
	private TextView loginTv;
	private TextView registerTv;
	private RelativeLayout modifyPwdLayout;
	private RelativeLayout myPointsLayout;
	private TextView usernameTv;
	private TextView myPointsValueTv;
	private TextView exitBtn;
	private RelativeLayout checkUpdateLayout;
	private RelativeLayout feedbackLayout;
	private RelativeLayout shareWeixinLayout;
	private RelativeLayout shareFriendLayout;
	private RelativeLayout styleLayout;
	private RelativeLayout moreXXYWLayout;
	private TextView destoryZhanghaoTv;
	private TextView styleTv;
	private ImageView styleIcon;
	private TextView haveNewVersionTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		notLoginLayout = (LinearLayout) findViewById(R.id.more_not_login_layout);
		loginTv = (TextView) findViewById(R.id.more_tv_login);
		registerTv = (TextView) findViewById(R.id.more_tv_register);
		loginTv.setOnClickListener(this);
		registerTv.setOnClickListener(this);

		loginEdLayout = (RelativeLayout) findViewById(R.id.more_logined_layout);
		myPointsLayout = (RelativeLayout) findViewById(R.id.more_my_points_layout);
		modifyPwdLayout = (RelativeLayout) findViewById(R.id.more_modifypwd_layout);
		usernameTv = (TextView) findViewById(R.id.more_tv_username);
		myPointsValueTv = (TextView) findViewById(R.id.more_point_value_tv);
		modifyPwdLayout.setOnClickListener(this);
		myPointsLayout.setOnClickListener(this);
		styleLayout = (RelativeLayout) findViewById(R.id.more_style_layout);
		styleTv = (TextView) findViewById(R.id.more_style_tv);
		styleIcon = (ImageView) findViewById(R.id.more_style_icon);
		styleLayout.setOnClickListener(this);
		// Called only after styleTv and styleIcon are bound above, because showStyle writes to
		// both of them.
		showStyle();

		exitBtn = (TextView) findViewById(R.id.more_btn_exit);
		exitBtn.setOnClickListener(this);

		checkUpdateLayout = (RelativeLayout) findViewById(R.id.more_checkupdate);
		checkUpdateLayout.setOnClickListener(this);

		moreXXYWLayout = (RelativeLayout) findViewById(R.id.more_ketangbang);
		moreXXYWLayout.setOnClickListener(this);

		haveNewVersionTv = (TextView) findViewById(R.id.more_checkupdate_newtip);
		// The static flag is read once, when the screen is created, so the new-version tip does
		// not change while this activity stays alive.
		if (HomeGroupActivity.isHaveNewVersion) {
			haveNewVersionTv.setVisibility(View.VISIBLE);
		} else {
			haveNewVersionTv.setVisibility(View.INVISIBLE);
		}

		feedbackLayout = (RelativeLayout) findViewById(R.id.more_feedback);
		feedbackLayout.setOnClickListener(this);

		shareWeixinLayout = (RelativeLayout) findViewById(R.id.more_share_weixin);
		shareWeixinLayout.setOnClickListener(this);
		shareFriendLayout = (RelativeLayout) findViewById(R.id.more_share_friend);
		shareFriendLayout.setOnClickListener(this);

		destoryZhanghaoTv = (TextView) findViewById(R.id.more_destory_zhanghao_tv);
		destoryZhanghaoTv.setOnClickListener(this);
		// This listener replaces the one set on the line above, so account deletion is handled
		// here rather than in onClick.
		destoryZhanghaoTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new BuilderDialog(mContext) {
					@Override
					public void positiveDo(Dialog dialog) {
						dialog.cancel();
						// The username is read before saveUsername(null) clears it below; in the
						// other order, null would be recorded as the deleted name.
						String username = PrefUtil.getUsername(mContext);
						CommonUtil.saveDestoryToFile(username);
						// The name is always written to the file, but the in-memory list is
						// updated only when it exists; RegisterActivity checks this list through
						// isUserDesotry to refuse re-registering a deleted name.
						if (HomeGroupActivity.destoryList != null) {
							HomeGroupActivity.destoryList.add(username);
						}
						PrefUtil.saveUsername(mContext, null);
						PrefUtil.savePoints(mContext, 0);
						CommonUtil.saveUserInfoToFile("", "");
						changeLoginStat();
					}
				}.show("警告",
						"注销后，该账号的所有信息都将被清理，无法再次登录。确定要注销该账号吗？",
						"确定", "取消", false);
			}
		});

		findViewById(R.id.more_aboutus).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoActivityFromMain(null, AboutUsActivity.class);
					}
				});
		findViewById(R.id.more_usetip).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						gotoActivityFromMain(null, UseTipActivity.class);
					}
				});

		findViewById(R.id.more_comment).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						PrefUtil.save_IS_CLICK_FEEDBACK_DIALOG(mContext, false);
						// The market scheme with this package name opens the app's store listing;
						// if no app can handle it, ActivityNotFoundException is caught and a toast
						// is shown instead.
						Uri uri = Uri.parse("market://details?id="
								+ mContext.getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							mContext.startActivity(intent);
						} catch (ActivityNotFoundException e) {
							Toast.makeText(mContext, "无法启动应用市场 !",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		// Three cases: on first use with the new-ketangbang flag false the row is shown, on first
		// use with that flag true it is hidden, and when it is not first use the row is always
		// shown.
		if (PrefUtil.get_IS_FIRST_USE(this)) {
			if (!PrefUtil.get_IS_SHOW_NEW_KETANGBANG(this)) {
				moreXXYWLayout.setVisibility(View.VISIBLE);
			} else {
				moreXXYWLayout.setVisibility(View.GONE);
			}
		} else {
			moreXXYWLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-checked on every resume so that a login or registration finished in another activity
		// is reflected when the user comes back.
		changeLoginStat();
		showOrHidderNightIv();
	}

	/**
	 * A null stored username means signed out, which shows the guest panel and hides the signed-in
	 * panel, the exit button and the delete-account link; otherwise the reverse happens, and the
	 * username and points are filled in, with the points int turned into text by "" concatenation.
	 */
	private void changeLoginStat() {
		if (PrefUtil.getUsername(this) == null) {
			notLoginLayout.setVisibility(View.VISIBLE);
			loginEdLayout.setVisibility(View.GONE);
			exitBtn.setVisibility(View.GONE);
			destoryZhanghaoTv.setVisibility(View.GONE);
		} else {
			notLoginLayout.setVisibility(View.GONE);
			loginEdLayout.setVisibility(View.VISIBLE);
			exitBtn.setVisibility(View.VISIBLE);
			destoryZhanghaoTv.setVisibility(View.VISIBLE);
			usernameTv.setText(PrefUtil.getUsername(this));
			myPointsValueTv.setText("" + PrefUtil.getPoints(this));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.more_btn_exit:
			// Clears the same stored data as account deletion, but does not record the name as
			// deleted, so the account can still log in again.
			new BuilderDialog(mContext) {

				@Override
				public void positiveDo(Dialog dialog) {
					dialog.cancel();
					PrefUtil.saveUsername(mContext, null);
					PrefUtil.savePoints(mContext, 0);
					CommonUtil.saveUserInfoToFile("", "");
					changeLoginStat();
				}
			}.show("提示", "确定要退出登录吗？", "确定", "取消", true);
			break;
		case R.id.more_checkupdate:
			// onPre and onPost open and close the progress dialog around the check.
			CheckVersionManager.getManager().checkVersion(this,
					new ICheckManager() {

						@Override
						public void onPre() {
							showProgressDialog("检查中，请稍候...");
						}

						@Override
						public void onPost() {
							stopProgressDialog();
						}
					});
			break;

		case R.id.more_modifypwd_layout:
			gotoActivityFromMain(null, ModifyPwdActivity.class);
			break;
		case R.id.more_my_points_layout:
			gotoActivityFromMain(null, WXPayEntryActivity.class);
			break;
		case R.id.more_feedback:
			new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog dialog) {

				}
			}.showForgetDialog(
					getResources().getString(R.string.advice_dialog_tip01),
					getResources().getString(R.string.advice_dialog_tip02));
			break;

		case R.id.more_share_weixin:
			// Passes 1, which shareToWeixin maps to a chat session; the friend-circle row below
			// passes 0, which maps to the timeline.
			shareToWeixin(1);
			break;
		case R.id.more_share_friend:
			shareToWeixin(0);
			break;
		case R.id.more_style_layout:
			// Example: with the flag false, true is saved, showStyle then shows the day-mode label
			// with the sun icon, and the broadcast lets listeners reapply their colours.
			boolean flag = PrefUtil.get_IS_NIGHT(mContext);
			PrefUtil.save_IS_NIGHT(mContext, !flag);
			showStyle();
			Intent intent = new Intent();
			intent.setAction("setnight");
			sendBroadcast(intent);
			break;

		case R.id.more_ketangbang:
			new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog dialog) {
					dialog.cancel();
				}
			}.showKetangBangDialog("关闭");
			break;
		case R.id.more_tv_login:
			gotoActivityFromMain(null, LoginActivity.class);
			break;
		case R.id.more_tv_register:
			gotoActivityFromMain(null, RegisterActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * The label and icon name the mode a tap would switch to: while night mode is on they offer
	 * day mode, and the reverse when it is off.
	 */
	private void showStyle() {
		if (PrefUtil.get_IS_NIGHT(mContext)) {
			styleTv.setText("白天模式");
			styleIcon.setImageResource(R.drawable.ic_sun);
		} else {
			styleTv.setText("夜间模式");
			styleIcon.setImageResource(R.drawable.ic_night);
		}
	}

	private void shareToWeixin(int i) {
		// A new API object is created and registered with the same app id on every share.
		IWXAPI api = WXAPIFactory.createWXAPI(this,
				"YOUR_WEIXIN_APP_ID");
		api.registerApp("YOUR_WEIXIN_APP_ID");

		WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "http://www.apphost.example:8080/cms/share_page/index_en_primary_jjb.htm";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "小学英语智能点读";
        msg.description = "小学英语教材智能点读；小升初专题复习";
        // The app icon is decoded and turned into bytes for the thumbnail shown with the shared
        // link.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon_app);
        msg.thumbData = Util.bmpToByteArray(thumb, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is "webpage" followed by the current millisecond count.
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // Only 0 selects the timeline; every other value, including the 1 passed by the chat row,
        // selects a chat session.
        req.scene = (i == 0) ?  SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        
        // 调用api接口，发送数据到微信  
        api.sendReq(req);
	}

	/**
	 * With a null type the id is just the millisecond count as text; otherwise the type is used as
	 * a prefix.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private boolean isSdcardExist() {
		return false;
	}
}
