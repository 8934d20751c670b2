/*
 * Handles JPush broadcasts. On registration it tags the device with the app channel name, and on a
 * custom message it turns the JSON extras into an Intent that opens MainActivity (news or
 * knowledge) or views a URL. notifyMsg then posts a system notification that launches that Intent.
 * Other actions are only logged, and printBundle formats the extras for that log line.
 */
package com.belrerex.android.reciver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.belrerex.android.R;
import com.belrerex.android.core.WGApplication;
import com.belrerex.android.ui.MainActivity;
import com.belrerex.social.util.LogUtil;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PushRecever extends BroadcastReceiver {
	private static final String TAG = "com.belrerex.android.activity.PushRecever";
	/**
	 * Values of the notifyType extra. Any other value goes to the link branch, which needs
	 * notifyUrl.
	 */
	private static final String TYPE_NEWS = "0";
	private static final String TYPE_KNOWLEDGE = "1";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.d(TAG,
				"onReceive - " + intent.getAction() + ", extras: "
						+ printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {

			if (null != bundle && !bundle.isEmpty()) {
				String regId = bundle
						.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				Log.d(TAG, "接收Registration Id : " + regId);
				Set<String> tags = new HashSet<String>();
				// The channel name with hyphens stripped becomes the single tag; for example,
				// "a-b" becomes "ab".
				tags.add(WGApplication.getInstance().getAppChannel()
						.replace("-", ""));
				JPushInterface.setTags(context, tags, new TagAliasCallback() {
					@Override
					public void gotResult(int responseCode, String alias,
							Set<String> tags) {
						System.out.println("aaaaaaaa");
					}
				});
			}
		} else if (JPushInterface.ACTION_UNREGISTER.equals(intent.getAction())) {

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			if (null != bundle) {
				Log.d(TAG,
						"接收到推送下来的自定义消息: "
								+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
				// EXTRA_EXTRA must hold a JSON object. A malformed string makes the JSONObject
				// constructor throw JSONException, which is caught below, so no notification is
				// posted.
				String jsonExtraStr = bundle
						.getString(JPushInterface.EXTRA_EXTRA);
				String jsonMsg = bundle
						.getString(JPushInterface.EXTRA_MESSAGE);
				LogUtil.d(TAG, jsonExtraStr);
				LogUtil.d(TAG, jsonMsg);
				try {
					JSONObject jsonExtra = new JSONObject(jsonExtraStr);

					Intent target = null;

					// Both keys are required. Without them, or when a branch's own keys are
					// missing, target stays null and nothing is shown.
					if (jsonExtra.has("notifyContent")
							&& jsonExtra.has("notifyType")) {
						String notifyType = jsonExtra.getString("notifyType");
						if (notifyType.equals(TYPE_NEWS)) {// 新闻
							if (jsonExtra.has("id")
									&& jsonExtra.has("notifyTitle")
									&& jsonExtra.has("source")) {
								target = new Intent(context, MainActivity.class);
								// The news id is read with getInt, which accepts a number or a
								// numeric string such as "12". A non-numeric value throws
								// JSONException. The jump extra tells MainActivity which
								// destination to open: 0 here, 1 for knowledge.
								target.putExtra("newsId", jsonExtra.getInt("id"));
								target.putExtra("newsTitle",
										jsonExtra.getString("notifyTitle"));
								target.putExtra("newsSource",
										jsonExtra.getString("source"));
								target.putExtra("isPush", 1);
								target.putExtra("jump", 0);
							}
						} else if (notifyType.equals(TYPE_KNOWLEDGE)) {// 知道
							if (jsonExtra.has("id")
									&& jsonExtra.has("notifyTitle")
									&& jsonExtra.has("knowCategory")) {
								target = new Intent(context, MainActivity.class);
								// Here the id is read with getString, which also returns a JSON
								// number in string form.
								target.putExtra("knowId", jsonExtra.getString("id"));
								target.putExtra("knowTitle",
										jsonExtra.getString("notifyTitle"));
								target.putExtra("knowCategory",
										jsonExtra.getInt("knowCategory"));
								target.putExtra("jump", 1);
							}
						} else {// 链接
							if (jsonExtra.has("notifyUrl")) {
								// An implicit VIEW intent, so the system picks whichever app
								// handles the URL, for example a browser for an http link.
								target = new Intent();
								target.setAction(Intent.ACTION_VIEW);
								target.setData(Uri.parse(jsonExtra
										.getString("notifyUrl")));
							}
						}
						if (null != target) {
							// Needed because the activity is started from a receiver context,
							// which has no task of its own.
							target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							String notifyTitle;
							// The link branch does not require notifyTitle, so the app name is the
							// fallback title.
							if (jsonExtra.has("notifyTitle"))
								notifyTitle = jsonExtra.getString("notifyTitle");
							else
								notifyTitle = context
										.getString(R.string.app_name);

							String notifyContent = jsonExtra
									.getString("notifyContent");

							notifyMsg(context, notifyTitle, notifyContent,
									target);
						}
					}
				} catch (JSONException e) {
					LogUtil.e(TAG, e.getMessage(), e);
				}
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "接收到推送下来的通知");
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG, "用户点击打开了通知");
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d(TAG,
					"用户收到到RICH PUSH CALLBACK: "
							+ bundle.getString(JPushInterface.EXTRA_EXTRA));
		} else {
			Log.d(TAG, "Unhandled intent - " + intent.getAction());
		}
	}

	/**
	 * The notification id is stored as an int, so it is read with getInt. Other keys go through
	 * getString, which yields null for non-string values. A null or empty bundle returns an empty
	 * string.
	 */
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		if (null != bundle) {
			for (String key : bundle.keySet()) {
				if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
					sb.append("\nkey:" + key + ", value:"
							+ bundle.getInt(key));
				} else {
					sb.append("\nkey:" + key + ", value:"
							+ bundle.getString(key));
				}
			}
		}
		return sb.toString();
	}

	private void notifyMsg(Context context, String notifyTitle,
			String notifyContent, Intent target) {
		// The hash of this Intent object is used both as the notification id and as the
		// PendingIntent request code. A later notification with the same id replaces the earlier
		// one.
		int notifyId = target.hashCode();
		NotificationManager notifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notify = new Notification(R.drawable.icon, notifyContent,
				System.currentTimeMillis());
		// DEFAULT_ALL adds the default sound, vibration and lights, and FLAG_AUTO_CANCEL removes
		// the notification once it is tapped.
		notify.defaults = Notification.DEFAULT_ALL;
		notify.flags = Notification.FLAG_AUTO_CANCEL;
		// FLAG_UPDATE_CURRENT replaces the extras of a matching existing PendingIntent with this
		// target's extras.
		PendingIntent pendingIntent = PendingIntent.getActivity(context,
				notifyId, target, PendingIntent.FLAG_UPDATE_CURRENT);
		notify.setLatestEventInfo(context, notifyTitle, notifyContent,
				pendingIntent);
		notifyMgr.notify(notifyId, notify);
	}

}
