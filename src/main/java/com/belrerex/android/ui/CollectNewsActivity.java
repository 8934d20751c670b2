/*
 * Shows the user's collected news for one category in a pull-to-refresh list, loaded one page at a
 * time. The inherited pageInfo field holds the last page the server returned. requestMData uses it
 * to ask for page 1 or for the next page. The response listener appends each page to entities and
 * updates pageInfo. It turns off pulling once the last page has arrived. Tapping an item opens
 * NewsDetailActivity for a result, and clickPos records which item was opened so onActivityResult
 * can remove it.
 */
package com.belrerex.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.logic.CollectLogic;
import com.belrerex.android.ui.adapter.NewsAdapter;
import com.belrerex.android.util.GsonUtil;
import com.belrerex.social.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CollectNewsActivity extends BaseCollectActivity implements AdapterView.OnItemClickListener,AdapterView.OnItemLongClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = CollectNewsActivity.class.getName();

	/**
	 * This same list object is handed to NewsAdapter in initView, so adding or removing items here
	 * followed by notifyDataSetChanged is what refreshes the screen.
	 */
	private List<NewsEntity> entities = new ArrayList<NewsEntity>();

	/**
	 * Every page request made by requestMData reports back here, on both success and failure.
	 */
	protected final ResponseAdapter listener = new ResponseAdapter() {
		public void onResponse(String response) {
			super.onResponse(response);
			mPullToRefreshListView.onRefreshComplete();
			try {
				RemoteEntity remote = GsonUtil.jsonToObject(response, RemoteEntity.class);
				if (RemoteEntity.SUCCESS_CODE.equals(remote.getErrorCode())) {
					pageInfo = remote.getPageInfo();
					// When the returned page is the last one, pulling is disabled. For example,
					// page 3 of 3 stops further loads, while page 2 of 3 leaves pulling on.
					if (pageInfo.getCurrentPage() == pageInfo.getCountPage()) {
						mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
					}
					// The server payload is re-serialised to JSON and then parsed as a news list.
					// Any exception during parsing is only logged and leaves the views unchanged.
					List<NewsEntity> tmp = GsonUtil.jsonToList(GsonUtil.toJson(remote.getServerJson()),
							Constance.TYPE_TOKEN_NEWS_LIST);
					// An empty or null page leaves the current list as it is, so earlier pages stay
					// on screen; with nothing listed, the empty-state layout is shown.
					if(tmp!=null&&!tmp.isEmpty()){
						collect_default_page.setVisibility(View.GONE);
						collect_error.setVisibility(View.GONE);
						mPullToRefreshListView.setVisibility(View.VISIBLE);
						entities.addAll(tmp);
						adapter.notifyDataSetChanged();
					}else if(entities.isEmpty()){
						visible();
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(),e);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			mPullToRefreshListView.onRefreshComplete();
			Toast.makeText(getApplicationContext(), "亲，网络不给力哦！", Toast.LENGTH_SHORT).show();
			// The error layout replaces the list only when nothing has loaded yet. If earlier
			// pages loaded, they stay visible and only the toast appears.
			if(entities.isEmpty()){
				collect_default_page.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.GONE);
				collect_error.setVisibility(View.VISIBLE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView and initListener must run before requestMData, because the response callbacks
		// use the adapter and the placeholder layouts that these two methods set up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_layout);
		initView();
		initListener();
		animation();
		requestMData();
	}

	@Override
	protected void initView() {
		super.initView();
		adapter = new NewsAdapter(this, entities, NewsAdapter.COLLECT_ADAPTER_TYPE,imageLoader);
		content_view.setAdapter(adapter);
	}

	@Override
	protected void initListener() {
		super.initListener();
		gif = (ImageView) findViewById(R.id.collect_gif);
		collect_default_page = (LinearLayout) findViewById(R.id.collect_default_page);
		collect_error = (LinearLayout) findViewById(R.id.collect_error);
		collect_null = (LinearLayout) findViewById(R.id.collect_null);
		content_view.setOnItemClickListener(this);
		findViewById(R.id.collect_back).setOnClickListener(this);
	}

	@Override
	protected void requestMData() {
		if(pageInfo==null){
			// With no page loaded yet, the first request always asks for page 1.
			CollectLogic.requestCollectNewByCategoryId(this.categoryId, 1, listener);
		}else{
			// For example, currentPage 2 of countPage 3 requests page 3. At 3 of 3 no request is
			// sent and pulling is disabled instead.
			if(pageInfo.getCurrentPage() + 1 <= pageInfo.getCountPage()){
				CollectLogic.requestCollectNewByCategoryId(this.categoryId, pageInfo.getCurrentPage() + 1, listener);
			}else{
				mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_back:
			finish();
			break;
		case R.id.cancel_collect_delete:
			// Toggles edit mode. The button text flips and the adapter shows or hides its delete
			// icons, with showDelete tracking the current state.
			if(!showDelete){
				showDelete = true;
				cancel_collect_delete.setText("完成");
				((NewsAdapter)adapter).setShowCollectDeleteImage(true);
				adapter.notifyDataSetChanged();
			}else{
				showDelete = false;
				cancel_collect_delete.setText("编辑");
				((NewsAdapter)adapter).setShowCollectDeleteImage(false);
				adapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The tapped position is shifted down by one, so list position 1 maps to entities index 0.
		clickPos = position -1;
		Intent intent = new Intent(this, NewsDetailActivity.class);
		intent.putExtra("newsId", entities.get(clickPos).getId());
		intent.putExtra("newsTitle", entities.get(clickPos).getTitle());
		intent.putExtra("newsSource", entities.get(clickPos).getSource());
		intent.putExtra("newsCreateTime", entities.get(clickPos).getCreateTime());
		intent.putExtra("isPush", 0);
		intent.putExtra("isComeFromCollected", true);
		// The request code is matched in onActivityResult.
		startActivityForResult(intent, Constance.REQUEST_CODE_NEWS_DETAIL);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_CODE_EXECUTE_PRE_LOGIC from the detail screen removes the item opened last. If the
		// list becomes empty, the collect_error layout is shown.
		if(Constance.REQUEST_CODE_NEWS_DETAIL == requestCode && Constance.RESULT_CODE_EXECUTE_PRE_LOGIC == resultCode){
			entities.remove(clickPos);
			adapter.notifyDataSetChanged();
			if(entities.size() == 0){
				collect_default_page.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.GONE);
				collect_error.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id) {
		((NewsAdapter)adapter).setShowCollectDeleteImage(true);
		adapter.notifyDataSetChanged();
		// Returning false leaves the long press unconsumed after the delete icons are shown.
		return false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the rotation that the inherited animation() set on the gif image.
		gif.clearAnimation();
	}
	
}
