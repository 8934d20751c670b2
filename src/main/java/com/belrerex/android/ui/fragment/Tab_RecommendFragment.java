/*
 * Shows the recommended news list on NewsListFragment, binding the inherited list, loading and
 * error views to this page's layout. It requests the top of the list on creation and again
 * whenever refreshSelfData is called. A voice button logs an analytics event and plays the loaded
 * entries.
 */
package com.belrerex.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;
import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.ui.adapter.NewsAdapter;

import java.util.HashMap;

/**
 * 推荐新闻的页面
 * 
 * 
 */
public class Tab_RecommendFragment extends NewsListFragment implements View.OnClickListener {
	private final static String TAG = Tab_RecommendFragment.class.getName();
	private ImageView recommend_reading;

	@Override
	public View onCreateView(LayoutInflater infalter, ViewGroup container, Bundle savedInstanceState) {
		View rootView = infalter.inflate(R.layout.recommend_fragment_layout, null);
		// initView must run before initListener, because that is where recommend_reading gets
		// bound.
		initView(rootView);
		initListener();
		initData();
		gifview();
		mRefreshTag = TOP_REFRESH_TAG;
		requestNewsList(mRefreshTag);
		return rootView;
	}

	@Override
	protected void initView(View rootView) {
		super.initView(rootView);
		gif = (ImageView) rootView.findViewById(R.id.recommend_frame_gif);
		content_loading = (LinearLayout) rootView.findViewById(R.id.recommend_content_loading);
		content_error = (LinearLayout) rootView.findViewById(R.id.recommend_content_error);
		list_popu_fresh = (LinearLayout) rootView.findViewById(R.id.recommend_list_popu_fresh);
		tv_popu_fresh = (TextView) rootView.findViewById(R.id.recommend_tv_popu_fresh);
		mPullToRefreshView = (PullToRefreshListView) rootView.findViewById(R.id.recommend_list);
		// BOTH allows pulling down and pulling up on the list.
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		news_listview = mPullToRefreshView.getRefreshableView();
		// The adapter is given the inherited entities list, so updates to that list show up in the
		// rows.
		adapter = new NewsAdapter(getActivity(), entities, NewsAdapter.RECOMMEND_ADAPTER_TYPE, imageLoader);
		news_listview.setAdapter(adapter);

		recommend_reading = (ImageView) rootView.findViewById(R.id.recommend_reading);
	}

	@Override
	protected void initListener() {
		super.initListener();
		recommend_reading.setOnClickListener(this);
	}

	@Override
	public void refreshSelfData() {
		// The loading view appears only when nothing is listed yet; existing entries stay visible
		// during a refresh.
		if (entities.isEmpty()) {
			content_loading.setVisibility(View.VISIBLE);
			content_error.setVisibility(View.GONE);
		}

		mRefreshTag = TOP_REFRESH_TAG;

		requestNewsList(mRefreshTag);
	}

	@Override
	public void onClick(View v) {
		// The superclass handles the shared clicks before this page's own button is checked.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.recommend_reading:// 语音朗读
			HashMap<String, String> hashmap = new HashMap<String, String>();
			hashmap.put("播报类型", "推荐列表页语音播报");
			MobclickAgent.onEvent(getActivity(), Constance.TTS_CLICK_EVENT_ID, hashmap);
			// Plays every entry currently loaded into the list.
			playNews(entities);
			break;

		default:
			break;
		}
	}
}
