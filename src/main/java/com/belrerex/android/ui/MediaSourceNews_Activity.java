/*
 * Lists news from the one media source named by the "mediaSource" extra, reusing
 * BaseNewsActivity's list, adapter and loading flow. It supplies the source-specific parts: the
 * network request in requestMData, and the database query and delete keyed by the same source.
 * When offline, initData shows cached rows or the error view instead of requesting.
 */
package com.belrerex.android.ui;

import android.os.Bundle;
import android.view.View;

import com.belrerex.android.R;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.logic.NewsLogic;
import com.belrerex.android.logic.db.DBNewsLogic;

import java.util.List;

public class MediaSourceNews_Activity extends BaseNewsActivity {
	
	private static final String TAG = "com.belrerex.android.ui.MediaSourceNews_Activity";
    /**
     * 媒体来源名称
     */
    private String mediaSource = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.special_layout);
		mediaSource = getIntent().getStringExtra("mediaSource");
		// The inherited title field takes the source name.
		title = mediaSource;
		initView();
		initListener();
		initData();
		animation();
		findViewById(R.id.special_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void initData() {
    	// Online, it defers to the base loading; offline, it falls back to rows cached for this
    	// source and shows the error view when there are none.
    	if (WGApplication.getInstance().networkIsAvailable()) {            
    		super.initData();       
    	} else {
    		List<NewsEntity> tmp = queryDbData();
    		if (tmp == null || tmp.isEmpty()) {
    			special_error.setVisibility(View.VISIBLE);
    			special_default_page.setVisibility(View.GONE);
    		} else {
    			entities.addAll(tmp);
    			adapter.notifyDataSetChanged();
    		}    		
    	}
    }
	
	@Override
    protected void requestMData() {    	
    	// The isLoading flag stops a second request from starting while one is in flight.
    	if (isLoading) {
    		return;
    	}
    	// 设置为加载中
    	if (entities.isEmpty()) {
    		special_default_page.setVisibility(View.VISIBLE);
    		special_error.setVisibility(View.GONE);
    	}
		isLoading = true;
		String newsId;
		String time;
    	// 刷新
		if (mRefreshTag == TOP_REFRESH_TAG) {
			if (entities.isEmpty()) {
    			newsId = "0";
    		} else {
    			newsId = String.valueOf(entities.get(0).getId());

    		}
    		if (entities.isEmpty()) {
    			time = "0";
    		} else {
    			time = String.valueOf(entities.get(0).getCreateTime());
    		}    
		} else {
			if (entities.isEmpty()) {
    			newsId = "0";
    		} else {
    			newsId = String.valueOf(entities.get(entities.size() - 1).getId());
    		}
    		if (entities.isEmpty()) {
    			time = "0";
    		} else {
    			time = String.valueOf(entities.get(entities.size() - 1).getCreateTime());
    		}
		}
		if (entities.isEmpty()) {
    		special_default_page.setVisibility(View.VISIBLE);
    		special_error.setVisibility(View.GONE);
    	}    	
		NewsLogic.requestMediaSourceNews(mediaSource, newsId, time, mRefreshTag, listener);
    }

	@Override
	protected int getTopicId() {
		// Returns -1 because this screen is keyed by media source, not by topic.
		return -1;
	}

	@Override
	protected void onReciveClearDataTag() {
		// Clears only the cached rows for this source.
		DBNewsLogic.deleteNewsByMediaSource(mediaSource);
	}

	@Override
	protected List<NewsEntity> queryDbData() {
		return DBNewsLogic.queryNewsByMediaSource(mediaSource);
	}

}
