// Stand-in for the Tencent Weibo SDK: answers user-info requests with the local stand-in account's profile.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.StandInAccount;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAPI {

	private final AccountModel account;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public UserAPI(AccountModel account) {
		this.account = account;
	}

	/**
	 * Answers a ModelResult on the main thread whose obj is {"ret":0,"data":{profile}}; it fails
	 * when the account is not the signed-in one.
	 */
	public void getUserInfo(Context context, String format, final HttpCallback callback, Class<?> target, int resultType) {
		final ModelResult result = userInfo(context);
		handler.post(new Runnable() {

			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}

	private ModelResult userInfo(Context context) {
		if (!StandInAccount.isSignedIn(context, account)) {
			return new ModelResult(false, null, "access token is invalid");
		}
		try {
			JSONObject data = new JSONObject()
					.put("openid", StandInAccount.OPEN_ID)
					.put("nick", StandInAccount.NICK)
					.put("sex", StandInAccount.SEX)
					.put("birth_year", StandInAccount.BIRTH_YEAR)
					.put("birth_month", StandInAccount.BIRTH_MONTH)
					.put("birth_day", StandInAccount.BIRTH_DAY)
					.put("head", StandInAccount.HEAD);
			return new ModelResult(true, new JSONObject().put("ret", 0).put("msg", "ok").put("data", data), null);
		} catch (JSONException e) {
			return new ModelResult(false, null, e.getMessage());
		}
	}
}
