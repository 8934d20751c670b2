/*
 * Binds KnowledgeEntity items into knowledge list rows in one of two modes. In the plain list,
 * titles are coloured by read status from the local database; in the collected list, each row can
 * show a delete button. getView caches views in a ViewHolder, expands each entity's stored picture
 * string into its picture list, and sets the read count, title, summary and category tag. Pressing
 * delete sends an uncollect request, removes the entity from the shared list and, once the list is
 * empty, tells the host BaseCollectActivity.
 */
package com.belrerex.android.ui.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrerex.android.R;
import com.belrerex.android.core.WGBaseAdapter;
import com.belrerex.android.entity.KnowledgeEntity;
import com.belrerex.android.logic.CollectLogic;
import com.belrerex.android.logic.db.DbReadStatusLogic;
import com.belrerex.android.toolbox.CacheTools;
import com.belrerex.android.ui.BaseCollectActivity;
import com.belrerex.android.ui.KnlTagEnum;
import com.belrerex.android.util.KnlTagUtil;
import com.belrerex.social.util.StringUtil;

import java.util.List;

/**
 * 知识库列表的adapter
 */
public class KnlAdapter extends WGBaseAdapter implements View.OnClickListener {
	public static final int TYPE_KNOW_LIST = 0;// 知识列表
	public static final int TYPE_COLLECT_KNOW_LIST = 1;// 收藏的知识列表
	private Activity act;
	private List<KnowledgeEntity> entities;
	/**
	 * Reassigned to the entity being bound on each getView call; onClick does not read it.
	 */
	private KnowledgeEntity knowledge;
	private int adapterType;

	/**
	 * Delete buttons appear only when this flag is true and adapterType is TYPE_COLLECT_KNOW_LIST.
	 */
	private boolean show_collect_delete = false;

	public KnlAdapter(Activity act, List<KnowledgeEntity> entities,
			int adapterType) {
		super();
		this.act = act;
		this.entities = entities;
		this.adapterType = adapterType;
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

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = act.getLayoutInflater()
					.inflate(R.layout.knl_list_item, null);
			holder = new ViewHolder();
			holder.knl_catetory = (TextView) convertView
					.findViewById(R.id.knl_catetory);
			holder.knl_carry_num = (TextView) convertView
					.findViewById(R.id.knl_carry_num);
			holder.knl_title = (TextView) convertView
					.findViewById(R.id.knl_title);
			holder.knl_summary = (TextView) convertView
					.findViewById(R.id.knl_summary);
			holder.know_collect_delete = (ImageView) convertView
					.findViewById(R.id.know_collect_delete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		knowledge = entities.get(position);
 		// This runs on every bind, so the picture list is rebuilt each time the row comes into
 		// view; a blank string leaves any existing picture list untouched.
 		if (!StringUtil.isBlank(knowledge.getPictureListStringValues())) {
 			knowledge.setPicurlList(CacheTools.getPictureList(knowledge
					.getPictureListStringValues()));
		}
		holder.knl_carry_num.setText(knowledge.getReadNum());
		holder.knl_title.setText(knowledge.getTitle());
		holder.knl_summary.setText(knowledge.getSummary());
		// 设置每个知识分类的Tag标签
		KnlTagEnum knlTag = KnlTagUtil.getKnlTagByTypeId(knowledge.getCategoryId());// 设置类别文字形状
		// Unknown category ids clear the tag view, which a recycled row may still fill with the
		// previous row's category text and shape.
		if (knlTag != null) {
			holder.knl_catetory.setBackgroundResource(knlTag.getShape());
			holder.knl_catetory.setText(knlTag.getText());
		} else {
			holder.knl_catetory.setBackgroundResource(0);
			holder.knl_catetory.setText("");
		}
		// Read/unread title colours are applied only in the plain list, as in NewsAdapter. In the
		// collected list a recycled row keeps whatever colour it had before.
		if(TYPE_COLLECT_KNOW_LIST != adapterType){
			if(DbReadStatusLogic.queryReadStatus(knowledge.getId(),knowledge.getCategoryId())){
				holder.knl_title.setTextColor(COLOR_LIST_TITLE_READED);
			}else{
				holder.knl_title.setTextColor(COLOR_LIST_TITLE);
			}
		}
		// Visibility is set in both branches, so a recycled row cannot carry a delete button into
		// the plain list or into a collected list with deletion turned off.
		if (TYPE_COLLECT_KNOW_LIST ==adapterType && show_collect_delete) {
			holder.know_collect_delete.setVisibility(View.VISIBLE);
			holder.know_collect_delete.setTag(position);
			holder.know_collect_delete.setOnClickListener(this);
		} else {
			holder.know_collect_delete.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Changing the flag does not redraw the list; rows already on screen only follow it after
	 * notifyDataSetChanged is called.
	 */
	public void setShow_collect_delete(boolean show_collect_delete) {
		this.show_collect_delete = show_collect_delete;
	}

	@Override
	public void onClick(View v) {
		int pos = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.know_collect_delete:
			// The id is read before remove, because removing first would shift later entities down
			// and send the request for the wrong item.
			CollectLogic.requestCollectKnowledge(entities.get(pos).getId(), "0", null);
			entities.remove(pos);
			notifyDataSetChanged();
			// Reaching zero rows calls visible() on the host, and the cast requires the adapter to
			// have been built with a BaseCollectActivity.
			if(entities.size() == 0){
				((BaseCollectActivity)act).visible();
			}
			break;
		}
	}
	private class ViewHolder {
		private TextView knl_catetory;
		private TextView knl_carry_num;
		private TextView knl_title;
		private TextView knl_summary;
		private ImageView know_collect_delete;
	}
}
