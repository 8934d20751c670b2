// Stand-in for the Tencent Weibo SDK: client sign-in, which always reports that no Tencent Weibo client is installed.
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The app then signs in through the Authorize activity.
 */
public class AuthHelper {

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static OnAuthListener listener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener onAuthListener) {
		listener = onAuthListener;
	}

	public static void unregister(Context context) {
		listener = null;
	}

	/**
	 * Answers onWeiBoNotInstalled on the main thread.
	 */
	public static void auth(Context context, String extra) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (listener != null) {
					listener.onWeiBoNotInstalled();
				}
			}
		});
	}
}
