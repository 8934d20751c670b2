// Stand-in for the Tencent Weibo SDK: the token a client sign-in passes to OnAuthListener.onAuthPassed.
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {

	public String accessToken;
	/** Seconds. */
	public long expiresIn;
	public String openID;
}
