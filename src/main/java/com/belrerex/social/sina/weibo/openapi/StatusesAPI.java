/*
 * Both posting calls build the same base parameters through statusParams and differ only in
 * endpoint and the extra picture. AsyncWeiboRunner sends the requests asynchronously, and results
 * arrive at the caller's listener.
 */
package com.belrerex.social.sina.weibo.openapi;

import android.graphics.Bitmap;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Sina statuses API: posts a status, with or without a picture. The answer is the new status as
 * JSON.
 */
public class StatusesAPI {

	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		AsyncWeiboRunner.request("statuses/update", statusParams(content, lat, lon), listener);
	}

	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		Map<String, Object> params = statusParams(content, lat, lon);
		// The bitmap goes into the map as an object, not a string. Upload is the only path that
		// adds it.
		params.put("pic", bitmap);
		AsyncWeiboRunner.request("statuses/upload", params, listener);
	}

	/**
	 * The token is read on each call, so a null access token throws NullPointerException here
	 * before any request is made.
	 */
	private Map<String, Object> statusParams(String content, String lat, String lon) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("access_token", accessToken.getToken());
		params.put("status", content);
		params.put("lat", lat);
		// Longitude is sent under the key long, not lon.
		params.put("long", lon);
		return params;
	}
}
