/*
 * Lists the sentence units from a string-array resource on UnitBookActivity's list screen, titled
 * by the starting intent's unit-name extra.
 */
package com.privetia.englishprimary;

import com.privetia.englishprimary.book.UnitBookActivity;
import com.privetia.englishprimary.common.Constant;

/**
 * 句子单元列表
 */
public class MainGrammerActivity extends UnitBookActivity {

	@Override
	protected void initView() {
		showUnitList(getIntent().getStringExtra(Constant.EXTRA_UNIT_NAME),
				getResources().getStringArray(R.array.unitNameArray_sentence));
	}
}
