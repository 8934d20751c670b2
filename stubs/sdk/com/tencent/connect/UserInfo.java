// Stand-in for the QQ open SDK: answers profile requests with the local stand-in account's profile.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.StandInAccount;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfo {

	private final QQToken token;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	/**
	 * Answers a JSONObject on the main thread: the profile with ret 0, or a negative ret and msg
	 * when no one is signed in.
	 */
	public void getUserInfo(final IUiListener listener) {
		Map<String, Object> response = new HashMap<String, Object>();
		if (TextUtils.isEmpty(token.getAccessToken())) {
			response.put("ret", -1);
			response.put("msg", "not signed in");
		} else {
			response.put("ret", 0);
			response.put("msg", "");
			response.put("nickname", StandInAccount.NICKNAME);
			response.put("gender", StandInAccount.GENDER);
			response.put("figureurl_qq_2", StandInAccount.FIGURE_URL);
		}
		final JSONObject json = new JSONObject(response);
		// onError is never called, unlike in the QQ SDK when the request fails.
		handler.post(new Runnable() {

			@Override
			public void run() {
				listener.onComplete(json);
			}
		});
	}
}
