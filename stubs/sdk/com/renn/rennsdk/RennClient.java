// Stand-in for the Renren SDK: signs in the local stand-in account and keeps its session in SharedPreferences.
package com.renn.rennsdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.UUID;

public class RennClient {

	private static final String PREFERENCES_NAME = "renn_sdk";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	private static RennClient client;

	private final SharedPreferences preferences;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final RennService rennService = new RennService(this);
	private LoginListener loginListener;

	private RennClient(Context context) {
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public static RennClient getInstance(Context context) {
		if (client == null) {
			client = new RennClient(context);
		}
		return client;
	}

	/**
	 * The stand-in needs no app keys.
	 */
	public void init(String appId, String apiKey, String secretKey) {
	}

	/**
	 * Every sign-in gets the full scope.
	 */
	public void setScope(String scope) {
	}

	/**
	 * Tokens are plain strings whatever the type.
	 */
	public void setTokenType(String tokenType) {
	}

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}

	/**
	 * Signs the stand-in account in with a fresh token and answers onLoginSuccess on the main
	 * thread.
	 */
	public void login(Activity activity) {
		// The sign-in is never refused or backed out of, so onLoginCanceled is never called,
		// unlike in the Renren SDK.
		preferences.edit()
				.putLong(KEY_UID, StandInAccount.UID)
				.putString(KEY_ACCESS_TOKEN, UUID.randomUUID().toString())
				.commit();
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (loginListener != null) {
					loginListener.onLoginSuccess();
				}
			}
		});
	}

	public boolean isLogin() {
		return !TextUtils.isEmpty(preferences.getString(KEY_ACCESS_TOKEN, null));
	}

	/**
	 * null when no one is signed in.
	 */
	public Long getUid() {
		return isLogin() ? Long.valueOf(preferences.getLong(KEY_UID, 0)) : null;
	}

	/**
	 * null when no one is signed in.
	 */
	public AccessToken getAccessToken() {
		return isLogin() ? new AccessToken(preferences.getString(KEY_ACCESS_TOKEN, null)) : null;
	}

	public void logout() {
		preferences.edit().clear().commit();
	}

	public RennService getRennService() {
		return rennService;
	}

	public interface LoginListener {

		void onLoginSuccess();

		void onLoginCanceled();
	}
}
