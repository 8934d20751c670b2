package com.belrerex.social.sina.weibo.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Sina logout: revokes the token.
 */
public class LogoutAPI {

	/**
	 * Fixed at construction, so a token from a later login needs a new LogoutAPI.
	 */
	private final Oauth2AccessToken accessToken;

	public LogoutAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/**
	 * The token is null when no one was logged in (removeAllOauth); the request then fails
	 * through the listener.
	 */
	public void logout(RequestListener listener) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken == null ? null : accessToken.getToken());
		// Returns at once; the revoke result or failure reaches the caller only through the
		// listener.
		AsyncWeiboRunner.request("oauth2/revokeoauth2", params, listener);
	}
}
