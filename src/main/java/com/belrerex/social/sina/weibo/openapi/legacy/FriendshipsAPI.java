package com.belrerex.social.sina.weibo.openapi.legacy;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Sina friendships API.
 */
public class FriendshipsAPI {

	private final Oauth2AccessToken accessToken;

	public FriendshipsAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Answers one page of the user's followers as JSON: "users" and "next_cursor", which is 0
	 * after the last page.
	 */
	public void followers(long uid, int count, int cursor, boolean trimStatus, RequestListener listener) {
		Map<String, Object> params = new HashMap<String, Object>();
		// Throws NullPointerException when built with a null token.
		params.put("access_token", accessToken.getToken());
		params.put("uid", uid);
		params.put("count", count);
		// Pass each reply's next_cursor here for the following page; stop when it comes back 0.
		params.put("cursor", cursor);
		// Sent as 1 or 0, not true or false.
		params.put("trim_status", trimStatus ? 1 : 0);
		AsyncWeiboRunner.request("friendships/followers", params, listener);
	}
}
