/*
 * Shows search results: title, summary, source and a friendly time. Every occurrence of the search
 * keyword in the title and summary is highlighted in red. setKeyword stores the keyword and its
 * HTML wrapper in shared fields that getView reads on every bind, so it has to be called before
 * rows are drawn.
 */
package com.belrerex.android.ui.adapter;

import android.app.Activity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrerex.android.R;
import com.belrerex.android.core.WGBaseAdapter;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.util.StringUtils;

import java.util.List;

public class Search_Adapter extends WGBaseAdapter {
	private LayoutInflater flater;
	private List<NewsEntity> entities;
	
	private String keyword;
	
	/**
	 * The HTML-encoded keyword wrapped in a red font tag; it replaces each match of keyword during
	 * binding.
	 */
	private String highlightWord = null;
	
	private NewsEntity news;
	
	public Search_Adapter(Activity activity) {
		this.flater=activity.getLayoutInflater();
	}
	public Search_Adapter(Activity activity,List<NewsEntity> entities) {
		this.flater=activity.getLayoutInflater();
		this.entities=entities;
	}
	
	@Override
	public int getCount() {
		return this.entities.size();
	}
	
	@Override
	public Object getItem(int position) {
		return this.entities.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if (convertView == null) {
			convertView=flater.inflate(R.layout.search_item, null);
			holder=new ViewHolder();
			
			holder.search_summary=(TextView) convertView.findViewById(R.id.search_summary_text);
			holder.search_title=(TextView) convertView.findViewById(R.id.search_title_text);
			holder.search_item=(LinearLayout) convertView.findViewById(R.id.search_item);
			holder.search_source=(TextView) convertView.findViewById(R.id.search_source);
			holder.search_time=(TextView) convertView.findViewById(R.id.search_time);
			holder.search_tag=(TextView) convertView.findViewById(R.id.search_tag);
			convertView.setTag(holder);
		}
		else {
			holder=(ViewHolder) convertView.getTag();
		}
		
		news = entities.get(position);
		
		// setKeyword must be called before binding: replace throws on a null keyword. The text is
		// escaped, then goes through Html.fromHtml so only the font tag is rendered.
		holder.search_title.setText(Html.fromHtml(TextUtils.htmlEncode(news.getTitle()).replace(keyword, highlightWord)));
		holder.search_summary.setText(Html.fromHtml(TextUtils.htmlEncode(news.getSummary()).replace(keyword, highlightWord)));
		holder.search_source.setText(news.getSource());
		holder.search_time.setText(StringUtils.friendlyTime(news.getCreateTime()));
		
		return convertView;
	}

	class ViewHolder{
		LinearLayout search_item;
		TextView search_summary;
		TextView search_title;
		TextView search_source;
		TextView search_time;
		TextView search_tag;
	}
	
	/**
	 * The keyword is encoded the same way as the text, so it matches the encoded form. For
	 * example, "a&b" becomes "a&amp;b" and matches inside the encoded title "x a&amp;b". The title
	 * then renders as "x " followed by a red "a&b". Matching is case-sensitive.
	 */
	public void setKeyword(String keyword){
		this.keyword=TextUtils.htmlEncode(keyword);
		this.highlightWord = "<font color=\"#ff0000\">" + this.keyword + "</font>";
	}
}
