/*
 * Base activity for screens that host fragments: it keeps the application instance from creation
 * on, reports each resume and pause to the MobclickAgent analytics, and passes every activity
 * result on to the social service's Sina and Tencent login callbacks.
 */
package com.belrerex.android.core;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.umeng.analytics.MobclickAgent;
import com.belrerex.social.WGSocialService;

/**
 * FragmentActivity counterpart of BaseActivity: statistics, and the OAuth results of logins
 * started from hosted fragments.
 */
public class BaseFramentActivity extends FragmentActivity {

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	public WGApplication app;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = WGApplication.getInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each result goes to both login callbacks, whatever its request code; the Sina step is
		// skipped when the service has no SsoHandler, and the Tencent callback is always called.
		SsoHandler ssoHandler = WGSocialService.getSocialService(getApplicationContext()).getSsoHandler();
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		WGSocialService.getSocialService(getApplicationContext()).tencentAuthorizeCallback(requestCode, resultCode, data);
	}
}
