/*
 * Reuses UnitBookActivity's list screen, giving it the title 音标 and unit names from the
 * unitNameArray_yinbiao array.
 */
package com.privetia.englishprimary.zong;

import com.privetia.englishprimary.R;
import com.privetia.englishprimary.book.UnitBookActivity;

/**
 * 音标单元列表
 */
public class YinbiaoUnitActivity extends UnitBookActivity {

	@Override
	protected void initView() {
		showUnitList("音标", getResources().getStringArray(R.array.unitNameArray_yinbiao));
	}
}
