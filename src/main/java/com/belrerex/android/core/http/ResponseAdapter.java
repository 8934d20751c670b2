/*
 * Serves as both the Volley success listener and the error listener, logging the response text or
 * the error; callers override either method to act on results.
 */
package com.belrerex.android.core.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belrerex.social.util.LogUtil;

public class ResponseAdapter implements Response.Listener<String>, Response.ErrorListener {

	private static final String TAG = ResponseAdapter.class.getCanonicalName();

	@Override
	public void onResponse(String response) {
		LogUtil.i(TAG, response);
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		LogUtil.w(TAG, error.getMessage(), error);
	}

}
