/*
 * Shows the exam-practice topics from a string-array resource on UnitBookActivity's list screen,
 * with this screen's own top bar hidden.
 */
package com.privetia.englishprimary;

import android.view.View;

import com.privetia.englishprimary.book.UnitBookActivity;

/**
 * 小升初标签：专题复习列表，标题在标签组的顶栏中
 */
public class GroupExamPracticeActivity extends UnitBookActivity {

	@Override
	protected void initView() {
		findViewById(R.id.topbar_layout).setVisibility(View.GONE);
		showUnitList(null, getResources().getStringArray(R.array.examPracticeArray));
	}
}
