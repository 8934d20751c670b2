// Stand-in for the Tencent Weibo SDK: the API result callback.
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {

	/** response is a ModelResult. */
	void onResult(Object response);
}
