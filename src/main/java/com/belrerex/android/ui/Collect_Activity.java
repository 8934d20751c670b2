/*
 * Shows the user's collection categories in a fixed list with pull-to-refresh turned off. onResume
 * calls CollectLogic.requestCollect every time the screen comes forward. The listener then
 * replaces the whole list and switches between the list and the default, empty and error layouts.
 * A rotating image runs as an indicator until the screen is destroyed.
 */
package com.belrerex.android.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.core.BaseActivity;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.entity.CollectEntity;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.logic.CollectLogic;
import com.belrerex.android.ui.adapter.Collect_Adapter;
import com.belrerex.android.util.GsonUtil;
import com.belrerex.social.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class Collect_Activity extends BaseActivity implements View.OnClickListener {
	@SuppressWarnings("unused")
	private static final String TAG = Collect_Activity.class.getName();

	private ListView collect_listView;
	private LayoutInflater inflater;
	/**
	 * Collect_Adapter is built on this same list, so the listener changes it in place and then
	 * calls notifyDataSetChanged.
	 */
	private List<CollectEntity> entities = new ArrayList<CollectEntity>();
	private Collect_Adapter collect_adapter;
	private PullToRefreshListView mPullToRefreshListView;
	private LinearLayout collect_default_page;
	private LinearLayout collect_null;
	private LinearLayout collect_error;
	private ImageView gif;
	private Animation mRotateAnimation;

	/**
	 * Sets the placeholders for each outcome. Data shows the list, an empty result shows
	 * collect_null, and a nonzero error code, a parse exception or a failed request shows
	 * collect_error.
	 */
	private final ResponseAdapter listener = new ResponseAdapter() {
		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				RemoteEntity remote = GsonUtil.jsonToObject(response, RemoteEntity.class);
				if (RemoteEntity.SUCCESS_CODE.equals(remote.getErrorCode())) {
					List<CollectEntity> tmp = GsonUtil.jsonToList(GsonUtil.toJson(remote.getServerJson()),
							Constance.TYPE_TOKEN_COLLECT_LIST);
					if (tmp != null && !tmp.isEmpty()) {
						collect_default_page.setVisibility(View.GONE);
						mPullToRefreshListView.setVisibility(View.VISIBLE);
						collect_null.setVisibility(View.GONE);
						collect_error.setVisibility(View.GONE);
						// Clearing before adding keeps a repeat load from onResume from
						// duplicating rows that are already shown.
						entities.clear();
						entities.addAll(tmp);
						collect_adapter.notifyDataSetChanged();
					} else {
						collect_default_page.setVisibility(View.GONE);
						mPullToRefreshListView.setVisibility(View.GONE);
						collect_null.setVisibility(View.VISIBLE);
						collect_error.setVisibility(View.GONE);
					}
				} else {
					collect_default_page.setVisibility(View.GONE);
					mPullToRefreshListView.setVisibility(View.GONE);
					collect_null.setVisibility(View.GONE);
					collect_error.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				LogUtil.e(TAG,e.getMessage(),e);
				collect_default_page.setVisibility(View.GONE);
				mPullToRefreshListView.setVisibility(View.GONE);
				collect_null.setVisibility(View.GONE);
				collect_error.setVisibility(View.VISIBLE);
			}
		};

		@Override
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			collect_default_page.setVisibility(View.GONE);
			mPullToRefreshListView.setVisibility(View.GONE);
			collect_null.setVisibility(View.GONE);
			collect_error.setVisibility(View.VISIBLE);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.collect_layout);
		// initView has to run before animation, because animation uses the gif view that initView
		// looks up.
		initView();
		animation();
	}

	private void initView() {
		inflater = getLayoutInflater();
		collect_adapter = new Collect_Adapter(this, entities,imageLoader);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.collect_list);
		collect_default_page = (LinearLayout) findViewById(R.id.collect_default_page);
		collect_null = (LinearLayout) findViewById(R.id.collect_null);
		collect_error = (LinearLayout) findViewById(R.id.collect_error);
		gif = (ImageView) findViewById(R.id.collect_gif);
		// Pulling is disabled, so the list reloads only through onResume.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		collect_listView = ((PullToRefreshListView) findViewById(R.id.collect_list))
				.getRefreshableView();
		collect_listView.setAdapter(collect_adapter);
		// The footer is inflated without a parent and added below the data rows of the list.
		View view_foot = inflater.inflate(R.layout.list_foot, null);
		collect_listView.addFooterView(view_foot);
		findViewById(R.id.collect_back).setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Requesting here rather than in onCreate means the list is fetched again each time the
		// user comes back to this screen.
		CollectLogic.requestCollect(listener);
	}

	private void animation() {
		// Spins two full turns, 720 degrees, around the view's centre every 2000 ms. The rotation
		// runs at constant speed and restarts forever until onDestroy clears it.
		mRotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setDuration(2000);
		mRotateAnimation.setRepeatCount(Animation.INFINITE);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		gif.setAnimation(mRotateAnimation);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		gif.clearAnimation();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.collect_back:
			finish();
			break;

		default:
			break;
		}
	}

}
