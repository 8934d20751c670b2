// Stand-in for the Tencent Weibo SDK: the result passed to HttpCallback.onResult.
package com.tencent.weibo.sdk.android.model;

public class ModelResult {

	private final boolean success;
	/** The answer as a JSONObject; null on failure. */
	private final Object obj;
	private final String error_message;

	public ModelResult(boolean success, Object obj, String error_message) {
		this.success = success;
		this.obj = obj;
		this.error_message = error_message;
	}

	public boolean isSuccess() {
		return success;
	}

	public Object getObj() {
		return obj;
	}

	public String getError_message() {
		return error_message;
	}
}
