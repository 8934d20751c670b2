/*
 * Keeps a list of NavigateItem names that can grow at the front, shrink, and have items moved, and
 * each change is followed by notifyDataSetChanged. After a move, the row at the destination is
 * drawn blank on a highlight background unless showDropItem(true) has been called.
 */
package com.belrerex.android.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrerex.android.R;
import com.belrerex.android.entity.NavigateItem;

import java.util.List;

public class CopyOfDateAdapter extends BaseAdapter {
	private Context context;
	private List<NavigateItem> lstDate;
	private boolean isChanged = false;
	private boolean ShowItem = false;// 是否显示移动的Item项
	private TextView txtAge;
	private int holdPosition;

	public List<NavigateItem> getLstDate() {
		return lstDate;
	}

	public void setLstDate(List<NavigateItem> lstDate) {
		this.lstDate = lstDate;
	}

	public CopyOfDateAdapter(Context context, List<NavigateItem> list) {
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

	public void addItem(NavigateItem channel) {
		lstDate.add(0, channel);
		notifyDataSetChanged();
	}

	public void remove(int i) {
		lstDate.remove(i);
		notifyDataSetChanged();
	}

	/**
	 * Moves the item at startPosition to endPosition. Moving forward inserts past the target and
	 * then removes the original: [A,B,C,D] with 1→3 becomes [A,B,C,D,B], then [A,C,D,B]. Moving
	 * back inserts first, which shifts the original one place right, hence start+1: 3→1 gives
	 * [A,D,B,C,D], then [A,D,B,C].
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
		// Never reset in this class, so after the first move the row at holdPosition stays blank
		// whenever ShowItem is false.
		isChanged = true;
		notifyDataSetChanged();
	}

	/** 获取设置拖动的item可见 */
	public void showDropItem(boolean showItem) {
		ShowItem = showItem;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView, so no state from an earlier
		// bind carries over.
		View view = LayoutInflater.from(context).inflate(
				R.layout.other_channel_item, null);
		txtAge = (TextView) view.findViewById(R.id.txt_otherAge);
		txtAge.setText(lstDate.get(position).getName());
		if (isChanged && (position == holdPosition) && !ShowItem) {
			txtAge.setText("");
			txtAge.setBackgroundResource(R.drawable.channel_label_check_bg);
		}
		if (position == lstDate.size()) {
			txtAge.setVisibility(View.GONE);
		}
		return view;
	}
}
