/*
 * Lists channels, one readchannel_item row each with the channel name and a check image. The check
 * shows only on the row whose id matches ShareTools.getReadChannelId() at the time the row is
 * bound, so after that id changes the caller must call notifyDataSetChanged for the mark to move.
 */
package com.belrerex.android.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerex.android.R;
import com.belrerex.android.entity.NavigateItem;
import com.belrerex.android.toolbox.ShareTools;

import java.util.List;

/**
 * Rows of the user's channels; the channel chosen for reading aloud is marked.
 */
public class ReadChannel_Adapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<NavigateItem> channels;

	public ReadChannel_Adapter(Context context, List<NavigateItem> channels) {
		this.channels = channels;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return channels.size();
	}

	@Override
	public Object getItem(int position) {
		return channels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (null == convertView) {
			convertView = mInflater.inflate(R.layout.readchannel_item, parent, false);
			holder = new ViewHolder();
			holder.channel_text = (TextView) convertView.findViewById(R.id.channel_text);
			holder.checkImage = (ImageView) convertView.findViewById(R.id.checkImage);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		NavigateItem item = channels.get(position);
		holder.channel_text.setText(item.getName());
		// 标记当前播报的频道
		if (item.getId() == ShareTools.getReadChannelId()) {
			holder.checkImage.setVisibility(View.VISIBLE);
		} else {
			// Both branches set the visibility because a recycled row may still show the mark from
			// another channel; INVISIBLE keeps the image's space so the row layout does not shift.
			holder.checkImage.setVisibility(View.INVISIBLE);
		}

		return convertView;
	}

	class ViewHolder {
		TextView channel_text;
		ImageView checkImage;
	}

}
