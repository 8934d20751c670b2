/*
 * Holds per-platform constants as static nested classes, which the handlers read when they create
 * SDK clients, ask for login scopes and build share requests.
 */
package com.belrerex.social;

/**
 * 所有第台的settings
 * 
 */
public class Settings {

	public static class QQSettings {
		/**
		 * QQHander uses this to create its Tencent client and also appends it to the appName field
		 * of every share Bundle.
		 */
		public final static String APP_ID = "YOUR_QQ_APP_ID";
		/**
		 * Passed as the scope argument of mTencent.login in QQHander.doOauthVerify.
		 */
		public final static String SCOPE = "all";
	}

	public static class SinaSettings {
		public final static String APP_KEY = "YOUR_SINA_APP_KEY";
		public final static String REDIRECT_URL = "http://sns.whalecloud.com/sina2/callback";
		/**
		 * This scope list is comma-separated, while RennSettings.SCOPE separates its entries with
		 * spaces.
		 */
		public final static String SCOPE = "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
				+ "follow_app_official_microblog,invitation_write";
	}

	public static class RennSettings {
		// 应用唯一标识
		public static final String APP_ID = "YOUR_RENN_APP_ID";
		// API Key
		public static final String API_KEY = "YOUR_RENN_API_KEY";
		// Secret Key
		public static final String SECRET_KEY = "YOUR_RENN_SECRET_KEY";

		/**
		 * RennHander passes this space-separated list to rennClient.setScope once, in its
		 * constructor.
		 */
		public static final String SCOPE = "read_user_blog read_user_photo read_user_status "
				+ "read_user_album read_user_feed read_user_comment read_user_share "
				+ "publish_blog publish_share send_notification photo_upload "
				+ "status_update create_album publish_comment publish_feed operate_like";
		public static final String TOKEN_TYPE = "mac";
	}

	public static class WXSettings {
		public final static String APP_ID = "YOUR_WX_APP_ID";
	}

	public static class TencentSettings {
		public final static long APP_ID = 0L;
		public final static String APP_SECKET = "YOUR_TENCENT_APP_SECRET";
	}
}
