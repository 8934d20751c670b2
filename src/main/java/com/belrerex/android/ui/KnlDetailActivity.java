/*
 * Shows one knowledge item in a web view inside a scroll view, with a paged recommend list below
 * it and share, collect, forward and font actions built on WebActivity's shared views and fields.
 * onCreate takes the id, category, title and collected flag from the intent, then requests the
 * item's static data; staticListener fills in the detail URL, summary and picture list and calls
 * initData again so loadUrl can load the page. onResume resets the recommend list and requests
 * page 1, and touches at the bottom of the scroll view ask for later pages. A rightward fling or
 * the back key leaves with a slide animation.
 */
package com.belrerex.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.entity.KnowledgeEntity;
import com.belrerex.android.entity.PageEntity;
import com.belrerex.android.entity.RecommendEntity;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.logic.CollectLogic;
import com.belrerex.android.logic.KnowledgeLogic;
import com.belrerex.android.logic.db.DBKnowLogic;
import com.belrerex.android.toolbox.CacheTools;
import com.belrerex.android.toolbox.ShareTools;
import com.belrerex.android.toolbox.SocialTools;
import com.belrerex.android.tts.WGTTSService;
import com.belrerex.android.ui.adapter.HOTReview_Adapter;
import com.belrerex.android.ui.view.DetailsWebView;
import com.belrerex.android.ui.view.ListView_ScrollView;
import com.belrerex.android.ui.view.MMAlert;
import com.belrerex.android.util.GsonUtil;
import com.belrerex.android.util.KnlTagUtil;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.WGMediaObject;
import com.belrerex.social.util.LogUtil;
import com.belrerex.social.util.ShareMediaUtil;
import com.belrerex.social.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class KnlDetailActivity extends WebActivity implements View.OnClickListener,
		GestureDetector.OnGestureListener, View.OnTouchListener{

	private static final String TAG = KnlDetailActivity.class.getName();
	
	/**
	 * Built empty, filled first from intent extras and later from staticListener; the same object
	 * is handed to the adapter and to the forward and picture screens.
	 */
	private KnowledgeEntity knowItem = new KnowledgeEntity();

	private List<RecommendEntity> recommendEntities = new ArrayList<RecommendEntity>();

	private HOTReview_Adapter adapter;

	private View view_line;

	private LinearLayout add_forward;

	private TextView knl_txt_title;

	private TextView knl_txt_tag;

	private ScrollView knl_detail_scroll_view;
	

	private ListView_ScrollView recommentListView;

	/**
	 * Page info from the last recommend reply; null until one arrives and reset to null on each
	 * resume, which stops bottom-of-scroll paging meanwhile.
	 */
	private PageEntity recommendPage;

	private ImageView gif;
	private DisplayMetrics metric = new DisplayMetrics();

	private GestureDetector gestureDetector = null;

	private Dialog alert;

	/**
	 * Starts true, so bottom-of-scroll paging stays blocked until the first recommend reply,
	 * requested in onResume, has been handled.
	 */
	private boolean loading = true;
	
	private ResponseAdapter recommendListener = new ResponseAdapter() {

		public void onResponse(String response) {
			super.onResponse(response);
			RemoteEntity remote;
			try {
				remote = GsonUtil.jsonToObject(response, RemoteEntity.class);
				// Only a reply with the success code changes page info or the list; any other code
				// just clears loading.
				if (RemoteEntity.SUCCESS_CODE.equals(remote.getErrorCode())) {
					// Page info is stored before the list is parsed, so the page number advances
					// even when the list part is empty.
					recommendPage = remote.getPageInfo();
					List<RecommendEntity> tmp = GsonUtil.jsonToList(
							GsonUtil.toJson(remote.getServerJson()),
							Constance.TYPE_TOKEN_RECOMMEND_LIST);
					if(tmp != null && !tmp.isEmpty()){
						recommendEntities.addAll(tmp);
						adapter.notifyDataSetChanged();
						recommentListView.setVisibility(View.VISIBLE);
					}
				}
				// The flag is cleared here, in the catch below and in onErrorResponse, so a
				// response that fails to parse does not leave paging blocked.
				loading = false;
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
				loading = false;
			}
		};

		public void onErrorResponse(VolleyError error) {
			super.onErrorResponse(error);
			loading = false;
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		knowItem.setId(getIntent().getStringExtra("knowId"));
		// The category defaults to 1 when the extra is missing, and it picks the tag label in
		// initData.
		knowItem.setCategoryId(getIntent().getIntExtra("knowCategory", 1));
		knowItem.setTitle(getIntent().getStringExtra("knowTitle"));
		isComeFromCollected = getIntent().getBooleanExtra(
				"isComeFromCollected", false);
		
		setContentView(R.layout.knl_detail);
		gestureDetector = new GestureDetector(this);
		initView();
		initListener();
		initData();
		gifview(gif);
		gestureDetector.setIsLongpressEnabled(true);
		// The reply to this request is what sets knowItem's detail URL; staticListener then reruns
		// initData so loadUrl can load it.
		KnowledgeLogic.requestKnowStatic(knowItem.getId(), staticListener);
	}

	/** 初始化View */

	@Override
	protected void initView() {
		super.initView();
		loading_lay = (LinearLayout) findViewById(R.id.default_page);
		loading_lay.setVisibility(View.VISIBLE);
		details_error = (LinearLayout) findViewById(R.id.error_page);
		details_error.setVisibility(View.GONE);
		this.knl_txt_title = (TextView) findViewById(R.id.knl_txt_title);
		this.knl_txt_tag = (TextView) findViewById(R.id.knl_txt_tag);
		this.knl_detail_scroll_view = (ScrollView)findViewById(R.id.knl_detail_scroll_view);
		webview = (DetailsWebView) findViewById(R.id.knl_detail_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Exposes to page scripts as "picDetail" only imageClick, which the page calls.
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void imageClick(int pos) {
				KnlDetailActivity.this.imageClick(pos);
			}
		}, "picDetail");
		gif = (ImageView) findViewById(R.id.progressBar1_gif);
		view_line = findViewById(R.id.view_line);
		add_forward = (LinearLayout) findViewById(R.id.add_forward);
		findViewById(R.id.detail_bottom).setOnClickListener(this);

		recommentListView = (ListView_ScrollView) findViewById(R.id.knl_detail_commend);
		recommentListView.setVisibility(View.GONE);
		// The adapter shares recommendEntities, so later appends and clears only need
		// notifyDataSetChanged.
		adapter = new HOTReview_Adapter(this, recommendEntities, imageLoader,
				isComeFromCollected, knowItem);
		recommentListView.setAdapter(adapter);

		// 加载失败界面
		details_error = (LinearLayout) findViewById(R.id.error_page);

		findViewById(R.id.knl_details_back).setOnClickListener(this);
		findViewById(R.id.knl_details_share).setOnClickListener(this);
		findViewById(R.id.knl_details_more).setOnClickListener(this);
		add_forward.setOnClickListener(this);

		details_error.setOnClickListener(this);
		view_line.setFocusable(true);
		view_line.setFocusableInTouchMode(true);
		view_line.requestFocus();
		webview.setVisibility(View.VISIBLE);
		loading_lay.setVisibility(View.VISIBLE);
		details_error.setVisibility(View.GONE);

	}

	/** 初始化监听 */
	@Override
	protected void initListener() {
		super.initListener();
		font_small.setOnClickListener(this);
		font_mid.setOnClickListener(this);
		font_big.setOnClickListener(this);
		new_detail_noin.setOnClickListener(this);
		new_details_collect.setOnClickListener(this);
		close_newsmore.setOnClickListener(this);
		knl_detail_scroll_view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Requests the next recommend page only when the scroll view is at its bottom, a
				// page before the last is known and no request is loading. The check runs on every touch, and
				// returning false leaves normal scrolling intact.
				if(((knl_detail_scroll_view.getScrollY() + knl_detail_scroll_view.getHeight()) >= knl_detail_scroll_view.getChildAt(0).getMeasuredHeight()) && (recommendPage != null) && (recommendPage.getCurrentPage() < recommendPage.getCountPage()) && !loading){
					loading = true;
					KnowledgeLogic.requestKnowRecommend(
							recommendPage.getCurrentPage() + 1,
							knowItem.getId(), recommendListener);
				}
				return false;
			}
		});
	}
	/** 加载数据 */
	private void initData() {
		knl_txt_title.setText(knowItem.getTitle());
		KnlTagEnum knlTag = KnlTagUtil.getKnlTagByTypeId(knowItem
				.getCategoryId());
		// An unknown category leaves the tag text as the layout set it.
		if (knlTag != null) {
			knl_txt_tag.setText(knlTag.getText());
		}
		setWebviewTextSize();
		// This runs before the server's collectStatus is known; staticListener applies that status
		// afterwards, and it then wins.
		if (isComeFromCollected) {
			collectStatus = COLLECT_STATUS_COLLECTED;
			setCollectStatus(COLLECT_STATUS_COLLECTED);
		}
		loadUrl();

	}

	/**
	 * With network and a non-blank from, it loads that URL and schedules a fallback:
	 * loadCacheRunnable after 3 seconds if a cached file for this item exists, else
	 * loadErrorRunnable after 5 seconds. Offline it loads the cached file directly or posts
	 * loadErrorRunnable at once. With network but a blank from it does nothing.
	 */
	private void loadUrl() {
		if (WGApplication.getInstance().networkIsAvailable()) {
			if (!StringUtil.isBlank(knowItem.getFrom())) {
				loading_lay.setVisibility(View.VISIBLE);
				details_error.setVisibility(View.GONE);
				webview.loadUrl(knowItem.getFrom());
				if(CacheTools.getKnowCacheFile(knowItem.getId()).exists()){
					handler.postDelayed(loadCacheRunnable, 3000);
				}else{
					handler.postDelayed(loadErrorRunnable, 5000);
				}
				
			} 
		} else {
			if(CacheTools.getKnowCacheFile(knowItem.getId()).exists()){
				webview.loadUrl(getCacheFileString());
			}else{
				handler.post(loadErrorRunnable);					
			}
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		recommendPage = null;
		// Clearing here makes each return to the screen reload recommendations from page 1 rather
		// than append a second copy.
		recommendEntities.clear();
		adapter.notifyDataSetChanged();
		KnowledgeLogic.requestKnowRecommend(1, knowItem.getId(),
				recommendListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.error_page:
			// With no detail URL yet the static data is requested again; otherwise loadUrl retries
			// the known URL.
			if (StringUtil.isBlank(knowItem.getFrom())) {
				loading_lay.setVisibility(View.VISIBLE);
				details_error.setVisibility(View.GONE);
				webview.setVisibility(View.GONE);
				KnowledgeLogic.requestKnowStatic(knowItem.getId(),
						staticListener);
			} else {
				loadUrl();
			}
			break;
		case R.id.knl_details_back:
			onBackPressed();
			break;
		// 跳转到转发界面
		case R.id.add_forward:
			// The forward screen gets the whole item, and speech and stopAnmi are stopped before
			// it opens.
			Intent intent = new Intent(getApplicationContext(),
					Forward_Activity.class);
			intent.putExtra("strPrefix", "");
			intent.putExtra("commemtObj", knowItem);
			intent.putExtra("isComeFromCollected", isComeFromCollected);
			startActivity(intent);
			WGTTSService.getInstance(this).stop();
			stopAnmi();
			break;
		case R.id.knl_details_share:

			// 分享对话框
			alert = MMAlert.showAlert(this,
					new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> adapterView,
								View view, int pos, long id) {
							// Each dialog item's tag holds a media name, which ShareMediaUtil
							// turns into a ShareMedia for share.
							ShareMedia shareMedia = ShareMediaUtil.getShareMediaByName((String)view.getTag());
							share(shareMedia,getMediaObject(shareMedia));
							alert.dismiss();
						}
					}, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							alert.dismiss();
						}
					});
			break;
		case R.id.knl_details_more:
			showMore(true);

			break;
		case R.id.new_details_collect:
			String type;
			// The request asks for the opposite of the current collectStatus; shareAtCollect runs
			// only when collecting.
			if (COLLECT_STATUS_COLLECTED.equals(collectStatus)) {
				type = COLLECT_STATUS_UNCOLLECTED;
			} else {
				type = COLLECT_STATUS_COLLECTED;
				shareAtCollect();

			}
			CollectLogic.requestCollectKnowledge(knowItem.getId(), type,
					collectListener);

			break;
		case R.id.font_small:
			// Each size button saves its size as a string, applies it to the web view and then
			// reloads through loadUrl.
			ShareTools.saveNewsFontSize("14");
			setWebviewTextSize();
			loadUrl();
			break;
		case R.id.font_mid:
			ShareTools.saveNewsFontSize("18");
			setWebviewTextSize();
			loadUrl();
			break;
		case R.id.font_big:
			ShareTools.saveNewsFontSize("24");
			setWebviewTextSize();
			loadUrl();
			break;
		case R.id.close_newsmore:
			popup_more.dismiss();
			break;
		default:
			break;
		}

	}

	@Override
	protected void setCollectStatus(String mCollectStatus) {
		if (COLLECT_STATUS_COLLECTED.equals(mCollectStatus)) {
			new_details_collect_icon
					.setImageResource(R.drawable.new_details_collect_icon_sel);
			details_collect_text.setText("已收藏");
		} else {
			new_details_collect_icon
					.setImageResource(R.drawable.new_details_collect_icon_nor);
			details_collect_text.setText("收藏");
		}

	}

	@Override
	protected WGMediaObject getMediaObject(ShareMedia shareMedia) {
		return SocialTools.getMediaObjectByKnow(knowItem,
				shareMedia, isComeFromCollected);
	}

	/**
	 * 点击图片事件处理
	 * 
	 * @param pos
	 *            图片索引
	 */
	public void imageClick(int pos) {
		// pos comes from page script through picDetail; the size check keeps it below the picture
		// list size before it is passed on.
		if (knowItem != null && knowItem.getPicurlList() != null
				&& knowItem.getPicurlList().size() > pos) {
			Intent pintent = new Intent(this, Picture_Activity.class);
			pintent.putExtra("itemObj", knowItem);
			pintent.putExtra("pos", pos);
			startActivity(pintent);
			WGTTSService.getInstance(this).stop();
			stopAnmi();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Example: a fling from raw x 100 to 350 moves 250, more than 200, and goes back; leftward
		// or shorter flings do nothing.
		if ((e2.getRawX() - e1.getRawX()) > 200) {
			onBackPressed();
		}
		return true;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Forwards the event to the scroll view and returns false so the touched view still
		// handles it.
		this.knl_detail_scroll_view.onTouchEvent(event);
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector before normal dispatch, so flings are seen even
		// when a child view consumes the events.
		gestureDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (gif != null) {
			// Stops the animation that gifview set on gif in onCreate.
			gif.clearAnimation();
		}
	}

	@Override
	public void onBackPressed() {
		// finish follows super.onBackPressed, and the slide-right animation is applied to the
		// closing screen.
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected String getEntityType() {
		return "1";
	}

	@Override
	protected String getEntityId() {
		return knowItem.getId();
	}

	@Override
	protected String getId() {
		return knowItem.getId();
	}

	@Override
	protected String getMTitle() {
		return knowItem.getTitle();
	}

	@Override
	protected String getDetail() {
		return knowItem.getKnowledgeDetail();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key runs onBackPressed and is consumed here, so its key up does not run
			// onBackPressed a second time.
			this.onBackPressed();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected String getCacheFileString() {
		return "file://"+CacheTools.getKnowCacheFile(knowItem.getId()).getAbsolutePath();
	}

	@Override
	protected boolean cacheFileExist() {
		return CacheTools.getKnowCacheFile(knowItem.getId()).exists();
	}
	
	private ResponseAdapter staticListener = new ResponseAdapter() {
		@SuppressWarnings("unchecked")
		@Override
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				RemoteEntity remote = GsonUtil.jsonToObject(response,
						RemoteEntity.class);
				if (RemoteEntity.SUCCESS_CODE.equals(remote.getErrorCode())) {

					// serverJson is read as a string-keyed map; its detailUrl becomes the item's
					// from value.
					Map<String, Object> serverData = (Map<String, Object>) remote
							.getServerJson();
					knowItem.setFrom((String) serverData.get("detailUrl"));
					knowItem.setSummary((String) serverData.get("summary"));
					List<String> pics = GsonUtil.jsonToList(

							GsonUtil.toJson(serverData.get("picurlList")),

							Constance.TYPE_TOKEN_STRING_LIST

					);
					knowItem.setPicurlList(pics);
					// initData runs again here with the detail URL set, so loadUrl can now load
					// it.
					initData();
					collectStatus = (String) serverData.get("collectStatus");
					setCollectStatus(collectStatus);
					if(serverData.containsKey("knowledgeDetail")){
						knowItem.setKnowledgeDetail((String)serverData.get("knowledgeDetail"));
					}
					if((serverData.containsKey("readNum")) && (serverData.get("readNum") != null)){
						// A numeric value such as 12.0 prints as "12.0" and is stored as "12".
						String readNum =  String.valueOf(serverData.get("readNum")).replace(".0", "");
						DBKnowLogic.updateKnowReadNum(knowItem.getId(), readNum);
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);

			}

		}
		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed static request falls back to the cached file if present, else posts the
			// error runnable.
			if(cacheFileExist()){
				webview.loadUrl(getCacheFileString());
			}else{
				handler.post(loadErrorRunnable);
			}
		}
	};

}
