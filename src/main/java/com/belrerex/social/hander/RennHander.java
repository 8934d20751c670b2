/*
 * Implements Renren sign-in and link sharing on RennClient. The constructor configures the client
 * once with app credentials, scope and token type, and registers a login listener. doOauthVerify
 * stores the caller's listener and starts rennClient.login; the registered listener then fetches
 * the user's profile through an asynchronous GetUserParam request. Profile failures go through
 * doLoginError, which logs out before reporting. Sharing sends the title as the comment, together
 * with the share URL, through PutShareUrlParam.
 */
package com.belrerex.social.hander;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.renn.rennsdk.RennClient;
import com.renn.rennsdk.RennExecutor;
import com.renn.rennsdk.RennResponse;
import com.renn.rennsdk.exception.RennException;
import com.renn.rennsdk.param.GetUserParam;
import com.renn.rennsdk.param.PutShareUrlParam;
import com.belrerex.social.ISocialService;
import com.belrerex.social.Settings;
import com.belrerex.social.ShareMedia;
import com.belrerex.social.SocialAdapter;
import com.belrerex.social.SocialException;
import com.belrerex.social.WGMediaObject;
import com.belrerex.social.WGSocialService;
import com.belrerex.social.entity.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

public class RennHander extends SocialAdapter {
	/**
	 * Typed as ISocialService and created lazily from the first context passed to getInstance.
	 */
	protected static ISocialService hander;

	public static ISocialService getInstance(Context context) {
		if (hander == null)
			hander = new RennHander(context);
		return hander;
	}

	private RennClient rennClient;

	private RennHander(Context context) {
		this.context = context;
		this.handler = new Handler(context.getMainLooper());

		rennClient = RennClient.getInstance(context);
		rennClient.init(Settings.RennSettings.APP_ID,
				Settings.RennSettings.API_KEY, Settings.RennSettings.SECRET_KEY);
		rennClient.setScope(Settings.RennSettings.SCOPE);
		rennClient.setTokenType(Settings.RennSettings.TOKEN_TYPE); // mac
		// Registered once for the singleton's lifetime. Because deliver methods read the
		// loginListener field when they run, results reach whichever listener doOauthVerify stored
		// last.
		rennClient.setLoginListener(new RennClient.LoginListener() {
			public void onLoginSuccess() {
				RennHander.this.getUserInfo();
			}

			public void onLoginCanceled() {
				RennHander.this.deliverLoginCannel();
			}
		});
	}

	@Override
	public void doOauthVerify(WGSocialService.LoginListener loginListener, Activity parent) {
		this.loginListener = loginListener;
		rennClient.login(parent);
	}

	@Override
	public boolean isOauthed() {
		// Answers straight from the client's own login state, with no network call.
		return rennClient.isLogin();
	}

	private void getUserInfo() {
		try {
			GetUserParam param = new GetUserParam();
			// Asks for the profile of the user who just signed in.
			param.setUserId(rennClient.getUid());
			rennClient.getRennService().sendAsynRequest(param,
					new RennExecutor.CallBack() {
						public void onSuccess(RennResponse response) {
							try {
								JSONObject responseJsonObj = response.getResponseObject();
								// Takes the entry at index 2 of the avatar array; with fewer than
								// three entries get throws JSONException, and the login fails
								// through doLoginError.
								JSONObject profile_images_jsonObj = (JSONObject) responseJsonObj.getJSONArray("avatar").get(2);
								UserBean userInfo = new UserBean();
								userInfo.setAccessToken(
										rennClient.getAccessToken().accessToken);
								userInfo.setShareMedia(ShareMedia.renren);
								userInfo.setOpenId(
										String.valueOf(rennClient.getUid()));
								userInfo.setNickName(
										responseJsonObj.getString("name"));
								userInfo.setPicUrl(profile_images_jsonObj.getString("url"));
								// Gender starts as f and becomes m only when sex is exactly MALE;
								// any other value, including a different letter case, stays f.
								userInfo.setGender("f");
								if (responseJsonObj.getJSONObject("basicInformation")
										.getString("sex")
										.equals("MALE"))
									userInfo.setGender("m");
								// The birthday string is copied as given from basicInformation.
								userInfo.setBirthDay(
										responseJsonObj.getJSONObject("basicInformation")
												.getString("birthday"));
								RennHander.this.deliverLoginSuccess(userInfo);
							} catch (JSONException e) {
								doLoginError(e);
							}
						}

						public void onFailed(String errorCode,
								String errorMessage) {
							// Only errorCode becomes the exception message; errorMessage is
							// dropped.
							doLoginError(new Exception(errorCode));

						}
					});
		} catch (RennException e) {
			doLoginError(e);
		}
	}

	/**
	 * Logs out first, so a failed profile fetch leaves no session behind, then wraps the cause in
	 * a SocialException for the login listener.
	 */
	private void doLoginError(Exception e) {
		rennClient.logout();
		RennHander.this.deliverLoginFail(new SocialException(e));
	}

	@Override
	public void directShare(WGMediaObject mediaObject,
			final Activity mContext, WGSocialService.ShareListener shareListener) {
		this.shareListener = shareListener;
		PutShareUrlParam putShareUrlParam = new PutShareUrlParam();
		putShareUrlParam.setComment(mediaObject.getTitle());
		putShareUrlParam.setUrl(mediaObject.getShareUrl());
		try {
			// Results arrive through the CallBack, but a RennException thrown while sending is
			// reported straight away through the same share listener.
			rennClient.getRennService().sendAsynRequest(
					putShareUrlParam, new RennExecutor.CallBack() {
						public void onSuccess(RennResponse response) {
							RennHander.this.deliverShareSuccess();
						}

						public void onFailed(String errorCode,
								String errorMessage) {
							// Share failures carry errorMessage, whereas login failures carry
							// errorCode.
							RennHander.this.deliverShareFail(
									new SocialException(errorMessage));
						}
					});
		} catch (RennException e) {
			RennHander.this.deliverShareFail(e);
		}

	}

	@Override
	public void removeOauth() {
		rennClient.logout();
	}

}
