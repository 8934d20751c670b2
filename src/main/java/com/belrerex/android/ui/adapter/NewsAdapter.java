/*
 * Binds a list of NewsEntity items to list rows and, in collect mode, lets the user remove
 * favourites. Every row inflates one layout that holds three alternative sub-layouts: text only, a
 * single image, or three images. getView chooses one of them from the item's picture count, and
 * setViewData fills only that one. The current item passes between these two methods through the
 * shared news field, so getView has to set it before setViewData runs. In collect mode, a tapped
 * delete button sends a removal request, drops the item from the backing list and redraws the
 * rows.
 */
package com.belrerex.android.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.belrerex.android.R;
import com.belrerex.android.core.WGBaseAdapter;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.logic.CollectLogic;
import com.belrerex.android.logic.db.DbReadStatusLogic;
import com.belrerex.android.toolbox.CacheTools;
import com.belrerex.android.ui.BaseCollectActivity;
import com.belrerex.android.util.StringUtils;
import com.belrerex.social.util.StringUtil;

import java.util.List;

public class NewsAdapter extends WGBaseAdapter implements View.OnClickListener {

	/**
	 * Only COLLECT_ADAPTER_TYPE changes behaviour in this class: it skips the read-status lookup
	 * and allows the delete buttons to show. The other two types are handled the same way.
	 */
	public static final int NEWS_ADAPTER_TYPE = 0;

	public static final int RECOMMEND_ADAPTER_TYPE = 1;

	public static final int COLLECT_ADAPTER_TYPE = 2;

	private int adapterType;

	private Activity act;

	private List<NewsEntity> entities;

	private DisplayImageOptions options;

	private ImageLoader imageLoader;

	/**
	 * The entity of the row being bound right now. getView sets it and setViewData reads it, so it
	 * is only meaningful during a getView call.
	 */
	private NewsEntity news;

	/**
	 * Delete buttons appear only when this is true and adapterType is COLLECT_ADAPTER_TYPE. A
	 * change made through setShowCollectDeleteImage shows up the next time rows are bound.
	 */
	private boolean showCollectDeleteImage = false;

	public NewsAdapter(Activity act, List<NewsEntity> entities, int adapterType, ImageLoader imageLoader) {
		this.act = act;
		this.entities = entities;
		this.adapterType = adapterType;
		this.imageLoader = imageLoader;
		// The default drawable is used for an empty URI, for a failed load and while an image is
		// loading. Images are drawn with corner radius 5 and cached both in memory and on disc.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).showStubImage(R.drawable.default_image)
				.displayer(new RoundedBitmapDisplayer(5)).cacheInMemory().cacheOnDisc().build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows instead of failing.
		return this.entities == null ? 0 : this.entities.size();
	}

	@Override
	public Object getItem(int position) {
		return this.entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids change when an earlier item is removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Views are inflated and looked up only for a fresh row. A recycled row reuses the holder
		// stored in its tag, so every field set below must be reset for each item.
		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(R.layout.list_item, null);
			holder = new ViewHolder();

			holder.news_lay = (RelativeLayout) convertView.findViewById(R.id.news_lay);
			holder.news_image = (ImageView) convertView.findViewById(R.id.news_image);
			holder.news_title = (TextView) convertView.findViewById(R.id.news_title);
			holder.news_summary = (TextView) convertView.findViewById(R.id.news_summary);
			holder.news_collect_delete = (ImageView) convertView.findViewById(R.id.news_collect_delete);

			holder.without_pic_lay = (RelativeLayout) convertView.findViewById(R.id.without_pic_lay);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.summary = (TextView) convertView.findViewById(R.id.summary);
			holder.collect_delete = (ImageView) convertView.findViewById(R.id.collect_delete);

			holder.more_pic_lay = (RelativeLayout) convertView.findViewById(R.id.more_pic_lay);
			holder.title_m = (TextView) convertView.findViewById(R.id.title_m);
			holder.image1_m = (ImageView) convertView.findViewById(R.id.image1_m);
			holder.image2_m = (ImageView) convertView.findViewById(R.id.image2_m);
			holder.image3_m = (ImageView) convertView.findViewById(R.id.image3_m);
			holder.m_collect_delete = (ImageView) convertView.findViewById(R.id.m_collect_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		news = entities.get(position);
		// When the item carries its pictures as a string, the list is re-parsed on every bind.
		// Otherwise any picurlList already on the entity is kept.
		if (!StringUtil.isBlank(news.getPictureListStringValues())) {
			news.setPicurlList(CacheTools.getPictureList(news.getPictureListStringValues()));
		}
		// A null picture list counts as zero pictures, so the text-only layout is used.
		changeViewShowStatus(holder, news.getPicurlList() == null ? 0 : news.getPicurlList().size());
		setViewData(holder, position);

		return convertView;
	}

	/**
	 * Shows exactly one of the three sub-layouts. For example, picSize 2 shows news_lay, picSize 0
	 * shows without_pic_lay and picSize 5 shows more_pic_lay. The branches cover every int, so one
	 * layout is always visible.
	 */
	private void changeViewShowStatus(ViewHolder holder, int picSize) {
		if (picSize > 0 && picSize < 3) {
			holder.news_lay.setVisibility(View.VISIBLE);
			holder.without_pic_lay.setVisibility(View.GONE);
			holder.more_pic_lay.setVisibility(View.GONE);
		} else if (picSize <= 0) {
			holder.news_lay.setVisibility(View.GONE);
			holder.without_pic_lay.setVisibility(View.VISIBLE);
			holder.more_pic_lay.setVisibility(View.GONE);
		} else if (picSize >= 3) {
			holder.news_lay.setVisibility(View.GONE);
			holder.without_pic_lay.setVisibility(View.GONE);
			holder.more_pic_lay.setVisibility(View.VISIBLE);
		}
	}

	private void setViewData(ViewHolder holder, int pos) {

		// Collected items are always drawn with the unread title colour because the database
		// lookup is skipped for them.
		boolean hasReaded = false;
		if (COLLECT_ADAPTER_TYPE != adapterType) {
			hasReaded = DbReadStatusLogic.queryReadStatus(String.valueOf(news.getId()), news.getCategoryId());
		}

		int size = 0;

		List<String> pictureList = news.getPicurlList();
		if (pictureList != null) {
			size = pictureList.size();
		}

		// Uses the same thresholds as changeViewShowStatus, so data goes into the visible layout.
		// With 1 or 2 pictures only the first is shown; with 3 or more only the first three are
		// loaded.
		if (size > 0 && size < 3) {
			imageLoader.displayImage(pictureList.get(0), holder.news_image, options);
			holder.news_title.setText(news.getTitle());
			if (hasReaded) {
				holder.news_title.setTextColor(COLOR_LIST_TITLE_READED);
			} else {
				holder.news_title.setTextColor(COLOR_LIST_TITLE);
			}
			holder.news_summary.setText(news.getSummary());
			((TextView) holder.news_lay.findViewById(R.id.source)).setText(news.getSource());
			((TextView) holder.news_lay.findViewById(R.id.time)).setText(StringUtils.friendlyTime(news
					.getCreateTime()));
			// A nonzero addressTag takes priority: it shows the map background and hides the tag
			// text. With addressTag 0, commentType 1 shows the hot background with the comment
			// string, and anything else hides the tag area. Every branch sets visibility
			// explicitly so that a recycled row never keeps the previous item's tag.
			if (news.getAddressTag() == 0) {
				if (news.getCommentType() == 1) {
					holder.news_lay.findViewById(R.id.tag_lay).setVisibility(View.VISIBLE);
					holder.news_lay.findViewById(R.id.tag_lay).setBackgroundResource(R.drawable.home_list_hot_bg);
					holder.news_lay.findViewById(R.id.tag).setVisibility(View.VISIBLE);
					((TextView) holder.news_lay.findViewById(R.id.tag)).setText(news.getCommentStr());
				} else {
					holder.news_lay.findViewById(R.id.tag_lay).setVisibility(View.GONE);
				}
			} else {
				holder.news_lay.findViewById(R.id.tag_lay).setVisibility(View.VISIBLE);
				holder.news_lay.findViewById(R.id.tag_lay).setBackgroundResource(R.drawable.home_list_map_bg);
				holder.news_lay.findViewById(R.id.tag).setVisibility(View.GONE);
			}
			// The position is stored on the button so onClick knows which item to remove. In the
			// other case the button is hidden so a recycled row does not keep a stale one.
			if (COLLECT_ADAPTER_TYPE == adapterType && showCollectDeleteImage) {
				holder.news_collect_delete.setVisibility(View.VISIBLE);
				holder.news_collect_delete.setTag(pos);
				holder.news_collect_delete.setOnClickListener(this);
			} else {
				holder.news_collect_delete.setVisibility(View.GONE);
			}

		} else if (size <= 0) {
			holder.title.setText(news.getTitle());
			if (hasReaded) {
				holder.title.setTextColor(COLOR_LIST_TITLE_READED);
			} else {
				holder.title.setTextColor(COLOR_LIST_TITLE);
			}
			holder.summary.setText(news.getSummary());
			((TextView) holder.without_pic_lay.findViewById(R.id.source)).setText(news.getSource());
			((TextView) holder.without_pic_lay.findViewById(R.id.time)).setText(StringUtils.friendlyTime(news
					.getCreateTime()));
			if (news.getAddressTag() == 0) {
				if (news.getCommentType() == 1) {
					holder.without_pic_lay.findViewById(R.id.tag_lay).setVisibility(View.VISIBLE);
					holder.without_pic_lay.findViewById(R.id.tag_lay).setBackgroundResource(R.drawable.home_list_hot_bg);
					holder.without_pic_lay.findViewById(R.id.tag).setVisibility(View.VISIBLE);
					((TextView) holder.without_pic_lay.findViewById(R.id.tag)).setText(news.getCommentStr());
				} else {
					holder.without_pic_lay.findViewById(R.id.tag_lay).setVisibility(View.GONE);
				}
			} else {
				holder.without_pic_lay.findViewById(R.id.tag_lay).setVisibility(View.VISIBLE);
				holder.without_pic_lay.findViewById(R.id.tag_lay).setBackgroundResource(R.drawable.home_list_map_bg);
				holder.without_pic_lay.findViewById(R.id.tag).setVisibility(View.GONE);
			}
			if (COLLECT_ADAPTER_TYPE == adapterType && showCollectDeleteImage) {
				holder.collect_delete.setVisibility(View.VISIBLE);
				holder.collect_delete.setTag(pos);
				holder.collect_delete.setOnClickListener(this);
			} else {
				holder.collect_delete.setVisibility(View.GONE);
			}

		} else if (size >= 3) {
			holder.title_m.setText(news.getTitle());
			if (hasReaded) {
				holder.title_m.setTextColor(COLOR_LIST_TITLE_READED);
			} else {
				holder.title_m.setTextColor(COLOR_LIST_TITLE);
			}
			imageLoader.displayImage(pictureList.get(0), holder.image1_m, options);
			imageLoader.displayImage(pictureList.get(1), holder.image2_m, options);
			imageLoader.displayImage(pictureList.get(2), holder.image3_m, options);
			((TextView) holder.more_pic_lay.findViewById(R.id.source)).setText(news.getSource());
			((TextView) holder.more_pic_lay.findViewById(R.id.time)).setText(StringUtils.friendlyTime(news
					.getCreateTime()));
			if (news.getAddressTag() == 0) {
				if (news.getCommentType() == 1) {
					holder.more_pic_lay.findViewById(R.id.tag_lay).setVisibility(View.VISIBLE);
					holder.more_pic_lay.findViewById(R.id.tag_lay).setBackgroundResource(R.drawable.home_list_hot_bg);
					holder.more_pic_lay.findViewById(R.id.tag).setVisibility(View.VISIBLE);
					((TextView) holder.more_pic_lay.findViewById(R.id.tag)).setText(news.getCommentStr());
				} else {
					holder.more_pic_lay.findViewById(R.id.tag_lay).setVisibility(View.GONE);
				}
			} else {
				holder.more_pic_lay.findViewById(R.id.tag_lay).setVisibility(View.VISIBLE);
				holder.more_pic_lay.findViewById(R.id.tag_lay).setBackgroundResource(R.drawable.home_list_map_bg);
				holder.more_pic_lay.findViewById(R.id.tag).setVisibility(View.GONE);
			}
			if (COLLECT_ADAPTER_TYPE == adapterType && showCollectDeleteImage) {
				holder.m_collect_delete.setVisibility(View.VISIBLE);
				holder.m_collect_delete.setTag(pos);
				holder.m_collect_delete.setOnClickListener(this);
			} else {
				holder.m_collect_delete.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Holds the views of all three sub-layouts, because a recycled row may switch to a different
	 * layout for its next item.
	 */
	private class ViewHolder {

		RelativeLayout news_lay;

		ImageView news_image;

		TextView news_title;

		TextView news_summary;

		ImageView news_collect_delete;

		RelativeLayout without_pic_lay;

		TextView title;

		TextView summary;

		ImageView collect_delete;

		RelativeLayout more_pic_lay;

		TextView title_m;

		ImageView image1_m;

		ImageView image2_m;

		ImageView image3_m;

		ImageView m_collect_delete;

	}

	public void setShowCollectDeleteImage(boolean showCollectDeleteImage) {
		this.showCollectDeleteImage = showCollectDeleteImage;
	}

	@Override
	public void onClick(View v) {
		//按钮点击事件
		if (v.getId() == R.id.news_collect_delete || v.getId() == R.id.collect_delete
				|| v.getId() == R.id.m_collect_delete) {
			// The tag was set to the row position during the last bind, so it matches the list as
			// it was when the rows were last drawn.
			int pos = (Integer) v.getTag();
			// 移除收藏
			CollectLogic.requestCollectNews(entities.get(pos).getId(),"0",null);
			// pos is a primitive int, so this calls remove by index, not by object.
			entities.remove(pos);
			// Redrawing rebinds every row, which refreshes the position tags that shifted after
			// the removal.
			this.notifyDataSetChanged();
			//如果是没有收藏就显示隐藏一些视图
			if (entities.size() == 0) {
				((BaseCollectActivity) act).visible();
			}
		}

	}
}
