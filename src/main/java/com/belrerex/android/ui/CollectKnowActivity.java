/*
 * Lists the user's collected knowledge items for one category, one page at a time. requestMData
 * asks CollectLogic for page 1, or for the page after pageInfo on later calls. The shared listener
 * parses each response, appends its items to entities and switches between the list, error and
 * empty layouts. Tapping an item opens KnlDetailActivity for a result, and onActivityResult
 * removes that item when the detail screen reports it was uncollected. The edit button toggles
 * delete controls in the adapter.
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
import com.belrerex.android.entity.KnowledgeEntity;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.logic.CollectLogic;
import com.belrerex.android.ui.adapter.KnlAdapter;
import com.belrerex.android.util.GsonUtil;
import com.belrerex.social.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 知识收藏列表
 */
public class CollectKnowActivity extends BaseCollectActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String TAG = CollectKnowActivity.class.getName();
    /**
     * Rows shown in the list, in page order; the response callback appends each page, and
     * onActivityResult removes rows by index.
     */
    private List<KnowledgeEntity> entities = new ArrayList<KnowledgeEntity>();

    /**
     * 请求收藏知识列表的回调
     */
    private final ResponseAdapter listener = new ResponseAdapter() {
        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            // The refresh is marked complete before parsing, so the pull indicator stops whatever
            // the response holds.
            mPullToRefreshListView.onRefreshComplete();
            try {
                RemoteEntity remoteEntity = GsonUtil.jsonToObject(response, RemoteEntity.class);
                // Only a success code changes anything; any other code leaves the list and the
                // layouts as they are.
                if (RemoteEntity.SUCCESS_CODE.equals(remoteEntity.getErrorCode())) {
                    // requestMData reads pageInfo to choose the next page. When the page just
                    // loaded is the last one, for example page 3 of 3, pulling is switched off.
                    pageInfo = remoteEntity.getPageInfo();
                    if (pageInfo.getCurrentPage() == pageInfo.getCountPage()) {
                        mPullToRefreshListView
                                .setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    // The server payload is turned back into JSON and read as a list of
                    // KnowledgeEntity.
                    List<KnowledgeEntity> serverEntity = GsonUtil
                            .jsonToList(GsonUtil.toJson(remoteEntity
                                    .getServerJson()), Constance.TYPE_TOKEN_KNOW_LIST);
                    // An empty page leaves the list as it is; with nothing listed, the empty-state
                    // layout is shown.
                    if (serverEntity == null || serverEntity.isEmpty()) {
                        if (entities.isEmpty()) {
                            visible();
                        }
                        return;
                    }
                    // A non-empty page hides the loading and error layouts, shows the list and
                    // adds its items to the end of entities.
                    collect_default_page.setVisibility(View.GONE);
                    collect_error.setVisibility(View.GONE);
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    entities.addAll(serverEntity);
                    adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Parse failures are only logged; the layouts stay as they were.
                LogUtil.e(TAG, e.getMessage(), e);
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            mPullToRefreshListView.onRefreshComplete();
            Toast.makeText(getApplicationContext(), "亲，网络不给力哦！", Toast.LENGTH_SHORT).show();
            // The error layout replaces the list only when nothing has been listed yet, so if a
            // later page fails, the items already shown stay.
            if (entities.isEmpty()) {
                collect_default_page.setVisibility(View.GONE);
                mPullToRefreshListView.setVisibility(View.GONE);
                collect_error.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before initView, whose lookups depend on it, and initListener comes
        // after initView because it uses content_view; the first request goes out last.
        setContentView(R.layout.collect_layout);
        initView();
        initListener();
        animation();
        requestMData();
    }

    /**
     * 处理UI
     */
    @Override
    protected void initView() {
        super.initView();
        gif = (ImageView) findViewById(R.id.collect_gif);
        collect_default_page = (LinearLayout) findViewById(R.id.collect_default_page);
        collect_error = (LinearLayout) findViewById(R.id.collect_error);
        collect_null = (LinearLayout) findViewById(R.id.collect_null);
        // The adapter is given entities, the same list the response callback adds to before each
        // notifyDataSetChanged.
        adapter = new KnlAdapter(this, entities, KnlAdapter.TYPE_COLLECT_KNOW_LIST);
        content_view.setAdapter(adapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        // Item taps go to onItemClick. The edit button's listener is set in the base class and
        // also ends up in onClick.
        content_view.setOnItemClickListener(this);
        findViewById(R.id.collect_back).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        gif.clearAnimation();
    }

    /**
     * 获取页面数据
     */
    @Override
    protected void requestMData() {
        // With no pageInfo yet, page 1 is requested. After that, the next page is requested while
        // one remains (page 2 of 3 asks for page 3), and at page 3 of 3 pulling is turned off
        // instead.
        if (pageInfo == null) {
            CollectLogic.requestCollectKnowByCategoryId(categoryId, 1, listener);
        } else {
            if (pageInfo.getCurrentPage() + 1 <= pageInfo.getCountPage()) {
                CollectLogic.requestCollectKnowByCategoryId(categoryId, pageInfo.getCurrentPage() + 1, listener);
            } else {
                mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            }
        }
    }

    /**
     * 条目点击事件处理
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions are taken as one past the entity indices, so a tap at position 3 opens
        // entities index 2. The index stays in clickPos for onActivityResult.
        clickPos=position-1;
        Intent toDetailIntent = new Intent(CollectKnowActivity.this,
                KnlDetailActivity.class);
        toDetailIntent.putExtra("knowId", entities.get(clickPos).getId());
        toDetailIntent
                .putExtra("knowTitle", entities.get(clickPos)
                        .getTitle());
        toDetailIntent.putExtra("knowCategory", entities.get(clickPos).getCategoryId());
        toDetailIntent.putExtra("isComeFromCollected", true);
        // The request code is matched in onActivityResult to remove this item.
        startActivityForResult(toDetailIntent, Constance.REQUEST_CODE_KNOWLEDGE_DETAIL);
    }

    /**
     * 用户点击事件监听器
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.collect_back:
                finish();
                break;
            case R.id.cancel_collect_delete:
                // showDelete flips on each tap: the first tap shows the adapter's delete controls
                // and labels the button 完成, and the next tap hides them and labels it 编辑.
                if (!showDelete) {
                    showDelete = true;
                    cancel_collect_delete.setText("完成");
                    ((KnlAdapter) adapter).setShow_collect_delete(true);
                    adapter.notifyDataSetChanged();
                } else {
                    showDelete = false;
                    cancel_collect_delete.setText("编辑");
                    ((KnlAdapter) adapter).setShow_collect_delete(false);
                    adapter.notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_CODE_EXECUTE_PRE_LOGIC from the detail screen means the item was uncollected. It is
        // removed at the index stored on click.
        if (Constance.REQUEST_CODE_KNOWLEDGE_DETAIL == requestCode && Constance.RESULT_CODE_EXECUTE_PRE_LOGIC == resultCode) {
            entities.remove(clickPos);
            adapter
                    .notifyDataSetChanged();
        }
    }
}
