/*
 * Measures the ListView with an AT_MOST height of Integer.MAX_VALUE >> 2, so it grows to the
 * height of all its rows instead of scrolling inside its parent. The shift keeps the size within
 * the bits a MeasureSpec can hold.
 */
package com.privetia.englishprimary.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 按全部内容高度测量的 ListView，用在 ScrollView 和弹出框中
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
