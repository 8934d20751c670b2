// Stand-in for the Sina Weibo SDK: the open-API result callback.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	/** response is the JSON body of the answer. */
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
