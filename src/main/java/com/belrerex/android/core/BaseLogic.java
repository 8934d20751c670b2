/*
 * String constants for logic subclasses: article type codes, a recommend action code and a default
 * page size, all kept as strings.
 */
package com.belrerex.android.core;

public class BaseLogic {

	/** 文章类型：资讯 */
	public static final String TYPE_NEWS = "0";
	
	/** 文章类型：知识 */
	public static final String TYPE_KNOWLEDGE = "1";
	
	/** 评论推荐动作编码：推荐 */
	protected static final String TYPE_RECOMMEND_AGREE = "1";
	
	/** 默认分页大小 */
	protected static final String DEFAULT_PAGE_SIZE = "20";
}
