/*
 * Shows the titles of related news items, one TextView per row, reusing recycled rows through a
 * holder stored in the view tag.
 */
package com.belrerex.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belrerex.android.R;
import com.belrerex.android.entity.NewsEntity;

import java.util.List;

public class Relatread_Adapter extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<NewsEntity> relat_news;
	/**
	 * Takes the list that is read directly on every count, item and bind call.
	 */
	public Relatread_Adapter(Activity activity,List<NewsEntity> relat_news) {
		this.relat_news=relat_news;
		mInflater=activity.getLayoutInflater();
	}
	/**
	 * Leaves relat_news unset. getCount reads it directly, so a list must exist before the adapter
	 * is queried.
	 */
	public Relatread_Adapter(Activity activity) {
		mInflater=activity.getLayoutInflater();
	}
	
	@Override
	public int getCount() {
		return relat_news.size();
	}

	@Override
	public Object getItem(int position) {
		return relat_news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (null == convertView) {
			// Inflating with the parent but attachToRoot set to false applies the parent's layout
			// params without adding the row to it; the ListView adds it.
			convertView=mInflater.inflate(R.layout.relatread_adapter, parent, false);
			holder=new ViewHolder();
			holder.relat_title=(TextView) convertView.findViewById(R.id.relat_title);
			
			convertView.setTag(holder);
			
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		holder.relat_title.setText(relat_news.get(position).getTitle());
		
		return convertView;
	}
	
	class ViewHolder{
		TextView relat_title;
		
	}

}
