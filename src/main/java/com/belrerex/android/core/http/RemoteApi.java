/*
 * Maps each remote operation to the endpoint URL it is sent to and the command name that
 * identifies it. Endpoint URLs are built once, when this class initializes, by joining the host, a
 * per-endpoint path and the shared suffix. The Command enum pairs one of these URLs with a command
 * string, and several commands share one URL. The URL constants are private, so other code reaches
 * them only through Command.
 */
package com.belrerex.android.core.http;

public class RemoteApi {
	
	/**
	 * 域名，可由系统属性 belrerex.api.host 指定
	 */
	private static final String HOST = System.getProperty("belrerex.api.host", "http://api.newsportal.example/");
	/**
	 * 后缀地址
	 */
	private static final String SUFFIX_URL = "!data.htm";
	
	/**
	 * This is plain concatenation, so the host must end with "/"; with such a host, this value is
	 * the host followed by newsrecommendinterface2!data.htm. The host property is read only while
	 * the class initializes, so setting it later changes nothing.
	 */
	private static final String NEWS_RECOMMEND_INTERFACE = HOST+"newsrecommendinterface2"+SUFFIX_URL;
	private static final String CATEGORY_DATA_INTERFACE = HOST+"categorydatainterface2"+SUFFIX_URL;
	private static final String NEWS_INTERFACE = HOST+"newsinterface2"+SUFFIX_URL;
	private static final String HOT_BANNER_NEWS_INTERFACE = HOST+"hotbannernewsinterface2"+SUFFIX_URL;
	private static final String KNOWLEDGE_INTERFACE = HOST+"knowledgeinterface2"+SUFFIX_URL;
	private static final String USER_DATA_INTERFACE = HOST+"userdatainterface2"+SUFFIX_URL;
	private static final String USER_LIKE_INTERFACE = HOST+"userlikeinterface2"+SUFFIX_URL;
	private static final String COMMENT_INTERFACE = HOST+"commentinterface2"+SUFFIX_URL;
	private static final String SEARCH_INTERFACE = HOST+"searchinterface2"+SUFFIX_URL;
	private static final String NEWS_STATE_INTERFACE = HOST+"newsstateinterface2"+SUFFIX_URL;
	private static final String FAVORITE_INTERFACE = HOST+"favoriteinterface2"+SUFFIX_URL;
	private static final String PICTURE_INTERFACE = HOST+"pictureinterface2"+SUFFIX_URL;
	private static final String PUSH_DETAIL_INTERFACE = HOST+"pushdetailinterface2"+SUFFIX_URL;
	private static final String KNOWLEDGE_STATE_INTERFACE = HOST+"knowledgestateinterface2"+SUFFIX_URL;
	private static final String NEWS_OPERATE_INTERFACE = HOST+"newsoperateinterface2"+SUFFIX_URL;
	private static final String HOT_NEWS_INTERFACE = HOST+"hotnewsinterface2"+SUFFIX_URL;
	private static final String TOTAL_DATA_INTERFACE = HOST+"totaldatainterface2"+SUFFIX_URL;
	private static final String NEWS_OFFLINE_INTERFACE = HOST+"newsofflineinterface2"+SUFFIX_URL;
	private static final String APP_INTERFACE = HOST+"appinterface2"+SUFFIX_URL;
	
	/**
	 * There are 36 commands over 19 endpoints. The comment and favorite endpoints serve six
	 * commands each, and the news endpoint serves three. Commands that share a URL differ only in
	 * their command string. A new command needs an existing endpoint constant or a new one above.
	 */
	public static enum Command{
		NEWS_RECOMMEND(NEWS_RECOMMEND_INTERFACE,"newsRecommend"),
		USER_NEWS_CATEGORY(CATEGORY_DATA_INTERFACE,"userNewsCategoryList"),
		USER_SET_NEWS_CATEGORY(CATEGORY_DATA_INTERFACE,"userSetNewsCategoryList"),
		GET_NEWS(NEWS_INTERFACE,"getNewsList"),
		GET_HOT_BANNER_NEWS(HOT_BANNER_NEWS_INTERFACE,"getHotBannerNewsList"),
		GET_KNOWLEDGE(KNOWLEDGE_INTERFACE,"getKnowledgeList"),
		LOGIN(USER_DATA_INTERFACE,"login"),
		GET_USER_LIKE_KEYWORDS(USER_LIKE_INTERFACE,"getUserLikeKeywords"),
		USER_SET_LIKE_KEYWORDS(USER_LIKE_INTERFACE,"userSetLikeKeywords"),
		GET_KNOWLEDGE_COMMENT(COMMENT_INTERFACE,"getKnowledgeCommentList"),
		HOT_KEYWORD(SEARCH_INTERFACE,"hotKeyword"),
		SEARCH_LIST(SEARCH_INTERFACE,"searchList"),
		NEWS_DETAIL(NEWS_STATE_INTERFACE,"newsDetail"),
		FAVORITE_NEWS(FAVORITE_INTERFACE,"favoriteNews"),
		FAVORITE_KNOWLEDGE(FAVORITE_INTERFACE,"favoriteKnowledge"),
		DISLIKE_NEWS(FAVORITE_INTERFACE,"dislikeNews"),
		GET_NEWS_COMMENT_LIST(COMMENT_INTERFACE,"getNewsCommentList"),
		ADD_NEWS_COMMENT_STASTICS(COMMENT_INTERFACE,"addNewsCommentStastics"),
		ADD_KNOWLEDGE_COMMENT_STASTICS(COMMENT_INTERFACE,"addKnowledgeCommentStastics"),
		PUSH_DETAIL(PUSH_DETAIL_INTERFACE,"pushDetail"),
		KNOWLEDGE_STATISTICS(KNOWLEDGE_STATE_INTERFACE,"knowledgeStatistics"),
		ADD_NEWS_STATISTICS(NEWS_OPERATE_INTERFACE,"addNewsStatistics"),
		ADD_NEWS_COMMENT(COMMENT_INTERFACE,"addNewsComment"),
		ADD_KNOWLEDGE_COMMENT(COMMENT_INTERFACE,"addKnowledgeComment"),
		GET_FAVORITE_LIST(FAVORITE_INTERFACE,"getFavoriteList"),
		GET_FAVORITE_NEWS_LIST(FAVORITE_INTERFACE,"getFavoriteNewsList"),
		GET_FAVORITE_KNOWLEDGE_LIST(FAVORITE_INTERFACE,"getFavoriteKnowledgeList"),
		BOOT_SCREEN(PICTURE_INTERFACE,"bootScreen"),
		GET_HOT_NEWS(HOT_NEWS_INTERFACE,"getHotNewsList"),
		GET_OFFLINE_NEWS(NEWS_OFFLINE_INTERFACE,"getOfflineNews"),
		GET_TOPIC_NEWS(NEWS_INTERFACE,"getTopicNewsList"),
		GET_SOURCE_NEWS(NEWS_INTERFACE,"getSourceNewsList"),
		UPDATE_KNOWLEDGE_READ_NO(KNOWLEDGE_INTERFACE, "updateKnowledgeReadNo"),
		TOTAL_SPEECH(TOTAL_DATA_INTERFACE,"totalSpeech"),
		TOTAL_SHARE(TOTAL_DATA_INTERFACE,"totalShare"),
		APP_LIST(APP_INTERFACE,"appList")
		;
		
		/**
		 * Holds the full endpoint URL built above; for GET_NEWS, for example, it is
		 * NEWS_INTERFACE.
		 */
		private String interfaceName;
		private String commandName;
		
		public String getInterfaceName() {
			return interfaceName;
		}

		public String getCommandName() {
			return commandName;
		}
		
		/**
		 * Enum constructors are implicitly private, so the only instances are the constants listed
		 * above.
		 */
		Command(String interfaceName,String commandName){
			this.interfaceName = interfaceName;
			this.commandName = commandName;
		}
	}
	
}
