/*
 * Wraps the favorites commands. They send a caller-chosen type for a news or knowledge item, fetch
 * the combined favorites list, and fetch per-category pages of favorite news or knowledge. Each
 * method builds a map of POST values and hands it, with a command and the caller's
 * ResponseAdapter, to RemoteLogic.requestForword, so results arrive through that listener. The
 * paged calls send the caller's page number together with DEFAULT_PAGE_SIZE from BaseLogic.
 */
package com.belrerex.android.logic;

import com.belrerex.android.core.BaseLogic;
import com.belrerex.android.core.http.RemoteApi;
import com.belrerex.android.core.http.RemoteLogic;
import com.belrerex.android.core.http.ResponseAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 收藏逻辑
 * 
 */
public class CollectLogic extends BaseLogic {
	
	/**
	 * 收藏或心动新闻
	 * 
	 * @param newsId 新闻ID
	 * @param type 操作类型
	 * @param listener
	 */
	public static void requestCollectNews(int newsId, String type, ResponseAdapter listener) {
		Map<String, String> postValues = new HashMap<String, String>();
		// The int id is sent as its decimal string, e.g. 42 becomes "42".
		postValues.put("newsId", String.valueOf(newsId));
		postValues.put("type", type);
		RemoteLogic.requestForword(RemoteApi.Command.FAVORITE_NEWS, postValues, listener);
	}
	
	/**
	 * 收藏或心动知识
	 * 
	 * @param knowledgeId 知识ID
	 * @param type 操作类型
	 * @param listener
	 */
	public static void requestCollectKnowledge(String knowledgeId, String type, ResponseAdapter listener) {
		Map<String, String> postValues = new HashMap<String, String>();
		// Unlike the news variant, the knowledge id is already a string and is sent unchanged.
		postValues.put("knowledgeId", knowledgeId);
		postValues.put("type", type);
		RemoteLogic.requestForword(RemoteApi.Command.FAVORITE_KNOWLEDGE, postValues, listener);
	}
	
	/**
	 * 拉取收藏列表（新闻和知识）
	 * 
	 * @param listener
	 */
	public static void requestCollect(ResponseAdapter listener) {
		RemoteLogic.requestForword(RemoteApi.Command.GET_FAVORITE_LIST, listener);
	}
	
	/**
	 * 按分类拉取收藏的新闻列表
	 * 
	 * @param categoryId 新闻分类 
	 * @param currentPage 页码
	 * @param listener
	 */
	public static void requestCollectNewByCategoryId(String categoryId, int currentPage, ResponseAdapter listener) {
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("categoryId", categoryId);
		postValues.put("currentPage", String.valueOf(currentPage));
		// DEFAULT_PAGE_SIZE is inherited from BaseLogic, so this page size matches the other paged
		// requests.
		postValues.put("pageSize", DEFAULT_PAGE_SIZE);
		RemoteLogic.requestForword(RemoteApi.Command.GET_FAVORITE_NEWS_LIST, postValues, listener);
	}
	
	/**
	 * 按分类拉取收藏的知识列表
	 * 
	 * @param categoryId 知识分类
	 * @param currentPage 页码
	 * @param listener
	 */
	public static void requestCollectKnowByCategoryId(String categoryId, int currentPage, ResponseAdapter listener) {
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("categoryId", categoryId);
		// currentPage is converted and sent without any range check on the client.
		postValues.put("currentPage", String.valueOf(currentPage));
		postValues.put("pageSize", DEFAULT_PAGE_SIZE);
		RemoteLogic.requestForword(RemoteApi.Command.GET_FAVORITE_KNOWLEDGE_LIST, postValues, listener);
	}
	
}
