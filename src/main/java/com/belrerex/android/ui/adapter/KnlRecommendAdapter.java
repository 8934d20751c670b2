/*
 * Binds RecommendEntity comments for a knowledge item into rows with an avatar, the comment text
 * and a praise control. A row whose id is not in zan_remark shows a plain 赞 and can be clicked. On
 * a click, onClick records the id, increments the entity's agree count, redraws the list and sends
 * the praise request through KnowledgeLogic. Praised rows show the count and lose their click
 * listener, so each comment can be praised once per adapter instance.
 */
package com.belrerex.android.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.belrerex.android.R;
import com.belrerex.android.core.BaseActivity;
import com.belrerex.android.entity.RecommendEntity;
import com.belrerex.android.logic.KnowledgeLogic;

import java.util.HashMap;
import java.util.List;

/**
 * 知识推荐
 */
public class KnlRecommendAdapter extends BaseAdapter implements View.OnClickListener {
	private BaseActivity act;
	private List<RecommendEntity> entities;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	// 点赞的记录
	private HashMap<String, RecommendEntity> zan_remark = new HashMap<String, RecommendEntity>();

	public KnlRecommendAdapter(BaseActivity act, List<RecommendEntity> entities,
			ImageLoader imageLoader) {
		super();
		this.act = act;
		this.entities = entities;
		this.imageLoader = imageLoader;
		options = new DisplayImageOptions.Builder()
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.new_details_portrait_nor)
				.showImageOnFail(R.drawable.new_details_portrait_nor)
				// 在ImageView加载真正图片的过程中间显示图片（在设置options的时候才传进去的）
				.showStubImage(R.drawable.new_details_portrait_nor)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory()
				// 设置下载的图片是否缓存在sdcard中
				.cacheOnDisc()
				// 构建完成
				.build();
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		if (convertView == null) {
			convertView = act.getLayoutInflater().inflate(
					R.layout.knl_recommend_item, null);
			viewHolder = new ViewHolder();
			viewHolder.commend_user_header = (ImageView) convertView
					.findViewById(R.id.commend_user_header);// 评论用户头像
			viewHolder.knl_commend_content = (TextView) convertView
					.findViewById(R.id.knl_commend_content);// 评论内容
			viewHolder.zan_lin = (LinearLayout) convertView
					.findViewById(R.id.zan_lin);// 赞的布局
			viewHolder.knl_recommend_zan_point = (ImageView) convertView
					.findViewById(R.id.knl_recommend_zan_point);// 赞点
			viewHolder.knl_recommend_zan_text = (TextView) convertView
					.findViewById(R.id.knl_recommend_zan_text);// 赞文字

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		imageLoader.displayImage(entities.get(position).getHeadImg(),
				viewHolder.commend_user_header, options);
		viewHolder.knl_commend_content.setText(entities.get(position)
				.getContent());
		// The tag and listener are set only for unpraised rows; praised rows get a null listener,
		// which is why onClick needs no check against zan_remark.
		if (!zan_remark.containsKey(entities.get(position).getId())) {
			viewHolder.zan_lin.setTag(position);
			viewHolder.zan_lin.setOnClickListener(this);
			viewHolder.knl_recommend_zan_point
					.setImageResource(R.drawable.new_details_comments_praise_nor);
			viewHolder.knl_recommend_zan_text.setText("赞");
		} else {
			viewHolder.zan_lin.setOnClickListener(null);
			viewHolder.knl_recommend_zan_point
					.setImageResource(R.drawable.new_details_comments_praise_sel);
			// Only praised rows show the count: an agree count of "7" clicked once reads 8赞, while
			// unpraised rows show just 赞.
			viewHolder.knl_recommend_zan_text.setText(entities.get(position)
					.getAgreeNum() + "赞");
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.zan_lin:
			// The position comes from the tag set in getView, which is refreshed on every bind
			// because rows are recycled.
			int pos = (Integer) v.getTag();
			// 点赞
			zan_remark.put(entities.get(pos).getId(), entities.get(pos));

			// A null or non-numeric count makes parseInt throw and leaves agreeNum at 0, so the
			// stored count becomes 1.
			int agreeNum = 0;
			try {
				agreeNum = Integer.parseInt(entities.get(pos).getAgreeNum());
			} catch (Exception e) {
			}
			agreeNum++;
			entities.get(pos).setAgreeNum(String.valueOf(agreeNum));
			// notifyDataSetChanged runs before the request, so the row switches to the praised
			// state as soon as it is clicked.
			notifyDataSetChanged();
			KnowledgeLogic.requestAgreeKnowComment(entities.get(pos).getId());
			break;
		}
	}

	private class ViewHolder {
		private ImageView commend_user_header;
		private TextView knl_commend_content;
		private LinearLayout zan_lin;
		private ImageView knl_recommend_zan_point;
		private TextView knl_recommend_zan_text;
	}
}
