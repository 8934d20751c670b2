// Stand-in for the QQ open SDK: signs in the local stand-in account, keeps its session in SharedPreferences and accepts shares.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

/**
 * Every answer is a JSONObject delivered on the main thread.
 */
public class Tencent {

	private static final String PREFERENCES_NAME = "tencent_open_sdk";
	private static final String KEY_OPEN_ID = "openid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	/** The parameters of every share, so a run can see what was shared. */
	public static final List<Bundle> shared = new ArrayList<Bundle>();

	private final SharedPreferences preferences;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private Tencent(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(context);
	}

	/**
	 * Signs the stand-in account in with a fresh token and answers with the session.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		String accessToken = UUID.randomUUID().toString();
		preferences.edit()
				.putString(KEY_OPEN_ID, StandInAccount.OPEN_ID)
				.putString(KEY_ACCESS_TOKEN, accessToken)
				.putLong(KEY_EXPIRES_TIME, System.currentTimeMillis() + StandInAccount.EXPIRES_IN * 1000)
				.commit();
		Map<String, Object> response = new HashMap<String, Object>();
		response.put("ret", 0);
		response.put("openid", StandInAccount.OPEN_ID);
		response.put("access_token", accessToken);
		response.put("expires_in", StandInAccount.EXPIRES_IN);
		complete(listener, response);
	}

	public QQToken getQQToken() {
		return new QQToken(getAccessToken());
	}

	public void logout(Context context) {
		preferences.edit().clear().commit();
	}

	/**
	 * True while a token is stored and has not expired.
	 */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(getAccessToken())
				&& System.currentTimeMillis() < preferences.getLong(KEY_EXPIRES_TIME, 0);
	}

	public String getOpenId() {
		return preferences.getString(KEY_OPEN_ID, null);
	}

	public String getAccessToken() {
		return preferences.getString(KEY_ACCESS_TOKEN, null);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		shared.add(params);
		share(listener);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		shared.add(params);
		share(listener);
	}

	private void share(IUiListener listener) {
		Map<String, Object> response = new HashMap<String, Object>();
		response.put("ret", 0);
		complete(listener, response);
	}

	private void complete(final IUiListener listener, Map<String, Object> response) {
		final JSONObject json = new JSONObject(response);
		handler.post(new Runnable() {

			@Override
			public void run() {
				listener.onComplete(json);
			}
		});
	}
}
