/*
 * Shows one channel's news in a pull-to-refresh list and, for the hot channel only, adds a banner
 * carousel as the list header. onCreateView builds the views, wires the listeners, draws banners
 * cached in the database and then asks the server for fresh ones; a good response rebuilds the
 * carousel and rewrites the cache. A Handler runnable moves the carousel forward every three
 * seconds, and flings on the flipper move it by hand and restart that timer. Both paths go through
 * bannerChange, which keeps currentPlayPos, the indicator bar and the title in step. Tapping the
 * header opens a topic screen or a news detail screen for the banner at currentPlayPos.
 */
package com.belrerex.android.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.entity.BannerEntity;
import com.belrerex.android.entity.NavigateItem;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.logic.NewsLogic;
import com.belrerex.android.logic.db.DBBannerLogic;
import com.belrerex.android.toolbox.ShareTools;
import com.belrerex.android.ui.NewsDetailActivity;
import com.belrerex.android.ui.TopicNews_Activity;
import com.belrerex.android.ui.adapter.NewsAdapter;
import com.belrerex.android.ui.view.SyncViewFlipper;
import com.belrerex.android.util.DateUtil;
import com.belrerex.android.util.GsonUtil;
import com.belrerex.social.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻fragment，显示新闻item列表
 * 
 */
public class NewsShow_Fragment extends NewsListFragment implements GestureDetector.OnGestureListener, View.OnTouchListener {
	private static final String TAG = NewsShow_Fragment.class.getName();
	/**
	 * Milliseconds between automatic banner advances; also the wait after a fling before auto-play
	 * resumes.
	 */
	private static final long ADV_PLAY_TIME = 3000;
	private View header_view;
	private LayoutInflater inflater;
	private TextView title;
	private SyncViewFlipper viewflipper_guide;
	private View view_horizontal01;
	/**
	 * The container passed to onCreateView; its tag holds the Boolean read in onResume, and banner
	 * touches ask it not to intercept.
	 */
	private ViewPager mPager;
	private ImageView middle_image;
	/**
	 * Banners in flipper order: index i matches the flipper child tagged i, and currentPlayPos
	 * indexes into this list.
	 */
	private List<BannerEntity> bannerEntities = new ArrayList<BannerEntity>();
	private Animation lInAnim, rOutAnim, rInAnim, lOutAnim;

	/**
	 * Start and end X offsets in pixels for the indicator bar's slide; each is a play position
	 * times middle_image's left edge.
	 */
	private int beginPosition;
	private int endPosition;
	private DisplayImageOptions options;
	private Animation view_anim;
	/**
	 * Index of the banner on screen; bannerChange moves it in step with the flipper and initAdv
	 * resets it to 0.
	 */
	private int currentPlayPos = 0;

	private GestureDetector gestureDetector = null;
	private ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	private Handler mHandler = new Handler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires the container to be a ViewPager; any other parent makes this cast throw
		// ClassCastException.
		mPager = (ViewPager) container;
		// The channel read here decides in initView, initData and onResume whether the banner
		// parts run at all.
		navItem = (NavigateItem) getArguments().getSerializable("navItem");
		this.inflater = inflater;
		// default_image is shown for an empty URI, a failed load and while loading; images are
		// cached in memory and on disk.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_image).showImageOnFail(R.drawable.default_image).showStubImage(R.drawable.default_image)
				.cacheInMemory().cacheOnDisc().build();
		View view = inflater.inflate(R.layout.news_fragment_item, container, false);
		// initView must run before initData, because initAdv uses the header views and inflater it
		// sets up; gifview also needs the gif view found there.
		initView(view);
		initListener();// 注册事件
		initData();// 请求服务器数据
		gifview();

		return view;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		gif = (ImageView) view.findViewById(R.id.news_gif);
		content_loading = (LinearLayout) view.findViewById(R.id.news_content_loading);
		content_error = (LinearLayout) view.findViewById(R.id.news_content_error);
		list_popu_fresh = (LinearLayout) view.findViewById(R.id.list_popu_fresh);
		tv_popu_fresh = (TextView) view.findViewById(R.id.tv_popu_fresh);

		mPullToRefreshView = (PullToRefreshListView) view.findViewById(R.id.news_refresh_list);
		mPullToRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
		news_listview = mPullToRefreshView.getRefreshableView();
		adapter = new NewsAdapter(getActivity(), entities, NewsAdapter.NEWS_ADAPTER_TYPE, imageLoader);

		// Only the hot channel (HOT_CATAGORY_ID) gets the banner header; every other channel is a
		// plain news list and never touches the banner fields.
		if (navItem.getId() == Constance.HOT_CATAGORY_ID) {
			// The header starts hidden, and initAdv shows it only once there is at least one
			// banner, so a hot channel without banners shows no empty header.
			header_view = this.inflater.inflate(R.layout.newstitle_viewflipper, null);
			header_view.setVisibility(View.GONE);
			viewflipper_guide = (SyncViewFlipper) header_view.findViewById(R.id.viewflipper_guide);
			view_horizontal01 = header_view.findViewById(R.id.view_horizontal01);
			title = (TextView) header_view.findViewById(R.id.viewfli_title);
			middle_image = (ImageView) header_view.findViewById(R.id.middle_image);
			gestureDetector = new GestureDetector(this);
			header_view.setOnClickListener(this);
			viewflipper_guide.setOnTouchListener(this);
			initAnim();
			// The header is added before setAdapter below, since older ListView versions reject
			// headers added after an adapter is set.
			news_listview.addHeaderView(header_view);
		}

		news_listview.setAdapter(adapter);
	}

	@Override
	protected void initData() {
		super.initData();
		if (navItem.getId() == Constance.HOT_CATAGORY_ID) {
			// Cached banners are drawn first so the carousel appears at once; the server answer
			// then replaces them.
			List<BannerEntity> tmp = DBBannerLogic.queryBanners();
			if (tmp != null && !tmp.isEmpty())
				initAdv(tmp);
			requestBannerData();
		}
	}

	private void requestBannerData() {
		// Offline, no request is made and the cached banners stay on screen.
		if (WGApplication.getInstance().networkIsAvailable())
			NewsLogic.requestAdvNews(bannerListener);
	}

	/**
	 * Replaces the banner data, rebuilds one flipper child per banner and restarts auto-play. With
	 * 3 banners: children tagged 0, 1, 2 are added, the title shows banner 0, currentPlayPos is 0
	 * and the first advance is posted 3000 ms later. Both callers pass only non-empty lists.
	 */
	private synchronized void initAdv(List<BannerEntity> banners) {
		synchronized (bannerEntities) {
			bannerEntities.clear();
			bannerEntities.addAll(banners);
			currentPlayPos = 0;
			if (!bannerEntities.isEmpty()) {
				header_view.setVisibility(View.VISIBLE);
				if (viewflipper_guide.getChildCount() > 0) {// 有新数据需要移除原有广告item
					// The pending advance is removed before the rebuild; since postDelayed below
					// queues another copy, skipping this would leave two runnables and double the
					// advance rate.
					mHandler.removeCallbacks(advPlayRunnable);
					viewflipper_guide.removeAllViews();
				}
				for (int i = 0; i < banners.size(); i++) {
					View viewfli = inflater.inflate(R.layout.viewflipper_image, null);
					viewfli.setTag(i);
					// Banner type 1 is a topic banner: its special badge is shown here, and
					// onClick opens the topic screen for it.
					if (bannerEntities.get(i).getBannerType() == 1)
						viewfli.findViewById(R.id.special).setVisibility(View.VISIBLE);
					else
						viewfli.findViewById(R.id.special).setVisibility(View.GONE);
					imageLoader.displayImage(banners.get(i).getBannerPic(), (ImageView) viewfli.findViewById(R.id.imageview_flipper), options);
					viewflipper_guide.addView(viewfli, lp);

					if (i == 0)
						title.setText(bannerEntities.get(i).getTitle());
				}

				if (viewflipper_guide.getChildCount() <= 0)
					setBannelDescription(0);
				mHandler.postDelayed(advPlayRunnable, ADV_PLAY_TIME);
			}
		}
	}

	/**
	 * Parses the server reply as a RemoteEntity and acts only on SUCCESS_CODE; the payload is
	 * turned back into JSON and parsed as a banner list. Parse errors are logged and swallowed,
	 * which leaves the cached banners showing.
	 */
	private final ResponseAdapter bannerListener = new ResponseAdapter() {
		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				RemoteEntity remote = GsonUtil.jsonToObject(response, RemoteEntity.class);
				if (RemoteEntity.SUCCESS_CODE.equals(remote.getErrorCode())) {
					List<BannerEntity> temp = GsonUtil.jsonToList(GsonUtil.toJson(remote.getServerJson()), Constance.TYPE_TOKEN_BANNER_LIST);
					if (temp != null && !temp.isEmpty()) {
						initAdv(temp);
						// 初始化缓存
						DBBannerLogic.saveBanners(temp);
						// 这里需要对更新时间更新
						ShareTools.saveBannerUpdateTime(DateUtil.getCurrentDateFormatWithyyyyMMdd());
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// A missing tag counts as true. The hot channel reloads on resume only while the tag is
		// not false, then sets it to false so later resumes skip the reload.
		boolean refreshAble = mPager.getTag() == null ? true : (Boolean) mPager.getTag();
		if (Constance.HOT_CATAGORY_ID == navItem.getId() && refreshAble) {
			requestNewsList(mRefreshTag);
			mPager.setTag(false);
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Auto-play ends with the banner views; initAdv starts it again on the next view.
		mHandler.removeCallbacks(advPlayRunnable);
	}

	public void requestNewsUpdate() {
		// Forces a top (pull-from-start) refresh rather than a load-more.
		mRefreshTag = TOP_REFRESH_TAG;
		requestNewsList(mRefreshTag);
	}

	/**
	 * The left animations are used for forward moves and the right ones for backward moves in
	 * bannerChange.
	 */
	private void initAnim() {
		rInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in);
		rOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out);

		lInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_in);
		lOutAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.push_left_out);

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The pager, list and pull-to-refresh view are told not to intercept, so horizontal swipes
		// on the banner reach the gesture detector instead of paging or scrolling. Returning false
		// lets the flipper still handle the event itself.
		mPager.requestDisallowInterceptTouchEvent(true);
		news_listview.requestDisallowInterceptTouchEvent(true);
		mPullToRefreshView.requestDisallowInterceptTouchEvent(true);
		gestureDetector.onTouchEvent(event);
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * 控件按下但尚未移动或抬起时所触发的动作
	 */
	@Override
	public void onShowPress(MotionEvent e) {
	}

	/**
	 * 当up事件发生时所触发的动作
	 */
	@Override

	public boolean onSingleTapUp(MotionEvent e) {
		// A single tap on the banner acts as a header click and opens the banner on screen.
		onClick(header_view);
		return false;
	}

	/**
	 * 控件滚动时所触发的动作
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	/**
	 * 长按屏幕所触发的动作
	 */
	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * 控件滑屏所触发的动作
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// The timer is stopped so no auto-advance fires during the swipe, then reposted so a full
		// 3000 ms passes after a manual change. The threshold is 120 px: moving from x=300 to
		// x=150 gives -150, which shows the next banner. Shorter moves change nothing but still
		// restart the timer.
		mHandler.removeCallbacks(advPlayRunnable);
		if (e2.getX() - e1.getX() > 120) {
			// 向右划屏 显示上一张
			bannerChange(false);
		} else if (e2.getX() - e1.getX() < -120) {
			// 向左划屏 显示下一张
			bannerChange(true);
		}
		mHandler.postDelayed(advPlayRunnable, ADV_PLAY_TIME);
		return false;
	}

	/**
	 * Set while bannerChange runs; a call arriving during a change returns without moving.
	 */
	private Boolean changing = false;
	private Runnable advPlayRunnable = new Runnable() {

		@Override
		public void run() {
			// Each run advances one banner and reposts itself; removing first keeps exactly one
			// copy pending.
			bannerChange(true);
			mHandler.removeCallbacks(this);
			mHandler.postDelayed(this, ADV_PLAY_TIME);
		}
	};

	/**
	 * 广告切换
	 * 
	 * @param isNext
	 */
	private synchronized void bannerChange(boolean isNext) {
		// Worked wrap-around with 3 banners and a left edge of 100: forward from 1 slides 100 to
		// 200 and ends at 2; forward from 2 slides 200 to 0 and ends at 0; backward from 0 slides
		// 0 to 200 and ends at 2.
		synchronized (changing) {
			if (!changing) {
				changing = true;
				if (isNext) {// 自动轮播次序。
					if (currentPlayPos == viewflipper_guide.getChildCount() - 1) {// 轮播到最后一张图
						beginPosition = currentPlayPos * middle_image.getLeft();
						endPosition = 0;
						currentPlayPos = 0;
					} else {// 从左向右轮播
						beginPosition = currentPlayPos * middle_image.getLeft();
						currentPlayPos++;
						endPosition = currentPlayPos * middle_image.getLeft();
					}

				} else {
					if (currentPlayPos == 0) {
						beginPosition = 0;
						currentPlayPos = viewflipper_guide.getChildCount() - 1;
						endPosition = currentPlayPos * middle_image.getLeft();
					} else {
						beginPosition = currentPlayPos * middle_image.getLeft();
						currentPlayPos--;
						endPosition = currentPlayPos * middle_image.getLeft();
					}

				}
				view_anim = new TranslateAnimation(beginPosition, endPosition, 0, 0);
				// Fill-after keeps the bar at its end offset once the 300 ms slide finishes, and
				// the next slide starts from the offset of the old position, so the bar moves on
				// from where it stopped.
				view_anim.setFillAfter(true);
				view_anim.setDuration(300);
				view_horizontal01.startAnimation(view_anim);

				if (isNext) {
					viewflipper_guide.setInAnimation(lInAnim);
					viewflipper_guide.setOutAnimation(lOutAnim);
					viewflipper_guide.showNext();
				} else {
					viewflipper_guide.setInAnimation(rInAnim);
					viewflipper_guide.setOutAnimation(rOutAnim);
					viewflipper_guide.showPrevious();
				}

				title.setText(bannerEntities.get(currentPlayPos).getTitle());
				setBannelDescription(currentPlayPos);
				viewflipper_guide.stopFlipping();
				changing = false;
			}
		}
	}

	/**
	 * 设置轮播图的描述性文字
	 * 
	 * @param position
	 */
	private void setBannelDescription(int position) {
		title.setText(bannerEntities.get(position).getTitle());
	}

	@Override
	public void onClick(View v) {
		if (v == header_view) {
			// Type 1 passes the whole banner to the topic screen; any other type is turned into a
			// NewsEntity whose id, title, source and creation time go to the detail screen.
			BannerEntity tmp = bannerEntities.get(currentPlayPos);
			Intent intent = new Intent();
			if (tmp.getBannerType() == 1) {
				intent.setClass(getActivity(), TopicNews_Activity.class);
				intent.putExtra("topicItem", tmp);
			} else {
				intent.setClass(getActivity(), NewsDetailActivity.class);
				NewsEntity newsTmp = new NewsEntity(tmp);
				intent.putExtra("newsId", newsTmp.getId());
				intent.putExtra("newsTitle", newsTmp.getTitle());
				intent.putExtra("newsSource", newsTmp.getSource());
				intent.putExtra("newsCreateTime", newsTmp.getCreateTime());
			}
			startActivity(intent);
		}

		// The superclass handler runs for every click, header clicks included.
		super.onClick(v);
	}

	/**
	 * Returns the same list the adapter displays, not a copy.
	 */
	public List<NewsEntity> getCurrentNews() {
		return entities;
	}

	@Override
	public void refreshSelfData() {
		// The loading view appears only when the list is empty; otherwise the old items stay
		// visible while the refresh runs.
		if (entities.isEmpty()) {
			content_loading.setVisibility(View.VISIBLE);
			content_error.setVisibility(View.GONE);
		}
		mRefreshTag = TOP_REFRESH_TAG;
		requestNewsList(mRefreshTag);
	}

}
