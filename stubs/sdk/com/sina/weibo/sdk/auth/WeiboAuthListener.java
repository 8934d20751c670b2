// Stand-in for the Sina Weibo SDK: the sign-in result callback.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	/** values holds uid, access_token and expires_in (seconds), all as strings. */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
