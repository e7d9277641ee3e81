/*
 * Lists the speaking units from a string-array resource under a fixed title on UnitBookActivity's
 * list screen.
 */
package com.privetia.englishprimary;

import com.privetia.englishprimary.book.UnitBookActivity;

/**
 * 口语单元列表
 */
public class MainSpeakActivity extends UnitBookActivity {

	@Override
	protected void initView() {
		showUnitList("口语", getResources().getStringArray(R.array.unitNameArray_speak));
	}
}
