// Stand-in for the QQ open SDK: the result callback of login, profile and share calls.
package com.tencent.tauth;

public interface IUiListener {

	/** response is a JSONObject. */
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
