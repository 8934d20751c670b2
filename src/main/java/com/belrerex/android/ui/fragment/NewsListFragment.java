/*
 * Shows a pull-to-refresh list of news for one category, or the recommended feed when navItem is
 * null. initData fills it from the local database, and requestNewsList fetches more from the
 * server. newsListener puts new items in front on a top refresh and after the rest otherwise,
 * caches them and switches between the loading, error and list views. A long press opens a popup
 * over the row, and onClick runs its read, collect and dislike actions using the row index stored
 * in each action's tag. A dislike removes the row at once and is held for three seconds, during
 * which the cancel button can restore it.
 */
package com.belrerex.android.ui.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.umeng.analytics.MobclickAgent;
import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.entity.NavigateItem;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.logic.CollectLogic;
import com.belrerex.android.logic.NewsLogic;
import com.belrerex.android.logic.db.DBNewsLogic;
import com.belrerex.android.logic.db.DbReadStatusLogic;
import com.belrerex.android.task.CacheTask;
import com.belrerex.android.toolbox.SocialTools;
import com.belrerex.android.ui.NewsDetailActivity;
import com.belrerex.android.ui.adapter.NewsAdapter;
import com.belrerex.android.util.GsonUtil;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.WGSocialService;
import com.belrerex.social.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class NewsListFragment extends PullToRefreshFragment implements View.OnClickListener {

    private static final String TAG = NewsListFragment.class.getName();

    /**
     * Not assigned here; it must be non-null before initListener runs, because that method
     * attaches the tap and long-press listeners to it.
     */
    protected ListView news_listview;

    /**
     * Backing list for the adapter in display order, and its index is the list position minus the
     * header views. Every change to it is followed by adapter.notifyDataSetChanged().
     */
    protected List<NewsEntity> entities = new ArrayList<NewsEntity>();

    protected NewsAdapter adapter = null;

    /**
     * Lets only one news request run at a time: requestNewsList sets it and both newsListener
     * callbacks clear it.
     */
    protected boolean refreshing = false;

    protected PopupWindow popupWindow;

    protected View popup_view;

    protected LinearLayout read_popup;

    protected LinearLayout collect_popup;

    protected ImageView collect_popup_icon;

    protected TextView collect_popup_txt;

    protected LinearLayout dislike_popup;

    protected ImageView dislike_popup_image;

    protected TextView dislike_popup_txt;

    protected Button dislike_cancel;

    /**
     * The most recently disliked item, held while its delayed message is pending so that cancel
     * can restore it.
     */
    protected NewsEntity dislikeTmp = null;

    /**
     * The item whose collect request is in flight. While it is non-null, another collect tap sends
     * nothing, and collectListener clears it.
     */
    protected NewsEntity collectTmp = null;

    /**
     * Index the disliked item had in entities, used to put it back at the same place on cancel.
     */
    protected int dislikePos = 0;

    /**
     * Category shown; null selects the recommended feed, which changes the cache key, the request
     * sent and the analytics label.
     */
    protected NavigateItem navItem;

    @Override
    protected void initView(View view) {
        super.initView(view);

        // The undo bar with its cancel button belongs to the fragment layout, while the popup
        // actions come from a separately inflated layout.
        delete_layout = (LinearLayout) view.findViewById(R.id.delete_layout);
        popup_view = View.inflate(getActivity(), R.layout.long_popup_layout, null);
        read_popup = (LinearLayout) popup_view.findViewById(R.id.read_popup);

        collect_popup = (LinearLayout) popup_view.findViewById(R.id.collect_popup);

        collect_popup_icon = (ImageView) popup_view.findViewById(R.id.collect_popup_icon);

        collect_popup_txt = (TextView) popup_view.findViewById(R.id.collect_popup_txt);

        dislike_popup = (LinearLayout) popup_view.findViewById(R.id.dislike_popup);
        dislike_popup_image = (ImageView) popup_view.findViewById(R.id.dislike_popup_image);
        dislike_popup_txt = (TextView) popup_view.findViewById(R.id.dislike_popup_txt);
        dislike_cancel = (Button) delete_layout.findViewById(R.id.dislike_cancel); // 取消删除按钮


        // Built once and reused for every long press; its size and position are set again each
        // time it is shown.
        popupWindow = new PopupWindow(popup_view);

    }

    @Override
    protected void initListener() {
        super.initListener();

        setPullToRefreshListener();

        // Tapping the error view retries through refreshSelfData, which does nothing in this
        // class.
        content_error.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshSelfData();
            }
        });

        news_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // ListView positions count header views first, so subtracting them gives the index
                // in entities. With one header, position 3 maps to index 2, and a tap on the
                // header gives -1 and is ignored.
                int curPos = position - news_listview.getHeaderViewsCount();

                if (curPos >= 0) {
                    NewsEntity clickNews = entities.get(curPos);

                    // 新闻详情界面点击事件
                    Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                    // The index is sent so that the detail screen can return it to
                    // onActivityResult, which removes the item there.
                    intent.putExtra("curPos", curPos);
                    intent.putExtra("newsId", clickNews.getId());
                    intent.putExtra("newsTitle", clickNews.getTitle());
                    intent.putExtra("newsSource", clickNews.getSource());
                    intent.putExtra("newsCreateTime", clickNews.getCreateTime());
                    intent.putExtra("categoryId", clickNews.getCategoryId());
                    startActivityForResult(intent, Constance.REQUEST_CODE_NEWS_DETAIL);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                    // 点击过的新闻放到已读数据库中
                    DbReadStatusLogic.saveReadStatus(String.valueOf(clickNews.getId()), clickNews.getCategoryId());

                    // The analytics event is labelled with the category name, or with the
                    // recommended label when navItem is null.
                    HashMap<String, String> umEventMap = new HashMap<String, String>();
                    umEventMap.put("新闻分类", navItem == null ? "推荐" : navItem.getName());
                    MobclickAgent.onEvent(getActivity(), Constance.NEWS_LIST_CLICK_EVENT_ID, umEventMap);
                }

            }
        });

        news_listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int curPos = position - news_listview.getHeaderViewsCount();
                if (curPos >= 0) {
                    int top = view.getTop(); // 这个View与父容器最顶部的间距，top一般 == 0，当顶部有View部分遮挡时小于0

                    if (top < 0) {
                        news_listview.setSelection(position); // 设置ListView当前的位置为当前所在View的位置,如果不加这句以列表向上滚动了的View listview.getLocationOnScreen(location);方法得到的Y坐标取不到
                    }

                    // Screen coordinates of the row; the popup gets the row's width and height so
                    // that it covers the row exactly.
                    int[] location = new int[2];
                    view.getLocationOnScreen(location);

                    popupWindow.setWidth(view.getWidth());
                    popupWindow.setHeight(view.getHeight());
                    popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    popupWindow.setAnimationStyle(R.style.PopupAnimation);

                    if (top < 0) {
                        // A row partly scrolled above the top has a negative top, e.g. -30, so
                        // adding 30 to its screen Y moves the popup down onto the visible part.
                        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1] + Math.abs(top));// 配合listview.setSelection(position);解决了popupWindow显示的位置不正确的问题
                    } else {
                        popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0], location[1]);
                    }
                    popupWindow.setFocusable(true);
                    popupWindow.setOutsideTouchable(true);
                    // update() applies the focus and outside-touch flags to the window that is
                    // already showing.
                    popupWindow.update();
                    // onClick reads the row index back from these tags, so they are set on every
                    // show to point at the row just pressed.
                    read_popup.setTag(curPos);
                    collect_popup.setTag(curPos);
                    dislike_popup.setTag(curPos);

                    // The collect action's icon and label reflect the item's collect state in the
                    // local database.
                    if (DBNewsLogic.checkNewsCollect(entities.get(curPos))) {
                        collect_popup_icon.setImageResource(R.drawable.collect_sel_icon);
                        collect_popup_txt.setText("已收藏");
                    } else {
                        collect_popup_icon.setImageResource(R.drawable.collect_nor_icon);
                        collect_popup_txt.setText("收藏");
                    }

                }

                return true;
            }
        });

        // All four actions go to this fragment's onClick.
        collect_popup.setOnClickListener(this);
        dislike_popup.setOnClickListener(this);
        dislike_cancel.setOnClickListener(this);
        read_popup.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int curPos = 0;
        switch (v.getId()) {
            case R.id.read_popup:
                popupWindow.dismiss();
                // playNews receives the whole list and the index to start from.
                curPos = (Integer) v.getTag();
                playNews(entities, curPos);
                break;
            case R.id.collect_popup:
                curPos = (Integer) v.getTag();
                // Type "1" asks to collect and "0" to remove an existing collection, chosen from
                // the local database. While a request is in flight, collectTmp is set, so nothing
                // is sent and the popup stays open.
                if (collectTmp == null) {
                    collectTmp = entities.get(curPos);
                    String type = "1";
                    if (DBNewsLogic.checkNewsCollect(collectTmp)) {
                        type = "0";
                    }
                    CollectLogic.requestCollectNews(collectTmp.getId(), type, collectListener);
                    popupWindow.dismiss();
                }
                // The local state has not changed yet, so a collected item shows the cancel
                // message and an uncollected one the collected message.
                if (DBNewsLogic.checkNewsCollect(entities.get(curPos))) {
                    Toast.makeText(getActivity(), "取消收藏", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "已收藏", Toast.LENGTH_SHORT).show();
                }

                // Each share media that is not shared through an external app, and is authorized
                // when it needs to be, gets a direct share built from the item. The last argument
                // is true when the database reports the item as not collected.
                for (ShareMedia shareMedia : ShareMedia.values()) {
                    if (shareMedia.isShareWithApp()) {
                        continue;
                    }
                    if (shareMedia.isNeedOauth() && !WGSocialService.getSocialService(getActivity().getApplicationContext()).isOauthed(shareMedia)) {
                        continue;
                    }

                    WGSocialService.getSocialService(getActivity().getApplicationContext()).directShare(SocialTools.getMediaObjectByNews(entities.get(curPos), shareMedia, !DBNewsLogic.checkNewsCollect(entities.get(curPos))), shareMedia, getActivity(), null);
                }

                break;
            case R.id.dislike_popup:
                curPos = (Integer) v.getTag();
                // An earlier dislike still pending can no longer be undone: it takes effect now.
                if (dislikeTmp != null && handler.hasMessages(0, dislikeTmp)) {
                    handler.removeMessages(0, dislikeTmp);
                    dislikePopLayoutDismiss();
                }
                // The row leaves entities at once, and the undo bar appears over the list.
                dislikePos = curPos;
                dislikeTmp = entities.get(curPos);
                popupWindow.dismiss();
                delete_layout.setVisibility(View.VISIBLE);
                entities.remove(curPos);
                adapter.notifyDataSetChanged();
                // obtainMessage() leaves what at 0, so this message is matched by
                // removeMessages(0, dislikeTmp) through its what and obj. That lets each pending
                // dislike be dropped on its own; arg1 0 marks it for the shared handler, and it
                // fires 3000 ms later.
                Message meg = handler.obtainMessage();
                meg.arg1 = 0;
                meg.obj = dislikeTmp;
                handler.sendMessageDelayed(meg, 3 * 1000);
                break;
            case R.id.dislike_cancel:
                if (dislikeTmp != null) {
                    // Only the most recent dislike is held, so only that one can be restored; its
                    // pending message is dropped. dislikeTmp is cleared so a second cancel does nothing.
                    handler.removeMessages(0, dislikeTmp);
                    // dislikePos is the index before removal, so an item taken from index 4 goes
                    // back between the items now at 3 and 4.
                    entities.add(dislikePos, dislikeTmp);
                    adapter.notifyDataSetChanged();
                    delete_layout.setVisibility(View.GONE);
                    dislikeTmp = null;
                }
                break;
        }
    }

    protected void initData() {
        // With no navItem, the recommended category is read from the local cache. The list is only
        // shown when the cache has rows.
        List<NewsEntity> tmp = DBNewsLogic.queryNewsByCategoryId(navItem == null ? Constance.RECOMMEND_CATAGORY_ID : navItem.getId());
        // entities is cleared even when the cache is empty, and the loading view is then left as
        // it was.
        entities.clear();
        if (tmp != null && !tmp.isEmpty()) {
            entities.addAll(tmp);
            adapter.notifyDataSetChanged();

            content_error.setVisibility(View.GONE);
            content_loading.setVisibility(View.GONE);
            mPullToRefreshView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void refreshCallback() {
        // mRefreshTag says whether the pull came from the top or the bottom, which decides the
        // cursor sent and how the reply is merged.
        requestNewsList(mRefreshTag);
    }

    protected final ResponseAdapter newsListener = new ResponseAdapter() {
        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            try {
                RemoteEntity remote = GsonUtil.jsonToObject(response, RemoteEntity.class);

                if (RemoteEntity.SUCCESS_CODE.equals(remote.getErrorCode())) {
                    // The envelope is parsed first, then its server payload is serialized back to
                    // JSON and parsed as a news list.
                    List<NewsEntity> temp = GsonUtil.jsonToList(GsonUtil.toJson(remote.getServerJson()), Constance.TYPE_TOKEN_NEWS_LIST);
                    if (temp != null && !temp.isEmpty()) {
                        if (TOP_REFRESH_TAG.equals(mRefreshTag)) {
                            content_error.setVisibility(View.GONE);
                            content_loading.setVisibility(View.GONE);
                            mPullToRefreshView.setVisibility(View.VISIBLE);
                            // A clear flag from the server drops the current list and the
                            // category's cached rows, but only when a category is shown; the
                            // recommended feed keeps its items.
                            if (remote.getIsClear() == RemoteEntity.CLEAR_DATA_TAG && navItem != null) {
                                entities.clear();
                                DBNewsLogic.clearNewsByCategory(navItem.getId());
                            }
                            // A top refresh puts the new page in front, so the newest items stay
                            // first.
                            entities.addAll(0, temp);
                            if (!entities.isEmpty()) {

                                if (getActivity() != null) {
                                    // The banner reports the size of the new page, e.g. 5 items
                                    // fill the update string with 5. A message with arg1 2 is
                                    // posted 1.5 seconds later for the shared handler.
                                    tv_popu_fresh.setText(getActivity().getResources().getString(R.string.update, temp.size()));
                                    list_popu_fresh.setVisibility(View.VISIBLE);
                                    Message messge = handler.obtainMessage();
                                    messge.arg1 = 2;
                                    handler.sendMessageDelayed(messge, 1500);
                                }
                            }
                        } else {
                            entities.addAll(temp);
                        }
                        adapter.notifyDataSetChanged();
                        // Only the newly received page is handed to the cache task, not the whole
                        // list.
                        CacheTask.getmInstance().add(temp);
                    } else {
                        if (TOP_REFRESH_TAG.equals(mRefreshTag)) {
                            if (getActivity() != null) {
                                tv_popu_fresh.setText(getActivity().getResources().getString(R.string.update_on));
                                list_popu_fresh.setVisibility(View.VISIBLE);
                                Message messge = handler.obtainMessage();
                                messge.arg1 = 2;
                                handler.sendMessageDelayed(messge, 1500);
                            }
                        } else {
                            if (NewsListFragment.this.getActivity() != null) {
                                Toast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        }

                    }
                }
            } catch (Exception e) {
                // A parse failure is only logged; the view updates below still run, so the refresh
                // indicator is stopped and refreshing is cleared.
                LogUtil.e(TAG, e.getMessage(), e);
            }
            // A first load that brought nothing to show replaces the loading view with the error
            // view, from which the user can retry.
            if (entities.isEmpty()) {
                content_error.setVisibility(View.VISIBLE);
                content_loading.setVisibility(View.GONE);
                mPullToRefreshView.setVisibility(View.GONE);
            }
            if (mPullToRefreshView != null && mPullToRefreshView.isRefreshing()) {
                mPullToRefreshView.onRefreshComplete();
            }
            refreshing = false;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // With items already shown, a failure keeps them and shows a toast. With none, the
            // error view replaces the list, and the null checks cover views that no longer exist.
            if (!entities.isEmpty()) {
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "您的网络不太好，请稍候重试",
                            Toast.LENGTH_SHORT).show();
                }
            } else {
                if (content_error != null) {
                    content_error.setVisibility(View.VISIBLE);
                }
                if (content_loading != null) {
                    content_loading.setVisibility(View.GONE);
                }
                if (mPullToRefreshView != null) {
                    mPullToRefreshView.setVisibility(View.GONE);
                }

            }

            if (mPullToRefreshView != null && mPullToRefreshView.isRefreshing()) {
                mPullToRefreshView.onRefreshComplete();
            }
            refreshing = false;
        }
    };

    protected final ResponseAdapter collectListener = new ResponseAdapter() {
        @Override
        public void onResponse(String response) {
            super.onResponse(response);
            try {
                // On success the status is set to 1, then to 0 if the database still reports the
                // item as collected, and saved. collectTmp is cleared on every outcome so the next
                // collect tap can send a request.
                RemoteEntity remote = GsonUtil.jsonToObject(response, RemoteEntity.class);
                if (RemoteEntity.SUCCESS_CODE.equals(remote.getErrorCode())) {
                    collectTmp.setCollectStatus(1);
                    if (DBNewsLogic.checkNewsCollect(collectTmp)) {
                        collectTmp.setCollectStatus(0);
                    }
                    DBNewsLogic.saveNewCollectStatus(collectTmp);
                }
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage(), e);
            }

            collectTmp = null;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            super.onErrorResponse(error);
            collectTmp = null;
        }
    };

    /**
     * Synchronized and guarded by refreshing, so a call made while a request is pending does
     * nothing. The cursor is the first item's id and create time on a top refresh and the last
     * item's otherwise, or "0" for both on an empty list; with ids 90 down to 60, a top refresh
     * sends 90 and a bottom load sends 60. The two request methods take the tag in different
     * argument positions.
     */
    protected synchronized void requestNewsList(String refreshTag) {
        if (!refreshing) {
            refreshing = true;
            String newsId = "0";
            String time = "0";
            if (TOP_REFRESH_TAG.equals(refreshTag)) {
                newsId = entities.isEmpty() ? "0" : String.valueOf(entities.get(0).getId());
                time = entities.isEmpty() ? "0" : String.valueOf(entities.get(0).getCreateTime());
            } else {
                newsId = entities.isEmpty() ? "0" : String.valueOf(entities.get(entities.size() - 1).getId());
                time = entities.isEmpty() ? "0" : String.valueOf(entities.get(entities.size() - 1).getCreateTime());
            }
            if (navItem != null) {
                NewsLogic.requestNewsByCategory(navItem.getId(), refreshTag, newsId, time, newsListener);
            } else {
                NewsLogic.requestNewsRecommend(newsId, time, refreshTag, newsListener);
            }
        }

    }

    @Override
    public void refreshSelfData() {

    }

    protected void reading_popup() {

    }

    @Override
    protected void dislikePopLayoutDismiss() {
        if (dislikeTmp != null) {
            DBNewsLogic.deleteDislikeNews(dislikeTmp);
            NewsLogic.requestDislikeNews(dislikeTmp.getId());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_NEWS_DETAIL is the request code used when opening details. Result
        // RESULT_CODE_UNEXECUTE_PRE_LOGIC (disliked) removes the item at the position sent back and
        // its cached row, and -1 means no position was returned.
        if (Constance.REQUEST_CODE_NEWS_DETAIL == requestCode && Constance.RESULT_CODE_UNEXECUTE_PRE_LOGIC == resultCode) {
            // -1 is the fallback when the result carries no index, and it skips the removal.
            int curPos = data.getIntExtra("curPos", -1);
            if (curPos != -1) {
                DBNewsLogic.deleteDislikeNews(entities.get(curPos));
                entities.remove(curPos);
            }
        }
        // The adapter is refreshed for every returned result, not only for dislikes.
        adapter.notifyDataSetChanged();
    }
}
