/*
 * Binds a list of RecommendEntity comments into rows that show the commenter's name, rounded
 * avatar, text, time and praise count, and lets the user praise each comment once. getView fills a
 * ViewHolder cached on each recycled row and tags the praise layout with the row position. onClick
 * reads that position back, raises the entity's count, redraws the list and sends the praise
 * request. zan_remark exists only in this adapter instance and records which comment ids were
 * praised; getView uses it to choose the selected or normal praise icon.
 */
package com.belrerex.android.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.belrerex.android.R;
import com.belrerex.android.entity.RecommendEntity;
import com.belrerex.android.logic.KnowledgeLogic;
import com.belrerex.android.logic.NewsLogic;
import com.belrerex.android.ui.NewsDetailActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 热点评论-adapter
 */
public class HOTReview_Adapter extends BaseAdapter implements
		View.OnClickListener {
	private List<RecommendEntity> review_list;
	private Activity act;
	private LayoutInflater mInflater;
	/**
	 * Overwritten with the row being bound on each getView call, so it holds whichever row was
	 * drawn last; onClick reads from review_list by position instead.
	 */
	private RecommendEntity recommendEntity;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private boolean isComeFromCollected;
	private Serializable item;
	/**
	 * Holds the comment ids praised through this adapter, keyed by getId(); an id found here makes
	 * getView show the selected icon and makes onClick refuse a second praise.
	 */
	private HashMap<String, RecommendEntity> zan_remark = new HashMap<String, RecommendEntity>();

	public HOTReview_Adapter(Activity act, List<RecommendEntity> review_list,
			 ImageLoader imageLoader,boolean comeFromCollected, Serializable item) {
		this.review_list = review_list;
		this.act = act;
		mInflater = act.getLayoutInflater();
		this.imageLoader = imageLoader;
		isComeFromCollected =comeFromCollected;
		this.item= item;
		 options = new DisplayImageOptions.Builder()
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.new_details_portrait_nor).showImageOnFail(R.drawable.new_details_portrait_nor)
				// 圆角显示头像
				.showImageOnFail(R.drawable.new_details_portrait_nor).displayer(new RoundedBitmapDisplayer(50))
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory()
				// 设置下载的图片是否缓存在sdcard中
				.cacheOnDisc().build(); // 构建完成
	}

	/**
	 * Sets only mInflater; review_list, act, imageLoader and options keep their null defaults.
	 */
	public HOTReview_Adapter(Activity act) {
		mInflater = act.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return review_list.size();
	}

	@Override
	public Object getItem(int position) {

		return review_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int postion, View contentView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (contentView == null) {
			contentView = mInflater.inflate(R.layout.hotreview_adapter,
					parent, false);
			viewHolder = new ViewHolder();
			viewHolder.review_username = (TextView) contentView
					.findViewById(R.id.review_username);
			viewHolder.user_icon = (ImageView) contentView
					.findViewById(R.id.user_icon);
			viewHolder.zan_linearlayout = (LinearLayout) contentView
					.findViewById(R.id.zan_linearlayout);
			viewHolder.zan_image = (ImageView) contentView
					.findViewById(R.id.zan_image);
			viewHolder.zan_text = (TextView) contentView
					.findViewById(R.id.zan_text);
			viewHolder.review_content = (TextView) contentView
					.findViewById(R.id.review_content);
			viewHolder.review_time = (TextView) contentView
					.findViewById(R.id.review_time);

			contentView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) contentView.getTag();
		}
		recommendEntity = review_list.get(postion);
		//评论人名字
		viewHolder.review_username.setText(recommendEntity.getName());
		
		//评论人头像
		imageLoader.displayImage(recommendEntity.getHeadImg(),
				viewHolder.user_icon, options);
		//评论内容
		viewHolder.review_content.setText(recommendEntity.getContent());
		//评论时间
		viewHolder.review_time.setText(recommendEntity.getTime());
		//赞
		viewHolder.zan_linearlayout.setTag(postion);
		// The tag carries this row's position and is set again on every bind, because recycled
		// rows move between positions; onClick casts it back to Integer.
		viewHolder.zan_linearlayout.setOnClickListener(this);
		// Both branches set the icon, so a recycled row never keeps the praised state of the
		// comment it showed before.
		if(!zan_remark.containsKey(recommendEntity.getId())){
			viewHolder.zan_image.setImageResource(R.drawable.new_details_comments_praise_nor);
		}else{
			viewHolder.zan_image.setImageResource(R.drawable.new_details_comments_praise_sel);
		}
		viewHolder.zan_text.setText(recommendEntity.getAgreeNum() + "赞");
		return contentView;
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag();
		switch (v.getId()) {
		
		case R.id.zan_linearlayout:
			
			if (! zan_remark.containsKey(review_list.get(pos).getId())) {
				// 点赞
				zan_remark.put(review_list.get(pos).getId(), review_list.get(pos));
				
				// A null or non-numeric count makes parseInt throw, and the catch leaves agreeNum
				// at 0, so the stored count becomes 1; a count of "12" becomes "13" and the row
				// then reads 13赞.
				int agreeNum = 0;
				try {
					agreeNum = Integer.parseInt(review_list.get(pos).getAgreeNum());
				} catch (Exception e) {
				}
				agreeNum++;
				review_list.get(pos).setAgreeNum(String.valueOf(agreeNum));
				// Redraws the rows so the new count and the selected icon from zan_remark appear
				// before the praise request is sent.
				notifyDataSetChanged();
				// The praise goes to the news comment request only when the host is
				// NewsDetailActivity; every other host uses the knowledge comment request.
				if(act instanceof NewsDetailActivity){
					NewsLogic.requestAgreeNewsComment(review_list.get(pos).getId());
				}else{
					KnowledgeLogic.requestAgreeKnowComment(review_list.get(pos).getId());
				}
				
			} else {
				Toast.makeText(act, "亲，您已赞过了哦!", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	class ViewHolder {
		private TextView review_username;
		private TextView new_review_ans_text;
		private TextView review_content;
		private TextView review_time;
		private TextView review_position;
		private ImageView user_icon;
		private ImageView zan_image;
		private TextView zan_text;
		private LinearLayout zan_linearlayout;
	}

}
