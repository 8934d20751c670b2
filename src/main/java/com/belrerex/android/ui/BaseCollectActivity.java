/*
 * Shared setup for screens that list collected items. onCreate reads categoryId and categoryName
 * from the launching intent. initView binds the pull-to-refresh list collect_list, lets it be
 * pulled only from its end, shows the edit/delete button and puts the category name in the title,
 * and initListener sends that button's taps to the subclass's onClick. Subclasses set the layout
 * before calling initView, and they assign collect_default_page and collect_null themselves, which
 * visible() needs.
 */
package com.belrerex.android.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belrerex.android.R;
import com.belrerex.android.entity.PageEntity;

public abstract class BaseCollectActivity extends PullToRefreshActivity {

    protected LinearLayout collect_default_page, collect_error, collect_null; //错误提示界面
    protected Button cancel_collect_delete; //取消/删除收藏
    protected TextView collect_titie;
    /**
     * Entity index of the last tapped row, kept so a later activity result can act on the same
     * item.
     */
    protected int clickPos=0;
    protected String categoryId; //分类ID
    protected String categoryName; //种类名字
    /**
     * Paging info from the last successful response; it stays null until then, which the subclass
     * takes to mean that page 1 is wanted.
     */
    protected PageEntity pageInfo; //页面信息
    protected boolean showDelete = false;//是否显示删除按钮

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryId = getIntent().getStringExtra("categoryId");
        categoryName = getIntent().getStringExtra("categoryName");
    }

    /**
     * 处理UI
     */
    protected void initView() {
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.collect_list);
        mPullToRefreshListView
                .setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        content_view = ((PullToRefreshListView) findViewById(R.id.collect_list))
                .getRefreshableView();
        cancel_collect_delete = (Button) findViewById(R.id.cancel_collect_delete);
        cancel_collect_delete.setVisibility(View.VISIBLE);
        collect_titie = (TextView) findViewById(R.id.collect_titie);
        collect_titie.setTextColor(getResources().getColor(R.color.nav_top_radio));
        collect_titie.setText(categoryName);
    }

    @Override
    protected void initListener() {
        super.initListener();
        cancel_collect_delete.setOnClickListener(this);
    }

    /**
     * 当前页面没有一篇文章时调用此方法进行UI更新
     */
    public void visible() {
        // Empty state, used when the first page comes back with no items: with nothing listed
        // there is nothing to edit, so the edit button is hidden along with the list.
        collect_default_page.setVisibility(View.GONE);
        mPullToRefreshListView.setVisibility(View.GONE);
        collect_null.setVisibility(View.VISIBLE);
        cancel_collect_delete.setVisibility(View.GONE);
    }
}
