/*
 * Shows a pull-to-refresh list of knowledge entries, filled first from the local database and then
 * from the server. onCreateView builds the views, loads the stored rows, and sends a top refresh.
 * One shared response listener handles every reply: on a top refresh it puts new items at the
 * front, on a bottom refresh it adds them at the end, and in both cases it hands the batch to
 * CacheTask. The mRefreshTag field is set before each request and read again when the reply
 * arrives. The first entity anchors a top request and the last entity anchors a bottom one.
 */
package com.belrerex.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.entity.KnowledgeEntity;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.logic.AnalysisLogic;
import com.belrerex.android.logic.KnowledgeLogic;
import com.belrerex.android.logic.db.DBKnowLogic;
import com.belrerex.android.logic.db.DbReadStatusLogic;
import com.belrerex.android.task.CacheTask;
import com.belrerex.android.ui.KnlDetailActivity;
import com.belrerex.android.ui.adapter.KnlAdapter;
import com.belrerex.android.util.GsonUtil;
import com.belrerex.social.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Tab_KnowFragment extends PullToRefreshFragment {
	private static final String TAG = Tab_KnowFragment.class.getName();
	/**
	 * The adapter holds this same list, so every change made here must be followed by
	 * notifyDataSetChanged.
	 */
	private List<KnowledgeEntity> entities = new ArrayList<KnowledgeEntity>();
	private KnlAdapter adapter;
	private ListView listView;
	private ImageView recommend_reading;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.know_frament_layout, null);
		initView(view);
		initListener();
		initData();
		gifview();
		// The order matters: initView creates the adapter and views that initData and the listener
		// use, and mRefreshTag must be set before the request because the reply is handled
		// according to it.
		mRefreshTag = TOP_REFRESH_TAG;
		requestKnowList(mRefreshTag);
		return view;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		content_loading = (LinearLayout) view.findViewById(R.id.knl_content_loading);
		content_error = (LinearLayout) view.findViewById(R.id.knl_content_error);
		gif = (ImageView) view.findViewById(R.id.knl_frame_gif);
		list_popu_fresh = (LinearLayout) view.findViewById(R.id.knl_list_popu_fresh);
		tv_popu_fresh = (TextView) view.findViewById(R.id.knl_tv_popu_fresh);
		recommend_reading = (ImageView) view.findViewById(R.id.recommend_reading);
		mPullToRefreshView = (PullToRefreshListView) view.findViewById(R.id.knl_list);
		// BOTH lets a pull down fetch newer items and a pull up fetch older ones.
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = mPullToRefreshView.getRefreshableView();
		adapter = new KnlAdapter(getActivity(), entities, KnlAdapter.TYPE_KNOW_LIST);
		listView.setAdapter(adapter);
		// Tapping the error view retries through refreshSelfData.
		view.findViewById(R.id.knl_content_error).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshSelfData();
			}
		});
	}

	@Override
	protected void initListener() {
		super.initListener();
		setPullToRefreshListener();
		recommend_reading.setOnClickListener(this);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(
					AdapterView<?> parent,
					View view, 
					int position, 
					long id) {
				
				// Positions are shifted by one, with a header row at position 0, so position 1
				// maps to entities.get(0).
				KnowledgeEntity clickKnow = entities.get(position - 1);
				DbReadStatusLogic.saveReadStatus(clickKnow.getId(), clickKnow.getCategoryId());
				// The list is redrawn right after the read status is stored.
				adapter.notifyDataSetChanged();
				Intent intent = new Intent(getActivity(),KnlDetailActivity.class);
				intent.putExtra("knowId", clickKnow.getId());
				intent.putExtra("knowTitle", clickKnow.getTitle());
				intent.putExtra("knowCategory", clickKnow.getCategoryId());
				// The raw position is passed as a string, still shifted by one.
				intent.putExtra("knowtag", position + "");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			}
		});
	}
	
	private void initData() {
		// If the database holds no rows, the loading view stays up until the first reply arrives.
		List<KnowledgeEntity> list = DBKnowLogic.queryKnow();
		if (list != null && !list.isEmpty()) {
			entities.addAll(list);
			adapter.notifyDataSetChanged();
			content_error.setVisibility(View.GONE);
			content_loading.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.VISIBLE);

		}
	}

	/**
	 * Top and bottom replies are told apart only by mRefreshTag when the reply arrives, so a later
	 * request of the other kind changes how an earlier reply is applied.
	 */
	private final ResponseAdapter knowledgeListener = new ResponseAdapter() {
		public void onResponse(String response) {
			super.onResponse(response);
			mPullToRefreshView.onRefreshComplete();
			try {
				RemoteEntity remote = GsonUtil.jsonToObject(response,RemoteEntity.class);
				if (RemoteEntity.SUCCESS_CODE.equals(remote.getErrorCode())) {

					// The server payload is turned back into JSON and then parsed as a list of
					// entities.
					List<KnowledgeEntity> temp = GsonUtil.jsonToList(GsonUtil.toJson(remote.getServerJson()),Constance.TYPE_TOKEN_KNOW_LIST);
					if (temp != null && !temp.isEmpty()) {
						if(TOP_REFRESH_TAG.equals(mRefreshTag)){
							content_error.setVisibility(View.GONE);
							content_loading.setVisibility(View.GONE);
							mPullToRefreshView.setVisibility(View.VISIBLE);
							// Three new items, for example, take indices 0 to 2, and the banner
							// then shows the count 3.
							entities.addAll(0, temp);
							if(!entities.isEmpty()){
								tv_popu_fresh.setText(tv_popu_fresh.getResources().getString(R.string.update, temp.size()));
								list_popu_fresh.setVisibility(View.VISIBLE);
								Message messge=handler.obtainMessage();
								messge.arg1=2;
								// The handler receives arg1 2 after 1500 ms.
								handler.sendMessageDelayed(messge, 1500);
							}
						}else{
							entities.addAll(temp);
						}
						adapter.notifyDataSetChanged();
						// Only the newly received batch is cached, not the whole list.
						CacheTask.getmInstance().add(temp);
					} else {
						// An empty batch on a top refresh shows the "up to date" banner; on a
						// bottom refresh it shows a short toast instead.
						if (TOP_REFRESH_TAG.equals(mRefreshTag)) {
							tv_popu_fresh.setText(tv_popu_fresh.getResources().getString(R.string.update_on));
							list_popu_fresh.setVisibility(View.VISIBLE);
							Message messge=handler.obtainMessage();
							messge.arg1=2;
							handler.sendMessageDelayed(messge, 1500);
						}else{
							Toast.makeText(getActivity(), "没有更多数据",Toast.LENGTH_SHORT).show();
						}
					}
				}

			} catch (Exception e) {
				// Any parse failure, or a null remote, is only logged; the list stays as it was.
				LogUtil.e(TAG, e.getMessage(), e);
			}
			// A first load that brought nothing to show replaces the loading view with the error
			// view, from which the user can retry.
			if (entities.isEmpty()) {
				content_error.setVisibility(View.VISIBLE);
				content_loading.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.GONE);
			}
		}

		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			mPullToRefreshView.onRefreshComplete();
			// With no items, or with no activity to show a toast in, the error view is shown
			// instead.
			if (entities.isEmpty() || getActivity() == null) {
				content_error.setVisibility(View.VISIBLE);
				content_loading.setVisibility(View.GONE);
				mPullToRefreshView.setVisibility(View.GONE);
			} else {
				Toast.makeText(getActivity(), "您的网络不太好，请稍候重试",Toast.LENGTH_SHORT).show();
			}
		}
	};

	/** 知识列表请求 **/
	private void requestKnowList(String regreshTag) {
		String knowId;
		long time;
		if(TOP_REFRESH_TAG.equals(regreshTag)){
			// A top refresh on an empty list sends "0" and 0; otherwise it sends the first
			// entity's id and createTime.
			knowId = entities.isEmpty() ? "0" : String.valueOf(entities.get(0).getId());
			time = entities.isEmpty() ? 0L : entities.get(0).getCreateTime();
		}else{
			// A bottom refresh anchors on the last entity, so the server can return items beyond
			// it.
			knowId = entities.isEmpty() ? "0" : String.valueOf(entities.get(entities.size() - 1).getId());
			time = entities.isEmpty() ? 0L : entities.get(entities.size() - 1).getCreateTime();
		}
		
		KnowledgeLogic.requestKnows(knowId, time, regreshTag, knowledgeListener);
	}

	@Override
	protected void refreshCallback() {
		// Sends the request again for whichever direction mRefreshTag currently holds.
		requestKnowList(mRefreshTag);
	}
	
	@Override
	public void refreshSelfData() {
		// The loading view replaces the error view only when nothing is on screen; otherwise the
		// current list stays visible while the request runs.
		if (entities.isEmpty()) {
			content_error.setVisibility(View.GONE);
			content_loading.setVisibility(View.VISIBLE);
		}
		mRefreshTag = TOP_REFRESH_TAG;
		requestKnowList(mRefreshTag);
	}
	
	public void onClick(View v) {
		super.onClick(v);
		if (R.id.recommend_reading == v.getId()) {
			// The analysis call and the event are sent on every tap, even when there is nothing to
			// play.
			AnalysisLogic.speekAnalysis(AnalysisLogic.SPEEK_TYPE_LIST, "0");
			HashMap<String, String> hashmap = new HashMap<String, String>();
			hashmap.put("播报类型", "知识列表页语音播报");
			MobclickAgent.onEvent(getActivity(), Constance.TTS_CLICK_EVENT_ID, hashmap );
			if (!entities.isEmpty()) {
				playNews(entities);
			}
		}
	}
	
}
