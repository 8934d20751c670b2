package com.belrerex.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that shows all of its rows, for use inside a ScrollView.
 */
public class ListView_ScrollView extends ListView {

	public ListView_ScrollView(Context context) {
		super(context);
	}

	public ListView_ScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 高度按全部内容计算，不在自身内部滚动
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size a MeasureSpec can hold, its top two bits being the mode; with AT_MOST
		// the list takes the full height of its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
