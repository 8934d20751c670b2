/*
 * Implements QQ sign-in and QQ or Qzone sharing on the Tencent SDK. Sign-in takes two steps:
 * mTencent.login runs first, and when it completes getUserInfo fetches the profile, turns it into
 * a UserBean and delivers it to the login listener. A profile error or unreadable JSON logs the
 * session out again before the failure is reported. Sharing builds one Bundle and chooses
 * shareToQQ or shareToQzone from the media object's ShareMedia.
 */
package com.belrerex.social.hander;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.belrerex.social.Settings;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.SocialAdapter;
import com.belrerex.social.SocialException;
import com.belrerex.social.WGMediaObject;
import com.belrerex.social.WGSocialService;
import com.belrerex.social.entity.UserBean;
import com.belrerex.social.util.LogUtil;
import com.belrerex.social.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class QQHander extends SocialAdapter {
	private Tencent mTencent;
	/**
	 * Single instance whose context and Tencent client are fixed by the first getInstance call.
	 */
	private static QQHander hander;

	private QQHander(Context context) {
		this.context = context;
		// Main-looper Handler, so SocialAdapter's deliver methods run listeners on the UI thread.
		this.handler = new Handler(context.getMainLooper());
		mTencent = Tencent.createInstance(Settings.QQSettings.APP_ID, context);
	}

	public static QQHander getInstance(Context context) {
		if (hander == null)
			hander = new QQHander(context);
		return hander;
	}

	@Override
	public void doOauthVerify(WGSocialService.LoginListener loginListener, final Activity parent) {
		// Stored before login so the anonymous IUiListener delivers to this caller; a second login
		// started before the first finishes sends its results to the newer listener.
		this.loginListener = loginListener;
		mTencent.login(parent, Settings.QQSettings.SCOPE, new IUiListener() {

			public void onError(UiError e) {
				LogUtil.w(TAG, e.errorCode+"");
				QQHander.this.deliverLoginFail(new SocialException(e.errorCode+""));
			}

			public void onComplete(Object response) {
				// the response carries the access token, so it is not logged
				LogUtil.i(TAG, "登陆成功");
				// parent serves as the Context both for the profile request and for the logout on
				// failure.
				QQHander.this.getUserInfo(parent);
			}

			public void onCancel() {
				QQHander.this.deliverLoginCannel();
			}
		});
	}

	private void getUserInfo(final Context context) {
		UserInfo userInfo = new UserInfo(context, mTencent.getQQToken());
		userInfo.getUserInfo(new IUiListener() {

					@Override
					public void onError(UiError e) {
						QQHander.this.deliverLoginFail(new SocialException(e.errorDetail));
					}

					@Override
					public void onComplete(Object response) {
						try {
							JSONObject json = new JSONObject(response
									.toString());
							// A negative ret marks a failed profile call, and msg becomes the
							// failure message.
							if (json.getInt("ret") < 0) {
								QQHander.this.deliverLoginFail(new SocialException(json.getString("msg")));
								mTencent.logout(context);

								LogUtil.w(TAG, json.getString("msg"));
							} else {
								UserBean userInfo = new UserBean();
								userInfo.setShareMedia(ShareMedia.QQ);
								userInfo.setOpenId(mTencent.getOpenId());
								userInfo.setNickName(json.getString("nickname"));
								userInfo.setAccessToken(mTencent.getAccessToken());
								// Gender starts as n and becomes m or f only when the gender text
								// exactly matches one of the two expected values; any other text
								// keeps n.
								userInfo.setGender("n");
								String sex = json.getString("gender");
								if (sex.equals("男"))
									userInfo.setGender("m");
								else if (sex.equals("女"))
									userInfo.setGender("f");
								// A missing nickname, gender or figureurl_qq_2 key makes getString
								// throw, which the catch below reports as a login failure.
								userInfo.setPicUrl(json.getString("figureurl_qq_2"));
								QQHander.this.deliverLoginSuccess(userInfo);
								LogUtil.i(TAG, "获取用户信息成功---->"+response.toString());
							}
						} catch (JSONException e) {
							LogUtil.w(TAG, e.getMessage(), e);
							QQHander.this.deliverLoginFail(e);
							mTencent.logout(context);
						}
					}

					@Override
					public void onCancel() {
						QQHander.this.deliverLoginCannel();
					}
				});
	}

	@Override
	public void removeOauth() {
		// Logs out only when a valid session exists; otherwise does nothing.
		if (mTencent != null && mTencent.isSessionValid()) {
			mTencent.logout(context);
		}
	}

	@Override
	public boolean isOauthed() {
		return mTencent != null && mTencent.isSessionValid();
	}

	@Override
	public void directShare(final WGMediaObject mediaObject,
			final Activity mContext, WGSocialService.ShareListener shareListener) {
		this.shareListener = shareListener;
		Bundle bundle = new Bundle();
		bundle.putString("targetUrl", mediaObject.getShareUrl());
		bundle.putString("title", mediaObject.getTitle());
		// When the image URL is blank the imageUrl key is left out of the Bundle entirely.
		if (!StringUtil.isBlank(mediaObject.getImageUrl()))
			bundle.putString("imageUrl", mediaObject.getImageUrl());
		bundle.putString("summary", mediaObject.getText());
		// appName is a fixed prefix followed by the QQ app id.
		bundle.putString("appName", "贱笑"
				+ Settings.QQSettings.APP_ID);
		bundle.putInt("req_type", 1);
		bundle.putInt("cflag", 0x00);
		// Any ShareMedia other than QQ, Qzone included, goes to shareToQzone.
		if (mediaObject.getShareMedia() == ShareMedia.QQ)
			mTencent.shareToQQ(mContext, bundle, mShareListener);
		else
			mTencent.shareToQzone(mContext, bundle, mShareListener);
	}

	/**
	 * One listener serves both QQ and Qzone shares. A cancel reports nothing to shareListener, so
	 * the caller receives neither success nor failure.
	 */
	private IUiListener mShareListener = new IUiListener() {

		@Override
		public void onError(UiError error) {
			QQHander.this
					.deliverShareFail(new SocialException(error.errorCode+""));
		}

		@Override
		public void onComplete(Object response) {
			LogUtil.i(TAG, response.toString());
			QQHander.this.deliverShareSuccess();
		}

		@Override
		public void onCancel() {
		}
	};
}
