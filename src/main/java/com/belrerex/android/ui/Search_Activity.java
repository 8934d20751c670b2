/*
 * Shows a cloud of hot keywords fetched at start-up and runs paged keyword searches whose results
 * fill a pull-to-refresh list, where tapping an item opens the news detail screen. A search can
 * start from the keyboard's search action, the submit button or a keyword tag. Each path stores
 * the keyword in input_text, calls resetSearch and then requestSearch, and flips the ViewFlipper
 * away from its first child. newsListener appends each reply to entities, the list shared with
 * search_adapter, and stores the reply's paging info in page, which requestSearch reads to choose
 * the next page number. The overridden requestMData repeats requestSearch for the same input_text.
 */
package com.belrerex.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.belrerex.android.Constance;
import com.belrerex.android.R;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.entity.HotKeywordEntity;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.entity.PageEntity;
import com.belrerex.android.entity.RemoteEntity;
import com.belrerex.android.logic.NewsLogic;
import com.belrerex.android.ui.adapter.Search_Adapter;
import com.belrerex.android.ui.view.TagCloudLayout;
import com.belrerex.android.util.GsonUtil;
import com.belrerex.social.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class Search_Activity extends PullToRefreshActivity implements View.OnClickListener 
{
	
	private static final String TAG = "com.belrerex.android.ui.Search_Activity";
	private TagCloudLayout search_tagcloud;//关键字层
	
	private Button search_submit;//搜索按钮
	private EditText search_key_edit;//搜索框
	private ListView search_listview;//搜索结果列表视图
	private ViewFlipper viewFlipper; //搜索切换视图
	/**
	 * Read from dimension resources in initView and passed as the two sizes of
	 * TagCloudLayout.LayoutParams for every keyword tag.
	 */
	int width ,height;
	
	private LinearLayout default_page;//缺省页
	/**
	 * Keyword of the current search; requestMData passes it again so later pages continue the same
	 * keyword.
	 */
	private String input_text;//关键字
	
	/**
	 * Backing list shared with search_adapter: resetSearch empties it, newsListener appends each
	 * page and item clicks index into it, so each change is followed by notifyDataSetChanged.
	 */
	private List<NewsEntity> entities = new ArrayList<NewsEntity>();
	/**
	 * Hot keywords for the cloud; keyworkListener only appends to it, and setSearchCloudView
	 * rebuilds every tag from the whole list.
	 */
	List<HotKeywordEntity> keywords = new ArrayList<HotKeywordEntity>();
	
	/**
	 * Paging info from the last successful reply; it stays null until a reply arrives for the
	 * current keyword.
	 */
	private PageEntity page;
	private Search_Adapter search_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_layout);
		// initView must run before initListener and initData, since both use the views it looks
		// up; the keyword reply later fills search_tagcloud.
		initView();
		animation();
		initListener();
		initData();
		animation();
	}
	
	private void initView()
	{
		width = (int) getResources().getDimension(R.dimen.dimen_8_dip);
		height = (int) getResources().getDimension(R.dimen.dimen_10_dip);
		search_adapter = new Search_Adapter(this,entities);
		search_key_edit = (EditText) findViewById(R.id.search_key_edit);
		search_key_edit.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		search_tagcloud = (TagCloudLayout) findViewById(R.id.search_tagcloud);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.main_pull_search_view);
		// Only a pull at the end of the list starts a refresh, which is how further pages are
		// loaded.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		gif = (ImageView)findViewById(R.id.search_gif);
		viewFlipper = (ViewFlipper)findViewById(R.id.search_viewflipper); 
		default_page = (LinearLayout)findViewById(R.id.search_default_page);
		search_submit = (Button)findViewById(R.id.search_submit);
		search_listview = mPullToRefreshListView.getRefreshableView();
		search_listview.setAdapter(search_adapter);
		
		search_submit.setOnClickListener(this);
		findViewById(R.id.search_back).setOnClickListener(this);
		
		search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions include header rows, so the header count is subtracted to index
				// entities; with one header, position 1 maps to index 0.
				int curPos = position-search_listview.getHeaderViewsCount();
				NewsEntity clickNews = entities.get(position-search_listview.getHeaderViewsCount());
				// 跳转到新闻详情页
				Intent intent = new Intent(Search_Activity.this, NewsDetailActivity.class);
				intent.putExtra("newsId", clickNews.getId());
				intent.putExtra("newsTitle", clickNews.getTitle());
				intent.putExtra("newsSource", clickNews.getSource());
				intent.putExtra("newsCreateTime", clickNews.getCreateTime());
				intent.putExtra("curPos", curPos);
				startActivity(intent);
			}
		});;
	}

	@Override
	protected void initListener() {
		super.initListener();
		search_key_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if(EditorInfo.IME_ACTION_SEARCH == actionId)
				{
					input_text = search_key_edit.getText().toString();
					// An empty keyword only shows a toast, and the current results and page stay
					// as they are.
					if (TextUtils.isEmpty(input_text)) 
					{
						Toast.makeText(getApplicationContext(), "请输入关键字", Toast.LENGTH_SHORT).show();
					}else{
						resetSearch();
						requestSearch(input_text);
						// The flip happens only from the first child, so later searches stay on
						// the results child instead of moving further.
						if (viewFlipper.getDisplayedChild() == 0) 
						{
							viewFlipper.showNext();
						}
					}
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});
	}

	private void initData()
	{
		NewsLogic.requestSearchKeywrod(keyworkListener);
	}
	
	/**
	 * Removing all views first makes each call a full rebuild from keywords; each tag carries its
	 * HotKeywordEntity, which the default branch of onClick reads back.
	 */
	private void setSearchCloudView() 
	{
		search_tagcloud.removeAllViews();
		for (HotKeywordEntity kw : keywords) 
		{
			TextView tags = new TextView(this);
			tags.setText(kw.getHotkeyword());
			tags.setTextSize(14);
			tags.setTextColor(getResources().getColor(R.color.i_can_see));
			tags.setBackgroundResource(R.drawable.me_inputbox);
			tags.setTag(kw);
			tags.setOnClickListener(this);
			search_tagcloud.addView(tags, new TagCloudLayout.LayoutParams(width, height));
		}
	}
	
	/**
	 * Clearing page makes the next requestSearch start again at page 1 instead of continuing the
	 * old keyword's paging. Replies still due for the old keyword are cancelled, so they are not
	 * added to the new list.
	 */
	private void resetSearch() 
	{
		default_page.setVisibility(View.VISIBLE);
		mPullToRefreshListView.setVisibility(View.GONE);
		page = null;
		entities.clear();
		search_adapter.notifyDataSetChanged();
		// A request matches when its error listener is newsListener, so a pending hot keyword
		// request made through keyworkListener is left alone.
		WGApplication.getInstance().getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return request.getErrorListener() == newsListener;
			}
		});
	}

	private void requestSearch(String keyword) 
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// The soft keyboard is hidden only if it is currently attached to the search box.
		if (imm.isActive(search_key_edit)) 
		{
			// With HIDE_NOT_ALWAYS, a keyboard the user opened explicitly stays open.
			imm.hideSoftInputFromWindow(search_key_edit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		search_adapter.setKeyword(keyword);
		// A null page means no response has arrived for this keyword yet, so page 1 is asked for.
		// Otherwise the next page is asked for while the current page is not past the page count;
		// for example, current 3 of 3 still requests page 4. Past that the pull ends at once.
		if(page == null)
		{
			NewsLogic.requestSearch(1, keyword, newsListener);
		}else
		{
			if(page.getCurrentPage() <= page.getCountPage())
			{
				NewsLogic.requestSearch(page.getCurrentPage()+1, keyword, newsListener);
			}else
			{
				mPullToRefreshListView.onRefreshComplete();
			}
		}
	}
	
	@Override
	public void onClick(View v) 
	{
		// search_back, search_submit and every keyword tag share this listener; tags have no
		// matching id and fall to the default branch.
		switch (v.getId()) 
		{
		case R.id.search_back:
			finish();
			break;
		case R.id.search_submit:
			input_text = search_key_edit.getText().toString();
			resetSearch();
			requestSearch(input_text);
			if (viewFlipper.getDisplayedChild() == 0) 
			{
				viewFlipper.showNext();
			}
			break;
		default:
			// Takes the keyword from the tag set in setSearchCloudView, then searches the same way
			// the submit path does.
			input_text = ((HotKeywordEntity) v.getTag()).getHotkeyword();
			resetSearch();
			requestSearch(input_text);
			if (viewFlipper.getDisplayedChild() == 0) 
			{
				viewFlipper.showNext();
			}
			search_key_edit.setText(input_text);
			// After setText, a collapsed selection at the text's length moves the cursor to the
			// end of the keyword.
			CharSequence text = search_key_edit.getText();
			if (text instanceof Spannable) 
			{
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length());
			}
			
			break;
		}
	}
	
	private int getKeyworkTextBackground() 
	{
		// The result is 1 to 5; for example, Math.random() of 0.73 gives 7.3, the cast gives 7, 7
		// % 5 is 2 and adding 1 gives 3, which KeyworkColor maps to orange.
		int tagId  = ((int)(Math.random() * 10 )%5 + 1);
		LogUtil.i(TAG, tagId+"");
		for (KeyworkColor c : KeyworkColor.values()) 
		{
			if(c.getTagID() == tagId)
			{
				return c.getResourceID();
			}
		}
		return R.drawable.search_item_blue;
	}
	
	/**
	 * Pairs each tag id from 1 to 5 with a keyword background drawable; getKeyworkTextBackground
	 * looks the drawable up by id.
	 */
	private enum KeyworkColor
	{
		blue(1,R.drawable.search_item_blue),green(2,R.drawable.search_item_green),orange(3,R.drawable.search_item_orange),red(4,R.drawable.search_item_red),yellow(5,R.drawable.search_item_yellow);
		private KeyworkColor(Integer tagID, Integer resourceID) {
			this.tagID = tagID;
			this.resourceID = resourceID;
		}
		private Integer tagID;
		private Integer resourceID;
		
		public Integer getTagID()
		{
			return tagID;
		}
		public Integer getResourceID()
		{
			return resourceID;
		}
		
	}
	
	/**
	 * Handles the hot keyword reply; a parse error is only logged, and a failed or empty reply
	 * leaves the cloud as it was.
	 */
	private final ResponseAdapter keyworkListener = new ResponseAdapter()
	{
		
		@Override
		public void onResponse(String response) 
		{
			super.onResponse(response);
			try 
			{
				RemoteEntity remote =  GsonUtil.jsonToObject(response,RemoteEntity.class);
				if(RemoteEntity.SUCCESS_CODE.equals(remote.getErrorCode()))
				{
					// The server payload arrives untyped, so it is written back to JSON and parsed
					// again with a type token to get HotKeywordEntity items.
					List<HotKeywordEntity> tmp = GsonUtil.jsonToList(GsonUtil.toJson(remote.getServerJson()),Constance.TYPE_TOKEN_HOTKEYWORD_LIST);
					if(tmp != null && !tmp.isEmpty())
					{
						keywords.addAll(tmp);
						setSearchCloudView();
					}
				}
			} catch (Exception e) 
			{
				LogUtil.e(TAG, e.getMessage(), e);
			}
		};
	};
	
	private final ResponseAdapter newsListener = new ResponseAdapter()
	{

		@Override
		public void onResponse(String response) 
		{
			super.onResponse(response);
			// The pull ends first, so the indicator stops even when the reply fails or parsing
			// throws.
			mPullToRefreshListView.onRefreshComplete();
			try 
			{
				RemoteEntity remote =  GsonUtil.jsonToObject(response,RemoteEntity.class);
				if(RemoteEntity.SUCCESS_CODE.equals(remote.getErrorCode()))
				{
					List<NewsEntity> tmp = GsonUtil.jsonToList(GsonUtil.toJson(remote.getServerJson()),Constance.TYPE_TOKEN_NEWS_LIST);
					// page is stored before the item check, so an empty page still advances the
					// paging state that requestSearch reads.
					page = remote.getPageInfo();
					default_page.setVisibility(View.GONE);
					mPullToRefreshListView.setVisibility(View.VISIBLE);
					if(tmp != null && !tmp.isEmpty())
					{
						entities.addAll(tmp);
						search_adapter.notifyDataSetChanged();
					}else
					{
						// No items while the list is empty means there were no results at all; no
						// items after earlier pages means the last page was passed.
						String propmtText = entities.isEmpty()?"没有搜索到相关内容":"没有更多数据";
						Toast.makeText(Search_Activity.this, propmtText, Toast.LENGTH_SHORT).show();
					}
				}
			} catch (Exception e) 
			{
				LogUtil.e(TAG, e.getMessage(), e);
			}
		}

		@Override
		public void onErrorResponse(VolleyError error)
		{
			// On a network error, page and the list stay unchanged, so pulling again asks for the
			// same page.
			mPullToRefreshListView.onRefreshComplete();
			Toast.makeText(Search_Activity.this, "亲，网络不是太给力哦!", Toast.LENGTH_SHORT).show();
		};
	};

	/**
	 * Overrides PullToRefreshActivity's data hook: it reuses input_text, and the stored page
	 * decides the next page number.
	 */
	@Override
	protected void requestMData() 
	{
		requestSearch(input_text);
	}
	
}
