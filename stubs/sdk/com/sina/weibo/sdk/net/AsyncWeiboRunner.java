// Stand-in for the Sina Weibo SDK: answers open-API requests from the local stand-in account instead of the network.
package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.StandInAccount;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point for the app's open-API classes. Every request needs a non-empty "access_token"
 * parameter; the answer is delivered on the main thread.
 */
public class AsyncWeiboRunner {

	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** The text of every status posted, so a run can see what was shared. */
	public static final List<String> statuses = new ArrayList<String>();

	/**
	 * @param api the API path without host or format: "users/show", "statuses/update",
	 *            "statuses/upload", "friendships/followers" or "oauth2/revokeoauth2"
	 * @param params the request parameters; numbers as Number, the upload picture as Bitmap
	 */
	public static void request(String api, Map<String, Object> params, final RequestListener listener) {
		String response = null;
		WeiboException error = null;
		try {
			response = answer(api, params);
		} catch (WeiboException e) {
			error = e;
		} catch (JSONException e) {
			error = new WeiboException(e.getMessage());
		}
		final String result = response;
		final WeiboException exception = error;
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (exception == null) {
					listener.onComplete(result);
				} else {
					listener.onWeiboException(exception);
				}
			}
		});
	}

	private static String answer(String api, Map<String, Object> params) throws WeiboException, JSONException {
		if (TextUtils.isEmpty((String) params.get("access_token"))) {
			throw new WeiboException("invalid_access_token");
		}
		if ("users/show".equals(api)) {
			if (!StandInAccount.UID.equals(String.valueOf(params.get("uid")))) {
				throw new WeiboException("User does not exists!");
			}
			return user(Long.parseLong(StandInAccount.UID), StandInAccount.SCREEN_NAME, StandInAccount.GENDER,
					StandInAccount.DESCRIPTION).toString();
		} else if ("statuses/update".equals(api) || "statuses/upload".equals(api)) {
			statuses.add((String) params.get("status"));
			return status((String) params.get("status")).toString();
		} else if ("friendships/followers".equals(api)) {
			return followers(((Number) params.get("count")).intValue(), ((Number) params.get("cursor")).intValue())
					.toString();
		} else if ("oauth2/revokeoauth2".equals(api)) {
			return new JSONObject().put("result", "true").toString();
		}
		// Only the five paths above are answered; any other open-API path fails here, unlike the
		// Weibo API, which serves many more.
		throw new WeiboException("unknown api: " + api);
	}

	private static JSONObject user(long id, String screenName, String gender, String description)
			throws JSONException {
		return new JSONObject()
				.put("id", id)
				.put("idstr", String.valueOf(id))
				.put("screen_name", screenName)
				.put("name", screenName)
				.put("gender", gender)
				.put("description", description)
				.put("avatar_large", StandInAccount.AVATAR_LARGE)
				.put("online_status", 0);
	}

	/**
	 * The new status, posted now by the stand-in account.
	 */
	private static JSONObject status(String text) throws JSONException {
		long id = System.currentTimeMillis();
		return new JSONObject()
				.put("id", id)
				.put("idstr", String.valueOf(id))
				.put("text", text)
				.put("user", user(Long.parseLong(StandInAccount.UID), StandInAccount.SCREEN_NAME,
						StandInAccount.GENDER, StandInAccount.DESCRIPTION));
	}

	/**
	 * One page of the account's followers, starting at index cursor. next_cursor is 0 after the
	 * last page.
	 */
	private static JSONObject followers(int count, int cursor) throws JSONException {
		int end = Math.min(cursor + count, StandInAccount.FOLLOWERS_COUNT);
		JSONArray users = new JSONArray();
		for (int i = cursor; i < end; i++) {
			int n = i + 1;
			users.put(user(StandInAccount.FOLLOWER_ID_BASE + n, "sina_follower_" + n, n % 2 == 0 ? "f" : "m", ""));
		}
		return new JSONObject()
				.put("users", users)
				.put("next_cursor", end < StandInAccount.FOLLOWERS_COUNT ? end : 0);
	}
}
