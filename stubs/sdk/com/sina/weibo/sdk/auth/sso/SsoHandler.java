// Stand-in for the Sina Weibo SDK: signs in the local stand-in account without a Weibo client.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.StandInAccount;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.UUID;

public class SsoHandler {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	/**
	 * Signs the stand-in account in with a fresh token and answers on the main thread.
	 */
	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		values.putString("uid", StandInAccount.UID);
		values.putString("access_token", UUID.randomUUID().toString());
		values.putString("expires_in", String.valueOf(StandInAccount.EXPIRES_IN));
		// onCancel and onWeiboException are never called, unlike in the Weibo SDK.
		handler.post(new Runnable() {

			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/**
	 * authorize() starts no activity, so there is never a result to handle here.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
