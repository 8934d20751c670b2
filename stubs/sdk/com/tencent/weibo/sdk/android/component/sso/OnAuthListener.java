// Stand-in for the Tencent Weibo SDK: the client sign-in callback.
package com.tencent.weibo.sdk.android.component.sso;

public interface OnAuthListener {

	void onWeiboVersionMisMatch();

	void onWeiBoNotInstalled();

	void onAuthPassed(String name, WeiboToken token);

	void onAuthFail(int result, String error);
}
