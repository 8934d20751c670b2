/*
 * Base class for fragments built on a pull-to-refresh list. It holds the shared loading, error and
 * popup views, records in mRefreshTag which end the user pulled from, stamps the refresh time on
 * the header, then calls refreshCallback for subclasses. Subclasses must assign these view fields
 * before calling setPullToRefreshListener or gifview.
 */
package com.belrerex.android.ui.fragment;

import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belrerex.android.core.BaseFragment;

public abstract class PullToRefreshFragment extends BaseFragment {
	/**
	 * Top pull ("1") means refresh from the start; bottom pull ("0") means load more; subclasses
	 * pass mRefreshTag to their requests.
	 */
	protected final static String TOP_REFRESH_TAG = "1";
	protected final static String BOTTOM_REFRESH_TAG = "0";

	
	protected ImageView gif;
	protected Animation mRotateAnimation;

	protected PullToRefreshListView mPullToRefreshView;
	protected String mRefreshTag = TOP_REFRESH_TAG;

	protected LinearLayout content_loading;
	protected LinearLayout content_error;
	protected LinearLayout delete_layout;
	protected LinearLayout list_popu_fresh;
	protected TextView tv_popu_fresh;

	/**
	 * Message arg1 2 hides the refresh popup; 0 hides the delete layout and calls the dismiss
	 * hook; other values do nothing.
	 */
	protected Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.arg1 == 2) {
				list_popu_fresh.setVisibility(View.GONE);
			}else if (msg.arg1 == 0){
				//取消删除pop
				delete_layout.setVisibility(View.GONE);
				dislikePopLayoutDismiss();
			}
			super.handleMessage(msg);
		}
	};

	
	protected void setPullToRefreshListener() {
		if (mPullToRefreshView != null) {
			// 上拉下拉监听
			mPullToRefreshView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

				@Override
				public void onPullEvent(PullToRefreshBase<ListView> refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
					// Any direction other than PULL_FROM_START counts as a bottom pull.
					if (direction == PullToRefreshBase.Mode.PULL_FROM_START)
						mRefreshTag = TOP_REFRESH_TAG;
					else
						mRefreshTag = BOTTOM_REFRESH_TAG;
				}
			});
			// 下拉刷新，上拉加载更多
			mPullToRefreshView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase temp) {
					// Current date and time in abbreviated form, shown as the last-updated label.
					String label = DateUtils.formatDateTime(getActivity(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

					// 更新时间
					temp.getLoadingLayoutProxy().setLastUpdatedLabel(label);
					refreshCallback();
				}
			});
		}
	}
	
	/**
	 * Subclasses reload their own list here.
	 */
	public abstract void refreshSelfData();
	
	/**
	 * Empty hook that subclasses override to start the refresh request.
	 */
	protected void refreshCallback() {
		
	}

	protected void gifview() {
		// Two full turns about the view's centre every 2000 ms at constant speed, repeated
		// forever; gif must already be assigned.
		mRotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		LinearInterpolator lin = new LinearInterpolator();
		mRotateAnimation.setInterpolator(lin);
		mRotateAnimation.setDuration(2000);// 设置动画持续周期
		mRotateAnimation.setRepeatCount(Animation.INFINITE);// 设置重复次数
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		gif.setAnimation(mRotateAnimation);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing stops the endlessly repeating rotation when the fragment is destroyed.
		if(gif != null)
			gif.clearAnimation();
	}
	
	/**
	 * Empty hook run after the delete popup is hidden.
	 */
	protected void dislikePopLayoutDismiss(){
		
	}
}
