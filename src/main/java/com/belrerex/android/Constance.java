/*
 * Collects app-wide constants: category ids, Gson TypeToken instances, activity request and result
 * codes, and click event id strings. Each TypeToken is an anonymous subclass, so it carries the
 * full List<...> element type past erasure and lets Gson parse a JSON array into a typed list.
 * These tokens are created once and shared, so callers reuse them instead of building new ones.
 * Request codes are derived from a private base of 1500, giving 1501 through 1505, while the two
 * result codes are 2500 and 2501.
 */
package com.belrerex.android;

import com.google.gson.reflect.TypeToken;
import com.belrerex.android.entity.AppEntity;
import com.belrerex.android.entity.BannerEntity;
import com.belrerex.android.entity.CollectEntity;
import com.belrerex.android.entity.HotKeywordEntity;
import com.belrerex.android.entity.KeywordEntity;
import com.belrerex.android.entity.KnowledgeEntity;
import com.belrerex.android.entity.NavigateItem;
import com.belrerex.android.entity.NewsEntity;
import com.belrerex.android.entity.RecommendEntity;

import java.util.List;

/**
 * 定义应用内使用的常量
 */
public class Constance {

	public static final String LOCAL_DRAWABLE_PREFIX="drawable";
	//推荐分类id
	public static final int RECOMMEND_CATAGORY_ID=75;
	//热点分类id
	public static final int HOT_CATAGORY_ID=76;
	
	//字符串列表类型token
	public static final TypeToken<List<String>> TYPE_TOKEN_STRING_LIST = new TypeToken<List<String>>(){};	
	//资讯列表类型token
	public static final TypeToken<List<NewsEntity>> TYPE_TOKEN_NEWS_LIST = new TypeToken<List<NewsEntity>>(){};
  //banner列表类型token
	public static final TypeToken<List<BannerEntity>> TYPE_TOKEN_BANNER_LIST = new TypeToken<List<BannerEntity>>(){};
  //知识列表类型token
	public static final TypeToken<List<KnowledgeEntity>> TYPE_TOKEN_KNOW_LIST = new TypeToken<List<KnowledgeEntity>>(){};
	//keyword列表类型token
	public static final TypeToken<List<KeywordEntity>> TYPE_TOKEN_KEYWORD_LIST = new TypeToken<List<KeywordEntity>>(){};	
	//navigate列表类型token
	public static final TypeToken<List<NavigateItem>> TYPE_TOKEN_NAVIGATE_LIST = new TypeToken<List<NavigateItem>>(){};
	//收藏列表类型token
	public static final TypeToken<List<CollectEntity>> TYPE_TOKEN_COLLECT_LIST = new TypeToken<List<CollectEntity>>(){};
	//推荐列表类型token
	public static final TypeToken<List<RecommendEntity>> TYPE_TOKEN_RECOMMEND_LIST = new TypeToken<List<RecommendEntity>>(){};
	//热门搜索类型token
	public static final TypeToken<List<HotKeywordEntity>> TYPE_TOKEN_HOTKEYWORD_LIST = new TypeToken<List<HotKeywordEntity>>(){};
	//应用推荐类型token
	public static final TypeToken<List<AppEntity>> TYPE_TOKEN_APP_LIST = new TypeToken<List<AppEntity>>(){};
	
	//页面间执行数据刷新参数
	public static final int RESULT_CODE_EXECUTE_PRE_LOGIC =2500;
	/**
	 * Sits one above RESULT_CODE_EXECUTE_PRE_LOGIC (2501 vs 2500), so a result handler can tell
	 * the two outcomes apart. Both are written as literals; 2500 equals the private
	 * BASE_RESULT_CODE declared below.
	 */
	public static final int RESULT_CODE_UNEXECUTE_PRE_LOGIC =2501;
	
  //基础请求码
	private static final int BASE_REQUEST_CODE = 1500;
	//基础结果码
	private static final int BASE_RESULT_CODE = 2500;
	
	//频道设置请求码
	public static final int REQUEST_CODE_CHANNEL = BASE_REQUEST_CODE + 1;
	//资讯详情请求码
	public static final int REQUEST_CODE_NEWS_DETAIL = BASE_REQUEST_CODE + 2;
	//知识详情请求码
	public static final int REQUEST_CODE_KNOWLEDGE_DETAIL = BASE_REQUEST_CODE + 3;
	//应用初始化设置请求码
	public static final int REQUEST_CODE_SETTINGS = BASE_REQUEST_CODE + 4;
	// 评论回复页面请求码
	public static final int REQUEST_CODE_COMMENT = BASE_REQUEST_CODE + 5;
	
	//新闻阅读点击事件ID
	public static final String NEWS_LIST_CLICK_EVENT_ID = "news_list_click";
	
	/** 文章列表查看更多点击事件ID */
	public static final String LIST_SELECT_EVENT_ID = "list_select";
	
	/** 语音播报点击事件ID */
	public static final String TTS_CLICK_EVENT_ID = "tts_click";
	
	
	
}
