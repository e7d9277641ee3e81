/*
 * Measures the GridView with an AT_MOST height of Integer.MAX_VALUE >> 2, so it takes the full
 * height of all its rows instead of scrolling inside its parent. The shift keeps the size within
 * the bits a MeasureSpec can hold.
 */
package com.privetia.englishprimary.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按全部内容高度测量的 GridView，用在 ScrollView 中
 */
public class MyGridView extends GridView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
