/*
 * Shows a grid of eight term titles, opens a video-unit screen for the tapped term, and deletes
 * that term's downloaded video files on long press. GridViewAdapter binds each cell and routes
 * taps to clickItem and long presses to deleteFile. clickItem builds a Bundle in
 * getBundle_video_exam and hands it to UnitVideoActivity. Deletion confirms in a dialog, deletes
 * the files on a background thread, then posts message 2 to exportHandler, which closes the
 * progress dialog on the UI thread.
 */
package com.privetia.englishprimary;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetia.englishprimary.book.UnitVideoActivity;
import com.privetia.englishprimary.common.BuilderDialog;
import com.privetia.englishprimary.common.Constant;
import com.privetia.englishprimary.common.MyGridView;

import java.io.File;

public class GroupVideoClassActivity extends BaseActivity {
	private MyGridView mGridView01;
	/**
	 * The grid index is the term index used everywhere else, so the order here must match the rows
	 * of sizeArray, the counts in deleteUnitFile and the consecutive drawable and array resource
	 * IDs.
	 */
	String[] titles01 = { "三年级上册英语课堂", "三年级下册英语课堂", "四年级上册英语课堂", "四年级下册英语课堂",
			"五年级上册英语课堂", "五年级下册英语课堂", "六年级上册英语课堂", "六年级下册英语课堂" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_video_class);
		initView();
	}

	@Override
	public void onResume() {
		super.onResume();
		showOrHidderNightIv();
	}

	public void initView() {
		mGridView01 = (MyGridView) findViewById(R.id.main_grid_view);
		mGridView01.setAdapter(new GridViewAdapter());
		// A transparent selector removes the grid's default press highlight from the cells.
		mGridView01.setStretchMode(MyGridView.STRETCH_COLUMN_WIDTH);
		mGridView01.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	public void clickItem(int index, String titleName) {
		Bundle bd = getBundle_video_exam(index, titleName);
		gotoActivityFromMain(bd, UnitVideoActivity.class);
	}

	/**
	 * 对话朗读model
	 */
	private Bundle getBundle_speak(int index) {
		// Six rows, so index must be 0 to 5; each row is passed under EXTRA_FILE_SIZE_ARRAY for
		// that term.
		int[][] sizeArray = new int[][] {
				{ 2549955, 3082047, 2775969, 2728431, 3105399 },
				{ 3327660, 2972376, 3127917, 2991141, 3120828 },
				{ 3288462, 3722559, 2574141, 3002817, 3073290 },
				{ 3263442, 3462768, 2737188, 2949024, 2974878 },
				{ 3460683, 2841021, 2655873, 3349344, 2861871 },
				{ 3230082, 4016961, 4059912, 3619143, 4007370 } };
		// Adds index to a resource ID, so the per-term unit-name arrays must have consecutive IDs
		// starting at unitNameArray_speak.
		String[] unitArray_gradeName = getResources().getStringArray(
				R.array.unitNameArray_speak + index);
		int[] size_mp3 = sizeArray[index];
		Bundle bd = new Bundle();
		bd.putInt(Constant.EXTRA_TERM_INDEX, index);
		bd.putInt("termAddValue", 1300);
		// The name is taken one position ahead of index, so index 0 gets titles01[1]; with index
		// at most 5 this stays inside the eight titles.
		bd.putString(Constant.EXTRA_TERM_NAME, titles01[index + 1]);
		bd.putString(Constant.EXTRA_URL_PATH_TERM, "/speak/term");
		bd.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY,
				getResources().getIntArray(R.array.termCountArray_speak));
		bd.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, unitArray_gradeName);
		bd.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, size_mp3);

		return bd;
	}

	/**
	 * 课程视频学习model
	 */
	private Bundle getBundle_video_exam(int index, String termName) {
		// Eight rows, one per grid term, with 32, 32, 34, 34, 35, 35, 35, 35 entries; these
		// lengths equal the per-term counts in deleteUnitFile, and index is the grid position 0 to
		// 7.
		int[][] sizeArray = new int[][] {
				{ 6547970, 5331393, 10677367, 8090525, 6730736, 6662921,
						8397705, 3848512, 9867513, 13403354, 9516696, 13150382,
						8061679, 12662674, 7895082, 2509422, 7742710, 8507000,
						5475778, 7854127, 7687117, 11977299, 7505794, 4557024,
						12255119, 6482584, 6428040, 5162953, 9981538, 7745385,
						6579197, 3596999 },
				{ 13763932, 9052408, 9746231, 8934328, 10795953, 15563627,
						9174108, 7204640, 4357422, 9275437, 5249189, 3927800,
						6448978, 11636562, 11209204, 7523950, 7468631, 5883560,
						7078132, 11109893, 7332843, 12700345, 7676751, 5983456,
						5764603, 5862720, 4173168, 14659928, 8363935, 8720633,
						7503736, 5580054 },
				{ 6648444, 6702117, 7247624, 6625285, 10055915, 10376405,
						4980630, 9757115, 8385470, 1515459, 5296794, 2365787,
						6095048, 11705349, 6075874, 8991061, 4651681, 7690474,
						5044157, 5419889, 7997558, 11980914, 6179192, 9274408,
						9097946, 6559620, 10708471, 5912854, 8489528, 9139288,
						6258336, 6425639, 7578681, 8521832 },
				{ 10776725, 8281778, 5325812, 12785593, 8192827, 12831837,
						9136346, 11787677, 8326756, 6101719, 5316280, 7717622,
						11438219, 14441737, 8074480, 9375913, 7294525, 10161546,
						6516688, 8468127, 7772575, 15539737, 12098141, 3414304,
						8657113, 6744427, 4873093, 5567964, 5977283, 12456662,
						6725724, 6588364, 14208715, 25337848 },
				{ 6802898, 6795114, 3634675, 2670843, 3957372, 11607946,
						3209874, 14021331, 6671458, 5188650, 6018521, 6428812,
						12347305, 15064503, 4414044, 5705590, 4669345, 6283915,
						10839690, 8478196, 3289564, 14090060, 4539021, 11036047,
						3334715, 3805350, 6910829, 6964630, 7530771, 16897094,
						2665821, 9807567, 14068311, 6147189, 6750688 },
				{ 8171845, 5662170, 8046948, 8352294, 3245897, 14615562,
						3489227, 16962885, 6336261, 4864423, 12901721, 6084310,
						8854203, 9840174, 6128639, 9904678, 6430590, 5647560,
						7648700, 8322525, 6602859, 15320786, 6127226, 9052344,
						6547326, 5288892, 3893726, 6484995, 8294159, 18015858,
						5544243, 7855947, 20449623, 12472857, 15120691 },
				{ 8186986, 4747344, 5782206, 3475259, 4062965, 18546063,
						2520700, 10266803, 10057988, 7617855, 8570628, 7219579,
						7450750, 11733194, 9816166, 6665741, 5082127, 37373080,
						9711970, 4829443, 8706441, 19472742, 2678263, 8915378,
						4611961, 6908134, 9717572, 11284101, 14759870, 23754205,
						2216829, 5803340, 9754810, 12988165, 8860367 },
				{ 7156664, 6106524, 8644929, 8710091, 9126976, 10427732,
						5869394, 8443438, 3001034, 6345897, 6933149, 8101383,
						8705217, 12688544, 7191137, 6489914, 4886687, 5524801,
						5899032, 4365186, 9148282, 16702107, 9393368, 5361070,
						4212268, 11442101, 8858542, 6106197, 8205336, 18681251,
						5185677, 7516763, 4372629, 7501726, 7497774 } };
		// Both lookups add index to a base resource ID, so the page and unit-name arrays for terms
		// 0 to 7 must each have consecutive IDs.
		String[] pagesArray = getResources().getStringArray(
				R.array.bookPageArray_video_jjb0 + index);
		String[] unitArray_gradeName = getResources().getStringArray(
				R.array.unitNameArray_video_jjb0 + index);
		int[] size_mp3 = sizeArray[index];
		Bundle bd = new Bundle();
		bd.putInt(Constant.EXTRA_TERM_INDEX, index);
		bd.putInt("termAddValue", 5000);
		bd.putString(Constant.EXTRA_TERM_NAME, termName);
		bd.putString(Constant.EXTRA_STORE_PATH_DIR,
				Constant.STORAGE_PATH_ROOT_PREFIX_BOOK_JJB_VIDEO);
		bd.putString(Constant.EXTRA_URL_PATH_TERM, "/a_video_jjb/term");
		bd.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY,
				getResources().getIntArray(R.array.termCountArray_video_jjb));
		bd.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, unitArray_gradeName);
		bd.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, size_mp3);
		bd.putStringArray(Constant.EXTRA_BOOK_PAGE_ARRAY, pagesArray);
		bd.putString(Constant.EXTRA_TONGJI_STR, "enprvideo01");
		bd.putInt("spendSingle",
				Constant.SPEND_SINGLE_POINTS_VIDEO_JJB);
		// Same offset scheme as the grid cell image, so the top image matches the tapped cell's
		// picture.
		bd.putInt(Constant.EXTRA_WORD_VIDEO_TOP_IMG_RESID,
				R.drawable.ic_video_class01 + index);
		return bd;
	}

	/**
	 * 删除文件
	 */
	public void deleteFile(final int term) {
		// Deleting starts only from the dialog's positive button; cancelling leaves every file in
		// place.
		new BuilderDialog(mContext) {
			@Override
			public void positiveDo(Dialog dialog) {
				// The confirm dialog is closed before the progress dialog opens, so only one
				// dialog is on screen.
				dialog.cancel();
				GroupVideoClassActivity.this.showProgressDialog("文件删除中，请稍候...");
				// File deletion runs off the UI thread; the worker cannot touch views, so it
				// signals completion through exportHandler instead.
				new Thread(new Runnable() {
					@Override
					public void run() {
						deleteUnitFile(term);
						exportHandler.sendEmptyMessage(2);
					}
				}).start();
			}
		}.show("警告！！！", "确定要删除该部分所有课件吗？ 【注】删除后，以后再次使用时，需要重新下载。", "确定删除",
				"取消", true);
	}

	/**
	 * Builds each path as root prefix + prefix + term + "_" + unit + FILE_HOUZUI and deletes it if
	 * present; for term 2 that covers units 2_0 through 2_33. Missing files are skipped, so
	 * deleting twice is harmless. The return value is always 0.
	 */
	private long deleteUnitFile(int term) {
		// number of video files per term
		int[] counts = new int[] { 32, 32, 34, 34, 35, 35, 35, 35 };
		// A single empty prefix, so the inner loop runs once per unit and adds nothing to the
		// path.
		String[] prefixArray = { "" };
		String filePath = null;
		// counts[term] must exist, so term must be 0 to 7, the range the grid supplies.
		for (int unit = 0; unit < counts[term]; unit++) {
			for (int i = 0; i < prefixArray.length; i++) {
				filePath = Constant.STORAGE_PATH_ROOT_PREFIX_BOOK_JJB_VIDEO
						+ prefixArray[i] + term + "_" + unit
						+ Constant.FILE_HOUZUI;
				File file = new File(filePath);
				if (file.exists()) {
					file.delete();
				}

			}
		}
		return 0L;
	}

	/**
	 * Created on the UI thread with the activity, so handleMessage runs there and may dismiss
	 * dialogs and show a toast.
	 */
	Handler exportHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What 2 is the code sent by the deletion worker after deleteUnitFile returns; other
			// codes are ignored.
			case 2:
				stopProgressDialog();
				showToast("删除成功");
				break;
			}
		}
	};

	/**
	 * Cells come only from titles01; getItem and getItemId return placeholders because nothing
	 * reads them.
	 */
	class GridViewAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return titles01 == null ? 0 : titles01.length;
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
		public View getView(final int index, View convertView, ViewGroup parent) {
			// Recycled cells reuse the ViewHolder saved in the tag, so findViewById runs only when
			// a cell is first inflated.
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.item_group_video_class, parent, false);
				vh = new ViewHolder();
				vh.titleTv = (TextView) convertView
						.findViewById(R.id.item_unit_video_title);
				vh.picIv = (ImageView) convertView
						.findViewById(R.id.item_unit_video_pic);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.titleTv.setText(titles01[index]);
			// Drawable IDs are offset by index, so the eight cell images need consecutive resource
			// IDs starting at ic_video_class01.
			vh.picIv.setImageResource(R.drawable.ic_video_class01 + index);
			// Listeners are set again on every bind because a recycled view would otherwise keep
			// the index of the position it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickItem(index, titles01[index]);
				}
			});
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					deleteFile(index);
					// Returning true consumes the long press, so a normal click does not also fire
					// and open the term.
					return true;
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds a cell's views in its tag so rebinding skips the lookups.
	 */
	static class ViewHolder {
		TextView titleTv;
		ImageView picIv;
	}
}
