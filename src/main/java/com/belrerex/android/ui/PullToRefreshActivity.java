/*
 * Base activity for screens built on a pull-to-refresh list. initListener records in mRefreshTag
 * which end of the list each pull comes from, then on refresh stamps the header's last-updated
 * label and calls the subclass's requestMData. animation gives the gif view an endless spin, and
 * onDestroy clears it. Subclasses must assign mPullToRefreshListView before initListener and gif
 * before animation or destroy, because both methods use those fields directly.
 */
package com.belrerex.android.ui;

import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belrerex.android.core.BaseActivity;
import com.belrerex.android.core.WGBaseAdapter;

public abstract class PullToRefreshActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Values of mRefreshTag: "1" for a pull from the top (start) of the list and "0" for a pull
     * from the bottom, so requestMData can tell which end was pulled.
     */
    protected static final String BOTTOM_REFRESH_TAG = "0";
    protected static final String TOP_REFRESH_TAG = "1";
    private static final String TAG = PullToRefreshActivity.class.getName();
    protected PullToRefreshListView mPullToRefreshListView;
    protected ListView content_view;
    protected ImageView gif;
    protected String mRefreshTag = TOP_REFRESH_TAG;
    protected Animation mRotateAnimation;
    protected WGBaseAdapter adapter;

    protected void initListener() {
        mPullToRefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
                // Any direction other than PULL_FROM_START, including PULL_FROM_END, counts as a
                // bottom pull.
                if (direction == PullToRefreshBase.Mode.PULL_FROM_START) {
                    mRefreshTag = TOP_REFRESH_TAG;
                } else {
                    mRefreshTag = BOTTOM_REFRESH_TAG;
                }
            }
        });
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Formats the current time as an abbreviated date and time, for example a short
                // month, day and clock time, and shows it as the header's last-updated label
                // before data is requested.
                String label = DateUtils.formatDateTime(PullToRefreshActivity.this, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                requestMData();
            }
        });

    }

    protected abstract void requestMData();

    protected void animation() {
        // Two full turns (0 to 720 degrees) around the view's centre every 2000 ms at a linear
        // rate, restarting forever, so the icon turns at a steady 360 degrees per second.
        mRotateAnimation =
                new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setInterpolator(new LinearInterpolator());
        mRotateAnimation.setDuration(2000);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setRepeatMode(Animation.RESTART);

        gif.setAnimation(mRotateAnimation);
    }

    @Override
    protected void onDestroy() {
        // Stops the endless rotation before the activity is torn down.
        gif.clearAnimation();
        super.onDestroy();
    }
}
