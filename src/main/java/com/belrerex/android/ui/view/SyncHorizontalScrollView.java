/*
 * A horizontal scroll view that shows or hides a right-arrow hint, depending on whether more
 * navigation content lies to the right. setSomeParam must be called first: it stores the views and
 * reads the screen width from the application metrics. Both showAndHideArrow and onScrollChanged
 * dereference mContext. The arrow is hidden when the content fits the screen or the scroll reaches
 * the right end, and shown otherwise.
 */
package com.belrerex.android.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import com.belrerex.android.core.WGApplication;

public class SyncHorizontalScrollView extends HorizontalScrollView {
    private Activity mContext;
    private View more_columns, nav_content,rl_tab;
    private ImageView rightImage;
    private int windowWitdh = 0;

    public SyncHorizontalScrollView(Context context) {
        super(context);
    }

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置导航内容、右侧箭头等视图，并记录屏幕宽度
     */
    public void setSomeParam(View rg_nav_content, ImageView slide_tag_right, Activity context,
            View more_columns, View rl_tab) {
        this.mContext = context;
        this.nav_content = rg_nav_content;
        this.more_columns = more_columns;
        this.rl_tab = rl_tab;
        this.rightImage = slide_tag_right;
        windowWitdh = WGApplication.getInstance().getMetrics().widthPixels;
    }

    // 根据宽度和位置显示或隐藏右侧箭头
    public void showAndHideArrow() {
        if (mContext.isFinishing()) {
            return;
        }
        if (nav_content == null) {
            return;
        }
        // Measuring with unspecified specs makes getMeasuredWidth report the full content width
        // rather than the visible width.
        this.measure(0, 0);
        if (windowWitdh >= getMeasuredWidth()) {
            rightImage.setVisibility(View.INVISIBLE);
        } else {
            if (getScrollX() == 0) {
                rightImage.setVisibility(View.VISIBLE);
            } else if (getScrollX() == (getMeasuredWidth() - windowWitdh)) {
                rightImage.setVisibility(View.INVISIBLE);
            } else {
                rightImage.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The measured-width check runs first, then the block below recomputes visibility from
        // nav_content's laid-out width and the new position l, so its result is the one that
        // stays.
        showAndHideArrow();
        if (mContext.isFinishing()) {
            return;
        }
        if (nav_content == null) {
            return;
        }
        if (rightImage == null) {
            return;
        }
        if (nav_content.getWidth() <= windowWitdh) {
            rightImage.setVisibility(View.INVISIBLE);
        } else {
            if (l == 0) {
                rightImage.setVisibility(View.VISIBLE);
            } else if ((nav_content.getWidth() - l + more_columns.getPaddingRight()) == windowWitdh) {
                rightImage.setVisibility(View.INVISIBLE);
            } else {
                rightImage.setVisibility(View.VISIBLE);
            }
        }
    }
}
