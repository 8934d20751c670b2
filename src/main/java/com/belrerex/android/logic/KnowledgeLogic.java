/*
 * Builds the knowledge requests: the knowledge feed, its comments, liking a comment, counting a
 * view, posting a comment and updating read counts. Every method fills a map of POST values and
 * passes it to RemoteLogic.requestForword with a command. requestAgreeKnowComment sends without a
 * listener, and the other methods deliver results to the caller's ResponseAdapter.
 */
package com.belrerex.android.logic;

import com.belrerex.android.core.BaseLogic;
import com.belrerex.android.core.http.RemoteApi;
import com.belrerex.android.core.http.RemoteLogic;
import com.belrerex.android.core.http.ResponseAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 知识逻辑
 * 
 */
public class KnowledgeLogic extends BaseLogic {

	/**
	 * 拉取知识
	 * 
	 * @param knowledgeId
	 * @param createTime
	 * @param refreshTag
	 * @param listener
	 */
	public static void requestKnows(String knowledgeId, long createTime, String refreshTag, ResponseAdapter listener) {
		Map<String, String> postValues = new HashMap<String, String>();
		// categoryId is fixed at "0" below, and createTime is sent as a decimal string, e.g. 1500
		// becomes "1500".
		postValues.put("refreshTag", refreshTag);
		postValues.put("pageSize", DEFAULT_PAGE_SIZE);
		postValues.put("categoryId", "0");
		postValues.put("knowledgeId", knowledgeId);
		postValues.put("createTime", String.valueOf(createTime));
		RemoteLogic.requestForword(RemoteApi.Command.GET_KNOWLEDGE, postValues, listener);
	}

	/**
	 * 知识的神评或精彩
	 * 
	 * @param currentPage
	 * @param knowledgeId
	 * @param listener
	 */
	public static void requestKnowRecommend(int currentPage, String knowledgeId, ResponseAdapter listener) {
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("pageSize", DEFAULT_PAGE_SIZE);
		// typeId is fixed at "2", the same value NewsLogic.requestNewsComment sends for news
		// comments.
		postValues.put("typeId", "2");
		postValues.put("knowledgeId", knowledgeId);
		postValues.put("currentPage", String.valueOf(currentPage));
		RemoteLogic.requestForword(RemoteApi.Command.GET_KNOWLEDGE_COMMENT, postValues, listener);
	}

	/**
	 * 给知识评论点赞
	 * 
	 * @param commentId
	 */
	public static void requestAgreeKnowComment(String commentId) {
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("commentId", commentId);
		// TYPE_RECOMMEND_AGREE comes from BaseLogic and is shared with the news comment like in
		// NewsLogic.
		postValues.put("operator", TYPE_RECOMMEND_AGREE);
		RemoteLogic.requestForword(RemoteApi.Command.ADD_KNOWLEDGE_COMMENT_STASTICS, postValues);
	}

	/**
	 * 统计知识查看次数
	 * 
	 * @param knowledgeId
	 * @param listener
	 */
	public static void requestKnowStatic(String knowledgeId, ResponseAdapter listener) {
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("knowledgeId", knowledgeId);
		RemoteLogic.requestForword(RemoteApi.Command.KNOWLEDGE_STATISTICS, postValues, listener);
	}

	/**
	 * 知识评论
	 * 
	 * @param knowledgeId
	 * @param title
	 * @param content
	 * @param listener
	 */
	public static void requestAddComment(String knowledgeId, String title, String content, ResponseAdapter listener) {
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("knowledgeId", knowledgeId);
		postValues.put("title", title);
		postValues.put("content", content);
		RemoteLogic.requestForword(RemoteApi.Command.ADD_KNOWLEDGE_COMMENT, postValues, listener);
	}
	
	/**
	 * 更新知识阅读数
	 * @param idList
	 * @param listener
	 */
	public static void requestUpdateKnowReadNum(String idList,ResponseAdapter listener ) {
		Map<String, String> postValues = new HashMap<String, String>();
		// idList is sent as one string, so joining several ids is up to the caller.
		postValues.put("idList", idList);
		RemoteLogic.requestForword(RemoteApi.Command.UPDATE_KNOWLEDGE_READ_NO, postValues, listener);
	}
}
