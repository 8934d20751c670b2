/*
 * Builds the news requests: feeds by recommendation, category, topic and media source, banner
 * items, hot keywords, search, related news, comments, likes, dislikes and offline news. Each
 * method fills a map of POST values and passes it with a RemoteApi command to
 * RemoteLogic.requestForword. Methods that take a ResponseAdapter get their result through it,
 * while the like and dislike calls send without a listener. The category, topic and media feeds
 * all send newsId, time, refreshTag and DEFAULT_PAGE_SIZE from BaseLogic. Only the category feed
 * switches endpoint, for the hot category.
 */
package com.belrerex.android.logic;

import com.belrerex.android.Constance;
import com.belrerex.android.core.BaseLogic;
import com.belrerex.android.core.http.RemoteApi;
import com.belrerex.android.core.http.RemoteLogic;
import com.belrerex.android.core.http.ResponseAdapter;
import com.belrerex.android.toolbox.BDLocationTools;

import java.util.HashMap;
import java.util.Map;

/**
 * 新闻逻辑
 * 
 */
public class NewsLogic extends BaseLogic {

	/**
	 * Sent as bannerTag by requestAdvNews.
	 */
	private static final String BANNER_TAG_WITH_TOPIC = "1";

	/**
	 * 获取新闻推荐
	 * 
	 * @param newsId
	 * @param time
	 * @param refreshTag
	 * @param listener
	 */
	public static void requestNewsRecommend(String newsId, String time, String refreshTag, ResponseAdapter listener) {
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("newsId", newsId);
		postValues.put("refreshTag", refreshTag);
		postValues.put("pageSize", DEFAULT_PAGE_SIZE);
		RemoteLogic.requestForword(RemoteApi.Command.NEWS_RECOMMEND, postValues, listener);
	}

	/**
	 * 根据分类获取新闻
	 * 
	 * @param categoryId
	 * @param refreshTag
	 * @param listener
	 */
	public static void requestNewsByCategory(int categoryId, String refreshTag, String newsId, String time, ResponseAdapter listener) {
		Map<String, String> postValues = new HashMap<String, String>();
		// categoryId goes out as a decimal string, e.g. 3 becomes "3", and the same int is
		// compared with Constance.HOT_CATAGORY_ID below.
		postValues.put("categoryId", String.valueOf(categoryId));
		postValues.put("newsId", newsId);
		postValues.put("time", time);
		postValues.put("refreshTag", refreshTag);
		postValues.put("pageSize", DEFAULT_PAGE_SIZE);
		// The hot category goes to the hot news endpoint and also sends the current address from
		// BDLocationTools; every other category uses GET_NEWS without an address.
		if (categoryId == Constance.HOT_CATAGORY_ID) {
			// The address is read when the request is built, so it is whatever BDLocationTools
			// holds at that moment.
			postValues.put("address", BDLocationTools.getInstance().getAddress());
			RemoteLogic.requestForword(RemoteApi.Command.GET_HOT_NEWS, postValues, listener);
		} else {
			RemoteLogic.requestForword(RemoteApi.Command.GET_NEWS, postValues, listener);
		}
	}

	/**
	 * 获取推广页
	 * 
	 * @param listener
	 */
	public static void requestAdvNews(ResponseAdapter listener) {
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("bannerTag", BANNER_TAG_WITH_TOPIC);
		RemoteLogic.requestForword(RemoteApi.Command.GET_HOT_BANNER_NEWS, postValues, listener);
	}

	/**
	 * 热门关键字
	 * 
	 * @param listener
	 */
	public static void requestSearchKeywrod(ResponseAdapter listener) {
		Map<String, String> postValues = new HashMap<String, String>();
		// The keyword count is a fixed literal rather than DEFAULT_PAGE_SIZE, so changing how many
		// hot keywords are asked for means editing this value.
		postValues.put("KeywordNumber", "20");
		RemoteLogic.requestForword(RemoteApi.Command.HOT_KEYWORD, postValues, listener);
	}

	/**
	 * 搜索
	 * 
	 * @param keyword
	 * @param currentPage
	 * @param listener
	 */
	public static void requestSearch(int currentPage, String keyword, ResponseAdapter listener) {
		Map<String, String> postValues = new HashMap<String, String>();
		// Paging pairs the caller's currentPage with DEFAULT_PAGE_SIZE; the keyword string is sent
		// unchanged.
		postValues.put("currentPage", String.valueOf(currentPage));
		postValues.put("keyword", keyword);
		postValues.put("pageSize", DEFAULT_PAGE_SIZE);
		RemoteLogic.requestForword(RemoteApi.Command.SEARCH_LIST, postValues, listener);
	}

	/**
	 * 相关新闻推荐
	 * 
	 * @param newsId
	 * @param isPush 是否是推送消息 0NO 1 YES
	 * @param listener
	 */
	public static void requestRelativeNews(int newsId, int isPush, ResponseAdapter listener) {
		// Related news comes through the NEWS_DETAIL command; isPush is sent as its decimal string
		// with no check, so any int reaches the server as given.
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("newsId", String.valueOf(newsId));
		postValues.put("isPush", String.valueOf(isPush));
		RemoteLogic.requestForword(RemoteApi.Command.NEWS_DETAIL, postValues, listener);
	}

	/**
	 * 数据探索：反馈数据探索不喜欢
	 * 
	 * @param newsId
	 */
	public static void requestDislikeNews(int newsId) {
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("newsId", String.valueOf(newsId));
		// type is fixed at "1", and no listener is passed, so the caller learns nothing of the
		// outcome.
		postValues.put("type", "1");
		RemoteLogic.requestForword(RemoteApi.Command.DISLIKE_NEWS, postValues);
	}

	/**
	 * 新闻的神评或精彩
	 * 
	 * @param newsId
	 * @param currentPage
	 * @param listener
	 */
	public static void requestNewsComment(int newsId, int currentPage, ResponseAdapter listener) {
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("newsId", String.valueOf(newsId));
		// typeId "2" matches the value KnowledgeLogic.requestKnowRecommend sends for knowledge
		// comments.
		postValues.put("typeId", "2");
		postValues.put("currentPage", String.valueOf(currentPage));
		postValues.put("pageSize", DEFAULT_PAGE_SIZE);

		RemoteLogic.requestForword(RemoteApi.Command.GET_NEWS_COMMENT_LIST, postValues, listener);
	}

	/**
	 * 给新闻评论点赞
	 * 
	 * @param commentId
	 */
	public static void requestAgreeNewsComment(String commentId) {
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("commentId", commentId);
		// Uses the same TYPE_RECOMMEND_AGREE from BaseLogic as the knowledge comment like, and
		// sends without a listener.
		postValues.put("operator", TYPE_RECOMMEND_AGREE);
		RemoteLogic.requestForword(RemoteApi.Command.ADD_NEWS_COMMENT_STASTICS, postValues);
	}

	/**
	 * 新闻点赞
	 * 
	 * @param newsId
	 */
	public static void requestAgreeNews(int newsId) {
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("newsId", String.valueOf(newsId));
		// The news item itself is liked with the literal operator "1", while comment likes use
		// TYPE_RECOMMEND_AGREE.
		postValues.put("operator", "1");
		RemoteLogic.requestForword(RemoteApi.Command.ADD_NEWS_STATISTICS, postValues);
	}

	/**
	 * 新闻评论
	 * 
	 * @param newsId
	 * @param title
	 * @param content
	 * @param listener
	 */
	public static void requestAddComment(int newsId, String title, String content, ResponseAdapter listener) {
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("newsId", String.valueOf(newsId));
		postValues.put("title", title);
		postValues.put("content", content);
		RemoteLogic.requestForword(RemoteApi.Command.ADD_NEWS_COMMENT, postValues, listener);
	}

	/**
	 * 拉取离线新闻
	 * 
	 * @param categoryId
	 * @param listener
	 */
	public static void requestOfflineNews(int categoryId, ResponseAdapter listener) {
		Map<String, String> postValues = new HashMap<String, String>();
		// Only the category is sent; unlike the feeds, there is no newsId, time, refreshTag or
		// page size.
		postValues.put("categoryId", String.valueOf(categoryId));
		RemoteLogic.requestForword(RemoteApi.Command.GET_OFFLINE_NEWS, postValues, listener);
	}

	/**
	 * 根据话题获取新闻
	 * 
	 * @param topicId
	 * @param newsId
	 * @param time
	 * @param refreshTag
	 * @param listener
	 */
	public static void requestTopicNews(int topicId, String newsId, String time, String refreshTag, ResponseAdapter listener) {
		Map<String, String> postValues = new HashMap<String, String>();
		// The topic id goes under the key topicCategory; the other values follow the category
		// feed.
		postValues.put("topicCategory", String.valueOf(topicId));
		postValues.put("newsId", newsId);
		postValues.put("time", time);
		postValues.put("refreshTag", refreshTag);
		postValues.put("pageSize", DEFAULT_PAGE_SIZE);
		RemoteLogic.requestForword(RemoteApi.Command.GET_TOPIC_NEWS, postValues, listener);
	}

	/**
	 * 根据自媒体获取新闻
	 * 
	 * @param mediaSource
	 * @param newsId
	 * @param time
	 * @param refreshTag
	 * @param listener
	 */
	public static void requestMediaSourceNews(String mediaSource, String newsId, String time, String refreshTag, ResponseAdapter listener) {
		Map<String, String> postValues = new HashMap<String, String>();
		// The media name goes under the key source; newsId, time, refreshTag and page size are the
		// same as in the other feeds.
		postValues.put("source", mediaSource);
		postValues.put("newsId", newsId);
		postValues.put("time", time);
		postValues.put("refreshTag", refreshTag);
		postValues.put("pageSize", DEFAULT_PAGE_SIZE);
		RemoteLogic.requestForword(RemoteApi.Command.GET_SOURCE_NEWS, postValues, listener);
	}
}
