/*
 * Keeps a list of NavigateItem names with append, remove and move operations, and each one
 * refreshes the view. getView inflates channel_item for every row and colors the first name. It
 * can blank two rows onto a highlight background: the destination of the latest move while
 * ShowItem is false, and the last row while setVisible(false) holds.
 */
package com.belrerex.android.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrerex.android.R;
import com.belrerex.android.entity.NavigateItem;

import java.util.List;

public class DateAdapter extends BaseAdapter {
	private Context context;
	private List<NavigateItem> lstDate;
	private boolean isChanged = false;
	private boolean ShowItem = false;// 是否显示移动的Item项
	private TextView txtAge;
	private RelativeLayout g_one;
	private int holdPosition;
	boolean isVisible = true;

	public List<NavigateItem> getLstDate() {
		return lstDate;
	}

	public void setLstDate(List<NavigateItem> lstDate) {
		this.lstDate = lstDate;
	}

	public DateAdapter(Context context, List<NavigateItem> list) {
		this.context = context;
		lstDate = list;
	}

	@Override
	public int getCount() {
		return lstDate.size();
	}

	@Override
	public Object getItem(int position) {
		return lstDate.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends, so the new item becomes the last row, the one that setVisible(false) blanks.
	 */
	public void addItem(NavigateItem channel) {
		lstDate.add(channel);
		notifyDataSetChanged();
	}

	public void remove(int i) {
		lstDate.remove(i);
		notifyDataSetChanged();
	}

	/**
	 * The item ends at endPosition; for example, [A,B,C] with 0→2 adds A at index 3, giving
	 * [A,B,C,A], then removes index 0, leaving [B,C,A].
	 */
	public void exchange(int startPosition, int endPosition) {
		System.out.println(startPosition + "--" + endPosition);
		holdPosition = endPosition;
		Object startObject = getItem(startPosition);
		System.out.println(startPosition + "========" + endPosition);
		Log.d("ON", "startPostion ==== " + startPosition);
		Log.d("ON", "endPosition ==== " + endPosition);
		if (startPosition < endPosition) {
			lstDate.add(endPosition + 1, (NavigateItem) startObject);
			lstDate.remove(startPosition);
		} else {
			lstDate.add(endPosition, (NavigateItem) startObject);
			lstDate.remove(startPosition + 1);
		}
		isChanged = true;
		notifyDataSetChanged();
	}

	/** 获取设置拖动的item可见 */
	public void showDropItem(boolean showItem) {
		ShowItem = showItem;
	}

	/**
	 * @return the isVisible
	 */
	public boolean isVisible() {
		return isVisible;
	}

	/**
	 * @param isVisible
	 *            the isVisible to set
	 */
	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.channel_item, null);
		txtAge = (TextView) view.findViewById(R.id.txt_userAge);
		g_one = (RelativeLayout) view.findViewById(R.id.g_one);
		txtAge.setText(lstDate.get(position).getName());

		// Only position 0 gets channl_color; other rows keep the layout's color because every row
		// is freshly inflated.
		if (position == 0) {
			txtAge.setTextColor(context.getResources().getColor(
					R.color.channl_color));
		}
		if (isChanged && (position == holdPosition) && !ShowItem) {
			txtAge.setText("");
			g_one.setBackgroundResource(R.drawable.channel_label_check_bg_b);
		}
		// Checked after the move highlight, so when both apply to the last row its background ends
		// up as channel_label_check_bg.
		if (!isVisible && (position == lstDate.size() - 1)) {
			txtAge.setText("");
			g_one.setBackgroundResource(R.drawable.channel_label_check_bg);
		}
		return view;
	}
}
