/*
 * A news list screen that a subclass fills for one topic or source. It loads pages into a
 * pull-to-refresh list and falls back to stored rows when the server sends nothing or fails. A
 * long press opens a row popup with read, collect and dislike actions, and a dislike can be undone
 * for 3000 ms. The second half drives a speech reader popup that speaks one news item in chunks,
 * then moves on to the next item. initView must run before initListener and before any playNews
 * call, because both use the views and popups that initView creates.
 */
package com.belrerex.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.iflytek.cloud.SpeechError;
import com.umeng.analytics.MobclickAgent;
import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.logic.AnalysisLogic;
import com.belrerex.android.logic.CollectLogic;
import com.belrerex.android.logic.NewsLogic;
import com.belrerex.android.logic.db.DBNewsLogic;
import com.belrerex.android.logic.db.DbReadStatusLogic;
import com.belrerex.android.task.CacheTask;
import com.belrerex.android.tts.ResourceDownloader;
import com.belrerex.android.tts.WGStorageUtils;
import com.belrerex.android.tts.WGTTSService;
import com.belrerex.android.tts.WGTTSSpeakListener;
import com.belrerex.android.ui.adapter.NewsAdapter;
import com.belrerex.android.util.GsonUtil;
import com.belrerex.social.util.LogUtil;
import com.belrerex.social.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Subclasses supply getTopicId, queryDbData and onReciveClearDataTag. The activity is itself the
 * list's item and long-click listener and the click target for the row popup actions.
 */
public abstract class BaseNewsActivity extends PullToRefreshActivity implements
AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	
	private final static String TAG = BaseNewsActivity.class.getName();
	/**
	 * special_error is shown when nothing can be displayed, and tapping it retries as a top
	 * refresh; special_default_page is hidden as soon as any response arrives.
	 */
	protected LinearLayout special_error,special_default_page;
	protected String title;
	protected TextView special_text;
	protected NewsAdapter adapter;
	protected LinearLayout delete_layout;
	/**
	 * Backing list shared with the adapter; every change here is followed by notifyDataSetChanged,
	 * and the row popup tags hold indexes into this list.
	 */
	protected List<NewsEntity> entities = new ArrayList<NewsEntity>();
	protected TextView collect_popup_txt;
	protected PopupWindow popupWindow;
	protected View popup_view;
	protected LinearLayout read_popup, collect_popup, dislike_popup;
	protected ImageView collect_popup_icon, dislike_popup_image;
	protected TextView dislike_popup_txt;
	protected Button dislike_cancel;
	protected LinearLayout reading_special;
	
	protected Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Message 1 is posted 3000 ms after a dislike. If the user has not undone it by then,
			// the hidden news is removed from the database and the dislike is sent to the server.
			// A cancel drops the pending message.
			if (msg.what == 1) {
				delete_layout.setVisibility(View.GONE);
				if (dislikeTmp != null) {
					DBNewsLogic.deleteDislikeNews(dislikeTmp);
					NewsLogic.requestDislikeNews(dislikeTmp.getId());
				}
			}
		};
	};

	protected boolean isLoading = false;
	/**
	 * Callback for requestMData; both paths end the refresh animation and clear isLoading before
	 * they touch the list.
	 */
	protected ResponseAdapter listener = new ResponseAdapter() {
		public void onResponse(String response) {
			super.onResponse(response);
			mPullToRefreshListView.onRefreshComplete();
			special_default_page.setVisibility(View.GONE);
			isLoading = false;
			try {
				RemoteEntity remote = GsonUtil.jsonToObject(response,RemoteEntity.class);
				// A reply whose error code is not the success code changes nothing and shows no
				// error view.
				if (RemoteEntity.SUCCESS_CODE.equals(remote.getErrorCode())) {
					List<NewsEntity> temp = GsonUtil.jsonToList(GsonUtil.toJson(remote.getServerJson()),
											Constance.TYPE_TOKEN_NEWS_LIST);
					// An empty page leaves a non-empty list as it is; only an empty list is filled
					// from queryDbData, or shows the error view when that returns null or nothing.
					if (temp == null || temp.isEmpty()) {
						if(entities.isEmpty()) {
							List<NewsEntity> dbTmp = queryDbData();
							if(dbTmp == null || dbTmp.isEmpty()) {
								special_error.setVisibility(View.VISIBLE);
							} else {
								entities.addAll(dbTmp);
								adapter.notifyDataSetChanged();
							}
						}
						return;
					}
					// The subclass reacts to the clear tag first, then the list is emptied, so the
					// new page replaces the old content instead of merging with it.
					if (remote.getIsClear() == RemoteEntity.CLEAR_DATA_TAG) {
						onReciveClearDataTag();
						entities.clear();
					}
					// TOP_REFRESH_TAG marks a pull-down refresh, so new items go to the top.
					// Other values append, as when loading more.
					if (mRefreshTag.equals(TOP_REFRESH_TAG))
						entities.addAll(0, temp);
					else
						entities.addAll(temp);
					// Only pages that actually carried items are handed to CacheTask, keyed by
					// this screen's topic id.
					CacheTask.getmInstance().add(temp,getTopicId());

					adapter.notifyDataSetChanged();
				} 
			} catch (Exception e) {
				// Any parse failure, including a null result, shows the error view even if the
				// list already holds items.
				LogUtil.e(TAG, e.getMessage(), e);
				special_error.setVisibility(View.VISIBLE);
			}
		}
		// A network failure uses the same fallback as an empty page: stored rows when the list is
		// empty, else the error view.
		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			mPullToRefreshListView.onRefreshComplete();
			special_default_page.setVisibility(View.GONE);
			isLoading = false;
			if(entities.isEmpty()) {
				List<NewsEntity> dbTmp = queryDbData();
				if(dbTmp == null || dbTmp.isEmpty()) {
					special_error.setVisibility(View.VISIBLE);
				} else {
					entities.addAll(dbTmp);
					adapter.notifyDataSetChanged();
				}
			}
		}
	};

	protected abstract void onReciveClearDataTag();

	/**
	 * Called only while the list is empty; returning null or an empty list leads to the error
	 * view.
	 */
	protected abstract List<NewsEntity> queryDbData();
	
	/**
	 * dislikeTmp is the item removed but not yet committed, and dislikePos is its old index for
	 * undo. collectTmp is non-null while a collect request is in flight, which blocks further
	 * collects until collectListener clears it.
	 */
	protected NewsEntity dislikeTmp = null;
	protected NewsEntity collectTmp = null;
	protected int dislikePos = 0;
	
	protected void initView() {
		special_error = (LinearLayout) findViewById(R.id.special_error);
		special_default_page = (LinearLayout) findViewById(R.id.special_default_page);
		special_text = (TextView) findViewById(R.id.special_text);
		special_text.setText(title);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.special_list);
		// Mode BOTH allows pulling down and pulling up; mRefreshTag tells the response listener
		// which way to insert.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		content_view = mPullToRefreshListView.getRefreshableView();
		adapter = new NewsAdapter(this, entities,NewsAdapter.NEWS_ADAPTER_TYPE,imageLoader);
		content_view.setAdapter(adapter);
		gif = (ImageView) findViewById(R.id.special_gif);

		delete_layout = (LinearLayout) findViewById(R.id.delete_layout);
		
		popup_view = getLayoutInflater().inflate(R.layout.long_popup_layout, null);
		read_popup = (LinearLayout) popup_view.findViewById(R.id.read_popup);
		collect_popup = (LinearLayout) popup_view.findViewById(R.id.collect_popup);
		collect_popup_icon = (ImageView) popup_view.findViewById(R.id.collect_popup_icon);
		collect_popup_txt = (TextView) popup_view.findViewById(R.id.collect_popup_txt);
		dislike_popup = (LinearLayout) popup_view.findViewById(R.id.dislike_popup);
		dislike_popup_image = (ImageView) popup_view.findViewById(R.id.dislike_popup_image);
		dislike_popup_txt = (TextView) popup_view.findViewById(R.id.dislike_popup_txt);
		dislike_cancel = (Button) delete_layout.findViewById(R.id.dislike_cancel);
		
		// Created without a size; onItemLongClick sizes it to the pressed row each time.
		popupWindow = new PopupWindow(popup_view);
		
		popup_readview = View.inflate(this, R.layout.reading_layout, null);
		popup_read = new PopupWindow(popup_readview);
		popup_read.setWidth(LayoutParams.MATCH_PARENT);
		popup_read.setHeight(LayoutParams.MATCH_PARENT);
		// A background drawable is set so that outside touches can dismiss the reader popup.
		popup_read.setBackgroundDrawable(new BitmapDrawable());
		popup_read.setFocusable(true);
		popup_read.setOutsideTouchable(true);
		
		close_readpop = (LinearLayout) popup_readview.findViewById(R.id.close_readpop);
		news_title_read=(TextView) popup_readview.findViewById(R.id.news_title_read);
		previous_news=(ImageView) popup_readview.findViewById(R.id.previous_news);
		start_stop=(ImageView) popup_readview.findViewById(R.id.start_stop);
		next_news=(ImageView) popup_readview.findViewById(R.id.next_news);
		down_lx=(LinearLayout) popup_readview.findViewById(R.id.down_lx);
		down_lx_txt=(TextView) popup_readview.findViewById(R.id.down_lx_txt);
		popup_read.setContentView(popup_readview);
	}

	protected void initListener() {
		super.initListener();
		special_error.setOnClickListener(this);
		read_popup.setOnClickListener(this);
		content_view.setOnItemClickListener(this);
		content_view.setOnItemLongClickListener(this);
		collect_popup.setOnClickListener(this);
		dislike_popup.setOnClickListener(this);
		dislike_cancel.setOnClickListener(this);
		findViewById(R.id.reading_special).setOnClickListener(this);
		// The reader controls go to ttsCtrlListener, not to onClick.
		close_readpop.setOnClickListener(ttsCtrlListener);
		previous_news.setOnClickListener(ttsCtrlListener);
		start_stop.setOnClickListener(ttsCtrlListener);
		next_news.setOnClickListener(ttsCtrlListener);
		down_lx.setOnClickListener(ttsCtrlListener);
		// Closing the reader while speech plays stops it. Otherwise fouceClose is set, so that
		// onSpeakBegin releases the engine and message 3 does not move on to the next item.
		popup_read.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				if(playing) {
					ttsService.stop();
				} else {
					fouceClose = true;
				}
			}
		});
	}
	protected void initData() {
		requestMData();
	}
	protected boolean isReading = false;
	@Override
	public void onClick(View v) {
		int curPos = 0;
		switch (v.getId()) {
		case R.id.reading_special:
			//阅读界面的语音播报
			AnalysisLogic.speekAnalysis(AnalysisLogic.SPEEK_TYPE_LIST, "0");
	        HashMap<String, String> hashmap = new HashMap<String, String>();
	        if(this instanceof MediaSourceNews_Activity) {
	        	hashmap.put("播报类型", "媒体列表页语音播报");
	        } else {
	        	hashmap.put("播报类型", "专题列表页语音播报");
	        }
	        MobclickAgent.onEvent(this, Constance.TTS_CLICK_EVENT_ID, hashmap);
			playNews(entities);
			break;
		case R.id.read_popup:
			popupWindow.dismiss();
			// The tag is the list index that onItemLongClick stored.
			curPos = (Integer) v.getTag();
			playNews(entities,curPos);
			break;
		case R.id.special_error:
			mRefreshTag = TOP_REFRESH_TAG;
			requestMData();
			break;
		case R.id.collect_popup:
			if (collectTmp != null)
				break;
			curPos  = (Integer) v.getTag();
			collectTmp = entities.get(curPos);
			String type = "1";
			// The request type toggles: "1" when the item is not yet collected in the database,
			// "0" when it already is.
			if (DBNewsLogic.checkNewsCollect(collectTmp)) {
				type = "0";
			}
			CollectLogic.requestCollectNews(collectTmp.getId(), type, collectListener);
			popupWindow.dismiss();
			break;
		case R.id.dislike_popup:
			curPos = (Integer) v.getTag();
			// An earlier dislike still pending can no longer be undone: it takes effect now.
			if (handler.hasMessages(1)) {
				handler.removeMessages(1);
				handler.handleMessage(handler.obtainMessage(1));
			}
			dislikePos = curPos;
			dislikeTmp = entities.get(curPos);
			popupWindow.dismiss();
			delete_layout.setVisibility(View.VISIBLE);
			// curPos is an int, so this removes by index. Example: disliking index 4 removes it,
			// and a cancel within 3000 ms puts it back at 4.
			entities.remove(curPos);
			adapter.notifyDataSetChanged();
			handler.sendEmptyMessageDelayed(1, 3000L);
			break;
		case R.id.dislike_cancel:
			if (dislikeTmp != null) {
				handler.removeMessages(1);
				// The removed item goes back at its old index, and the pending commit message was
				// already dropped so nothing reaches the server.
				entities.add(dislikePos, dislikeTmp);
				adapter.notifyDataSetChanged();
				delete_layout.setVisibility(View.GONE);
				dislikeTmp = null;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The list position counts header views, so it is shifted into entities. Example: with one
		// header, position 3 maps to index 2, and a tap on the header gives -1 and is ignored.
		int curPos = position - content_view.getHeaderViewsCount();
		if(curPos >= 0) {
			NewsEntity clickNews = entities.get(curPos);
			Intent intent = new Intent(this, NewsDetailActivity.class);
			intent.putExtra("curPos", curPos);
			intent.putExtra("newsId", clickNews.getId());
			intent.putExtra("newsTitle", clickNews.getTitle());
			intent.putExtra("newsSource", clickNews.getSource());
			intent.putExtra("newsCreateTime", clickNews.getCreateTime());
			intent.putExtra("categoryId", clickNews.getCategoryId());
			if(this instanceof MediaSourceNews_Activity)
				intent.putExtra("sourceClickAble", false);
			startActivityForResult(intent,Constance.REQUEST_CODE_NEWS_DETAIL);
			// The read status is saved and the list redrawn, so the row can reflect that it was
			// opened.
			DbReadStatusLogic.saveReadStatus(String.valueOf(clickNews.getId()),clickNews.getCategoryId());
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			final int position, long id) {
		// A row partly scrolled above the list top has a negative top. Example: with top -40 the
		// row is selected, and the popup is placed 40 px lower than the row's screen position.
		int top = view.getTop();
		if (top < 0) {
			content_view.setSelection(position);
		}

		int[] location = new int[2];
		view.getLocationOnScreen(location);
		// The popup is sized to the row, so it covers exactly that row.
		popupWindow.setWidth(view.getWidth());
		popupWindow.setHeight(view.getHeight());
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popupWindow.setAnimationStyle(R.style.PopupAnimation);
		if (top < 0) {
			popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0],
					location[1] + Math.abs(top));
		} else {
			popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0],
					location[1]);
		}
		popupWindow.setFocusable(true);
		
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		
		int curPos = position - content_view.getHeaderViewsCount();

		// Each of the three actions reads its list index from these tags when tapped.
		read_popup.setTag(curPos);
		collect_popup.setTag(curPos);
		dislike_popup.setTag(curPos);
		if (DBNewsLogic.checkNewsCollect(entities.get(curPos))) {
			collect_popup_icon.setImageResource(R.drawable.collect_sel_icon);
			collect_popup_txt.setText("已收藏");
		} else {
			collect_popup_icon.setImageResource(R.drawable.collect_nor_icon);
			collect_popup_txt.setText("收藏");
		}

		// Returning true consumes the long press.
		return true;
	}
	
	/**
	 * Handles the reply to a collect toggle started from the row popup.
	 */
	protected final ResponseAdapter collectListener = new ResponseAdapter() {
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				if (RemoteEntity.SUCCESS_CODE.equals(GsonUtil.jsonToObject(response, RemoteEntity.class).getErrorCode())) {
					// The database still holds the old status here, so this flips it: an item not
					// yet collected becomes 1 and a collected one becomes 0, and the result is
					// saved.
					collectTmp.setCollectStatus(1);
					if (DBNewsLogic.checkNewsCollect(collectTmp)) {
						collectTmp.setCollectStatus(0);
					}
					DBNewsLogic.saveNewCollectStatus(collectTmp);
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
			// Cleared after success and failure alike, so the next collect tap is accepted.
			collectTmp = null;
		}

		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			collectTmp = null;
		}
	};
	
	protected abstract int getTopicId();
	
	/**
	 * 回调从详情界面跳转至后退，重置布局
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The detail screen answers RESULT_CODE_UNEXECUTE_PRE_LOGIC when the news was disliked; with a
		// valid curPos that item leaves the list and its cached row. -1 means no index was returned.
		if(Constance.REQUEST_CODE_NEWS_DETAIL == requestCode && Constance.RESULT_CODE_UNEXECUTE_PRE_LOGIC == resultCode) {
			int curPos = data.getIntExtra("curPos", -1);
			if(curPos != -1) {
				DBNewsLogic.deleteDislikeNews(entities.get(curPos));
				entities.remove(curPos);
				adapter.notifyDataSetChanged();
			}
		}
	}
	
	/*******************语音播报代码********************/
	//播报弹出框控件
	protected LinearLayout close_readpop = null;
	protected TextView news_title_read = null;
	protected ImageView previous_news = null;
	protected ImageView start_stop = null;
	protected ImageView next_news = null;
	protected LinearLayout down_lx = null;
	protected TextView down_lx_txt = null;
	/**
	 * position is the index of the item being read, and playNews starts it at pos - 1. playing is
	 * true between speech begin and completion, and isPause tracks the start/stop toggle.
	 */
	private List <NewsEntity>playNewses = null;
	private Integer position = 0;
	private boolean playing = false;
	private Boolean isPause = false;
	
	protected PopupWindow popup_read=null;
	protected   View popup_readview =null;
	/**
	 * Checked again on each playNews call and set true after a successful download.
	 */
	private boolean local_resource_exist = false;
	
	/**
	 * Builds the reader popup again with a freshly inflated layout and rebinds its control fields;
	 * it attaches no listeners.
	 */
	protected void initView(View view){
		popup_read=new PopupWindow(popup_readview);
		popup_read.setWidth(LayoutParams.MATCH_PARENT);
		popup_read.setHeight(LayoutParams.MATCH_PARENT);
		popup_read.setBackgroundDrawable(new BitmapDrawable());
		popup_read.setFocusable(true);
		popup_read.setOutsideTouchable(true);
		
		popup_readview = View.inflate(this, R.layout.reading_layout,null);
		close_readpop = (LinearLayout) popup_readview.findViewById(R.id.close_readpop);
		news_title_read=(TextView) popup_readview.findViewById(R.id.news_title_read);
		previous_news=(ImageView) popup_readview.findViewById(R.id.previous_news);
		start_stop=(ImageView) popup_readview.findViewById(R.id.start_stop);
		next_news=(ImageView) popup_readview.findViewById(R.id.next_news);
		down_lx=(LinearLayout) popup_readview.findViewById(R.id.down_lx);
		down_lx_txt=(TextView) popup_readview.findViewById(R.id.down_lx_txt);
		popup_read.setContentView(popup_readview);
	}
	//tts操作监听器
	private View.OnClickListener  ttsCtrlListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.close_readpop:
				popup_read.dismiss();
				break;
			case R.id.down_lx:
				downloadAndUnzip();
				break;
			case R.id.previous_news:
				pre();
				break;
			case R.id.start_stop:
				// The icon shows the action the next tap will take: after a pause it shows play,
				// after a resume it shows pause.
				synchronized (isPause) {
					if(isPause){
						ttsService.resume();
						start_stop.setImageResource(R.drawable.pause);
					}else {
						ttsService.pause();
						start_stop.setImageResource(R.drawable.play);
					}
					isPause = !isPause;
				}
				break;
			case R.id.next_news:
				next();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 消息处理
	 */
	protected Handler ttsHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				news_title_read.setText(playNewses.get(position).getTitle());
			}else if(msg.what == 1){
				Toast.makeText(BaseNewsActivity.this, "亲，您的网络质量不太好哦！", 500).show();
				ttsService.release();
			}else if(msg.what == 2){
				ttsService.release();
				popup_read.dismiss();
			}else if(msg.what == 3){
				//播放下一条新闻
				if(!fouceClose){
					next();
				}
			}else if(msg.what == 4){
				playing = true;
				isPause = false;
				start_stop.setImageResource(R.drawable.pause);
				start_stop.setEnabled(true);
			}else if(msg.what == 5){
				playing = false;
				start_stop.setImageResource(R.drawable.play);
				start_stop.setEnabled(false);
			}
		}
	};
	//播报弹框关闭时的标识
	private boolean fouceClose = false;
	
	/**
	 * 调用讯飞语音播报新闻，从第一条开始
	 * @param newses
	 */
	protected synchronized void playNews(List<NewsEntity> newses){
		playNews(newses, 0);
	}
	
	/**
	 * 从pos位置开始播报；position先置为pos-1，由next()移到要播报的那一条
	 */
	protected synchronized void playNews(List<NewsEntity> newses, int pos){
		popup_read.showAtLocation(popup_readview, Gravity.BOTTOM, 0, 0);
		popup_read.update();
		// The engine is fetched again and local engine availability is rechecked on every call.
		// down_lx_txt gets the download prompt while the local engine is missing.
		ttsService = WGTTSService.getInstance(this);
		local_resource_exist = WGTTSService.checkIflytekLocalEngineAvailable(this);
		if(!local_resource_exist) down_lx_txt.setText("点击下载讯飞离线语音包");
		playNewses = newses;
		// Example: pos 3 sets position to 2, and next() moves it to 3, skipping forward over items
		// without body text.
		position = pos - 1;
		fouceClose = false;
		next();
	}
	/**
	 * 上一条
	 */
	private void pre() {
		synchronized (position) {
			// Entries without body text are skipped, as next() skips them.
			int pos = position - 1;
			// Example: from position 5, when item 4 is blank and item 3 is not, item 3 is read;
			// when every earlier item is blank, position stays at 5 and nothing new is spoken.
			while(pos >= 0 && StringUtil.isBlank(playNewses.get(pos).getNewsDetail()))
				pos --;
			if(pos>=0){
			    position = pos;
				setButtonStatus();
				speekNews(playNewses.get(position));
			}	
		}
	}
	/**
	 * 下一条
	 */
	private void next() {
		synchronized (position) {
			// On the last item this does nothing. When every remaining item is blank, the
			// recursion stops with position on the last item checked and nothing is spoken.
			if(position+1 < playNewses.size()){
				position ++;
				if(StringUtil.isBlank(playNewses.get(position).getNewsDetail())) {
					next();
				} else {
					setButtonStatus();
					speekNews(playNewses.get(position));
				}
			}		
		}
	}
	private WGTTSService ttsService = null;
	
	/**
	 * The item is split into chunks, only the first is spoken here, and it is removed from
	 * newsContents; speekListener speaks the rest one by one.
	 */
	private void speekNews(NewsEntity news){
		newsContents = getNewsContents(news);
		ttsHandler.sendEmptyMessage(0);
		int net_type = WGApplication.getInstance().getNetworkInfo();
		// A network type of -1 is treated as offline, so only the local engine can speak. Wi-Fi
		// always uses the cloud engine and offers the offline pack while it is missing. Any other
		// type prefers the local engine and falls back to the cloud with a toast.
		if(net_type == -1){
			down_lx.setVisibility(View.GONE);
			if(local_resource_exist){
				ttsService.setIflytekEngineType("local");
				ttsService.speak(newsContents.get(0), speekListener);
				newsContents.remove(0);
			} else {
				Toast.makeText(this, "没有网络链接", 500).show();
			}
        }else if(net_type == ConnectivityManager.TYPE_WIFI){
        	if(!local_resource_exist){
        		down_lx.setVisibility(View.VISIBLE);
        	}else{
        		down_lx.setVisibility(View.GONE);
        	}
        	ttsService.setIflytekEngineType("cloud");
        	ttsService.speak(newsContents.get(0), speekListener);
        	newsContents.remove(0);
        }else{
        	if(local_resource_exist){
        		down_lx.setVisibility(View.GONE);
            	ttsService.setIflytekEngineType("local");
            }else{
            	down_lx.setVisibility(View.VISIBLE);
            	ttsService.setIflytekEngineType("cloud");
            	Toast.makeText(BaseNewsActivity.this, "当前在非无线网络环境下进行语音播报", 500).show();
            }
        	ttsService.speak(newsContents.get(0), speekListener);
			newsContents.remove(0);
        }
	}
	
	/**
	 * The previous button is enabled only for position > 0. The next button is disabled on the
	 * last item and enabled whenever another item follows.
	 */
	private void setButtonStatus(){
		// Example: with 3 items at position 2, previous is enabled and next is disabled; with 1
		// item both are disabled.
		if(position==0){
			previous_news.setImageResource(R.drawable.new_no);
			previous_news.setEnabled(false);
		}
		if(position>0){
			previous_news.setImageResource(R.drawable.new_s);
			previous_news.setEnabled(true);
		}
		if(position+1==playNewses.size()){
			next_news.setImageResource(R.drawable.next_no);
			next_news.setEnabled(false);
		}
		if(position+1<playNewses.size()){
			next_news.setImageResource(R.drawable.next);
			next_news.setEnabled(true);
		}
	}
	/**
	 * The remaining chunks of the item being read, consumed from the front.
	 */
	private List<String> newsContents = null;
	private List<String> getNewsContents(NewsEntity news){
		List<String> result = new ArrayList<String>();
		// The title with a full stop appended is always the first chunk. Every non-blank line of
		// the body follows as its own chunk. Example: body "A\r\nB\r\n\r\nC" gives title, A, B, C.
		result.add(news.getTitle() + "。");
		String newsDetail = news.getNewsDetail();
		// \r\n and lone \r are turned into \n first, so one split covers all three line-ending
		// styles.
		newsDetail = newsDetail.replace("\r\n", "\n").replace("\r", "\n");
		if(!StringUtil.isBlank(newsDetail)) {
			String contents[] = newsDetail.split("\\n");
			for (String content : contents) {
				if(!StringUtil.isBlank(content.trim()))
					result.add(content);
			}
			return result;
		} else {
			return result;
		}
		
	}
	
	/**
	 * Chains the chunks. Each completion without an error speaks the next chunk. When the chunks
	 * run out, it either closes the reader after the last item or asks for the next item 1000 ms
	 * later.
	 */
	private WGTTSSpeakListener speekListener = new WGTTSSpeakListener() {
		
		@Override
		public void onSpeakBegin() {
			ttsHandler.sendEmptyMessage(4);
			// Speech that begins after the reader was closed while idle is cut off at once, and
			// the flag is cleared.
			if(fouceClose){
				ttsService.release();
				fouceClose = false;
			}
		}
		@Override
		public void onCompleted(SpeechError error) {
			ttsHandler.sendEmptyMessage(5);
			if(error==null){
				if (newsContents.isEmpty()) {
					if(position==playNewses.size()-1){
						ttsHandler.sendEmptyMessage(2);
					}else{
						ttsHandler.sendEmptyMessageDelayed(3, 1000);
					}
				} else {
					ttsService.speak(newsContents.get(0), speekListener);
					newsContents.remove(0);
				}
			}else{
				//系统异常
				ttsHandler.sendEmptyMessage(1);
			}
		}
	};
	public void downloadAndUnzip() {
		// Without external storage only a toast is shown. Otherwise the offline pack is fetched
		// from the URL in a system property, or from the built-in default when that property is
		// unset.
		if(WGStorageUtils.checkExternalStorageAvailable()){
			new ResourceDownloader(new ResourceDownloader.StatusListener() {
				
				@Override
				public void onProgressUpdate(String... values) {
					// values[0] is shown as the current progress text.
					down_lx_txt.setText("当前操作进度：" + values[0]);
				}
				
				public void onPostExecute(Boolean result) {
					// On success the download control is hidden and the local engine is marked as
					// present, so later speekNews calls off Wi-Fi use the local engine.
					if(result){
						down_lx.setVisibility(View.GONE);
						local_resource_exist = true;
					}else{
						Toast.makeText(BaseNewsActivity.this, "离线语音资源包下载失败", 500).show();
					}
				};

				@Override
				public void onPreExecute() {
				}
			}).execute(System.getProperty("belrerex.voice.url", "https://downloads.example/tts_local_resource.zip"));
		}else{
			Toast.makeText(BaseNewsActivity.this, "检测到您没有安装SD卡，请先确保您已正确安装SD卡！", 500).show();
		}
	}
}
