// Stand-in for the Tencent Weibo SDK: the web sign-in screen, which signs in the local stand-in account at once.
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.weibo.sdk.android.api.util.Util;

import java.util.UUID;

/**
 * Stores a fresh ACCESS_TOKEN through Util before it returns RESULT_OK, so the caller can read it
 * back.
 */
public class Authorize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.saveSharePersistent(this, "ACCESS_TOKEN", UUID.randomUUID().toString());
		setResult(RESULT_OK);
		finish();
	}
}
