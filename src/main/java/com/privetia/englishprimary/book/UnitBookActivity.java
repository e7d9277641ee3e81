/*
 * List screen for a book's units. onCreate sets the shared unit-list layout and then calls
 * initView, which subclasses override to supply their own title and rows. By default the title and
 * rows come from intent extras, and showUnitList sets the top-bar title and fills the list through
 * a plain ArrayAdapter.
 */
package com.privetia.englishprimary.book;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.privetia.englishprimary.BaseActivity;
import com.privetia.englishprimary.R;
import com.privetia.englishprimary.common.Constant;

/**
 * 一册教材的单元列表
 */
public class UnitBookActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit_list);
		// initView runs after setContentView, so overrides can find views by id.
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		showOrHidderNightIv();
	}

	protected void initView() {
		Bundle bundle = getIntent().getExtras();
		// Expects the intent to carry extras; both keys are read with no fallback value.
		showUnitList(bundle.getString(Constant.EXTRA_TERM_NAME),
				bundle.getStringArray(Constant.EXTRA_UNIT_NAME_ARRAY));
	}

	protected ListView showUnitList(String title, String[] unitNames) {
		setTopbarTitle(title);
		ListView listView = (ListView) findViewById(R.id.unit_list_view);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_unit_list, unitNames));
		return listView;
	}
}
