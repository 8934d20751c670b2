// Stand-in for the Sina Weibo SDK: the app's authorisation settings, which the stand-in does not need.
package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Carries the app key, redirect URL and scope; the local sign-in uses none of them.
 */
public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
