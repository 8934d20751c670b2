package com.belrerex.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right in their own size, starting a new row when the next child
 * does not fit the width. Each child's LayoutParams give the space after it and below its row.
 */
public class TagCloudLayout extends ViewGroup {

	public TagCloudLayout(Context context) {
		super(context);
	}

	public TagCloudLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		// Without a width limit everything goes on one row.
		int maxRight = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : widthSize - getPaddingRight();

		int x = getPaddingLeft();
		int y = getPaddingTop();
		int rowHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			// Children are measured against this view's own specs, less padding, at WRAP_CONTENT.
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// 放不下时换行，每行第一个不换
			if (x > getPaddingLeft() && x + childWidth > maxRight) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = 0;
			}
			lp.x = x;
			lp.y = y;
			// Measured up to the child's right edge, so the spacing after the last child of a row
			// adds no width.
			usedWidth = Math.max(usedWidth, x + childWidth);
			x += childWidth + lp.horizontalSpacing;
			// The gap below is part of the row height, so the last row also adds its gap to the
			// total height.
			rowHeight = Math.max(rowHeight, childHeight + lp.verticalSpacing);
		}
		int width = usedWidth + getPaddingRight();
		int height = y + rowHeight + getPaddingBottom();
		// resolveSize keeps the result within the limits the parent gave.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			// Positions come from onMeasure, relative to this view; the given bounds are not used.
			child.layout(lp.x, lp.y, lp.x + child.getMeasuredWidth(), lp.y + child.getMeasuredHeight());
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Any other kind is replaced through generateLayoutParams when a child is added.
		return p instanceof LayoutParams;
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		// Children added without params get no gaps.
		return new LayoutParams(0, 0);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		// Given params are dropped, so such children also get no gaps.
		return new LayoutParams(0, 0);
	}

	/**
	 * Children always take their own size; the two values are the gaps after the child and below
	 * its row, in pixels.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		int horizontalSpacing;
		int verticalSpacing;
		/** 由onMeasure计算的位置 */
		int x;
		int y;

		public LayoutParams(int horizontalSpacing, int verticalSpacing) {
			// Children always wrap their content; the gaps are not margins.
			super(WRAP_CONTENT, WRAP_CONTENT);
			this.horizontalSpacing = horizontalSpacing;
			this.verticalSpacing = verticalSpacing;
		}
	}
}
