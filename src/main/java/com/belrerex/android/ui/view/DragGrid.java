package com.belrerex.android.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.belrerex.android.ui.adapter.DateAdapter;
import com.belrerex.android.util.Configure;

/**
 * Grid of the user's channels. A long press lifts a channel, which then follows the finger and
 * swaps places with the channels it passes over. The first channel is fixed: it can neither be
 * lifted nor be taken by another one. Shows all rows, like OtherGridView, as it sits in a
 * ScrollView.
 */
public class DragGrid extends GridView {

	/** 拖动的副本高出手指的距离（dip） */
	private static final int DRAG_LIFT_DIP = 8;

	/** 拖动中的频道当前所在位置 */
	private int dragPosition = AdapterView.INVALID_POSITION;
	/** 拖动中的频道的图像 */
	private Bitmap dragBitmap;
	/** 按下点 */
	private int downX, downY;
	/** 手指当前位置 */
	private int dragX, dragY;
	/** 手指在被拖动项内的位置 */
	private int offsetX, offsetY;

	public DragGrid(Context context) {
		super(context);
		init();
	}

	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				return startDrag(view, position);
			}
		});
	}

	/**
	 * 高度按全部内容计算，不在自身内部滚动
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size a MeasureSpec can hold, its top two bits being the mode; with AT_MOST
		// the grid takes the full height of its rows.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The press point is kept here because the long-press callback later gives no coordinates.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = (int) ev.getX();
			downY = (int) ev.getY();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Lifts the long-pressed channel: its cell is hidden and a picture of it is drawn under the
	 * finger instead.
	 */
	private boolean startDrag(View view, int position) {
		// The first channel is fixed, and a second drag cannot start while one runs.
		if (position == 0 || Configure.isMove) {
			return false;
		}
		// The picture has the cell's size and is drawn from it before the cell is hidden.
		dragBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(dragBitmap));
		// Keeps the finger on the same spot of the picture, e.g. a press at x 150 in a cell
		// starting at 100 gives 50.
		offsetX = downX - view.getLeft();
		offsetY = downY - view.getTop();
		dragX = downX;
		dragY = downY;
		dragPosition = position;
		view.setVisibility(View.INVISIBLE);
		Configure.isMove = true;
		// 拖动期间不让外层ScrollView滚动
		getParent().requestDisallowInterceptTouchEvent(true);
		invalidate();
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no drag running, the grid handles touches as usual, including long-press detection.
		if (!Configure.isMove || dragBitmap == null) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			dragX = (int) ev.getX();
			dragY = (int) ev.getY();
			int position = pointToPosition(dragX, dragY);
			// No swap over empty space, over the fixed first cell or over the channel's own cell.
			if (position != AdapterView.INVALID_POSITION && position != 0 && position != dragPosition) {
				DateAdapter adapter = (DateAdapter) getAdapter();
				// The moved channel's new cell is drawn empty while it is still being dragged.
				adapter.showDropItem(false);
				adapter.exchange(dragPosition, position);
				// The channel now sits here, so the next swap starts from this cell.
				dragPosition = position;
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			stopDrag();
			break;
		}
		// Every event is taken while dragging, so the grid neither scrolls nor clicks.
		return true;
	}

	/**
	 * 放下频道，显示其所在的格子
	 */
	private void stopDrag() {
		DateAdapter adapter = (DateAdapter) getAdapter();
		// The drop cell is shown again before the redraw, so the channel reappears in place.
		adapter.showDropItem(true);
		adapter.notifyDataSetChanged();
		// Freed and cleared; dispatchDraw stops drawing the picture once it is null.
		dragBitmap.recycle();
		dragBitmap = null;
		dragPosition = AdapterView.INVALID_POSITION;
		Configure.isMove = false;
		// Hands scrolling back to the outer ScrollView.
		getParent().requestDisallowInterceptTouchEvent(false);
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragBitmap != null) {
			// The lift in pixels, e.g. 8 dip at density 2.0 gives 16 px above the finger.
			int lift = (int) (DRAG_LIFT_DIP * Configure.screenDensity);
			canvas.drawBitmap(dragBitmap, dragX - offsetX, dragY - offsetY - lift, null);
		}
	}
}
