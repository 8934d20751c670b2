// Stand-in for the Tencent Weibo SDK: accepts posts from the local stand-in account.
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.StandInAccount;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each post answers a ModelResult on the main thread whose obj is {"ret":0,"data":{"id","time"}};
 * it fails when the account is not the signed-in one.
 */
public class WeiboAPI {

	/** The text of every accepted post, so a run can see what was shared. */
	public static final List<String> posted = new ArrayList<String>();

	private final AccountModel account;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncflag, int compatibleflag, HttpCallback callback, Class<?> target, int resultType) {
		post(context, content, callback);
	}

	public void addPic(Context context, String content, String format, double longitude, double latitude,
			Bitmap pic, int syncflag, int compatibleflag, HttpCallback callback, Class<?> target, int resultType) {
		post(context, content, callback);
	}

	private void post(Context context, String content, final HttpCallback callback) {
		final ModelResult result = postResult(context);
		if (result.isSuccess()) {
			posted.add(content);
		}
		handler.post(new Runnable() {

			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}

	private ModelResult postResult(Context context) {
		if (!StandInAccount.isSignedIn(context, account)) {
			return new ModelResult(false, null, "access token is invalid");
		}
		long now = System.currentTimeMillis();
		try {
			JSONObject data = new JSONObject().put("id", String.valueOf(now)).put("time", now / 1000);
			return new ModelResult(true, new JSONObject().put("ret", 0).put("msg", "ok").put("data", data), null);
		} catch (JSONException e) {
			return new ModelResult(false, null, e.getMessage());
		}
	}
}
