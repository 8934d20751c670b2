// Stand-in for the JPush SDK: the broadcast action and extra names a push receiver filters on; there is no push server, so the calls only keep their state (readable below) and answer setTags.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_UNREGISTER = "cn.jpush.android.intent.UNREGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	/** The notification id, stored as an int. */
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";

	public static void setDebugMode(boolean debug) {
	}

	/** The state the calls leave, so a run can see it. */
	public static boolean initialised;
	public static boolean stopped;
	public static Set<String> tags;

	public static void init(Context context) {
		initialised = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	/**
	 * Keeps the tags and answers the callback with result code 0 on the main thread.
	 */
	public static void setTags(Context context, final Set<String> tags,
			final TagAliasCallback callback) {
		JPushInterface.tags = tags;
		// This stub always answers 0 without a server; the real SDK reports a failed setTags with
		// a nonzero code.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.gotResult(0, null, tags);
			}
		});
	}
}
