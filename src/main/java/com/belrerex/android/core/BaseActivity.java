/*
 * Activity base that other screens extend. On create it stores the shared WGApplication instance,
 * and it reports each resume and pause to MobclickAgent. It also hands every activity result to
 * the social service so an outstanding SSO or tencentAuthorizeCallback login can finish.
 */
package com.belrerex.android.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.umeng.analytics.MobclickAgent;
import com.belrerex.android.R;
import com.belrerex.android.util.ShareUtil;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.WGMediaObject;
import com.belrerex.social.WGSocialService;

public class  BaseActivity extends Activity {
	
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	public WGApplication app;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// app stays null until onCreate runs, so a subclass must call super.onCreate before it
		// reads app.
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
        // The SSO handler can be null and is checked first; tencentAuthorizeCallback below is
        // called on every result regardless.
        SsoHandler ssoHandler = WGSocialService.getSocialService(getApplicationContext()).getSsoHandler();
        if (ssoHandler != null) {
          ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        WGSocialService.getSocialService(getApplicationContext()).tencentAuthorizeCallback(requestCode, resultCode, data);
    }
	    
	protected void shareAtFirstLogin(ShareMedia shareMedia){
		if(ShareUtil.isFirstLogin(getApplicationContext())){
			if(ShareMedia.QQ!=shareMedia ){
				WGMediaObject weGuanSocialObj = new WGMediaObject();
				weGuanSocialObj.setImageUrl("drawable://" + R.drawable.icon);
				WGSocialService.getSocialService(getApplicationContext()).directShare(weGuanSocialObj, shareMedia, this,null);
			}
			ShareUtil.saveFisrtLogin(getApplicationContext(), false);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();

	}
}
