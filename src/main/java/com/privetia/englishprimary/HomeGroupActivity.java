/*
 * Hosts the app's main screen: a splash image, then a four-tab bottom bar where each tab embeds a
 * child activity's window into one shared container. Startup runs onCreate, then an optional
 * agreement dialog, then permissionDo, then initOriginViewAndData, which sets global paths and
 * starts a background thread. That thread loads local data and, after a fixed delay, posts message
 * 10 to the handler; only then are views built and tab 0 shown. A second thread reconciles the
 * stored point balance with a server. Public static fields carry startup state, and a broadcast
 * with action "setnight" toggles the night overlay.
 */
package com.privetia.englishprimary;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetia.englishprimary.bean.ChangePointBean;
import com.privetia.englishprimary.bean.QueryPointBean;
import com.privetia.englishprimary.common.BuilderDialog;
import com.privetia.englishprimary.common.CommonUtil;
import com.privetia.englishprimary.common.Constant;
import com.privetia.englishprimary.common.DataBaseFactory;
import com.privetia.englishprimary.common.PrefUtil;
import com.privetia.englishprimary.more.MoreInfoActivity;
import com.privetia.englishprimary.net.LoadDataManager;
import com.privetia.englishprimary.query.QDTCProtect;
import com.privetia.englishprimary.update.CheckVersionManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

@SuppressLint("NewApi")
public class HomeGroupActivity extends ActivityGroup implements OnClickListener {
	/**
	 * Always this activity, set in onCreate; dialogs, PrefUtil calls and both background threads
	 * use it.
	 */
	private Context mContext;
	private PopupWindow ketangbangPop;
	private ImageView ketangbangNewTipIv;
	private RelativeLayout startLayout;
	private PowerManager.WakeLock mWakeLock;
	public static String JIEMI_EXCEPTION_STR;
	/**
	 * 启动页停留时间，单位：ms
	 */
	private int showSplashTimes = 1600;

	/**
	 * Runs on the main thread. Message 10 is posted by the startup thread in
	 * initOriginViewAndData, and only then, unless the activity is already finishing, are the tabs
	 * built, the splash hidden and the first tab selected.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// If finish() ran while the delayed message was pending, for example after the exit
			// dialog was confirmed during the splash, the message is ignored rather than building
			// views on a finishing activity.
			if (msg.what == 10 && !isFinishing()) {
				initView();
				startLayout.setVisibility(View.GONE);
				// initView must run first because bar_layout01 is null until then; preFocusIndex
				// is still 0, so this first call resets tab 0 and then highlights it again.
				onClick(bar_layout01);

				// 签名校验，不符则退出
				PackageManager pm = getPackageManager();
				try {
					PackageInfo packageInfo = pm.getPackageInfo(getPackageName(),
							PackageManager.GET_SIGNATURES);
					// The decimal hashCode of the first signing signature is compared with a fixed
					// string, and a mismatch finishes the activity. Any exception is only printed,
					// and startup continues.
					String sign = packageInfo.signatures[0].hashCode() + "";
					
					if(!sign.equals("-1162568133")) {
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The receiver is registered only here, after the splash, so onDestroy must
				// null-check it when the activity dies earlier.
				IntentFilter filter = new IntentFilter();
				filter.addAction("setnight");
				receiver = new ShowNightReceiver();
				registerReceiver(receiver, filter);
				
				// Runs last, after the receiver exists, so if it finishes the activity, onDestroy
				// still unregisters the receiver.
				initDataTemp();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_group);
		mContext = this;
		container = (LinearLayout) this.findViewById(R.id.lay_contant);
		
		// Held while the activity is in the foreground: onPause releases it, onResume takes it again.
		acquireWakeLock();
		// Set true here and reset to false in onDestroy.
		isAppStart = true;
		
		// Called before any of the PrefUtil reads that follow.
		PrefUtil.getInstance(this);
		try {
			// 设置状态栏颜色
			if (Build.VERSION.SDK_INT >= 23) {
				Window window = getWindow();
				// clear FLAG_TRANSLUCENT_STATUS flag:
				window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

				// add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
				window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

				// finally change the color
				window.setStatusBarColor(getResources().getColor(R.color.white));
				
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		} catch (Exception e) {
		}

		// Accepting saves false, so later launches skip the dialog and go straight to
		// permissionDo. Cancelling finishes the activity before any initialization or background
		// thread starts.
		if (PrefUtil.get_IS_SHOW_YINSI_SHENGMING(mContext)) {
			BuilderDialog builderDialog = new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog dialog) {
					PrefUtil.save_IS_SHOW_YINSI_SHENGMING(HomeGroupActivity.this.mContext, false);
					permissionDo();
				}
			};
			builderDialog.setiCancelListener(new BuilderDialog.CancelListener() {
				@Override
				public void doCancel() {
					finish();
				}
			});
			builderDialog.showXieyiDialog();
		} else {
			permissionDo();
		}
	}

	private final String[] BASIC_PERMISSIONS = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
	
	/**
	 * On API 23+, if the rationale check returns true (the user denied before), init runs without
	 * asking again. Otherwise the permission is requested with code 10, and init waits for the
	 * result callback. Below 23 the permission comes with installation, so init runs at once.
	 */
	private void permissionDo() {
		if (Build.VERSION.SDK_INT >= 23) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				initOriginViewAndData();
			} else {
				ActivityCompat.requestPermissions(this, BASIC_PERMISSIONS, 10);
			}
		} else {
			initOriginViewAndData();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Init runs whether or not the permission was granted; isHavePermissonSd inside it decides
		// which file work happens.
		if (requestCode == 10) {
			initOriginViewAndData();
		}
	}

	/**
	 * 每次运行应用初始化地址、目录
	 */
	@QDTCProtect
	public void initOriginViewAndData() {
		// Must be set before the points thread below calls getSpendPointBean and
		// getQueryPointBean.
		loadManager = LoadDataManager.getInstance(mContext);

		// A null saved root means first run: the default Constant.ROOT_PATH is used and persisted,
		// so later runs take the else branch.
		String rootpath = PrefUtil.get_ROOT_PATH(this);
		if (rootpath == null) { // 如果保存的是空，需要初始化一次此值
			Constant.WORDS_DIR_PATH = Constant.ROOT_PATH;
			PrefUtil.save_ROOT_PATH(this, Constant.ROOT_PATH);
		} else {
			Constant.WORDS_DIR_PATH = rootpath;
		}

		Constant.URL_IP = PrefUtil.get_URL_IP_USE(this);

		// Captured as final so the startup thread sees the same answer as this method.
		final boolean isHavePermissonSd = CommonUtil.isHavePermissonSd(mContext);
		if (isHavePermissonSd) {
			CommonUtil.initDirAndPath(mContext);
		}

		ImageView iv = (ImageView) findViewById(R.id.base_start_iv);
		// 根据年份切换启动图
		int toYear = Calendar.getInstance().get(Calendar.YEAR);
		if(toYear == 2021) {
			iv.setImageResource(R.drawable.ic_bottom_start02);
		} else if(toYear == 2022) {
			iv.setImageResource(R.drawable.ic_bottom_start03);
		} else if(toYear == 2023) {
			iv.setImageResource(R.drawable.ic_bottom_start04);
		}
		
		// All exceptions from loading are swallowed so the delayed message 10 is always sent and
		// the splash always ends. Without storage permission nothing is loaded, and countFromFile
		// and destoryList keep their defaults.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					if (isHavePermissonSd) {
						DataBaseFactory.initNewword(HomeGroupActivity.this);
						DataBaseFactory.initPractice(HomeGroupActivity.this);
						DataBaseFactory.initDownloaded(HomeGroupActivity.this);
						countFromFile = CommonUtil.loadDonwloadCountFromFile();
						destoryList = CommonUtil.loadDestoryFromFile();
					}
				} catch (Exception e) {
				}

				if (PrefUtil.get_IS_FIRST_START_APP(HomeGroupActivity.this)) {
					PrefUtil.save_IS_FIRST_START_APP(HomeGroupActivity.this, false);
				}

				handler.sendEmptyMessageDelayed(10, showSplashTimes);
			}
		}).start();

		try {
			// Point syncing runs only when a username is stored.
			if (PrefUtil.getUsername(mContext) != null) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// 第一步:查询出未兑换失败的分数，返回成功后重新设置兑换失败分数-----------------------------
						int lastFailedPoints = PrefUtil.getPOINT_SPEND_FAILED(mContext);
						// A failed spend is retried and cleared only when the server returns code
						// 1; otherwise the amount stays saved for the next launch.
						if (lastFailedPoints > 0) {
							ChangePointBean changePointBean = loadManager
									.getSpendPointBean(lastFailedPoints);
							if (changePointBean != null) {
								if (changePointBean.getCode() == 1) {
									PrefUtil.savePOINT_SPEND_FAILED(mContext, 0); // 清空失败的兑换分数
								}
							}
						}

						// 第二步:查询点数--------------------------------------------------------
						QueryPointBean queryPointBean = loadManager.getQueryPointBean();
						if (queryPointBean != null) {
							if (queryPointBean.getCode() == 1) { // 根据服务器的来
								// The server count always replaces the local count. Example:
								// server 30, local 50 clears the failed spend and stores 30;
								// server 60, local 50 keeps the failed spend and stores 60.
								if (queryPointBean.getCountPoints() <= PrefUtil.getPoints(mContext)) {
									PrefUtil.savePOINT_SPEND_FAILED(mContext, 0);
								}
								PrefUtil.savePoints(mContext, queryPointBean.getCountPoints());
							}
						}
					}
				}).start();
			}

			// The version check runs only with storage permission; exceptions from it or from
			// starting the thread are swallowed.
			if (isHavePermissonSd) {
				CheckVersionManager.getManager().autoCheckVersion(this);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fills every view field that onClick and changeBottomBc use. It runs only from the handler
	 * after the splash, so those methods must not run before it.
	 */
	public void initView() {
		startLayout = (RelativeLayout) findViewById(R.id.base_start_layout);
		topBarTextView = (TextView) findViewById(R.id.topbar_text);
		topbar_right_iv = (ImageView) findViewById(R.id.topbar_right_iv);
		
		topbar_right_iv.setOnClickListener(this);
		topbar_layout = findViewById(R.id.topbar_layout);
		bar_layout01 = (LinearLayout) findViewById(R.id.main_group_bottombar_layout01);
		bar_layout02 = (LinearLayout) findViewById(R.id.main_group_bottombar_layout02);
		bar_layout03 = (LinearLayout) findViewById(R.id.main_group_bottombar_layout03);
		bar_layout04 = (LinearLayout) findViewById(R.id.main_group_bottombar_layout04);
		bar_layout01.setOnClickListener(this);
		bar_layout02.setOnClickListener(this);
		bar_layout03.setOnClickListener(this);
		bar_layout04.setOnClickListener(this);

		// The three lists are indexed 0 to 3 in bottom-bar order, matching normalIds and
		// selectIds; changeBottomBc relies on this shared order.
		layoutList = new ArrayList<LinearLayout>();
		layoutList.add(bar_layout01);
		layoutList.add(bar_layout02);
		layoutList.add(bar_layout03);
		layoutList.add(bar_layout04);

		ImageView imageView01 = (ImageView) findViewById(R.id.main_group_bottombar_iv01);
		ImageView imageView02 = (ImageView) findViewById(R.id.main_group_bottombar_iv02);
		ImageView imageView03 = (ImageView) findViewById(R.id.main_group_bottombar_iv03);
		ImageView imageView04 = (ImageView) findViewById(R.id.main_group_bottombar_iv04);
		imageViewList = new ArrayList<ImageView>();
		imageViewList.add(imageView01);
		imageViewList.add(imageView02);
		imageViewList.add(imageView03);
		imageViewList.add(imageView04);

		TextView tv01 = (TextView) findViewById(R.id.main_group_bottombar_tv01);
		TextView tv02 = (TextView) findViewById(R.id.main_group_bottombar_tv02);
		TextView tv03 = (TextView) findViewById(R.id.main_group_bottombar_tv03);
		TextView tv04 = (TextView) findViewById(R.id.main_group_bottombar_tv04);
		textViewList = new ArrayList<TextView>();
		textViewList.add(tv01);
		textViewList.add(tv02);
		textViewList.add(tv03);
		textViewList.add(tv04);

		ketangbangNewTipIv = (ImageView) findViewById(R.id.topbar_ketangbang_new_iv);

		int bookVersion = PrefUtil.get_BOOK_VERSION(this);
		// The video bar is shown only when the saved book version is exactly 6.
		if (bookVersion == 6) { // 版本为6时显示视频栏
			findViewById(R.id.main_group_bottombar_video_layout).setVisibility(View.VISIBLE);
		} else { // 否则都隐藏
			findViewById(R.id.main_group_bottombar_video_layout).setVisibility(View.GONE);
		}

		// 课堂帮帮图标：首次使用且有新提示时隐藏，其余情况显示
		boolean isFirstUse = PrefUtil.get_IS_FIRST_USE(mContext);
		if (!isFirstUse) {
			topbar_right_iv.setVisibility(View.VISIBLE);
		} else {
			boolean isShowNewKetangbang = PrefUtil.get_IS_SHOW_NEW_KETANGBANG(mContext);
			if (isShowNewKetangbang) {
				topbar_right_iv.setVisibility(View.INVISIBLE);
			} else {
				topbar_right_iv.setVisibility(View.VISIBLE);
			}
		}

		nightIv = (ImageView) findViewById(R.id.base_iv_night);
		// nightIv must be assigned before changeNight reads it.
		changeNight();
		
		initTopData();
	}

	/**
	 * 下载课本数超过上限时返回true
	 * checkWys
	 * @return
	 */
	public boolean checkWys() {
		// Example: 9 exam downloads returns true even if the other count is 0; 8 exam and 11 RJB
		// returns false.
		int bookCountExam = PrefUtil.get_DOWNLOAD_COUNT_BOOK_EXAM(mContext);
		int bookCountRJB = PrefUtil.get_DOWNLOAD_COUNT_BOOK_RJB(mContext);
		return bookCountExam > 8 || bookCountRJB > 11;
	}

	private ArrayList<LinearLayout> layoutList;
	private ArrayList<TextView> textViewList;
	private ArrayList<ImageView> imageViewList;
	private LoadDataManager loadManager;
	private TextView topBarTextView;
	private ImageView topbar_right_iv;
	private View topbar_layout;
	private LinearLayout bar_layout01;
	private LinearLayout bar_layout02;
	private LinearLayout bar_layout03;
	private LinearLayout bar_layout04;
	private LinearLayout container;
	private ImageView nightIv;
	
	public static boolean isAppStart = false;
	public static boolean isHaveNewVersion = false;
	
	/**
	 * Filled by the startup thread only when storage permission is held; otherwise they stay 0 and
	 * null.
	 */
	public static int countFromFile;
	public static ArrayList<String> destoryList;

	/**
	 * 需要权限，初始化sd卡目录
	 */
	public void initDir() {
		// mkdirs also creates missing parents. Constant.WORDS_DIR_PATH must already be set, as
		// initOriginViewAndData does.
		File apkfile = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/apk/");
		if (!apkfile.exists()) {
			apkfile.mkdirs();
		}
		File file = new File(Constant.WORDS_DIR_PATH);
		if (!file.exists()) {
			file.mkdirs();
		}

		file = new File(Constant.WORDS_DIR_PATH + "/record/");
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * Indexed by tab position 0 to 3; the selected icon is passed through CommonUtil.getPercentId
	 * before use.
	 */
	private int[] normalIds = new int[] {
			R.drawable.ic_bottombar01_normal, R.drawable.ic_bottombar02_normal,
			R.drawable.ic_bottombar03_normal, R.drawable.ic_bottombar04_normal };
	private int[] selectIds = new int[] {
			R.drawable.ic_bottombar01_press, R.drawable.ic_bottombar02_press,
			R.drawable.ic_bottombar03_press, R.drawable.ic_bottombar04_press };
	/**
	 * Starts at 0, matching the tab selected first after the splash.
	 */
	private int preFocusIndex;
	private ShowNightReceiver receiver;

	/**
	 * 校验版本号与包名，不符则退出
	 */
	public void initDataTemp() {
		// Either a version code other than 16 or a different package name finishes the activity; a
		// lookup failure is only printed, and the package name check still runs.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			if(info.versionCode != 16) finish();
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		if(!getPackageName().equals("com.privetia.englishprimaryjjb")) finish();
	}

	public void showTipDialog(String title, String content) {
		BuilderDialog builderDialog = new BuilderDialog(mContext) {
			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
			}
		};
		builderDialog.showTipDialog(title, content);
	}

	public boolean haveInternet() {
		ConnectivityManager manager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when no network is active, which counts as offline.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return (info != null && info.isConnected());
	}

	public boolean isWifi() {
		ConnectivityManager manager = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		State state = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		// Only CONNECTED returns true; CONNECTING or any other state returns false.
		if (state == State.CONNECTED) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 根据手机的分辨率从 dip(像素) 的单位 转成为 px 根据手机的分辨率从 px(像素) 的单位 转成为 dip
	 */
	public int convertPxToDip(Context context, final int pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The cast truncates toward zero, so half is added with the value's sign to round away
		// from zero. At density 2, px 3 gives 1.5 + 0.5 = 2, and px -3 gives -1.5 - 0.5 = -2.
		return (int) (pxValue / scale + 0.5f * (pxValue >= 0 ? 1 : -1));
	}

	public static int convertDipToPx(Context context, final int dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Example: dip 10 at density 1.5 gives 15 + 0.5 = 15.5, truncated to 15.
		return (int) (dipValue * scale + 0.5f * (dipValue >= 0 ? 1 : -1));
	}

	@SuppressLint("Wakelock")
	private void acquireWakeLock() {
		// onCreate and then onResume both call this; the null check keeps the second call from
		// creating and acquiring another lock.
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			mWakeLock = pm.newWakeLock(
					PowerManager.PARTIAL_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, "service");
			if (mWakeLock != null) {
				mWakeLock.acquire();
			}
		}
	}

	@SuppressLint("Wakelock")
	private void releaseWakeLock() {
		if (mWakeLock != null) {
			mWakeLock.release();
			// Nulled so a later acquire builds a fresh lock; onPause and then onDestroy both call
			// this, and the guard makes the second call do nothing.
			mWakeLock = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_right_iv:
			// Hides the new-item tip and clears its flag, so initView will not hide the icon on
			// later launches.
			ketangbangNewTipIv.setVisibility(View.INVISIBLE);
			PrefUtil.save_IS_SHOW_NEW_KETANGBANG(mContext, false);
			
			new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog dialog) {
					dialog.cancel();
				}
			}.showKetangBangDialog("关闭");
			break;
		case R.id.main_group_bottombar_layout01:
			// Each tab first clears the container so only one child window is embedded at a time,
			// then updates the title and bar before attaching the new content.
			container.removeAllViews();
			topBarTextView.setText("点读");
			changeBottomBc(0);
			addMain();
			break;
		case R.id.main_group_bottombar_layout02:
			container.removeAllViews();
			topBarTextView.setText("课程");
			changeBottomBc(1);
			add02();
			break;
		case R.id.main_group_bottombar_layout03:
			container.removeAllViews();
			topBarTextView.setText("小升初");
			changeBottomBc(2);
			add03();
			break;
		case R.id.main_group_bottombar_layout04:
			container.removeAllViews();
			topBarTextView.setText("我的");
			changeBottomBc(3);
			add04();
			break;
		default:
			break;
		}
	}

	public void addMain() {
		// LocalActivityManager keys the child by the id "main"; with FLAG_ACTIVITY_CLEAR_TOP, a
		// child already running under that id is finished and recreated, so re-selecting a tab
		// starts it fresh.
		container.addView(getLocalActivityManager()
				.startActivity(
						"main",
						new Intent(this, GroupMainActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
	}

	public void add02() {
		container.addView(getLocalActivityManager()
				.startActivity(
						"exam",
						new Intent(this, GroupVideoClassActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
	}

	public void add03() {
		container.addView(getLocalActivityManager()
				.startActivity(
						"happy",
						new Intent(this, GroupExamPracticeActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
	}

	public void add04() {
		container.addView(getLocalActivityManager()
				.startActivity(
						"more",
						new Intent(this, MoreInfoActivity.class)
								.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView());
	}

	public void changeNight() {
		// Shows the overlay image when the saved night flag is set and removes it from layout
		// otherwise; the "setnight" broadcast calls this again.
		if (PrefUtil.get_IS_NIGHT(mContext)) {
			nightIv.setVisibility(View.VISIBLE);
		} else {
			nightIv.setVisibility(View.GONE);
		}
	}

	public void showChangeVersionSuccessDialog() {
		// Shows no dialog: it only rebuilds tab 0's content, leaving the bar highlight and title
		// as they are.
		container.removeAllViews();
		addMain();
	}

	class ShowNightReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("setnight")) {
				changeNight();
			}
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key is consumed on ACTION_DOWN and opens an exit dialog whose confirm button
		// finishes the activity; other keys and actions go to default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			BuilderDialog builderDialog = new BuilderDialog(mContext) {
				@Override
				public void positiveDo(Dialog dialog) {
					HomeGroupActivity.this.finish();
				}
			};
			builderDialog.showExitDialog();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		acquireWakeLock();
	}

	@Override
	protected void onPause() {
		super.onPause();
		releaseWakeLock();
	}

	public void changeBottomBc(int newFocusIndex) {
		// The top bar is hidden only on tab 0; the other tabs show it.
		if(newFocusIndex == 0) {
			topbar_layout.setVisibility(View.GONE);
		} else {
			topbar_layout.setVisibility(View.VISIBLE);
		}
		
		// The previous tab is reset before the new one is highlighted. Example: moving from 2 to 0
		// gives tab 2 its normal icon and colour, tab 0 its selected look, and sets preFocusIndex
		// to 0.
		layoutList.get(preFocusIndex).setBackgroundColor(
				getResources().getColor(R.color.transparent));
		imageViewList.get(preFocusIndex).setImageResource(
				normalIds[preFocusIndex]);
		textViewList.get(preFocusIndex).setTextColor(
				getResources().getColor(R.color.bottom_bar_text_color_normal));

		imageViewList.get(newFocusIndex).setImageResource(
				CommonUtil.getPercentId(selectIds[newFocusIndex]));
		textViewList.get(newFocusIndex).setTextColor(
				getResources().getColor(R.color.bottom_bar_text_color_select));
		preFocusIndex = newFocusIndex;
		
		initTopData();
	}
	
	private void initTopData() {
		
	}
	
	public void changeTopBarText(int index) {
		
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing this flag makes initView always show the top-bar icon on later launches.
		PrefUtil.save_IS_FIRST_USE(this, false);
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		releaseWakeLock();
		// isAppStart goes back to false only after the receiver, wake lock and version manager are
		// released.
		CheckVersionManager.getManager().onDestroy();
		isAppStart = false;
	}

	/**
	 * Lists title strings with a check icon on the row at selectIndex; rows are not backed by item
	 * objects, so getItem returns null and getItemId 0.
	 */
	class ChooseListViewAdapter extends BaseAdapter {
		String[] titles;
		int selectIndex;

		public ChooseListViewAdapter(String[] items, int selectIndex) {
			titles = items;
			this.selectIndex = selectIndex;
		}

		@Override
		public int getCount() {
			// A null array yields zero rows instead of an exception.
			return titles == null ? 0 : titles.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_group_pop_choose_list, parent, false);
			}
			TextView tv = (TextView) convertView
					.findViewById(R.id.popup_night_item_tv);
			ImageView iv = (ImageView) convertView
					.findViewById(R.id.popup_night_select01);
			tv.setText(titles[position]);
			// Reset on every call because recycled rows may still show the icon from an earlier
			// position.
			iv.setVisibility(View.GONE);
			if (selectIndex == position) {
				iv.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}

	public void showKetangbangDialog() {};
}
