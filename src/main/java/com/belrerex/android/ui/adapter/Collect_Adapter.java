/*
 * Binds a list of CollectEntity records to rows of one inflated layout that holds three
 * alternative sub-layouts, shows the one that fits the entry's picture count, and sends row clicks
 * on to other activities. getView caches the row's views in a ViewHolder, gives the category label
 * a rounded background in the entry's color, and stores the row position as the tag of each view
 * it wires to this adapter. onClick reads that tag back to find the entry. It then opens a
 * category list or a detail screen, depending on which view was clicked and on the entry's type.
 */
package com.belrerex.android.ui.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.belrerex.android.R;
import com.belrerex.android.core.BaseActivity;
import com.belrerex.android.core.WGBaseAdapter;
import com.belrerex.android.entity.CollectEntity;
import com.belrerex.android.entity.KnowledgeEntity;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.ui.CollectKnowActivity;
import com.belrerex.android.ui.CollectNewsActivity;
import com.belrerex.android.ui.KnlDetailActivity;
import com.belrerex.android.ui.NewsDetailActivity;

import java.util.List;

public class Collect_Adapter extends WGBaseAdapter implements View.OnClickListener {
	private BaseActivity act;

	private List<CollectEntity> entities;

	/**
	 * Reassigned on every getView call to the entry of the row being bound; onClick looks entries
	 * up again by tag instead of reading this.
	 */
	private CollectEntity entity;

	private DisplayImageOptions options;

	private ImageLoader imageLoader;

	private int radius = 3;
	/**
	 * Eight values because RoundRectShape takes an x and a y radius for each of the four corners;
	 * all are 3, so every corner of the category label is rounded by 3 px.
	 */
	private float[] outerR = new float[] { radius, radius, radius, radius,
			radius, radius, radius, radius };

	private ShapeDrawable shape;

	public Collect_Adapter(BaseActivity act, List<CollectEntity> entities,
			ImageLoader imageLoader) {
		super();
		this.act = act;
		this.entities = entities;
		this.imageLoader = imageLoader;
		// Image views show default_image while loading, for an empty URL and on load failure;
		// loaded bitmaps get 5 px rounded corners and are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image)
				.showStubImage(R.drawable.default_image)
				.displayer(new RoundedBitmapDisplayer(5)).cacheInMemory()
				.cacheOnDisc().build();
	}

	@Override
	public int getCount() {
		return this.entities.size();
	}

	@Override
	public Object getItem(int pos) {
		return this.entities.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		// The row position doubles as the id, so an id belongs to a place in the list, not to an
		// entry.
		return pos;
	}

	@Override
	public View getView(int pos, View v, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; its child views are looked up
		// once and kept in a ViewHolder stored as the row's tag, so later binds skip findViewById.
		if (v == null) {
			v = act.getLayoutInflater().inflate(R.layout.collect_item, null);
			holder = new ViewHolder();
			// 1
			holder.collect_catetory = (TextView) v
					.findViewById(R.id.collect_catetory);
			holder.collect_carry_num = (TextView) v
					.findViewById(R.id.collect_carry_num);
			holder.collect_title = (TextView) v
					.findViewById(R.id.collect_title);
			// 2
			holder.collect_catetory_one = (TextView) v
					.findViewById(R.id.collect_catetory_one);
			holder.collect_carry_num_one = (TextView) v
					.findViewById(R.id.collect_carry_num_one);
			holder.collect_image_one = (ImageView) v
					.findViewById(R.id.collect_image_one);
			holder.collect_title_one = (TextView) v
					.findViewById(R.id.collect_title_one);
			// 3
			holder.collect_catetory_three = (TextView) v
					.findViewById(R.id.collect_catetory_three);
			holder.collect_carry_num_three = (TextView) v
					.findViewById(R.id.collect_carry_num_three);
			holder.collect_title_three = (TextView) v
					.findViewById(R.id.collect_title_three);
			holder.collect_image_1 = (ImageView) v
					.findViewById(R.id.collect_image_1);
			holder.collect_image_2 = (ImageView) v
					.findViewById(R.id.collect_image_2);
			holder.collect_image_3 = (ImageView) v
					.findViewById(R.id.collect_image_3);

			holder.collect_lay = (RelativeLayout) v
					.findViewById(R.id.collect_lay);
			holder.collect_lay_one = (RelativeLayout) v
					.findViewById(R.id.collect_lay_one);
			holder.collect_lay_three = (LinearLayout) v
					.findViewById(R.id.collect_lay_three);

			// 大图标记
			holder.collect_m_pic_lay = (RelativeLayout) v
					.findViewById(R.id.collect_m_pic_lay);

			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		entity = this.entities.get(pos);

		// A fresh drawable on each bind, since one ShapeDrawable set as background on several rows
		// would share one paint and so one color; Color.parseColor throws IllegalArgumentException
		// if the entry's color string is not in a form it accepts.
		shape = new ShapeDrawable(new RoundRectShape(outerR, null, null));
		shape.getPaint().setColor(Color.parseColor(entity.getColor()));
		shape.getPaint().setStyle(Paint.Style.FILL);

		int pics = 0;
		// The picture count picks the sub-layout: 0 or a null list shows text-only collect_lay, 1
		// or 2 shows collect_lay_one with the first URL only, 3 or more shows collect_lay_three
		// with the first three. For example, two URLs get the single-image layout and the second
		// is not shown. Each branch sets all three visibilities because a recycled row may come
		// from any of them.
		pics = entity.getPicurlList() == null ? 0 : entity.getPicurlList()
				.size();

		if (pics <= 0) {
			holder.collect_lay.setVisibility(View.VISIBLE);
			holder.collect_lay_one.setVisibility(View.GONE);
			holder.collect_lay_three.setVisibility(View.GONE);

			holder.collect_catetory.setBackgroundDrawable(shape);
			// Labels longer than two characters shrink to size 8; shorter labels get the layout's
			// 12 back, as a recycled row may still hold the smaller size.
			if (entity.getCategoryName().length() > 2) {
				holder.collect_catetory.setTextSize(8);
			} else {
				holder.collect_catetory.setTextSize(12);
			}
			holder.collect_catetory.setText(entity.getCategoryName());
			holder.collect_carry_num.setText(entity.getCategoryCount());
			holder.collect_title.setText(entity.getTitle());

			// Tags are rewritten on every bind because a recycled row would otherwise still carry
			// the position it was first bound for; onClick casts this tag to Integer.
			holder.collect_lay.findViewById(R.id.collect_tags).setTag(pos);
			holder.collect_lay.findViewById(R.id.collect_tags)
					.setOnClickListener(this);
			holder.collect_title.setTag(pos);
			holder.collect_title.setOnClickListener(this);

		} else if (pics > 0 && pics < 3) {
			holder.collect_lay.setVisibility(View.GONE);
			holder.collect_lay_one.setVisibility(View.VISIBLE);
			holder.collect_lay_three.setVisibility(View.GONE);

			holder.collect_catetory_one.setBackgroundDrawable(shape);
			if (entity.getCategoryName().length() > 2) {
				holder.collect_catetory_one.setTextSize(8);
			} else {
				holder.collect_catetory_one.setTextSize(12);
			}
			holder.collect_catetory_one.setText(entity.getCategoryName());
			holder.collect_carry_num_one.setText(entity.getCategoryCount());
			holder.collect_title_one.setText(entity.getTitle());
			imageLoader.displayImage(entity.getPicurlList().get(0),
					holder.collect_image_one, options);

			// In this layout the category area and the right-hand panel are the click targets;
			// both are found through collect_lay_one on each bind rather than held in the
			// ViewHolder.
			holder.collect_lay_one.findViewById(R.id.collect_tags_one).setTag(
					pos);
			holder.collect_lay_one.findViewById(R.id.collect_tags_one)
					.setOnClickListener(this);
			holder.collect_lay_one.findViewById(R.id.collect_lay_one_right)
					.setTag(pos);
			holder.collect_lay_one.findViewById(R.id.collect_lay_one_right)
					.setOnClickListener(this);
		} else if (pics >= 3) {
			holder.collect_lay.setVisibility(View.GONE);
			holder.collect_lay_one.setVisibility(View.GONE);
			holder.collect_lay_three.setVisibility(View.VISIBLE);

			holder.collect_catetory_three.setBackgroundDrawable(shape);
			if (entity.getCategoryName().length() > 2) {
				holder.collect_catetory_three.setTextSize(8);
			} else {
				holder.collect_catetory_three.setTextSize(12);
			}
			holder.collect_catetory_three.setText(entity.getCategoryName());
			holder.collect_carry_num_three.setText(entity.getCategoryCount());
			holder.collect_title_three.setText(entity.getTitle());
			imageLoader.displayImage(entity.getPicurlList().get(0),
					holder.collect_image_1, options);
			imageLoader.displayImage(entity.getPicurlList().get(1),
					holder.collect_image_2, options);
			imageLoader.displayImage(entity.getPicurlList().get(2),
					holder.collect_image_3, options);

			holder.collect_lay_three.findViewById(R.id.collect_tags_three)
					.setTag(pos);
			holder.collect_lay_three.findViewById(R.id.collect_tags_three)
					.setOnClickListener(this);
			holder.collect_title_three.setTag(pos);
			holder.collect_title_three.setOnClickListener(this);

			// 大图跳转详情
			holder.collect_m_pic_lay.setTag(pos);
			holder.collect_m_pic_lay.setOnClickListener(this);
		}

		return v;
	}

	/**
	 * Holds the child views of all three sub-layouts at once, since every row inflates
	 * collect_item with each variant and getView only switches which one is visible.
	 */
	class ViewHolder {
		// 1
		TextView collect_catetory;
		TextView collect_carry_num;
		TextView collect_title;
		// 2
		TextView collect_catetory_one;
		TextView collect_carry_num_one;
		TextView collect_title_one;
		ImageView collect_image_one;
		// 3
		TextView collect_catetory_three;
		TextView collect_carry_num_three;
		TextView collect_title_three;
		ImageView collect_image_1;
		ImageView collect_image_2;
		ImageView collect_image_3;

		RelativeLayout collect_lay;
		RelativeLayout collect_lay_one;
		LinearLayout collect_lay_three;

		// 大图跳转详情
		RelativeLayout collect_m_pic_lay;
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag();
		CollectEntity currentItem = entities.get(pos);
		Intent intent = null;
		// A category area in any layout opens that category's list: type "0" goes to
		// CollectNewsActivity, any other type to CollectKnowActivity, with the category id sent as
		// a string.
		if (v.getId() == R.id.collect_tags || v.getId() == R.id.collect_tags_one
				|| v.getId() == R.id.collect_tags_three) {
			if (currentItem.getType().equals("0")) {
				intent = new Intent(act, CollectNewsActivity.class);
			} else {
				intent = new Intent(act, CollectKnowActivity.class);
			}
			intent.putExtra("categoryId",
					String.valueOf(currentItem.getCategoryId()));
			intent.putExtra("categoryName", currentItem.getCategoryName());
			act.startActivity(intent);
		} else if (v.getId() == R.id.collect_title
				|| v.getId() == R.id.collect_lay_one_right
				|| v.getId() == R.id.collect_title_three
				|| v.getId() == R.id.collect_m_pic_lay) {
			// Title, right-hand panel or picture strip opens the detail screen. For type "0" the
			// string id goes through Integer.parseInt, which throws NumberFormatException for a
			// non-numeric id, and is sent as the int newsId with title, source and creation time.
			if (currentItem.getType().equals("0")) {
				NewsEntity newsVo = new NewsEntity();
				newsVo.setId(Integer.parseInt(currentItem.getId()));
				newsVo.setTitle(currentItem.getTitle());
				newsVo.setSource(currentItem.getSource());
				newsVo.setFrom(currentItem.getFrom());
				newsVo.setSourceUrl(currentItem.getSourceUrl());
				newsVo.setSummary(currentItem.getSummary());
				newsVo.setCreateTime(currentItem.getCreateTime());
				newsVo.setPicurlList(currentItem.getPicurlList());
				intent = new Intent(act, NewsDetailActivity.class);
				intent.putExtra("newsId", newsVo.getId());
				intent.putExtra("newsTitle", newsVo.getTitle());
				intent.putExtra("newsSource", newsVo.getSource());
				intent.putExtra("newsCreateTime", newsVo.getCreateTime());
			} else {
				KnowledgeEntity knowledgeEntityVo = new KnowledgeEntity();
				intent = new Intent(act, KnlDetailActivity.class);
				// Knowledge details get the id as the raw string, while the news path parses it to
				// int.
				intent.putExtra("knowId", currentItem.getId());
				intent.putExtra("knowTitle", currentItem.getTitle());
				intent.putExtra("knowCategory", currentItem.getCategoryId());
			}
			// Set on both detail paths, so each detail screen can tell it was opened from the
			// collection list.
			intent.putExtra("isComeFromCollected", true);
			act.startActivity(intent);
		}
	}
}
