/*
 * Shows a keyword list in an AdapterView, with one inflated i_see_item cell per keyword that
 * displays only its name, and reuses cells through a ViewHolder kept in the view's tag.
 */
package com.belrerex.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrerex.android.R;
import com.belrerex.android.entity.KeywordEntity;

import java.util.List;

/**
 * Cells of the keywords the user wants to see. Works on the caller's list, which the caller
 * changes before calling notifyDataSetChanged.
 */
public class IseeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<KeywordEntity> keywords;

	public IseeAdapter(Context context, List<KeywordEntity> keywords) {
		this.keywords = keywords;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return keywords.size();
	}

	@Override
	public Object getItem(int position) {
		return keywords.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it does not stay with a keyword when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A recycled view already carries its holder, so findViewById runs once per inflated cell.
		if (null == convertView) {
			// Passing the parent without attaching lets the XML layout params apply, and the
			// AdapterView adds the view itself.
			convertView = mInflater.inflate(R.layout.i_see_item, parent, false);
			holder = new ViewHolder();
			holder.isee_name = (TextView) convertView.findViewById(R.id.isee_name);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.isee_name.setText(keywords.get(position).getName());

		return convertView;
	}

	class ViewHolder {
		TextView isee_name;
	}

}
