/*
 * Supplies the share-menu grid with its items: three parallel static arrays hold an icon, a
 * display label and a tag string for each position. getView builds an item view from them and puts
 * the tag on the view, so a click handler can read which item was picked.
 */
package com.belrerex.android.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerex.android.R;

class AlertAdapter extends BaseAdapter {

	private static int[] resource = {
		R.drawable.share_qq_icon,R.drawable.share_tengxun_icon,
		R.drawable.share_sina_icon,R.drawable.share_renren_icon,
		R.drawable.share_weixin_icon,R.drawable.share_pengyouquan_icon
	};
	private static String[] names = {"QQ","腾讯微博","新浪微博","人人","微信","朋友圈"};
	/**
	 * Must keep the same length and order as resource and names; getCount uses names.length for
	 * every position.
	 */
	private static String[] values = {"qq","tencent","sina","renn","wxFriend","wxCircle"};

	private Context	context;

	public AlertAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return names[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call inflates a fresh item view.
		View view = View.inflate(context, R.layout.alert_share_menu_layout_view_item, null);
		TextView tv = (TextView) view.findViewById(R.id.alert_share_tv);
		tv.setText(names[position]);
		ImageView img = (ImageView) view.findViewById(R.id.alert_share_qq_img);
		img.setImageResource(resource[position]);
		view.setTag(values[position]);
		return view;
	}

}
