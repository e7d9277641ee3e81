/*
 * Runs the home screen: a grid of textbook terms for the chosen book version, a fixed four-item
 * menu grid, and a popup that switches the version. The version index read from PrefUtil in
 * initView drives most behaviour: refreshView picks the term titles, clickItem picks the bundle
 * builder, and deleteUnitFile picks the file prefixes and unit counts. Tapping a term builds a
 * Bundle (term index, name, server path, unit names, per-unit sizes) and opens UnitBookActivity.
 * Long-pressing a term asks for confirmation, then deletes that term's files on a worker thread,
 * which reports back through exportHandler. Picking a different version in the popup saves it,
 * updates the title bar and rebuilds the term grid.
 */
package com.privetia.englishprimary;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetia.englishprimary.book.UnitBookActivity;
import com.privetia.englishprimary.book.UnitVideoActivity;
import com.privetia.englishprimary.common.BuilderDialog;
import com.privetia.englishprimary.common.Constant;
import com.privetia.englishprimary.common.MyListView;
import com.privetia.englishprimary.common.PrefUtil;
import com.privetia.englishprimary.zong.YinbiaoUnitActivity;

import java.io.File;

/**
 * 首页，对应布局： activity_group_main_new.xml
 */
public class GroupMainActivity extends BaseActivity {

	/**
	 * mGridview shows the terms of the current version; mGridview_menu shows the four fixed menu
	 * entries from titles_menu.
	 */
	private GridView mGridview, mGridview_menu;
	private ImageView topbar_right_iv;
	private TextView middleCollectTopTv;
	/**
	 * A new popup is built on each showChangeBookVersionPop call, and its item listener dismisses
	 * whichever popup this field holds at that moment.
	 */
	private PopupWindow changeCollectPw;
	private RelativeLayout middleLayout;

	private ImageView ketangbangNewTipIv, versionNewTipIv;

	/**
	 * Index 0 to 7 into collectTopMiddle and collectTopMiddle_show, and the value tested by the
	 * branch chains in refreshView, clickItem and deleteUnitFile. It is set in initView from
	 * preferences and again when a different version is picked in the popup.
	 */
	private int currentBookVersion;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before initView, because initView looks up every view with
		// findViewById.
		setContentView(R.layout.activity_group_main_new);

		initView();

	}

	public void onResume() {
		super.onResume();
		showOrHidderNightIv();
	}

	/**
	 * 
	 * 类名：GridViewAdapter <br/>
	 * 描述：主页的adapter
	 */
	class GridViewAdapter extends BaseAdapter {

		/**
		 * Counts the titles array chosen by refreshView, so a version with titles02 shows 12 cells
		 * and one with titles01 shows 8; it gives 0 while titles is still unset.
		 */
		@Override
		public int getCount() {
			if (titles == null) {
				return 0;
			}
			return titles.length;
		}

		/**
		 * Items are not looked up through the adapter; click handling uses the position captured
		 * in getView instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A recycled cell carries its ViewHolder in its tag, so findViewById runs only when a
			// cell is first inflated.
			ViewHolder holder = null;
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(R.layout.item_group_main_new, parent, false);
				holder = new ViewHolder();
				holder.titleTv = (TextView) convertView.findViewById(R.id.item_group_main_tv);
				holder.imageIv = (ImageView) convertView.findViewById(R.id.item_group_main_iv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titleTv.setText(titles[position]);

			// 冀教版使用各册自己的封面图片
			if (currentBookVersion == 6) {
				// Relies on the cover drawables having consecutive resource ids in position order,
				// so position 3 loads the id three above ic_book_cover_jjb01; other versions keep
				// the image set in the item layout.
				holder.imageIv.setImageResource(R.drawable.ic_book_cover_jjb01 + position);
			}

			// Listeners are set again on every bind, so a recycled cell always reports its current
			// position; tapping the third cell calls clickItem(2).
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickItem(position);
				}
			});
			// 长按
			convertView.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so the click listener does not fire
					// as well after the delete prompt opens.
					deleteFile(position);
					return true;
				}
			});
			return convertView;
		}
	}

	/**
	 * 
	 * 类名：ViewHolder <br/>
	 * 描述：适配器中的viewHolder,优化listview的滑动
	 */
	static class ViewHolder {
		/**
		 * Filled once per inflated cell and shared by GridViewAdapter and GridViewAdapterMenu,
		 * since both item layouts use the same view ids.
		 */
		TextView titleTv;
		ImageView imageIv;
	}

	/**
	 * Set by refreshView and read both by GridViewAdapter and by the bundle builders, which pass
	 * titles[position] as EXTRA_TERM_NAME. titles01 lists 8 half-year terms from grade three to
	 * grade six; titles02 lists 12 from grade one to grade six.
	 */
	String[] titles;
	private String[] titles01 = { "三年级上", "三年级下", "四年级上", "四年级下", "五年级上", "五年级下", "六年级上", "六年级下" };
	private String[] titles02 = { "一年级上", "一年级下", "二年级上", "二年级下", "三年级上", "三年级下", "四年级上", "四年级下", "五年级上", "五年级下", "六年级上",
			"六年级下" };

	/**
	 * currentBookVersion must be read before the title text is set and before refreshView, since
	 * both index arrays with it.
	 */
	public void initView() {
		mGridview = (GridView) findViewById(R.id.main_grid_view);
		mGridview_menu = (GridView) findViewById(R.id.main_grid_view_menu);

		currentBookVersion = PrefUtil.get_BOOK_VERSION(this);
		middleLayout = (RelativeLayout) findViewById(R.id.topbar_middle_layout);
		middleCollectTopTv = (TextView) findViewById(R.id.topbar_collect_middle_tv);
		middleCollectTopTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChangeBookVersionPop();
			}
		});
		// A stored version outside 0 to 7 would throw ArrayIndexOutOfBoundsException here, because
		// collectTopMiddle_show has eight entries.
		middleCollectTopTv.setText(collectTopMiddle_show[currentBookVersion]);

		// The menu adapter never depends on the version, so it is set once here, while the term
		// grid gets a fresh adapter on every refreshView.
		mGridview_menu.setAdapter(new GridViewAdapterMenu());
		// The transparent selector removes the default highlight behind pressed cells.
		mGridview_menu.setSelector(new ColorDrawable(Color.TRANSPARENT));
		refreshView();

		ketangbangNewTipIv = (ImageView) findViewById(R.id.topbar_ketangbang_new_iv);
		versionNewTipIv = (ImageView) findViewById(R.id.topbar_version_new_iv);

		topbar_right_iv = (ImageView) findViewById(R.id.topbar_right_iv);
		// Clicking the right icon clears the new-feature dot and saves the flag as false, so the
		// dot stays hidden on later launches; the dialog's positive button only closes it.
		topbar_right_iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ketangbangNewTipIv.setVisibility(View.INVISIBLE);
				PrefUtil.save_IS_SHOW_NEW_KETANGBANG(mContext, false);

				new BuilderDialog(mContext) {
					@Override
					public void positiveDo(Dialog dialog) {
						dialog.cancel();
					}
				}.showKetangBangDialog("关闭");
			}
		});

		// On first use the right icon appears only when the new-feature flag is already false; on
		// later launches the icon is always visible and the dot next to it follows the flag.
		if (PrefUtil.get_IS_FIRST_USE(this)) { // 第一次使用
			if (!PrefUtil.get_IS_SHOW_NEW_KETANGBANG(this)) {
				topbar_right_iv.setVisibility(View.VISIBLE);
			} else {
				topbar_right_iv.setVisibility(View.INVISIBLE);
			}

		} else {
			topbar_right_iv.setVisibility(View.VISIBLE);
			if (PrefUtil.get_IS_SHOW_NEW_KETANGBANG(mContext)) {
				ketangbangNewTipIv.setVisibility(View.VISIBLE);
			} else {
				ketangbangNewTipIv.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Versions 3 and 4 map to the 12-term titles02 and versions 0, 1, 2, 5, 6 and 7 to the 8-term
	 * titles01, matching the row counts of the sizeArray tables in the bundle builders. A new
	 * adapter is set each time so the grid redraws with the new count.
	 */
	private void refreshView() {

		if (currentBookVersion < 3) {
			titles = titles01;
		} else if (currentBookVersion == 3) {
			titles = titles02;
		} else if (currentBookVersion == 4) {
			titles = titles02;
		} else if (currentBookVersion == 5) {
			titles = titles01;
		} else if (currentBookVersion == 6) {
			titles = titles01;
		} else if (currentBookVersion == 7) {
			titles = titles01;
		}

		mGridview.setAdapter(new GridViewAdapter());
		mGridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Reveals the version bar when it is hidden and one of three checks passes: a stored username,
	 * a combined download count of at least 4, or HomeGroupActivity.countFromFile above 4. Any
	 * exception is caught and ignored, which leaves the views as they were.
	 */
	private void checkIsShowChangeVersion() {

		try {
			if (null == middleLayout) {
				return;
			}
			// If the bar is already visible, the method returns without touching the version tip
			// icon again.
			if (middleLayout.getVisibility() == View.VISIBLE) {
				return;
			} else {
				// The exam count is added only when the first count is below 2; for example 1 plus
				// 3 gives 4 and shows the bar, while 3 alone stays at 3 and fails the download
				// check.
				int down01 = PrefUtil.get_DOWNLOAD_COUNT_BOOK_RJB(mContext);
				if (down01 < 2) {
					down01 = down01 + PrefUtil.get_DOWNLOAD_COUNT_BOOK_EXAM(mContext);
				}
				if (null != PrefUtil.getUsername(mContext)) {
					middleLayout.setVisibility(View.VISIBLE);
					if (PrefUtil.get_IS_SHOW_NEW_VERSION_TIP_IV(mContext)) {
						versionNewTipIv.setVisibility(View.VISIBLE);
					} else {
						versionNewTipIv.setVisibility(View.INVISIBLE);
					}
				} else if (down01 >= 4) {

					middleLayout.setVisibility(View.VISIBLE);
					if (PrefUtil.get_IS_SHOW_NEW_VERSION_TIP_IV(mContext)) {
						versionNewTipIv.setVisibility(View.VISIBLE);
					} else {
						versionNewTipIv.setVisibility(View.INVISIBLE);
					}
				} else if (HomeGroupActivity.countFromFile > 4) {
					middleLayout.setVisibility(View.VISIBLE);
					if (PrefUtil.get_IS_SHOW_NEW_VERSION_TIP_IV(mContext)) {
						versionNewTipIv.setVisibility(View.VISIBLE);
					} else {
						versionNewTipIv.setVisibility(View.INVISIBLE);
					}
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Every version opens UnitBookActivity and differs only in the bundle it sends; a version
	 * outside 0 to 7 matches no branch and nothing opens.
	 */
	public void clickItem(int position) {
		if (currentBookVersion == 0) {
			gotoActivityFromMain(getBundle_rjb(position), UnitBookActivity.class);
		} else if (currentBookVersion == 1) {
			gotoActivityFromMain(getBundle_wys(position), UnitBookActivity.class);
		} else if (currentBookVersion == 2) {
			gotoActivityFromMain(getBundle_njb(position), UnitBookActivity.class);
		} else if (currentBookVersion == 3) {
			gotoActivityFromMain(getBundle_yiqi_rjb(position), UnitBookActivity.class);
		} else if (currentBookVersion == 4) {
			gotoActivityFromMain(getBundle_yiqi_wys(position), UnitBookActivity.class);
		} else if (currentBookVersion == 5) {
			gotoActivityFromMain(getBundle_jtb(position), UnitBookActivity.class);
		} else if (currentBookVersion == 6) {
			gotoActivityFromMain(getBundle_jjb(position), UnitBookActivity.class);
		} else if (currentBookVersion == 7) {

			gotoActivityFromMain(getBundle_hjb(position), UnitBookActivity.class);
		}
	}

	/**
	 * The order must match both the branches in clickItemMenu and the icon offsets from
	 * ic_oral_icon in GridViewAdapterMenu.
	 */
	private String[] titles_menu = { "口语", "音标", "语法", "句子" };

	/**
	 * Entry 0 passes a null bundle and entry 1 an empty one. Entry 2 sends the grammar-video
	 * bundle for index 0, titled with a string resource. Entry 3 sends termAddValue 1200 with the
	 * unit name 句子.
	 */
	public void clickItemMenu(int position) {
		if (position == 0) {
			gotoActivityFromMain(null, MainSpeakActivity.class);
		} else if (position == 1) {
			gotoActivityFromMain(new Bundle(), YinbiaoUnitActivity.class);
		} else if (position == 2) {
			gotoActivityFromMain(getBundle_video_grammer(0, getResources().getString(R.string.esther_introduce)),
					UnitVideoActivity.class);
		} else if (position == 3) {
			Bundle bundle = new Bundle();
			bundle.putInt("termAddValue", 1200);
			bundle.putString(Constant.EXTRA_UNIT_NAME, titles_menu[position]);
			gotoActivityFromMain(bundle, MainGrammerActivity.class);
		}
	}

	@SuppressLint("HandlerLeak")
	Handler exportHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				stopProgressDialog();
				showToast("删除成功");
			}
		}
	};

	/**
	 * 删除用户下载的文件
	 */
	public void deleteFile(final int term) {
		new BuilderDialog(mContext) {
			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
				// The progress dialog opens before the worker thread starts and is closed only
				// when exportHandler receives message 2.
				showProgressDialog("文件删除中，请稍候...");
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The message is sent after deleteUnitFile returns, so the success toast
						// appears only after every candidate path has been checked.
						deleteUnitFile(term);
						exportHandler.sendEmptyMessage(2);
					}
				}).start();
			}
		}.show("警告！！！",
				"确定要删除该册教材的所有课件吗？ " + "【注】删除后，以后再次使用该课本时，需要重新下载。", "确定删除", "取消",
				false);
	}

	/**
	 * Units per term for version 0, one entry per titles01 term; the last term has 4 units and the
	 * others 6, matching the row lengths in getBundle_rjb.
	 */
	int[] termSizeCount_rjb = { 6, 6, 6, 6, 6, 6, 6, 4 };

	/**
	 * Builds each candidate path as version root + prefix + term + "_" + unit +
	 * Constant.FILE_HOUZUI and deletes only the files that exist, so missing files are skipped.
	 * The result of File.delete is not checked, and the method returns 0 on every path. For
	 * version 1, term 2, unit 0 and prefix "b", the name part is "b2_0".
	 */
	private long deleteUnitFile(int term) {

		if (currentBookVersion == 0) {
			// Version 0 uses four-character prefixes where the other versions use single letters;
			// for term 7 the loops visit 4 units times 4 prefixes, 16 paths.
			String[] prefixArray = { "2014a", "2014b", "2014c", "2014d" };
			for (int k = 0; k < termSizeCount_rjb[term]; k++) {
				for (int i = 0; i < prefixArray.length; i++) {
					String filePath = Constant.STORAGE_PATH_ROOT_PREFIX_X_RJB + prefixArray[i] + term + "_" + k
							+ Constant.FILE_HOUZUI;
					File file = new File(filePath);

					if (file.exists()) {
						file.delete();
					}
				}
			}
		} else if (currentBookVersion == 1) {
			// Three prefixes times 10 units gives 30 candidate paths per term for this version.
			String[] prefixArray = { "a", "b", "c" };
			for (int k = 0; k < termSizeCount_wys[term]; k++) {
				for (int i = 0; i < prefixArray.length; i++) {
					String filePath = Constant.STORAGE_PATH_ROOT_PREFIX_X_WYS + prefixArray[i] + term + "_" + k
							+ Constant.FILE_HOUZUI;
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		} else if (currentBookVersion == 2) {

			// Four prefixes times 8 units gives 32 candidate paths per term.
			String[] prefixArray = { "a", "b", "c", "d" };
			for (int k = 0; k < termSizeCount_njb[term]; k++) {
				for (int i = 0; i < prefixArray.length; i++) {
					String filePath = Constant.STORAGE_PATH_ROOT_PREFIX_X_NJB + prefixArray[i] + term + "_" + k
							+ Constant.FILE_HOUZUI;
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		} else if (currentBookVersion == 3) {
			// The only branch with five prefixes, and its count array has 12 entries, matching the
			// 12 terms in titles02.
			String[] prefixArray = { "a", "b", "c", "d", "e" };
			for (int k = 0; k < termSizeCount_rjb_yiqi[term]; k++) {
				for (int i = 0; i < prefixArray.length; i++) {
					String filePath = Constant.STORAGE_PATH_ROOT_PREFIX_X_YIQI_RJB + prefixArray[i] + term + "_" + k
							+ Constant.FILE_HOUZUI;
					File file = new File(filePath);

					if (file.exists()) {
						file.delete();
					}
				}
			}
		} else if (currentBookVersion == 4) {
			// Three prefixes over 10 units for each of the 12 terms this version shows.
			String[] prefixArray = { "a", "b", "c" };
			for (int k = 0; k < termSizeCount_wys_yiqi[term]; k++) {
				for (int i = 0; i < prefixArray.length; i++) {
					String filePath = Constant.STORAGE_PATH_ROOT_PREFIX_X_YIQI_WYS + prefixArray[i] + term + "_" + k
							+ Constant.FILE_HOUZUI;
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		} else if (currentBookVersion == 5) {
			// Four prefixes over 6 units per term.
			String[] prefixArray = { "a", "b", "c", "d" };
			for (int k = 0; k < termSizeCount_rjb_jtb[term]; k++) {
				for (int i = 0; i < prefixArray.length; i++) {
					String filePath = Constant.STORAGE_PATH_ROOT_PREFIX_X_JTB + prefixArray[i] + term + "_" + k
							+ Constant.FILE_HOUZUI;
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		} else if (currentBookVersion == 6) {
			// Four prefixes over 8 units per term.
			String[] prefixArray = { "a", "b", "c", "d" };
			for (int k = 0; k < termSizeCount_jjb[term]; k++) {
				for (int i = 0; i < prefixArray.length; i++) {
					String filePath = Constant.STORAGE_PATH_ROOT_PREFIX_X_JJB + prefixArray[i] + term + "_" + k
							+ Constant.FILE_HOUZUI;
					File file = new File(filePath);
					if (file.exists()) {
						file.delete();
					}
				}
			}
		} else if (currentBookVersion == 7) {
			// Four prefixes over 12 units gives 48 candidate paths per term, the most of any
			// version.
			String[] prefixArray = { "a", "b", "c", "d" };
			for (int k = 0; k < termSizeCount_hjb[term]; k++) {
				for (int i = 0; i < prefixArray.length; i++) {
					String filePath = Constant.STORAGE_PATH_ROOT_PREFIX_X_HJB + prefixArray[i] + term + "_" + k
							+ Constant.FILE_HOUZUI;
					File file = new File(filePath);

					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
		return 0;
	}

	/**
	 * Each array has one entry per term (8, or 12 for the two 3/4 versions), and each value equals
	 * the row length of the matching sizeArray in the bundle builders.
	 */
	int[] termSizeCount_wys = { 10, 10, 10, 10, 10, 10, 10, 10 };
	int[] termSizeCount_njb = { 8, 8, 8, 8, 8, 8, 8, 8 };
	int[] termSizeCount_rjb_yiqi = { 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6, 6 };
	int[] termSizeCount_wys_yiqi = { 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10 };
	int[] termSizeCount_rjb_jtb = { 6, 6, 6, 6, 6, 6, 6, 6 };
	int[] termSizeCount_jjb = { 8, 8, 8, 8, 8, 8, 8, 8 };
	int[] termSizeCount_hjb = { 12, 12, 12, 12, 12, 12, 12, 12 };

	/**
	 * Returns the launch bundle for version 0; position must be 0 to 7, otherwise
	 * sizeArray[position] throws.
	 */
	private Bundle getBundle_rjb(int position) {
		// One row per term and one value per unit, sent under EXTRA_FILE_SIZE_ARRAY; the row
		// lengths 6 and 4 match termSizeCount_rjb.
		int[][] sizeArray = { { 2519761, 3330184, 3955869, 3937896, 4010621, 4318657 },
				{ 6264916, 6357703, 10045358, 5998048, 6522170, 7294768 },
				{ 12361655, 14888010, 16007666, 14460486, 11978958, 12271321 },
				{ 6073920, 6467428, 6280809, 5711340, 5018781, 5096104 },
				{ 5832829, 5801482, 4996284, 5774733, 5262941, 4931082 },
				{ 17449922, 16229063, 19530941, 17750435, 18351043, 17512616 },
				{ 5548408, 6772820, 6674390, 6216934, 6084650, 6961528 },
				{ 18144571, 16644932, 19071604, 16715567 } };

		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, position);
		// Each version sends its own termAddValue: 0 here, then 300, 400, 500, 600, 700, 800 and
		// 900 for versions 1 to 7.
		bundle.putInt("termAddValue", 0);
		bundle.putInt("spendSingle", Constant.SPEND_SINGLE_POINTS_BOOK);
		bundle.putString(Constant.EXTRA_TERM_NAME, titles[position]);
		bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/rjb/rjb_term");
		bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY, getResources().getIntArray(R.array.termCountArray_rjb));
		// Relies on the per-term unit name arrays having consecutive resource ids after
		// unitNameArray_2014_b3s0, so position selects that term's list.
		bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, getResources()
				.getStringArray(R.array.unitNameArray_2014_b3s0 + position));
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, sizeArray[position]);
		return bundle;
	}

	/**
	 * Builds the same bundle layout as getBundle_rjb for version 1, with 10 values per term and
	 * the /wys/term path.
	 */
	private Bundle getBundle_wys(int position) {

		int[][] sizeArray = {
				{ 2291506, 2114681, 2280759, 2057796, 2281581, 2020099, 2081660, 2456316, 2098024, 1821398 },
				{ 8809326, 8600347, 8291891, 9714626, 9500212, 10671752, 10006361, 11099742, 11305796, 11037885 },
				{ 10060245, 9134922, 10187430, 9233751, 9603213, 10393845, 11320836, 8979798, 9598626, 8609502 },
				{ 2250917, 2407861, 2586539, 2498350, 2375887, 2246738, 2837732, 3196133, 2949746, 2858631 },
				{ 6983201, 6113243, 6129319, 5754764, 6753313, 5479719, 6533623, 7113845, 6248759, 6186611 },
				{ 7789888, 4990175, 6249905, 7323641, 6205183, 6858452, 6950404, 6236112, 7155624, 6897742 },
				{ 5393759, 6190808, 7084822, 6917638, 6755053, 5172660, 5188544, 5918716, 5773265, 4800675 },
				{ 5451602, 4503639, 5073636, 4399017, 5134208, 5660837, 6100528, 5792911, 6104292, 5668360 } };

		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, position);
		bundle.putInt("termAddValue", 300);
		bundle.putInt("spendSingle", Constant.SPEND_SINGLE_POINTS_BOOK);
		bundle.putString(Constant.EXTRA_TERM_NAME, titles[position]);
		bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/wys/term");
		bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY, getResources().getIntArray(R.array.termCountArray_wys));
		bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, getResources()
				.getStringArray(R.array.unitNameArray_2014_b3s1 + position));
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, sizeArray[position]);

		return bundle;
	}

	/**
	 * Builds the version 2 bundle with 8 values per term and the /njb/term path.
	 */
	private Bundle getBundle_njb(int position) {
		int[][] sizeArray = { { 3208398, 2381904, 2676306, 3581196, 2875632, 3290547, 3066618, 4001532 },
				{ 4522365, 4627032, 3582447, 5104080, 4351812, 4464402, 5719989, 3820554 },
				{ 2986734, 4425326, 3413919, 5060682, 5147532, 4240724, 4618922, 3308759 },
				{ 4320810, 5070253, 4813437, 3858846, 4846446, 4107453, 3439734, 4146796 },
				{ 3941228, 4883212, 4023146, 5898688, 3722146, 5176513, 4708804, 5443864 },
				{ 3958125, 4296030, 4454108, 4867935, 5261592, 4265027, 4923806, 4523532 },
				{ 4404118, 5920790, 4406953, 5135444, 5349356, 5275686, 4496668, 4572518 },
				{ 4265364, 6082248, 4054160, 3960157, 4449692, 4113840, 4074070, 5250546 } };
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, position);
		bundle.putInt("termAddValue", 400);
		bundle.putInt("spendSingle", Constant.SPEND_SINGLE_POINTS_BOOK);
		bundle.putString(Constant.EXTRA_TERM_NAME, titles[position]);
		bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/njb/term");
		bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY, getResources().getIntArray(R.array.termCountArray_njb));
		bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, getResources()
				.getStringArray(R.array.unitNameArray_njb0 + position));
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, sizeArray[position]);
		return bundle;
	}

	/**
	 * Clears the version tip flag as soon as the popup opens, so the dot does not return on later
	 * launches.
	 */
	public void showChangeBookVersionPop() {

		PrefUtil.save_IS_SHOW_NEW_VERSION_TIP_IV(mContext, false);
		versionNewTipIv.setVisibility(View.INVISIBLE);

		changeCollectPw = null;

		View view = getLayoutInflater().inflate(R.layout.popup_version_view, null);
		changeCollectPw = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		// The background drawable, together with focusable and outside-touchable, lets a touch
		// outside the popup or the back key dismiss it.
		changeCollectPw.setBackgroundDrawable(new BitmapDrawable());
		changeCollectPw.setFocusable(true);
		changeCollectPw.setOutsideTouchable(true);
		// The popup opens below the title text, shifted 25 pixels to the right.
		changeCollectPw.showAsDropDown(middleCollectTopTv, 25, 0);

		MyListView mListView = (MyListView) view.findViewById(R.id.popup_night_choose_lv);
		// The highlighted row comes from the saved preference rather than currentBookVersion,
		// though both hold the same value after any switch made here.
		ChooseListViewAdapter mAdapter = new ChooseListViewAdapter(collectTopMiddle, PrefUtil.get_BOOK_VERSION(mContext));

		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Picking the version already in use only closes the popup, so the grid is not
				// rebuilt.
				if (PrefUtil.get_BOOK_VERSION(mContext) == position) {
					changeCollectPw.dismiss();
					return;
				}
				PrefUtil.save_BOOK_VERSION(mContext, position);

				// The field must change before showChangeVersionSuccessDialog, because refreshView
				// reads it to choose the new titles.
				currentBookVersion = position;
				middleCollectTopTv.setText(collectTopMiddle_show[position]);
				changeCollectPw.dismiss();
				showChangeVersionSuccessDialog();

			}
		});
	}

	/**
	 * Full names listed in the popup, and below them the short forms shown in the title bar; both
	 * follow the same version index order.
	 */
	private String[] collectTopMiddle = { "人教版", "外研社版", "牛津译林版", "人教版（一年级起点）", "外研社版（一年级起点）", "人教版（精通版）", "冀教版", "沪教牛津版" };

	private String[] collectTopMiddle_show = { "人教版", "外研社版", "牛津译林版", "人教版(一)", "外研社版(一)", "人教精通版", "冀教版", "沪教版" };

	/**
	 * Only position 0 is valid: sizeArray has one row of 25 values and rawIdArray has one entry.
	 * Unlike the book bundles, it also sets a storage directory, book page array, top image and
	 * first subtitle raw resource.
	 */
	private Bundle getBundle_video_grammer(int position, String title) {

		int[][] sizeArray = {
				{ 45396474, 63900922, 70049236, 102456962, 78377043, 81694480, 57079922, 106250552, 50733569,
						74619140, 59536398, 69444755, 69273829, 57572349, 95461444, 72552994, 103280057, 94306661,
						69516079, 63355243, 103057355, 68875702, 73198312, 67422614, 77519308 },

		};
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, position);
		bundle.putInt("termAddValue", 6500);
		bundle.putString(Constant.EXTRA_TERM_NAME, title);
		bundle.putString(Constant.EXTRA_STORE_PATH_DIR, Constant.STORAGE_PATH_ROOT_PREFIX_GRAMMER_VIDEO);
		bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/a_video_grammer/term");
		bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY,
				getResources().getIntArray(R.array.termCountArray_video_grammer));
		bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, getResources()
				.getStringArray(R.array.unitNameArray_video_2015_grammer + position));
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, sizeArray[position]);
		bundle.putStringArray(Constant.EXTRA_BOOK_PAGE_ARRAY,
				getResources().getStringArray(R.array.bookPageArray_video_grammer + position));
		bundle.putString(Constant.EXTRA_TONGJI_STR, "enprvideo03");

		bundle.putInt("spendSingle", Constant.SPEND_SINGLE_POINTS_VIDEO_GRAMMER);

		bundle.putInt(Constant.EXTRA_WORD_VIDEO_TOP_IMG_RESID, R.drawable.ic_video_grammer_demo_full);

		int rawIdArray[] = { R.raw.unit_video_grammer_srt00_00 };

		bundle.putInt(Constant.EXTRA_WORD_TXT_FIRST_RAW_ID, rawIdArray[position]);

		return bundle;
	}

	/**
	 * Despite the name, this method only rebuilds the term grid for the new version.
	 */
	public void showChangeVersionSuccessDialog() {
		refreshView();
	}

	/**
	 * 
	 * 类名：ChooseListViewAdapter <br/>
	 * 描述：选择教材版本的adapter
	 */
	class ChooseListViewAdapter extends BaseAdapter {
		String[] titles;
		int selectIndex;

		public ChooseListViewAdapter(String[] titles, int selectIndex) {
			this.titles = titles;
			this.selectIndex = selectIndex;
		}

		@Override
		public int getCount() {
			if (titles == null)
				return 0;
			return titles.length;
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
		 * Every row is first reset to the plain style, because a recycled view may have been the
		 * highlighted row; only the row at selectIndex then gets the check mark, bold text and
		 * 15sp size.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(R.layout.item_group_pop_choose_list, parent, false);
			}
			TextView titleTv = (TextView) convertView.findViewById(R.id.popup_night_item_tv);
			ImageView selectIv = (ImageView) convertView.findViewById(R.id.popup_night_select01);
			titleTv.setText(titles[position]);
			selectIv.setVisibility(View.GONE);
			titleTv.setTextColor(getResources().getColor(R.color.common_txt_color));
			titleTv.getPaint().setFakeBoldText(false);
			titleTv.setTextSize(14);

			if (selectIndex == position) {
				selectIv.setVisibility(View.VISIBLE);
				titleTv.setTextColor(getResources().getColor(R.color.black_text_color));
				titleTv.getPaint().setFakeBoldText(true);
				titleTv.setTextSize(15);
			}

			return convertView;
		}

	}

	/**
	 * Shows the four entries of titles_menu with the same ViewHolder pattern as the term grid; the
	 * click listener is set on each bind.
	 */
	class GridViewAdapterMenu extends BaseAdapter {

		@Override
		public int getCount() {
			if (titles_menu == null) {
				return 0;
			}
			return titles_menu.length;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(R.layout.item_group_main_menu, parent, false);
				holder = new ViewHolder();
				holder.titleTv = (TextView) convertView.findViewById(R.id.item_group_main_tv);
				holder.imageIv = (ImageView) convertView.findViewById(R.id.item_group_main_iv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.titleTv.setText(titles_menu[position]);

			// Relies on the four menu icons having consecutive resource ids after ic_oral_icon, in
			// titles_menu order.
			holder.imageIv.setImageResource(R.drawable.ic_oral_icon + position);
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					clickItemMenu(position);
				}
			});

			return convertView;
		}
	}

	/**
	 * Version 3 bundle with 12 rows, one per titles02 term, and 6 values per term, matching
	 * termSizeCount_rjb_yiqi.
	 */
	private Bundle getBundle_yiqi_rjb(int position) {
		int[][] sizeArray = { { 10917792, 8015172, 11429973, 10497359, 9804532, 9696992 },
				{ 8224044, 5509913, 5165692, 9100167, 5075383, 4812857 },
				{ 1700556, 1913340, 1994226, 1788930, 2331463, 3367329 },
				{ 2052102, 3864094, 2088840, 2170428, 2043522, 2056782 },
				{ 1959048, 3621023, 2318550, 2872272, 2725442, 2403960 },
				{ 1815778, 1909362, 1872780, 3951361, 2151474, 2017938 },
				{ 2403024, 3013842, 2973048, 2366598, 2598492, 3004560 },
				{ 2456532, 2191098, 1972619, 1789335, 1765608, 2030574 },
				{ 8961165, 2723916, 2563158, 2560428, 2168244, 3279848 },
				{ 2583714, 2513628, 2598056, 2404201, 2309955, 2280835 },
				{ 9890907, 3113760, 2744430, 2975466, 3327168, 3519672 },
				{ 2511496, 1922027, 1910504, 2254712, 2446612, 2210365 } };
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, position);
		bundle.putInt("termAddValue", 500);
		bundle.putInt("spendSingle", Constant.SPEND_SINGLE_POINTS_BOOK);
		bundle.putString(Constant.EXTRA_TERM_NAME, titles[position]);
		bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/yiqi_rjb/term");
		bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY, getResources().getIntArray(R.array.termCountArray_yiqi_rjb));
		bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, getResources()
				.getStringArray(R.array.unitNameArray_yiqi_rjb + position));
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, sizeArray[position]);
		return bundle;
	}

	/**
	 * Version 4 bundle with 12 rows and 10 values per term, matching termSizeCount_wys_yiqi.
	 */
	private Bundle getBundle_yiqi_wys(int position) {
		int[][] sizeArray = {
				{ 1804602, 1862784, 1906476, 1933464, 1773318, 1815996, 1853748, 3622320, 1262820, 1785888 },
				{ 1907412, 2603412, 2103348, 1822002, 2327442, 2901033, 2052102, 2450370, 1989546, 1625442 },
				{ 6358002, 10213333, 10237134, 8377731, 9263837, 8114575, 9058401, 8712368, 9839147, 9269006 },
				{ 1737840, 1701336, 1794234, 1941420, 1845168, 1659528, 1866306, 2986094, 1935648, 2043210 },
				{ 1913562, 1724946, 1765842, 2051244, 1684332, 1384206, 1765296, 1915524, 1624272, 2243595 },
				{ 623072, 805774, 631954, 837225, 745743, 915644, 703217, 696947, 646060, 728451 },
				{ 2341482, 3655670, 1589328, 2608179, 2473302, 2360372, 1909284, 2663238, 1897350, 1991886 },
				{ 642508, 784979, 816013, 683938, 656300, 704941, 641202, 665599, 857704, 762566 },
				{ 2855748, 521656, 1492055, 692289, 1327067, 798032, 698871, 653836, 598247, 624109 },
				{ 3815429, 4712791, 4332224, 4731674, 5000082, 4775364, 5529296, 4120722, 4694517, 4566880 },
				{ 762140, 702371, 611779, 1095407, 712036, 601329, 652583, 618361, 770029, 581790 },
				{ 853002, 720980, 708336, 901381, 694335, 956081, 835292, 796944, 1001674, 788741 } };
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, position);
		bundle.putInt("termAddValue", 600);
		bundle.putInt("spendSingle", Constant.SPEND_SINGLE_POINTS_BOOK);
		bundle.putString(Constant.EXTRA_TERM_NAME, titles[position]);
		bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/yiqi_wys/term");
		bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY, getResources().getIntArray(R.array.termCountArray_yiqi_wys));
		bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, getResources()
				.getStringArray(R.array.unitNameArray_yiqi_wys + position));
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, sizeArray[position]);
		return bundle;
	}

	/**
	 * Version 5 bundle with 8 rows and 6 values per term, matching termSizeCount_rjb_jtb.
	 */
	private Bundle getBundle_jtb(int position) {
		int[][] sizeArray = { { 1376593, 1206551, 1449630, 1209708, 1607424, 1238091 },
				{ 6486018, 5632419, 5579460, 6837549, 7231197, 6044832 },
				{ 1311423, 1369323, 1219821, 1421482, 1316190, 1590113 },
				{ 1928538, 1849068, 1702038, 1880947, 2053318, 2301390 },
				{ 3273909, 1758198, 1764204, 1990872, 1725672, 1782690 },
				{ 2007720, 2113566, 2172456, 2234232, 2033694, 7616088 },
				{ 2385552, 1927770, 2400684, 2160054, 2883686, 2443740 },
				{ 3339570, 3313362, 3249558, 1714830, 2617758, 1291134 } };
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, position);
		bundle.putInt("termAddValue", 700);
		bundle.putInt("spendSingle", Constant.SPEND_SINGLE_POINTS_BOOK);
		bundle.putString(Constant.EXTRA_TERM_NAME, titles[position]);
		bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/jtb/term");
		bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY, getResources().getIntArray(R.array.termCountArray_jtb));
		bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, getResources()
				.getStringArray(R.array.unitNameArray_jtb + position));
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, sizeArray[position]);
		return bundle;
	}

	/**
	 * Version 6 bundle with 8 rows and 8 values per term, matching termSizeCount_jjb; this is also
	 * the version whose grid cells load their own cover images.
	 */
	private Bundle getBundle_jjb(int position) {
		int[][] sizeArray = {
				{ 2681025, 4674522, 2888324, 3557909, 4173119, 2678491, 4161527, 2948225 },
				{ 4184379, 3751137, 3941038, 3455232, 3441486, 3902328, 3846565, 3771236 },
				{ 4238740, 5144583, 3326151, 3854720, 2924530, 5356493, 2978590, 4123415 },
				{ 3510476, 5081530, 3832162, 4802823, 2198510, 4299144, 2623229, 4187255 },
				{ 3801794, 3352584, 2112810, 3656161, 3085276, 4816253, 3296061, 3961871 },
				{ 4976911, 3584709, 3966982, 4245841, 3389873, 4906542, 3643275, 4186802 },
				{ 3583293, 4032527, 3288884, 3905109, 3838326, 4169470, 2933091, 4708584 },
				{ 3379714, 3329943, 2995296, 3829340, 2982681, 3584911, 3586986, 4778426 } };
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, position);
		bundle.putInt("termAddValue", 800);
		bundle.putInt("spendSingle", Constant.SPEND_SINGLE_POINTS_BOOK);
		bundle.putString(Constant.EXTRA_TERM_NAME, titles[position]);
		bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/jjb/term");
		bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY, getResources().getIntArray(R.array.termCountArray_jjb));
		bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, getResources()
				.getStringArray(R.array.unitNameArray_jjb + position));
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, sizeArray[position]);
		return bundle;
	}

	/**
	 * Version 7 bundle with 8 rows and 12 values per term, matching termSizeCount_hjb and the
	 * 12-unit loop in deleteUnitFile.
	 */
	private Bundle getBundle_hjb(int position) {
		int[][] sizeArray = { { 4551620, 4659915, 2855786, 4439551, 2694904, 4477126, 4372584, 4879018, 3051098, 4231108, 3174420, 2716188 },
				{ 5680298, 4586038, 5011730, 4085876, 4990446, 3223248, 3683358, 3638912, 6729471, 3960050, 3171290, 3437954 },
				{ 4630496, 4586676, 4237994, 4924716, 3950660, 4738794, 4038300, 4135956, 4061462, 3606360, 2698034, 5652128 },
				{ 4061497, 5255444, 6504940, 4651354, 4623184, 7649894, 5441366, 6543752, 6088021, 2928602, 2658796, 4318948 },
				{ 4941192, 5228526, 6760348, 5356856, 6714024, 6094910, 5875184, 6558150, 5334320, 5231030, 4891738, 5667978 },
				{ 8883740, 7723136, 7716250, 6463612, 6970672, 7085868, 5997254, 7057072, 9431490, 4866698, 5191592, 4079190 },
				{ 6438584, 7314358, 6833590, 6216980, 9294396, 5631670, 6898068, 8287162, 6752836, 6257670, 5836369, 7910298 },
				{ 8810486, 9288762, 6891808, 7600440, 9092198, 7233604, 7585416, 7294323, 7363186, 6529354, 8543822, 4474819 }
		};
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, position);
		bundle.putInt("termAddValue", 900);
		bundle.putInt("spendSingle", Constant.SPEND_SINGLE_POINTS_BOOK);
		bundle.putString(Constant.EXTRA_TERM_NAME, titles[position]);
		bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/hjb/term");
		bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY, getResources().getIntArray(R.array.termCountArray_hjb));
		bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, getResources()
				.getStringArray(R.array.unitNameArray_hjb + position));
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, sizeArray[position]);
		return bundle;
	}
}
