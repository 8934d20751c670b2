/*
 * Sends every server call as one POST. A command's parameters get device, version, channel,
 * platform and user fields added, are packed into one JSON string, wrapped with the command name,
 * and handed to a WGStringRequest on the application's request queue. Callers that pass no
 * listener get a shared adapter that only logs. A static map keyed by the request's JSON text
 * records requests and drops delivered ones on each call.
 */
package com.belrerex.android.core.http;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.belrerex.android.Settings.AppSettings;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.toolbox.ShareTools;
import com.belrerex.social.util.LogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class RemoteLogic {

	private static final String TAG = "com.belrerex.jianxiao.core.http.RemoteLogic";
	/**
	 * Timeout of 10000 ms, zero retries and a backoff multiplier of 1.0; this one instance is
	 * shared by every request it is assigned to.
	 */
	private static DefaultRetryPolicy retry = new DefaultRetryPolicy(10000, 0, 1.0f);
	/**
	 * Holds at most one request per tag string built in requestForword.
	 */
	private static final HashMap<String, Request<String>> requestMap = new HashMap<String, Request<String>>();
	private static ResponseAdapter emptyListener = new ResponseAdapter() {
		@Override
		public void onResponse(String response) {
			LogUtil.w(TAG, response);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			LogUtil.w(TAG, error.getMessage(), error);

		}
	};

	public static void requestForword(RemoteApi.Command command) {
		requestForword(command, null, null);
	}

	public static void requestForword(RemoteApi.Command command, Map<String, String> params) {
		requestForword(command, params, null);
	}

	public static void requestForword(RemoteApi.Command command, ResponseAdapter listener) {
		requestForword(command, null, listener);
	}

	/**
	 * The caller's own params map is written into, so it gains the five standard fields and must
	 * accept put. Example: command login with {phone=1} sends
	 * {"json":"{...\"phone\":\"1\"...}","command":"login"}, where the inner object is a string,
	 * not a nested object.
	 */
	public static void requestForword(RemoteApi.Command command, Map<String, String> params, ResponseAdapter listener) {
		if (null == listener)
			listener = emptyListener;

		if (null == params)
			params = new HashMap<String, String>();

		params.put("devicetoken", WGApplication.getInstance().getDeviceToken());
		params.put("version", WGApplication.getInstance().getVersionName());
		params.put("channel", WGApplication.getInstance().getAppChannel());
		params.put("platform", AppSettings.PLATFORM);
		params.put("userId", ShareTools.getUserId());
		if (command.getCommandName().equals("login")){
		}
		HashMap<String, String> postParam= new HashMap<String, String>();
		postParam.put("json", (new JSONObject(params)).toString());
		postParam.put("command" ,command.getCommandName());
		WGStringRequest request = new WGStringRequest (command.getInterfaceName(), postParam, listener, listener);
		// replace Volley's default policy (2500 ms timeout) with a longer timeout and no retries
		if (DefaultRetryPolicy.DEFAULT_TIMEOUT_MS == request.getRetryPolicy().getCurrentTimeout()) {
			request.setRetryPolicy(retry);
		}
		request.setShouldCache(false);

		String tag = (new JSONObject(postParam)).toString();
		// Requests that have delivered their response leave the map, so it keeps no finished
		// request or its listener.
		for (Iterator<Request<String>> it = requestMap.values().iterator(); it.hasNext();) {
			if (it.next().hasHadResponseDelivered())
				it.remove();
		}
		// A new request is recorded only when its tag has no live entry; it is queued either way.
		if (!requestMap.containsKey(tag) || null == requestMap.get(tag) || requestMap.get(tag).hasHadResponseDelivered()) {
			request.setTag(tag);
			request.setShouldCache(false);
			requestMap.put(tag, request);
		}

		WGApplication.getInstance().addToRequestQueue(request);

	}

}
