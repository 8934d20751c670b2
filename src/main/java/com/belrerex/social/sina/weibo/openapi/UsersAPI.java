/*
 * Wraps Sina's users/show in one call: the token and uid go into a parameter map sent
 * asynchronously, and the listener receives the reply.
 */
package com.belrerex.social.sina.weibo.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Sina users API.
 */
public class UsersAPI {

	private final Oauth2AccessToken accessToken;

	public UsersAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * Answers the user's profile as JSON (screen_name, gender, idstr, avatar_large, ...).
	 */
	public void show(long uid, RequestListener listener) {
		Map<String, Object> params = new HashMap<String, Object>();
		// The token is dereferenced directly, so a null token throws here instead of failing
		// through the listener.
		params.put("access_token", accessToken.getToken());
		params.put("uid", uid);
		AsyncWeiboRunner.request("users/show", params, listener);
	}
}
