/*
 * Lists the news of one topic, taken from the BannerEntity passed in the "topicItem" intent extra.
 * With a network connection, loading goes through the base class initData. Offline, it fills the
 * list from this topic's database rows and shows the error view when there are none. requestMData
 * builds a paging cursor from the newest or oldest loaded item and asks NewsLogic for that topic's
 * news. The base class hooks for topic id, clearing and local queries are all scoped to the same
 * topic id.
 */
package com.belrerex.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrerex.android.R;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.entity.BannerEntity;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.logic.NewsLogic;
import com.belrerex.android.logic.db.DBNewsLogic;

import java.util.List;

/**
 * 专题新闻列表
 */
public class TopicNews_Activity extends BaseNewsActivity {

    private static final String TAG = "com.belrerex.android.ui.Special_Activity";

    // 专题主题
    private BannerEntity topicItem = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.special_layout);
        // The extra must be present; without it, the getTitle call below throws
        // NullPointerException.
        topicItem = (BannerEntity) getIntent().getSerializableExtra("topicItem");
        this.title = topicItem.getTitle();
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
        if (WGApplication.getInstance().networkIsAvailable()) {
            super.initData();
        } else {
            // 无网络时读取本地数据
            List<NewsEntity> list = queryDbData();
            if (list == null || list.isEmpty()) {
                // When there is no network and no cached rows, the error view replaces the loading
                // placeholder.
                special_error.setVisibility(View.VISIBLE);
                special_default_page.setVisibility(View.GONE);
            } else {
                // Offline results are appended to the list the adapter already shows, then the
                // adapter is refreshed.
                entities.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }

        special_text = (TextView) findViewById(R.id.special_text);
        special_text.setText("专题");

    }

    // 请求远程数据到服务端
    @Override
    protected void requestMData() {
        // While a request is in flight, this call returns without sending another one.
        if (isLoading) {
            return;
        }
        if (entities.isEmpty()) {
            special_default_page.setVisibility(View.VISIBLE);
            special_error.setVisibility(View.GONE);
        }
        isLoading = true;
        String lastId = null;
        String createTime = null;
        // The == compares references, so this is true only when mRefreshTag is the same String
        // instance as TOP_REFRESH_TAG, such as a literal "1". For a top refresh, the first (newest)
        // item serves as the cursor; otherwise the last item is used to page older news. An empty
        // list sends "0" for both values.
        if (mRefreshTag == TOP_REFRESH_TAG) {
            lastId = entities.isEmpty() ? "0" : String.valueOf(entities.get(0).getId());
            createTime = entities.isEmpty() ? "0" : String.valueOf(entities.get(0).getCreateTime());
        } else {
            lastId = entities.isEmpty() ? "0" : String.valueOf(entities.get(entities.size() - 1).getId());
            createTime = entities.isEmpty() ? "0" : String.valueOf(entities.get(entities.size() - 1).getCreateTime());
        }
        if (entities.isEmpty()) {
            special_default_page.setVisibility(View.VISIBLE);
            special_error.setVisibility(View.GONE);
        }
        // The reply goes to the base class listener, and mRefreshTag tells the server whether
        // newer or older items are wanted.
        NewsLogic.requestTopicNews(topicItem.getId(), lastId, createTime, mRefreshTag, listener);
    }

    @Override
    protected int getTopicId() {
        return topicItem.getId();
    }

    @Override
    protected void onReciveClearDataTag() {
        // The clear signal deletes cached rows for this topic only; other topics' news stays in
        // the database.
        DBNewsLogic.deleteNewsByTopicId(topicItem.getId());
    }

    @Override
    protected List<NewsEntity> queryDbData() {
        return DBNewsLogic.queryNewsByTopicId(topicItem.getId());
    }
}
