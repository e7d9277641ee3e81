package com.privetia.englishprimary.book;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.privetia.englishprimary.R;
import com.privetia.englishprimary.common.Constant;

/**
 * 视频单元列表，点击单元播放
 */
public class UnitVideoActivity extends UnitBookActivity {

	@Override
	protected void initView() {
		final Bundle bundle = getIntent().getExtras();
		ImageView topIv = (ImageView) findViewById(R.id.unit_top_iv);
		topIv.setImageResource(bundle.getInt(Constant.EXTRA_WORD_VIDEO_TOP_IMG_RESID));
		topIv.setVisibility(View.VISIBLE);

		final String[] unitNames = bundle.getStringArray(Constant.EXTRA_UNIT_NAME_ARRAY);
		String[] pages = bundle.getStringArray(Constant.EXTRA_BOOK_PAGE_ARRAY);
		String[] rows = new String[unitNames.length];
		for (int i = 0; i < rows.length; i++) {
			rows[i] = unitNames[i] + "    " + pages[i];
		}
		ListView listView = showUnitList(bundle.getString(Constant.EXTRA_TERM_NAME), rows);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int k, long id) {
				int termIndex = bundle.getInt(Constant.EXTRA_TERM_INDEX);
				int firstRawId = bundle.getInt(Constant.EXTRA_WORD_TXT_FIRST_RAW_ID);
				Bundle bd = new Bundle();
				bd.putInt(Constant.EXTRA_TERM_INDEX, termIndex);
				bd.putInt(Constant.EXTRA_UNIT_INDEX, k);
				bd.putString(Constant.EXTRA_UNIT_NAME, unitNames[k]);
				bd.putInt("termAddValue", bundle.getInt("termAddValue"));
				bd.putString(Constant.EXTRA_WORD_MP4_PATH, bundle.getString(Constant.EXTRA_STORE_PATH_DIR)
						+ termIndex + "_" + k + Constant.FILE_HOUZUI);
				bd.putInt(Constant.EXTRA_WORD_RAW_ID, firstRawId == 0 ? 0 : firstRawId + k);
				gotoActivity(bd, VideoPlayerActivityTT.class, false);
			}
		});
	}
}
