/*
 * Shows one news article in a web view, with a related-news list and a paged list of comments
 * below it. onCreate fills a NewsEntity with header fields from the intent extras, builds the
 * views and asks the server for related news. That response fills in the detail URL, source URL,
 * body, pictures and comment count, then runs initData again so loadUrl can load the page. If the
 * page cannot be loaded, it falls back to a cached file or the error view. onResume reloads the
 * first comment page, and scrolling to the bottom fetches later pages. Fields such as webview,
 * handler, collectStatus and popup_more are inherited from WebActivity.
 */
package com.belrerex.android.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.entity.PageEntity;
import com.belrerex.android.entity.RecommendEntity;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.logic.CollectLogic;
import com.belrerex.android.logic.NewsLogic;
import com.belrerex.android.logic.db.DBNewsLogic;
import com.belrerex.android.toolbox.CacheTools;
import com.belrerex.android.toolbox.ShareTools;
import com.belrerex.android.toolbox.SocialTools;
import com.belrerex.android.tts.WGTTSService;
import com.belrerex.android.ui.adapter.HOTReview_Adapter;
import com.belrerex.android.ui.adapter.Relatread_Adapter;
import com.belrerex.android.ui.view.DetailsWebView;
import com.belrerex.android.ui.view.ListView_ScrollView;
import com.belrerex.android.ui.view.MMAlert;
import com.belrerex.android.util.GsonUtil;
import com.belrerex.android.util.StringUtils;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.WGMediaObject;
import com.belrerex.social.util.LogUtil;
import com.belrerex.social.util.ShareMediaUtil;
import com.belrerex.social.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This activity is passed to GestureDetector in onCreate, so the onDown to onFling overrides below
 * receive the gestures that dispatchTouchEvent feeds in.
 */
public class NewsDetailActivity extends WebActivity {

	private static final String TAG = "com.belrerex.android.ui.NewsDetailActivity";
	private WGTTSService ttsService;
	private GestureDetector gestureDetector = null;
	private List<RecommendEntity> recommendEntities = new ArrayList<RecommendEntity>();
	/**
	 * Stays null until a successful comment response arrives, and onResume sets it back to null;
	 * while it is null, bottom-scroll paging is off.
	 */
	private PageEntity recommendPage;
	/**
	 * Starts true so paging stays off until the first comment response clears it; each page
	 * request sets it true again, so only one page request runs at a time.
	 */
	private boolean loading = true;
	private DisplayMetrics metric = new DisplayMetrics();
	private ImageView new_details_back;

	private LinearLayout new_details_input_bg;

	private ListView_ScrollView hot_review_listview, relat_read_list;

	private View view_line;
	private ScrollView scrollView;

	private TextView detali_title, detali_from, detali_time;

	private Button look;

	private ImageView new_details_share;

	private TextView new_detils_peak_num;

	private LinearLayout relat_read_linearlayout, hot_review_linearlayout;

	private ImageView new_details_more;

	/**
	 * Filled partly from the intent extras in onCreate and partly from the relativeNews response;
	 * most members below read it.
	 */
	private NewsEntity newsItem = new NewsEntity();

	// 全局变量，不感兴趣图标是否被点击
	private boolean disLikeSelect = false;
	// 定点赞
	private boolean hasDing = false;

	private HOTReview_Adapter review_adapter;

	private Relatread_Adapter relat_adapter;

	private List<String> newsContents = null;

	private Dialog alert;

	private ImageView gif;

	/**
	 * Defaults to true when the extra is missing; it controls both the source-row navigation and
	 * that row's background.
	 */
	private boolean sourceClickAble;

	private String agreeNum = "0";

	/**
	 * Defaults to 0 and is only passed on to requestRelativeNews.
	 */
	private int isPush;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras give only the header fields; the detail URL, source URL, body and comment
		// count come later from requestRelativeNews.
		newsItem.setId(getIntent().getIntExtra("newsId", 0));
		newsItem.setTitle(getIntent().getStringExtra("newsTitle"));
		newsItem.setSource(getIntent().getStringExtra("newsSource"));
		newsItem.setCreateTime(getIntent().getLongExtra("newsCreateTime", 0));
		newsItem.setCategoryId((Integer) getIntent().getSerializableExtra("categoryId"));
		isPush = getIntent().getIntExtra("isPush", 0);

		isComeFromCollected = getIntent().getBooleanExtra("isComeFromCollected", false);
		sourceClickAble = getIntent().getBooleanExtra("sourceClickAble", true);
		// The layout must be set before initView, because findViewById needs it.
		setContentView(R.layout.news_detail);
		gestureDetector = new GestureDetector(this);
		initView();
        initListener();
        // On this first call newsItem.getFrom() is still blank, so when online loadUrl does
        // nothing; when offline it loads the cache or the error view.
        initData();
		NewsLogic.requestRelativeNews(newsItem.getId(), isPush, relativeNews);
		gifview(gif);
		gestureDetector.setIsLongpressEnabled(true);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the gesture detector before normal dispatch, so a swipe to the right
		// anywhere on the screen can reach onFling.
		gestureDetector.onTouchEvent(ev);
		super.dispatchTouchEvent(ev);
		return false;
	}

	@Override
	protected void initView() {
		super.initView();
		details_error = (LinearLayout) findViewById(R.id.details_error);
		details_error.setVisibility(View.GONE);
		loading_lay = (LinearLayout) findViewById(R.id.default_page);
		loading_lay.setVisibility(View.VISIBLE);
		view_line = findViewById(R.id.view_line);
		scrollView = (ScrollView) findViewById(R.id.scrollview_detail);
		detali_title = (TextView) findViewById(R.id.detali_title);
		detali_from = (TextView) findViewById(R.id.detali_from);
		detali_time = (TextView) findViewById(R.id.detali_time);
		gif = (ImageView) findViewById(R.id.news_detail_gif);
		webview = (DetailsWebView) findViewById(R.id.news_detail_webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Page script can call picDetail.imageClick(index). WebView calls @JavascriptInterface
		// methods on its own background thread, not on the UI thread.
		webview.addJavascriptInterface(new Object() {
			@JavascriptInterface
			public void imageClick(int pos) {
				NewsDetailActivity.this.imageClick(pos);
			}
		}, "picDetail");
		look = (Button) findViewById(R.id.look);
		new_details_input_bg = (LinearLayout) findViewById(R.id.new_details_input_bg);
		relat_read_list = (ListView_ScrollView) findViewById(R.id.relat_read_list);
		hot_review_listview = (ListView_ScrollView) findViewById(R.id.hot_review_listview);
		new_details_back = (ImageView) findViewById(R.id.new_details_back);
		detali_padding = (LinearLayout) findViewById(R.id.detali_padding);
		new_details_share = (ImageView) findViewById(R.id.new_details_share);
		new_detils_peak_num = (TextView) findViewById(R.id.new_detils_peak_num);
		relat_read_linearlayout = (LinearLayout) findViewById(R.id.relat_read_linearlayout);
		hot_review_linearlayout = (LinearLayout) findViewById(R.id.hot_review_linearlayout);
		new_details_more = (ImageView) findViewById(R.id.new_details_more);
		findViewById(R.id.detail_bottom).setOnClickListener(this);
		// The adapter keeps this list object, which is later changed in place and followed by
		// notifyDataSetChanged, so the field must keep the same list instance. The same holds for
		// recommendEntities below.
		relat_adapter = new Relatread_Adapter(NewsDetailActivity.this, relativeNewsEntites);
		relat_read_list.setAdapter(relat_adapter);

		review_adapter = new HOTReview_Adapter(NewsDetailActivity.this, recommendEntities, imageLoader, isComeFromCollected, newsItem);
		hot_review_listview.setAdapter(review_adapter);

		view_line.setFocusable(true);
		view_line.setFocusableInTouchMode(true);
		view_line.requestFocus();
		webview.setVisibility(View.VISIBLE);
		loading_lay.setVisibility(View.VISIBLE);
		details_error.setVisibility(View.GONE);
		if (sourceClickAble) {
			detali_padding.setBackgroundResource(R.color.detail_form_bg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (gif != null) {
			gif.clearAnimation();
		}
	}

	@Override
	protected void initListener() {
		super.initListener();
		font_small.setOnClickListener(this);
		font_mid.setOnClickListener(this);
		font_big.setOnClickListener(this);
		new_details_share.setOnClickListener(this);
		new_detail_noin.setOnClickListener(this);
		new_details_collect.setOnClickListener(this);
		new_details_back.setOnClickListener(this);
		close_newsmore.setOnClickListener(this);
		look.setOnClickListener(this);
		scrollView.setOnTouchListener(this);
		scrollView.setLongClickable(true);
		new_details_input_bg.setOnClickListener(this);
		details_error.setOnClickListener(this);
		new_details_more.setOnClickListener(this);
		findViewById(R.id.detali_padding).setOnClickListener(this);
		relat_read_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Opens a new instance of this activity with only the id, title, source and time;
				// that instance fetches the rest itself. Speech and the animation are stopped
				// before leaving.
				NewsEntity clickNews = relativeNewsEntites.get(position);
				Intent intent = new Intent(NewsDetailActivity.this, NewsDetailActivity.class);
				intent.putExtra("newsId", clickNews.getId());
				intent.putExtra("newsTitle", clickNews.getTitle());
				intent.putExtra("newsSource", clickNews.getSource());
				intent.putExtra("newsCreateTime", clickNews.getCreateTime());
				startActivity(intent);
				WGTTSService.getInstance(NewsDetailActivity.this).stop();
				stopAnmi();
			}
		});
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Bottom test: with a child height of 3000, a view height of 1200 and scrollY
				// 1800, 1800 + 1200 >= 3000, so it fires. On page 2 of 3 it then asks for page 3,
				// and at page 3 of 3 it asks for nothing.
				if (scrollView.getScrollY() + scrollView.getHeight() >= scrollView.getChildAt(0).getMeasuredHeight()) {
					if (recommendPage != null && recommendPage.getCurrentPage() < recommendPage.getCountPage() && !loading) {
						loading = true;
						NewsLogic.requestNewsComment(newsItem.getId(), recommendPage.getCurrentPage() + 1, newCommentListener);
					}
				}
				return false;
			}
		});

	}

	private void initData() {
		// Applies the stored font size before any page is loaded.
		setWebviewTextSize();
		detali_title.setText(newsItem.getTitle());
		detali_from.setText(newsItem.getSource());
		// A create time of 0, the default when the extra is missing, hides the time label.
		if (newsItem.getCreateTime() > 0) {
			detali_time.setText(StringUtils.friendlyTime(newsItem.getCreateTime()));
			detali_time.setVisibility(View.VISIBLE);
		} else {
			detali_time.setVisibility(View.GONE);
		}

		relat_read_linearlayout.setVisibility(View.GONE);
		relat_read_list.setVisibility(View.GONE);

		new_detils_peak_num.setText(String.valueOf(newsItem.getCommentNum()));
		// Opening from the collected list marks the news as collected locally. Later, the
		// relativeNews response replaces this with the server's collectStatus.
		if (isComeFromCollected) {
			collectStatus = COLLECT_STATUS_COLLECTED;
			setCollectStatus(COLLECT_STATUS_COLLECTED);
		}
		// The "look" button is shown only when a source URL is known.
		if (StringUtil.isBlank(newsItem.getSourceUrl())) {
			look.setVisibility(View.GONE);
		} else {
			look.setVisibility(View.VISIBLE);
		}
		loadUrl();
	}

	private void loadUrl() {
		if (WGApplication.getInstance().networkIsAvailable()) {
			if (!StringUtil.isBlank(newsItem.getFrom())) {
				loading_lay.setVisibility(View.VISIBLE);
				details_error.setVisibility(View.GONE);
				webview.loadUrl(newsItem.getFrom());
				if (cacheFileExist()) {
					handler.postDelayed(loadCacheRunnable, 3000);
				} else {
					handler.postDelayed(loadErrorRunnable, 5000);
				}
			}
		} else {
			if (cacheFileExist()) {
				webview.loadUrl(getCacheFileString());
			} else {
				handler.post(loadErrorRunnable);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the return from the comment screen. It clears the list
		// and requests page 1 again, and resetting recommendPage stops paging until that page
		// arrives.
		hot_review_listview.setVisibility(View.GONE);
		hot_review_linearlayout.setVisibility(View.GONE);
		recommendEntities.clear();
		review_adapter.notifyDataSetChanged();
		recommendPage = null;
		NewsLogic.requestNewsComment(newsItem.getId(), 1, newCommentListener);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detali_padding:
			// The source row opens the media-source list only when sourceClickAble is set.
			if (sourceClickAble) {
				Intent intent = new Intent(this, MediaSourceNews_Activity.class);
				intent.putExtra("mediaSource", newsItem.getSource());
				startActivity(intent);
				WGTTSService.getInstance(NewsDetailActivity.this).stop();
				stopAnmi();
			}
			break;
		case R.id.details_error:
			// If the detail URL is still unknown, the related-news request that supplies it is
			// repeated; otherwise the known URL is loaded again.
			if (StringUtil.isBlank(newsItem.getFrom())) {
				loading_lay.setVisibility(View.VISIBLE);
				details_error.setVisibility(View.GONE);
				webview.setVisibility(View.GONE);
				NewsLogic.requestRelativeNews(newsItem.getId(), isPush, relativeNews);
			} else {
				loadUrl();
			}
			break;
		case R.id.look:
			urlClick(newsItem.getSourceUrl());
			break;
		case R.id.new_details_back:
			onBackPressed();
			break;
		case R.id.new_details_input_bg: {
			// 评论
			Intent itent = new Intent(NewsDetailActivity.this, Forward_Activity.class);
			itent.putExtra("strPrefix", "");
			itent.putExtra("commemtObj", newsItem);
			itent.putExtra("isComeFromCollected", isComeFromCollected);
			// Started for a result; onActivityResult raises the shown comment count when the
			// comment screen reports success.
			startActivityForResult(itent, Constance.REQUEST_CODE_COMMENT);
			WGTTSService.getInstance(this).stop();
			stopAnmi();
			break;
		}
		case R.id.new_details_share:

			// The dialog is kept in alert so both listeners can dismiss it. Each share item's view
			// tag holds the media name that ShareMediaUtil looks up.
			alert = MMAlert.showAlert(this, new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					ShareMedia shareMedia = ShareMediaUtil.getShareMediaByName((String) view.getTag());
					share(shareMedia, getMediaObject(shareMedia));
					alert.dismiss();
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alert.dismiss();
				}
			});
			break;
		case R.id.new_details_more:
			showMore(false);
			break;
		case R.id.new_details_collect:
			String type;
			// Requests the opposite of the current collectStatus without changing that field here;
			// shareAtCollect runs only when collecting.
			if (COLLECT_STATUS_COLLECTED.equals(collectStatus)) {
				type = COLLECT_STATUS_UNCOLLECTED;
			} else {
				type = COLLECT_STATUS_COLLECTED;
				shareAtCollect();
			}
			CollectLogic.requestCollectNews(newsItem.getId(), type, collectListener);
			break;
		case R.id.new_detail_nointer:
			// Only the icon, the toast and the flag change here; the dislike takes effect in
			// onBackPressed.
			if (!disLikeSelect) {
				new_detail_nointerested_icon.setImageResource(R.drawable.new_details_nointerested_icon_down);
				Toast.makeText(getApplicationContext(), "不感兴趣，将减少该类文章的推荐", Toast.LENGTH_SHORT).show();
			} else {
				new_detail_nointerested_icon.setImageResource(R.drawable.new_details_nointerested_icon_nor);
				Toast.makeText(getApplicationContext(), "取消不感兴趣", Toast.LENGTH_SHORT).show();
			}

			disLikeSelect = !disLikeSelect;
			break;
		case R.id.font_small:
			// The sizes 14, 18 and 24 are stored as strings, then the detail URL is reloaded so
			// the page is rendered at the new size.
			ShareTools.saveNewsFontSize("14");
			setWebviewTextSize();
			webview.loadUrl(newsItem.getFrom());
			break;
		case R.id.font_mid:
			ShareTools.saveNewsFontSize("18");
			setWebviewTextSize();
			webview.loadUrl(newsItem.getFrom());
			break;
		case R.id.font_big:
			ShareTools.saveNewsFontSize("24");
			setWebviewTextSize();
			webview.loadUrl(newsItem.getFrom());
			break;
		case R.id.close_newsmore:
			popup_more.dismiss();
			break;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		scrollView.onTouchEvent(event);
		return false;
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
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling from raw x 100 to raw x 350 moves 250 px, which is more than 200, so it goes
		// back. Leftward or shorter flings do nothing, but the event is still reported as handled.
		if (e2.getRawX() - e1.getRawX() > 200) {
			onBackPressed();
		}
		return true;
	}

	@Override
	protected void setCollectStatus(String mCollectStatus) {
		// Any value other than the collected status, null included, shows the uncollected icon and
		// text.
		if (COLLECT_STATUS_COLLECTED.equals(mCollectStatus)) {
			new_details_collect_icon.setImageResource(R.drawable.new_details_collect_icon_sel);
			details_collect_text.setText("已收藏");
		} else {
			new_details_collect_icon.setImageResource(R.drawable.new_details_collect_icon_nor);
			details_collect_text.setText("收藏");
		}
	}

	@Override
	public void onBackPressed() {
		// A result is set only when the activity was not opened from the collected list. A dislike
		// deletes the local record, notifies the server and returns the "unexecute" code;
		// otherwise the "execute" code is returned. Either way the launching intent is handed
		// back.
		if (!isComeFromCollected) {
			if (disLikeSelect) {
				setResult(Constance.RESULT_CODE_UNEXECUTE_PRE_LOGIC, getIntent());
				DBNewsLogic.deleteDislikeNews(newsItem);
				NewsLogic.requestDislikeNews(newsItem.getId());
			} else {
				setResult(Constance.RESULT_CODE_EXECUTE_PRE_LOGIC, getIntent());
			}
		}
		super.onBackPressed();
		finish();
		// Plays the slide-right animation after finishing.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private final ResponseAdapter newCommentListener = new ResponseAdapter() {
		public void onResponse(String response) {
			super.onResponse(response);

			try {
				RemoteEntity remote = GsonUtil.jsonToObject(response, RemoteEntity.class);
				// On success, pageInfo replaces recommendPage and the new entries are appended, so
				// pages build up until onResume clears them.
				if (RemoteEntity.SUCCESS_CODE.equals(remote.getErrorCode())) {
					recommendPage = remote.getPageInfo();
					List<RecommendEntity> tmp = GsonUtil.jsonToList(GsonUtil.toJson(remote.getServerJson()), Constance.TYPE_TOKEN_RECOMMEND_LIST);
					if (tmp != null && !tmp.isEmpty()) {
						recommendEntities.addAll(tmp);
						review_adapter.notifyDataSetChanged();
						hot_review_listview.setVisibility(View.VISIBLE);
						hot_review_linearlayout.setVisibility(View.VISIBLE);
					}
				}
				// loading is cleared after both a parse and a failure, so a bad page does not
				// block later scroll requests.
				loading = false;
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
				loading = false;
			}
		};
	};
	private final ResponseAdapter relativeNews = new ResponseAdapter() {
		@SuppressWarnings("unchecked")
		public void onResponse(String response) {
			super.onResponse(response);
			try {
				RemoteEntity remote = GsonUtil.jsonToObject(response, RemoteEntity.class);
				if (RemoteEntity.SUCCESS_CODE.equals(remote.getErrorCode())) {
					// serverJson is read as a map. Gson turns untyped JSON numbers into Double,
					// which is why create_time is cast to Double and then to long.
					Map<String, Object> serverData = (Map<String, Object>) remote.getServerJson();
					newsItem.setSummary((String) serverData.get("summary"));
					newsItem.setFrom((String) serverData.get("detailUrl"));
					newsItem.setSourceUrl((String) serverData.get("sourceUrl"));
					newsItem.setCreateTime(((Double) serverData.get("create_time")).longValue());
					newsItem.setNewsDetail((String) serverData.get("newsDetail"));
					List<String> pics = GsonUtil.jsonToList(GsonUtil.toJson(serverData.get("picurlList")), Constance.TYPE_TOKEN_STRING_LIST);
					newsItem.setPicurlList(pics);
					int commentNum = 0;
					// commentNum arrives as a string; a blank or unparsable value leaves the count
					// at 0.
					if (!StringUtil.isBlank((String) serverData.get("commentNum"))) {
						try {
							commentNum = Integer.parseInt((String) serverData.get("commentNum"));
						} catch (Exception e) {

						}
					}
					newsItem.setCommentNum(commentNum);
					// Runs initData again now that the detail URL is set, so loadUrl loads the
					// page and the "look" button and comment count are refreshed.
					initData();
					// Set after initData, so the server's status replaces the collected status
					// that initData forces for items from the collected list.
					collectStatus = (String) serverData.get("collectStatus");
					setCollectStatus(collectStatus);
					List<NewsEntity> tmp = GsonUtil.jsonToList(GsonUtil.toJson(serverData.get("relativeNews")), Constance.TYPE_TOKEN_NEWS_LIST);
					if (tmp != null && !tmp.isEmpty()) {
						relativeNewsEntites.addAll(tmp);
						relat_adapter.notifyDataSetChanged();
						relat_read_linearlayout.setVisibility(View.VISIBLE);
						relat_read_list.setVisibility(View.VISIBLE);
					}
				}
			} catch (Exception e) {
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// If the related-news request fails, the page falls back to the cache or the error
			// view, because the detail URL never arrives.
			if (cacheFileExist()) {
				webview.loadUrl(getCacheFileString());
			} else {
				handler.post(loadErrorRunnable);
			}
		}
	};

	private List<NewsEntity> relativeNewsEntites = new ArrayList<NewsEntity>();

	@Override
	protected WGMediaObject getMediaObject(ShareMedia shareMedia) {
		return SocialTools.getMediaObjectByNews(newsItem, shareMedia, isComeFromCollected);
	}

	/**
	 * Builds the title followed by "。", then each non-blank line of the body after CRLF and CR are
	 * turned into LF. For example, "a\r\n\r\nb" gives the title, "a" and "b".
	 */
	private List<String> getNewsContents(NewsEntity news) {
		List<String> result = new ArrayList<String>();
		result.add(news.getTitle() + "。");
		String newsDetail = news.getNewsDetail();
		newsDetail = newsDetail.replace("\r\n", "\n").replace("\r", "\n");
		if (!StringUtil.isBlank(newsDetail)) {
			String[] contents = newsDetail.split("\\n");
			for (String content : contents) {
				if (!StringUtil.isBlank(content.trim())) {
					result.add(content);
				}
			}
			return result;
		}
		return result;
	}

	@Override
	protected String getCacheFileString() {
		return "file://" + CacheTools.getNewsCacheFile(newsItem.getId()).getAbsolutePath();
	}

	@Override
	protected boolean cacheFileExist() {
		return CacheTools.getNewsCacheFile(newsItem.getId()).exists();
	}

	public void imageClick(int pos) {
		// The index from page script must be below the size of the picture list; otherwise the
		// click is ignored.
		if (newsItem != null && newsItem.getPicurlList() != null && newsItem.getPicurlList().size() > pos) {
			Intent pintent = new Intent(NewsDetailActivity.this, Picture_Activity.class);
			pintent.putExtra("itemObj", newsItem);
			pintent.putExtra("pos", pos);
			startActivity(pintent);
			WGTTSService.getInstance(NewsDetailActivity.this).stop();
			stopAnmi();
		}
	}

	/**
	 * Opens the URL in an outside app as a new task. If no app can handle it, startActivity
	 * throws, and the exception is logged instead of crashing.
	 */
	public void urlClick(String url) {
		try {
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setData(uri);
			startActivity(intent);
			WGTTSService.getInstance(NewsDetailActivity.this).stop();
			stopAnmi();
		} catch (Exception e) {
			LogUtil.e(TAG, e.getMessage(), e);
		}
	}

	@Override
	protected String getEntityType() {
		return "0";
	}

	@Override
	protected String getEntityId() {
		return String.valueOf(newsItem.getId());
	}

	@Override
	protected void onCollectSuccess() {
		// Stores the current collectStatus as 1 or 0 on the entity and saves it to the local
		// database.
		if (COLLECT_STATUS_COLLECTED.equals(collectStatus)) {
			newsItem.setCollectStatus(1);
		} else {
			newsItem.setCollectStatus(0);
		}
		DBNewsLogic.saveNewCollectStatus(newsItem);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a success code from the comment screen raises the count, and it is raised locally
		// rather than fetched from the server again.
		if (requestCode == Constance.REQUEST_CODE_COMMENT && resultCode == Constance.RESULT_CODE_EXECUTE_PRE_LOGIC) {
			newsItem.setCommentNum(newsItem.getCommentNum() + 1);
			new_detils_peak_num.setText(String.valueOf(newsItem.getCommentNum()));
		}
	}

	@Override
	protected String getDetail() {
		return newsItem.getNewsDetail();
	}

	@Override
	protected String getId() {
		return String.valueOf(newsItem.getId());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through onBackPressed so the result and dislike logic runs, and the
		// key event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackPressed();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected String getMTitle() {
		return newsItem.getTitle();
	}
	
}
